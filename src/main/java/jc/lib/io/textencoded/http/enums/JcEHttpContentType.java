package jc.lib.io.textencoded.http.enums;

public enum JcEHttpContentType {
	TEXT_HTML("text/html"),
	TEXT_PLAIN("text/plain"),
	TEXT_CSS("text/css"),
	TEXT_JAVA_SCRIPT("text/javascript"),
	IMAGE("image/*"),
	APPLICATION("application/octet-stream");

	/**
	 * MIME type only; as sent, "; charset=UTF-8" follows it in the tests.
	 */
	public final String mText;

	private JcEHttpContentType(String pText) {
		mText = pText;
	}
}
