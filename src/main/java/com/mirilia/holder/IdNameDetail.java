package com.mirilia.holder;

/**
 * EventBus event: a food order was placed, so the order list loads its first page again.
 */
public class IdNameDetail {
}
