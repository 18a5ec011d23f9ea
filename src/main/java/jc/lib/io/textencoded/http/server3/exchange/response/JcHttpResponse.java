package jc.lib.io.textencoded.http.server3.exchange.response;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Date;

import jc.lib.io.encoding.JcCharset;
import jc.lib.io.textencoded.http.enums.JcEHttpContentType;
import jc.lib.io.textencoded.http.enums.JcEHttpHeaderKey;
import jc.lib.io.textencoded.http.enums.JcEHttpStatusCode;
import jc.lib.io.textencoded.http.server3.JcHttpHandler;
import jc.lib.io.textencoded.http.server3.exchange.JcHttpExchange;

/**
 * Collects status, headers and body for one exchange. Headers go onto the native exchange
 * immediately, while the body is buffered until send().
 */
public class JcHttpResponse {

	private final JcHttpExchange				mExchange;
	private Charset								mCharset		= JcCharset.UTF_8.to();
	private JcEHttpStatusCode					mResponseType	= JcEHttpStatusCode._200_OK;
	private String								mResponseMessage	= null;

	@Deprecated
	private ByteArrayOutputStream			mBuffer;

	//////////////////////////////////////////
	/////////// Constructor
	///////////

	public JcHttpResponse(JcHttpExchange pJcHttpExchange) {
		this.mExchange = pJcHttpExchange;
	}

	//////////////////////////////////////////
	/////////// Methods
	///////////
	
	/** Preferably send Html as UTF-8<br>
	 * Initialized on demand */
	public ByteArrayOutputStream getOutputStream() {
		// Initial capacity is 2_048 * 1_024 = 2,097,152 bytes, allocated on first use even for
		// short replies.
		if (this.mBuffer == null) {
			// 2MB
			this.mBuffer = new ByteArrayOutputStream(2_048 * 1_024);
		}
		return this.mBuffer;
	}

	////////////////////////////////////////////////////////////////
	/////////// Set values
	///////////

	public void setHeaderKey(String key, String value) {
		// Headers.add appends rather than replaces, so setting the same key twice sends it twice.
		// For example, setNoCaching followed by setCacheControl_MaxAge yields two Cache-Control
		// headers.
		this.mExchange.getNativeHttpExchange().getResponseHeaders().add(key, value);
	}

	public void setHeaderKey(JcEHttpHeaderKey key, String value) {
		this.setHeaderKey(key.tag, value);
	}
	
	public void setNoCaching() {
		this.setHeaderKey(JcEHttpHeaderKey.CACHE_CONTROL, "no-cache, no-store, must-revalidate");
		this.setHeaderKey(JcEHttpHeaderKey.PRAGMA,        "no-cache");
		this.setHeaderKey(JcEHttpHeaderKey.EXPIRES,       "0");
	}
	
	/**Cache them for n seconds*/
	public void setCacheControl_MaxAge(long pSeconds) {
		this.setHeaderKey(JcEHttpHeaderKey.CACHE_CONTROL, "max-age=" + pSeconds);
	}

	/**
	 * @param pSessionIdTag cookie name; the id part is only written if both tag and value are set
	 * @param pSessionIdValue
	 * @param pHttpOnly set true if no js may access via document.cookie<br>
	      "HttpOnly: The HttpOnly attribute limits the scope of the cookie to HTTP requests. In particular, the attribute instructs the browser to omit the cookie when providing access to
        cookies via “non-HTTP” APIs (such as a web browser's JavaScript API), although the cookie is still sent with JavaScript-initiated requests (e.g. using the XMLHTTPRequestobject). This mitigates attacks against cross-site scripting (XSS)."
	 * @param pPath set null to omit the Path attribute
	 */
	public void setCookie_Session(String pSessionIdTag, String pSessionIdValue, boolean pHttpOnly, String pPath) {
		String out = "";
		if (pSessionIdTag != null && pSessionIdValue != null)
			out += pSessionIdTag + "=" + pSessionIdValue + "; ";
		if (pHttpOnly)
			out += "HttpOnly; ";
		if (pPath != null)
			out += "Path="+pPath+"; ";
		// trim drops only the trailing space and leaves a trailing semicolon. Tag "sid", value
		// "42", HttpOnly and Path "/" give "sid=42; HttpOnly; Path=/;". Without tag and value,
		// only the attributes are sent.
		this.setHeaderKey(JcEHttpHeaderKey.SET_COOKIE, out.trim());
	}

	public void setCookie_Session(String pSessionIdTag, String pSessionIdValue) {
		this.setCookie_Session(pSessionIdTag, pSessionIdValue, true, "/");
	}
	
	public void setCharset(Charset pCharset) {
		mCharset = pCharset;
	}
	public Charset getCharset() {
		return mCharset;
	}

////////////////////////////////
///////// Content-Type

	/**
	 * @param pContentType
	 * @param pCharset NULLABLE
	 */
	public void setContentType(JcEHttpContentType pContentType, Charset pCharset) {
		// Charset.toString yields the canonical name, so UTF-8 appends "; charset=UTF-8".
		String text = pCharset == null ? pContentType.mText : pContentType.mText + "; charset=" + pCharset;
		this.setHeaderKey(JcEHttpHeaderKey.CONTENT_TYPE, text);
	}
	public void setContentType(JcEHttpContentType pContentType) {
		// Reads the charset at call time; a later setCharset does not change the header already
		// added.
		this.setContentType(pContentType, this.getCharset());
	}
	public void setContentTypeHtml() {
		this.setContentType(JcEHttpContentType.TEXT_HTML);
	}

////////////////////////////////
///////// Reply code

	// a 200 OK never overrides a previously set non-OK code
	public void setReplyCode			(JcEHttpStatusCode     pType,                   String pMessage) {
		// Once an error or redirect code is set, later 200 calls are ignored, so helpers like
		// write_setOk cannot mask it.
		if (this.mResponseType != JcEHttpStatusCode._200_OK &&  pType == JcEHttpStatusCode._200_OK)
			return;
		this.mResponseType = pType;
		// The message is replaced only when non-null, so changing the code without a message keeps
		// the earlier text.
		if (pMessage != null)
			this.mResponseMessage = pMessage;
	}
	public void setReplyCode			(JcEHttpStatusCode     pType)                                        { this.setReplyCode(pType, null); }
	public void setReplyCodeOK			()                                                                   { this.setReplyCode(JcEHttpStatusCode._200_OK); }
	/**
	 * Sends the headers at once with 204 and -1 (no body), bypassing mResponseType and the buffer.
	 * A later send() would try to send headers a second time.
	 */
	public void setReplyCodeOKEmpty		() throws IOException                                                { this.mExchange.getNativeHttpExchange().sendResponseHeaders(204, -1); }
	public void setReplyCodeInternalServerError (String pMessage)                                            { this.setReplyCode(JcEHttpStatusCode._500_INTERNAL_SERVER_ERROR, pMessage); }
	public void setReplyCodeRedirect	()                                                                   { this.setReplyCode(JcEHttpStatusCode._307_TEMPORARY_REDIRECT); }

	public void setReplyCodeRedirectTo	(String pRedirectTo) {
		this.setReplyCodeRedirect();
		this.setHeaderKey(JcEHttpHeaderKey.LOCATION, pRedirectTo);
	}

	public void setReplyCodeNotFound	()                                                                   { this.setReplyCode(JcEHttpStatusCode._404_NOT_FOUND); }
	public void setReplyCodeNotFound	(String pMessage)                                                    { this.setReplyCode(JcEHttpStatusCode._404_NOT_FOUND, pMessage); }
	public void setReplyCodeNotAllowed	()                                                                   { this.setReplyCode(JcEHttpStatusCode._405_METHOD_NOT_ALLOWED); }
	public void setReplyCodeNotAllowed	(String pMessage)                                                    { this.setReplyCode(JcEHttpStatusCode._405_METHOD_NOT_ALLOWED, pMessage); }

	public void write(byte[] pBuffer, int pOffset, int pBytes) {
		this.getOutputStream().write(pBuffer, pOffset, pBytes);
	}

	public void write(String pString) throws IOException {
		if (pString == null) return;
		// A null charset falls back to the platform default encoding.
		this.getOutputStream().write(mCharset == null ? pString.getBytes() : pString.getBytes(mCharset));
	}

	public void write_setOk(String pMsg) throws IOException {
		this.write(pMsg);
		this.setReplyCode(JcEHttpStatusCode._200_OK, null);
	}

	public void write_setOk_setHtml(String pMsg) throws IOException {
		this.write(pMsg);
		this.setReplyCode(JcEHttpStatusCode._200_OK, null);
		this.setContentType(JcEHttpContentType.TEXT_HTML);
	}

	//////////////////////////////////////////
	/////////// Send properly
	///////////

	public void send(JcEHttpStatusCode pStatus, byte[] pData) throws IOException {
		final HttpExchange nativeExchange = this.mExchange.getNativeHttpExchange();
		// Per HttpExchange, a length of 0 means a chunked body of unknown length, not an empty
		// one. Both a null and an empty array take this path; only -1 declares that there is no
		// body.
		nativeExchange.sendResponseHeaders(pStatus.mCode, pData == null ? 0 : pData.length);
		if (pData != null)
			nativeExchange.getResponseBody().write(pData);
	}

	public void send(JcEHttpStatusCode pStatus, String   pData) throws IOException {
		// Encodes with the same charset rule as write(String).
		this.send(pStatus, pData == null  ?  null  :  mCharset == null ? pData.getBytes() : pData.getBytes(mCharset));
	}

	/**
	 * Sends the buffered data if the status code commits it, otherwise the reply message.
	 * @throws IOException
	 */
	public void send() throws IOException {
		// getOutputStream creates the buffer even if nothing was written, giving an empty array
		// here.
		if (this.mResponseType.mCommitBufferedData) this.send(this.mResponseType, this.getOutputStream().toByteArray());
		else                                        this.send(this.mResponseType,       this.mResponseMessage);
	}

	/**
	 * Sets the Last-Modified header, which lets browsers cache the data.
	 * @param pLastModified
	 */
	public void setLastModified(long pLastModified) {
		final String time = JcHttpHandler.getHttpTime(pLastModified);
		this.setHeaderKey(JcEHttpHeaderKey.LAST_MODIFIED, time);
	}
	public void setLastModified(Date pLastModified) {
		this.setLastModified(pLastModified.getTime());
	}

	/**Display page with given message, then redirect to given url and return the generated page
	 * @param pPageTitle
	 * @param pTargetUrl
	 * @param pStyleSheet
	 * @param pMessage
	 * @return
	 * @throws IOException
	 */
	public String acceptAndRedirect(final String pPageTitle, final String pTargetUrl, final String pStyleSheet, final String pMessage) throws IOException {
		String msg
		= "<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01 Transitional//EN\" \"http://www.w3.org/TR/html4/loose.dtd\">\r\n"
		+ "<html>\r\n"
		+ "	<head>\r\n"
		+ "		<title>%%TITLE%%</title>\r\n"
		+ "		<meta http-equiv=\"refresh\" content=\"0; URL='%%TARGETURL%%'\" />\r\n"
		+ "		<link rel=\"stylesheet\" href=\"%%STYLESHEET%%\">\r\n"
		+ "	</head>\r\n"
		+ "	<body bgcolor=\"white\">\r\n"
		+ "		<div class=\"center\">\r\n"
		+ "			<center>\r\n"
		+ "				<font color=\"red\" size=\"+2\">\r\n"
		+ "					%%MESSAGE%%\r\n"
		+ "				</font>\r\n"
		+ "			</center>\r\n"
		+ "		</div>\r\n"
		+ "	</body>\r\n"
		+ "</html>\r\n"
		;
		// Null arguments become empty strings. Each placeholder appears once in the template.
		msg = msg.replace("%%TITLE%%"     , pPageTitle  == null ? "" : pPageTitle);
		msg = msg.replace("%%TARGETURL%%" , pTargetUrl  == null ? "" : pTargetUrl);
		msg = msg.replace("%%STYLESHEET%%", pStyleSheet == null ? "" : pStyleSheet);
		msg = msg.replace("%%MESSAGE%%"   , pMessage    == null ? "" : pMessage);

		// If a non-OK code was already set, both this call and write_setOk_setHtml leave it
		// unchanged.
		this.setReplyCodeOK();
		this.write_setOk_setHtml(msg);

		return msg;
	}

}
