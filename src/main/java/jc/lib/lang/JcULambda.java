/*
 * A single-method function type from T to U, usable as a lambda target.
 */
package jc.lib.lang;

public class JcULambda {
	public interface JcLambda_TrU<T, U> {
		U run(T pT);
	}
}
