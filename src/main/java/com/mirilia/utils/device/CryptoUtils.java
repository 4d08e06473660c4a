/*
 * Thin static wrappers over the StringCipher singleton that encrypt or decrypt a string. When the
 * cipher throws IOException, the stack trace is printed and the input comes back unchanged.
 */
package com.mirilia.utils.device;

import java.io.IOException;

import crypto.text.cipher.StringCipher;

public class CryptoUtils {
    public static String encrypt(String src) {
        try {
            return StringCipher.getInstance().encrypt(src);
        } catch (IOException e) {
            e.printStackTrace();
            return src;
        }
    }

    public static String decrypt(String src) {
        try {
            return StringCipher.getInstance().decrypt(src);
        } catch (IOException e) {
            e.printStackTrace();
            return src;
        }
    }
}
