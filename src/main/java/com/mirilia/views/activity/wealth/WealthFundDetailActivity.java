/*
 * Shows the detail screen of one wealth fund, chosen by the gid in the launching intent. It builds
 * a one-command JSON request, posts it on a worker thread and passes the parsed reply to a Handler
 * as a message whose code is the server's result. The Handler fills the header texts, the toolbar
 * title and a list of up to two fund groups, or shows the network error layout. The last
 * successful reply is kept in the response field; the toolbar's right button and the eye toggle
 * read it, so both ignore taps until a load has succeeded. Pull-to-refresh and EventBus events
 * with codes 2 or 3 both rerun the same load.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mirilia.activity.R;
import com.mirilia.application.AppApplication;
import com.mirilia.callback.HttpCallback;
import com.mirilia.api.HttpClient2;
import com.mirilia.model.base.BaseRequestBean;
import com.mirilia.model.base.BaseResponseBean;
import com.mirilia.model.wealth.FundingBean;
import com.mirilia.model.wealth.GetWealthGoodsDetailByGidReqBean;
import com.mirilia.model.wealth.GetWealthGoodsDetailByGidResBean;
import com.mirilia.model.wealth.WealthMessageEvent;
import com.mirilia.utils.ThreadUtils;
import com.mirilia.utils.config.DomainCache;
import com.mirilia.utils.device.ScreenUtils;
import com.mirilia.utils.text.SharedPrefs;
import com.mirilia.utils.TimestampHolder;
import com.mirilia.utils.log.LogHelper;
import com.mirilia.views.activity.base.MangerActivity;
import com.mirilia.views.activity.wealth.transaction.WealthBuyActivity;
import com.mirilia.views.activity.wealth.transaction.WealthSellActivity;
import com.mirilia.views.activity.wealth.widget.WealthTextUtils;
import com.mirilia.views.adapters.wealth.NestedFundingAdapter;
import com.mirilia.views.common.dialog2.LoadingIndicator;
import com.mirilia.views.common.toolbar.AppToolbar;
import com.mirilia.views.web.wealth.WealthProductWebActivity;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

/**
 * The activity is its own View.OnClickListener, so the buy, sell and eye views share one onClick
 * that switches on the view id.
 */
public class WealthFundDetailActivity extends MangerActivity implements View.OnClickListener {

    // gid
    private String fundGid;
    // 账户ID
    private int accountId;

    // 财富返回数据bean
    private BaseResponseBean<GetWealthGoodsDetailByGidResBean> response;

    // toolbar
    private AppToolbar toolbar;
    // 刷新控件
    private RefreshLayout refreshLayout;
    // 基金数据的RV
    private RecyclerView recyclerView;

    // 基金数据适配器
    private NestedFundingAdapter adapter;
    // 转出按钮
    private Button transferOutButton;
    // 转入按钮
    private Button transferButton;
    // 昨日收益
    private TextView yesterdayEarningsView;
    // 收益金额
    private TextView incomeView;
    // 可见按钮
    private ImageView eyeIcon;
    // 总金额
    private TextView totalMoneyView;
    // 总收益
    private TextView grandTotalView;
    // 万份收益
    private TextView millionSharesView;
    // 七日年化
    private TextView annualizedRateView;
    // 总收益 Title
    private TextView grandTotalTitleView;
    // 万份收益Title
    private TextView millionSharesTitleView;
    // 七日年化Title
    private TextView annualizedRateTitleView;

    // RV的数据源
    private List<List<FundingBean>> fundingGroups;

    // 正在加载的View
    private LoadingIndicator loadingView;

    // 网路错误的View
    private View networkErrorLayout;
    // 网络加载失败的图片
    private ImageView networkErrorIcon;

    /**
     * 启动基金详情页面
     */
    public static void start(Activity activity, String gid) {
        Intent intent = new Intent(activity, WealthFundDetailActivity.class);
        // The key "gid" must match the key that onCreate reads back.
        intent.putExtra("gid", gid);
        activity.startActivity(intent);
        // Called right after startActivity so that the given enter and exit animations replace the
        // default transition for this launch.
        activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_not_move);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        accountId = AppApplication.getInstance(this).getAddressBookDoc().getCurrentUid();

        // The gid is null if the launcher did not set it, and loadDetail then sends nothing. The
        // views must exist before listeners are bound and before loadDetail runs, because its
        // results are written into them.
        fundGid = getIntent().getStringExtra("gid");

        // 初始化View
        initViews();
        // 绑定监听器
        bindListeners();
        // 加载数据
        loadDetail();

    }

    /**
     * 初始化View
     */
    private void initViews() {
        // This has to come first, since findViewById returns null for every view below until the
        // layout is inflated.
        setContentView(R.layout.activity_wealth_fund_detail);

        // 网络错误的图片
        networkErrorIcon = (ImageView) findViewById(R.id.iv_public_network_error_icon);
        // Plays the error image as an animated GIF from a drawable resource.
        // DiskCacheStrategy.SOURCE caches the undecoded source data.
        Glide.with(WealthFundDetailActivity.this).load(Integer.valueOf(R.drawable.network_error_gif)).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(networkErrorIcon);

        // toolbar
        toolbar = (AppToolbar) findViewById(R.id.toolbar_wealth_ay_fund_detail);
        LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        linearLayoutParams.setMargins(0, 0, (int) ScreenUtils.dp2px(WealthFundDetailActivity.this, 15.0F), 0);
        // Gives the toolbar's right view a 15dp right margin, converted to pixels and cast to int
        // because setMargins takes pixels.
        toolbar.getRightView().setLayoutParams(linearLayoutParams);
        // 刷新控件
        refreshLayout = (RefreshLayout) findViewById(R.id.refreshlayout_wealth_ay_fund_detail);
        // Only pull-down refresh is used. Loading more and automatic load-more are off because the
        // detail arrives as one response.
        refreshLayout.setEnableAutoLoadMore(false);
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setEnableOverScrollDrag(false);
        // Nested scrolling is enabled so the refresh layout can take part in scrolls of the list
        // nested inside it.
        refreshLayout.setEnableNestedScroll(true);
        // 基金数据的RV
        recyclerView = (RecyclerView) findViewById(R.id.rc_wealth_ay_fund_detail);
        // 转出
        transferOutButton = (Button) findViewById(R.id.btn_wealth_ay_fund_detail_transfer_out);
        // 转入
        transferButton = (Button) findViewById(R.id.btn_wealth_ay_fund_detail_transfer);
        // 昨日收益
        yesterdayEarningsView = (TextView) findViewById(R.id.tv_wealth_ay_fund_detail_yesterday_earnings);
        // 总收益
        grandTotalTitleView = (TextView) findViewById(R.id.tv_wealth_ay_fund_detail_grand_total_title);
        // 万份收益
        millionSharesTitleView = (TextView) findViewById(R.id.tv_wealth_ay_fund_detail_million_shares_title);
        // 七日年化
        annualizedRateTitleView = (TextView) findViewById(R.id.tv_wealth_ay_fund_detail_annualized_rate_title);
        // 收益金额
        incomeView = (TextView) findViewById(R.id.tv_wealth_ay_fund_detail_income);
        // 可见按钮
        this.eyeIcon = (ImageView) findViewById(R.id.iv_wealth_ay_fund_detail_eye);
        // 总金额
        totalMoneyView = (TextView) findViewById(R.id.tv_wealth_ay_fund_detail_total_money);
        // 总收益
        grandTotalView = (TextView) findViewById(R.id.tv_wealth_ay_fund_detail_grand_total);
        // 万份收益
        millionSharesView = (TextView) findViewById(R.id.tv_wealth_ay_fund_detail_million_shares);
        // 七日年化
        annualizedRateView = (TextView) findViewById(R.id.tv_wealth_ay_fund_detail_annualized_rate);

        networkErrorLayout = findViewById(R.id.layout_ay_fund_detail_network_error);

        // 设置RV
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The Handler never reassigns this field. It clears and refills this same list, then calls
        // notifyDataSetChanged on the adapter built from it.
        fundingGroups = new ArrayList<>();
        adapter = new NestedFundingAdapter(fundingGroups);
        recyclerView.setAdapter(adapter);

        // 加载View
        loadingView = new LoadingIndicator(this, R.id.ic_public_network_loading_transparent);

        // 初始化可见按钮状态
        if (SharedPrefs.readBooleanFromFile(this, "EyeOpen", true, "App_Wealth")) {
            // The "EyeOpen" flag in the "App_Wealth" file defaults to true, so amounts start
            // visible on first use. Only the icon is set here; the amounts are filled after the
            // load.
            eyeIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_wealth_deep_show));
        } else {
            eyeIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_wealth_deep_hide));
        }

    }

    /**
     * 绑定监听器
     */
    private void bindListeners() {
        // 注册EventBus
        org.greenrobot.eventbus.EventBus.getDefault().register(this);

        // toolbar
        toolbar.setToolbarListener(new AppToolbar.ToolbarListener() {
            @Override
            public void onBackClick() {
                onBackPressed();
            }

            @Override
            public void onRightClick() {
                // Nothing happens before the first successful load, because the web address comes
                // from the stored response.
                if (response != null) {
                    String h5Url = response.getCommand().getGETWEALTHDETAILBYID().getTop().getWeburl();
                    // The value 3 is passed unchanged to WealthProductWebActivity along with the
                    // address taken from the response's top section.
                    WealthProductWebActivity.startActivity(WealthFundDetailActivity.this, 3, "" + h5Url);
                }
            }

            @Override
            public void onTitleClick() {

            }
        });
        // 刷新控件
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // A pull-down reruns the same request, and the Handler later ends the refresh
                // animation as a success or a failure.
                loadDetail();
            }
        });

        // All three views report their clicks to this activity's onClick.
        transferButton.setOnClickListener(this);
        transferOutButton.setOnClickListener(this);
        eyeIcon.setOnClickListener(this);
    }

    /**
     * 请求基金详情
     */
    private void loadDetail() {
        // With a null or empty gid nothing is shown or sent, so the loading indicator stays hidden
        // and no message reaches the Handler.
        if (!TextUtils.isEmpty(fundGid)) {
            loadingView.show();
            String command = "GETWEALTHDETAILBYID";
            // The envelope lists command names in commandOrder and their count in commandNum. Here
            // one name, "GETWEALTHDETAILBYID", gives a count of 1.
            BaseRequestBean<GetWealthGoodsDetailByGidReqBean> request = new BaseRequestBean<>();
            request.setCommandOrder(new String[] {command});
            request.setCommandNum(request.getCommandOrder().length);
            request.setCommand(new GetWealthGoodsDetailByGidReqBean());

            // GetWealthGoodsDetailByGid is an inner, non-static class, so it is created through
            // the outer command object with the qualified new syntax.
            GetWealthGoodsDetailByGidReqBean.GetWealthGoodsDetailByGid detailByGid = request.getCommand().new GetWealthGoodsDetailByGid();
            detailByGid.setGid(fundGid);
            request.getCommand().setGETWEALTHDETAILBYID(detailByGid);

            // The request is serialized on the calling thread, so the worker only sends a finished
            // string.
            final String requestJson = new Gson().toJson(request);
            // The post runs on a ThreadUtils worker, and results reach the views only through
            // handler messages.
            ThreadUtils.execute(new Runnable() {
                @Override
                public void run() {
                    HttpClient2.post(DomainCache.getActiveDomain().getWealthUrl().toString(), requestJson, new HttpCallback() {
                        @Override
                        public void onSuccess(String result) {
                            LogHelper.logSafely("" + result);
                            // The anonymous TypeToken subclass keeps the generic argument, so Gson
                            // builds a GetWealthGoodsDetailByGidResBean inside the envelope rather
                            // than a plain map.
                            Type jsonType = new TypeToken<BaseResponseBean<GetWealthGoodsDetailByGidResBean>>() {
                            }.getType();
                            // Gson returns null for an empty body, and that case falls to the else
                            // branch below as code 0.
                            BaseResponseBean<GetWealthGoodsDetailByGidResBean> parsed = new Gson().fromJson(result, jsonType);
                            if (parsed != null) {
                                // A positive server time is stored in TimestampHolder; zero or a
                                // negative value leaves the stored time unchanged.
                                if (parsed.getUnixTime() > 0) {
                                    TimestampHolder.setTimestamp(parsed.getUnixTime());
                                }
                                // A reply without the command section counts as a failure and is
                                // reported as code 0, before any result code is read.
                                if (parsed.getCommand() == null || parsed.getCommand().getGETWEALTHDETAILBYID() == null) {
                                    handler.sendEmptyMessage(0);
                                    return;
                                }
                                if (parsed.getCommand().getGETWEALTHDETAILBYID().getResult() == 1) {

                                }
                                // The whole parsed envelope travels as msg.obj so the Handler can
                                // store it in response.
                                handler.sendMessage(handler.obtainMessage(parsed.getCommand().getGETWEALTHDETAILBYID().getResult(), parsed));
                            } else {
                                handler.sendEmptyMessage(0);
                            }
                        }

                        @Override
                        public void onStart2() {
                            handler.sendEmptyMessage(0);

                        }

                        @Override
                        public void onFailure2(Request request, IOException e) {
                            // A transport failure is shown the same way as a bad reply.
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
            case R.id.btn_wealth_ay_fund_detail_transfer_out:
                // 赎回
                WealthSellActivity.startWealthSell(this, fundGid);
                break;
            case R.id.btn_wealth_ay_fund_detail_transfer:
                // 购买
                WealthBuyActivity.start(this, 2, fundGid);
                break;
            // Toggling is ignored until a response exists, because refreshEyeState reads its
            // amounts from it.
            case R.id.iv_wealth_ay_fund_detail_eye:
                // 数据未加载时不处理
                if (response == null) {
                    break;
                }
                // The default of true matches the one used in initViews and in the Handler, so all
                // three readings agree when nothing is stored yet.
                boolean isOpen = SharedPrefs.readBooleanFromFile(this, "EyeOpen", true, "App_Wealth");
                // Saves the inverse of the stored flag. If the flag is true or missing, false is
                // saved and the amounts are redrawn hidden; the next tap saves true again.
                SharedPrefs.putBooleanToFile(this, "EyeOpen", !isOpen, "App_Wealth");
                refreshEyeState(!isOpen);
                break;
        }
    }

    /**
     * 刷新眼睛的状态
     */
    private void refreshEyeState(boolean isOpen) {
        // 可见按钮以及TotalAmount
        WealthTextUtils.setDeepTotalAmountWithIcon(isOpen, this, totalMoneyView, eyeIcon,
                response.getCommand().getGETWEALTHDETAILBYID().getTop().getSymbols(),
                response.getCommand().getGETWEALTHDETAILBYID().getTop().getTotal());
        // 昨日收益
        WealthTextUtils.setTotalAmountText(isOpen, incomeView,
                response.getCommand().getGETWEALTHDETAILBYID().getTop().getSymbols(),
                response.getCommand().getGETWEALTHDETAILBYID().getTop().getLastincome());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in bindListeners. Without it the default EventBus keeps a
        // reference to the destroyed activity and goes on delivering events to it.
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
    }

    @org.greenrobot.eventbus.Subscribe
    public void onEvent(WealthMessageEvent event) {
        // Codes 2 and 3 both force a reload; any other code is ignored.
        switch (event.getWhat()) {
            case 2:
                // autoRefresh plays the refresh animation and triggers the listener set in
                // bindListeners, which calls loadDetail.
                refreshLayout.autoRefresh();
                break;
            case 3:
                refreshLayout.autoRefresh();
                break;
        }
    }


    /**
     * 消息处理
     */
    private Handler handler = new Handler() {
        // As a field initializer with no Looper argument, the Handler is bound to the thread that
        // builds the activity, which is the main thread. These view updates therefore run there,
        // whatever thread sent the message.
        @Override
        public void handleMessage(Message msg) {
            // The message code is the server's result code, or 0 for a failed or unparsable
            // request. Only 1 shows the data; any other code is handled as a network error.
            switch (msg.what) {
                // Besides a transport failure or an unparsable body, code 0 also covers a reply
                // without the command section.
                case 0:
                    // 网络错误
                    loadingView.hide();
                    // finishRefresh(false) ends a running pull-to-refresh as failed. The other
                    // views keep the values from the last successful load while the error layout
                    // is shown.
                    refreshLayout.finishRefresh(false);
                    networkErrorLayout.setVisibility(View.VISIBLE);
                    break;
                case 1:
                    // 数据请求成功
                    response = (BaseResponseBean<GetWealthGoodsDetailByGidResBean>) msg.obj;
                    // From here on response is non-null, which enables the toolbar link and the
                    // eye toggle.
                    loadingView.hide();
                    refreshLayout.finishRefresh(true);
                    networkErrorLayout.setVisibility(View.GONE);
                    toolbar.getTitleView().setText(response.getCommand().getGETWEALTHDETAILBYID().getTop().getTitle() + "");
                    millionSharesTitleView.setText(String.format(getResources().getString(R.string.str_wealth_tens_of_thousands_of_returns),
                            response.getCommand().getGETWEALTHDETAILBYID().getTop().getSymbols() + ""));
                    // The seven-day yield title gets a literal "%" as its format argument, so
                    // String.format inserts the percent sign instead of the resource containing
                    // it.
                    annualizedRateTitleView.setText(String.format(getResources().getString(R.string.str_wealth_on_the_7th_of_the_year_yield), "%"));
                    // The accumulated-income, ten-thousand-share and yesterday titles each take
                    // the currency symbol as their only format argument.
                    grandTotalTitleView.setText(String.format(getResources().getString(R.string.str_wealth_accumulated_income),
                            response.getCommand().getGETWEALTHDETAILBYID().getTop().getSymbols() + ""));

                    yesterdayEarningsView.setText(String.format(getResources().getString(R.string.str_wealth_yesterday_earnings),
                            response.getCommand().getGETWEALTHDETAILBYID().getTop().getSymbols() + ""));
                    // The total-amount pattern takes two arguments, the symbol first and the
                    // amount second.
                    totalMoneyView.setText(String.format(getString(R.string.str_wealth_total_amount),
                            response.getCommand().getGETWEALTHDETAILBYID().getTop().getSymbols() + "", // 货币符号
                            response.getCommand().getGETWEALTHDETAILBYID().getTop().getTotal() + "")); // 总金额

                    // Plain text made of the symbol, a space and the amount. refreshEyeState just
                    // below then applies the stored visibility setting to this view and the total
                    // view.
                    incomeView.setText(response.getCommand().getGETWEALTHDETAILBYID().getTop().getSymbols() + " "
                            + response.getCommand().getGETWEALTHDETAILBYID().getTop().getLastincome());

                    // 初始化可见按钮以及TotalAmount
                    refreshEyeState(SharedPrefs.readBooleanFromFile(WealthFundDetailActivity.this, "EyeOpen", true, "App_Wealth"));

                    // These three values are shown as returned, without a currency symbol.
                    grandTotalView.setText(response.getCommand().getGETWEALTHDETAILBYID().getTop().getTotalincome());
                    millionSharesView.setText(response.getCommand().getGETWEALTHDETAILBYID().getTop().getTtgains());
                    annualizedRateView.setText(response.getCommand().getGETWEALTHDETAILBYID().getTop().getYearyield7());
                    // RV我的基金
                    fundingGroups.clear();

                    // Goods are added first and the other list second, and a null or empty part is
                    // skipped. That gives zero, one or two groups; for example, two goods and an
                    // empty list give one group.
                    if (response.getCommand().getGETWEALTHDETAILBYID().getGoods() != null
                            && response.getCommand().getGETWEALTHDETAILBYID().getGoods().size() > 0) {
                        fundingGroups.add(response.getCommand().getGETWEALTHDETAILBYID().getGoods());
                    }
                    if (response.getCommand().getGETWEALTHDETAILBYID().getList() != null
                            && response.getCommand().getGETWEALTHDETAILBYID().getList().size() > 0) {
                        fundingGroups.add(response.getCommand().getGETWEALTHDETAILBYID().getList());
                    }
                    // The whole list is redrawn because its groups were rebuilt from scratch.
                    adapter.notifyDataSetChanged();
                    break;
                // Any other result code is shown like code 0, and the message is then passed to
                // the base Handler.
                default:
                    loadingView.hide();
                    refreshLayout.finishRefresh(false);
                    networkErrorLayout.setVisibility(View.VISIBLE);
                    super.handleMessage(msg);
                    break;
            }
        }
    };



}
