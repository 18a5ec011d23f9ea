/*
 * A HashMap subclass that adds no members of its own.
 */
package jc.lib.collection.map;

import java.util.HashMap;

public class JcHashMap<K, V> extends HashMap<K, V> {
	private static final long serialVersionUID = 1L;
}
