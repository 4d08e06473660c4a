/*
 * Both methods make one left-to-right pass with no parsing or checking. normalize only tracks its
 * index. format tracks nesting depth and whether the scan is inside a string. Either works on any
 * text, even broken JSON.
 */
package com.mirilia.test;

/**
 * Makes JSON text readable in a log: normalize turns \\uXXXX escapes into their characters, and
 * format puts each member on its own line, indented by nesting depth. Text inside strings is kept.
 */
public class JsonFormatter {

    private static final String INDENT = "    ";

    public static String normalize(String json) {
        StringBuilder out = new StringBuilder(json.length());
        int i = 0;
        while (i < json.length()) {
            char c = json.charAt(i);
            if (c == '\\' && i + 1 < json.length() && json.charAt(i + 1) == 'u' && isHex(json, i + 2)) {
                out.append((char) Integer.parseInt(json.substring(i + 2, i + 6), 16));
                i += 6;
            } else if (c == '\\' && i + 1 < json.length()) {
                // Other escapes are copied as a pair, so an escaped backslash followed by u is not
                // decoded.
                out.append(c).append(json.charAt(i + 1));
                i += 2;
            } else {
                out.append(c);
                i++;
            }
        }
        return out.toString();
    }

    private static boolean isHex(String s, int from) {
        // With fewer than four characters left there is no escape, and this also keeps substring
        // in range.
        if (from + 4 > s.length()) {
            return false;
        }
        for (int k = from; k < from + 4; k++) {
            if (Character.digit(s.charAt(k), 16) < 0) {
                return false;
            }
        }
        return true;
    }

    public static String format(String json) {
        StringBuilder out = new StringBuilder();
        int depth = 0;
        boolean inString = false;
        for (int i = 0; i < json.length(); i++) {
            char c = json.charAt(i);
            if (inString) {
                out.append(c);
                if (c == '\\' && i + 1 < json.length()) {
                    // The escaped character is copied and skipped, so an escaped quote does not
                    // end the string.
                    out.append(json.charAt(++i));
                } else if (c == '"') {
                    inString = false;
                }
                continue;
            }
            switch (c) {
                case '"':
                    inString = true;
                    out.append(c);
                    break;
                case '{':
                case '[':
                    out.append(c);
                    newLine(out, ++depth);
                    break;
                case '}':
                case ']':
                    // Depth drops before the break, so a closing bracket lines up with its opener.
                    // An empty {} still gets an indented blank line between its brackets.
                    newLine(out, --depth);
                    out.append(c);
                    break;
                case ',':
                    out.append(c);
                    newLine(out, depth);
                    break;
                case ':':
                    out.append(": ");
                    break;
                default:
                    // Whitespace outside strings is dropped, because the layout is rebuilt from
                    // brackets and commas.
                    if (!Character.isWhitespace(c)) {
                        out.append(c);
                    }
            }
        }
        return out.toString();
    }

    private static void newLine(StringBuilder out, int depth) {
        out.append('\n');
        for (int k = 0; k < depth; k++) {
            out.append(INDENT);
        }
    }
}
