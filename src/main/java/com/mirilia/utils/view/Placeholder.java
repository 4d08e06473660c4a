/*
 * An empty class with no fields or methods of its own.
 */
package com.mirilia.utils.view;

public class Placeholder {}
