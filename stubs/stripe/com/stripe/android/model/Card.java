/*
 * The constructor strips spaces and dashes from the number and trims the CVC, so every check sees
 * the cleaned input. getType, read from those digits, decides how long the number must be and
 * whether the CVC needs 3 or 4 digits. validateCard passes only when the number, expiry and CVC
 * checks all pass.
 */
package com.stripe.android.model;

import java.util.Calendar;

/**
 * Stand-in for Stripe's card model (com.stripe.android.model.Card, not served). It only checks
 * what was typed, locally: number (digits, length, Luhn), expiry (a month 1-12 not yet past) and
 * CVC (3 digits, 4 for American Express), and names the brand from the number's prefix. It
 * charges and sends nothing.
 */
public class Card {

    private static final String AMERICAN_EXPRESS = "American Express";
    private static final String DISCOVER = "Discover";
    private static final String JCB = "JCB";
    private static final String DINERS_CLUB = "Diners Club";
    private static final String VISA = "Visa";
    private static final String MASTERCARD = "MasterCard";
    private static final String UNKNOWN = "Unknown";

    private final String number;
    private final Integer expMonth;
    private final Integer expYear;
    private final String cvc;

    public Card(String number, Integer expMonth, Integer expYear, String cvc) {
        this.number = number == null ? null : number.replaceAll("[\\s-]", "");
        this.expMonth = expMonth;
        this.expYear = expYear;
        this.cvc = cvc == null ? null : cvc.trim();
    }

    public boolean validateCard() {
        return validateNumber() && validateExpiryDate() && validateCVC();
    }

    public boolean validateNumber() {
        if (number == null || !number.matches("\\d+")) {
            return false;
        }
        String type = getType();
        int length = number.length();
        boolean lengthOk;
        if (AMERICAN_EXPRESS.equals(type)) {
            lengthOk = length == 15;
        } else if (DINERS_CLUB.equals(type)) {
            lengthOk = length == 14;
        } else {
            lengthOk = length >= 13 && length <= 19;
        }
        return lengthOk && luhn(number);
    }

    public boolean validateExpiryDate() {
        if (expMonth == null || expYear == null || expMonth < 1 || expMonth > 12) {
            return false;
        }
        // a two-digit year ("12/25") means this century
        int year = expYear < 100 ? 2000 + expYear : expYear;
        Calendar now = Calendar.getInstance();
        int thisYear = now.get(Calendar.YEAR);
        int thisMonth = now.get(Calendar.MONTH) + 1;
        return year > thisYear || (year == thisYear && expMonth >= thisMonth);
    }

    public boolean validateCVC() {
        if (cvc == null || !cvc.matches("\\d+")) {
            return false;
        }
        return AMERICAN_EXPRESS.equals(getType()) ? cvc.length() == 4 : cvc.length() == 3;
    }

    /** The brand named by the number's leading digits. */
    public String getType() {
        if (number == null) {
            return UNKNOWN;
        }
        if (number.matches("3[47]\\d*")) {
            return AMERICAN_EXPRESS;
        }
        if (number.matches("(6011|65|64[4-9])\\d*")) {
            return DISCOVER;
        }
        if (number.matches("35\\d*")) {
            return JCB;
        }
        if (number.matches("(30[0-5]|36|38)\\d*")) {
            return DINERS_CLUB;
        }
        if (number.matches("4\\d*")) {
            return VISA;
        }
        if (number.matches("(5[1-5]|2[2-7])\\d*")) {
            return MASTERCARD;
        }
        return UNKNOWN;
    }

    private static boolean luhn(String digits) {
        int sum = 0;
        boolean doubled = false;
        for (int i = digits.length() - 1; i >= 0; i--) {
            int d = digits.charAt(i) - '0';
            if (doubled) {
                d *= 2;
                if (d > 9) {
                    d -= 9;
                }
            }
            sum += d;
            doubled = !doubled;
        }
        return sum % 10 == 0;
    }
}
