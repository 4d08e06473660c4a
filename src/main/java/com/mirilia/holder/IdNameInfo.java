package com.mirilia.holder;

/**
 * EventBus event: a restaurant order was placed, so the open menu screens empty their cart and
 * reload.
 */
public class IdNameInfo {
}
