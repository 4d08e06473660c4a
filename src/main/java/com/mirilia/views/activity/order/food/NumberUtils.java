/*
 * Static helpers that find the device's first non-loopback IP address and do two-decimal money
 * arithmetic, where results go through BigDecimal and are rounded half-up to two places by round.
 */
package com.mirilia.views.activity.order.food;

import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.regex.Pattern;

class NumberUtils {
    /**
     * Walks every interface and every address in the order the platform lists them and returns the
     * first non-loopback one, IPv4 or IPv6; if there is no such address, or a SocketException is
     * thrown, it returns an empty string.
     */
    public static String getLocalIpAddress() {
        try {
            Enumeration<NetworkInterface> networkInterfaces = NetworkInterface.getNetworkInterfaces();
            while (networkInterfaces.hasMoreElements()) {
                NetworkInterface next = networkInterfaces.nextElement();
                Enumeration<?> inetAddresses = next.getInetAddresses();
                while (inetAddresses.hasMoreElements()) {
                    InetAddress inetAddr = (InetAddress) inetAddresses.nextElement();
                    if (!inetAddr.isLoopbackAddress()) {
                        return inetAddr.getHostAddress().toString();
                    }
                }
            }
        } catch (SocketException ex) {
        }
        return "";
    }

    private static String intToIp(int i) {
        return (i & 255) + "" + ((i >> 8) & 255) + "" + ((i >> 16) & 255) + "" + ((i >> 24) & 255);
    }

    public static double roundDouble(double value, int scale, int roundingMode) {
        // Goes through Double.toString so the decimal text is rounded rather than the binary
        // value: 2.345 becomes "2.345", which rounds half-up at scale 2 to 2.35.
        return new BigDecimal(Double.toString(value)).setScale(scale, roundingMode).doubleValue();
    }

    public static double round(double value) {
        return roundDouble(value, 2, BigDecimal.ROUND_HALF_UP);
    }

    public static double add5(double v1, double v2) {
        // Unlike subtract5, the operands go into BigDecimal as their exact binary values; only the
        // sum is rounded, through round.
        return round(new BigDecimal(v1).add(new BigDecimal(v2)).doubleValue());
    }

    public static double subtract5(double v1, double v2) {
        return round(new BigDecimal(Double.toString(v1)).subtract(new BigDecimal(Double.toString(v2))).doubleValue());
    }

    public static double multiply5(double v1, double v2) {
        return round(new BigDecimal(v1).multiply(new BigDecimal(v2)).doubleValue());
    }

    public static double divide3(double v1, double v2, int round) {
        if (v2 == 0.0d) {
            try {
                throw new Exception("");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The quotient is rounded half-up to the given scale, then turned back into a double: 1
        // divided by 3 at scale 2 gives 0.33.
        return new BigDecimal(Double.toString(v1)).divide(new BigDecimal(Double.toString(v2)), round, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    public static double divideScale2(double v1, double v2) {
        return divide3(v1, v2, 2);
    }

    public static String formatPercent(double percent) {
        // Scales the fraction to a percentage, rounds to two places, then truncates to a whole
        // number: 0.1234 becomes 12.34, then "12".
        return String.valueOf((int) new BigDecimal(percent * 100.0d).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue());
    }

    public static boolean isValidFormat(String str) {
        return str.matches("") || str.matches("") || str.matches("");
    }

    public static boolean isValid(String str) {
        return matchesRegex("", str);
    }

    private static boolean matchesRegex(String regex, String str) {
        return Pattern.compile(regex).matcher(str).matches();
    }
}
