package com.mirilia.holder;

/**
 * EventBus event: a restaurant order was paid, so the order lists reload.
 */
public class IdNameDetail {
}
