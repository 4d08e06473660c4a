/*
 * Builds a bottom-anchored room-detail sheet once in the constructor and keeps references to its
 * text views. Each show() call then fills some of them from the room and hotel info parsed from an
 * order's JSON goods detail. Because the same window and views are reused, show() overwrites the
 * fields it sets on every call. Closing the sheet through the cancel icon, the back key, or an
 * outside touch resets the activity's background alpha to fully opaque.
 */
package com.mirilia.views.common.popup;

import android.app.Activity;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mirilia.activity.R;
import com.mirilia.model.ota.HotelOrderBean;
import com.mirilia.model.ota.HotelOrderDetailBean;
import com.mirilia.model.ota.RoomInfoBean;
import com.mirilia.utils.device.ScreenUtils;

import java.lang.reflect.Type;

/**
 * description：酒店房间详情页面弹框
 */
public class RoomDetailPopup {
    private PopupWindow popupWindow;
    private LinearLayout bodyLayout;
    private TextView roomTitle;
    private ImageView cancelIcon;
    private TextView spaceText;
    private TextView numText;
    private TextView windowText;
    private TextView wcText;
    private TextView foodText;
    private TextView floorText;
    private TextView bedText;
    private TextView serviceText;
    private TextView ruleText;

    private LinearLayout buyLayout;
    private TextView priceText;
    private Button buyButton;

    /**
     * needDisplayBuyLayout can only make the buy bar visible. When it is false, the bar keeps
     * whatever visibility the layout declares.
     */
    public RoomDetailPopup(final Activity activity, boolean needDisplayBuyLayout) {
        View popView = activity.getLayoutInflater().inflate(R.layout.hotel_room_order_detail, null, false);
        roomTitle = (TextView) popView.findViewById(R.id.tv_room_title);
        cancelIcon = (ImageView) popView.findViewById(R.id.img_cancel);
        cancelIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cancel icon dismisses only a window that is currently showing, so taps
                // during teardown do nothing.
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
            }
        });

        spaceText = (TextView) popView.findViewById(R.id.tv_space);
        numText = (TextView) popView.findViewById(R.id.tv_num);
        windowText = (TextView) popView.findViewById(R.id.tv_window);
        wcText = (TextView) popView.findViewById(R.id.tv_wc);
        foodText = (TextView) popView.findViewById(R.id.tv_food);
        floorText = (TextView) popView.findViewById(R.id.tv_floor);
        bedText = (TextView) popView.findViewById(R.id.tv_bed);
        serviceText = (TextView) popView.findViewById(R.id.tv_service);
        ruleText = (TextView) popView.findViewById(R.id.tv_rule);

        buyLayout = (LinearLayout) popView.findViewById(R.id.ll_buy);
        priceText = (TextView) popView.findViewById(R.id.tv_price);
        buyButton = (Button) popView.findViewById(R.id.btn_buy);
        if (needDisplayBuyLayout) {
            buyLayout.setVisibility(View.VISIBLE);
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
        bodyLayout = (LinearLayout) popView.findViewById(R.id.body_01);
        // The body height is fixed at three quarters of the screen height, so a 1920 px screen
        // gives 1440. This is set on the inflated params before the window is created.
        bodyLayout.getLayoutParams().height = (int) (ScreenUtils.getScreenHeight(activity)
                * 3.0f
                / 4.0f);

        popupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup
                .LayoutParams
                .WRAP_CONTENT, true);
        // The style sets the enter and exit animations.
        popupWindow.setAnimationStyle(R.style.PopupAnimation);

        //设置点击popup之外弹窗消失
        popupWindow.setOutsideTouchable(true);

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            public void onDismiss() {
                // An alpha of 1.0 clears any dimming of the activity window, whatever path
                // dismissed the sheet.
                ScreenUtils.setBackgroundAlpha(activity, 1.0f);
            }
        });
    }


    public void show(final Activity activity, HotelOrderBean orderBean, View parent) {
        Type type = new TypeToken<HotelOrderDetailBean>() {
        }.getType();

        // Gson returns null for null or empty JSON, and the null check that follows then ends show
        // without displaying anything.
        HotelOrderDetailBean otabean = new Gson().fromJson(orderBean.getGoods_detail(), type);
        if (orderBean == null || otabean == null) return;

        RoomInfoBean roomInfoBean = otabean.getRoominfo();
        // If room info is missing, nothing is shown and the views keep their previous text.
        if (popupWindow == null || roomInfoBean == null) {
            return;
        }
        roomTitle.setText(roomInfoBean.getNameeng());
        // String concatenation turns the breakfast count into text, so a numeric 2 shows as "2"
        // and a null shows as "null".
        String breakfastValue = "" + roomInfoBean.getIncludebreakfastqty2();
        foodText.setText(breakfastValue);

        floorText.setText(roomInfoBean.getFloordistribution());
        // Concatenation likewise turns the bed type into text.
        bedText.setText(roomInfoBean.getBedtype() + "");

        // Without hotelinfo, the rule text is cleared, because the views are reused.
        if (otabean.getHotelinfo() != null) {
            ruleText.setText(otabean.getHotelinfo().getUse_remark());
        } else {
            ruleText.setText("");
        }

        // Only the title, breakfast, floor, bed and rule fields are refreshed before the sheet is
        // shown.
        popupWindow.showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

}
