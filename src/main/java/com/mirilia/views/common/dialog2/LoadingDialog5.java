/*
 * Switches an activity's screen between a loading state and an error state. It pairs a
 * LoadingIndicator built from the activity with an error layout and text found by id, so the
 * activity's content view must already hold those views when this is constructed. clearError shows
 * the indicator and hides the error, showError hides the indicator and shows a message, and
 * hideError hides both.
 */
package com.mirilia.views.common.dialog2;

import android.app.Activity;
import android.support.annotation.StringRes;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirilia.activity.R;

public class LoadingDialog5 {
    private Activity activity;
    private LoadingIndicator loadingIndicator;
    private LinearLayout errorLayout;
    private TextView errorText;

    public LoadingDialog5(Activity activity) {
        this.activity = activity;
        bindViews();
    }

    private void bindViews() {

        loadingIndicator = new LoadingIndicator(activity);
        errorLayout = (LinearLayout) activity .findViewById(R.id.ll_error);
        errorText = (TextView) activity.findViewById(R.id.tv_erro);

    }

    public void clearError() {
        loadingIndicator.show();
        errorLayout.setVisibility(View.GONE);
    }

    public void showError(String errorMsg) {
        loadingIndicator.hide();
        errorLayout.setVisibility(View.VISIBLE);
        errorText.setText(errorMsg);
    }

    /**
     * Same as the String version, but the text comes from a string resource id.
     */
    public void showError(@StringRes int resId) {
        loadingIndicator.hide();
        errorLayout.setVisibility(View.VISIBLE);
        errorText.setText(resId);
    }

    /**
     * Leaves neither the indicator nor the error visible.
     */
    public void hideError() {
        loadingIndicator.hide();
        errorLayout.setVisibility(View.GONE);
    }
}
