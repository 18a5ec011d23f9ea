package jc.lib.collection.map;

import java.util.LinkedHashMap;
import java.util.Set;

/** Maps each key to the list of all values put under it, in order */
public class JcMultiMap<K, V> {
	private final LinkedHashMap<K, FastEqualsList<V>> mMap = new LinkedHashMap<>();

	public void put(K pKey, V pValue) {
		// A key's list is created on its first put and gets the value at once, so no key maps to
		// an empty list.
		mMap.computeIfAbsent(pKey, k -> new FastEqualsList<>()).add(pValue);
	}
	public Set<K> getAllKeys() {
		return mMap.keySet();
	}
	public FastEqualsList<V> getValues(K pKey) {
		// Null for a key never put.
		return mMap.get(pKey);
	}
}
