/*
 * Fetches the current user's hotel order history from the server once, when the screen is created,
 * and shows it in a list; tapping a row opens that order's detail screen. onCreate checks
 * connectivity, shows the loading indicator and calls loadOrders. The OkHttp callback in
 * loadOrders parses the reply off the main thread, stores the list in orders and posts one of four
 * message codes to handler. handler runs on the UI thread and either attaches an adapter over
 * orders or shows a status image and text. onResume and onPause bracket the time on screen, which
 * onPause reports.
 */
package com.mirilia.views.activity.ota;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mirilia.activity.R;
import com.mirilia.api.HttpClient2;
import com.mirilia.application.AppApplication;
import com.mirilia.constant.CSConstants;
import com.mirilia.model.ota.HotelOrderBean;
import com.mirilia.utils.ValidationUtils;
import com.mirilia.utils.config.DomainCache;
import com.mirilia.utils.device.NetworkUtils;
import com.mirilia.utils.json.JsonCommandBuilder;
import com.mirilia.utils.log.LogHelper;
import com.mirilia.utils.log.LogObj;
import com.mirilia.utils.log.LogReporter;
import com.mirilia.views.activity.base.MangerActivity;
import com.mirilia.views.adapters.hotel.HotelOrderAdapter;
import com.mirilia.views.common.dialog2.LoadingIndicator;
import com.mirilia.webservice.task.AddressBookDoc;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * Hotel booking order list screen.
 * Displays user's hotel orders
 */
public class HotelOrderListActivity extends MangerActivity implements View.OnClickListener {
    private static final String TAG = HotelOrderListActivity.class.getSimpleName();

    private AddressBookDoc addressBookDoc;
    /**
     * Holds the value read from getCurrentUid in onCreate, which is passed as the first argument
     * of the history request.
     */
    private int page;

    private ListView orderListView;
    private HotelOrderAdapter orderAdapter;
    /**
     * Replaced as a whole on each successful parse; the adapter is built on this same list, so a
     * clicked position indexes the row the user sees.
     */
    private ArrayList<HotelOrderBean> orders;
    private TextView progressText;
    private ImageView progressImage;
    private LoadingIndicator progressDialog;
    private boolean loading = true;

    /**
     * Each request ends by posting exactly one of these codes, and each code hides the loading
     * indicator.
     */
    private final int MSG_LOADED = 100;
    private final int MSG_NETWORK_FAIL = 300;
    private final int MSG_NO_ORDERS = 400;
    private final int MSG_PARSE_ERROR = 500;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ota_hotel_order_list);
        findViewById(R.id.tv_back).setOnClickListener(this);

        addressBookDoc = AppApplication.getInstance(this).getAddressBookDoc();
        // The application-wide AddressBookDoc supplies the id used for the request below.
        page = addressBookDoc.getCurrentUid();
        progressDialog = new LoadingIndicator(this);

        initViews();

        // Without a connection no request is sent: the indicator is never shown and the failure
        // status appears at once.
        if (NetworkUtils.isNetworkConnected(HotelOrderListActivity.this)) {
            progressDialog.show();
            loadOrders(page);
        } else {
            showStatus(true, R.drawable.img_cry,
                    getString(R.string.str_common_network_fail));
        }
    }

    private void initViews() {
        progressText = (TextView) findViewById(R.id.tv_progress);
        progressImage = (ImageView) findViewById(R.id.progress_image);
        orderListView = (ListView) findViewById(R.id.lv_to_use);

        orderListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // orderAdapter is only assigned on MSG_LOADED, so a non-null adapter means orders
                // has been filled and the position is valid.
                if (null != orderAdapter) {
                    HotelOrderBean bean = orders.get(position);
                    HotelOrderDetailActivity.openOrderDetail(HotelOrderListActivity.this, bean.getOrder_id());
                }
            }
        });
    }

    /**
     * Created during field initialisation on the main thread, so handleMessage runs on the UI
     * thread, where the views it changes may be touched; the network callback only posts messages
     * here.
     */
    Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case MSG_LOADED:
                    progressDialog.hide();
                    // A fresh adapter is built over the current orders list on every load rather
                    // than refreshing an existing one.
                    orderAdapter = new HotelOrderAdapter(HotelOrderListActivity.this, orders);
                    orderListView.setAdapter(orderAdapter);
                    break;

                case MSG_NETWORK_FAIL:
                    progressDialog.hide();
                    showStatus(true, R.drawable.img_cry, getString(R.string.str_common_network_fail));
                    break;

                case MSG_NO_ORDERS:
                    progressDialog.hide();
                    showStatus(true, R.drawable.img_cry, getString(R.string.noorders));
                    break;

                case MSG_PARSE_ERROR:
                    progressDialog.hide();
                    showStatus(true, R.drawable.img_cry, getString(R.string.data_parse_erro));
                    break;
            }

            loading = false;
        }

    };

    /**
     * Loads user's orders from server
     */
    private void loadOrders(int page) {
        // Builds the JSON request body for the order history command from the page value and two
        // fixed arguments.
        String jsonCommand = JsonCommandBuilder
                .writeGetHotelOrderHistoryJson(page, 200, "");

        // Posts to the base URL of the currently active domain; both callback methods run on an
        // OkHttp worker thread.
        HttpClient2.sendRequest(DomainCache
                        .getActiveDomain()
                        .getBaseUrl()
                        .toString(),
                jsonCommand, new Callback() {

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // The body can be read only once, so it is kept as a string for parsing
                        // and logging.
                        String responseStr = response.body().string();
                        LogHelper.logSafely(responseStr);

                        try {
                            JSONObject jsonObj = new JSONObject(responseStr);
                            LogHelper.logSafely(jsonObj.toString());

                            // Lets JsonCommandBuilder align its clock with the server time carried
                            // in the reply before the command result is examined.
                            JsonCommandBuilder.syncServerTime(jsonObj);

                            // Expects Command.GETHISTORYHOTELORDER holding Result and OrderList; a
                            // missing key throws a JSONException, which the catch below turns into
                            // MSG_PARSE_ERROR.
                            JSONObject command = jsonObj
                                    .getJSONObject("Command")
                                    .getJSONObject("GETHISTORYHOTELORDER");
                            // Any Result other than 1 is shown to the user as a network failure,
                            // not as a parse error.
                            if (1 == command.getInt("Result")) {
                                // The anonymous TypeToken subclass keeps the generic
                                // List<HotelOrderBean> type so Gson can build typed beans from the
                                // OrderList string.
                                Type type = new TypeToken<List<HotelOrderBean>>() {
                                }.getType();
                                orders = new Gson().fromJson(command.getString("OrderList"), type);

                                // A list that ValidationUtils.isEmpty rejects leads to the "no
                                // orders" status instead of an empty list view.
                                if (!ValidationUtils.isEmpty(orders)) {
                                    Message msg = new Message();
                                    msg.what = MSG_LOADED;
                                    // The handler reads the orders field rather than msg.obj, so
                                    // obj is informational only.
                                    msg.obj = orders;
                                    handler.sendMessage(msg);
                                } else {
                                    handler.sendEmptyMessage(MSG_NO_ORDERS);
                                    LogHelper.logInfo(TAG, "FAIL orderList is null");
                                }
                            } else {
                                handler.sendEmptyMessage(MSG_NETWORK_FAIL);
                            }

                        } catch (Exception e) {
                            // Catches every exception from the JSON and Gson parsing, so a
                            // malformed reply always ends the loading indicator.
                            handler.sendEmptyMessage(MSG_PARSE_ERROR);
                        }

                    }

                    @Override
                    public void onFailure(Call call, IOException arg1) {
                        // Transport errors such as timeouts or refused connections share the
                        // network failure status with a non-1 Result.
                        handler.sendEmptyMessage(MSG_NETWORK_FAIL);
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_back:
                finish();
                break;

        }
    }

    /**
     * Shows or hides loading status with message and image
     */
    private void showStatus(boolean toShow, int imgResId, String text) {
        // When toShow is false both views are hidden and the other arguments are ignored; every
        // call in this class passes true.
        if (toShow) {
            progressImage.setVisibility(View.VISIBLE);
            progressImage.setImageResource(imgResId);
            progressText.setVisibility(View.VISIBLE);
            progressText.setText(text);
        } else {
            progressImage.setVisibility(View.GONE);
            progressText.setVisibility(View.GONE);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Report the time spent on this screen
        long endTime = System.currentTimeMillis();
        LogObj.LogDetail logDetail = new LogObj.LogDetail();
        logDetail.setActid(123);
        // The uid comes from the shared contact in CSConstants, not from the AddressBookDoc id
        // used for the request.
        logDetail.setUid(CSConstants.contact.getUid());
        logDetail.setTtm(endTime - startTime);
        logDetail.setStm(startTime);
        logDetail.setEtm(endTime);
        LogReporter.reportDetail(getApplicationContext(), logDetail);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Record the time the screen became visible
        startTime = System.currentTimeMillis();
    }

    /**
     * Also initialised at construction, so startTime has a value even before the first onResume.
     */
    long startTime = System.currentTimeMillis();
}
