/*
 * Shows the outcome of a hotel payment: hotel name, stay dates, number of days and room count,
 * with a popup that closes itself after two seconds. Callers launch it through start, which packs
 * the order and texts into intent extras that onCreate reads back under the same keys. The two
 * action areas and back finish this screen and, through clearBookingPages, the earlier booking
 * screens held in ActivityStack; the left area opens the order list first.
 */
package com.mirilia.views.activity.ota;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirilia.activity.R;
import com.mirilia.callback.RequestCallback;
import com.mirilia.callback.ResponseData;
import com.mirilia.model.ota.Facility;
import com.mirilia.model.ota.ToOrder;
import com.mirilia.utils.log.LogReporter;
import com.mirilia.utils.text.DateUtils;
import com.mirilia.utils.text.StringUtils;
import com.mirilia.views.activity.base.ActivityStack;
import com.mirilia.views.activity.base.BaseImageLoadActivity;
import com.mirilia.views.common.dialog2.LoadingIndicator;
import com.mirilia.views.common.util.DialogFactory;

import java.util.HashMap;

/**
 * Payment result screen.
 * Displayed after payment completion, shows the booking details
 */
public class OtaPaymentResultActivity extends BaseImageLoadActivity implements RequestCallback{
    private TextView backButton;
    private ToOrder order;
    private HashMap<String, Facility> roomMap;

    private LoadingIndicator progressDialog;                 // Progress indicator

    // Views
    private TextView hotelNameText;
    private TextView dateText;
    private TextView numDaysText;
    private TextView descText;
    private LinearLayout leftLayout;
    private LinearLayout rightLayout;

    private String hotelName;
    private String accept;
    private String extraInfo;

    private AlertDialog resultDialog;

    /**
     * Launches payment result activity with full booking details
     */
    public static void start(Activity activity, ToOrder order, String hotelName, String accept, String info, String ipoint) {
        // The extra keys here must match the reads in onCreate; the order goes in as a
        // Serializable and is read back with getSerializableExtra.
        Intent intent = new Intent(activity, OtaPaymentResultActivity.class);
        intent.putExtra("toOrder", order);
        intent.putExtra("hotelName", hotelName);
        intent.putExtra("accept", accept);
        // The info text is stored under the same key that onCreate reads into extraInfo.
        intent.putExtra("", info);
        intent.putExtra("ipoint", ipoint);

        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_ota_payment_result);
        backButton = (TextView) findViewById(R.id.back_btn);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Created and hidden straight away; showProgress and hideProgress toggle it.
        progressDialog = new LoadingIndicator(this);
        progressDialog.hide();

        // Obtain data passed in
        order = (ToOrder) getIntent().getSerializableExtra("toOrder");
        accept = getIntent().getStringExtra("accept");
        extraInfo = getIntent().getStringExtra("");
        hotelName = getIntent().getStringExtra("hotelName");

        // Without an order neither texts nor click listeners are set, leaving the layout defaults
        // and inactive action areas.
        if (null != order) {
            bindViews();
            bindOrder();
        }

        String ipoint = getIntent().getStringExtra("ipoint");
        // Show popup
        resultDialog = DialogFactory.createIpointDialog(OtaPaymentResultActivity.this, StringUtils.isEmpty(ipoint) ? "" : ipoint);
        resultDialog.show();
        // Closes the popup after 2000 ms through dismissHandler.
        dismissHandler.sendEmptyMessageDelayed(MSG_DISMISS, 2000);

    }

    private void bindViews() {
        hotelNameText = (TextView) findViewById(R.id.tv_hotelname);
        dateText = (TextView) findViewById(R.id.tv_hoteltiem);
        numDaysText = (TextView) findViewById(R.id.tv_num);
        descText = (TextView) findViewById(R.id.tv_hoteldescribe);
        leftLayout = (LinearLayout) findViewById(R.id.ll_left);
        // Opens the order list before finishing, so the booking screens closed by
        // clearBookingPages are not returned to.
        leftLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(OtaPaymentResultActivity.this, HotelOrderListActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

                clearBookingPages();
                finish();
            }
        });
        rightLayout = (LinearLayout) findViewById(R.id.ll_right);
        rightLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearBookingPages();
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resume and pause report the same page id to LogReporter.
        LogReporter.onPageResume(101);
    }

    @Override
    protected void onPause() {
        super.onPause();
        LogReporter.onPagePause(101, this);
    }

    private final int MSG_DISMISS = 6;

    /**
     * The check for a non-null, still showing dialog makes the delayed message harmless if the
     * popup was already closed or never shown.
     */
    private Handler dismissHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case MSG_DISMISS:
                    if (resultDialog != null && resultDialog.isShowing()) {
                        resultDialog.dismiss();
                    }

                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Binds order data to views
     */
    private void bindOrder() {
        hotelNameText.setText(hotelName);

        // Check-in and check-out strings in MM-dd-yyyy form are turned into second timestamps and
        // reformatted as dd.MM.yyyy joined by "~"; any failure leaves dateText as it was.
        try {
            long checkin = Long.parseLong(DateUtils.parseToTimestampSeconds(order.getCheck_in(), "MM-dd-yyyy"));
            long checkout = Long.parseLong(DateUtils.parseToTimestampSeconds(order.getCheck_out(), "MM-dd-yyyy"));

            String startDate = DateUtils.formatTimestamp(checkin + "", "dd.MM.yyyy");
            String endDate = DateUtils.formatTimestamp(checkout + "", "dd.MM.yyyy");
            dateText.setText(startDate + "~" + endDate);
        } catch (Exception e) {
        }
        // The day count is followed by the localised days suffix.
        numDaysText.setText(order.getNum() + getResources().getString(R.string.hotel_Number_of_days));
        String breakfast = "" + order.getRoom().getIncludebreakfastqty2();
        roomMap = order.getRoomHashMap();
        // The description is the extra info text, a line break, then the number of entries in the
        // order's first list followed by "room".
        descText.setText(extraInfo + "\n" + order.getFirstlist().size() + "room");
    }

    @Override
    public void onStart(int what) {
    }

    @Override
    public void onNetErro(int what) {
    }

    @Override
    public void onDataParseErro(int what) {
    }

    @Override
    public void onSuccesful(int what, ResponseData<?> object) {
    }

    private void showProgress() {
        progressDialog.show();
    }

    private void hideProgress() {
        progressDialog.hide();
    }

    /**
     * Finishes the booking pages opened before this screen
     */
    private void clearBookingPages() {
        // Finishes the submit, confirm and hotel detail screens through the static references
        // those classes expose.
        ActivityStack.getInstance().finishActivity(OtaSubmitOrderActivity.currentActivity);
        ActivityStack.getInstance().finishActivity(OtaConfirmOrderActivity.activeActivity);
        ActivityStack.getInstance().finishActivity(HotelDetailActivity.current);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes this screen, then the earlier booking screens are finished
        // as well.
        super.onBackPressed();
        clearBookingPages();
    }
}
