package com.mirilia.utils;

/**
 * The faces of the chat panel side by side: EMOJI_CODES[i] is the name of the face (as the
 * face_items array gives it, e.g. "[smile]") whose drawable is EMOJI_DRAWABLES[i]. Both come from
 * ExpressionUtil, in code order, cut to the faces that have a drawable.
 */
public class EmojiResources {

    public static final String[] EMOJI_CODES;
    public static final int[] EMOJI_DRAWABLES;

    static {
        ExpressionUtil.getInstance();
        int count = Math.min(ExpressionUtil.d.length, ExpressionUtil.emoticons.size());
        EMOJI_CODES = new String[count];
        EMOJI_DRAWABLES = new int[count];
        for (int i = 0; i < count; i++) {
            EMOJI_CODES[i] = ExpressionUtil.d[i];
            EMOJI_DRAWABLES[i] = ExpressionUtil.emoticons.get(i);
        }
    }
}
