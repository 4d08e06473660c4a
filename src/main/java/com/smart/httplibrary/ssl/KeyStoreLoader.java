/*
 * Loads keystores from the app's assets by file name and password, with one method for PKCS12 and
 * one for BKS. Both methods load the stream into a new KeyStore and close it in a finally block
 * even if loading fails. Any failure, such as a missing asset or a wrong password, is rethrown as
 * a RuntimeException. The constants name the asset files and the SSL protocol that
 * SslContextFactory passes to these methods and to SSLContext.
 */
package com.smart.httplibrary.ssl;

import android.content.Context;

import java.io.InputStream;
import java.security.KeyStore;

public class KeyStoreLoader {

    /**
     * File names are resolved relative to the assets root by AssetManager.open.
     */
    public static final String CLIENT_P12_FILE = "clientp.p12";
    public static final String CLIENT_P12_PASSWORD = "";
    public static final String CLIENT_BKS_FILE = "client.bks";
    public static final String CLIENT_BKS_PASSWORD = "";

    private static final String BKS_TYPE = "bks";
    private static final String PKCS12_TYPE = "PKCS12";
    /**
     * This is public and not final, so any code can reassign it before createSslContext runs,
     * which changes the protocol requested from SSLContext.
     */
    public static String SSL_PROTOCOL = "TLS";

    public static KeyStore loadPkcs12KeyStore(Context context, String keyStorePath, String keyStorePassword) {
        KeyStore keyStore;
        try {
            keyStore = KeyStore.getInstance(PKCS12_TYPE);
            InputStream bis = context.getResources().getAssets().open(keyStorePath);
            try {
                // A null password makes toCharArray throw NullPointerException, which is wrapped
                // like every other failure.
                keyStore.load(bis, keyStorePassword.toCharArray());
            } finally {
                bis.close();
            }
            return keyStore;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static KeyStore loadBksKeyStore(Context context, String keyStorePath, String keyStorePassword) {
        KeyStore keyStore;
        try {
            // KeyStore.getInstance throws KeyStoreException when no provider offers the BKS type.
            // That surfaces to the caller as RuntimeException.
            keyStore = KeyStore.getInstance("BKS");
            InputStream bis = context.getResources().getAssets().open(keyStorePath);
            try {
                keyStore.load(bis, keyStorePassword.toCharArray());
            } finally {
                bis.close();
            }
            return keyStore;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
