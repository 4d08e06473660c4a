/*
 * Orders Contact objects by pinyin sort name compared in lower case; passing any non-Contact
 * object throws ClassCastException at the cast.
 */
package com.mirilia.utils;

import com.mirilia.model.contacts.Contact;

import java.util.Comparator;

public class ContactComparator implements Comparator<Object> {

	@Override
	public int compare(Object arg0, Object arg1) {
		return compareByPinyin((Contact) arg0, (Contact) arg1);
	}

	public int compareByPinyin(Contact s, Contact v) {
		return s.getPingYingSortName().toLowerCase()
				.compareTo(v.getPingYingSortName().toLowerCase());
	}

}
