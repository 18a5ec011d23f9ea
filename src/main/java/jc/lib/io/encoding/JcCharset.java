/*
 * Enum wrapping a java.nio Charset: to() hands out the Charset itself and getName() returns its
 * canonical name.
 */
package jc.lib.io.encoding;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public enum JcCharset {
	UTF_8(StandardCharsets.UTF_8);

	private final Charset mCharset;

	private JcCharset(Charset pCharset) {
		mCharset = pCharset;
	}

	public Charset to() {
		return mCharset;
	}
	public String getName() {
		return mCharset.name();
	}
}
