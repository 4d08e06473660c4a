package com.mirilia.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.v4.content.ContextCompat;
import android.widget.TextView;

/**
 * Loads drawables with bounds set, ready for TextView compound drawables.
 */
public class DrawableUtils {

    private DrawableUtils() {
        throw new AssertionError();
    }

    /**
     * The drawable scaled to width x height pixels; null when the resource can't be loaded.
     */
    public static Drawable loadDrawable(Context context, @DrawableRes int resId, int width, int height) {
        Drawable drawable = ContextCompat.getDrawable(context, resId);
        if (drawable != null) {
            drawable.setBounds(0, 0, width, height);
        }
        return drawable;
    }

    /**
     * Puts the drawable at its own size left of the text, replacing the other compound drawables.
     */
    public static void setLeftDrawable(Context context, TextView view, @DrawableRes int resId) {
        view.setCompoundDrawables(loadIntrinsic(context, resId), null, null, null);
    }

    /**
     * Puts the drawable at its own size right of the text, replacing the other compound drawables.
     */
    public static void setRightDrawable(Context context, TextView view, @DrawableRes int resId) {
        view.setCompoundDrawables(null, null, loadIntrinsic(context, resId), null);
    }

    private static Drawable loadIntrinsic(Context context, @DrawableRes int resId) {
        Drawable drawable = ContextCompat.getDrawable(context, resId);
        if (drawable != null) {
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        }
        return drawable;
    }
}
