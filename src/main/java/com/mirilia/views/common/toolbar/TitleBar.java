/*
 * Wraps a title bar that is already part of an activity's layout, looking up its layout, back
 * button, right button, title and divider by id. It must be built after the activity's content
 * holding these ids is set; otherwise the fields are null and the constructor's own visibility
 * calls fail. Setters for the listeners and icons also make the matching button visible.
 */
package com.mirilia.views.common.toolbar;

import android.app.Activity;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mirilia.activity.R;
import com.mirilia.utils.DrawableUtils;

public class TitleBar {


	public RelativeLayout titleLayout;
	public Button backButton;
	public Button rightButton;
	public TextView titleText;
	public View dividerLine;
	private Activity activity;

	/**
	 * The default shows the back button, which finishes the activity, and hides the right button.
	 */
	public TitleBar(Activity activity ) {
		this(activity, true, false);
	}

	public TitleBar(Activity activity, boolean showRight ) {
		this(activity, true, showRight);
	}

	public TitleBar(final Activity activity, boolean showBack, boolean showRight  ) {
		this.activity = activity;
		bindViews(activity);

		if (showBack) {
			setBackClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					activity.finish();
					// Calling overridePendingTransition straight after finish applies these
					// animations to the closing transition.
					activity.overridePendingTransition(R.anim.push_not_move, R.anim.push_right_out);
				}
			});
		} else {
			backButton.setVisibility(View.GONE);
		}

		if (showRight) {
			rightButton.setVisibility(View.VISIBLE);
		} else {
			rightButton.setVisibility(View.GONE);
		}
	}

	private void bindViews(Activity activity) {
		titleLayout = (RelativeLayout) activity.findViewById(R.id.rl_title_lay);
		backButton = (Button) activity.findViewById(R.id.btn_title_back);
		rightButton = (Button) activity.findViewById(R.id.btn_title_right);
		titleText = (TextView) activity.findViewById(R.id.tv_title_name);
		dividerLine = activity.findViewById(R.id.v_bottom_line);
	}

	public void setTitle(String title) {
		titleText.setText(title);
	}

	public void setTitle(@StringRes int resId) {
		titleText.setText(resId);
	}

	/**
	 * Setting a listener also reveals the button, even if the constructor hid it.
	 */
	public void setRightClickListener(View.OnClickListener clickListener) {
		rightButton.setVisibility(View.VISIBLE);
		rightButton.setOnClickListener(clickListener);
	}

	public void setBackClickListener(View.OnClickListener clickListener) {
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(clickListener);
	}

	public void setRightText(String string) {
		rightButton.setText(string);
	}

	/**
	 * The icon and background setters differ only in the DrawableUtils helper used: back icon and
	 * right icon go through setLeftDrawable, the two background setters through setRightDrawable.
	 */
	public void setBackIcon(@DrawableRes int res) {
		backButton.setVisibility(View.VISIBLE);
		DrawableUtils.setLeftDrawable(activity, backButton, res);
	}

	public void setBackBackground(@DrawableRes int res) {
		backButton.setVisibility(View.VISIBLE);
		DrawableUtils.setRightDrawable(activity, backButton, res);
	}

	public void setRightBackground(@DrawableRes int res) {
		rightButton.setVisibility(View.VISIBLE);
		DrawableUtils.setRightDrawable(activity, rightButton, res);
	}

	public void setRightIcon(@DrawableRes int res) {
		rightButton.setVisibility(View.VISIBLE);
		DrawableUtils.setLeftDrawable(activity, rightButton, res);
	}

	public void setRightText(@StringRes int resId) {
		rightButton.setText(resId);
	}

	public void setBackText(String string) {
		backButton.setText(string);
	}

	public void setBackText(@StringRes int resId) {
		backButton.setText(resId);
	}

}
