package com.mirilia.standin;

import com.codec.session.SessionCodec;
import com.mirilia.utils.crypto.PasswordEncoder;
import com.mirilia.views.common.util.ByteArrayTransformer;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Stand-in for the backend's side of the protocol's reversible encodings, through the app's own
 * classes: user ids, phone numbers and emails travel as Base64(ByteArrayTransformer.transform(x)),
 * the header's SessionCode is SessionCodec.encode(uid), and passwords arrive as
 * PasswordEncoder.encode(typed text).
 */
final class Codecs {

    private Codecs() {
    }

    /** Base64(transform(text)): what the app sends and reads for user ids, phone numbers and emails. */
    static String encodeId(String text) {
        return Base64.getEncoder().encodeToString(ByteArrayTransformer.transform(text));
    }

    /** The app's text of an encoded id, or null when the value is empty or not Base64. */
    static String decodeId(String encoded) {
        if (encoded == null || encoded.trim().isEmpty()) {
            return null;
        }
        try {
            byte[] raw = Base64.getMimeDecoder().decode(encoded.trim());
            return new String(ByteArrayTransformer.transform(raw), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** The uid named by a SessionCode header, or 0 when it is empty or names no number. */
    static int sessionUid(String sessionCode) {
        if (sessionCode == null || sessionCode.isEmpty()) {
            return 0;
        }
        try {
            return Integer.parseInt(SessionCodec.decode(sessionCode).trim());
        } catch (IllegalArgumentException e) {
            return 0;
        }
    }

    /** The form in which the app sends a typed password. */
    static String encodePassword(String plain) {
        return PasswordEncoder.encode(plain);
    }
}
