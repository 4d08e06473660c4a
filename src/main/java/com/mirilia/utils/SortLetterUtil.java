/*
 * Returns the upper-cased first non-blank character of a display name when it is an ASCII letter,
 * otherwise "#". Null and blank names also give "#". For example, " zhang" gives "Z" and "3D"
 * gives "#".
 */
package com.mirilia.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SortLetterUtil {

	private static Pattern LETTER_PATTERN = Pattern.compile("^[A-Za-z]+$");

	public static String getSortLetter(String displayName) {
		String sortLetter = null;
		if (displayName == null) {
			sortLetter = "#";
		} else {
			if (displayName.trim().length() == 0) {
				sortLetter = "#";
			} else {
				char leter = displayName.trim().substring(0, 1).charAt(0);
				Matcher matcher = LETTER_PATTERN.matcher(leter + "");

				sortLetter = matcher.matches() ? (leter + "").toUpperCase()
						: "#";

			}
		}
		return sortLetter;
	}

}
