package com.mirilia.views.common.util;

/**
 * Puts thousands separators into the whole part of a number written as text: "1234567" gives
 * "1,234,567", and with a decimal part "1234.50" gives "1,234.50". A leading minus sign is kept.
 */
public class NumberFormatUtil {

    /**
     * @param number     the number as text
     * @param hasDecimal whether the text carries a decimal part after '.', which is kept as it is
     */
    public static String formatWithSeparator(String number, boolean hasDecimal) {
        if (number == null || number.length() == 0) {
            return number;
        }
        String whole = number;
        String decimal = "";
        int dot = number.indexOf('.');
        if (hasDecimal && dot >= 0) {
            whole = number.substring(0, dot);
            decimal = number.substring(dot);
        }
        String sign = "";
        if (whole.startsWith("-")) {
            sign = "-";
            whole = whole.substring(1);
        }
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < whole.length(); i++) {
            if (i > 0 && (whole.length() - i) % 3 == 0) {
                out.append(',');
            }
            out.append(whole.charAt(i));
        }
        return sign + out + decimal;
    }
}
