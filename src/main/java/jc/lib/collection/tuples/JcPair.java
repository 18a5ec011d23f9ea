/*
 * A pair of two values, held in public final fields that only the constructor sets.
 */
package jc.lib.collection.tuples;

public class JcPair<A, B> {
	public final A	First;
	public final B	Second;

	public JcPair(A pFirst, B pSecond) {
		First = pFirst;
		Second = pSecond;
	}
}
