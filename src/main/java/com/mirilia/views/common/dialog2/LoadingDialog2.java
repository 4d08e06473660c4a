/*
 * Shows a blocking loading dialog at 80% of the screen width with a light dim behind it and a
 * spinning view animation on its image. Both constructors call initView, which inflates the
 * network-loading layout and makes the dialog ignore back presses and outside touches. onStart
 * loads and starts the spin animation and onStop clears it. show and dismiss are guarded by the
 * owner activity, and unlike the other dialogs in this package they make no ShareHelper call.
 */
package com.mirilia.views.common.dialog2;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirilia.activity.R;

/*
 * 转圈动画版
 */

public class LoadingDialog2 extends Dialog {

    private ImageView imageView;
    private TextView tipsView;
    /**
     * Used for inflation, display metrics and loading the animation resource.
     */
    private Context context;

    public LoadingDialog2(@NonNull Context context) {
        super(context, R.style.loading_dialog);
        this.context = context;
        if(context instanceof Activity) {
            // Without this owner, for example with a non-Activity context or the protected
            // constructor, show does nothing.
            this.setOwnerActivity((Activity) context);
        }
        initView();
    }

    protected LoadingDialog2(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.context = context;
        initView();
    }

    public void initView() {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_loading_network, null);
        setContentView(view);
        imageView = (ImageView) view.findViewById(R.id.iv_dialog_loading);
        tipsView = (TextView) view.findViewById(R.id.tv_dialog_loading_tips);

        // 设置窗口宽度(占屏幕宽度80%)
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Example: a 1440-pixel-wide screen gives 1152 pixels; the cast truncates any fraction.
        params.width = (int) (metrics.widthPixels*0.8);
        window.setAttributes(params);
        // Darkens the content behind the window by 30%.
        window.setDimAmount(0.3f);

        // 是否允许该对话框被点击到之外的动作隐藏
        setCanceledOnTouchOutside(false);
        // 是否必须点击返回才能隐藏
        setCancelable(false);
    }

    private void startSpinAnim() {
        // A fresh Animation is loaded on each start, so each show spins from the beginning.
        Animation anim = AnimationUtils.loadAnimation(context, R.anim.progress_dialog_anim);
        imageView.startAnimation(anim);
    }

    private void stopSpinAnim() {
        if(imageView != null) {
            // clearAnimation stops and detaches the spin so it does not keep running after the
            // dialog stops.
            imageView.clearAnimation();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The spin starts after the base onStart on every transition to visible.
        startSpinAnim();
    }

    @Override
    public void show() {
        // A second call while visible is ignored.
        if(this != null && !this.isShowing()) {
            Activity activity = this.getOwnerActivity();
            // Nothing is shown when there is no owner or when it is finishing.
            if(activity != null && !activity.isFinishing()) {
                super.show();
            }
        }
    }

    @Override
    public void dismiss() {
        // Acts only while showing, while an owner activity is set and while the window is still
        // attached, even if the activity is finishing (a window already removed with a destroyed
        // activity throws on dismiss).
        if(this != null && this.isShowing()) {
            Activity activity = this.getOwnerActivity();
            if(activity != null && getWindow().getDecorView().getParent() != null) {
                super.dismiss();
            }
        }
    }

    @Override
    protected void onStop() {
        // Clearing the animation first keeps the view from animating after the dialog is gone.
        stopSpinAnim();
        super.onStop();
    }

}
