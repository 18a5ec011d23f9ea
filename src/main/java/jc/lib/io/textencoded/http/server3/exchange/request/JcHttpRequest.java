/*
 * Provides the read side of one request, resolving everything through the parent wrapper to the
 * native exchange. It rebuilds an absolute URI, reads the first value of a header, and creates
 * cookie and parameter objects on first use, caching them for later calls.
 */
package jc.lib.io.textencoded.http.server3.exchange.request;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import jc.lib.io.textencoded.http.enums.JcEHttpHeaderKey;
import jc.lib.io.textencoded.http.server3.exchange.JcHttpExchange;
import jc.lib.io.textencoded.http.server3.session.cookie.JcHttpCookie;
import jc.lib.lang.enums.JcESearchDirection;
import jc.lib.lang.string.JcUString;

public class JcHttpRequest {
	private final JcHttpExchange mParentHttpExchange;
	private JcHttpCookie mCookie;
	private JcHttpRequestParameters mParameters;

	public JcHttpRequest(JcHttpExchange pJcHttpExchange) {
		mParentHttpExchange = pJcHttpExchange;
	}

	public JcHttpExchange getParentHttpExchange() {
		return mParentHttpExchange;
	}

	public HttpExchange getNativeHttpExchange() {
		return mParentHttpExchange.getNativeHttpExchange();
	}

	public URI getURI() throws URISyntaxException {
		final String proto = getNativeHttpExchange().getProtocol();
		final String protocolPrefix;
		if (proto.toLowerCase().startsWith("https")) protocolPrefix = "https://"; else
		if (proto.toLowerCase().startsWith("http")) protocolPrefix = "http://"; else
		protocolPrefix = null;
		final String host = getHeaderOption(JcEHttpHeaderKey.HOST);
		final String path = getNativeHttpExchange().getRequestURI().getRawPath();
		return new URI(protocolPrefix + host + path);
	}
	public String getHeaderOption(String pKey) {
		// Only the first value is returned when a header occurs more than once.
		return getNativeHttpExchange().getRequestHeaders().getFirst(pKey);
	}
	public String getHeaderOption(JcEHttpHeaderKey pOption) {
		return getHeaderOption(pOption.tag);
	}

	public JcHttpCookie getCookie() {
		if (mCookie == null) {
			mCookie = new JcHttpCookie(this);
		}
		return mCookie;
	}
	/**
	 * Parsing happens once; a POST body can be read from the stream only once, so later calls must
	 * reuse this object.
	 */
	public JcHttpRequestParameters getParameters() throws IOException {
		if (mParameters == null) {
			mParameters = new JcHttpRequestParameters(this);
		}
		return mParameters;
	}

	public Long getSessionId() {
		return getCookie().getSessionId();
	}

	public String getFileWithoutOptions() {
		final String	full	= getNativeHttpExchange().getRequestURI().getPath();
		return JcUString.left(full, "?", JcESearchDirection.RIGHT, false);
	}

	@Override
	public String toString() {
		// getURI can throw, so the exception text is shown instead.
		try {
			return "JcHttpRequest[" + getURI() + "]";
		} catch (final Exception e) {
			return "JcHttpRequest[" + e + "]";
		}
	}
}
