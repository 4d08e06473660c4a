/*
 * Builds a popup that lists facilities in a grid above a block of information text; it is built
 * once in the constructor and filled on each call to show. The constructor inflates the layout,
 * makes the cancel image and the back key dismiss the window, and makes the window focusable and
 * closable by an outside touch. Every dismissal sets the activity's background alpha back to 1.0.
 * show fills the text, fills or hides the grid, then centres the window over the given view.
 */
package com.mirilia.views.activity.ota;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mirilia.activity.R;
import com.mirilia.model.ota.Facility;
import com.mirilia.utils.ValidationUtils;
import com.mirilia.utils.device.ScreenUtils;
import com.mirilia.views.adapters.hotel.FacilityAdapter;

import java.util.List;

public class FacilitiesPopup {
	private ImageView imgCancel;
	private TextView titleView;
	private GridView gvFacilities;
	private TextView tvInformation;
	private PopupWindow popupWindow;

	public FacilitiesPopup(final Activity activity) {
		LayoutInflater inflater = activity.getLayoutInflater();
		final View view = inflater.inflate(R.layout.hotel_facilities_detail,
				null, false);
		imgCancel = (ImageView) view.findViewById(R.id.img_cancel);
		imgCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (popupWindow != null && popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
			}
		});
		titleView = (TextView) view.findViewById(R.id.textView2);
		gvFacilities = (GridView) view.findViewById(R.id.gv_facilities);
		tvInformation = (TextView) view.findViewById(R.id.tv_information);
		// Long information text scrolls inside its own view instead of stretching the popup.
		tvInformation.setMovementMethod(ScrollingMovementMethod.getInstance());
		((LinearLayout) view.findViewById(R.id.body))
				.setOnKeyListener(new View.OnKeyListener() {

					@Override
					public boolean onKey(View v, int keyCode, KeyEvent event) {

						if (event.getAction() == KeyEvent.ACTION_DOWN
								&& keyCode == KeyEvent.KEYCODE_BACK) {
							popupWindow.dismiss();
						}
						// Returning false leaves the key event to other handlers even after the
						// dismiss.
						return false;

					}
				});
		// The last argument makes the window focusable, so it receives the back key that the
		// body's listener reacts to.
		popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT, true);
		popupWindow.setAnimationStyle(R.style.PopupAnimation);
		// PopupWindow reacts to outside touches and to the back key only when it has a background,
		// so an empty drawable is set.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);
		popupWindow
				.setOnDismissListener(new PopupWindow.OnDismissListener() {
					public void onDismiss() {

						ScreenUtils.setBackgroundAlpha(activity, 1.0f);

					}
				});
	}

	public void show(Activity activity, List<Facility> infoList,
			String information, View view) {
		if (popupWindow != null) {
			// The text is set on every call, so reusing the popup replaces the previous
			// information.
			tvInformation.setText(information);
			if (!ValidationUtils.isEmpty(infoList)) {
				gvFacilities.setVisibility(View.VISIBLE);
				// With more than 18 facilities the grid is capped at two thirds of the screen
				// height, for example 1280 pixels on a 1920-pixel screen; with 18 or fewer it
				// wraps its content.
				if (infoList.size() > 18) {
					gvFacilities.getLayoutParams().height = (int) (2 * ScreenUtils
							.getScreenHeight(activity) / 3f);
				} else {
					gvFacilities.getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;
				}
				// A new adapter is built per call from the given list.
				FacilityAdapter facilityAdapter = new FacilityAdapter(activity,
						infoList);
				gvFacilities.setAdapter(facilityAdapter);
			} else {
				// When ValidationUtils reports the list empty, both the facilities title and the
				// grid are hidden and only the text remains.
				titleView.setVisibility(View.GONE);
				gvFacilities.setVisibility(View.GONE);
			}
			popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
		}
	}
}
