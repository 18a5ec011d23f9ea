/*
 * Starts an HttpServer on the loopback address whose single root context routes each request by
 * path. /debug echoes the incoming request, and /login, /session and /logout work with a shared
 * session manager. /secure checks Basic credentials against the third argument, and any other path
 * is served from the folder. Each branch only fills the wrapped response, and the common tail
 * sends it and closes the exchange. /debug is the exception: it answers by itself and returns
 * early. Any exception becomes a 500 reply carrying the exception text.
 */
package jc.lib.io.textencoded.http.server3.example;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.Base64;

import jc.lib.io.encoding.JcCharset;
import jc.lib.io.textencoded.http.enums.JcEHttpStatusCode;
import jc.lib.io.textencoded.http.server3.JcHttpHandler;
import jc.lib.io.textencoded.http.server3.exchange.JcHttpExchange;
import jc.lib.io.textencoded.http.server3.session.JcHttpSession;
import jc.lib.io.textencoded.http.server3.session.JcHttpSessionManager;
import jc.lib.io.textencoded.http.server3.session.auth.basic.BasicAuth;
import jc.lib.lang.string.JcUString;

/**
 * Example host: a real HttpServer on 127.0.0.1 that hands each exchange to the library.<br>
 * Arguments: port, static content folder, user:password for /secure
 */
public class JcHttpServerExample {

	public static void main(String[] pArgs) throws IOException {
		final int port = Integer.parseInt(pArgs[0]);
		final File folder = new File(pArgs[1]);
		final String userPassword = pArgs[2];
		// One manager shared by every request, so a session made at /login is found again at
		// /session and /logout.
		final JcHttpSessionManager<JcHttpSession> sessions = new JcHttpSessionManager<>(JcHttpSession::new);

		final HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", pHttpExchange -> {
			final JcHttpExchange e = new JcHttpExchange(pHttpExchange);
			try {
				switch (e.Request.getFileWithoutOptions()) {
				case "/debug":
					JcHttpHandler.checkPrintIncoming(pHttpExchange); // sends by itself
					// Returning here skips the common send at the end, because the request has
					// already been answered.
					pHttpExchange.close();
					return;
				case "/login":
					e.Response.write("Logged in, session " + sessions.login(e).getId());
					break;
				case "/session":
					final JcHttpSession session = sessions.getSession(e.Request);
					e.Response.write(session == null ? "No session" : "Session " + session.getId() + ", matches login: " + session.completelyMatchesLogin(e.Request));
					break;
				case "/logout":
					sessions.logout(e);
					e.Response.acceptAndRedirect("Logout", "/", null, "Logged out");
					break;
				case "/secure":
					final String user = BasicAuth.handleRequest(e, "example", pAuthorization -> {
						// Drops the "Basic " prefix and Base64-decodes the rest; if the result
						// equals the argument, for example "user:pw", the part before the colon
						// ("user") becomes the user, otherwise null leads to a 401.
						final String decoded = new String(Base64.getDecoder().decode(pAuthorization.substring("Basic ".length())), JcCharset.UTF_8.to());
						return decoded.equals(userPassword) ? JcUString.left(decoded, ":") : null;
					});
					if (user == null) e.Response.setReplyCode(JcEHttpStatusCode._401_UNAUTHORIZED);
					else e.Response.write("Hello " + user);
					break;
				default:
					// A false result means no file was served, and that is answered with 404.
					if (!JcHttpHandler.handleDefaultFileRequest(folder, e)) e.Response.setReplyCodeNotFound("File not found");
				}
			} catch (final Exception ex) {
				e.Response.setReplyCodeInternalServerError(ex.toString());
			}
			e.Response.send();
			pHttpExchange.close();
		});
		server.start();
		System.out.println("Serving " + folder + " on http://127.0.0.1:" + port);
	}
}
