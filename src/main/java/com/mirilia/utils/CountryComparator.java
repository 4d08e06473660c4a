/*
 * Orders Country objects by their flag URL compared in lower case; passing any non-Country object
 * throws ClassCastException at the cast.
 */
package com.mirilia.utils;

import com.mirilia.model.contacts.Country;

import java.util.Comparator;

public class CountryComparator implements Comparator<Object> {

	@Override
	public int compare(Object arg0, Object arg1) {
		return compareByName((Country) arg0, (Country) arg1);
	}

	public int compareByName(Country s, Country v) {
		return s.getFlagUrl().toLowerCase()
				.compareTo(v.getFlagUrl().toLowerCase());
	}

}
