/*
 * Shows the detail screen for one wealth product type, which is passed in the launching intent. It
 * posts a one-command JSON request on a background thread, parses the reply with Gson and turns
 * the outcome into a message code for a main-thread Handler. Code 1 fills the header text views
 * and the sectioned list adapter from the stored reply. Code 0 shows the network error layout, and
 * any other code only stops the loading and refresh indicators. The response field is shared by
 * the network callback, the handler, the eye toggle and setAmountsVisible, so amounts can be
 * redrawn only once a parsed reply is held. Pull-to-refresh reruns the same load, and the
 * destroyed flag plus clearing queued messages keep a late reply from touching views after
 * teardown.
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
import com.mirilia.model.wealth.GetWealthGoodsDetailReqBean;
import com.mirilia.model.wealth.GetWealthGoodsDetailResBean;
import com.mirilia.utils.ThreadUtils;
import com.mirilia.utils.TimestampHolder;
import com.mirilia.utils.config.DomainCache;
import com.mirilia.utils.log.LogHelper;
import com.mirilia.utils.text.SharedPrefs;
import com.mirilia.views.activity.base.MangerActivity;
import com.mirilia.views.activity.wealth.widget.WealthTextUtils;
import com.mirilia.views.adapters.wealth.NestedFundingAdapter;
import com.mirilia.views.common.dialog2.LoadingIndicator;
import com.mirilia.views.common.toolbar.AppToolbar;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

public class WealthOtherDetailActivity extends MangerActivity implements View.OnClickListener {
    private AppToolbar toolbar;

    private RefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private NestedFundingAdapter adapter;

    /**
     * This outer list is handed to the adapter by reference, and each inner list is one section.
     * The handler refills it in place and calls notifyDataSetChanged rather than creating a new
     * adapter. It holds at most two groups: goods, then list, each added only when non-empty.
     */
    private List<List<FundingBean>> fundingGroups;

    private Button transferOutButton;
    private Button transferButton;
    private TextView yesterdayEarningsView;
    private TextView incomeView;
    private ImageView eyeView;
    private TextView totalMoneyView;
    private TextView grandTotalView;
    private TextView millionSharesView;
    private TextView annualizedRateView;

    private TextView grandTotalTitleView;
    private TextView millionSharesTitleView;
    private TextView annualizedRateTitleView;

    private LoadingIndicator loadingView;
    private View networkErrorLayout;
    private ImageView networkErrorIcon;

    /**
     * The last parsed reply. It is written on the network callback thread and read by the handler
     * on the main thread after a message is posted. It stays null until a reply parses.
     */
    private BaseResponseBean<GetWealthGoodsDetailResBean> response;
    /**
     * If this product type is empty or missing, loadDetail sends nothing, so the screen keeps its
     * empty layout.
     */
    private String type;
    private String title;
    /**
     * Read once in onCreate and not read again in this class.
     */
    private int addressBookState;
    /**
     * Set in onDestroy and checked first in handleMessage, so a reply that arrives after teardown
     * changes no views.
     */
    private boolean destroyed;

    /**
     * Puts the title and type extras that onCreate reads back, then slides the new screen in while
     * the caller's screen stays still.
     */
    public static void start(Activity activity, String title, String type){
        Intent checkIntent = new Intent(activity, WealthOtherDetailActivity.class);
        checkIntent.putExtra("title", title);
        checkIntent.putExtra("type", type);
        activity.startActivity(checkIntent);
        activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_not_move);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Extras must be read before initViews, because initViews writes the title into the
        // toolbar. Views and listeners must exist before loadDetail shows the loading indicator
        // and the handler writes to them.
        super.onCreate(savedInstanceState);
        addressBookState = AppApplication.getInstance(this).getAddressBookDoc().getCurrentUid();
        type = getIntent().getStringExtra("type");
        title = getIntent().getStringExtra("title");
        initViews();
        initListeners();
        loadDetail();
    }

    private void initViews() {
        setContentView(R.layout.activity_wealth_other_detail);

        networkErrorIcon = (ImageView) findViewById(R.id.iv_public_network_error_icon);
        // The error GIF is loaded up front so it is already playing whenever code 0 reveals the
        // error layout.
        Glide
                .with(this)
                .load(Integer.valueOf(R.drawable.network_error_gif))
                .asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(networkErrorIcon);

        toolbar = (AppToolbar) findViewById(R.id.toolbar_wealth_ay_other_detail);
        // Concatenating with "" makes a missing title extra show as the text "null" instead of
        // passing null to setText.
        toolbar.getTitleView().setText("" + title);

        refreshLayout = (RefreshLayout) findViewById(R.id.refreshlayout_wealth_ay_other_detail);
        // Only pull-to-refresh is used here. Nested scroll lets the refresh header cooperate with
        // the RecyclerView inside it.
        refreshLayout.setEnableAutoLoadMore(false);
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setEnableOverScrollDrag(false);
        refreshLayout.setEnableNestedScroll(true);

        recyclerView = (RecyclerView)findViewById(R.id.rc_wealth_ay_other_detail);

        transferOutButton = (Button)findViewById(R.id.btn_wealth_ay_other_detail_transfer_out);
        transferButton = (Button)findViewById(R.id.btn_wealth_ay_other_detail_transfer);
        yesterdayEarningsView = (TextView)findViewById(R.id.tv_wealth_ay_other_detail_yesterday_earnings);
        incomeView = (TextView)findViewById(R.id.tv_wealth_ay_other_detail_income);
        eyeView = (ImageView)findViewById(R.id.iv_wealth_ay_other_detail_eye);
        grandTotalTitleView = (TextView)findViewById(R.id.tv_wealth_ay_other_detail_grand_total_title);
        millionSharesTitleView = (TextView)findViewById(R.id.tv_wealth_ay_other_detail_million_shares_title);
        annualizedRateTitleView = (TextView)findViewById(R.id.tv_wealth_ay_other_detail_annualized_rate_title);
        totalMoneyView = (TextView)findViewById(R.id.tv_wealth_ay_other_detail_total_money);
        grandTotalView = (TextView)findViewById(R.id.tv_wealth_ay_other_detail_grand_total);
        millionSharesView = (TextView)findViewById(R.id.tv_wealth_ay_other_detail_million_shares);
        annualizedRateView = (TextView)findViewById(R.id.tv_wealth_ay_other_detail_annualized_rate);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        networkErrorLayout = findViewById(R.id.layout_ay_other_detail_network_error);

        // The adapter keeps this same list instance, so it must be mutated and never reassigned.
        fundingGroups = new ArrayList<>();
        adapter = new NestedFundingAdapter(fundingGroups);
        recyclerView.setAdapter(adapter);

        loadingView = new LoadingIndicator(this, R.id.ic_public_network_loading_transparent);
    }

    private void initListeners(){
        transferButton.setOnClickListener(this);
        transferOutButton.setOnClickListener(this);
        eyeView.setOnClickListener(this);

        toolbar.setToolbarListener(new AppToolbar.ToolbarListener() {
            @Override
            public void onBackClick() {
                onBackPressed();
            }

            @Override
            public void onRightClick() {}

            @Override
            public void onTitleClick() {}
        });

        // Each pull reruns loadDetail. The handler ends the refresh with finishRefresh(true) on
        // code 1 and false on every other code.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                loadDetail();
            }
        });
    }

    /**
     * 加载详情页
     */
    private void loadDetail() {
        // The request holds a one-element command order, so commandNum is 1, plus a command object
        // carrying the type. It is serialized on the calling thread and sent on a ThreadUtils
        // thread.
        if (!TextUtils.isEmpty(type)){
            loadingView.show();
            BaseRequestBean<GetWealthGoodsDetailReqBean> request = new BaseRequestBean<>();
            request.setCommandOrder(new String[] {"GETWEALTHGOODSDETAIL"});
            request.setCommandNum(request.getCommandOrder().length);
            request.setCommand(new GetWealthGoodsDetailReqBean());
            // GetWealthGoodsDetail is an inner class, so it needs the enclosing command object and
            // is built with request.getCommand().new.
            GetWealthGoodsDetailReqBean.GetWealthGoodsDetail getWealthGoodsDetail = request.getCommand().new GetWealthGoodsDetail();
            getWealthGoodsDetail.setType(type);
            request.getCommand().setGETWEALTHGOODSDETAIL(getWealthGoodsDetail);
            final String json = new Gson().toJson(request);
            ThreadUtils.execute(new Runnable() {
                @Override
                public void run() {
                    // Each callback path only posts a code to the handler, so all view work
                    // happens on the main thread in handleMessage.
                    HttpClient2.sendRequest(DomainCache.getActiveDomain().getServerUrl().toString(), json, new HttpCallback() {
                        @Override
                        public void onSuccess(String json) {
                            LogHelper.logSafely( "" + json);
                            // The TypeToken keeps the full generic type so Gson builds a nested
                            // GetWealthGoodsDetailResBean rather than maps. This local Type
                            // shadows the type field inside the callback.
                            Type type = new TypeToken<BaseResponseBean<GetWealthGoodsDetailResBean>>() { }.getType();
                            response= new Gson().fromJson(json, type);
                            if (response != null){
                                // Only a positive server time updates the shared TimestampHolder;
                                // a zero or absent time keeps the previous value.
                                if(response.getUnixTime() > 0){
                                    TimestampHolder.setTimestamp(response.getUnixTime());
                                }
                                // A reply that parses but lacks the command or the detail section
                                // is treated like a failure and posts code 0.
                                if (response.getCommand() == null || response.getCommand().getGETWEALTHGOODSDETAIL() == null){
                                    handler.sendEmptyMessage(0);
                                    return;
                                }
                                if (response.getCommand().getGETWEALTHGOODSDETAIL().getResult() == 1){

                                }
                                // The server result is used directly as the message code. 1
                                // renders the data and 0 shows the error layout. Any other value
                                // reaches the default branch, which only ends the loading.
                                handler.sendEmptyMessage(response.getCommand().getGETWEALTHGOODSDETAIL().getResult());
                            } else {
                                // A null parse result, for example from an empty body, also posts
                                // code 0.
                                handler.sendEmptyMessage(0);
                            }
                        }

                        @Override
                        public void onStart2() {
                            // A start notification posts code 0, which hides the loading indicator
                            // and shows the error layout. A later code 1 sets that layout to GONE
                            // again.
                            handler.sendEmptyMessage(0);
                        }

                        @Override
                        public void onFailure2(Request call, IOException e) {
                            // A transport failure maps to code 0, the same as a bad reply.
                            handler.sendEmptyMessage(0);
                        }
                    });
                }
            });
        }
    }

    /**
     * This Handler is created without a Looper argument, so it binds to the thread that builds the
     * activity, the main thread, and handleMessage runs there.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if (destroyed) {
                return;
            }
            switch (msg.what){
                case 1:
                    refreshLayout.finishRefresh(true);
                    loadingView.hide();
                    networkErrorLayout.setVisibility(View.GONE);
                    // The top section's currency symbol is inserted into three title formats. The
                    // yield title gets a literal "%" argument instead. Case 1 reads getTop()
                    // throughout, so it needs the reply's top section present.
                    millionSharesTitleView.setText(String.format(getResources().getString(R.string.str_wealth_tens_of_thousands_of_returns), "" + response.getCommand().getGETWEALTHGOODSDETAIL().getTop().getSymbols()));
                    annualizedRateTitleView.setText(String.format(getResources().getString(R.string.str_wealth_on_the_7th_of_the_year_yield), "%"));
                    grandTotalTitleView.setText(String.format(getResources().getString(R.string.str_wealth_accumulated_income), "" + response.getCommand().getGETWEALTHGOODSDETAIL().getTop().getSymbols()));
                    yesterdayEarningsView.setText(String.format(getResources().getString(R.string.str_wealth_yesterday_earnings), "" + response.getCommand().getGETWEALTHGOODSDETAIL().getTop().getSymbols()));
                    // Total and last income are written plainly first. setAmountsVisible then
                    // rewrites both according to the saved eye preference.
                    totalMoneyView.setText(response.getCommand().getGETWEALTHGOODSDETAIL().getTop().getSymbols() + response.getCommand().getGETWEALTHGOODSDETAIL().getTop().getTotal());
                    incomeView.setText(response.getCommand().getGETWEALTHGOODSDETAIL().getTop().getSymbols() + " " + response.getCommand().getGETWEALTHGOODSDETAIL().getTop().getLastincome());
                    // The preference is the "EyeOpen" flag in "App_Wealth", which defaults to true
                    // (shown). The eye toggle in onClick flips the same flag.
                    setAmountsVisible(SharedPrefs.readBooleanFromFile(WealthOtherDetailActivity.this, "EyeOpen", true, "App_Wealth"));
                    grandTotalView.setText(response.getCommand().getGETWEALTHGOODSDETAIL().getTop().getTotalincome());
                    millionSharesView.setText(response.getCommand().getGETWEALTHGOODSDETAIL().getTop().getTtgains());
                    annualizedRateView.setText(response.getCommand().getGETWEALTHGOODSDETAIL().getTop().getYearyield7());

                    // The list is cleared first so a refresh replaces the earlier groups instead
                    // of appending copies. Example: goods with 3 entries and an empty list give
                    // exactly one group of 3.
                    fundingGroups.clear();
                    if (response.getCommand().getGETWEALTHGOODSDETAIL().getGoods() != null
                            && response.getCommand().getGETWEALTHGOODSDETAIL().getGoods().size() > 0) {
                        fundingGroups.add(response.getCommand().getGETWEALTHGOODSDETAIL().getGoods());
                    }
                    if (response.getCommand().getGETWEALTHGOODSDETAIL().getList() != null
                            && response.getCommand().getGETWEALTHGOODSDETAIL().getList().size() > 0) {
                        fundingGroups.add(response.getCommand().getGETWEALTHGOODSDETAIL().getList());
                    }
                    adapter.notifyDataSetChanged();
                    break;
                case 0:
                    loadingView.hide();
                    refreshLayout.finishRefresh(false);
                    networkErrorLayout.setVisibility(View.VISIBLE);
                    break;
                // Example: result 2 hides loading and ends the refresh as failed. The error layout
                // and previously shown data are left as they were.
                default:
                    loadingView.hide();
                    refreshLayout.finishRefresh(false);
                    super.handleMessage(msg);
            }
        }
    };

    @Override
    public void onClick(final View v) {
        switch (v.getId()){
            // The toggle is ignored until a reply with a top section exists, because
            // setAmountsVisible reads the amounts from it. Otherwise it flips the stored flag and
            // redraws: true becomes false and the amounts are masked.
            case R.id.iv_wealth_ay_other_detail_eye:
                if (!hasDetailTop()) {
                    break;
                }
                boolean isVisible = SharedPrefs.readBooleanFromFile(this, "EyeOpen", true, "App_Wealth");
                SharedPrefs.putBooleanToFile(this, "EyeOpen", !isVisible, "App_Wealth");
                setAmountsVisible(!isVisible);
                break;
            default:
                break;
        }
    }

    /**
     * The symbol and raw amounts go to WealthTextUtils, which picks shown or hidden text. The
     * total call also updates the eye icon. It needs a response with a top section.
     */
    private void setAmountsVisible(boolean isVisible) {
        WealthTextUtils.setTotalAmountWithIcon(isVisible, this, totalMoneyView, eyeView, response.getCommand().getGETWEALTHGOODSDETAIL().getTop().getSymbols(), response.getCommand().getGETWEALTHGOODSDETAIL().getTop().getTotal());
        WealthTextUtils.setTotalAmountText(isVisible, incomeView, response.getCommand().getGETWEALTHGOODSDETAIL().getTop().getSymbols(), response.getCommand().getGETWEALTHGOODSDETAIL().getTop().getLastincome());
    }

    @Override
    protected void onDestroy() {
        // The flag also covers messages that a background callback posts after the queue is
        // cleared below.
        destroyed = true;
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Null-checks each level of the reply, so a true result guarantees getTop() can be
     * dereferenced.
     */
    private boolean hasDetailTop() {
        return response != null && response.getCommand() != null
                && response.getCommand().getGETWEALTHGOODSDETAIL() != null
                && response.getCommand().getGETWEALTHGOODSDETAIL().getTop() != null;
    }
}
