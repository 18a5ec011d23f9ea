/*
 * Keeps a map of live sessions keyed by random positive long ids, and ties each one to the client
 * through a session-id cookie. login draws an unused id, sets the cookie, has the creator lambda
 * build the session object, then overwrites the session's id and registers it. logout removes the
 * entry for the request's id and sends a cookie that expires at once. getSession and isLoggedIn
 * look a request's id up in the same map.
 */
package jc.lib.io.textencoded.http.server3.session;

import java.security.SecureRandom;
import java.util.Collection;

import jc.lib.collection.map.JcHashMap;
import jc.lib.io.textencoded.http.enums.JcEHttpCookieOption;
import jc.lib.io.textencoded.http.enums.JcEHttpHeaderKey;
import jc.lib.io.textencoded.http.server3.exchange.JcHttpExchange;
import jc.lib.io.textencoded.http.server3.exchange.request.JcHttpRequest;
import jc.lib.lang.JcULambda;
import jc.lib.lang.exception.clientside.parameter.JcXParameterNullException;

public class JcHttpSessionManager<TSession extends JcHttpSession> {

	////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	//////////////////////// Fields
	/////////////

	static final String ID_STRING_LOGOUT = JcEHttpCookieOption.SESSION_ID.tag + "=0; discard; Expires=0; Max-Age=0";

	/**
	 * One shared generator serves every manager instance, so ids are unpredictable rather than
	 * sequential.
	 */
	private static final SecureRandom SESSION_ID_RANDOM = new SecureRandom();

	private final JcHashMap<Long, TSession>							mSessionMap = new JcHashMap<>();
	private final JcULambda.JcLambda_TrU<JcHttpExchange, TSession>	mSessionCreator;

	////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	//////////////////////// Construct
	/////////////

	public JcHttpSessionManager(JcULambda.JcLambda_TrU<JcHttpExchange, TSession> pSessionCreator) {
		// Rejects a null creator up front so that login cannot fail later on a null lambda.
		JcXParameterNullException.ensureNotNull_silent("Session Creator", pSessionCreator);
		mSessionCreator = pSessionCreator;
	}

	////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	//////////////////////// Methods
	/////////////

	public TSession login(JcHttpExchange pExchange) {
		final Long newId = this.createNewSessionId();
		{
			// The cookie is queued before the creator runs; with Path=/ the browser sends it back
			// for every path on the server.
			pExchange.Response.setHeaderKey(JcEHttpHeaderKey.SET_COOKIE, JcEHttpCookieOption.SESSION_ID.tag + "=" + newId + "; Path=/");
		}
		final TSession session = mSessionCreator.run(pExchange);
		// Overrides whatever id the session constructor read from the request, which on a first
		// login is the client's old id or none.
		session.mId = newId;
		mSessionMap.put(newId, session);
		return session;
	}

	public TSession logout(JcHttpExchange pExchange) {
		final Long id = pExchange.Request.getSessionId();
		final TSession oldSession = mSessionMap.remove(id); // null if no session was registered for this id
		{
			pExchange.Response.setHeaderKey(JcEHttpHeaderKey.SET_COOKIE, ID_STRING_LOGOUT);
		}
		return oldSession; // null if the user was not logged in
	}

	private Long createNewSessionId() {
		Long tmpId;
		// Masking with Long.MAX_VALUE clears the sign bit, so ids range from 0 to Long.MAX_VALUE;
		// a draw of -1, for example, becomes Long.MAX_VALUE. The loop repeats until the id is not
		// a key of any registered session.
		do tmpId = SESSION_ID_RANDOM.nextLong() & Long.MAX_VALUE;
		while (mSessionMap.containsKey(tmpId));
		return tmpId;
	}

	public TSession getSession(JcHttpRequest pRequest) {
		final Long id = pRequest.getSessionId();
		// A request without an id returns null before the map is queried.
		if (id == null)
			return null;
		return mSessionMap.get(id);
	}

	public JcHashMap<Long, TSession> getSessionMap() {
		// Hands out the manager's own map, so whatever a caller adds or removes there changes
		// which requests count as logged in.
		return mSessionMap;
	}
	public Collection<TSession> getSessions() {
		return this.mSessionMap.values();
	}



	public boolean isLoggedIn(JcHttpRequest pRequest) {
		final TSession session = getSession(pRequest);
		if (session == null)
			return false;
		return true;
	}

}
