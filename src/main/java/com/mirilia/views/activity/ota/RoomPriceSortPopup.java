/*
 * Shows a popup at the bottom of the screen with an ascending and a descending price row and
 * reports the pick through SortListener. Tapping a row passes SORT_ASC or SORT_DESC to the
 * listener, then dismisses the window and sets the field to null. After that, showAt and hide do
 * nothing, so a new instance is needed to show the choice again. Every dismissal sets the
 * activity's background alpha back to 1.0.
 */
package com.mirilia.views.activity.ota;

import android.app.Activity;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.mirilia.activity.R;
import com.mirilia.utils.device.ScreenUtils;

public class RoomPriceSortPopup {
	private RelativeLayout rlBody;
	private LinearLayout llSortAsc;
	private LinearLayout llSortDesc;
	private PopupWindow popupWindow;

	public static final int SORT_ASC = 0;
	public static final int SORT_DESC = 1;
	/**
	 * Holds the constructor's currentSort. The listener gets the constant of the tapped row, not
	 * this field.
	 */
	private int sortType = 0;

	public interface SortListener {
		void onSortChanged(int sortType);
	}

	public RoomPriceSortPopup(final Activity activity, int currentSort,
			final SortListener listener) {
		this.sortType = currentSort;
		LayoutInflater inflater = activity.getLayoutInflater();
		final View view = inflater.inflate(R.layout.hotel_room_price, null,
				false);
		llSortAsc = (LinearLayout) view.findViewById(R.id.ll_sortasc);
		llSortDesc = (LinearLayout) view.findViewById(R.id.ll_sortdesc);
		llSortAsc.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// The listener may be null; the popup still closes on a tap.
				if (listener != null) {
					listener.onSortChanged(SORT_ASC);
				}
				if (popupWindow != null && popupWindow.isShowing()) {
					popupWindow.dismiss();
					// Dropping the reference makes later showAt and hide calls no-ops for this
					// instance.
					popupWindow = null;
				}
			}
		});
		llSortDesc.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (listener != null) {

					listener.onSortChanged(SORT_DESC);
				}
				if (popupWindow != null && popupWindow.isShowing()) {
					popupWindow.dismiss();
					popupWindow = null;
				}
			}
		});
		rlBody = (RelativeLayout) view.findViewById(R.id.rl_body);
		rlBody.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {

				if (event.getAction() == KeyEvent.ACTION_DOWN
						&& keyCode == KeyEvent.KEYCODE_BACK) {
					// The back key only dismisses and keeps the reference, so showAt can show the
					// same window again after it. An outside touch does the same.
					popupWindow.dismiss();
				}
				return false;

			}
		});
		popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT, true);
		popupWindow.setAnimationStyle(R.style.PopupAnimation);
		popupWindow.setOutsideTouchable(true);
		popupWindow
				.setOnDismissListener(new PopupWindow.OnDismissListener() {
					public void onDismiss() {

						ScreenUtils.setBackgroundAlpha(activity, 1.0f);

					}
				});
	}

	/**
	 * Display pop-up window
	 */
	public void showAt(View view) {
		// The isShowing check keeps an already visible window from being shown a second time.
		if (popupWindow != null && !popupWindow.isShowing()) {
			popupWindow.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		}
	}

	public void hide() {
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
			popupWindow = null;
		}
	}
}
