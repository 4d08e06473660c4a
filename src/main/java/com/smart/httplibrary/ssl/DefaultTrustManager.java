/*
 * Wraps the platform's default X509 trust manager and logs each check. The constructor initializes
 * a TrustManagerFactory with a null KeyStore, which makes it use the system trust anchors, and
 * keeps the first X509TrustManager that findX509TrustManager returns. Checks delegate to that
 * manager. Every server-check failure leaves as a CertificateException, which
 * CompositeTrustManager catches to decide whether to fall back.
 */
package com.smart.httplibrary.ssl;

import android.util.Log;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class DefaultTrustManager implements X509TrustManager {

    private static final String TAG = DefaultTrustManager.class.getSimpleName();

    private X509TrustManager trustManager;

    public DefaultTrustManager() {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // The cast selects the KeyStore overload of init. A null KeyStore there means the
            // factory loads the default system trust store.
            factory.init((KeyStore) null);
            trustManager = TrustManagerUtils.findX509TrustManager(factory);
            // Failing here guarantees trustManager is non-null for every later call.
            if (trustManager == null) {
                Log.e(TAG, "Couldn't find X509TrustManager");
                throw new IllegalStateException("Couldn't find X509TrustManager");
            }
        } catch (GeneralSecurityException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void checkClientTrusted(final java.security.cert.X509Certificate[] certificates, final String authType) throws CertificateException {
        try {
            Log.d(TAG, "checkClientTrusted()");
            trustManager.checkClientTrusted(certificates, authType);
        } catch (Exception e) {
            Log.e(TAG, "checkClientTrusted::"+e.getMessage());
            if (e instanceof CertificateException) {
                throw (CertificateException) e;
            }
        }
    }

    @Override
    public void checkServerTrusted(final java.security.cert.X509Certificate[] certificates, final String authType) throws CertificateException {
        try {
            Log.d(TAG, "checkServerTrusted()");
            trustManager.checkServerTrusted(certificates, authType);
        } catch (Exception e) {
            Log.e(TAG, "checkServerTrusted::"+e.getMessage());
            // An existing CertificateException is rethrown unchanged, and any other exception is
            // wrapped. For example, an IllegalArgumentException for an empty chain becomes the
            // cause of a new CertificateException.
            if (e instanceof CertificateException) {
                throw (CertificateException) e;
            }
            throw new CertificateException(e);
        }
    }

    @Override
    public java.security.cert.X509Certificate[] getAcceptedIssuers() {
        // The array comes straight from the platform manager on each call.
        return trustManager.getAcceptedIssuers();
    }
}
