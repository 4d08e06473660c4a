/*
 * X509 trust manager that chains the platform trust store with a trust store supplied by the
 * caller. Each check runs DefaultTrustManager first and falls through to LocalTrustManager only
 * when that throws. A chain therefore passes if either manager accepts it, and an exception from
 * the local check is what reaches the caller. The accepted-issuer list is built once in the
 * constructor from both managers and is returned as the same array on every call.
 */
package com.smart.httplibrary.ssl;

import android.util.Log;

import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.net.ssl.X509TrustManager;

public class CompositeTrustManager implements X509TrustManager {

    private static final String TAG = CompositeTrustManager.class.getSimpleName();
    private X509TrustManager defaultTrustManager;
    private X509TrustManager localTrustManager;
    private X509Certificate[] acceptedIssuers;

    /**
     * A failure building either manager, such as a keystore the factory rejects or a missing
     * X509TrustManager, is rethrown as an unchecked RuntimeException, so no partially built object
     * is returned.
     */
    public CompositeTrustManager(KeyStore localTrustStore) {
        try {
            defaultTrustManager = new DefaultTrustManager(); //Os信任管理器
            localTrustManager = new LocalTrustManager(localTrustStore); //Local预制信任管理器
            List<X509Certificate> certificates = new ArrayList<>();
            // Default issuers come first and local ones are appended after them. Certificates
            // present in both stores are not deduplicated and appear twice.
            Collections.addAll(certificates, defaultTrustManager.getAcceptedIssuers());
            Collections.addAll(certificates, localTrustManager.getAcceptedIssuers());
            acceptedIssuers = certificates.toArray(new X509Certificate[certificates.size()]);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void checkClientTrusted(final java.security.cert.X509Certificate[] chain, final String authType) throws CertificateException {
        Log.d(TAG, "checkClientTrusted()");
        try {
            Log.d(TAG, "try checkClientTrusted() with default trust manager...");
            // Any exception from the default check triggers the local fallback, not only
            // CertificateException.
            defaultTrustManager.checkClientTrusted(chain, authType);
        } catch (Exception e) {
            Log.d(TAG, "catch checkClientTrusted() with local trust manager...");
            Log.e(TAG, e.getMessage());
            // If the local manager also rejects the chain, its exception propagates. The default
            // manager's exception is only logged and is not passed on.
            localTrustManager.checkClientTrusted(chain, authType);
        }
    }

    @Override
    public void checkServerTrusted(final java.security.cert.X509Certificate[] chain, final String authType) throws CertificateException {
        Log.d(TAG, "checkServerTrusted()");
        try {
            Log.d(TAG, "try checkServerTrusted() with default trust manager...");
            defaultTrustManager.checkServerTrusted(chain, authType);
        } catch (Exception e) {
            Log.d(TAG, "catch checkServerTrusted() with local trust manager...");
            Log.e(TAG, e.getMessage());
            // The same fallback applies to server chains: one trusted by only the bundled store
            // still passes here.
            localTrustManager.checkServerTrusted(chain, authType);
        }
    }

    @Override
    public java.security.cert.X509Certificate[] getAcceptedIssuers() {
        Log.d(TAG, "getAcceptedIssuers()");
        // This returns the array built in the constructor, not a copy, so a caller that modifies
        // it changes what later calls return.
        return acceptedIssuers;
    }
}
