package com.mirilia.views.common.util;

import java.nio.charset.Charset;

/**
 * Payload encoding of the protocol for user ids, phone numbers and e-mail addresses: every byte is
 * XORed with a short repeating key, and the caller Base64-encodes the result for the request.
 * XOR with the same key is its own inverse, so transform(transform(b)) equals b: the same
 * transform(byte[]) turns a Base64-decoded reply field back into the text's bytes, and the
 * backend stand-in undoes a request field the same way.
 * <ul>
 * <li>transform(String), transformText(String), toBytes(String): the UTF-8 bytes of the text,
 * transformed (null gives an empty array);</li>
 * <li>transform(byte[]): the bytes transformed, in a new array; also the inverse of the above.</li>
 * </ul>
 */
public class ByteArrayTransformer {

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private static final byte[] KEY = {0x5A, 0x13, 0x77, 0x2C, 0x41, 0x0E};

    public static byte[] transform(byte[] data) {
        if (data == null) {
            return new byte[0];
        }
        byte[] out = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            out[i] = (byte) (data[i] ^ KEY[i % KEY.length]);
        }
        return out;
    }

    public static byte[] transform(String text) {
        return transform(text == null ? null : text.getBytes(UTF_8));
    }

    public static byte[] transformText(String text) {
        return transform(text);
    }

    public static byte[] toBytes(String text) {
        return transform(text);
    }
}
