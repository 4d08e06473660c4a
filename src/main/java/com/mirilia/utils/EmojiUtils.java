/*
 * Converts emoji markup of the form [e]name[/e] into inline image spans, and converts image spans
 * back into emoji characters. The parse methods compile EMOJI_REGEX case-insensitively and hand
 * the string to a recursive replacer. That replacer finds the drawable field "emoji_" plus name in
 * R.drawable by reflection and spans the whole tag with it. Any exception, such as an unknown
 * name, is logged and ends replacement, leaving the spans set so far. spansToText goes the other
 * way, decoding the hex code in each bracketed span source into characters.
 */
package com.mirilia.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.util.Log;

import com.mirilia.activity.R;

import java.lang.reflect.Field;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EmojiUtils {
    public EmojiUtils() {

    }

    private static final String TAG = "ParseEmojiMsgUtil";
    public static final String EMOJI_REGEX = "\\[e\\](.*?)\\[/e\\]";
    public static final String BRACKET_REGEX = "\\[(.*?)\\]";

    /**
     * Each call rescans from index 0, skips matches before start, spans the first match at or
     * after start, recurses from that match's end and then breaks, so n tags use n nested calls.
     * Example: in "hi [e]smile[/e]!" the tag spans 3 to 15; since 15 < 16 it recurses from 15 and
     * finds nothing more.
     */
    public static void replaceEmojiRecursive(Context context, SpannableString s, Pattern p, int start) throws Exception {
        Matcher m = p.matcher(s);
        while (m.find()) {
            String k = m.group();
            Log.d("Key", k);
            if (m.start() < start) {
                continue;
            }
            // Takes the text between the first "]" and the last "["; for "[e]smile[/e]" that is
            // indices 3 to 8, giving "emoji_smile". getDeclaredField throws NoSuchFieldException
            // for an unknown name, which aborts the whole pass.
            String imageName = "emoji_" + k.substring(k.indexOf("]") + 1, k.lastIndexOf("["));
            Field field = R.drawable.class.getDeclaredField(imageName);
            int resourceId = Integer.parseInt(field.get(null).toString());
            if (resourceId == 0) {
                continue;
            }
            Drawable drawable = context.getResources().getDrawable(resourceId);
            // the location of the picture
            drawable.setBounds(6, 6, (int) context.getResources().getDimension(R.dimen.face_size) + 3, (int) context.getResources().getDimension(R.dimen.face_size) + 3);
            ImageSpan span = new ImageSpan(drawable);
            int sbStart = m.start();
            int sbEnd = sbStart + k.length();
            s.setSpan(span, m.start(), sbEnd, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            // Recursion is skipped when the tag ends the string, since nothing can follow it.
            if (sbEnd < s.length()) {
                replaceEmojiRecursive(context, s, p, sbEnd);
            }
            break;
        }
    }

    public static void replaceEmojiWithSize(Context context, SpannableString s, Pattern p, int start, int width, int height) throws Exception {
        Matcher m = p.matcher(s);
        while (m.find()) {
            String k = m.group();
            Log.d("Key", k);
            if (m.start() < start) {
                continue;
            }
            String imageName = "emoji_" + k.substring(k.indexOf("]") + 1, k.lastIndexOf("["));
            Field field = R.drawable.class.getDeclaredField(imageName);
            int resourceId = Integer.parseInt(field.get(null).toString());
            if (resourceId == 0) {
                continue;
            }
            Drawable drawable = context.getResources().getDrawable(resourceId);
            // Bounds start at 5, so the drawn size is width-5 by height-5, not width by height.
            drawable.setBounds(5, 5, width, height);
            ImageSpan span = new ImageSpan(drawable);
            int sbStart = m.start();
            int sbEnd = sbStart + k.length();
            s.setSpan(span, m.start(), sbEnd, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            if (sbEnd < s.length()) {
                replaceEmojiWithSize(context, s, p, sbEnd, width, height);
            }
            break;
        }
    }

    public static SpannableString parseEmojiFromString(Context context, String msg) {
        SpannableString spanStr = new SpannableString(msg);
        Pattern p = Pattern.compile(EMOJI_REGEX, Pattern.CASE_INSENSITIVE);
        try {
            replaceEmojiRecursive(context, spanStr, p, 0);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
        return spanStr;
    }

    /**
     * Spans are set on the passed instance itself, and that same object is returned.
     */
    public static SpannableString parseEmojiSpannable(Context context, SpannableString spanStr) {
        Pattern p = Pattern.compile(EMOJI_REGEX, Pattern.CASE_INSENSITIVE);
        try {
            replaceEmojiRecursive(context, spanStr, p, 0);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
        return spanStr;
    }

    public static SpannableString parseEmojiWithSize(Context context, SpannableString spanStr, int width, int height) {
        Pattern p = Pattern.compile(EMOJI_REGEX, Pattern.CASE_INSENSITIVE);
        try {
            replaceEmojiWithSize(context, spanStr, p, 0, width, height);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
        return spanStr;
    }

    /**
     * 将edittext内的图片转换为string字符串
     */
    public static String spansToText(CharSequence text, Context context) {
        // Works on a copy so the caller's text keeps its spans. The span array is taken once, but
        // each span's start and end are read inside the loop, so they already reflect the length
        // changes of earlier replacements. Spans whose source has no "[" keep their underlying
        // characters and only lose the span.
        SpannableStringBuilder ssb = new SpannableStringBuilder(text);
        ImageSpan spans[] = ssb.getSpans(0, text.length(), ImageSpan.class);
        for (int i = 0; i < spans.length; i++) {
            ImageSpan span = spans[i];
            String subText = span.getSource();
            int start = ssb.getSpanStart(span);
            int end = ssb.getSpanEnd(span);
            if (subText != null && subText.contains("[")) {
                ssb.replace(start, end, emojiCodeToChars(subText));
            }
        }
        ssb.clearSpans();
        return ssb.toString();
    }


    /**
     * emojiCode除去[]，变为emoji表达式
     */
    private static String emojiCodeToChars(String emojiCode) {
        // Drops the first and last character, so "[1f604]" becomes "1f604". Fewer than 6 hex
        // digits is one code point; 0x1F604 lies above 0xFFFF and yields two chars. Longer codes
        // must be two hex code points joined by "_", e.g. "0023_20e3" gives two chars. A long code
        // without "_" or with non-hex digits throws, and nothing in spansToText catches it.
        emojiCode = emojiCode.substring(1, emojiCode.length() - 1);
        String emojiChars;
        if (emojiCode.length() < 6) {
            int codePoint = Integer.parseInt(emojiCode, 16);
            char[] chars = Character.toChars(codePoint);
            emojiChars = new String(chars);
        } else {
            String[] emojiCodes = emojiCode.split("_");
            int hCodePoint = Integer.parseInt(emojiCodes[0], 16);
            char[] hChars = Character.toChars(hCodePoint);
            int vCodePoint = Integer.parseInt(emojiCodes[1], 16);
            char[] vChars = Character.toChars(vCodePoint);
            char[] chars = new char[hChars.length + vChars.length];
            System.arraycopy(hChars, 0, chars, 0, hChars.length);
            for (int i = hChars.length; i < chars.length; i++) {
                chars[i] = vChars[i - hChars.length];
            }
            emojiChars = new String(chars);
        }
        return emojiChars;
    }
}
