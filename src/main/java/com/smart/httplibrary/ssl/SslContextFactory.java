/*
 * Builds an SSLContext for mutual TLS from two asset keystores. A PKCS12 store supplies the client
 * key and certificate, and a BKS store supplies certificates trusted in addition to the system
 * store. Each call reads both files again and creates new managers.
 */
package com.smart.httplibrary.ssl;

import android.content.Context;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

public class SslContextFactory {

    public static SSLContext createSslContext(Context context) throws GeneralSecurityException {
        KeyStore clientKeyStore = KeyStoreLoader.loadPkcs12KeyStore(context, KeyStoreLoader.CLIENT_P12_FILE, KeyStoreLoader.CLIENT_P12_PASSWORD);
        KeyStore localTrustKeyStore = KeyStoreLoader.loadBksKeyStore(context, KeyStoreLoader.CLIENT_BKS_FILE, KeyStoreLoader.CLIENT_BKS_PASSWORD);
        // A single CompositeTrustManager makes the context accept a server chain trusted by either
        // the system store or the BKS store.
        TrustManager[] trustManagers = { new CompositeTrustManager(localTrustKeyStore) };
        KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        // The same constant both opens the PKCS12 file and unlocks its private keys, so both must
        // use that password.
        keyManagerFactory.init(clientKeyStore, KeyStoreLoader.CLIENT_P12_PASSWORD.toCharArray());
        KeyManager [] keyManagers = keyManagerFactory.getKeyManagers();
        SSLContext sslContext = SSLContext.getInstance(KeyStoreLoader.SSL_PROTOCOL);
        // The context is fully initialized before it is returned, so callers can create sockets or
        // factories from it directly.
        sslContext.init(keyManagers, trustManagers, new SecureRandom());
        return sslContext;
    }
}
