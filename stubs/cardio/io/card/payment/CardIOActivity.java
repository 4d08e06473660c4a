package io.card.payment;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for card.io's scanner screen (CardIOActivity, not served). It scans nothing: it
 * finishes at once with RESULT_CANCELED and no card data, as when the user backs out of the
 * scanner, so the caller's form stays for typing the card in.
 */
public class CardIOActivity extends Activity {

    public static final String EXTRA_REQUIRE_EXPIRY = "io.card.payment.requireExpiry";
    public static final String EXTRA_REQUIRE_CVV = "io.card.payment.requireCVV";
    public static final String EXTRA_REQUIRE_POSTAL_CODE = "io.card.payment.requirePostalCode";
    public static final String EXTRA_SCAN_RESULT = "io.card.payment.scanResult";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
