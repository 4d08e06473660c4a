/*
 * Shows the user's order history in a pull-to-refresh list and sends each tapped order to the
 * detail screen that matches its type. loadOrders posts a request through HttpClient2. The OkHttp
 * callback only turns the outcome into a message code for handler. Handler then updates the
 * placeholder, the shared orders list and the refresh indicator. Orders reload on each onResume
 * and when the adapter's cancel callback reports success for request code 45. A review tap stores
 * its row's Business in a field before publishComment checks the camera permission, and
 * EasyPermissions routes the grant back to code that reads that field.
 */
package com.mirilia.views.fragments.home;

import static android.Manifest.permission.CAMERA;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mirilia.activity.R;
import com.mirilia.api.HttpClient2;
import com.mirilia.application.AppApplication;
import com.mirilia.callback.RequestCallback;
import com.mirilia.callback.ResponseData;
import com.mirilia.model.shop.Business;
import com.mirilia.model.shop.Order;
import com.mirilia.utils.ValidationUtils;
import com.mirilia.utils.config.DomainCache;
import com.mirilia.utils.device.NetworkUtils;
import com.mirilia.utils.json.JsonCommandBuilder;
import com.mirilia.utils.log.LogHelper;
import com.mirilia.utils.text.DateUtils;
import com.mirilia.utils.text.StringUtils;
import com.mirilia.views.activity.mall.ProductOrderInfoActivity;
import com.mirilia.views.activity.order.CouponOrderListActivity;
import com.mirilia.views.activity.ota.HotelOrderDetailActivity;
import com.mirilia.views.activity.shop.OrderInfoActivity;
import com.mirilia.views.activity.shop.PublishYelpCommentActivity;
import com.mirilia.views.activity.shop.ShanhuiOrderInfoActivity;
import com.mirilia.views.adapters.list.OrderAdapter;
import com.mirilia.views.common.util.ToastUtils;
import com.mirilia.views.fragments.BaseFragment;
import com.mirilia.webservice.task.AddressBookDoc;
import com.stay.pull.lib.PullToRefreshBase;
import com.stay.pull.lib.PullToRefreshListView;

import pub.devrel.easypermissions.EasyPermissions;
import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;

public class OrderListFragment extends BaseFragment implements View.OnClickListener, EasyPermissions.PermissionCallbacks, RequestCallback
{
    /**
     * Message codes the OkHttp callback sends to handler; each one selects a branch of
     * handleMessage, and the refresh indicator is reset after every branch.
     */
    private static final int MSG_LOAD_ORDERS = 100;

    private static final int MSG_NETWORK_ERROR = 300; // erro request

    private static final int MSG_EMPTY_ORDERS = 400;

    private static final int MSG_PARSE_ERROR = 500; // erro data



    /**
     * Request code for the order detail screens that the item click opens with
     * startActivityForResult.
     */
    private static final int REQUEST_CODE_ORDER_INFO = 101;

    private static final int REQUEST_CODE_RESERVED = 102;

    /**
     * Request code for the camera permission.
     */
    private static final int REQUEST_CODE_CAMERA = 123;

    /**
     * Request code for the settings dialog.
     */
    private static final int REQUEST_CODE_SETTINGS = 125;

    protected PullToRefreshListView pullToRefreshListView;

    protected ListView listView;

    private Activity activity;

    private RelativeLayout toUseLayout, refundLayout, allLayout;

    private OrderAdapter orderAdapter;

    /**
     * Backing list given to OrderAdapter at construction; updateOrders clears and refills this
     * same object instead of assigning a new list.
     */
    private ArrayList<Order> orders = new ArrayList<Order>();

    /**
     * Business of the row whose review button was tapped last; it is set before publishComment and
     * read again in onPermissionsGranted, so it must stay unchanged between the permission request
     * and its result.
     */
    private Business business = new Business();

    private ImageView placeholderImage;

    private TextView placeholderText;

    /**
     * True until handler processes its first message; a network failure replaces the list area
     * with the error placeholder only while it is still true.
     */
    private boolean firstLoad = true;

    /**
     * Passed as the first argument of every loadOrders call.
     */
    private int pageIndex;

    private AddressBookDoc addressBookTask;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_orders, null);
        // activity is already set here because onAttach runs before onCreateView. When the
        // application returns no AddressBookDoc, pageIndex keeps its default of 0 and requests are
        // still sent with it.
        addressBookTask = AppApplication.getInstance(activity).getAddressBookDoc();
        if (addressBookTask != null)
        {
            pageIndex = addressBookTask.getCurrentUid();
        }
        initViews(view);
        return view;
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
    }

    private void initViews(View view)
    {
        pullToRefreshListView = (PullToRefreshListView) view.findViewById(R.id.listViewBody);
        listView = pullToRefreshListView.getRefreshableView();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Positions at or beyond the adapter count are ignored. Otherwise the order type
                // picks the screen: shanhui or gateway open the Shanhui detail for a result,
                // ecommerce and hotel use their activities' own start helpers, and any other type,
                // including a null type, opens OrderInfoActivity for a result.
                if (position < orderAdapter.getCount())
                {
                    Order order = (Order) orderAdapter.getItem(position);
                    if (order != null && order.getType() != null
                            && ("shanhui".equals(order.getType()) || "gateway".equals(order.getType())))
                    {
                        Intent intent = new Intent(activity, ShanhuiOrderInfoActivity.class);
                        intent.putExtra("orderId", order.getOrder_number());
                        intent.putExtra("order", order);
                        startActivityForResult(intent, REQUEST_CODE_ORDER_INFO);
                    }
                    else if (order != null && (order.getType() != null && "ecommerce".equals(order.getType())))
                    {
                        ProductOrderInfoActivity.startWithOrderId(activity, order.getOrder_number());
                    }
                    else if(order != null && (order.getType() != null && "hotel".equals(order.getType())))
                    {
                        HotelOrderDetailActivity.openOrderDetail(activity, order.getOrder_number());
                    }
                    else
                    {
                        Intent intent = new Intent(activity, OrderInfoActivity.class);
                        intent.putExtra("orderId", order.getOrder_number());
                        intent.putExtra("order", order);
                        startActivityForResult(intent, REQUEST_CODE_ORDER_INFO);
                    }
                }
            };
        });

        orderAdapter = new OrderAdapter(activity, orders);
        orderAdapter.setClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                // The tapped view's tag carries its row's Business. It is kept in the field
                // because publishComment may only finish later, through the permission callback.
                business = (Business) arg0.getTag();
                publishComment();
            }
        });
        // The fragment itself is the adapter's RequestCallback, so the adapter's requests report
        // back to onNetErro, onDataParseErro and onSuccesful below.
        orderAdapter.setCancelCallback(this);

        listView.setAdapter(orderAdapter);

        pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                if (NetworkUtils.checkNetworkOrToast(activity)) {
                    pullToRefreshListView.setLastUpdatedLabel((CharSequence) DateUtils.formatDateWithoutYear(DateUtils.now(),
                            activity));
                    pullToRefreshListView.onRefreshComplete();
                } else
                    loadOrders(pageIndex, 1);
            }
        });

        placeholderText = (TextView) view.findViewById(R.id.tv_progress);
        placeholderImage = (ImageView) view.findViewById(R.id.p_image);

        toUseLayout = (RelativeLayout) view.findViewById(R.id.rl_to_use);
        toUseLayout.setOnClickListener(this);

        refundLayout = (RelativeLayout) view.findViewById(R.id.rl_refund);
        refundLayout.setOnClickListener(this);

        allLayout = (RelativeLayout) view.findViewById(R.id.rl_all);
        allLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
        // Each tab row opens the coupon order list on its own tab index: rl_to_use gives 0,
        // rl_refund gives 1 and rl_all gives 2. Tapping the refund row therefore starts
        // CouponOrderListActivity with the extra tab set to 1.
        switch (v.getId())
        {
            case R.id.rl_all:
                openCouponList(2);
                break;
            case R.id.rl_refund:
                openCouponList(1);
                break;
            case R.id.rl_to_use:
                openCouponList(0);
                break;
        }
    }

    private void openCouponList(Integer tab)
    {
        Intent intent = new Intent(activity, CouponOrderListActivity.class);
        intent.putExtra("tab", tab);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_not_move);
    }

    private void showPlaceholder(boolean enable, int resId, String message)
    {
        // When enable is false, resId and message are ignored and both views are only hidden.
        if (enable)
        {
            placeholderImage.setVisibility(View.VISIBLE);
            placeholderImage.setImageResource(resId);
            placeholderText.setVisibility(View.VISIBLE);
            placeholderText.setText(message);
        }
        else
        {
            placeholderImage.setVisibility(View.GONE);
            placeholderText.setVisibility(View.GONE);
        }
    }

    private void loadOrders(int pageIndex, int pageSize)
    {
        // The request carries pageIndex and pageSize, with a fixed 5 and an empty string in
        // between; every caller in this class passes a pageSize of 1.
        String requestCommand =
                JsonCommandBuilder.writeGetOrdersHistoryPageJson(pageIndex, 5, pageSize, "");
        HttpClient2.postRequest(DomainCache.getActiveDomain().getBaseUrl().toString(),
                requestCommand,
                new Callback()
                {
                    @Override
                    public void onFailure(Call call, IOException e)
                    {
                        // Runs on an OkHttp worker thread, so no view is touched here; the
                        // MSG_NETWORK_ERROR message lets handler update the UI.
                        e.printStackTrace();
                        handler.sendEmptyMessage(MSG_NETWORK_ERROR);
                        LogHelper.logInfo("MYORDER", "FAIL onFailure");
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException
                    {
                        // When response.isSuccessful() is false, no message is sent, so neither the
                        // placeholder nor the refresh indicator changes for this request.
                        if (response.isSuccessful())
                        {
                            try
                            {
                                // Reading the body with string() consumes and closes it, so only
                                // the unsuccessful branch closes the response itself. A list that
                                // ValidationUtils reports as empty sends MSG_EMPTY_ORDERS instead
                                // of an error code.
                                String responseData = response.body().string();
                                ArrayList<Order> orderList = (ArrayList<Order>) JsonCommandBuilder.parseOrders(responseData);

                                if (!ValidationUtils.isEmpty(orderList))
                                {
                                    Message msg = new Message();
                                    msg.what = MSG_LOAD_ORDERS;
                                    msg.obj = orderList;
                                    handler.sendMessage(msg);
                                    LogHelper.logInfo("MYORDER", "orderList:" + orderList.size());
                                }
                                else
                                {
                                    handler.sendEmptyMessage(MSG_EMPTY_ORDERS);
                                    LogHelper.logInfo("MYORDER", "FAIL orderList is null");
                                }
                            }
                            catch (JSONException e)
                            {
                                e.printStackTrace();
                                handler.sendEmptyMessage(MSG_PARSE_ERROR);
                                LogHelper.logInfo("MYORDER", "FAIL JSONException");
                            }
                        }
                        else
                        {
                            response.close();
                        }
                    }
                });
    }

    private void updateOrders(ArrayList<Order> orderList)
    {
        // Clearing first means any input that ValidationUtils reports as empty leaves the list
        // empty, rather than keeping the previous rows.
        orders.clear();

        if (!ValidationUtils.isEmpty(orderList))
        {
            orders.addAll(orderList);
        }

        orderAdapter.notifyDataSetChanged();
    }

    /**
     * Created without a Looper argument, so it is bound to the thread that constructs the
     * fragment; every UI change that follows loadOrders goes through here.
     */
    Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);

            switch (msg.what)
            {
                case MSG_LOAD_ORDERS:
                {
                    showPlaceholder(false, 0, "");
                    ArrayList<Order> orderList = (ArrayList<Order>) msg.obj;
                    updateOrders(orderList);
                    break;
                }

                case MSG_NETWORK_ERROR:
                {
                    // Later failures keep whatever list is already on screen and only stop the
                    // refresh indicator.
                    if (firstLoad)
                        showPlaceholder(true,
                                R.drawable.img_cry,
                                getString(R.string.str_common_network_fail));
                    break;
                }

                // Empty and parse-error results show a placeholder but leave orders untouched, so
                // rows from an earlier load stay in the adapter behind it.
                case MSG_EMPTY_ORDERS:
                {
                    showPlaceholder(true, R.drawable.empty_icon, getString(R.string.noorders));
                    break;
                }

                case MSG_PARSE_ERROR:
                {
                    showPlaceholder(true, R.drawable.img_cry, "Data parse erro");
                    break;
                }
            }

            // Whatever the outcome, pulling is re-enabled, any running refresh is ended, the label
            // gets the current time and firstLoad is cleared.
            pullToRefreshListView.setPullRefreshEnabled(true);
            pullToRefreshListView.onRefreshComplete();

            pullToRefreshListView.setLastUpdatedLabel((CharSequence) DateUtils.formatDateWithoutYear(DateUtils.now(),
                    activity));

            firstLoad = false;
        }
    };

    @Override
    public void onStart(final int RequestCode)
    {

    }

    @Override
    public void onNetErro(final int RequestCode)
    {
        // The toast is posted through runOnUiThread so it shows on the main thread whichever
        // thread calls back; request codes other than 45 are ignored.
        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                if (RequestCode == 45)
                    ToastUtils.showToast(activity, getString(R.string.str_common_network_fail));
            }
        });
    }

    @Override
    public void onDataParseErro(final int RequestCode)
    {
        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                if (RequestCode == 45)
                    ToastUtils.showToast(activity, "Data parse erro");
            }
        });
    }
    int loadCount = 0;
    long createdTime = System.currentTimeMillis();
    @Override
    public void onSuccesful(final int RequestCode, final ResponseData<?> response)
    {
        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // A success with request code 45 triggers a full reload of the orders with the
                // same pageIndex.
                if (RequestCode == 45)
                {
                    loadOrders(pageIndex, 1);
                }
            }
        });
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Orders reload on every resume while a network is connected. Offline, the error
        // placeholder appears only if orders is empty, so a list from an earlier load stays
        // visible.
        if (NetworkUtils.isNetworkConnected(activity))
            loadOrders(pageIndex, 1);
        else
        {
            if (ValidationUtils.isEmpty(orders))
                showPlaceholder(true, R.drawable.img_cry, getString(R.string.str_common_network_fail));
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms)
    {
        // (Optional) Check whether the user denied any permissions and checked "NEVER ASK AGAIN."
        // This will display a dialog directing them to enable the permission in app settings.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms))
        {
            (new AppSettingsDialog.Builder(this, getString(R.string.rationale_ask_again)))
                    .setTitle(getString(R.string.title_settings_dialog))
                    .setPositiveButton(getString(R.string.setting))
                    .setNegativeButton(getString(R.string.str_common_cancel), null /* click listener */)
                    .setRequestCode(REQUEST_CODE_SETTINGS)
                    .build().show();
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms)
    {
        // Reached through EasyPermissions after the camera request is granted. It opens the
        // comment screen for the Business stored by the row click, and adds yelp_type only when
        // pfType is not empty.
        if (REQUEST_CODE_CAMERA == requestCode)
        {
            Intent intent = new Intent(activity, PublishYelpCommentActivity.class);
            intent.putExtra("yelp_id", business.getBusinessId());
            if (!StringUtils.isEmpty((CharSequence) business.getPfType()))
                intent.putExtra("yelp_type", business.getPfType());
            intent.putExtra("yelp_name", business.getName());
            startActivity(intent);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Forward results to the permission helper
        EasyPermissions.onRequestPermissionsResult(requestCode,
                permissions,
                grantResults,
                this);
    }

    /**
     * EasyPermissions calls this method again once REQUEST_CODE_CAMERA is granted. With the camera
     * permission it opens PublishYelpCommentActivity for the stored business. Without it, it asks
     * for CAMERA with the camera rationale, and the result comes back through
     * onRequestPermissionsResult.
     */
    @AfterPermissionGranted(REQUEST_CODE_CAMERA)
    public void publishComment()
    {
        String[] perms = {CAMERA};

        if (EasyPermissions.hasPermissions(activity.getApplicationContext(), perms))
        {
            Intent intent = new Intent(activity, PublishYelpCommentActivity.class);
            intent.putExtra("yelp_id", business.getBusinessId());
            if (!StringUtils.isEmpty((CharSequence) business.getPfType()))
                intent.putExtra("yelp_type", business.getPfType());
            intent.putExtra("yelp_name", business.getName());
            startActivity(intent);
            activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_not_move);
        }
        else
        {
            EasyPermissions.requestPermissions(this,
                    getString(R.string.rationale_camera),
                    REQUEST_CODE_CAMERA,
                    CAMERA);
        }
    }
}
