/*
 * Decimal arithmetic, rounding, parsing and formatting for doubles and numeric strings. Arithmetic
 * converts each double through Double.toString into BigDecimal, so it works on the shortest
 * decimal form rather than the binary value, then scales and converts back. For add, subtract and
 * multiply, the 4 form uses DEFAULT_SCALE with half-up, the 3 form takes a scale, and both
 * delegate to the 2 form, which takes scale and rounding mode. The parse*OrDefault methods turn
 * null, blank or malformed input into the caller's default.
 */
package com.mirilia.utils.text;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Locale;

public class DecimalUtils {

    public static final int DEFAULT_SCALE = 2;

    /**
     * Equals the mode the 3- and 4-suffixed helpers pass; roundingMode parameters here take
     * BigDecimal's int constants.
     */
    public static final int DEFAULT_ROUNDING_MODE = BigDecimal.ROUND_HALF_UP;

    /**
     * 按指定格式格式化数字
     * @param pattern "#0.00", "##0.000"
     */
    public static String formatWithPattern(double value, String pattern) {
        // DecimalFormat rounds half-even by default and uses the default locale's symbols. So
        // formatWithPattern(0.125, "#0.00") gives "0.12", and a comma may appear as the decimal
        // separator.
        DecimalFormat mt = new DecimalFormat(pattern);
        double retValue = value;
        return mt.format(retValue);
    }

    public static final String DEFAULT_PATTERN = "0.00";

    /**
     * 保留两位小数 自动四舍五入
     */
    public static String formatTwoDecimals(double value) {
        return formatWithPattern(value, DEFAULT_PATTERN);
    }

    /**
     *   按照中国的习惯，用逗号分组
     */
    public static String formatChineseLocale(double number){
        Locale CHINESE_LOCALE  = Locale.CHINA;
        // Locale.CHINA groups thousands with commas and keeps at most three fraction digits, so
        // 1234567.891 gives "1,234,567.891".
        NumberFormat numberFormat = NumberFormat.getInstance(CHINESE_LOCALE);

        return numberFormat.format(number);
    }


    //加，减，乘，除

    /** 
     * 提供（相对）精确的加法运算。 
     * @param v1 被加数 
     * @param v2 加数 
     * @return 两个参数的和 
     */ 
    public static double add4(double v1,double v2){ 
        return add2(v1,v2, DEFAULT_SCALE, BigDecimal.ROUND_HALF_UP);
    } 

    /**
     * 按指定精度相加，四舍五入
     */
    public static double add3(double v1,double v2, int scale){
        return add2(v1, v2, scale, BigDecimal.ROUND_HALF_UP);

    }


    public static double add2(double v1,double v2, int scale, int roundingMode) {
        BigDecimal b1 = new BigDecimal(Double.toString(v1));
        BigDecimal b2 = new BigDecimal(Double.toString(v2));
        // Example: add4(0.1, 0.2) adds "0.1" and "0.2" to get 0.3, scales it to 0.30, and returns
        // 0.3 instead of the 0.30000000000000004 from plain double addition.
        return b1.add(b2).setScale(scale, roundingMode).doubleValue();
    }

    /**
     * 提供（相对）精确的减法运算。
     * @param v1 被减数
     * @param v2 减数
     * @return 两个参数的差
     */
    public static double subtract4(double v1,double v2){

        return subtract2(v1,v2, DEFAULT_SCALE, BigDecimal.ROUND_HALF_UP);
    }


    public static double subtract3(double v1,double v2, int scale){

        return subtract2(v1, v2, scale, BigDecimal.ROUND_HALF_UP);
    }


    public static double subtract2(double v1,double v2, int scale, int roundingMode){
        BigDecimal b1 = new BigDecimal(Double.toString(v1));
        BigDecimal b2 = new BigDecimal(Double.toString(v2));

        return b1.subtract(b2).setScale(scale, roundingMode).doubleValue();
    }

    /**
     * 提供（相对）精确的乘法运算。
     * @param v1 被乘数
     * @param v2 乘数
     * @return 两个参数的积
     */
    public static double multiply4(double v1,double v2){

        return multiply2(v1, v2, DEFAULT_SCALE, BigDecimal.ROUND_HALF_UP);
    }


    public static double multiply3(double v1,double v2, int scale){
        return multiply2(v1, v2, scale, BigDecimal.ROUND_HALF_UP);

    }

    public static double multiply2(double v1,double v2, int scale, int roundingMode){
        BigDecimal b1 = new BigDecimal(Double.toString(v1));
        BigDecimal b2 = new BigDecimal(Double.toString(v2));
        return b1.multiply(b2).setScale(scale, roundingMode).doubleValue();
    }


    /**
     * 提供（相对）精确的除法运算，当发生除不尽的情况时，精确到 小数点以后两位，以后的数字四舍五入。
     * @param v1 被除数
     * @param v2 除数
     * @return 两个参数的商
     */
    public static double divide2(double v1,double v2){
        return divideThenScale(v1, v2, DEFAULT_SCALE);
    }


    public static String divideStrings(String s1,String s2) {
        return divideStringsToScale(s1, s2, DEFAULT_SCALE);

    }

    /**
     * 提供（相对）精确的除法运算。当发生除不尽的情况时，由scale参数指 
     * 定精度，以后的数字四舍五入。 
     * @param v1 被除数 
     * @param v2 除数 
     * @param scale 表示表示需要精确到小数点以后几位。 
     * @return 两个参数的商
     */
    public static double divideThenScale(double v1,double v2,int scale){
        // A negative scale is rejected before dividing, and a zero divisor makes BigDecimal.divide
        // throw ArithmeticException. Example: divide2(1, 3) gives 0.33, and divideThenScale(2, 3,
        // 3) gives 0.667.
        if(scale<0){
            throw new IllegalArgumentException(
                    "The scale must be a positive integer or zero");
        }
        BigDecimal b1 = new BigDecimal(Double.toString(v1)); 
        BigDecimal b2 = new BigDecimal(Double.toString(v2));
        return b1.divide(b2, scale, BigDecimal.ROUND_HALF_UP).doubleValue(); 
    }

    /**
     * 提供（相对）精确的除法运算。当发生除不尽的情况时，由scale参数指 
     * 定精度，以后的数字四舍五入。
     * @param v1 被除数
     * @param v2 除数
     * @param scale 表示表示需要精确到小数点以后几位。
     * @return 两个参数的商
     */
    public static double divideToScale(double v1,double v2,int scale){
        // Same computation as divideThenScale.
        if(scale<0){
            throw new IllegalArgumentException(
                    "The scale must be a positive integer or zero");
        }
        BigDecimal b1 = new BigDecimal(Double.toString(v1));
        BigDecimal b2 = new BigDecimal(Double.toString(v2));
        return b1.divide(b2,scale,BigDecimal.ROUND_HALF_UP).doubleValue(); 
    }

    /** 
     * 提供（相对）精确的除法运算，由scale参数指 定精度，以后的数字四舍五入。 
     * @param v1 被除数 
     * @param v2 除数 
     * @param  scale 表示需要精确到小数点以后几位 
     * @param  roundingMode 取整的方式

     * @return 两个参数的商
     */ 
    public static double divideWithRounding(double v1,double v2, int scale, int roundingMode){
        // Example: ROUND_DOWN with scale 2 turns 2 divided by 3 into 0.66.
        if(scale<0){
            throw new IllegalArgumentException(
                    "The scale must be a positive integer or zero"); 
        }
        BigDecimal b1 = new BigDecimal(Double.toString(v1)); 
        BigDecimal b2 = new BigDecimal(Double.toString(v2));
        return b1.divide(b2, scale, roundingMode).doubleValue();
    }

    /**
     * 提供（相对）精确的除法运算。当发生除不尽的情况时，由scale参数指 
     * 定精度，以后的数字四舍五入。
     * @param s1 被除数
     * @param s2 除数
     * @param scale 表示表示需要精确到小数点以后几位。
     * @return 两个参数的商
     */
    public static String divideStringsToScale(String s1,String s2,int scale){

        if(scale<0){
            throw new IllegalArgumentException(
                    "The scale must be a positive integer or zero");
        }

        // Only the divisor is checked for zero, via a double parse, and then "0" is returned
        // instead of throwing. Otherwise the string keeps exactly scale digits, so ("10", "4", 2)
        // gives "2.50". Non-numeric input throws NumberFormatException.
        double v2=Double.parseDouble(s2);
        if (v2==0) {
            return "0";
        } else {
            BigDecimal b1 = new BigDecimal(s1);
            BigDecimal b2 = new BigDecimal(s2);

            return b1.divide(b2,scale,BigDecimal.ROUND_HALF_UP).toString();

        }

    }

    public static double parseDoubleOrDefault(Object val, double defaultValue) {

        double ret = defaultValue;
        if (val != null && !"".equals(val.toString().trim())) {
            try {
                // The blank check trims but this parse does not; Double.valueOf skips surrounding
                // whitespace itself, so " 12.5 " gives 12.5.
                ret = Double.valueOf(val.toString());
            }
            catch (Exception ex) {
               ret = defaultValue;
            }
        }
        return ret;
    }


    public static float parseFloatOrDefault(Object val, float defaultValue) {

        float ret = defaultValue;
        if (val != null && !"".equals(val.toString().trim())) {
            try {
                ret = Float.valueOf(val.toString());
            }
            catch (Exception ex) {
                ret = defaultValue;
            }
        }
        return ret;
    }

    public static long parseLongOrDefault(Object o, long defaultValue) {
        long ret = defaultValue;
        if (o!=null && !"".equals(o.toString().trim())) {
            try {
                ret = Long.parseLong(o.toString());
            }
            catch (Exception ex) {
                ret = defaultValue;
            }
        }
        return ret;
    }

    public static int parseIntOrDefault(Object o, int defaultValue) {
        int ret = defaultValue;
        if (o != null && !"".equals(o.toString().trim())) {
            try {
                // Integer.parseInt does not skip whitespace, so " 12 ", "1.5" or a value beyond
                // the int range falls back to the default.
                ret = Integer.parseInt(o.toString());
            }
            catch (Exception ex) {
                ret = defaultValue;
            }
        }
        return ret;
    }


    /**
     * 把数字string转为double类型
     */
    public static double parseDouble(String s) {
        // Goes through BigDecimal, so null or malformed text throws instead of returning a
        // default.
        return new BigDecimal(s).doubleValue();
    }


    public static String truncateToString(double value, int scale) {

        // Double.toString gives the shortest decimal form, so truncateToString(0.29, 2)
        // returns "0.29".
        BigDecimal mt = new BigDecimal(Double.toString(value));
        // Negative values also move toward zero, and trailing zeros are kept: (-1.5, 2) gives
        // "-1.50".
        return mt.setScale(scale, RoundingMode.DOWN).toString();

    }
    /**
     * 截断到指定的小数位数（向原点方向舍入）
     */
    public static double truncate(String value, int scaleOfresult) {

        BigDecimal mt = new BigDecimal(value);
        // Example: ("2.999", 2) gives 2.99, and ("-2.999", 2) gives -2.99.
        return mt.setScale(scaleOfresult, RoundingMode.DOWN).doubleValue();
    }

    /**
     * 四舍五入
     */
    public static double roundHalfUp(double a, int b) {
        // Starts from the shortest decimal form given by Double.toString, so
        // roundHalfUp(2.675, 2) returns 2.68.
        BigDecimal bd = new BigDecimal(Double.toString(a));
        return bd.setScale(b, RoundingMode.HALF_UP).doubleValue();
    }

    public static double roundHalfUpFromString(String a, int b) {
        // Works from the exact decimal text and rounds ties away from zero: ("-2.675", 2) gives
        // -2.68.
        BigDecimal bd = new BigDecimal(a);
        return bd.setScale(b, RoundingMode.HALF_UP).doubleValue();
    }


    public static String formatWithLeadingZero(double num) {

        DecimalFormat df = new DecimalFormat("#0.00");
        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
        symbols.setDecimalSeparator('.');
        df.setDecimalFormatSymbols(symbols);
        // Rounds with Math.round first, so ties go toward positive infinity. The pattern keeps one
        // integer digit, and the symbols force '.' whatever the locale. Example: 0.5 gives "0.50",
        // and 3.14159 gives "3.14".
        return df.format(Math.round(num * 100d) / 100d);
    }

    public static double roundTwoDecimals(double num) {
        // Example: 1.234 times 100 is 123.4, which rounds to 123 and returns 1.23.
        return Math.round(num * 100d) / 100d;
    }

    public static String formatTwoDecimalsOrZero(double num) {
        // Zero, including -0.0, gives the literal "0.00"; other values use the default locale's
        // symbols, unlike formatWithDotSeparator.
        return num!=0.0? new DecimalFormat("##0.00").format(num): "0.00";
    }

    public static String formatWithDotSeparator(double num) {

        DecimalFormat df = new DecimalFormat("##0.00");
        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
        symbols.setDecimalSeparator('.');
        df.setDecimalFormatSymbols(symbols);
        return df.format(num);
    }


}
