package jc.lib.io.stream;

import java.io.IOException;
import java.io.InputStream;

import jc.lib.io.encoding.JcCharset;

public class JcUInputStream {
	/** Reads the whole stream as UTF-8 text */
	public static String readAllString(InputStream pInputStream) throws IOException {
		// Leaves the stream open; malformed UTF-8 bytes become U+FFFD.
		return new String(pInputStream.readAllBytes(), JcCharset.UTF_8.to());
	}
}
