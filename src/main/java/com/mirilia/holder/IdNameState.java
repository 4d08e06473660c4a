package com.mirilia.holder;

/**
 * EventBus event: a user has just logged in (through Facebook); the "Me" tab reloads the profile and
 * the pay-later quota.
 */
public class IdNameState {
}
