/*
 * Static toast helpers. Most plain text variants share one static Toast and cancel the previous
 * one before showing a new one, so quick calls replace each other instead of queuing. The
 * positioned, custom-view and layout-based variants create a new Toast on every call, are not
 * tracked, and can overlap. The formatted variants build text with String.format and then go
 * through the shared path.
 */
package com.mirilia.views.common.util;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.mirilia.activity.R;
import com.mirilia.utils.device.ScreenUtils;

public class ToastUtils {
    private static Toast toast;
    /**
     * Throwing blocks instances even when the constructor is reached through reflection.
     */
    private ToastUtils() {
        /* cannot be instantiated */
        throw new AssertionError();
    }

    public static void showToast(Context context, int resId) {
        showToast(context, context.getResources().getText(resId), Toast.LENGTH_SHORT);
    }

    public static void showToast(Context context, int resId, int duration) {
        showToast(context, context.getResources().getText(resId), duration);
    }

    public static void showToast(Context context, CharSequence text) {
        showToast(context, text, Toast.LENGTH_SHORT);
    }

    public static void showToastStub(Context context, CharSequence text) {
    }

    public static void showToast(Context context, CharSequence text, int duration) {
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(context, text, duration);
        toast.show();
    }
    /**
     * Java picks this overload whenever the argument is declared as String, so such calls show a
     * long toast, while CharSequence calls are short. A null or empty title cancels the current
     * toast and shows nothing.
     */
    public static void showToast(Context context, String title) {
        if (toast != null) {
            toast.cancel();
        }
        if (!TextUtils.isEmpty(title)) {
            toast = Toast.makeText(context, title, Toast.LENGTH_LONG);
            toast.show();
        }
    }
    public static void showFormattedToast(Context context, int resourceId, Object... params) {
        String template = context.getResources().getString(resourceId);
        // String.format fills the template in order; "%d items" with 3 gives "3 items", and too
        // few arguments for the specifiers throws.
        String formatedText = String.format(template, params);
        showToast(context, formatedText, Toast.LENGTH_SHORT);
    }

    public static void showFormattedToast(Context context, String templateText, Object... params) {
        String formatedText = String.format(templateText, params);
        showToast(context, formatedText, Toast.LENGTH_SHORT);
    }

    public static void showFormattedToast(Context context, int resourceId, int duration, Object... params) {
        String template = context.getResources().getString(resourceId);
        String formatedText = String.format(template, params);
        showToast(context, formatedText, duration);
    }

    public static void showFormattedToast(Context context, String templateText, int duration, Object... params) {
        String formatedText = String.format(templateText, params);
        showToast(context, formatedText, duration);
    }
    /**
     * 在指定位置显示Toast
     * @param context context
     * @param text 提示信息
     * @param gravity 位置
     * @param xOffset 靠左或靠右偏移（靠左为+偏移，靠右为-偏移）
     * @param yOffset 靠上或靠下偏移（靠上为+偏移，靠下为-偏移）
     */
    public static void showToastAt(Context context, CharSequence text,int gravity ,int xOffset,int yOffset) {
        View toastLayout = LayoutInflater.from(context).inflate(R.layout.toast, null);
        TextView txt = (TextView) toastLayout.findViewById(R.id.message);
        txt.setText(text);
        Toast toast = new Toast(context);
        toast.setGravity(gravity, xOffset, yOffset);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(toastLayout);
        toast.show();
    }

    /**
     * 在中间显示自定义布局的Toast
     * @param context context
     * @param contentView 布局
     */
    public static void showViewToast(Context context, View contentView) {
        Toast toast = new Toast(context);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(contentView);
        toast.show();
    }

    /**
     * 在指定位置显示Toast,自定义时长
     * @param context context
     * @param text 提示信息
     * @param gravity 位置
     * @param xOffset 靠左或靠右偏移（靠左为+偏移，靠右为-偏移）
     * @param yOffset 靠上或靠下偏移（靠上为+偏移，靠下为-偏移）
     * @param duration 时长
     */
    public static void showActivityToast(Context context, CharSequence text,int gravity ,int xOffset,int yOffset,int duration) {
        // The context is cast to Activity, so a non-activity context throws ClassCastException.
        View toastLayout = ((Activity)context).getLayoutInflater().inflate(R.layout.toast, null);
        TextView txt = (TextView) toastLayout.findViewById(R.id.message);
        txt.setText(text);
        Toast toast = new Toast(context);
        toast.setGravity(gravity, xOffset, yOffset);
        // Only the two Toast constants are accepted; any other value, such as 3000, falls back to
        // LENGTH_SHORT.
        if (Toast.LENGTH_LONG == duration || Toast.LENGTH_SHORT == duration) {
            toast.setDuration(duration);
        } else {
            toast.setDuration(Toast.LENGTH_SHORT);
        }
        toast.setView(toastLayout);
        toast.show();
    }

    /**
     * 在指定位置显示Toast,自定义时长
     * @param context context
     * @param text 提示信息
     * @param gravity 位置
     * @param xOffset 靠左或靠右偏移（靠左为+偏移，靠右为-偏移）
     * @param yOffset 靠上或靠下偏移（靠上为+偏移，靠下为-偏移）
     * @param duration 时长
     */
    public static void showFullWidthToast(Context context, CharSequence text,int gravity ,int xOffset,int yOffset,int duration) {
        View toastLayout = ((Activity)context).getLayoutInflater().inflate(R.layout.toast_full, null);
        TextView txt = (TextView) toastLayout.findViewById(R.id.message);
        ViewGroup.LayoutParams params = txt.getLayoutParams();
        // The message width is the screen width minus 40dp; at density 3.0 on a 1080px screen that
        // is 1080 minus 120, or 960px.
        params.width = ScreenUtils.getScreenWidth(context) - (int) ScreenUtils.dp2px(context, 40.0F);
        txt.setText(text);
        Toast toast = new Toast(context);
        toast.setGravity(gravity, xOffset, yOffset);
        if (Toast.LENGTH_LONG == duration || Toast.LENGTH_SHORT == duration) {
            toast.setDuration(duration);
        } else {
            toast.setDuration(Toast.LENGTH_SHORT);
        }
        toast.setView(toastLayout);
        toast.show();
    }

    /**
     * 在中间显示Toast
     */
    public static void showCenteredToast(Context context, String content) {
        // Goes through showToastAt, so the duration is always short.
        showToastAt(context, content, Gravity.CENTER, 0, 0);
    }

    /**
     * 在中间显示Toast
     */
    public static void showCenteredToast(Context context, int content, int duration) {
        View toastLayout = LayoutInflater.from(context).inflate(R.layout.toast, null);
        TextView txt = (TextView) toastLayout.findViewById(R.id.message);
        txt.setText(context.getString(content));
        Toast toast = new Toast(context);
        toast.setGravity(Gravity.CENTER, 0, 0);
        // The duration is passed through unchecked, unlike showActivityToast.
        toast.setDuration(duration);
        toast.setView(toastLayout);
        toast.show();
    }
}
