/*
 * Declares an empty type with no fields, methods or supertype beyond Object.
 */
package com.mirilia.model.gold;

public class CommitConvertBean {
}
