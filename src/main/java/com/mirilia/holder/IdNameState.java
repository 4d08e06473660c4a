package com.mirilia.holder;

/**
 * EventBus event: the signed-in user's profile changed (a social sign-in filled it), so the me tab
 * reads it again.
 */
public class IdNameState {
}
