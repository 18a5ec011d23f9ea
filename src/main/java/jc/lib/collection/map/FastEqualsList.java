/*
 * An ArrayList with getItemCount and getItem, which pass straight to size and get.
 */
package jc.lib.collection.map;

import java.util.ArrayList;

public class FastEqualsList<T> extends ArrayList<T> {
	private static final long serialVersionUID = 1L;

	public int getItemCount() {
		return size();
	}
	public T getItem(int pIndex) {
		return get(pIndex);
	}
}
