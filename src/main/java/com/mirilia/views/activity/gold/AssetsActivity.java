/*
 * Shows the balance and transaction history for one wallet, picked by a country and a unit, and
 * links to the send, import, convert and top-up screens. onCreate reads the extras and builds the
 * views. If a network is connected it shows the loading dialog and calls loadWalletDetails. That
 * method posts a JSON request on a worker thread and stores the parsed reply in the shared field
 * response. The reply reaches the main-thread handler either as message 0 or through
 * groupDetailsByDate, which rebuilds the shared details list before sending message 1.
 * Pull-to-refresh repeats the same load.
 */
package com.mirilia.views.activity.gold;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mirilia.activity.R;
import com.mirilia.api.HttpClient2;
import com.mirilia.application.AppApplication;
import com.mirilia.callback.HttpCallback;
import com.mirilia.model.base.BaseRequestBean;
import com.mirilia.model.base.BaseResponseBean;
import com.mirilia.model.gold.WalletDetailBean;
import com.mirilia.model.gold.WalletDetailReqBean;
import com.mirilia.model.gold.WalletDetailResBean;
import com.mirilia.utils.ThreadUtils;
import com.mirilia.utils.TimestampHolder;
import com.mirilia.utils.config.DomainCache;
import com.mirilia.utils.device.NetworkUtils;
import com.mirilia.utils.log.LogHelper;
import com.mirilia.utils.text.DateUtils;
import com.mirilia.views.activity.base.MangerActivity;
import com.mirilia.views.activity.recharge.SdrRechangeActivity;
import com.mirilia.views.adapters.gold.GoldRecordAdapter;
import com.mirilia.views.common.dialog2.LoadingDialog2;
import com.mirilia.views.common.toolbar.AppToolbar;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Request;

public class AssetsActivity extends MangerActivity implements View.OnClickListener {
    private String country;
    private String unit;
    private String title;
    private int addressBookCount;

    private AppToolbar toolbar;
    private RecyclerView recyclerView;
    private RefreshLayout refreshLayout;
    private View networkErrorView;
    private LinearLayout sendLayout;
    private LinearLayout privateKeyLayout;
    private LinearLayout convertLayout;
    private LinearLayout topUpPrivateKeyLayout;
    private ImageView networkErrorIcon;
    private TextView etherAmount;
    private LoadingDialog2 loadingDialog;

    private GoldRecordAdapter adapter;
    private List<WalletDetailBean> details;
    private BaseResponseBean<WalletDetailResBean> response;

    // 0：请求失败，1：请求成功
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Runs before the switch, so every outcome closes the loading dialog, including a
            // pull-to-refresh where the dialog was never shown.
            loadingDialog.dismiss();
            switch (msg.what) {
                case 0:
                    refreshLayout.finishRefresh(false);
                    networkErrorView.setVisibility(View.VISIBLE);
                    break;
                case 1:
                    refreshLayout.finishRefresh(true);
                    // details was cleared and refilled in place before this message was sent, so
                    // the adapter is told the whole data set changed.
                    adapter.notifyDataSetChanged();
                    // Joins amount and unit with no separator, so an amount of "400.00" and a unit
                    // of "SR" give "400.00SR". It reads the response field set by the worker
                    // thread before this message was queued.
                    SpannableString spStr = new SpannableString(String.format("%1$s%2$s", response.getCommand().getGETWALLETDETAILBYTYPE().getTop0().getAmount(), response.getCommand().getGETWALLETDETAILBYTYPE().getTop0().getUnit()));
                    // The unit is the tail of the string, so the amount ends at length minus unit
                    // length: 8 - 2 = 6 for "400.00SR".
                    int spStart = spStr.length() - response.getCommand().getGETWALLETDETAILBYTYPE().getTop0().getUnit().length();
                    int spStop = spStr.length();
                    spStr.setSpan(new AbsoluteSizeSpan(33, true), 0, spStart, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE); //400.00 每一段字体大小不同
                    spStr.setSpan(new AbsoluteSizeSpan(18, true), spStart, spStop, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE); //SR
                    etherAmount.setText(spStr);
                    networkErrorView.setVisibility(View.GONE);
                    break;
                default:
                    super.handleMessage(msg);
            }
        }
    };

    /**
     * Passes an empty title, which onCreate replaces with the country.
     */
    public static void start(Activity context, String country, String unit) {
        start(context, country, unit, "");
    }

    public static void start(Activity context, String country, String unit, String title) {
        Intent intent = new Intent(context, AssetsActivity.class);
        intent.putExtra("country", country);
        intent.putExtra("unit", unit);
        intent.putExtra("title", title);
        context.startActivity(intent);
        context.overridePendingTransition(R.anim.push_left_in, R.anim.push_not_move);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        country = getIntent().getStringExtra("country");
        unit = getIntent().getStringExtra("unit");
        title = getIntent().getStringExtra("title");
        // An empty title falls back to the country name, which is then shown in the toolbar and
        // passed on to SendActivity.
        if (title.equals("")) title = country;
        addressBookCount = AppApplication.getInstance(this).getAddressBookDoc().getContacts().size();

        initViews();
        initListeners();
        initRecyclerView();

        // The first load runs only when a network is connected. Otherwise the error view stays up,
        // and data loads only after a pull-to-refresh.
        if (NetworkUtils.isNetworkConnected(this)) {
            loadingDialog.show();
            loadWalletDetails();
        } else {
            networkErrorView.setVisibility(View.VISIBLE);
        }
    }

    // 按日期分组，每组前插入一个日期标题项（viewType 0）
    private void groupDetailsByDate(List<WalletDetailBean> details) {
        Map<String, List<WalletDetailBean>> group = new LinkedHashMap<>();
        for (WalletDetailBean walletDetailBean : details) {
            String date = DateUtils.formatSeconds("MM-dd-yyyy", Long.parseLong(walletDetailBean.getCreate_time()));
            if (group.containsKey(date)) {
                walletDetailBean.setViewType(1);
                group.get(date).add(walletDetailBean);
            } else {
                group.put(date, new ArrayList<WalletDetailBean>());
                walletDetailBean.setViewType(1);
                group.get(date).add(walletDetailBean);
            }
        }

        for (Map.Entry<String, List<WalletDetailBean>> entry : group.entrySet()) {
            String date = entry.getKey();
            List<WalletDetailBean> items = entry.getValue();
            // The header is a bean built from just the date string and view type 0. Records get
            // view type 1, so the adapter can tell the two apart.
            this.details.add(new WalletDetailBean(date, 0));
            this.details.addAll(items);
        }
        // Sent only after the list is complete, so the handler's success branch redraws the full
        // grouped list.
        handler.sendEmptyMessage(1);
    }

    private void initViews() {
        setContentView(R.layout.activity_gold_assets_detail);
        networkErrorIcon = (ImageView) findViewById(R.id.iv_public_network_error_icon);
        // Loads the animated network-error GIF with Glide, caching only the source data on disk.
        Glide.with(this).load(R.drawable.network_error_gif).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(networkErrorIcon);
        toolbar = (AppToolbar) findViewById(R.id.toolbar_gold_ay_assets_detail);
        toolbar.getTitleView().setText(title);
        refreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout_gold_ay_assets_detail);
        refreshLayout.setEnableAutoLoadMore(false);
        networkErrorView = findViewById(R.id.ic_gold_ay_assets_detail_network_error);
        loadingDialog = new LoadingDialog2(this);
        recyclerView = (RecyclerView) findViewById(R.id.rc_gold_ay_assets_detail);
        sendLayout = (LinearLayout) findViewById(R.id.layout_gold_ay_assets_detail_send);
        convertLayout = (LinearLayout) findViewById(R.id.layout_gold_ay_assets_detail_convert);
        privateKeyLayout = (LinearLayout) findViewById(R.id.layout_gold_ay_assets_detail_private_key);
        etherAmount = (TextView) findViewById(R.id.tv_gold_ay_assets_detail_ether);
        topUpPrivateKeyLayout = (LinearLayout) findViewById(R.id.layout_top_up_ay_assets_detail_private_key);
    }

    private void initListeners() {
        toolbar.setToolbarListener(new AppToolbar.ToolbarListener() {
            @Override
            public void onBackClick() {
                finish();
            }

            @Override
            public void onRightClick() {
            }

            @Override
            public void onTitleClick() {
            }
        });
        sendLayout.setOnClickListener(this);
        convertLayout.setOnClickListener(this);
        privateKeyLayout.setOnClickListener(this);
        topUpPrivateKeyLayout.setOnClickListener(this);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                loadWalletDetails();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // Load-more does not fetch anything: it just ends the footer animation after 2000
                // ms, and every request asks for page 1.
                refreshLayout.finishLoadMore(2000);
            }
        });
    }

    private void initRecyclerView() {
        details = new ArrayList<>();
        adapter = new GoldRecordAdapter(details);
        recyclerView.setLayoutManager(new LinearLayoutManager(AssetsActivity.this));
        recyclerView.setAdapter(adapter);
    }

    /**
     * Builds a single-command request envelope and converts it to JSON on the calling thread. The
     * POST runs on a ThreadUtils worker. Each callback answers only by posting to the handler, so
     * no view is touched off the main thread.
     */
    private void loadWalletDetails() {
        BaseRequestBean baseRequestBean = new BaseRequestBean();
        baseRequestBean.setCommandOrder(new String[]{"GETWALLETDETAILBYTYPE"});
        // The command count is taken from the order array so the two always agree (here 1).
        baseRequestBean.setCommandNum(baseRequestBean.getCommandOrder().length);
        baseRequestBean.setCommand(new WalletDetailReqBean());
        // GetWalletDetailByType is an inner class, so it must be created through the
        // WalletDetailReqBean instance that was just set as the command.
        WalletDetailReqBean.GetWalletDetailByType data = ((WalletDetailReqBean) baseRequestBean.getCommand()).new GetWalletDetailByType();
        data.setCountry(country);
        data.setPage(1);
        data.setUnit(unit);
        ((WalletDetailReqBean) baseRequestBean.getCommand()).setGETWALLETDETAILBYTYPE(data);

        Gson gson = new Gson();
        final String request = gson.toJson(baseRequestBean);

        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                HttpClient2.post(AssetsActivity.this, DomainCache.getActiveDomain().getServerUrl().toString(), request, new HttpCallback() {
                    @Override
                    public void onSuccess(String body) {
                        LogHelper.logSafely("" + body);
                        Type type = new TypeToken<BaseResponseBean<WalletDetailResBean>>() {
                        }.getType();
                        // Assigned on the worker thread before anything is posted to the handler,
                        // so message 1 reads the reply from this same request.
                        response = new Gson().fromJson(body, type);
                        if (response != null) {
                            // The shared timestamp is updated only when the reply carries a
                            // positive server time. Zero or a missing value leaves it unchanged.
                            if (response.getUnixTime() > 0) {
                                TimestampHolder.setTimestamp(response.getUnixTime());
                            }
                            // Result 1 means success. Any other code is forwarded unchanged as the
                            // message's what value, so 0 shows the error view.
                            if (response.getCommand().getGETWALLETDETAILBYTYPE().getResult() == 1) {
                                final List<WalletDetailBean> list = response.getCommand().getGETWALLETDETAILBYTYPE().getList();
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Cleared on the main thread just before regrouping,
                                        // because groupDetailsByDate appends to the list.
                                        details.clear();
                                        groupDetailsByDate(list);
                                    }
                                });
                            } else {
                                handler.sendEmptyMessage(response.getCommand().getGETWALLETDETAILBYTYPE().getResult());
                            }
                        } else {
                            handler.sendEmptyMessage(0);
                        }
                    }

                    @Override
                    public void onStart2() {
                        handler.sendEmptyMessage(0);
                    }

                    @Override
                    public void onFailure2(Request call, IOException e) {
                        handler.sendEmptyMessage(0);
                    }
                });
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_gold_ay_assets_detail_send:
                SendActivity.start(this, title, unit);
                break;
            case R.id.layout_gold_ay_assets_detail_private_key:
                ImportActivity.start(this, unit);
                break;
            case R.id.layout_gold_ay_assets_detail_convert:
                ConvertActivity.start(this, 7, unit);
                break;
            case R.id.layout_top_up_ay_assets_detail_private_key:
                SdrRechangeActivity.startSdrRechangeActivity(this,unit);
                break;
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
