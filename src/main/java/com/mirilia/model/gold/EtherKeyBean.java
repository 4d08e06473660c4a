/*
 * Declares an empty type with no fields or methods of its own.
 */
package com.mirilia.model.gold;

public class EtherKeyBean {
}
