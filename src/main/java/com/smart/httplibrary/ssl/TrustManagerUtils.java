/*
 * Scans a factory's trust managers in array order and returns the first X509TrustManager. It
 * returns null when there is none, and both trust manager constructors turn that null into an
 * IllegalStateException.
 */
package com.smart.httplibrary.ssl;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class TrustManagerUtils {

    public static X509TrustManager findX509TrustManager(TrustManagerFactory factory) {
        TrustManager[] trustManagers = factory.getTrustManagers();
        for (int i = 0; i < trustManagers.length; i++) {
            TrustManager trustManager = trustManagers[i];
            if (trustManager instanceof X509TrustManager) {
                return (X509TrustManager) trustManagers[i];
            }
        }
        return null;
    }
}
