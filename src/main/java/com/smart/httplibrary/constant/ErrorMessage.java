/*
 * Holds the error text for a missing X509TrustManager.
 */
package com.smart.httplibrary.constant;

public interface ErrorMessage {

    String TRUST_MANAGER_ERROR = "Couldn't find X509TrustManager";
}
