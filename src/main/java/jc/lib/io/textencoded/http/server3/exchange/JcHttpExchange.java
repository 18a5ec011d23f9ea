/*
 * Wraps one native HttpExchange and creates its request and response views. Each view holds this
 * wrapper as its parent and reaches the native exchange through getNativeHttpExchange.
 */
package jc.lib.io.textencoded.http.server3.exchange;

import com.sun.net.httpserver.HttpExchange;

import jc.lib.io.textencoded.http.server3.exchange.request.JcHttpRequest;
import jc.lib.io.textencoded.http.server3.exchange.response.JcHttpResponse;
import jc.lib.lang.string.JcUString;

public class JcHttpExchange {
	private final HttpExchange mHttpExchange;
	public final JcHttpRequest Request;
	public final JcHttpResponse Response;

	public JcHttpExchange(HttpExchange pHttpExchange) {
		// The native exchange is stored before the views are built, so anything they call through
		// this wrapper already sees it.
		mHttpExchange = pHttpExchange;
		this.Request	= new JcHttpRequest(this);
		this.Response	= new JcHttpResponse(this);
	}

	public HttpExchange getNativeHttpExchange() {
		return mHttpExchange;
	}

	@Override
	public String toString() {
		return "JcHttpExchange"
				+ "\n\tRequest="	+ JcUString.indentSubLines(Request	.toString())
				+ "\n\tResponse="	+ JcUString.indentSubLines(Response	.toString());
	}
}
