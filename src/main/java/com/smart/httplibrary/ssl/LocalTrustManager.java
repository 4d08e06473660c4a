/*
 * X509 trust manager backed only by the certificates in a caller-supplied KeyStore.
 * CompositeTrustManager uses it as the fallback after the platform check fails. The constructor
 * initializes a TrustManagerFactory with that store and keeps the first X509TrustManager found.
 * Each check is logged, and server-check failures are rethrown or wrapped as CertificateException.
 */
package com.smart.httplibrary.ssl;

import android.util.Log;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class LocalTrustManager implements X509TrustManager {

    private static final String TAG = LocalTrustManager.class.getSimpleName();

    private X509TrustManager trustManager;

    public LocalTrustManager(KeyStore localTrustStore) {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // Unlike DefaultTrustManager, this passes the given store, so the trusted certificate
            // entries of that store become the trust anchors.
            factory.init(localTrustStore);
            trustManager = TrustManagerUtils.findX509TrustManager(factory);
            // The null check keeps trustManager non-null for all later calls, which use it without
            // checking again.
            if (trustManager == null) {
                Log.e(TAG, "TrustManagerLocal::Couldn't find X509TrustManager");
                throw new IllegalStateException("Couldn't find X509TrustManager");
            }
        } catch (GeneralSecurityException e) {
            Log.e(TAG, "TrustManagerLocal::"+e.getMessage());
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
            // CompositeTrustManager calls this only after the default manager threw, so an
            // exception here is the final rejection of the server chain.
            trustManager.checkServerTrusted(certificates, authType);
        } catch (Exception e) {
            Log.e(TAG, "checkServerTrusted::"+e.getMessage());
            if (e instanceof CertificateException) {
                throw (CertificateException) e;
            }
            // A non-certificate failure, for example an IllegalArgumentException for an empty
            // chain, is wrapped so that callers only ever see CertificateException from this
            // method.
            throw new CertificateException(e);
        }
    }

    @Override
    public java.security.cert.X509Certificate[] getAcceptedIssuers() {
        Log.d(TAG, "getAcceptedIssuers()");
        // The issuers come from the local store's trusted certificates. CompositeTrustManager
        // reads them once, when it is constructed.
        return trustManager.getAcceptedIssuers();
    }
}
