/*
 * Sorts BaseItem entries by getTime in descending order, because p2's time is compared against
 * p1's.
 */
package com.taltalia.eyehd.utils;

import com.taltalia.eyehd.entity.BaseItem;

import java.util.Comparator;

public class YMComparator implements Comparator <BaseItem> {
	public int compare(BaseItem p1, BaseItem p2) {
		return p2.getTime().compareTo(p1.getTime());
	}
}
