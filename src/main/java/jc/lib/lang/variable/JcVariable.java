package jc.lib.lang.variable;

import java.util.Arrays;

public class JcVariable {
	private final JcVariableType	mType;
	private final Object			mValue;

	/**
	 * Holds no value whatever the type, so getValue is null.
	 */
	public JcVariable(JcVariableType pType) {
		mType = pType;
		mValue = null;
	}
	public JcVariable(String pValue) {
		mType = JcVariableType.STRING;
		mValue = pValue;
	}
	public JcVariable(String[] pValues) {
		mType = JcVariableType.STRING_ARRAY;
		mValue = pValues;
	}

	/** @return the String or String[], null for NULL and $INVALID$ */
	public Object getValue() {
		return mValue;
	}

	/** @return the number in pText, or null if pText is null or no number */
	public static Long toLongR(String pText) {
		if (pText == null) return null;
		try {
			// Trimmed first, so " 42 " gives 42; "4.2" or text beyond the long range gives null.
			return Long.valueOf(pText.trim());
		} catch (final NumberFormatException e) {
			return null;
		}
	}

	@Override
	public String toString() {
		// Prints the elements, e.g. [x, y], not the array's identity.
		if (mType == JcVariableType.STRING_ARRAY) return Arrays.toString((String[]) mValue);
		return String.valueOf(mValue);
	}
}
