/*
 * Shows the add-card toast from an inflated custom layout, through one shared instance.
 */
package com.mirilia.utils.version;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.mirilia.activity.R;
import com.mirilia.utils.device.ScreenUtils;

/**
 * 自定义Toast提示
 *
 */
public class ToastUtils {
	/**
	 * Created eagerly when the class loads; it holds no state.
	 */
	private static ToastUtils instance = new ToastUtils();

	public static ToastUtils getInstance() {
		return instance;
	}

	/**
	 * 添加银行卡的Toast
	 */
	public void showAddCardToast(Context context) {
		View view = LayoutInflater.from(context).inflate(R.layout.layout_add_card_toast, null);
		LinearLayout loc_toast = (LinearLayout) view.findViewById(R.id.toast_linear);

		// Both sides are 112 dp converted to pixels, so the toast_linear container is square. The
		// int casts drop any fraction.
		float dp1 = ScreenUtils.dpToPx(context, 112F);
		float dp2 = ScreenUtils.dpToPx(context, 112F);
		RelativeLayout.LayoutParams localLayoutParams = new RelativeLayout.LayoutParams((int) dp1, (int) dp2);
		loc_toast.setLayoutParams(localLayoutParams);
		// A new Toast is built on each call, centered with no offset.
		Toast loc_successToast = new Toast(context);
		loc_successToast.setDuration(Toast.LENGTH_SHORT);
		loc_successToast.setGravity(Gravity.CENTER, 0, 0);
		loc_successToast.setView(view);
		loc_successToast.show();
	}

}
