/*
 * Base for SortedList items; compareTo reports every pair equal unless a subclass overrides it.
 */
package com.taltetro.mystudiolib.algorithm.sortable;

public abstract class ComparableItem implements Comparable<Object> {

	@Override
	public int compareTo(Object another) {
		return 0;
	}

}
