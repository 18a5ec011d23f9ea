/*
 * Parses a request's parameters once, at construction: GET from the raw query, POST from the whole
 * body. The result is a map from name to JcVariable, where a repeated name becomes an array and a
 * bracketed name is folded into its base name. A lookup of a missing name returns either a
 * NULL-typed variable or the caller's default.
 */
package jc.lib.io.textencoded.http.server3.exchange.request;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Set;

import jc.lib.collection.map.FastEqualsList;
import jc.lib.collection.map.JcMultiMap;
import jc.lib.io.encoding.JcCharset;
import jc.lib.io.stream.JcUInputStream;
import jc.lib.io.textencoded.http.enums.JcEHttpMethod;
import jc.lib.lang.exception.clientside.parameter.JcXParameterFormatException;
import jc.lib.lang.exception.notimplemented.JcXNotImplementedCaseException;
import jc.lib.lang.string.JcUString;
import jc.lib.lang.variable.JcVariable;
import jc.lib.lang.variable.JcVariableType;

public class JcHttpRequestParameters {
	private final HashMap<String, JcVariable> mMap = new HashMap<>();
	private final HttpExchange mExchange;

	public JcHttpRequestParameters(JcHttpRequest pRequest) throws IOException {
		mExchange = pRequest.getParentHttpExchange().getNativeHttpExchange();
		// valueOf throws IllegalArgumentException for a method name that is not an enum constant.
		final JcEHttpMethod mode = JcEHttpMethod.valueOf(mExchange.getRequestMethod());
		switch (mode) {
		case GET:
			initValues(mExchange.getRequestURI().getRawQuery());
			break;
		case POST:
			// The whole body is read as a string and parsed like a query string.
			initValues(JcUInputStream.readAllString(mExchange.getRequestBody()));
			break;
		default:
			throw new JcXNotImplementedCaseException(mode);
		}
	}

	public Set<String> getParameterNames() {
		return mMap.keySet();
	}
	public JcEHttpMethod getRequestMode() {
		return JcEHttpMethod.valueOf(mExchange.getRequestMethod());
	}

	public JcVariable getValue(String pHttpParamName) {
		final JcVariable ret = mMap.get(pHttpParamName);
		// A missing name gives a NULL-typed variable rather than null, so callers can use the
		// result directly.
		if (ret == null) return new JcVariable(JcVariableType.NULL);
		return ret;
	}
	public JcVariable getValue(String pHttpParamName, JcVariable pDefault) {
		final JcVariable ret = mMap.get(pHttpParamName);
		// Also falls back when an entry exists but its variable holds a null value.
		if (ret == null || ret.getValue() == null) return pDefault;
		return ret;
	}

	public boolean hasParameter(String pOptionName) {
		// A null default makes a present entry with a null value count as absent.
		if (getValue(pOptionName, null) != null) return true;
		return false;
	}

	/**
	 * True only if every name is present; an empty argument list yields true.
	 */
	public boolean hasParameter(String...pOptionNames) {
		for (final String name : pOptionNames) {
			if (!hasParameter(name)) return false;
		}
		return true;
	}

	private void initValues(String pParams) throws UnsupportedEncodingException, JcXParameterFormatException {
		final String charsetName = JcCharset.UTF_8.getName();
		final JcMultiMap<String, String> valuesByKey = new JcMultiMap<>();

		// A '?' is treated as another separator. Null input gives no pairs, while an empty string
		// gives one pair with an empty key.
		final String[] pairs = pParams == null ? new String[0] : pParams.replace("?", "&").split("&");

		for (final String pair : pairs) {
			// Only the first two '='-separated parts are used, so "a=b=c" stores "b"; a pair
			// without '=' stores a null value. URLDecoder also turns '+' into a space.
			final String[] pairParts = pair.split("=");
			String key = URLDecoder.decode(pairParts[0], charsetName);
			String value = pairParts.length < 2 ? null : URLDecoder.decode(pairParts[1], charsetName);

			// "ids[]=1&ids[]=2" collects two values under "ids".
			if (key.endsWith("[]")) {
				key = key.substring(0, key.length() - 2);
			}
			// "name[01]=v" is stored under "name" with value "[01]v", keeping the index inside the
			// value.
			if (key.contains("[") && key.endsWith("]")) { // name[01]=value
				final String varname = JcUString.left(key, "[");
				final String varAddr = JcUString.getBetween(key, "[", "]");
				key = varname;
				value = "[" + varAddr + "]" + (value==null ? "" : value);
			}
			// Brackets left over after folding, as in "a[b" or "a]b", reject the whole parse.
			if (key.contains("[") || key.contains("]")) {
				throw new JcXParameterFormatException("Parameter name invalid: '" + key + "'");
			}
			valuesByKey.put(key, value);
		}
		for (final String key : valuesByKey.getAllKeys()) {
			final FastEqualsList<String> values = valuesByKey.getValues(key);
			// Zero values give an $INVALID$-typed variable, one gives a scalar, and more give a
			// String array.
			switch (values.getItemCount()) {
			case 0:
				mMap.put(key, new JcVariable(JcVariableType.$INVALID$));
				break;
			case 1:
				mMap.put(key, new JcVariable(values.getItem(0)));
				break;
			default:
				final String[] arr = values.toArray(new String[0]);
				mMap.put(key, new JcVariable(arr));
				break;
			}
		}
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder();
		// Keys and values are HTML-escaped inside a pre block, one per line, which suits the debug
		// page's newline-to-br replacement.
		sb.append("JcHttpRequestParameters:\n<pre>");
		for (final String key : this.getParameterNames()) {
			sb.append("\t"+ JcUString.escapeHtml(key) +" => "+ JcUString.escapeHtml(this.getValue(key, null)) +"\n");
		}
		sb.append("</pre>");
		return sb.toString();
	}
}
