/*
 * Parses the Cookie request header into an ordered list of name/value pairs and looks values up by
 * name, case-insensitively, returning the first match. Session-id lookups go through the same
 * search and can be converted to a Long.
 */
package jc.lib.io.textencoded.http.server3.session.cookie;

import java.util.LinkedList;

import jc.lib.collection.tuples.JcPair;
import jc.lib.io.textencoded.http.enums.JcEHttpCookieOption;
import jc.lib.io.textencoded.http.enums.JcEHttpHeaderKey;
import jc.lib.io.textencoded.http.server3.exchange.request.JcHttpRequest;
import jc.lib.lang.variable.JcVariable;

public class JcHttpCookie {

	private final LinkedList<JcPair<String, String>> mOptions = new LinkedList<>();

	public JcHttpCookie(JcHttpRequest pRequest) {
		final String data = pRequest.getHeaderOption(JcEHttpHeaderKey.COOKIE); // e.g. "Sent=57093687351296; Max-age=180; State=1"
		// A missing or empty header leaves the list empty, so every lookup returns null.
		if (data == null || data.length() < 1)
			return;
		for (final String s : data.split(";")) {
			// Each ';'-separated piece splits at its first '=' only, so "a=b=c" gives tag "a" and
			// value "b=c"; a piece with no '=' gets an empty value, and duplicate names are all
			// kept.
			final String[] tagAndValue = s.split("=", 2);
			final String tag = tagAndValue[0].trim();
			final String value = tagAndValue.length > 1 ? tagAndValue[1].trim() : "";
			mOptions.add(new JcPair<>(tag, value));
		}
	}

	private String getOption(String pTag) {
		for (final JcPair<String, String> o : this.mOptions) {
			if (o.First.equalsIgnoreCase(pTag))
				return o.Second;
		}
		return null;
	}

	public String getOption(JcEHttpCookieOption pOption) {
		return getOption(pOption.tag);
	}

	public String getSessionIdString(String pSessionIdTag) {
		return getOption(pSessionIdTag);
	}

	@Deprecated
	public String getSessionIdString() {
		return getSessionIdString(JcEHttpCookieOption.SESSION_ID.tag);
	}

	public Long getSessionId(String pSessionIdTag) {
		return JcVariable.toLongR(getSessionIdString(pSessionIdTag));
	}

	@Deprecated
	public Long getSessionId() {
		return getSessionId(JcEHttpCookieOption.SESSION_ID.tag);
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder();
		for (final JcPair<String, String> p : this.mOptions) {
			sb.append("\t" + p.First + "\t" + p.Second);
		}
		return sb.toString();
	}
}
