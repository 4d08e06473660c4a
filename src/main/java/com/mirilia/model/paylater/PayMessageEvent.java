/*
 * Declares no members, so an instance carries no data beyond its type.
 */
package com.mirilia.model.paylater;

public class PayMessageEvent {
}
