package com.mirilia.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

/**
 * Turns a chat face into what the message box holds: its name (the text that is sent) drawn as
 * the face's picture.
 */
public class EmojiManager {

    private static EmojiManager instance;

    public static synchronized EmojiManager getInstance(Context context) {
        if (instance == null) {
            instance = new EmojiManager();
        }
        return instance;
    }

    /**
     * The name of a face given by its name or its code ("</n>"); other text is returned as it is.
     */
    public String getEmojiText(String code) {
        if (code != null && code.startsWith("</") && code.endsWith(">")) {
            try {
                int n = Integer.parseInt(code.substring(2, code.length() - 1));
                if (n >= 1 && n <= EmojiResources.EMOJI_CODES.length) {
                    return EmojiResources.EMOJI_CODES[n - 1];
                }
            } catch (NumberFormatException e) {
                return code;
            }
        }
        return code;
    }

    /** The text drawn as the picture resId, at the size of body text. */
    public SpannableString buildEmojiSpan(Context context, int resId, String text) {
        SpannableString span = new SpannableString(text);
        if (text.length() > 0) {
            Drawable face = context.getResources().getDrawable(resId);
            int size = Math.round(20 * context.getResources().getDisplayMetrics().scaledDensity);
            face.setBounds(0, 0, size, size);
            span.setSpan(new ImageSpan(face), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return span;
    }
}
