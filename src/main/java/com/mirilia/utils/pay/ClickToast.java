/*
 * Shows a bottom toast whose view is an underlined button that calls a listener when tapped. The
 * toast, its view and the click handler are built on the first call and kept in static fields.
 * Later calls reuse them, so their context, duration and clickListener arguments are not applied.
 * Each call then widens the toast through its private window parameters, using reflection, before
 * showing it.
 */
package com.mirilia.utils.pay;

import android.content.Context;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.mirilia.activity.R;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;

public class ClickToast {

    public interface ToastClickListener {
        void onClick2();
    }

    public ToastClickListener getListener() {
        return listener;
    }

    public void setListener(ToastClickListener listener) {
        this.listener = listener;
    }

    /**
     * The instance accessors above read and write this static field, so all ClickToast instances
     * share one value.
     */
    public static ToastClickListener listener;
    private static Toast toast;
    private static RelativeLayout layout;
    private static Button button;

    public static void show(Context context, int duration, final ToastClickListener
            clickListener) {

        if (toast == null) {
            View view = View.inflate(context.getApplicationContext(), R.layout.click_toast_layout, null);
            button = (Button) view.findViewById(R.id.btn);
            layout = (RelativeLayout) view.findViewById(R.id.click_toast_layout_view);
            SpannableString span = new SpannableString("The FICO feature is only available to select PayLater users.");
            // Offsets 45 to 53 cover exactly "PayLater" in the text above, so changing the text
            // means moving them.
            span.setSpan(new UnderlineSpan(), 45, 53, 0);
            button.setText(span);
            // Held weakly, so the cached button does not keep the listener alive; once the
            // listener is collected, taps do nothing.
            final WeakReference<ToastClickListener> listenerRef = new WeakReference<>(clickListener);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listenerRef.get() != null) listenerRef.get().onClick2();
                }
            });

            toast = Toast.makeText(context.getApplicationContext(), "", duration);
            toast.setGravity(Gravity.BOTTOM, 0, 0);
            toast.setView(view);
        }

        // Reach into the toast's hidden window parameters to make it full width and animated
        try {
            // Relies on the private fields mTN and mParams; if either is absent or inaccessible,
            // the exception is caught and the toast shows with its default window settings.
            Object mTN = readField(toast, "mTN");
            if (mTN != null) {
                Object mParams = readField(mTN, "mParams");
                if (mParams != null
                        && mParams instanceof WindowManager.LayoutParams) {
                    WindowManager.LayoutParams params = (WindowManager.LayoutParams) mParams;
                    params.windowAnimations = R.style.ClickToast;

                    // This assignment replaces every existing flag with just these two.
                    params.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
                    params.width = WindowManager.LayoutParams.MATCH_PARENT;
                    params.height = WindowManager.LayoutParams.WRAP_CONTENT;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        toast.show();

    }

    /**
     * getDeclaredField searches only the runtime class itself, not its superclasses, and throws
     * NoSuchFieldException when the name is absent.
     */
    private static Object readField(Object target, String name) throws NoSuchFieldException, IllegalAccessException {
        Class<?> cls = target.getClass();
        Field field = cls.getDeclaredField(name);
        Object cur = null;
        if (field != null) {
            field.setAccessible(true);
            cur = field.get(target);
        }
        return cur;
    }
}
