/*
 * HTTP header names, each holding in tag the exact spelling of the header, such as Set-Cookie or
 * WWW-Authenticate.
 */
package jc.lib.io.textencoded.http.enums;

public enum JcEHttpHeaderKey {
	HOST("Host"),
	AUTHORIZATION("Authorization"),
	WWW_AUTHENTICATE("WWW-Authenticate"),
	COOKIE("Cookie"),
	SET_COOKIE("Set-Cookie"),
	LOCATION("Location"),
	CACHE_CONTROL("Cache-Control"),
	PRAGMA("Pragma"),
	EXPIRES("Expires"),
	CONTENT_TYPE("Content-Type"),
	LAST_MODIFIED("Last-Modified");

	public final String tag;

	private JcEHttpHeaderKey(String pTag) {
		tag = pTag;
	}
}
