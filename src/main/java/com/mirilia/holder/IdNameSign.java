package com.mirilia.holder;

/**
 * EventBus event: the wealth tab's back (left toolbar) button was pressed.
 */
public class IdNameSign {
}
