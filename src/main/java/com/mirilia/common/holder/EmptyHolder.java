/*
 * An empty public class with no fields or methods.
 */
package com.mirilia.common.holder;

public class EmptyHolder {
}
