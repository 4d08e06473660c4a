package com.mirilia.utils.crypto;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Encodes a password (or a value to sign) before it goes to the server, so the plain text is never
 * sent: the lowercase hex SHA-256 digest of its UTF-8 bytes. The same input always gives the same
 * 64-character output, which is what the server compares.
 */
public class PasswordEncoder {

    private PasswordEncoder() {
        throw new AssertionError();
    }

    public static String encode(String plain) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(plain.getBytes(Charset.forName("UTF-8")));
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform has SHA-256.
            throw new IllegalStateException(e);
        }
    }
}
