package com.mirilia.holder;

/**
 * EventBus event: a login or sign-up by email has finished; the screens of the email flow that are
 * still open close themselves.
 */
public class IdNameItem {
}
