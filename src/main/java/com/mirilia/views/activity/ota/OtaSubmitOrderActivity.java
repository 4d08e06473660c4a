/*
 * Collects guest details for a hotel room booking and passes the completed order to the
 * confirmation screen. start packs the order, the hotel and several display strings into an
 * intent. onCreate unpacks them, binds the views, takes the room limit from the room's available
 * quantity, adds the first guest form and fills the header. Each room has one inflated guest form
 * in guestContainer, so the add and subtract buttons keep roomCount and the form count in step and
 * recompute the total. onSuccesful stores cost info that switches the total to a per-entry price
 * list. Submit validates every guest form before writing the guests, total and special requests
 * into the order.
 */
package com.mirilia.views.activity.ota;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirilia.activity.R;
import com.mirilia.callback.RequestCallback;
import com.mirilia.callback.ResponseData;
import com.mirilia.model.contacts.Country;
import com.mirilia.model.ota.Facility;
import com.mirilia.model.ota.Getcostinfo;
import com.mirilia.model.ota.Hotel;
import com.mirilia.model.ota.PriceInfoList;
import com.mirilia.model.ota.ToOrder;
import com.mirilia.utils.CountryUtils;
import com.mirilia.utils.ValidationUtils;
import com.mirilia.utils.device.ScreenUtils;
import com.mirilia.utils.log.LogReporter;
import com.mirilia.utils.text.DateUtils;
import com.mirilia.utils.text.SharedPrefs;
import com.mirilia.views.activity.base.BaseImageLoadActivity;
import com.mirilia.views.common.popup.OrderPricePopup;
import com.mirilia.views.common.list.OtaCountryListView;
import com.mirilia.views.common.util.ToastUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * The activity is its own click listener for every tappable view and the request callback that
 * receives cost info.
 */
public class OtaSubmitOrderActivity extends BaseImageLoadActivity implements View.OnClickListener, RequestCallback {
    private LinearLayout bgWindow;
    private TextView backBtn;
    private LinearLayout guestContainer;
    private EditText phoneView;
    private EditText emailView;
    private EditText specialView;
    private TextView checkDateView;
    private TextView nightsView;
    private TextView hotelNameView;
    private TextView roomCountValue;
    private ImageView detailsIcon;
    private ImageView arrowIcon;
    private TextView priceView;
    private TextView totalView;
    private LinearLayout checkLayout;
    private TextView describeView;
    /**
     * defaultFlag is both the starting room count and the lowest count decreaseRooms allows.
     */
    private static final int defaultFlag = 1;
    /**
     * Upper bound for increaseRooms: 99 until onCreate replaces it with the room's available
     * quantity. Because it is static, the value stays shared across instances of this activity.
     */
    private static int maxRooms = 99;
    /**
     * Shown in priceView and totalView, and written into the order on submit.
     */
    private double totalPrice;
    private String currencyRate;
    private String hotelName;
    private RoomDetailPopup detailPopup;
    private Hotel hotel;
    private ToOrder order;
    private HashMap<String, Facility> roomFacilities;
    private Getcostinfo costInfo;
    private OrderPricePopup pricePopup;
    /**
     * True when the next arrow tap should open the price popup. Each arrow tap flips it, and so
     * does the popup's dismiss callback.
     */
    private boolean panelOpen = true;
    /**
     * Number of rooms booked; the add and subtract paths keep it equal to the number of guest
     * forms.
     */
    private int roomCount = defaultFlag;
    /**
     * Rebuilt by collectGuests on each submit: one map per form, with first_name, last_name,
     * nation, tel and email keys.
     */
    private ArrayList<HashMap<String, String>> guestList;
    /**
     * Written by every guest form's country picker, so it holds the latest selection made in any
     * form.
     */
    private String countryCode = "";
    private String countryName = "";
    String phoneRegex = "1([\\d]{10})|((\\+[0-9]{2,4})?\\(?[0-9]+\\)?-?)?[0-9]{7,8}";
    /**
     * Allows surrounding whitespace, word characters with dashes and dotted parts before @, and a
     * domain that ends in a letters-only label; for example "a.b@x-y.com" matches.
     */
    String emailRegex = "^\\s*\\w[\\w-]*(?:\\.[\\w-]+)*@[a-zA-Z0-9]+(?:[-.][a-zA-Z0-9]+)*\\.[a-zA-Z]+\\s*$";
    private String accept;
    private String bedFood;
    /**
     * Static reference to the most recently created instance; onDestroy clears it only while it
     * still points to that instance.
     */
    public static Activity currentActivity;

    /**
     * Opens the screen with a slide-in animation. hotel must be non-null because its name is read
     * here, and the bundle keys must match the ones onCreate reads.
     */
    public static void start(Activity mothActivity, ToOrder order, Hotel hotel,
                             String accept, String bedFood, String currencyRate) {
        Intent intent = new Intent(mothActivity, OtaSubmitOrderActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("toOrder", order);
        bundle.putSerializable("hotel", hotel);
        bundle.putString("hotelName", hotel.getName());
        bundle.putString("accept", accept);
        bundle.putString("currencyRate", currencyRate);
        bundle.putString("bed_food", bedFood);
        intent.putExtras(bundle);
        mothActivity.startActivity(intent);
        mothActivity.overridePendingTransition(R.anim.push_left_in, R.anim.push_not_move);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ota_submit_order);
        currentActivity = this;
        pricePopup = new OrderPricePopup(this);
        // The dismiss callback keeps the arrow icon, panelOpen and the dimmed background in sync
        // when the popup closes.
        pricePopup.setCallback(new PanelToggleListener());
        guestList = new ArrayList<HashMap<String, String>>();

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            order = (ToOrder) extras.getSerializable("toOrder");
            hotel = (Hotel) extras.getSerializable("hotel");
            hotelName = extras.getString("hotelName");
            currencyRate = extras.getString("currencyRate");
            accept = extras.getString("accept");
            bedFood = extras.getString("bed_food");
        }
        // Takes currencyRate, so it is built only after the extras are read.
        detailPopup = new RoomDetailPopup(this, false, currencyRate);
        // Must run before the steps below, which write into the bound views.
        bindViews();
        if (order != null) {
            // The room's available quantity caps how many rooms, and therefore guest forms, can be
            // added.
            maxRooms = order.getRoom().getQtyable();
        }
        // Adds the form for the starting single room; addGuestView also computes the first price.
        addGuestView();
        updateHeader();
    }

    /**
     * Routes the room plus and minus, submit, details, check, back and arrow views to onClick, and
     * sets hints on the phone, email and special-request fields.
     */
    private void bindViews() {
        findViewById(R.id.bt_add).setOnClickListener(this);
        findViewById(R.id.bt_sub).setOnClickListener(this);
        findViewById(R.id.tv_submit).setOnClickListener(this);

        guestContainer = (LinearLayout) findViewById(R.id.ll_The_guest);
        bgWindow = (LinearLayout) findViewById(R.id.ll_bgwindow);
        phoneView = (EditText) findViewById(R.id.et_phone);
        ScreenUtils.setInputHint(phoneView, getResources().getString(R.string.hotel_hint_phone),12);
        emailView = (EditText) findViewById(R.id.et_email);
        ScreenUtils.setInputHint(emailView,getResources().getString(R.string.hotel_hint_Email),12);
        specialView = (EditText) findViewById(R.id.et_Special);
        ScreenUtils.setInputHint(specialView,getResources().getString(R.string.hotel_Special),12);

        backBtn = (TextView) findViewById(R.id.back_btn);
        hotelNameView = (TextView) findViewById(R.id.tv_hotelname);
        roomCountValue = (TextView) findViewById(R.id.tv_numvervalue);
        checkDateView = (TextView) findViewById(R.id.tv_check);
        nightsView = (TextView) findViewById(R.id.tv_num);
        totalView = (TextView) findViewById(R.id.tv_Total);
        priceView = (TextView) findViewById(R.id.tv_sale_price);
        describeView = (TextView) findViewById(R.id.tv_hoteldescribe);
        arrowIcon = (ImageView) findViewById(R.id.iv_sjx);
        detailsIcon = (ImageView) findViewById(R.id.iv_details);
        checkLayout = (LinearLayout) findViewById(R.id.ll_check);

        detailsIcon.setOnClickListener(this);
        checkLayout.setOnClickListener(this);
        backBtn.setOnClickListener(this);
        arrowIcon.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogReporter.logOnResume(98);
    }

    @Override
    protected void onPause() {
        super.onPause();
        LogReporter.logOnPause(98, this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A newer instance may already have replaced currentActivity in its onCreate, so the field
        // is cleared only if it still refers to this one.
        if (currentActivity == this) {
            currentActivity = null;
        }
    }

    /**
     * Computes totalPrice in one of two ways. Without cost info it is sale price times nights
     * times guest forms, so 50.00 × 3 nights × 2 forms gives 300.00. Once cost info arrives with a
     * non-empty price list, the total becomes the sum of each entry's sale price times roomCount,
     * so entries of 40 and 60 with 2 rooms give 200.00. Any parse failure or null order silently
     * ends the method, and the earlier text stays in place.
     */
    private void updatePrices() {
        try {
            totalPrice = Double.valueOf(order.getRoom().getSale_price());
            totalPrice = totalPrice * order.getNum() * guestContainer.getChildCount();
            if (costInfo != null && !ValidationUtils.isEmpty(costInfo.getPriceInfoList())) {
                List<PriceInfoList> priceList = costInfo.getPriceInfoList();
                totalPrice = 0;
                for (int i = 0; i < priceList.size(); i++) {
                    totalPrice += Double.parseDouble(priceList.get(i).getSale_price()) * roomCount;
                }
            }
            // "0.00" always shows two decimals, so 300 is displayed as "300.00".
            DecimalFormat priceFormat = new DecimalFormat("0.00");
            // The currency symbol comes from a stored preference and falls back to "$".
            priceView.setText(SharedPrefs.readStringFromFile(this, "OtaHotelCurrencySymbols", "$", "App_Ota") + priceFormat.format(totalPrice));
            totalView.setText(SharedPrefs.readStringFromFile(this, "OtaHotelCurrencySymbols", "$", "App_Ota") + priceFormat.format(totalPrice));
            roomFacilities = order.getRoomHashMap();
            describeView.setText(bedFood + "\n" + accept);
        } catch (Exception e) {
        }
    }

    /**
     * Fills in the dates, nights and hotel name, then the prices. Both dates are parsed from
     * MM-dd-yyyy into timestamps and shown as MM.dd.yyyy joined by "~". If parsing fails, the date
     * view keeps its old text.
     */
    private void updateHeader() {
        try {
            long checkInMillis = Long.parseLong(DateUtils.parseToTimestampSeconds(order.getCheck_in(), "MM-dd-yyyy"));
            long checkOutMillis = Long.parseLong(DateUtils.parseToTimestampSeconds(
                    order.getCheck_out(), "MM-dd-yyyy"));
            checkDateView.setText(DateUtils.formatTimestamp(checkInMillis + "", "MM.dd.yyyy") + "~" + DateUtils.formatTimestamp(checkOutMillis + "", "MM.dd.yyyy"));
        } catch (Exception e) {
        }
        nightsView.setText(order.getNum() + " " + getResources().getString(R.string.hotel_Number_of_days));
        hotelNameView.setText(hotelName);
        updatePrices();
    }

    /**
     * Walks the guest forms in order. At the first form with an empty field, or with an email that
     * does not match, it shows a matching toast and returns false; guests collected before that
     * point stay in guestList, but submit ignores them. Phone and email are shared fields, so
     * every map gets the same tel and email.
     */
    private boolean collectGuests() {
        boolean isValid = true;
        // Clearing first keeps guests from an earlier failed or repeated submit from piling up.
        guestList.clear();
        for (int i = 0; i < guestContainer.getChildCount(); i++) {
            HashMap<String, String> guestMap = new HashMap<String, String>();
            LinearLayout guestLayout = (LinearLayout) guestContainer.getChildAt(i);
            EditText et_First = (EditText) guestLayout.findViewById(R.id.et_First);//First-name
            EditText et_Last = (EditText) guestLayout.findViewById(R.id.et_Last);//Last-name
            TextView tvNationality = (TextView) guestLayout.findViewById(R.id.tvNationality);//Nationality
            // The shared phone and email fields are checked as well, so if either is empty the
            // very first form fails.
            if (!TextUtils.isEmpty(et_First.getText().toString())
                    && !TextUtils.isEmpty(et_Last.getText().toString())
                    && !TextUtils.isEmpty(tvNationality.getText().toString())
                    && !TextUtils.isEmpty(phoneView.getText().toString())
                    && !TextUtils.isEmpty(emailView.getText().toString())) {
                Pattern emailPattern = Pattern.compile(emailRegex);
                java.util.regex.Matcher emailMatcher = emailPattern.matcher(emailView.getText().toString());
                if (emailMatcher.matches()) {
                    guestMap.put("first_name", et_First.getText().toString());
                    guestMap.put("last_name", et_Last.getText().toString());
                    guestMap.put("nation", tvNationality.getText().toString());
                    guestMap.put("tel", phoneView.getText().toString());
                    guestMap.put("email", emailView.getText().toString());
                    guestList.add(guestMap);
                } else {
                    isValid = false;
                    ToastUtils.showToast(this, getResources().getString(R.string.hotel_email_address));
                    break;
                }
            } else {
                isValid = false;
                ToastUtils.showToast(this, getResources().getString(R.string.hotel_user_information));
                break;
            }
        }
        return isValid;
    }

    /**
     * Removes the last guest form only when the form count equals lastFlag; otherwise nothing is
     * removed.
     */
    private void removeLastGuest(int lastFlag) {
        if (guestContainer.getChildCount() == lastFlag) {
            guestContainer.removeViewAt(lastFlag - 1);
        }
    }

    /**
     * Inflates one guest form, appends it, and attaches a country picker preselected from the
     * SIM's country. Picking a country writes its name into that form's nationality field and into
     * the shared countryCode and countryName. The method ends by recomputing prices, because the
     * form count has changed.
     */
    private void addGuestView() {
        View singleGuest = LayoutInflater.from(this).inflate(R.layout.first_name, null);
        LinearLayout countryLayout = (LinearLayout) singleGuest.findViewById(R.id.countrylist_lay);
        guestContainer.addView(singleGuest);
        final TextView nationalityView = (TextView) singleGuest.findViewById(R.id.tvNationality);

        List<Country> countryList = CountryUtils.loadCountries(this);
        String countryCode = CountryUtils.detectCountryFromSim(this, countryList);
        LinearLayout.LayoutParams wrapParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        final OtaCountryListView countryWidget = new OtaCountryListView(this, countryList, countryCode);
        countryWidget.setCountrySelectedListener(new OtaCountryListView.CountrySelectedListener() {
            @Override
            public void onCountrySelected(String code, String name) {
                nationalityView.setText(name);
                OtaSubmitOrderActivity.this.countryCode = code;
                countryName = name;
            }
        });
        countryWidget.notifyCountryChanged();
        countryLayout.addView(countryWidget, wrapParams);
        // Tapping anywhere in the country area opens the wheel picker for this form.
        countryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View countryClicked) {
                countryWidget.showCountryWheel();
            }
        });
        updatePrices();
    }

    /**
     * Does nothing at one room. Otherwise it removes the last form before decrementing, so
     * removeLastGuest sees matching counts: with roomCount 3 and 3 forms, the form at index 2 is
     * removed.
     */
    private void decreaseRooms() {
        if (roomCount > defaultFlag) {
            removeLastGuest(roomCount);
            roomCount--;
            updatePrices();
            roomCountValue.setText(String.valueOf(roomCount));
        }
    }

    /**
     * Stops at maxRooms. The count goes up before the form is added, and addGuestView then
     * recalculates the price.
     */
    private void increaseRooms() {
        if (roomCount < maxRooms) {
            roomCount++;
            roomCountValue.setText(String.valueOf(roomCount));
            addGuestView();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bt_add:
                increaseRooms();
                break;
            case R.id.bt_sub:
                decreaseRooms();
                break;
            case R.id.tv_submit:
                // The order fields are written only when every guest form passes validation, and
                // the next screen opens only if hotel is set.
                if (collectGuests()) {
                    order.setFirstlist(guestList);
                    order.setSale_price(totalPrice);
                    order.setSpecial(specialView.getText().toString().trim());
                    if (hotel != null) {
                        OtaConfirmOrderActivity.start(this, order,
                                hotel.getHotelId(), hotelName, currencyRate, accept, bedFood);
                    }
                }
                break;
            case R.id.iv_details:
            case R.id.ll_check:
                detailPopup.showRoom(this, order,
                        findViewById(R.id.main), order.getHotel().getUse_remark());
                // Dims the window to half opacity behind the room detail popup.
                ScreenUtils.setBackgroundAlpha(this, 0.5f);
                break;
            case R.id.back_btn:
                finish();
                break;
            case R.id.iv_sjx:
                // Opens the price popup with the current rooms, total and cost info, or closes it;
                // panelOpen flips in both cases.
                if (panelOpen) {
                    arrowIcon.setImageResource(R.drawable.sjx);
                    pricePopup.show(view, order, roomCount, totalPrice, costInfo);
                    bgWindow.setVisibility(View.VISIBLE);
                } else {
                    arrowIcon.setImageResource(R.drawable.sjxh);
                    pricePopup.dismiss();
                }
                panelOpen = !panelOpen;
                break;
        }
    }

    /**
     * Builds the cost request body from the order's room, using the stored currency unit (default
     * "USD") as RateCode. If a step fails, the object comes back holding only the keys added
     * before that step.
     */
    public JSONObject buildOrderJson() {
        JSONObject orderJson = new JSONObject();
        try {
            orderJson.put("StartDate", order.getCheck_in());
            orderJson.put("EndDate", order.getCheck_out());
            orderJson.put("HotelId", order.getRoom().getHotelid());
            orderJson.put("RoomTypeId", order.getRoom().getRoomtypeid());
            orderJson.put("SupplierId", order.getRoom().getSupplierid());
            orderJson.put("RateCode", SharedPrefs.readStringFromFile(
                    this, "OtaHotelCurrencyUnit", "USD", "App_Ota"));
            orderJson.put("Ratetype", order.getRoom().getRatetype());
            orderJson.put("Includebreakfastqty2", order.getRoom().getIncludebreakfastqty2());
            orderJson.put("Allotmenttype", order.getRoom().getAllotmenttype());
            orderJson.put("Supplier", order.getRoom().getSupplier());
        } catch (Exception e) {
        }
        return orderJson;
    }

    @Override
    public void onStart(int i) {
    }

    @Override
    public void onSuccesful(int i, ResponseData<?> d) {
        // The request id i is not checked, so the data of any successful response is cast to
        // Getcostinfo. It then replaces the fallback calculation in updatePrices.
        costInfo = (Getcostinfo) d.getData();
        updatePrices();
    }

    @Override
    public void onNetErro(int i) {
    }

    @Override
    public void onDataParseErro(int i) {
    }

    /**
     * Called when the price popup closes: restores the closed arrow icon, flips panelOpen and
     * hides the dimmed background.
     */
    class PanelToggleListener implements OrderPricePopup.DismissCallback {

        @Override
        public void onDismissed() {
            arrowIcon.setImageResource(R.drawable.sjxh);
            panelOpen = !panelOpen;
            bgWindow.setVisibility(View.GONE);
        }
    }
}
