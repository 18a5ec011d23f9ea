/*
 * Unchecked exception for a null parameter, with a message naming it; ensureNotNull_silent throws
 * it when the value it is given is null.
 */
package jc.lib.lang.exception.clientside.parameter;

public class JcXParameterNullException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public JcXParameterNullException(String pName) {
		super("Parameter '" + pName + "' must not be null!");
	}

	public static void ensureNotNull_silent(String pName, Object pValue) {
		if (pValue == null) throw new JcXParameterNullException(pName);
	}
}
