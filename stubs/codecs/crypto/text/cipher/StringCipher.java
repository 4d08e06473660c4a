package crypto.text.cipher;

import android.util.Base64;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the private string cipher module (StringCipher, not in the repo). CryptoUtils wraps
 * it; HotelDetailActivity compares a room's English name with encrypt(rate type), so the backend
 * writes such names with the same encoding.
 *
 * The cipher, written plainly (decrypt is its reverse):
 *   1. the UTF-8 bytes of the text;
 *   2. byte i XOR byte (i mod 6) of the ASCII key "cipher";
 *   3. Base64, standard alphabet, '=' padding, no line breaks.
 * Example: "Deluxe" -> "JwwcHR0X".
 */
public class StringCipher {

    private static final byte[] KEY = "cipher".getBytes(StandardCharsets.US_ASCII);
    private static final StringCipher INSTANCE = new StringCipher();

    public static StringCipher getInstance() {
        return INSTANCE;
    }

    public String encrypt(String text) throws IOException {
        return Base64.encodeToString(xor(text.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
    }

    public String decrypt(String text) throws IOException {
        try {
            return new String(xor(Base64.decode(text, Base64.NO_WRAP)), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            throw new IOException("not an encrypted text: " + text, e);
        }
    }

    private static byte[] xor(byte[] bytes) {
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) (bytes[i] ^ KEY[i % KEY.length]);
        }
        return bytes;
    }
}
