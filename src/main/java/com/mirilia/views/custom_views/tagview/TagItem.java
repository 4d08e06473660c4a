package com.mirilia.views.custom_views.tagview;

/**
 * One tag of a TagView: its text and how it is drawn. Sizes are in dp (textSize in sp), colours
 * are ARGB; a colour left at 0 takes the TagView's default.
 */
public class TagItem {

    public String text;
    public boolean selected;
    public boolean deletable;
    /** A lighter second look (no border). */
    public boolean secondStyle;
    public float textSize = 14f;
    public int textColor;
    /** Text colour used when textColor is not set. */
    public int color;
    public int backgroundColor;
    public int borderColor;
    public int pressedColor;
    public float radius;
    public int cornerRadius;
    /** Extra space above and below this tag. */
    public float topBottomMargin;

    public TagItem(String text) {
        this.text = text;
    }
}
