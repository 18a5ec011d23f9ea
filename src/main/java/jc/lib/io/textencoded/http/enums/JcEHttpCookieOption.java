/*
 * Cookie options whose tag holds the cookie name as written, such as SESSIONID.
 */
package jc.lib.io.textencoded.http.enums;

public enum JcEHttpCookieOption {
	SESSION_ID("SESSIONID");

	public final String tag;

	private JcEHttpCookieOption(String pTag) {
		tag = pTag;
	}
}
