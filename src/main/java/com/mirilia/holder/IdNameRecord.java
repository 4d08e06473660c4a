package com.mirilia.holder;

/**
 * EventBus event: the promotion code changed, so the home search hint is read again.
 */
public class IdNameRecord {
}
