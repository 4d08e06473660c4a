/*
 * Builds and displays a centered popup for a hotel order, showing the total price with the order's
 * rate code and one row per night read from the order's JSON goods detail. Each show call runs
 * fillPopup, which inflates a new layout and replaces popupWindow. The popup closes through
 * dismiss(), the back key, or a touch that reaches its root view. Every dismissal calls the
 * DismissCallback, so setCallback must run before the popup is first closed.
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

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mirilia.activity.R;
import com.mirilia.model.ota.HotelOrderBean;
import com.mirilia.model.ota.HotelOrderDetailBean;
import com.mirilia.model.ota.PriceInfoBean;
import com.mirilia.utils.text.DateUtils;

import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;

public class HotelOrderPopup {
    SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");
    DecimalFormat priceFormat = new DecimalFormat("0.00");
    private Activity activity;
    private PopupWindow popupWindow;
    public DismissCallback callback;

    public HotelOrderPopup(Activity activity) {
        this.activity = activity;

    }


    protected void fillPopup(HotelOrderBean det) {

        View popView = activity.getLayoutInflater().inflate(
                R.layout.hotelorderpop, null, false);
        popupWindow = new PopupWindow(popView, LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT, true);
        popView.setOnTouchListener(new TouchListener());
        popupWindow.setOnDismissListener(new DismissListener());
        TextView tv1 = (TextView) popView.findViewById(R.id.tv_Total_price);
        TextView tv2 = (TextView) popView.findViewById(R.id.tv_allsale_price);
        // act_price is read as hundredths of the currency unit, so "12345" becomes 123.45. Both
        // price views get the same text.
        double salePrice = Double.valueOf(det.getAct_price());
        tv1.setText(det.getRatecode() + priceFormat.format(salePrice / 100));
        tv2.setText(det.getRatecode() + priceFormat.format(salePrice / 100));
        LinearLayout layout = (LinearLayout) popView.findViewById(R.id.ll_data);
        try {

            // The anonymous TypeToken subclass gives Gson the full target type to deserialize
            // into.
            Type type = new TypeToken<HotelOrderDetailBean>() {
            }.getType();
            Gson gson = new Gson();

            // goods_detail is a JSON string. If parsing fails or a field is missing, the exception
            // goes to the catch below, and the rows added so far stay in place while the popup
            // still shows.
            HotelOrderDetailBean otabean = gson.fromJson(det.getGoods_detail(), type);
            long lo1 = Long.parseLong(DateUtils.parseToTimestampSeconds(otabean.getCheck_in(), "yyyy-MM-dd"));
            for (int i = 0; i < otabean.getPriceinfo().size(); i++) {
                PriceInfoBean priceInfoBean = otabean.getPriceinfo().get(i);
                View dateView = activity.getLayoutInflater().inflate(R.layout.date_item, null);
                TextView tv3 = (TextView) dateView.findViewById(R.id.tv_date);
                TextView tv4 = (TextView) dateView.findViewById(R.id.tv_price);
                // Each night's "yyyy-MM-dd" text is turned into epoch seconds and then written
                // back out as "dd.MM.yyyy".
                long lo = Long.parseLong(DateUtils.parseToTimestampSeconds(priceInfoBean.getNight(), "yyyy-MM-dd"));
                tv3.setText(DateUtils.formatTimestamp(lo + "", "dd.MM.yyyy"));
                // The row reads rate code, sale price as stored, "*", and the per-night count, for
                // example code + "80*2".
                tv4.setText(det.getRatecode() + priceInfoBean.getSale_price() + "*" + priceInfoBean.getNum());
                layout.addView(dateView);
            }
        } catch (Exception e) {
            Log.e("HotelOrderPopup", "Failed to build nightly price rows", e);
        }

        RelativeLayout layout1 = (RelativeLayout) popView.findViewById(R.id.body);
        layout1.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down half of the back press dismisses. Returning false leaves the
                // event unconsumed.
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
                    popupWindow.dismiss();
                }
                return false;
            }
        });
    }

    public void show(View parent, HotelOrderBean det) {
        // A new window is built on every call, so calling show twice without dismissing leaves the
        // earlier window open with no field pointing to it.
        fillPopup(det);
        if (popupWindow != null) {
            popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
        }

    }

    public void dismiss() {
        if (popupWindow != null) {
            popupWindow.dismiss();
            // The field is cleared so a repeated dismiss does nothing.
            popupWindow = null;
        }
    }

    public void setCallback(DismissCallback callback) {
        this.callback = callback;
    }

    class DismissListener implements PopupWindow.OnDismissListener {
        public void onDismiss() {
            callback.onDismissed();
        }
    }

    public interface DismissCallback {
        void onDismissed();
    }

    //点击弹窗以外区域关闭弹窗
    class TouchListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            // Any touch that reaches the popup's root view closes it. Returning false lets the
            // touch carry on.
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
                popupWindow = null;
            }
            return false;
        }

    }
}
