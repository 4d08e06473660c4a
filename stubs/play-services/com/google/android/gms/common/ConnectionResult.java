package com.google.android.gms.common;

/**
 * Stand-in for Play services' ConnectionResult (not served): the outcome of connecting to the
 * services. The stand-in's services are always there, so SUCCESS is what it reports.
 */
public final class ConnectionResult {

    public static final int SUCCESS = 0;

    private final int errorCode;

    public ConnectionResult(int errorCode) {
        this.errorCode = errorCode;
    }

    @Override
    public String toString() {
        return "ConnectionResult{errorCode=" + errorCode + "}";
    }
}
