package com.codec.session;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the private session codec module (SessionCodec, not in the repo; a copy of the
 * command builder imported it as com.session.codec.SessionCodec, the same thing). It makes the
 * "SessionCode" value of each request from the user id, and the backend reverses it with decode.
 *
 * The encoding, written plainly:
 *   1. the UTF-8 bytes of the text (the uid in decimal, e.g. "10001");
 *   2. every byte XOR 0x5A;
 *   3. Base64, standard alphabet, '=' padding, no line breaks.
 * Example: "10001" -> bytes 6B 6A 6A 6A 6B -> "a2pqams=".
 */
public class SessionCodec {

    private static final int KEY = 0x5A;

    public static String encode(String text) {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) (bytes[i] ^ KEY);
        }
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    /** Reverses encode; throws IllegalArgumentException when the text is not Base64. */
    public static String decode(String code) {
        byte[] bytes = Base64.decode(code, Base64.NO_WRAP);
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) (bytes[i] ^ KEY);
        }
        return new String(bytes, StandardCharsets.UTF_8);
    }
}
