/*
 * Shows a bottom popup with the details of one room from a ToOrder and, when the room can be
 * booked, a button that opens OtaSubmitOrderActivity. The constructor inflates and binds the views
 * once and creates the PopupWindow. showRoom then fills those views for a given order and shows
 * the window, so one instance can be reused for several rooms. Every dismissal resets the
 * activity's background alpha to 1.0.
 */
package com.mirilia.views.activity.ota;

import android.app.Activity;
import android.text.Html;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mirilia.activity.R;
import com.mirilia.model.ota.Facility;
import com.mirilia.model.ota.Room;
import com.mirilia.model.ota.ToOrder;
import com.mirilia.utils.device.ScreenUtils;
import com.mirilia.utils.text.SharedPrefs;
import com.mirilia.utils.text.StringUtils;

import java.util.HashMap;

public class RoomDetailPopup {

    /**
     * Passed unchanged to OtaSubmitOrderActivity when the user books.
     */
    private String submitKey;

    private ImageView cancelImage;

    private TextView roomTitleText;

    private TextView priceText;

    private Button buyButton;

    private TextView spaceText;

    private TextView numText;

    private TextView windowText;

    private TextView bathroomText;

    private TextView breakfastText;

    private TextView floorText;

    private TextView bedText;

    private TextView serviceText;

    private TextView ruleText;

    private PopupWindow popupWindow;

    private LinearLayout bodyLayout;

    private LinearLayout buyLayout;

    /**
     * isFromMy only makes the buy row visible; when false the row keeps the visibility set in the
     * layout.
     */
    public RoomDetailPopup(final Activity activity, boolean isFromMy, String submitKey) {

        this.submitKey = submitKey;
        View view = activity.getLayoutInflater().inflate(R.layout.hotel_room_detail, null, false);
        roomTitleText = (TextView) view.findViewById(R.id.tv_room_title);
        cancelImage = (ImageView) view.findViewById(R.id.img_cancel);
        cancelImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
            }
        });

        spaceText = (TextView) view.findViewById(R.id.tv_space);
        numText = (TextView) view.findViewById(R.id.tv_num);
        windowText = (TextView) view.findViewById(R.id.tv_window);
        bathroomText = (TextView) view.findViewById(R.id.tv_wc);
        breakfastText = (TextView) view.findViewById(R.id.tv_food);
        floorText = (TextView) view.findViewById(R.id.tv_floor);
        bedText = (TextView) view.findViewById(R.id.tv_bed);
        serviceText = (TextView) view.findViewById(R.id.tv_service);
        ruleText = (TextView) view.findViewById(R.id.tv_rule);

        buyLayout = (LinearLayout) view.findViewById(R.id.ll_buy);

        priceText = (TextView) view.findViewById(R.id.tv_price);
        buyButton = (Button) view.findViewById(R.id.btn_buy);

        // Nothing here hides the row, so a layout that already shows it stays shown either way.
        if (isFromMy) {
            buyLayout.setVisibility(View.VISIBLE);
        }

        LinearLayout l = (LinearLayout) view.findViewById(R.id.body);
        // On key-down of back the popup is dismissed, but the listener still returns false, so the
        // event is not consumed.
        l.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK)) {
                    popupWindow.dismiss();
                    return false;
                }
                return false;
            }
        });

        bodyLayout = (LinearLayout) view.findViewById(R.id.body_01);
        // The body height is fixed at three quarters of the screen height, for example 1440 px on
        // a 1920 px screen.
        bodyLayout.getLayoutParams().height = (int) (ScreenUtils.getScreenHeight(activity) * 3 / 4.0f);

        // The true argument makes the popup focusable, so it can receive key events such as back.
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setAnimationStyle(R.style.PopupAnimation);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // popupWindow隐藏时恢复屏幕正常透明度
                ScreenUtils.setBackgroundAlpha(activity, 1.0f);
            }
        });

    }

    /**
     * Shows nothing unless the popup exists and the order has both a room and a facilities map.
     */
    public void showRoom(final Activity activity, final ToOrder toOrder, View view, String ruleText) {
        Room room = toOrder.getRoom();
        HashMap<String, Facility> facilitiesMap = toOrder.getRoomHashMap();

        if (popupWindow != null && room != null && facilitiesMap != null) {
            roomTitleText.setText(room.getNameeng());

            spaceText.setText(room.getAcreages() + "㎡");
            numText.setText(room.getCapacityNum() + "");
            windowText.setText(room.getWindows() + "");
            bathroomText.setText(room.getBathroom());
            // The facilities map is looked up under the breakfast value plus
            // "includebreakfastqty2", e.g. "2includebreakfastqty2". A hit shows that facility's
            // note and a miss shows the raw value.
            String breakfastString = room.getIncludebreakfastqty2() + "";
            if (facilitiesMap.containsKey(breakfastString +"includebreakfastqty2")) {
                breakfastText.setText(facilitiesMap.get(breakfastString +"includebreakfastqty2").getNote());
            } else {
                breakfastText.setText(breakfastString + "");
            }

            // The floor row is hidden when empty so no blank line is left.
            if (!StringUtils.isEmpty(room.getFloordistribution())) {
                floorText.setText(room.getFloordistribution());
                floorText.setVisibility(View.VISIBLE);
            } else {
                floorText.setVisibility(View.GONE);
            }

            bedText.setText(room.getBedtype() + "");
            this.ruleText.setText(ruleText);
            // The currency symbol comes from the App_Ota prefs, defaults to "$" and is drawn
            // smaller before the sale price.
            priceText.setText(Html.fromHtml("<small>" + SharedPrefs.readStringFromFile(activity, "OtaHotelCurrencySymbols", "$", "App_Ota") + "</small>" + room.getSale_price()));

            // A positive qtyable enables booking and -2 shows the blocked label. Any other value,
            // including 0, shows sold out. Both unbookable cases switch to the btnbackground color
            // and make the button unclickable.
            if (room.getQtyable() > 0) {
                buyButton.setText(activity.getString(R.string.item_book));
                buyButton.setClickable(true);
                buyButton.setBackgroundResource(R.drawable.sl_pf_btn_confirm_bg_color_selector);
                buyButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Passes the order, its hotel, accept and bed_food values and the stored
                        // submitKey, then closes the popup.
                        OtaSubmitOrderActivity.start(activity, toOrder, toOrder.getHotel(), toOrder.getAccept(), toOrder.getBed_food(), submitKey);
                        popupWindow.dismiss();
                    }
                });

            } else {
                if (room.getQtyable() == -2) {
                    buyButton.setText(activity.getString(R.string.blocked));
                } else {
                    buyButton.setText(activity.getString(R.string.sold_out));
                }
                buyButton.setBackgroundResource(R.color.btnbackground);
                buyButton.setClickable(false);
            }

            // Anchored to the given view's window at the bottom, centred horizontally.
            popupWindow.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        }
    }
}
