/*
 * Holds a null-safe list emptiness check. The private constructor throws, so the class cannot be
 * instantiated.
 */
package com.mirilia.utils;

import java.util.List;

/**
 * List utilities
 */
public class ListUtils {
	
	public static final String SEPARATOR = ",";

	private ListUtils() {
		throw new AssertionError();
	}

	public static <V> boolean isEmpty(List<V> list) {
		return list == null || list.size() == 0;
	}
}
