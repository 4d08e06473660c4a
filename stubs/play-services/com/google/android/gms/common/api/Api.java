package com.google.android.gms.common.api;

/**
 * Stand-in for Play services' Api (not served): names a service that a GoogleApiClient is built
 * with.
 */
public final class Api {
}
