/*
 * Builds a price-breakdown popup anchored at the bottom of the screen. It shows a total the caller
 * has already computed, plus one row per night from the cost info. The currency symbol comes from
 * shared preferences, with "$" as the fallback. fillPopup creates a new window on every show call.
 * The back key, a touch on the root view, or dismiss() closes it, and each dismissal calls the
 * DismissCallback, which must be set first.
 */
package com.mirilia.views.common.popup;

import android.app.Activity;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mirilia.activity.R;
import com.mirilia.model.ota.Getcostinfo;
import com.mirilia.model.ota.PriceInfoList;
import com.mirilia.model.ota.ToOrder;
import com.mirilia.utils.text.DateUtils;
import com.mirilia.utils.text.DecimalUtils;
import com.mirilia.utils.text.SharedPrefs;

import java.util.List;

public class OrderPricePopup {
    private Activity activity;
    private PopupWindow popupWindow;
    public DismissCallback callback;

    public OrderPricePopup(Activity activity) {
        this.activity = activity;

    }


    protected void fillPopup(ToOrder det, int nu, double sprice, Getcostinfo cosinfo) {

        View popView = activity.getLayoutInflater().inflate(
                R.layout.popupwindow, null, false);
        popupWindow = new PopupWindow(popView, LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT, true);
        // Touches outside the window's bounds also dismiss it, in addition to the root-view touch
        // listener.
        popupWindow.setOutsideTouchable(true);
        popView.setOnTouchListener(new TouchListener());
        popupWindow.setOnDismissListener(new DismissListener());
        TextView tv1 = (TextView) popView.findViewById(R.id.tv_Total_price);
        TextView tv2 = (TextView) popView.findViewById(R.id.tv_allsale_price);
        // sprice is already in currency units and is only formatted to two decimals, unlike a
        // hundredths value.
        tv1.setText(SharedPrefs.readStringFromFile(activity, "OtaHotelCurrencySymbols", "$", "App_Ota") + DecimalUtils.formatTwoDecimals(sprice));
        tv2.setText(SharedPrefs.readStringFromFile(activity, "OtaHotelCurrencySymbols", "$", "App_Ota") + DecimalUtils.formatTwoDecimals(sprice));
        LinearLayout layout = (LinearLayout) popView.findViewById(R.id.ll_data);
        try {
            // The check-in date is parsed before the loop. If its "MM-dd-yyyy" text is malformed,
            // the exception skips every night row.
            long lo1 = Long.parseLong(DateUtils.parseToTimestampSeconds(det.getCheck_in(), "MM-dd-yyyy"));
            List<PriceInfoList> priceInfoList = cosinfo.getPriceInfoList();
            for (int i = 0; i < priceInfoList.size(); i++) {
                PriceInfoList o = priceInfoList.get(i);
                View dateView = activity.getLayoutInflater().inflate(R.layout.date_item, null);
                TextView tv3 = (TextView) dateView.findViewById(R.id.tv_date);
                TextView tv4 = (TextView) dateView.findViewById(R.id.tv_price);
                // Nights are given as "MM-dd-yyyy" and shown as "MM.dd.yyyy", going through epoch
                // seconds in between.
                long lo = Long.parseLong(DateUtils.parseToTimestampSeconds(o.getNight(), "MM-dd-yyyy"));

                tv3.setText(DateUtils.formatTimestamp(lo + "", "MM.dd.yyyy"));
                // The same count nu is shown on every row, for example "$80*2" for a night at 80
                // with two rooms.
                tv4.setText(SharedPrefs.readStringFromFile(activity, "OtaHotelCurrencySymbols", "$", "App_Ota") + o.getSale_price() + "*" + nu);
                layout.addView(dateView);
            }
        } catch (Exception e) {
            Log.e("OrderPricePopup", "Failed to build nightly price rows", e);
        }

        RelativeLayout layout1 = (RelativeLayout) popView.findViewById(R.id.body);
        layout1.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
                    popupWindow.dismiss();
                }
                return false;
            }
        });
    }

    public void show(View parent, ToOrder det, int num, double sprice, Getcostinfo cosinfo) {
        fillPopup(det, num, sprice, cosinfo);
        if (popupWindow != null) {
            // The popup sits at the bottom edge, centered horizontally, with no offset.
            popupWindow.showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        }

    }

    public void dismiss() {
        if (popupWindow != null) {
            popupWindow.dismiss();
            // The field is nulled so a later dismiss call does nothing.
            popupWindow = null;
        }
    }

    public void setCallback(DismissCallback callback) {
        this.callback = callback;
    }

    class DismissListener implements PopupWindow.OnDismissListener {
        public void onDismiss() {
            // The callback is called without a null check, so it must be set before any dismissal.
            callback.onDismissed();
        }
    }

    public interface DismissCallback {
        void onDismissed();
    }

    //点击弹窗以外区域关闭弹窗
    class TouchListener implements android.view.View.OnTouchListener {

        @Override
        public boolean onTouch(android.view.View v, MotionEvent event) {

            // Any touch reaching the root view dismisses the popup. Returning false leaves the
            // touch unconsumed.
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
                popupWindow = null;
            }
            return false;
        }

    }
}
