package com.mirilia.views.common.toast;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.TextView;
import android.widget.Toast;

import com.mirilia.activity.R;

/**
 * A toast in the middle of the screen telling how an operation ended: flag 1 is success, any
 * other flag a failure; the face in front of the text shows which.
 */
public class FaceToast {

    public static final int FLAG_SUCCESS = 1;

    private final Toast toast;

    public FaceToast(Context context, int flag, String text) {
        TextView view = (TextView) LayoutInflater.from(context).inflate(R.layout.toast, null)
                .findViewById(R.id.message);
        if (view.getParent() != null) {
            ((android.view.ViewGroup) view.getParent()).removeView(view);
        }
        view.setText(text);
        view.setCompoundDrawablePadding(8);
        view.setCompoundDrawablesWithIntrinsicBounds(flag == FLAG_SUCCESS
                ? android.R.drawable.ic_dialog_info : android.R.drawable.ic_dialog_alert, 0, 0, 0);
        toast = new Toast(context);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(view);
    }

    public void show() {
        toast.show();
    }

    public void cancel() {
        toast.cancel();
    }
}
