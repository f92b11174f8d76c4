/*
 * Groups ComparableItems into one SortedList per key, creating a list the first time its key is
 * added.
 */
package com.taltetro.mystudiolib.algorithm;

import com.taltetro.mystudiolib.algorithm.sortable.ComparableItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class SortedListMap<K, T extends ComparableItem> {
	private HashMap<K, SortedList<T>> lists = new HashMap<K, SortedList<T>>();

	public void clearAll() {
		Iterator<Map.Entry<K, SortedList<T>>> iter = lists.entrySet().iterator();
		while (iter.hasNext()) {
			@SuppressWarnings("rawtypes")
			Map.Entry entry = iter.next();
			SortedList<T> sortedList = (SortedList<T>) entry.getValue();
			// Removing through the iterator rather than the map keeps the loop free of
			// ConcurrentModificationException.
			sortedList.clear();
			iter.remove();
		}

	}

	/**
	 * Lists are joined in HashMap order, so items are sorted within each key's run but not across
	 * keys.
	 */
	public ArrayList<T> getAllItems() {
		ArrayList<T> allItems = new ArrayList<T>();

		Iterator<Map.Entry<K, SortedList<T>>> iter = lists.entrySet().iterator();
		while (iter.hasNext()) {
			@SuppressWarnings("rawtypes")
			Map.Entry entry = iter.next();
			SortedList<T> sortedList = (SortedList<T>) entry.getValue();

			allItems.addAll(sortedList.getItems());
		}

		return allItems;
	}

	public Boolean add(K key, T item) {
		@SuppressWarnings("unchecked")
		SortedList<T> oldlList = lists.get(key);
		if (oldlList == null) {
			oldlList = new SortedList<T>();
			lists.put(key, oldlList);
		}

		// False means an equal item was already stored under this key.
		return oldlList.add(item);

	}

}
