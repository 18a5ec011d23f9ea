/*
 * Integration tests that start a real HttpServer on a free loopback port and run each request
 * through a Job lambda that works on the library's JcHttpExchange. Each test then checks status
 * codes, headers and bodies with the JDK HttpClient. serve wraps every job so that anything the
 * job leaves unsent is sent after it. Any exception becomes a 500 reply whose body is the
 * exception's simple class name, and several tests read that body to see which exception was
 * thrown. stop shuts the server down after each test, so each test gets its own server and port.
 */
package jc.lib.io.textencoded.http.server3;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import jc.lib.io.encoding.JcCharset;
import jc.lib.io.textencoded.http.enums.JcEHttpContentType;
import jc.lib.io.textencoded.http.enums.JcEHttpStatusCode;
import jc.lib.io.textencoded.http.server3.exchange.JcHttpExchange;
import jc.lib.io.textencoded.http.server3.exchange.request.JcHttpRequestParameters;
import jc.lib.io.textencoded.http.server3.session.JcHttpSession;
import jc.lib.io.textencoded.http.server3.session.JcHttpSessionManager;
import jc.lib.io.textencoded.http.server3.session.auth.basic.BasicAuth;
import jc.lib.lang.exception.clientside.parameter.JcXParameterNullException;

/** Each job through a real HttpServer on 127.0.0.1, its handler calling the library as a caller would */
class JcHttpJobsTest {

	/**
	 * Code run inside the handler for each request; it may throw any exception, which serve turns
	 * into a 500 reply.
	 */
	interface Job {
		void run(JcHttpExchange pExchange) throws Exception;
	}

	/**
	 * JUnit makes a fresh temporary folder for each test; it serves as the static content folder.
	 */
	@TempDir Path		mDir;
	/**
	 * Set by serve and read by stop.
	 */
	private HttpServer	mServer;

	/** Starts a server whose handler wraps the exchange, runs pJob, sends what the job did not send itself (500 and the exception's name where it throws) and closes */
	private String serve(Job pJob) throws Exception {
		// Port 0 lets the system choose a free port, so tests do not collide.
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		mServer.createContext("/", x -> {
			final JcHttpExchange e = new JcHttpExchange(x);
			try {
				pJob.run(e);
				// getResponseCode stays -1 until response headers have been sent, so this sends
				// only when the job has not answered by itself, as the debug page does.
				if (x.getResponseCode() == -1) e.Response.send();
			} catch (final Exception ex) {
				// Using the simple class name as the body lets tests check which exception was
				// thrown, for example FileNotFoundException for a missing file.
				e.Response.send(JcEHttpStatusCode._500_INTERNAL_SERVER_ERROR, ex.getClass().getSimpleName());
			}
			x.close();
		});
		mServer.start();
		// getAddress reports the port actually bound, since 0 was requested.
		return "http://127.0.0.1:" + mServer.getAddress().getPort();
	}

	@AfterEach
	void stop() {
		// Stop delay 0 closes the server at once, so the next test starts on a fresh one.
		if (mServer != null) mServer.stop(0);
	}

	static HttpResponse<String> send(HttpRequest.Builder pRequest) throws Exception {
		return HttpClient.newHttpClient().send(pRequest.build(), HttpResponse.BodyHandlers.ofString());
	}
	static HttpResponse<String> get(String pUrl, String... pHeaders) throws Exception {
		final HttpRequest.Builder b = HttpRequest.newBuilder(URI.create(pUrl));
		// Headers are given as name, value pairs; with none, the builder is used as it is.
		return send(pHeaders.length == 0 ? b : b.headers(pHeaders));
	}
	static String header(HttpResponse<?> pResponse, String pName) {
		// Gives null when the header is absent, so assertEquals can check for a missing header as
		// well as a value.
		return pResponse.headers().firstValue(pName).orElse(null);
	}

	@Test
	void servesStaticFileAndRefusesHiddenPhpAndMissing() throws Exception {
		// The file's lastModified is kept to compare against the Last-Modified header.
		final File page = Files.writeString(mDir.resolve("index.html"), "<b>hi</b>").toFile();
		Files.writeString(mDir.resolve("data.bin"), "x");
		// A name with a space checks that the percent-encoded path is decoded before the file is
		// looked up.
		Files.writeString(mDir.resolve("my page.txt"), "spaced");
		final String url = serve(e -> {
			if (!JcHttpHandler.handleDefaultFileRequest(mDir.toFile(), e)) e.Response.setReplyCodeNotFound();
		});
		final HttpResponse<String> r = get(url + "/index.html");
		assertEquals(200, r.statusCode());
		assertEquals("<b>hi</b>", r.body());
		assertEquals("text/html; charset=UTF-8", header(r, "Content-Type"));
		assertEquals(JcHttpHandler.getHttpTime(page.lastModified()), header(r, "Last-Modified"));
		assertEquals("max-age=600", header(r, "Cache-Control"));
		assertEquals("application/octet-stream; charset=UTF-8", header(get(url + "/data.bin"), "Content-Type"));
		assertEquals("spaced", get(url + "/my%20page.txt").body());

		// A .php request and a path climbing out with .. are both refused with 405; an absent file
		// falls back to the job's 404.
		assertEquals(405, get(url + "/x.php").statusCode());
		assertEquals(405, get(url + "/../secret").statusCode());
		assertEquals(404, get(url + "/missing.html").statusCode());
	}

	@Test
	void opensFileByRequestPath() throws Exception {
		Files.writeString(mDir.resolve("a.txt"), "content");
		final String url = serve(e -> {
			try (InputStream in = JcHttpHandler.openFileByRequest(mDir + "/", e.Request.getFileWithoutOptions())) {
				e.Response.write(new String(in.readAllBytes()));
			}
		});
		assertEquals("content", get(url + "/a.txt").body());
		// A missing file makes the job throw, and serve's exception path turns the exception's
		// class name into the body.
		assertEquals("FileNotFoundException", get(url + "/b.txt").body());
	}

	@Test
	void printsDebugPage() throws Exception {
		final String url = serve(e -> JcHttpHandler.checkPrintIncoming(e.getNativeHttpExchange()));
		// The query and a header carry markup and percent-encoded UTF-8, to check that the page
		// decodes parameters and escapes all it shows.
		final HttpResponse<String> r = get(url + "/debug?a=1&b=%C3%A4&c=%3Ci%3E", "X-Test", "<i>v");
		assertEquals(200, r.statusCode());
		assertEquals("text/html; charset=UTF-8", header(r, "Content-Type"));
		// &nbsp; is stripped so that padding does not break the substring checks; the header name
		// is expected as X-test, the form HttpServer normalizes names to.
		for (final String expected : new String[] { "GET", "/debug?a=1&amp;b=%C3%A4&amp;c=%3Ci%3E", "X-test => [&lt;i&gt;v]", "a => 1", "b => \u00e4", "c => &lt;i&gt;", "<form" })
			assertTrue(r.body().replace("&nbsp;", "").contains(expected), expected);
		// No raw <i> anywhere shows that the header value and parameter c were both escaped.
		assertFalse(r.body().contains("<i>"));
	}

	@Test
	void readsParameters() throws Exception {
		final String url = serve(e -> {
			final JcHttpRequestParameters p = e.Request.getParameters();
			e.Response.write(p.getRequestMode() + "|" + p.getValue("a") + "|" + p.getValue("list") + "|" + p.getValue("n") + "|" + p.getValue("none").getValue()
					+ "|" + p.getValue("none", p.getValue("a")) + "|" + p.hasParameter("a", "list") + "|" + p.hasParameter("a", "none") + "|" + p.getParameterNames().size());
		});
		// A GET decodes %C3%A4+b to "ä b" and gathers the list[] entries into an array, while
		// n[01]=v stays under n as "[01]v". An absent name gives a variable whose value is null,
		// and 3 names exist in all.
		assertEquals("GET|\u00e4 b|[x, y]|[01]v|null|\u00e4 b|true|false|3", get(url + "/?a=%C3%A4+b&list[]=x&list[]=y&n[01]=v").body());
		// The POST body is parsed the same way: the encoded & = ? stay inside a's value, and
		// repeated list without brackets still forms an array, giving 2 names.
		assertEquals("POST|1&b=2?c|[x, y]|null|null|1&b=2?c|true|false|2",
				send(HttpRequest.newBuilder(URI.create(url + "/")).POST(HttpRequest.BodyPublishers.ofString("a=1%26b%3D2%3Fc&list=x&list=y"))).body());

		// An unclosed bracket ends in a format exception and PUT in
		// JcXNotImplementedCaseException; both names reach the body through serve's exception
		// path.
		assertEquals("JcXParameterFormatException", get(url + "/?a[b=1").body());
		assertEquals("JcXNotImplementedCaseException", send(HttpRequest.newBuilder(URI.create(url + "/")).PUT(HttpRequest.BodyPublishers.noBody())).body());
	}

	@Test
	void readsRequest() throws Exception {
		final String url = serve(e -> e.Response.write(e.Request.getURI() + "|" + e.Request.getHeaderOption("X-Test") + "|" + e.Request.getFileWithoutOptions()
				+ "|" + e.Request.getSessionId() + "|" + e.Request.getCookie().getSessionIdString() + "|" + e));
		// SESSIONID=42 among other cookies gives id 42 both as a number and as a string; toString
		// of the exchange lists Request and Response on tab-indented lines.
		final String body = get(url + "/p/q?x=1", "X-Test", "v", "Cookie", "a=b; SESSIONID=42").body();
		assertTrue(body.startsWith(url + "/p/q|v|/p/q|42|42|JcHttpExchange\n\tRequest=JcHttpRequest[" + url + "/p/q]\n\tResponse="), body);
		// A cookie value that is not a number gives a null numeric id but keeps the raw string;
		// without the cookie both are null.
		assertTrue(get(url + "/", "Cookie", "SESSIONID=abc").body().contains("|null|abc|"));
		assertTrue(get(url + "/").body().contains("|null|null|"));
	}

	@Test
	void buildsAndSendsResponse() throws Exception {
		final String url = serve(e -> {
			switch (e.Request.getFileWithoutOptions()) {
			case "/ok":
				e.Response.setCharset(JcCharset.UTF_8.to());
				e.Response.setContentType(JcEHttpContentType.TEXT_PLAIN);
				e.Response.setHeaderKey("X-A", "b");
				e.Response.setNoCaching();
				e.Response.setCookie_Session("S", "1");
				// Time 0 checks how the epoch is written in the Last-Modified header.
				e.Response.setLastModified(0);
				e.Response.write("b\u00f6dy");
				e.Response.setReplyCodeOK();
				break;
			case "/notfound":
				e.Response.write("buffered");
				e.Response.setReplyCodeNotFound("gone");
				// Setting OK after the 404 does not override it: the reply stays 404, with "gone"
				// as the body instead of the buffered text.
				e.Response.setReplyCodeOK();
				break;
			case "/redirect":
				e.Response.setReplyCodeRedirectTo("/target");
				break;
			case "/empty":
				e.Response.setReplyCodeOKEmpty();
				break;
			default:
				// Any other path gets a 200 page with a meta refresh of 0 seconds to /target,
				// showing the message Saved.
				e.Response.acceptAndRedirect("T", "/target", null, "Saved");
			}
		});
		final HttpResponse<String> r = get(url + "/ok");
		assertEquals(200, r.statusCode());
		assertEquals("b\u00f6dy", r.body());
		assertEquals("text/plain; charset=UTF-8", header(r, "Content-Type"));
		assertEquals("b", header(r, "X-A"));
		assertEquals("no-cache, no-store, must-revalidate", header(r, "Cache-Control"));
		assertEquals("S=1; HttpOnly; Path=/;", header(r, "Set-Cookie"));
		assertEquals("Thu, 01 Jan 1970 00:00:00 GMT", header(r, "Last-Modified"));

		final HttpResponse<String> notFound = get(url + "/notfound");
		assertEquals(404, notFound.statusCode());
		assertEquals("gone", notFound.body());
		final HttpResponse<String> redirect = get(url + "/redirect");
		assertEquals(307, redirect.statusCode());
		assertEquals("/target", header(redirect, "Location"));
		// setReplyCodeOKEmpty answers 204 No Content.
		assertEquals(204, get(url + "/empty").statusCode());
		final HttpResponse<String> page = get(url + "/page");
		assertEquals(200, page.statusCode());
		assertTrue(page.body().contains("content=\"0; URL='/target'\"") && page.body().contains("Saved"), page.body());
	}

	@Test
	void keepsLoginSessions() throws Exception {
		// One manager outlives single requests and holds sessions between them.
		final JcHttpSessionManager<JcHttpSession> sessions = new JcHttpSessionManager<>(JcHttpSession::new);
		final String url = serve(e -> {
			switch (e.Request.getFileWithoutOptions()) {
			case "/login":
				e.Response.write(String.valueOf(sessions.login(e).getId()));
				break;
			case "/logout":
				e.Response.write(String.valueOf(sessions.logout(e).getId()));
				break;
			default:
				final JcHttpSession s = sessions.getSession(e.Request);
				e.Response.write(sessions.isLoggedIn(e.Request) + "|" + (s == null ? null : s.getId() + "|" + s.completelyMatchesLogin(e.Request)) + "|" + sessions.getSessions().size());
			}
		});
		// each request comes over a new connection, from a new client port
		final HttpResponse<String> login = get(url + "/login");
		// Login answers with the new session id and sets it as the SESSIONID cookie for the whole
		// site.
		assertEquals("SESSIONID=" + login.body() + "; Path=/", header(login, "Set-Cookie"));
		final String cookie = "SESSIONID=" + login.body();
		// Sending that cookie back finds the session logged in and matching the login, even from a
		// new client port, with one session held.
		assertEquals("true|" + login.body() + "|true|1", get(url + "/session", "Cookie", cookie).body());

		final HttpResponse<String> logout = get(url + "/logout", "Cookie", cookie);
		assertEquals(login.body(), logout.body());
		// Logout returns the same session and expires the cookie with Max-Age 0; the same cookie
		// afterwards finds nothing, and no sessions remain.
		assertEquals("SESSIONID=0; discard; Expires=0; Max-Age=0", header(logout, "Set-Cookie"));
		assertEquals("false|null|0", get(url + "/session", "Cookie", cookie).body());

		// A null session factory is rejected when the manager is built.
		assertThrows(JcXParameterNullException.class, () -> new JcHttpSessionManager<JcHttpSession>(null));
	}

	@Test
	void answersBasicAuth() throws Exception {
		final String url = serve(e -> {
			final String realm = e.Request.getFileWithoutOptions().equals("/norealm") ? null : "r";
			// The checker gets the raw Authorization value and turns it into a user name or null.
			final String user = BasicAuth.handleRequest(e, realm, auth -> auth.equals("Basic dTpw") ? "u" : null);
			e.Response.write(String.valueOf(user));
		});
		// Without credentials the reply is 401 with a challenge naming realm r; a null realm gives
		// a bare Basic challenge.
		final HttpResponse<String> r = get(url + "/");
		assertEquals(401, r.statusCode());
		assertEquals("Basic realm=\"r\"", header(r, "WWW-Authenticate"));
		assertEquals("Basic", header(get(url + "/norealm"), "WWW-Authenticate"));
		assertEquals("u", get(url + "/", "Authorization", "Basic dTpw").body());
		// Credentials that the checker rejects yield a null user, written as the body "null".
		assertEquals("null", get(url + "/", "Authorization", "Basic eDp5").body());
	}
}
