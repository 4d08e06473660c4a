package com.mirilia.utils.device;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.WindowManager;
import android.widget.EditText;

/**
 * Screen sizes, system bar heights and unit conversions (dp and sp to pixels).
 */
public class ScreenUtils {

    private ScreenUtils() {
        throw new AssertionError();
    }

    private static DisplayMetrics metrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    public static int getScreenWidth(Context context) {
        return metrics(context).widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return metrics(context).heightPixels;
    }

    /**
     * dp to pixels, not rounded, e.g. 6 dp is 18.0 on a 3x screen.
     */
    public static float dpToPx(Context context, float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics(context));
    }

    public static float dp2px(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static float dipToPx(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static float dip2px(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static float dpToPxOffset(Context context, float dp) {
        return dpToPx(context, dp);
    }

    /**
     * dp to whole pixels, rounded.
     */
    public static int dipToPxInt(Context context, float dp) {
        return Math.round(dpToPx(context, dp));
    }

    public static int toPx(Context context, float dp) {
        return dipToPxInt(context, dp);
    }

    public static float px2dip(Context context, float px) {
        return px / metrics(context).density;
    }

    /**
     * sp (scaled by the user's font size) to whole pixels, rounded.
     */
    public static int spToPx(Context context, float sp) {
        return Math.round(scaleTextSize(context, sp));
    }

    /**
     * sp to pixels, not rounded.
     */
    public static float scaleTextSize(Context context, float sp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, metrics(context));
    }

    public static int getStatusBarHeight(Context context) {
        return systemDimen(context, "status_bar_height");
    }

    public static int getNavBarHeight(Context context) {
        return systemDimen(context, "navigation_bar_height");
    }

    private static int systemDimen(Context context, String name) {
        Resources resources = context.getResources();
        int id = resources.getIdentifier(name, "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }

    /**
     * Dims the whole window (1.0 is fully bright), as behind a popup.
     */
    public static void setBackgroundAlpha(Activity activity, float alpha) {
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        params.alpha = alpha;
        activity.getWindow().setAttributes(params);
    }

    public static void setWindowAlpha(Activity activity, float alpha) {
        setBackgroundAlpha(activity, alpha);
    }

    /**
     * Shows the hint at textSizeSp, whatever size the typed text has.
     */
    public static void setInputHint(EditText editText, String hint, int textSizeSp) {
        SpannableString span = new SpannableString(hint);
        span.setSpan(new AbsoluteSizeSpan(spToPx(editText.getContext(), textSizeSp), false), 0, span.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        editText.setHint(span);
    }
}
