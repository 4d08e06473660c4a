package com.mirilia.holder;

/**
 * EventBus event: the user signed in from a screen that asked for it, so the open screens reload.
 */
public class IdNameValue {
}
