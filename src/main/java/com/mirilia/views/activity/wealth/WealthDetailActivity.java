/*
 * Shows the detail of one wealth product in one of two modes chosen by the type extra: "gid" looks
 * it up with the GETWEALTHDETAILBYID command, and "type" looks it up with GETWEALTHGOODSDETAIL.
 * onCreate reads the extras, builds the views and listeners, then calls loadData, which serializes
 * a one-command request with Gson and posts it from a background thread. The callback parses the
 * reply into gidResponse or typeResponse and sends the server's result code to the handler, which
 * fills the summary texts and the nested funding list. The EyeOpen flag saved in the App_Wealth
 * preference file decides whether amounts are shown, and pull-to-refresh or a WealthMessageEvent
 * with code 0 reloads the data.
 */
package com.mirilia.views.activity.wealth;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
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
import com.mirilia.model.wealth.FundingBean;
import com.mirilia.model.wealth.GetWealthGoodsDetailByGidReqBean;
import com.mirilia.model.wealth.GetWealthGoodsDetailByGidResBean;
import com.mirilia.model.wealth.GetWealthGoodsDetailReqBean;
import com.mirilia.model.wealth.GetWealthGoodsDetailResBean;
import com.mirilia.model.wealth.WealthMessageEvent;
import com.mirilia.utils.ThreadUtils;
import com.mirilia.utils.TimestampHolder;
import com.mirilia.utils.config.DomainCache;
import com.mirilia.utils.log.LogHelper;
import com.mirilia.utils.text.SharedPrefs;
import com.mirilia.views.activity.base.MangerActivity;
import com.mirilia.views.activity.wealth.transaction.WealthBuyActivity;
import com.mirilia.views.activity.wealth.transaction.WealthSellActivity;
import com.mirilia.views.activity.wealth.transaction.WealthTransferActivity;
import com.mirilia.views.activity.wealth.transaction.WealthTransferOutActivity;
import com.mirilia.views.activity.wealth.widget.WealthTextUtils;
import com.mirilia.views.adapters.wealth.NestedFundingAdapter;
import com.mirilia.views.common.dialog2.LoadingDialog2;
import com.mirilia.views.common.toolbar.AppToolbar;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

/**
 * 理财产品详情页
 */

public class WealthDetailActivity extends MangerActivity implements View.OnClickListener {

    private ImageView networkErrorIcon;
    /**
     * Intent key for the mode extra; start writes it and onCreate reads it back under the same
     * name.
     */
    private static final String TYPE = "type";
    private int addressBookDocId;
    /**
     * Identifier sent to the server: the gid in "gid" mode, the type field in "type" mode. When it
     * is empty, no request is made.
     */
    private String value;
    private String type;
    /**
     * Passed unchanged to the buy, sell and transfer screens in onClick; it comes from the "gid"
     * extra, not from value.
     */
    private String gid;
    private String title;
    /**
     * Last parsed replies, written in the network callbacks and read by the handler and
     * setAmountsVisible. Only the one matching the mode is ever filled, and a reply without its
     * command section is stored as null.
     */
    private BaseResponseBean<GetWealthGoodsDetailResBean> typeResponse;
    private BaseResponseBean<GetWealthGoodsDetailByGidResBean> gidResponse;

    private RecyclerView recyclerView;
    private  NestedFundingAdapter adapter;
    /**
     * Same list instance handed to NestedFundingAdapter, so the handler refreshes the screen by
     * mutating it in place rather than replacing it.
     */
    private List<List<FundingBean>> fundingLists;

    private View networkErrorLayout;

    private AppToolbar toolbar;
    private RefreshLayout refreshLayout;
    private LoadingDialog2 loadingDialog;
    private Button transferOutButton, transferButton;//转出 转入
    private ImageView eyeIcon;
    private TextView yesterdayEarnings, totalMoney, grandTotal, millionShares, annualizedRate, incomeText;
    private TextView grandTotalTitle, millionSharesTitle, annualizedRateTitle;


    /**
     * The handler is created in a field initializer, so it runs on the thread that builds the
     * activity. The network callbacks pass their outcome to it as the message code, which is the
     * server's result value. 1 renders the loaded detail, 0 shows the network error layout, and
     * any other result goes to the default branch, which only closes the loading dialog and ends
     * the refresh.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    loadingDialog.dismiss();
                    refreshLayout.finishRefresh(true);
                    networkErrorLayout.setVisibility(View.GONE);

                    // Both branches differ only in which reply they read. Result 1 is only sent
                    // when the matching reply is non-null, so the chained getters here start from
                    // a parsed command.
                    if(type.equals("gid")){//测款地
                        millionSharesTitle.setText(String.format(getResources().getString(R.string.str_wealth_tens_of_thousands_of_returns),
                                gidResponse.getCommand().getGETWEALTHDETAILBYID().getTop().getSymbols() + ""));
                        // The percent sign is passed as a format argument, so it does not have to
                        // appear as a literal in the string resource.
                        annualizedRateTitle.setText(String.format(getResources().getString(R.string.str_wealth_on_the_7th_of_the_year_yield), "%"));
                        grandTotalTitle.setText(String.format(getResources().getString(R.string.str_wealth_accumulated_income),
                                gidResponse.getCommand().getGETWEALTHDETAILBYID().getTop().getSymbols() + ""));
                        yesterdayEarnings.setText(String.format(getResources().getString(R.string.str_wealth_yesterday_earnings),
                                gidResponse.getCommand().getGETWEALTHDETAILBYID().getTop().getSymbols() + ""));
                        // totalMoney and incomeText get plain values here, then setAmountsVisible
                        // passes the same symbol and amounts to WealthTextUtils together with the
                        // saved visibility flag.
                        totalMoney.setText(String.format(getString(R.string.str_wealth_total_amount),
                                gidResponse.getCommand().getGETWEALTHDETAILBYID().getTop().getSymbols() + "",
                                gidResponse.getCommand().getGETWEALTHDETAILBYID().getTop().getTotal() + ""));
                        incomeText.setText(gidResponse.getCommand().getGETWEALTHDETAILBYID().getTop().getSymbols() + " "
                                + gidResponse.getCommand().getGETWEALTHDETAILBYID().getTop().getLastincome());
                    //按保存的设置显示或隐藏金额
                        boolean eyeVisible = SharedPrefs.readBooleanFromFile(WealthDetailActivity.this, "EyeOpen", true, "App_Wealth");
                        setAmountsVisible(eyeVisible);
                        grandTotal.setText(gidResponse.getCommand().getGETWEALTHDETAILBYID().getTop().getTotalincome());//累计收益
                        millionShares.setText(gidResponse.getCommand().getGETWEALTHDETAILBYID().getTop().getTtgains());//万份收益
                        annualizedRate.setText(gidResponse.getCommand().getGETWEALTHDETAILBYID().getTop().getYearyield7());//七日年化收益率
                        // Rebuilds the rows from scratch: goods first, then list, each added only
                        // when non-empty. For example, with 3 goods and an empty list,
                        // fundingLists holds one sublist of 3.
                        fundingLists.clear();
                        if(gidResponse.getCommand().getGETWEALTHDETAILBYID().getGoods() != null &&
                                gidResponse.getCommand().getGETWEALTHDETAILBYID().getGoods().size() > 0)
                            fundingLists.add(gidResponse.getCommand().getGETWEALTHDETAILBYID().getGoods());
                        if(gidResponse.getCommand().getGETWEALTHDETAILBYID().getList() != null &&
                                gidResponse.getCommand().getGETWEALTHDETAILBYID().getList().size() > 0)
                            fundingLists.add(gidResponse.getCommand().getGETWEALTHDETAILBYID().getList());
                        adapter.notifyDataSetChanged();
                    }else if(type.equals("type")){//投资地
                        // Same rendering as the gid branch, reading the GETWEALTHGOODSDETAIL
                        // section of typeResponse instead.
                        millionSharesTitle.setText(String.format(getResources().getString(R.string.str_wealth_tens_of_thousands_of_returns),
                                typeResponse.getCommand().getGETWEALTHGOODSDETAIL().getTop().getSymbols() + ""));
                        annualizedRateTitle.setText(String.format(getResources().getString(R.string.str_wealth_on_the_7th_of_the_year_yield), "%"));
                        grandTotalTitle.setText(String.format(getResources().getString(R.string.str_wealth_accumulated_income),
                                typeResponse.getCommand().getGETWEALTHGOODSDETAIL().getTop().getSymbols() + ""));
                        yesterdayEarnings.setText(String.format(getResources().getString(R.string.str_wealth_yesterday_earnings),
                                typeResponse.getCommand().getGETWEALTHGOODSDETAIL().getTop().getSymbols() + ""));
                        totalMoney.setText(String.format(getString(R.string.str_wealth_total_amount),
                                typeResponse.getCommand().getGETWEALTHGOODSDETAIL().getTop().getSymbols() + "",
                                typeResponse.getCommand().getGETWEALTHGOODSDETAIL().getTop().getTotal() + ""));
                        incomeText.setText(typeResponse.getCommand().getGETWEALTHGOODSDETAIL().getTop().getSymbols() + " "
                                + typeResponse.getCommand().getGETWEALTHGOODSDETAIL().getTop().getLastincome());
                        //按保存的设置显示或隐藏金额
                        boolean eyeVisible = SharedPrefs.readBooleanFromFile(WealthDetailActivity.this, "EyeOpen", true, "App_Wealth");
                        setAmountsVisible(eyeVisible);
                        grandTotal.setText(typeResponse.getCommand().getGETWEALTHGOODSDETAIL().getTop().getTotalincome());//累计收益
                        millionShares.setText(typeResponse.getCommand().getGETWEALTHGOODSDETAIL().getTop().getTtgains());//万份收益
                        annualizedRate.setText(typeResponse.getCommand().getGETWEALTHGOODSDETAIL().getTop().getYearyield7());//七日年化收益率
                        fundingLists.clear();
                        if(typeResponse.getCommand().getGETWEALTHGOODSDETAIL().getGoods() != null &&
                                typeResponse.getCommand().getGETWEALTHGOODSDETAIL().getGoods().size() > 0)
                            fundingLists.add(typeResponse.getCommand().getGETWEALTHGOODSDETAIL().getGoods());
                        if(typeResponse.getCommand().getGETWEALTHGOODSDETAIL().getList() != null &&
                                typeResponse.getCommand().getGETWEALTHGOODSDETAIL().getList().size() > 0)
                            fundingLists.add(typeResponse.getCommand().getGETWEALTHGOODSDETAIL().getList());
                        adapter.notifyDataSetChanged();
                    }

                    break;
                // Sent for an unusable reply or a request failure; the refresh ends as failed and
                // the error layout covers the list.
                case 0:
                    loadingDialog.dismiss();
                    refreshLayout.finishRefresh(false);
                    // 显示没有网络
                    networkErrorLayout.setVisibility(View.VISIBLE);
                    break;
                // Any other server result code lands here, for example 2: the dialog and refresh
                // stop but the previous content stays as it was.
                default:
                    loadingDialog.dismiss();
                    refreshLayout.finishRefresh(false);
                    super.handleMessage(msg);
            }
        }
    };

    /**
     * Use this to open the screen. The slide-in animation is applied right after startActivity.
     */
    public static void start(Activity activity, String startReason, String type, String Gvalue, String title) {
        Intent intent = new Intent(activity, WealthDetailActivity.class);
        intent.putExtra(TYPE, type);
        intent.putExtra("value", Gvalue);
        // The title argument is stored under "gid" and startReason under "title". So the fourth
        // argument is what the transaction screens later receive, and the first is shown in the
        // toolbar.
        intent.putExtra("gid", title);
        intent.putExtra("title", startReason);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_not_move);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read from the application's address book document at creation time.
        addressBookDocId = AppApplication.getInstance(this).getAddressBookDoc().getCurrentUid();//APP中储存的登录者用户档案
        value = getIntent().getStringExtra("value");
        type = getIntent().getStringExtra(TYPE);
        gid = getIntent().getStringExtra("gid");
        title = getIntent().getStringExtra("title");
        // Order matters: the extras must be read before initViews, which uses type and title.
        // Views and the loading dialog must exist before initListeners attaches to them and before
        // loadData shows the dialog.
        initViews();
        initListeners();
        loadData();
    }

    private void loadData() {
        // Only "gid" and "type" trigger a request; any other mode value leaves the screen without
        // a load.
        if (type.equals("gid")) {
            loadGoodsDetailByGid();
        }else if(type.equals("type")){
            loadGoodsDetailByType();
        }
    }

    private void initViews() {
        setContentView(R.layout.activity_wealth_detail);
        networkErrorIcon = (ImageView) findViewById(R.id.iv_public_network_error_icon);
        // 加载网络错误图片
        Glide.with(this)
                .load(Integer.valueOf(R.drawable.network_error_gif))
                .asGif()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(networkErrorIcon);
        toolbar = (AppToolbar) findViewById(R.id.toolbar_wealth_ay_detail);
        // Concatenating with an empty string means a missing title extra is shown as the text
        // "null" instead of throwing.
        toolbar.getTitleView().setText(title + "");
        refreshLayout = (RefreshLayout) findViewById(R.id.refreshlayout_wealth_ay_detail);
        refreshLayout.setEnableAutoLoadMore(false);
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setEnableOverScrollDrag(false);
        refreshLayout.setEnableNestedScroll(true);
        recyclerView = (RecyclerView) findViewById(R.id.rc_wealth_ay_detail);
        networkErrorLayout = findViewById(R.id.layout_ay_detail_network_error);
        transferOutButton = (Button) findViewById(R.id.btn_wealth_ay_detail_transfer_out);
        transferButton = (Button) findViewById(R.id.btn_wealth_ay_detail_transfer);
        // Any mode other than "gid" gets the transfer labels, matching onClick, which also treats
        // every non-"gid" mode as the transfer case.
        if (type.equals("gid")){//测款地--卖出/买入
            transferOutButton.setText(getResources().getString(R.string.str_wealth_sell));
            transferButton.setText(getResources().getString(R.string.str_wealth_buy));
        }else {//投资地--转出/转入
            transferOutButton.setText(getResources().getString(R.string.str_wealth_title_transfer_out));
            transferButton.setText(getResources().getString(R.string.str_wealth_title_transfer_in));
        }
        yesterdayEarnings = (TextView) findViewById(R.id.tv_wealth_ay_detail_yesterday_earnings);
        grandTotalTitle = (TextView) findViewById(R.id.tv_wealth_ay_detail_grand_total_title);
        millionSharesTitle = (TextView) findViewById(R.id.tv_wealth_ay_detail_million_shares_title);
        annualizedRateTitle = (TextView) findViewById(R.id.tv_wealth_ay_detail_annualized_rate_title);
        incomeText = (TextView) findViewById(R.id.tv_wealth_ay_detail_income);
        eyeIcon = (ImageView) findViewById(R.id.iv_wealth_ay_detail_eye);
        totalMoney = (TextView) findViewById(R.id.tv_wealth_ay_detail_total_money);
        grandTotal = (TextView) findViewById(R.id.tv_wealth_ay_detail_grand_total);
        millionShares = (TextView) findViewById(R.id.tv_wealth_ay_detail_million_shares);
        annualizedRate = (TextView) findViewById(R.id.tv_wealth_ay_detail_annualized_rate);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        fundingLists = new ArrayList<>();
        // The adapter keeps this list, so it must not be reassigned later or the adapter would
        // stop seeing updates.
        adapter = new NestedFundingAdapter(fundingLists);
        recyclerView.setAdapter(adapter);
        loadingDialog = new LoadingDialog2(this);
        // Amounts default to visible (true) when the flag has never been saved; only the icon is
        // set here, because no amounts exist before the first load.
        if (SharedPrefs.readBooleanFromFile(this, "EyeOpen", true, "App_Wealth")) {
            eyeIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_wealth_show));
        } else {
            eyeIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_wealth_hide));
        }
    }


    private void initListeners() {
        // Registered here and unregistered in onDestroy, so the activity receives
        // WealthMessageEvent for its whole lifetime.
        EventBus.getDefault().register(this);
        toolbar.setToolbarListener(new AppToolbar.ToolbarListener() {
            @Override
            public void onBackClick() {
                onBackPressed();
            }

            @Override
            public void onTitleClick() {

            }

            @Override
            public void onRightClick() {

            }
        });
        // A pull re-runs the same mode-specific load. The handler's finishRefresh call ends the
        // spinner.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshlayout) {
                loadData();
            }
        });


        transferButton.setOnClickListener(this);//买入/转入按键
        transferOutButton.setOnClickListener(this);
        eyeIcon.setOnClickListener(this);
    }

    /**
     * 此方法根据数据中的type到服务器获取信息
     * 根据不同的value去获取不同的数据
     */
    private void loadGoodsDetailByType() {
        // With an empty value nothing is shown or sent.
        if (!TextUtils.isEmpty(value)) {
            loadingDialog.show();
            BaseRequestBean<GetWealthGoodsDetailReqBean> request = new BaseRequestBean<>();//本层用了一个泛型
            // The request names its commands in order, and commandNum is the count of those names,
            // here 1.
            String[] order = {"GETWEALTHGOODSDETAIL"};
            request.setCommandOrder(order);
            request.setCommandNum(request.getCommandOrder().length);
            request.setCommand(new GetWealthGoodsDetailReqBean());//把泛型放在了数据层
            // The detail type is an inner class of the request bean, so it has to be created
            // through the command instance the request already holds.
            GetWealthGoodsDetailReqBean.GetWealthGoodsDetail detail1 = request.getCommand().new GetWealthGoodsDetail();
            detail1.setType(value);
            request.getCommand().setGETWEALTHGOODSDETAIL(detail1);
            // Serialized on the calling thread, so the background task only captures the finished
            // string.
            final String json = new Gson().toJson(request);//put into server
            // The HTTP post runs on ThreadUtils' thread. Every callback outcome is handed to the
            // handler instead of touching views directly.
            ThreadUtils.execute(new Runnable() {
                @Override
                public void run() {
                    HttpClient2.post(DomainCache.getActiveDomain().getApiUrl().toString(), json, new HttpCallback() {
                        @Override
                        public void onSuccess(String s) {
                            LogHelper.logSafely("" + s);
                            // The TypeToken keeps the full generic type so Gson builds
                            // GetWealthGoodsDetailResBean for the command instead of a plain map.
                            // This local named type hides the activity's type field inside the
                            // callback.
                            Type type = new TypeToken<BaseResponseBean<GetWealthGoodsDetailResBean>>() {
                            }.getType();
                            typeResponse = new Gson().fromJson(s, type);
                            // A reply with no command or no GETWEALTHGOODSDETAIL section is
                            // treated as no reply, so the handler never sees a half-filled
                            // response.
                            if (typeResponse != null && (typeResponse.getCommand() == null || typeResponse.getCommand().getGETWEALTHGOODSDETAIL() == null))
                                typeResponse = null;
                            if (typeResponse != null) {
                                // A positive server time is passed to TimestampHolder; zero or
                                // negative is ignored.
                                if (typeResponse.getUnixTime() > 0)
                                    TimestampHolder.setTimestamp(typeResponse.getUnixTime());
                                if (typeResponse.getCommand().getGETWEALTHGOODSDETAIL().getResult() == 1) {
                                    // 获取数据成功

                                }
                                // The server's result code becomes the message code directly: 1
                                // renders, 0 shows the network error, and anything else goes to
                                // the handler's default branch.
                                handler.sendEmptyMessage(typeResponse.getCommand().getGETWEALTHGOODSDETAIL().getResult());
                            } else {
                                // 获取数据失败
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
    }

    /**
     * 此方法根据数据中的gid到服务器获取信息
     */
    private void loadGoodsDetailByGid() {//加载测款类型
        // Mirrors loadGoodsDetailByType, but sends value as the gid of a GETWEALTHDETAILBYID
        // command and stores the reply in gidResponse.
        if (!TextUtils.isEmpty(value)) {
            loadingDialog.show();
            BaseRequestBean<GetWealthGoodsDetailByGidReqBean> request = new BaseRequestBean<>();
            String[] order = {"GETWEALTHDETAILBYID"};
            request.setCommandOrder(order);
            request.setCommandNum(request.getCommandOrder().length);
            request.setCommand(new GetWealthGoodsDetailByGidReqBean());
            // Created through the command instance because it is an inner class of the request
            // bean.
            GetWealthGoodsDetailByGidReqBean.GetWealthGoodsDetailByGid detail1 = request.getCommand().new GetWealthGoodsDetailByGid();
            detail1.setGid(value);
            request.getCommand().setGETWEALTHDETAILBYID(detail1);
            final String json = new Gson().toJson(request);//put into server
            ThreadUtils.execute(new Runnable() {
                @Override
                public void run() {
                    HttpClient2.post(DomainCache.getActiveDomain().getApiUrl().toString(), json, new HttpCallback() {
                        @Override
                        public void onSuccess(String s) {
                            LogHelper.logSafely("" + s);
                            Type type = new TypeToken<BaseResponseBean<GetWealthGoodsDetailByGidResBean>>() {
                            }.getType();
                            gidResponse = new Gson().fromJson(s, type);
                            // A missing command or GETWEALTHDETAILBYID section turns the reply
                            // into null, which is reported as result 0.
                            if (gidResponse != null && (gidResponse.getCommand() == null || gidResponse.getCommand().getGETWEALTHDETAILBYID() == null))
                                gidResponse = null;
                            if (gidResponse != null) {
                                if (gidResponse.getUnixTime() > 0)
                                    TimestampHolder.setTimestamp(gidResponse.getUnixTime());
                                if (gidResponse.getCommand().getGETWEALTHDETAILBYID().getResult() == 1) {
                                    // 获取数据成功

                                }
                                // As in the type load, the result code is forwarded unchanged as
                                // the handler's message code.
                                handler.sendEmptyMessage(gidResponse.getCommand().getGETWEALTHDETAILBYID().getResult());
                            } else {
                                // 获取数据失败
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
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_wealth_ay_detail_transfer:// 买入/转入
                // "gid" mode opens buy and sell. Every other mode opens transfer in and transfer
                // out, and both paths pass the gid field.
                if (type.equals("gid")) {//gid一按买入即可
                    WealthBuyActivity.start(WealthDetailActivity.this, gid);
                } else //投资地转入gid
                    WealthTransferActivity.start(WealthDetailActivity.this, gid);
                break;
            case R.id.btn_wealth_ay_detail_transfer_out:// 卖出/转出
                if (type.equals("gid")) {
                    WealthSellActivity.startWealthSell(WealthDetailActivity.this, gid);
                } else //type转出
                    WealthTransferOutActivity.start(WealthDetailActivity.this, gid);
                break;
            case R.id.iv_wealth_ay_detail_eye:
                // Reads the same flag with the same default of true as initViews, so the first tap
                // turns amounts off.
                boolean isOpen = SharedPrefs.readBooleanFromFile(this, "EyeOpen", true, "App_Wealth");
                // Toggle the value and write it back.
                boolean visible = !isOpen;
                SharedPrefs.putBooleanToFile(this, "EyeOpen", visible, "App_Wealth");
                // Example: saved true, so false is written and setAmountsVisible(false) is called.
                // Before any reply has loaded, the flag is saved but nothing on screen changes
                // until the next render.
                setAmountsVisible(!isOpen);
                break;
            default:
                break;
        }
    }

    private void setAmountsVisible(boolean visible) {
        // Called from both the handler and the eye toggle. It returns early while no reply is
        // stored, and does nothing for a mode other than "gid" or "type".
        if (type.equals("gid")) {
            // 数据尚未加载时无金额可显示
            if (gidResponse == null) {
                return;
            }
            // Both the total and the last income are routed through WealthTextUtils with the same
            // flag, so they are shown or hidden together; the eye icon view is passed along with
            // the total.
            WealthTextUtils.setTotalAmountWithIcon(visible, this, totalMoney, eyeIcon,
                    gidResponse.getCommand().getGETWEALTHDETAILBYID().getTop().getSymbols(),
                    gidResponse.getCommand().getGETWEALTHDETAILBYID().getTop().getTotal());
            WealthTextUtils.setTotalAmountText(visible, incomeText,
                    gidResponse.getCommand().getGETWEALTHDETAILBYID().getTop().getSymbols(),
                    gidResponse.getCommand().getGETWEALTHDETAILBYID().getTop().getLastincome());
        } else if(type.equals("type")){
            if (typeResponse == null) {
                return;
            }
            WealthTextUtils.setTotalAmountWithIcon(visible, this, totalMoney, eyeIcon,
                    typeResponse.getCommand().getGETWEALTHGOODSDETAIL().getTop().getSymbols(),
                    typeResponse.getCommand().getGETWEALTHGOODSDETAIL().getTop().getTotal());
            WealthTextUtils.setTotalAmountText(visible, incomeText,
                    typeResponse.getCommand().getGETWEALTHGOODSDETAIL().getTop().getSymbols(),
                    typeResponse.getCommand().getGETWEALTHGOODSDETAIL().getTop().getLastincome());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in initListeners; after this the activity receives no more
        // events.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Uses EventBus's default thread mode, so it runs on the thread that posted the event. Code 0
     * starts refreshLayout's automatic refresh, which reaches the refresh listener set in
     * initListeners and reloads through loadData; other codes are ignored.
     */
    @Subscribe
    public void onEvent(WealthMessageEvent event) {
        switch (event.getWhat()) {
            case 0:
                refreshLayout.autoRefresh();
                break;
            default:
                break;
        }
    }

}
