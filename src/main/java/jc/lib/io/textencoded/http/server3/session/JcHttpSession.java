/*
 * Holds the state kept for one logged-in client: its session id, the remote socket address the
 * session was created from, and the time of its last activity. The constructor takes the id from
 * the request and the address from the underlying exchange, and stamps the current time.
 * completelyMatchesLogin checks a later request against both the id and the client IP.
 * updateLastActivityMs refreshes the timestamp that getLastActivityMs reports.
 */
package jc.lib.io.textencoded.http.server3.session;

import java.net.InetSocketAddress;
import java.net.SocketAddress;

import jc.lib.io.textencoded.http.server3.exchange.JcHttpExchange;
import jc.lib.io.textencoded.http.server3.exchange.request.JcHttpRequest;

public class JcHttpSession {

	////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	//////////////////////// Fields
	/////////////

	protected Long mId; // set by JcHttpSessionManager.login to the id it issued
	protected final SocketAddress mClientAddress; // remote address the session was created from
	private long mLastActivityMs;

	////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	//////////////////////// Construct
	/////////////

	public JcHttpSession(JcHttpExchange pExchange) {
		// Takes whatever id the incoming request carries at construction time; a session built
		// through login keeps it only until login assigns the new one.
		mId = pExchange.Request.getSessionId();
		mClientAddress = pExchange.getNativeHttpExchange().getRemoteAddress();
		// Starts the activity clock at creation, so a session that is never touched again reports
		// the time it was built.
		mLastActivityMs = System.currentTimeMillis();
	}

	////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	//////////////////////// Get Set
	/////////////

	public final Long getId() {
		return mId;
	}
	public boolean completelyMatchesLogin(JcHttpRequest pRequest) {
		Long otherId = pRequest.getSessionId();
		// mId must be non-null here or equals throws a NullPointerException, while a null otherId
		// simply yields false.
		boolean sameId = this.mId.equals(otherId);
		// Only the InetAddress part is compared and the port is ignored, so a client reconnecting
		// on a new port still matches; the cast requires the stored address to be an
		// InetSocketAddress.
		boolean sameIp = ((InetSocketAddress) this.mClientAddress).getAddress().equals(pRequest.getParentHttpExchange().getNativeHttpExchange().getRemoteAddress().getAddress());
		if (sameId && sameIp)
			return true;
		return false;
	}
	public final long getLastActivityMs() {
		return mLastActivityMs;
	}
	public final void updateLastActivityMs() {
		// Uses wall-clock time, so idle checks built on getLastActivityMs move if the system clock
		// is changed.
		mLastActivityMs = System.currentTimeMillis();
	}

	////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	//////////////////////// Nested Classes
	/////////////

	public static final class InvalidSessionIdException extends RuntimeException { private static final long serialVersionUID = -7110474579279800662L; public InvalidSessionIdException(String pReason) { super(pReason); } }

	////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	//////////////////////// toString
	/////////////

	@Override
	public String toString() {
		return "JcHttpSession [mId=" + mId + ", mClientAddress=" + mClientAddress + ", mLastActivityMs=" + mLastActivityMs + "]";
	}

}
