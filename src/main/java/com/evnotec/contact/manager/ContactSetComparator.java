/*
 * Orders contact sets by their date string parsed as a long, newest first, with a null set or null
 * date counting as 0. E.g. dates "200", null and "500" sort as 500, 200, null.
 */
package com.evnotec.contact.manager;

import com.evnotec.contact.entities.ContactSet;

import java.util.Comparator;

/**
 * 按ContactSet的日期（long型数字）降序排列。
 */
public class ContactSetComparator implements Comparator<ContactSet> {

	@Override
	public int compare(ContactSet lhs, ContactSet rhs) {
		long lhsPriority = 0;
		long rhsPriority = 0;
		if (lhs != null && lhs.getDate() != null) {
			lhsPriority = Long.parseLong(lhs.getDate());
		}
		if (rhs != null && rhs.getDate() != null) {
			rhsPriority = Long.parseLong(rhs.getDate());
		}
		// Explicit comparisons avoid the overflow that subtracting two longs and casting to int
		// could cause.
		return lhsPriority > rhsPriority ? -1 : (lhsPriority == rhsPriority ? 0
				: 1);
	}

}
