/*
 * Declares an empty public class with no fields, methods or behavior.
 */
package com.mirilia.views.common;

public class Marker {
}
