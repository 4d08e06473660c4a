package com.mirilia.utils.crypto;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA for the card fields that go to the card gateway: the gateway's public key is the PEM asset
 * rsa_public_key.pem (an X.509 SubjectPublicKeyInfo), and data is encrypted with PKCS#1 v1.5
 * padding, so only the holder of the private key can read it.
 */
public class RsaUtil {

    public static final String PUBLIC_KEY_ASSET = "rsa_public_key.pem";

    private RsaUtil() {
        throw new AssertionError();
    }

    /** Reads a PEM public key; the stream is closed. */
    public static PublicKey loadPublicKey(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            byte[] buf = new byte[1024];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
        } finally {
            in.close();
        }
        String pem = new String(out.toByteArray(), "US-ASCII")
                .replaceAll("-----[A-Z ]+-----", "").replaceAll("\\s", "");
        byte[] der = android.util.Base64.decode(pem, android.util.Base64.DEFAULT);
        return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(der));
    }

    /** The gateway's public key from the app's assets. */
    public static PublicKey loadPublicKeyFromContext(Context context) throws Exception {
        return loadPublicKey(context.getAssets().open(PUBLIC_KEY_ASSET));
    }

    public static byte[] encrypt(byte[] data, PublicKey publicKey) throws Exception {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, publicKey);
        return cipher.doFinal(data);
    }
}
