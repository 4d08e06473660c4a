package com.mirilia.holder;

/**
 * EventBus event: the password was changed by the emailed code; the screens of the reset flow that
 * are still open close themselves.
 */
public class IdNameNode {
}
