package com.mirilia.views.common.dialog2;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirilia.activity.R;
import com.mirilia.views.common.share.ShareHelper;

/**
 * Non-cancelable wait dialog with the cashier pay-later animation; show and dismiss record the
 * visible state through ShareHelper.
 */
public class PayLaterWaitDialog extends Dialog {

    private ImageView imageView;
    private AnimationDrawable animation;
    private TextView tipsView;
    private Context context;

    public PayLaterWaitDialog(@NonNull Context context) {
        super(context, R.style.loading_dialog);
        this.context = context;
        // Only an Activity context gets an owner; without one, show() and dismiss() do nothing.
        if(context instanceof Activity) {
            this.setOwnerActivity((Activity) context);
        }
        initView();
    }

    protected PayLaterWaitDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        // Sets no owner activity, so show() and dismiss() skip until setOwnerActivity is called;
        // initView turns cancelable off again.
        super(context, cancelable, cancelListener);
        this.context = context;
        initView();
    }

    public void initView() {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_paylater_wait, null);
        setContentView(view);
        // This layout uses its own image id, unlike the loading dialogs.
        imageView = (ImageView) view.findViewById(R.id.iv_dialog_loading_wait);
        tipsView = (TextView) view.findViewById(R.id.tv_dialog_loading_tips);

        // 设置窗口宽度(占屏幕宽度80%)
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Width is 80% of the screen, truncated: a 1080 px screen gives 864 px.
        params.width = (int)(metrics.widthPixels*0.8);
        window.setAttributes(params);
        window.setDimAmount(0f);

        // 是否允许该对话框被点击到之外的动作隐藏
        setCanceledOnTouchOutside(false);
        // 是否必须点击返回才能隐藏
        setCancelable(false);
    }

    // 象征购物付款的动画
    private void startCashierAnim() {
        imageView.setImageResource(R.drawable.an_cashier_pay_loading_anim);
        animation = ((AnimationDrawable) imageView.getDrawable());
        animation.start();
    }

    private void stopCashierAnim() {
        animation = (AnimationDrawable) imageView.getDrawable();
        if (animation != null) {
            animation.stop();
        }
    }

    private void startPayLaterAnim() {
        imageView.setImageResource(R.drawable.an_cashier_paylater_loading_anim);
        animation = ((AnimationDrawable) imageView.getDrawable());
        animation.start();
    }

    private void stopPayLaterAnim() {
        animation = (AnimationDrawable) imageView.getDrawable();
        if(animation != null) {
            animation.stop();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the pay-later animation on every show.
        startPayLaterAnim();
    }

    @Override
    public void dismiss() {
        // Acts only while showing, while the owner activity exists and while the window is still
        // attached, even if the activity is finishing (a window already removed with a destroyed
        // activity throws on dismiss); otherwise the flag stays unchanged.
        if(this != null && this.isShowing()) {
            Activity activity = this.getOwnerActivity();
            if(activity != null && getWindow().getDecorView().getParent() != null) {
                super.dismiss();
                ShareHelper.setDialogDismissed(context, true);
            }
        }
    }

    @Override
    protected void onStop() {
        stopPayLaterAnim();
        super.onStop();
    }

    @Override
    public void show() {
        // Shows only when hidden and the owner activity is alive, since a finished activity cannot
        // take a new window.
        if(this != null && !this.isShowing()) {
            Activity activity = this.getOwnerActivity();
            if(activity != null && !activity.isFinishing()) {
                super.show();
                ShareHelper.setDialogDismissed(context, false);
            }
        }
    }

}
