/*
 * A LinkedHashMap with helpers that read values by order: all values as a list, or the value at a
 * zero-based position.
 */
package com.taltetro.mystudiolib.algorithm;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class MyLinkedHashMap<K extends Object,V extends Object> extends LinkedHashMap<K,V> {

	/**
	 * Values come out in insertion order, since no access-order constructor is used.
	 */
	public ArrayList<V> getArrayList()
	{
		ArrayList<V> arrayList=new ArrayList<V>();
		for (Map.Entry<K,V> entry : this.entrySet()) {
			arrayList.add(entry.getValue());
		}

		return arrayList;
	}

	public V getElementByPositiion(int position)
	{
		V value=null;
		int count = 0;
		Map.Entry<K, V> entry = null;
		// Walks entries from the start, so lookup is linear; a position outside 0..size-1 yields
		// null.
		Iterator it = entrySet().iterator();
		while (it.hasNext()) {
			entry = (Map.Entry<K, V>) it.next();
			if(count==position)
			{
				value=entry.getValue();
				return  value;
			}
			count++;
		}

		return value;

	}

}
