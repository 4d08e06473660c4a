package com.mirilia.views.activity.pay.payment;

import android.util.Base64;

/**
 * Encodes a value sent inside a request (the shared link of a paid event) as URL-safe Base64
 * without padding or line breaks, so it travels unchanged in a URL or a JSON string; the server
 * decodes it the same way.
 */
public final class PaymentCodec {

    private PaymentCodec() {
    }

    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }
}
