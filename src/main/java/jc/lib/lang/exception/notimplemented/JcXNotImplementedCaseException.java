/*
 * Unchecked exception for an enum case that has no handling; its message contains the constant's
 * toString.
 */
package jc.lib.lang.exception.notimplemented;

public class JcXNotImplementedCaseException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public JcXNotImplementedCaseException(Enum<?> pCase) {
		super("Case not implemented: " + pCase);
	}
}
