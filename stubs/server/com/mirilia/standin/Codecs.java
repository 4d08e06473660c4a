package com.mirilia.standin;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Stand-in for the backend's side of the protocol's reversible encodings. It calls the app's own
 * classes (on the class path with the main code): user ids, phone numbers and emails travel as
 * Base64(ByteArrayTransformer.transform(x)), the header's SessionCode is SessionCodec.encode(uid),
 * and passwords arrive as PasswordEncoder.encode(typed text).
 *
 * <p>The three classes are looked up by name, so the stand-in builds while they are still being
 * written; a missing one makes the call fail with an IllegalStateException that names it.
 */
final class Codecs {

    private static final String TRANSFORMER = "com.mirilia.views.common.util.ByteArrayTransformer";
    private static final String[] SESSION_CODECS = { "com.codec.session.SessionCodec", "com.session.codec.SessionCodec" };
    private static final String[] PASSWORD_ENCODERS = { "com.mirilia.utils.security.PasswordEncoder", "com.mirilia.utils.crypto.PasswordEncoder" };

    private Codecs() {
    }

    /** Base64(transform(text)): what the app sends and reads for user ids, phone numbers and emails. */
    static String encodeId(String text) {
        byte[] bytes = (byte[]) call(method(new String[] { TRANSFORMER }, "transform", String.class), text);
        return Base64.getEncoder().encodeToString(bytes);
    }

    /** The app's text of an encoded id, or null when the value is empty or not Base64. */
    static String decodeId(String encoded) {
        if (encoded == null || encoded.trim().isEmpty()) {
            return null;
        }
        byte[] raw;
        try {
            raw = Base64.getMimeDecoder().decode(encoded.trim());
        } catch (IllegalArgumentException e) {
            return null;
        }
        byte[] bytes = (byte[]) call(method(new String[] { TRANSFORMER }, "transform", byte[].class), raw);
        return new String(bytes, StandardCharsets.UTF_8);
    }

    /** The uid named by a SessionCode header, or 0 when it is empty or names no number. */
    static int sessionUid(String sessionCode) {
        if (sessionCode == null || sessionCode.isEmpty()) {
            return 0;
        }
        try {
            return Integer.parseInt(String.valueOf(call(method(SESSION_CODECS, "decode", String.class), sessionCode)).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The form in which the app sends a typed password. */
    static String encodePassword(String plain) {
        return String.valueOf(call(method(PASSWORD_ENCODERS, "encode", String.class), plain));
    }

    private static Method method(String[] classNames, String name, Class<?> parameter) {
        for (String className : classNames) {
            try {
                return Class.forName(className).getMethod(name, parameter);
            } catch (ClassNotFoundException | NoSuchMethodException e) {
                // try the next name the code uses for it
            }
        }
        throw new IllegalStateException(classNames[0] + "." + name + " is not in the build yet");
    }

    private static Object call(Method method, Object argument) {
        try {
            return method.invoke(null, argument);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(method + " failed", e);
        }
    }
}
