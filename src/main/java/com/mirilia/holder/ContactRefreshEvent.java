package com.mirilia.holder;

/**
 * EventBus event: the user signed in, so the contacts are read again.
 */
public class ContactRefreshEvent {
}
