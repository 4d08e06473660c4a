/*
 * Converts between byte arrays and standard Base64 text using the 'A'-'Z', 'a'-'z', '0'-'9', '+',
 * '/' alphabet with '=' padding. Two static tables built once at class load drive both directions:
 * ENCODE_TABLE maps a six-bit value to its character, and DECODE_TABLE maps a character code back
 * to that value, holding -1 for anything outside the alphabet. encode emits four characters per
 * three input bytes with no line breaks. decode first compacts away whitespace, then checks
 * length, characters and padding, and returns null on any violation.
 */
package com.mirilia.views.activity.pay.payment;

/**
 * Provides Base64 decoding and encoding.
 */
public final class Base64Codec {

    //
    // BASE64 CONSTANTS
    //

    private static final int DECODE_TABLE_SIZE = 128;
    private static final int ENCODE_TABLE_SIZE = 64;
    /**
     * These sizes are in bits: three input bytes form one 24-bit group, which becomes four six-bit
     * characters.
     */
    private static final int BITS_PER_GROUP = 24;
    private static final int BITS_PER_BYTE = 8;
    private static final int BITS_PER_TWO_BYTES = 16;
    private static final int CHARS_PER_GROUP = 4;
    /**
     * Used as a mask (0x80 within a byte) to test whether a byte is negative before it is shifted
     * right.
     */
    private static final int BYTE_SIGN_BIT = -128;
    private static char PAD_CHAR = '=';
    /**
     * Indexed directly by a char, so only codes below 128 may be looked up; isValidChar enforces
     * that bound before any lookup.
     */
    private static byte[] DECODE_TABLE = new byte[DECODE_TABLE_SIZE];
    private static char[] ENCODE_TABLE = new char[ENCODE_TABLE_SIZE];

    /**
     * The encode table holds characters corresponding to six-bit values. These values range from 0-63 and the characters
     * correspond to character codes as listed below.
     * <p/>
     * CharacterS Code Range -------------------- ------------------------ Letters 'A' - 'Z' 01000001 - 01011010 Letters
     * 'a' - 'z' 01100001 - 01111010 Digits '0' - '9' 00110000 - 00111001 Special Characters '+' 00101011 '/' 00101111
     */
    static {
        // initialize decode table to -1
        for (int i = 0; i < DECODE_TABLE_SIZE; i++) {
            // Every slot starts as -1, so characters outside the alphabet, including '=' and
            // whitespace, are reported invalid by isValidChar.
            DECODE_TABLE[i] = -1;
        }

        // 'A'..'Z' map to 0..25; the descending loop order does not matter because each slot is
        // written once.
        for (int i = 'Z'; i >= 'A'; i--) {
            DECODE_TABLE[i] = (byte) (i - 'A');
        }
        // 'a'..'z' map to 26..51, so 'u' gives 20 + 26 = 46.
        for (int i = 'z'; i >= 'a'; i--) {
            DECODE_TABLE[i] = (byte) (i - 'a' + 26);
        }
        // Digits map to 52..61.
        for (int i = '9'; i >= '0'; i--) {
            DECODE_TABLE[i] = (byte) (i - '0' + 52);
        }

        DECODE_TABLE['+'] = 62;
        DECODE_TABLE['/'] = 63;
    }

    static {
        // populate encode table
        for (int i = 0; i <= 25; i++) {
            // This table is the inverse of the decode table: index 0..25 gives 'A'..'Z'.
            ENCODE_TABLE[i] = (char) ('A' + i);
        }

        for (int i = 26, j = 0; i <= 51; i++, j++) {
            ENCODE_TABLE[i] = (char) ('a' + j);
        }

        for (int i = 52, j = 0; i <= 61; i++, j++) {
            ENCODE_TABLE[i] = (char) ('0' + j);
        }
        ENCODE_TABLE[62] = '+';
        ENCODE_TABLE[63] = '/';
    }

    /**
     * Only space, CR, LF and tab count as whitespace; other control characters are kept and then
     * rejected as invalid during decoding.
     */
    private static boolean isWhitespace(char c) {
        return (c == ' ' || c == '\r' || c == '\n' || c == '\t');
    }

    private static boolean isPad(char c) {
        return (c == PAD_CHAR);
    }

    /**
     * The range check comes first so that chars of 128 or above never index past the 128-entry
     * table.
     */
    private static boolean isValidChar(char c) {
        return (c < DECODE_TABLE_SIZE && DECODE_TABLE[c] != -1);
    }

    // ///////////////////////////////////////////////////////////////////////////
    //
    // E N C O D I N G
    //
    // ///////////////////////////////////////////////////////////////////////////

    /**
     * Encodes a byte array into Base64 format. No blanks or line breaks are inserted in the output.
     * 
     * @param in an array containing the data bytes to be encoded.
     * @return A string containing the Base64 encoded data, or null if in is null.
     */
    public static String encode(byte[] in) {

        String out = null;

        if (in == null) {
            out = null;
        } else {

            // Despite its name this counts bits, so 5 bytes give 40.
            int bytesLeft = in.length * BITS_PER_BYTE;
            if (bytesLeft == 0) {
                out = "";
            } else {
                // Leftover bits after whole groups can only be 0, 8 or 16. With 40 bits there is
                // one full group and 16 leftover bits, so the buffer gets room for two groups,
                // which is 8 characters.
                int bytesWasted = bytesLeft % BITS_PER_GROUP;
                int groups = bytesLeft / BITS_PER_GROUP;
                char[] base64 = new char[(bytesWasted != 0 ? groups + 1 : groups) * CHARS_PER_GROUP];

                int inCursor = 0;
                int outCursor = 0;
                for (int i = 0; i < groups; i++) {
                    byte b0 = in[inCursor++];
                    byte b1 = in[inCursor++];
                    byte b2 = in[inCursor++];

                    // Each group splits 24 bits into four six-bit indexes. For 0x4D 0x61 0x6E, the
                    // top six bits of 0x4D give 19 'T'; its low two bits with the top four of 0x61
                    // give 22 'W'; the low four of 0x61 with the top two of 0x6E give 5 'F'; and
                    // the low six of 0x6E give 46 'u'.
                    byte temp = (byte) (b1 & 0x0f);
                    final byte b2_6 = (byte) (b2 & 0x03f);
                    final byte b1_4 = (byte) (b0 & 0x03);
                    // Right-shifting a negative byte drags in sign bits, so the XOR clears them
                    // before the cast. For 0xFF, -1 >> 2 is all ones, and XOR 0xC0 leaves 0x3F,
                    // which is index 63.
                    final byte b0_2 = ((b0 & BYTE_SIGN_BIT) == 0) ? (byte) (b0 >> 2) : (byte) ((b0 >> 2) ^ 0xC0);
                    final byte b1_4_1 = ((b1 & BYTE_SIGN_BIT) == 0) ? (byte) (b1 >> 4) : (byte) ((b1 >> 4) ^ 0xF0);
                    final byte b2_6_1 = ((b2 & BYTE_SIGN_BIT) == 0) ? (byte) (b2 >> 6) : (byte) ((b2 >> 6) ^ 0xFC);

                    base64[outCursor++] = ENCODE_TABLE[b0_2];
                    base64[outCursor++] = ENCODE_TABLE[(b1_4 << 4) | (b1_4_1)];
                    base64[outCursor++] = ENCODE_TABLE[(temp << 2) | b2_6_1];
                    base64[outCursor++] = ENCODE_TABLE[b2_6];
                }

                // A single trailing byte yields two characters, followed by two pads. The second
                // character carries that byte's low two bits in its high positions, with zeros
                // below.
                if (bytesWasted == BITS_PER_BYTE) {
                    byte b0 = in[inCursor++];
                    final byte b1_4 = (byte) (b0 & 0x03);
                    final byte b0_2 = ((b0 & BYTE_SIGN_BIT) == 0) ? (byte) (b0 >> 2) : (byte) ((b0 >> 2) ^ 0xC0);
                    base64[outCursor++] = ENCODE_TABLE[b0_2];
                    base64[outCursor++] = ENCODE_TABLE[(b1_4 << 4)];
                    base64[outCursor++] = PAD_CHAR;
                    base64[outCursor++] = PAD_CHAR;
                } else if (bytesWasted == BITS_PER_TWO_BYTES) {

                    // Two trailing bytes yield three characters plus one pad; the third character
                    // holds the second byte's low four bits followed by two zero bits.
                    byte b0 = in[inCursor++];
                    byte b1 = in[inCursor++];

                    byte temp = (byte) (b1 & 0x0f);
                    final byte b1_4 = (byte) (b0 & 0x03);
                    final byte b0_2 = ((b0 & BYTE_SIGN_BIT) == 0) ? (byte) (b0 >> 2) : (byte) ((b0 >> 2) ^ 0xC0);
                    final byte b1_4_1 = ((b1 & BYTE_SIGN_BIT) == 0) ? (byte) (b1 >> 4) : (byte) ((b1 >> 4) ^ 0xF0);

                    base64[outCursor++] = ENCODE_TABLE[b0_2];
                    base64[outCursor++] = ENCODE_TABLE[(b1_4 << 4) | (b1_4_1)];
                    base64[outCursor++] = ENCODE_TABLE[(temp << 2)];
                    base64[outCursor++] = PAD_CHAR;
                }
                out = new String(base64);
            }
        }

        return out;
    }

    // ///////////////////////////////////////////////////////////////////////////
    //
    // DECODING
    //
    // ///////////////////////////////////////////////////////////////////////////

    /**
     * Decodes a Base64 encoded string.
     * 
     * @param str String to be decoded.
     * @return Decoded data in a byte array or null if the given string was not in proper Base64 format.
     */
    public static byte[] decode(String str) {

        byte[] out = null;

        if (str != null) {

            // toCharArray gives a new array, so stripWhitespace can compact it in place without
            // touching the caller's string.
            char[] base64Data = str.toCharArray();
            int len = stripWhitespace(base64Data);

            // Only non-whitespace characters are counted, so a line break inside "TWFu" still
            // leaves a valid length of four.
            if (len % CHARS_PER_GROUP != 0) {
                return out; // not 4 byte data
            }

            int numberQuadruple = (len / CHARS_PER_GROUP);

            // Empty or all-whitespace input decodes to an empty array rather than null.
            if (numberQuadruple == 0) {
                return new byte[0];
            }

            // The buffer is sized for a full final group; if the last group is padded, a shorter
            // copy is returned instead.
            byte dataArray[] = new byte[numberQuadruple * 3];

            // Every group but the last is decoded here and must hold four alphabet characters, so
            // a pad before the final group makes the method return null.
            int numberTrip = numberQuadruple - 1;
            int uniqueCharCount = 0;

            int lastUniqueChar = 0;
            for (int i = 0; i < numberTrip; i++) {
                char c0 = base64Data[lastUniqueChar++];
                if (!isValidChar(c0)) {
                    return out;
                }

                char c1 = base64Data[lastUniqueChar++];
                if (!isValidChar(c1)) {
                    return out;
                }

                char c2 = base64Data[lastUniqueChar++];
                if (!isValidChar(c2)) {
                    return out;
                }

                char c3 = base64Data[lastUniqueChar++];
                if (!isValidChar(c3)) {
                    return out;
                }

                byte b0 = DECODE_TABLE[c0];
                byte b1 = DECODE_TABLE[c1];
                byte b2 = DECODE_TABLE[c2];
                byte b3 = DECODE_TABLE[c3];

                // Reverses the encoder. The first byte is b0's 6 bits with the top 2 of b1; the
                // second is b1's low 4 bits with bits 5..2 of b2; the third is b2's low 2 bits
                // with all of b3. The byte cast drops the overflow from the shifts.
                dataArray[uniqueCharCount++] = (byte) ((b0 << 2) | (b1 >> 4));
                dataArray[uniqueCharCount++] = (byte) (((b1 & 0x0F) << 4) | ((b2 >> 2) & 0x0F));
                dataArray[uniqueCharCount++] = (byte) ((b2 << 6) | b3);
            }

            // last quadruple, may contain padding
            char c0 = base64Data[lastUniqueChar++];
            if (!isValidChar(c0)) {
                return out;
            }

            char c1 = base64Data[lastUniqueChar++];
            if (!isValidChar(c1)) {
                return out;
            }
            byte b0 = DECODE_TABLE[c0];
            byte b1 = DECODE_TABLE[c1];

            char c2 = base64Data[lastUniqueChar++];
            char c3 = base64Data[lastUniqueChar++];
            // In a last group with no padding, the full-size buffer is already exact and is
            // returned as is.
            if (isValidChar(c2) && isValidChar(c3)) {

                byte b2 = DECODE_TABLE[c2];
                byte b3 = DECODE_TABLE[c3];

                dataArray[uniqueCharCount++] = (byte) ((b0 << 2) | (b1 >> 4));
                dataArray[uniqueCharCount++] = (byte) (((b1 & 0x0F) << 4) | ((b2 >> 2) & 0x0F));
                dataArray[uniqueCharCount++] = (byte) ((b2 << 6) | b3);
                return dataArray;

            } else if (isPad(c2) && isPad(c3)) {
                // With two pads only 12 bits exist and the first 8 form the byte, so the low four
                // bits of the second value are leftovers and must be zero. "TQ==" gives 19 and 16,
                // and (19 << 2) | (16 >> 4) = 77 = 0x4D.
                if ((b1 & 0x0F) != 0) {
                    // last 4 bits must be zero
                    return out;
                }

                out = new byte[numberTrip * 3 + 1];
                System.arraycopy(dataArray, 0, out, 0, numberTrip * 3);
                out[uniqueCharCount] = (byte) ((b0 << 2) | (b1 >> 4));
                return out;
            } else if (!isPad(c2) && isPad(c3)) {
                byte b2 = DECODE_TABLE[c2];
                if ((b2 & 0x03) != 0) {
                    // last two bits must be zero
                    return out;
                }

                out = new byte[numberTrip * 3 + 2];
                System.arraycopy(dataArray, 0, out, 0, numberTrip * 3);
                out[uniqueCharCount++] = (byte) ((b0 << 2) | (b1 >> 4));
                out[uniqueCharCount] = (byte) (((b1 & 0x0F) << 4) | ((b2 >> 2) & 0x0F));
                return out;
            } else {
                // an invalid padding combination
                // (a third character is a pad but a fourth isn't
                return out;
            }
        }

        return out;
    }

    /**
     * Moves every non-whitespace char toward the front of the same array, keeping their order, and
     * returns how many remain. Characters past that count are stale and are ignored by the caller;
     * a null array gives 0.
     */
    private static int stripWhitespace(char[] str) {

        int destCount = 0;

        if (str != null) {

            int length = str.length;

            for (int i = 0; i < length; i++) {
                if (!isWhitespace(str[i])) {
                    str[destCount++] = str[i];
                }
            }
        }
        return destCount;
    }

}
