package com.mirilia.utils.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * 相当于复写了show。实现了沉浸式 Dialog
 */
public class ImmersiveDialog extends Dialog {
    public ImmersiveDialog(@NonNull Context context) {
        super(context);
    }

    public ImmersiveDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);

    }

    protected ImmersiveDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);

    }

    /**
     * Shows twice. Flag 8 is set before the second show and cleared only after the system UI
     * visibility has been applied.
     */
    @Override
    public void show() {
        super.show();
        getWindow().setFlags(8, 8);
        super.show();
        getWindow().getDecorView().setSystemUiVisibility(5894);
        getWindow().clearFlags(8);
    }
}
