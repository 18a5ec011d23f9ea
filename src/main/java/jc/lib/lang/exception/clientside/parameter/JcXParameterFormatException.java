/*
 * Unchecked exception for a parameter in the wrong format, carrying the given message.
 */
package jc.lib.lang.exception.clientside.parameter;

public class JcXParameterFormatException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public JcXParameterFormatException(String pMessage) {
		super(pMessage);
	}
}
