/*
 * Serves static files from a directory through a JcHttpExchange and adds a few helpers: opening a
 * file by root plus request path, writing an HTML debug page that echoes the incoming request, and
 * formatting milliseconds as an HTTP date. handleDefaultFileRequest takes the decoded URI path,
 * resolves it under the content directory and refuses some names. Otherwise it streams the file
 * into the response and then sets the content type (chosen by getContentType from the extension),
 * last-modified time, cache age and status. Its boolean result tells the caller whether a reply
 * was produced or still has to be sent.
 */
package jc.lib.io.textencoded.http.server3;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import jc.lib.io.encoding.JcCharset;
import jc.lib.io.textencoded.http.enums.JcEHttpContentType;
import jc.lib.io.textencoded.http.enums.JcEHttpStatusCode;
import jc.lib.io.textencoded.http.server3.exchange.JcHttpExchange;
import jc.lib.io.textencoded.http.server3.exchange.response.JcHttpResponse;
import jc.lib.lang.string.JcUString;

public class JcHttpHandler {
	/**
	 * Serves a static file from pStaticContentDir.
	 * @return Returns true if the file was sent or the request was refused, false if it was not found or could not be read
	 */
	public static boolean handleDefaultFileRequest(File pStaticContentDir, JcHttpExchange pExchange) throws URISyntaxException {
		// getPath gives the percent-decoded path of the URI that the request rebuilds from
		// protocol, Host header and raw path.
		final String	relativeFileName	= pExchange.Request.getURI().getPath();
		final JcHttpResponse response = pExchange.Response;
		final File aFile = new File(pStaticContentDir, relativeFileName);

		// Refuses names ending in ".php", any path segment starting with a dot, or a path starting
		// with a dot; "/static/.git/config" contains "/." and is refused, and true is returned
		// because a reply code was set.
		if ( aFile.toString().endsWith(".php") ||
			 aFile.toString().contains(File.separator + ".") ||
			 aFile.toString().startsWith(".")) {
			response.setReplyCodeNotAllowed();
			return true;
		} else if (aFile.exists()) {
			try (FileInputStream fis = new FileInputStream(aFile)) {
				// Only the count actually read is written, since the last read may fill the buffer
				// partly; a 50,000-byte file goes out as 20,480 + 20,480 + 9,040 bytes.
				final int		SIZE	= 20 * 1024;
				final byte[]	buf		= new byte[SIZE];
				for (int bytes;(bytes=fis.read(buf))!=-1;)
					response.write(buf, 0, bytes);
				response.setContentType(getContentType(aFile));
				response.setLastModified(aFile.lastModified());
				// 10*60 seconds, so clients may reuse the file for 600 seconds.
				response.setCacheControl_MaxAge(10*60L); // 10 min cache
				response.setReplyCodeOK();
				return true;
			} catch (final FileNotFoundException fnfx) {
				response.setContentTypeHtml();
				response.setReplyCodeNotFound("File could not be found!");
			} catch (final Exception pX) {
				pX.printStackTrace();
			}
		}
		return false;
	}

	public static InputStream openFileByRequest(String pRootDir, String pFileName) throws IOException {
		// "/srv/www/" + "/a.html" becomes "/srv/www//a.html", and the replace turns it into
		// "/srv/www/a.html".
		final String fileName = (pRootDir+pFileName).replace("//", "/"); // collapse the double slash between root and request path
		final File f = new File(fileName);
		return new FileInputStream(f);
	}

	private static JcEHttpContentType getContentType(File pFile) {
		// The name is lowercased so ".PNG" also matches. Every image extension maps to the single
		// IMAGE type, and anything unlisted gets APPLICATION.
		final String fileName = pFile.toString().toLowerCase();
		if (fileName.endsWith(".htm")) return JcEHttpContentType.TEXT_HTML;
		if (fileName.endsWith(".html")) return JcEHttpContentType.TEXT_HTML;
		if (fileName.endsWith(".txt")) return JcEHttpContentType.TEXT_PLAIN;
		if (fileName.endsWith(".css")) return JcEHttpContentType.TEXT_CSS;
		if (fileName.endsWith(".js")) return JcEHttpContentType.TEXT_JAVA_SCRIPT;

		if (fileName.endsWith(".jpg")) return JcEHttpContentType.IMAGE;
		if (fileName.endsWith(".jpeg")) return JcEHttpContentType.IMAGE;
		if (fileName.endsWith(".bmp")) return JcEHttpContentType.IMAGE;
		if (fileName.endsWith(".gif")) return JcEHttpContentType.IMAGE;
		if (fileName.endsWith(".png")) return JcEHttpContentType.IMAGE;
		return JcEHttpContentType.APPLICATION;
	}

	/**
	 * Writes directly to the native exchange an HTML page listing the request's URI, method,
	 * headers, query and parsed parameters, each escaped before insertion.
	 */
	public static void checkPrintIncoming(HttpExchange pExchange) throws IOException {
		final StringBuilder sb = new StringBuilder();
		sb.append("<html>\n");
		sb.append("\nIncoming Request:\t"+ pExchange +"<br />\n");

		sb.append("getRequestURI:\t"+ JcUString.escapeHtml(pExchange.getRequestURI()) +"<br />\n");

		sb.append("getRequestMethod:\t"+ JcUString.escapeHtml(pExchange.getRequestMethod()) +"<br />\n");

		sb.append("getRequestHeaders:\t"+ JcUString.escapeHtml(pExchange.getRequestHeaders()) +"<br />\n");
		for (final Map.Entry<String, List<String>> e : pExchange.getRequestHeaders().entrySet()) {
			sb.append("\t"+ JcUString.escapeHtml(e.getKey()) +" => "+ JcUString.escapeHtml(e.getValue()) +"<br />\n");
		}

		sb.append("getQuery:\t"+ JcUString.escapeHtml(pExchange.getRequestURI().getQuery()) +"<br />\n");

		// Parameter parsing reads the body for POST, so the request stream is consumed here, and a
		// method other than GET or POST makes it throw.
		final JcHttpExchange e = new JcHttpExchange(pExchange);
		sb.append("GET or POST:\t"+ e.Request.getParameters().toString().replace("\n", "<br />\n") +"<br />\n");

		// Sample GET and POST forms and two links with query strings let the page submit requests
		// whose parameters it then lists.
		final String answer="<form action='/action_page.php' method='GET'>\r\n"+
				"  First name: <input type='text' name='fname1' value='shit get dad#+34><'><br>\r\n"+
				"  Last name: <input type='text' name='lname2' value='fuck get'><br>\r\n"+
				"  <input type='submit' value='GET'>\r\n"+
				"</form>"+
				"<form action='/action_page.php' method='POST'>\r\n"+
				"  First name: <input type='text' name='fname3' value='shit post a#\u00e4asd +2ri<<\u00df>'><br>\r\n"+
				"  Last name: <input type='text' name='lname4' value='fuck post'><br>\r\n"+
				"  <input type='submit' value='POST'>\r\n"+
				"</form>"+
				"<form action='/action_page.php' method='FUCK'>\r\n"+
				"  First name: <input type='text' name='fname5' value='shit fuck'><br>\r\n"+
				"  Last name: <input type='text' name='lname6' value='fuck fuck'><br>\r\n"+
				"  <input type='submit' value='FUCK'>\r\n"+
				"</form>"+
				"<p><a href='lol/ficken/test?x=y&z=0'>Test 1</a></p>"+
				"<p><a href='/lol/ficken/test?a=b&c=d'>Test 2</a></p>"
				;
		sb.append(answer);
		sb.append("</html>"+ pExchange);
		// Tabs become four non-breaking spaces for visible indentation. The text is encoded to
		// UTF-8 first so the length sent is the byte count; "ä" counts as 2.
		final byte[] ret = sb.toString().replace("\t", "&nbsp;&nbsp;&nbsp;&nbsp;").getBytes(JcCharset.UTF_8.to());
		e.Response.setCharset(JcCharset.UTF_8.to());
		e.Response.setContentType(JcEHttpContentType.TEXT_HTML);
		// The status and exact body length must be sent before anything is written to the response
		// body.
		pExchange.sendResponseHeaders(JcEHttpStatusCode._200_OK.mCode, ret.length);
		pExchange.getResponseBody().write(ret);
	}

	public static String getHttpTime(long pMillis) {
		// A new formatter is made per call because SimpleDateFormat is not thread-safe. Locale.US
		// keeps English day and month names, and the GMT zone matches the literal suffix.
		final SimpleDateFormat sdf = new SimpleDateFormat("E, dd MMM yyyy HH:mm:ss", Locale.US);
		sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
		return sdf.format(pMillis) + " GMT";
	}
}
