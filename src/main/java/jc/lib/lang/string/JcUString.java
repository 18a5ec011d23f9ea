package jc.lib.lang.string;

import jc.lib.lang.enums.JcESearchDirection;

public class JcUString {
	/** Indents every line after the first one by one tab */
	public static String indentSubLines(String pText) {
		// Only \n counts: "a\nb" becomes "a\n\tb", and a trailing newline gains a trailing tab.
		return pText.replace("\n", "\n\t");
	}

	/** @return the part before the first pSearch, or the whole text if there is none */
	public static String left(String pText, String pSearch) {
		return left(pText, pSearch, JcESearchDirection.LEFT, false);
	}

	/**
	 * @param pDirection LEFT searches the first pSearch, RIGHT the last
	 * @return the part before the pSearch found; null if there is none and pNullIfNotFound is set, else the whole text
	 */
	public static String left(String pText, String pSearch, JcESearchDirection pDirection, boolean pNullIfNotFound) {
		// An empty pSearch matches at 0 for LEFT, giving "", and at the end for RIGHT, giving the
		// whole text.
		final int index = pDirection == JcESearchDirection.RIGHT ? pText.lastIndexOf(pSearch) : pText.indexOf(pSearch);
		if (index < 0) return pNullIfNotFound ? null : pText;
		// Example: left("user:pw", ":") is "user".
		return pText.substring(0, index);
	}

	/** @return the part between the first pStart and the pEnd that follows it; null if either is missing */
	public static String getBetween(String pText, String pStart, String pEnd) {
		final int startIndex = pText.indexOf(pStart);
		if (startIndex < 0) return null;
		final int start = startIndex + pStart.length();
		// pEnd is searched only after pStart, so getBetween("a(b)c", "(", ")") is "b".
		final int end = pText.indexOf(pEnd, start);
		if (end < 0) return null;
		return pText.substring(start, end);
	}

	/** @return the text of pObject with the characters that are markup in HTML written as entities */
	public static String escapeHtml(Object pObject) {
		// & must be replaced first, else the & of each entity added later would be escaped again.
		// A null object gives "null".
		return String.valueOf(pObject).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
	}
}
