/*
 * Shows and hides a busy indicator on an activity, made of an optional outer view and an ImageView
 * that plays an animation while visible. Each constructor resolves the two views from a different
 * source and hides them straight away. After that, show() and hide() toggle both views and start
 * or clear the animation, and isShowing() is true only when both views exist and are visible.
 */
package com.mirilia.views.common.dialog2;

import android.app.Activity;
import android.support.annotation.IdRes;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.mirilia.activity.R;

public class LoadingIndicator {
    private Activity activity;
    private View loadingView;
    private ImageView progressImage;

    public LoadingIndicator(Activity activity) {
        this.activity = activity;
        this.loadingView = this.activity.findViewById(R.id.ll_loading);
        if (this.loadingView != null) {
            this.loadingView.setVisibility(View.GONE);
        }

        // The image is looked up on the whole activity rather than inside the loading view, and it
        // is used without a null check, so the layout must contain this id.
        progressImage = (ImageView) activity.findViewById(R.id.progress_image);
        progressImage.setVisibility(View.GONE);
    }

    public LoadingIndicator(Activity activity, @IdRes int resId) {
        this.activity = activity;
        this.loadingView = this.activity.findViewById(resId);
        if (this.loadingView != null) {
            this.loadingView.setVisibility(View.GONE);
            // Android marks a view clickable even when the listener is null, so taps on this
            // overlay are consumed rather than passed to the views beneath it.
            this.loadingView.setOnClickListener(null);
        }

        // This constructor uses a different image id from the first one, so it fits a layout that
        // includes the network-loading image.
        progressImage = (ImageView) activity.findViewById(R.id.iv_public_network_loading);
        progressImage.setVisibility(View.GONE);
    }

    /**
     * loadingView stays null here, so show and hide only touch the image, and isShowing always
     * returns false.
     */
    public LoadingIndicator(Activity activity, View plusLoadingView) {
        this.activity = activity;
        progressImage = (ImageView) plusLoadingView.findViewById(R.id.progress_image);
        progressImage.setVisibility(View.GONE);
    }

    public LoadingIndicator(Activity activity, View plusLoadingView, View outerView) {
        this.activity = activity;
        // The outer view is not hidden when it is stored; it changes visibility only through show
        // and hide.
        this.loadingView = outerView;
        progressImage = (ImageView) plusLoadingView.findViewById(R.id.progress_image);
        progressImage.setVisibility(View.GONE);
    }

    public void show() {
        if (this.loadingView != null) {
            this.loadingView.setVisibility(View.VISIBLE);
        }

        // A new Animation is loaded on every call, and hide stops it with clearAnimation before
        // hiding the image.
        progressImage.setVisibility(View.VISIBLE);
        // 加载动画
        Animation animation = AnimationUtils.loadAnimation(activity, R.anim.progress_dialog_anim);
        // 使用ImageView显示动画
        progressImage.startAnimation(animation);
    }

    public void hide() {
        if (this.loadingView != null) {
            this.loadingView.setVisibility(View.GONE);
        }

        if (progressImage != null) {
            progressImage.clearAnimation();
            progressImage.setVisibility(View.GONE);
        }
    }

    public boolean isShowing() {
        if (this.loadingView != null && progressImage != null
                && progressImage.getVisibility() == View.VISIBLE
                && loadingView.getVisibility() == View.VISIBLE) {
            return true;
        }
        return false;
    }
}
