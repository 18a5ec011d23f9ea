/*
 * Gates a request on HTTP Basic authentication: without an Authorization header it answers 401
 * with a WWW-Authenticate challenge and returns null; otherwise the verifier's result for the raw
 * header value is returned.
 */
package jc.lib.io.textencoded.http.server3.session.auth.basic;

import jc.lib.io.textencoded.http.enums.JcEHttpHeaderKey;
import jc.lib.io.textencoded.http.enums.JcEHttpStatusCode;
import jc.lib.io.textencoded.http.server3.exchange.JcHttpExchange;

public class BasicAuth {

	public static <T> T handleRequest(JcHttpExchange pExchange, String pRealm, BasicAuthVerifier<T> pVerifier) {
		final String auth = pExchange.Request.getHeaderOption(JcEHttpHeaderKey.AUTHORIZATION);
		if (auth == null) {
			pExchange.Response.setReplyCode(JcEHttpStatusCode._401_UNAUTHORIZED);
			// No realm gives the bare "Basic"; realm "api" gives Basic realm="api".
			final String challenge = pRealm == null ? "Basic" : "Basic realm=\"" + pRealm + "\"";
			pExchange.Response.setHeaderKey(JcEHttpHeaderKey.WWW_AUTHENTICATE, challenge);
			return null;
		}

		return pVerifier.check(auth);
	}

	public interface BasicAuthVerifier<T> {

		/** @return the object handed back by handleRequest, or null */
		public T check(String pAuthorization);
	}
}
