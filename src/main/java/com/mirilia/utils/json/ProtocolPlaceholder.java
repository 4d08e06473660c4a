/*
 * Declares an empty public class with no fields or methods.
 */
package com.mirilia.utils.json;

public class ProtocolPlaceholder {
}
