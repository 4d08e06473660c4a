/*
 * Shows the user's pay-later bills in three swipeable tabs (due, orders, history), each a
 * paginated list whose pages are fetched by a background FetchPageTask and delivered as JSON to
 * that tab's own Handler. On the due tab the user ticks bills, and the running total feeds a pay
 * dialog. That dialog's result leads either to password verification through the PasswordManager
 * listener or straight to submission when a new card is added. Submission sends the comma-joined
 * bill ids with the default card's customer id. The activity closes when finishHandler gets
 * message 1 or when any PayMessageEvent arrives over EventBus. EventBus and the card receiver are
 * registered in onCreate, the password listener in onResume, and all three are released in
 * onDestroy.
 */
package com.mirilia.views.activity.paylater;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mirilia.account.CardManager;
import com.mirilia.account.PasswordManager;
import com.mirilia.activity.R;
import com.mirilia.application.AppApplication;
import com.mirilia.callback.RequestCallback;
import com.mirilia.constant.ManifestConstant;
import com.mirilia.callback.ResponseData;
import com.mirilia.me.utils.StatusBarUtils;
import com.mirilia.model.pay.CardBean;
import com.mirilia.model.paylater.PayMessageEvent;
import com.mirilia.model.paylater.PaylaterListBean;
import com.mirilia.utils.device.ScreenUtils;
import com.mirilia.utils.text.DecimalUtils;
import com.mirilia.views.activity.base.MangerActivity;
import com.mirilia.views.activity.pay.payment.PayDialogActivity;
import com.mirilia.views.activity.pay.payment.SelectPaymentDialogActivity;
import com.mirilia.views.adapters.payment.PaylaterAdapter;
import com.mirilia.views.adapters.payment.PaylaterOrderAdapter;
import com.mirilia.views.common.dialog2.DialogUtil;
import com.mirilia.views.common.dialog2.LoadingDialog3;
import com.mirilia.views.common.dialog2.LoadingIndicator;
import com.mirilia.views.common.pager.CustomViewPager;
import com.mirilia.views.common.util.ToastUtils;
import com.mirilia.webservice.home.PasswordService;
import com.mirilia.webservice.task2.FetchPageTask;
import com.mirilia.webservice.task2.SubmitTripleTask;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.constant.RefreshState;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the click handler for the tab headers, the network callback, the password-verification
 * listener, the callback for both list adapters, and the wrong-password dialog's action listener,
 * so most flows re-enter through these overridden methods.
 */
public class PaylaterListActivity extends MangerActivity implements View.OnClickListener, RequestCallback, PasswordManager.PasswordListener, PaylaterAdapter.PaylaterActionListener, PaylaterOrderAdapter.OnOrderClickListener, DialogUtil.DialogActionListener {

    private RelativeLayout dueLayout, ordersLayout, historyLayout;
    private TextView dueTab, ordersTab, historyTab;
    private View lineDue, lineOrders, lineHistory;
    private RecyclerView dueRecycler, ordersRecycler,historyRecycler;
    private RelativeLayout titleLayout, priceLayout;
    private ImageView backButton, progressImage;
    private TextView payNowTv, duePriceTv;
    private TextView progressText;
    private LoadingIndicator loadingView;
    private LoadingDialog3 progressDialog;

    private CustomViewPager viewPager;
    private ArrayList<View> pageViews;
    private LinearLayout ordersErrorLayout;
    private LinearLayout historyErrorLayout;

    private PaylaterAdapter dueAdapter;
    private PaylaterOrderAdapter ordersAdapter;
    private PaylaterAdapter historyAdapter;

    private SmartRefreshLayout dueRefresh;
    private SmartRefreshLayout ordersRefresh;
    private SmartRefreshLayout historyRefresh;

    /**
     * Each tab asks for this page on its next fetch. It starts at 1 and advances only inside the
     * tab's handler after a page arrives, and the value 1 also marks "first page" for the
     * empty-state check.
     */
    private int dueNextPage = 1;
    private int ordersNextPage = 1;
    private int historyNextPage = 1;

    /**
     * Only read in initViews to pick the page and header styling shown first.
     */
    private int currentTab = 0; // 0,1,2

    /**
     * These lists are handed to the adapters at construction and passed again after each append,
     * so they hold every page loaded so far.
     */
    private List<PaylaterListBean> dueItems = new ArrayList<>();
    private List<PaylaterListBean> ordersItems = new ArrayList<>();
    private List<PaylaterListBean> historyItems = new ArrayList<>();

    /**
     * Sum of the remaining amounts of the ticked due bills. For example, ticking bills of 12.50
     * and 7.25 gives 19.75, and unticking the first leaves 7.25.
     */
    private double totalAmount = 0;
    /**
     * The order in which bills are ticked sets the order of bill ids in the submitted id string.
     */
    private List<PaylaterListBean> selectedItems = new ArrayList<>();
    private int userId;
    /**
     * Message codes understood by dialogHandler; MSG_FINISH is also defined but only handled
     * there.
     */
    private final int MSG_HIDE_PROGRESS = 300;
    private final int MSG_SHOW_PROGRESS = 1000;
    private final int MSG_FINISH = 200;

    /**
     * Request code for PayDialogActivity, checked in onActivityResult.
     */
    private final int REQUEST_PAY = 101;
    /**
     * Runs on the main thread and first stops any running load-more or refresh animation, so the
     * footer stops spinning whatever the message is.
     */
    private Handler dueHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(dueRefresh != null && dueRefresh.getState() == RefreshState.Loading){
                dueRefresh.finishLoadMore();
            }
            if(dueRefresh != null && dueRefresh.getState() == RefreshState.Refreshing){
                dueRefresh.finishRefresh();
            }
            switch (msg.what){
                // Message 1 carries the JSONObject response, whose "data" array is parsed by Gson
                // into beans.
                case 1:
                    dueErrorLayout.setVisibility(View.GONE);
                    JSONObject object = (JSONObject) msg.obj;
                    JSONArray array = object.optJSONArray("data");
                    Gson gson = new Gson();
                    List<PaylaterListBean> items = gson.fromJson(array.toString(),new TypeToken<List<PaylaterListBean>>(){}.getType());
                    // An empty first page is re-posted as MSG_EMPTY to this same handler. An empty
                    // later page still goes to the else branch, so the page counter advances (page
                    // 2 empty makes the next request page 3).
                    if(items.size() == 0 && dueNextPage == 1){
                        dueHandler.sendEmptyMessage(MSG_EMPTY);
                    }else{
                        dueNextPage ++;
                        dueItems.addAll(items);
                        dueAdapter.setItems(dueItems);
                    }
                    break;
                // The error layout doubles as the empty-state view for this tab.
                case MSG_EMPTY:
                    dueErrorLayout.setVisibility(View.VISIBLE);
                    break;
            }
        }
    };

    /**
     * Same flow as dueHandler for the orders tab, except the order adapter is refreshed through
     * setOrders and the page counter advances after the append.
     */
    private Handler ordersHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(ordersRefresh != null && ordersRefresh.getState() == RefreshState.Loading){
                ordersRefresh.finishLoadMore();
            }
            if(ordersRefresh != null && ordersRefresh.getState() == RefreshState.Refreshing){
                ordersRefresh.finishRefresh();
            }
            switch (msg.what){
                case 1:
                    ordersErrorLayout.setVisibility(View.GONE);
                    JSONObject object = (JSONObject) msg.obj;
                    JSONArray array = object.optJSONArray("data");
                    Gson gson = new Gson();
                    List<PaylaterListBean> items = gson.fromJson(array.toString(),new TypeToken<List<PaylaterListBean>>(){}.getType());
                    if(items.size() == 0 && ordersNextPage == 1){
                        ordersHandler.sendEmptyMessage(MSG_EMPTY);
                    }else{
                        ordersItems.addAll(items);
                        ordersAdapter.setOrders(ordersItems);
                        ordersNextPage ++;
                    }
                    break;
                case MSG_EMPTY:
                    ordersErrorLayout.setVisibility(View.VISIBLE);
                    break;
            }
        }
    };
    /**
     * Same flow as dueHandler for the history tab, using the history adapter.
     */
    private Handler historyHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(historyRefresh != null && historyRefresh.getState() == RefreshState.Loading){
                historyRefresh.finishLoadMore();
            }
            if(historyRefresh != null && historyRefresh.getState() == RefreshState.Refreshing){
                historyRefresh.finishRefresh();
            }
            switch (msg.what){
                case 1:
                    historyErrorLayout.setVisibility(View.GONE);
                    JSONObject object = (JSONObject) msg.obj;
                    JSONArray array = object.optJSONArray("data");
                    Gson gson = new Gson();
                    List<PaylaterListBean> items = gson.fromJson(array.toString(),new TypeToken<List<PaylaterListBean>>(){}.getType());
                    if(items.size() == 0 && historyNextPage == 1){
                        historyHandler.sendEmptyMessage(MSG_EMPTY);
                    }else{
                        historyItems.addAll(items);
                        historyAdapter.setItems(historyItems);
                        historyNextPage ++;
                    }
                    break;
                case MSG_EMPTY:
                    historyErrorLayout.setVisibility(View.VISIBLE);
                    break;
            }
        }
    };

    /**
     * Request code that onNetErro and onDataParseErro compare against. Only callbacks carrying it
     * dismiss the progress dialog and show a toast.
     */
    private final int ERROR_NETWORK = 302;

    /**
     * Given to SubmitTripleTask; message 1 closes the screen and any other code is ignored here.
     */
    private Handler finishHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 1:
                    finish();
                    break;
            }
        }
    };
    private final int MSG_PAY_SUCCESS = 100;
    private final int MSG_EMPTY = 400;

    /**
     * Hides the loading indicator for either the pay-success or the empty code.
     */
    Handler loadingHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case MSG_PAY_SUCCESS:
                    loadingView.hide();
                    break;
                case MSG_EMPTY:
                    loadingView.hide();
                    break;
            }
        };
    };
    /**
     * Drives the progress dialog by message so any caller, including background tasks, can show or
     * dismiss it on the main thread. On pay success it also posts PayMessageEvent, which this
     * activity's own onEvent receives too.
     */
    private Handler dialogHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case MSG_PAY_SUCCESS:
                    progressDialog.dismiss();
                    org.greenrobot.eventbus.EventBus.getDefault().post(new PayMessageEvent());
                    finish();
                    break;
                case MSG_HIDE_PROGRESS:
                    progressDialog.dismiss();
                    break;
                case MSG_SHOW_PROGRESS:
                    progressDialog.show();
                    break;
                case MSG_FINISH:
                    finish();
                    break;
                case 0:
                    progressDialog.dismiss();
                    break;

            }
        }
    };

    /**
     * Reacts to the "com.mirilia.card" broadcast. When it carries a card, the progress dialog is
     * shown, CardManager's selected index is set to 1, and the selected bills are submitted
     * straight away without a password check.
     */
    private BroadcastReceiver cardAddedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.mirilia.card")){
                CardBean cardBean = (CardBean)intent.getSerializableExtra("card");
                if (cardBean != null){
                    dialogHandler.sendEmptyMessage(MSG_SHOW_PROGRESS);
                    CardManager.getInstance().setSelectedIndex(1);
                    onPwdVerifiedSucc(null);
                }
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paylater_list);
        StatusBarUtils.setupStatusBar(this);
        StatusBarUtils.setStatusBarColor(this,Color.parseColor("#ffffff"));
        // Dark status-bar icons over the white bar, with content drawn beneath the status bar.
        // initViews offsets the title by the status-bar height to make room.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        // Registration happens before initViews, which already starts the first page fetches.
        org.greenrobot.eventbus.EventBus.getDefault().register(this);
        initViews();
        bindClicks();

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.mirilia.card");
        // Passing the permission means only senders holding
        // ManifestConstant.PERMISSION_INNER_BROADCAST reach cardAddedReceiver.
        registerReceiver(cardAddedReceiver,filter, ManifestConstant.PERMISSION_INNER_BROADCAST, null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The listener is added again on every resume because onRowClick and onPayClick remove it
        // before opening the order detail screen, and this puts it back on return.
        PasswordManager.getInstance().addListener(this);
    }

    @Subscribe
    public void onEvent(PayMessageEvent event){
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the static flag that onActivityResult sets before opening the payment-method
        // selector.
        SelectPaymentDialogActivity.setCardsUnrestricted(false);
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
        PasswordManager.getInstance().removeListener(this);
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(cardAddedReceiver);
    }
    private void bindClicks(){
        dueLayout.setOnClickListener(this);
        ordersLayout.setOnClickListener(this);
        historyLayout.setOnClickListener(this);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
    /**
     * The page views must be built before the pager adapter is set, since the adapter serves them
     * from pageViews. Building them also starts each tab's first fetch and binds the due-tab views
     * such as payNowTv and duePriceTv.
     */
    private void initViews(){
        userId = AppApplication.getInstance(this).getAddressBookDoc().getCurrentUid();
        progressDialog = new LoadingDialog3(this);
        lineHistory = findViewById(R.id.v_line_history);
        lineOrders = findViewById(R.id.v_line_orders);
        lineDue = findViewById(R.id.v_line_due);
        dueTab = (TextView) findViewById(R.id.tv_due);
        ordersTab = (TextView) findViewById(R.id.tv_orders);
        historyTab = (TextView) findViewById(R.id.tv_history);
        dueLayout = (RelativeLayout) findViewById(R.id.rl_due);
        ordersLayout = (RelativeLayout) findViewById(R.id.rl_orders);
        historyLayout = (RelativeLayout) findViewById(R.id.rl_history);
        pageViews = new ArrayList<>();
        pageViews.add(createDueTab());
        pageViews.add(createOrdersTab());
        pageViews.add(createHistoryTab());
        backButton = (ImageView) findViewById(R.id.back_iv);
        titleLayout = (RelativeLayout) findViewById(R.id.title_layout);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) titleLayout.getLayoutParams();
        // The window is laid out fullscreen, so the title bar is pushed down by the status-bar
        // height to avoid overlapping it.
        layoutParams.topMargin = ScreenUtils.getStatusBarHeight(this);
        titleLayout.setLayoutParams(layoutParams);
        viewPager = (CustomViewPager) findViewById(R.id.main_viewpager);
        viewPager.setSwipeEnabled(true);
        // With only three pages, a limit of 3 keeps every page attached, so scrolled lists and
        // loaded items survive tab switches.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(new TabPagerAdapter());
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                updateTabs(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Selecting the page that is already current does not fire onPageSelected, so the header
        // styling is applied directly afterwards.
        viewPager.setCurrentItem(currentTab);
        updateTabs(currentTab);
        loadingView = new LoadingIndicator(this);
        progressText = (TextView) findViewById(R.id.tv_progress);
        progressImage = (ImageView) findViewById(R.id.progress_image);
    }
    /**
     * Serves the three prebuilt views. Each view is its own page key, matched by identity in
     * isViewFromObject, and destroyItem detaches that same instance so it can be added back later.
     */
    class TabPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return pageViews.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(pageViews.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(pageViews.get(position));
            return pageViews.get(position);
        }
    }
    private LinearLayout dueErrorLayout;
    /**
     * The due tab is the only one that shows the price bar and pay button and wires the selection
     * listener for totals. It fetches list type 1 and starts its first page request immediately.
     */
    private View createDueTab(){
        View view = getLayoutInflater().inflate(R.layout.item_paylater_list,null);
        dueRecycler = (RecyclerView) view.findViewById(R.id.lv);
        priceLayout = (RelativeLayout) view.findViewById(R.id.price_layout);
        priceLayout.setVisibility(View.VISIBLE);
        payNowTv = (TextView) view.findViewById(R.id.due_pay_now_tv);
        payNowTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Paying is ignored when nothing is ticked. Otherwise the current total is sent
                // with payment method 1.
                if(selectedItems.size() > 0){
                    PayDialogActivity.startPayDialog(PaylaterListActivity.this,REQUEST_PAY,"$","USD",totalAmount,1);
                }
            }
        });
        duePriceTv = (TextView) view.findViewById(R.id.due_price_tv);
        dueErrorLayout = (LinearLayout) view.findViewById(R.id.ll_erro);
        dueRefresh = (SmartRefreshLayout) view.findViewById(R.id.refreshLayout_activity_order);
        // Pull-to-refresh is turned off, so new data comes only from load-more at the bottom.
        dueRefresh.setEnableRefresh(false);
        dueRefresh.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshlayout) {
                // Requests the page number current at the moment of the pull; the counter changes
                // only when dueHandler processes the result.
                new FetchPageTask(PaylaterListActivity.this,dueHandler,dueNextPage,1).start();
            }
        });
        dueAdapter = new PaylaterAdapter(this,dueItems,1);
        dueAdapter.setListener(this);
        dueRecycler.setLayoutManager(new LinearLayoutManager(this));
        dueRecycler.setAdapter(dueAdapter);
        new FetchPageTask(this,dueHandler,dueNextPage,1).start();
        return view;
    }

    /**
     * Builds the orders tab from the same layout but without the price bar. It fetches list type 2
     * and uses the order adapter, whose clicks come back through onRowClick and onPayClick.
     */
    private View createOrdersTab(){
        View view = getLayoutInflater().inflate(R.layout.item_paylater_list,null);
        ordersRecycler = (RecyclerView) view.findViewById(R.id.lv);
        ordersErrorLayout = (LinearLayout) view.findViewById(R.id.ll_erro);
        ordersRefresh = (SmartRefreshLayout) view.findViewById(R.id.refreshLayout_activity_order);
        ordersRefresh.setEnableRefresh(false);
        ordersRefresh.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshlayout) {
                new FetchPageTask(PaylaterListActivity.this,ordersHandler,ordersNextPage,2).start();
            }
        });
        ordersAdapter = new PaylaterOrderAdapter(this,ordersItems);
        ordersAdapter.setListener(this);
        ordersRecycler.setLayoutManager(new LinearLayoutManager(this));
        ordersRecycler.setAdapter(ordersAdapter);
        new FetchPageTask(this,ordersHandler,ordersNextPage,2).start();
        return view;
    }

    /**
     * Builds the history tab like the orders tab, fetching list type 3 and using PaylaterAdapter
     * in mode 3.
     */
    private View createHistoryTab(){
        View view = getLayoutInflater().inflate(R.layout.item_paylater_list,null);
        historyRecycler = (RecyclerView) view.findViewById(R.id.lv);
        historyErrorLayout = (LinearLayout) view.findViewById(R.id.ll_erro);
        historyRefresh = (SmartRefreshLayout) view.findViewById(R.id.refreshLayout_activity_order);
        historyRefresh.setEnableRefresh(false);
        historyRefresh.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshlayout) {
                new FetchPageTask(PaylaterListActivity.this,historyHandler,historyNextPage,3).start();
            }
        });
        historyAdapter = new PaylaterAdapter(this,historyItems,3);
        historyAdapter.setListener(this);
        historyRecycler.setLayoutManager(new LinearLayoutManager(this));
        historyRecycler.setAdapter(historyAdapter);
        new FetchPageTask(this,historyHandler,historyNextPage,3).start();
        return view;
    }

    @Override
    public void onSelectChanged(PaylaterListBean bean) {
        if(bean.isSelect()){
            totalAmount = DecimalUtils.add4(totalAmount,Double.parseDouble(bean.getRemainning()));
            selectedItems.add(bean);
        }else{
            totalAmount = DecimalUtils.subtract4(totalAmount,Double.parseDouble(bean.getRemainning()));
            selectedItems.remove(bean);
        }
        duePriceTv.setText(""+totalAmount);
    }

    @Override
    public void onRowClick(PaylaterListBean bean) {
        // Orders with no installments show a toast instead of opening the detail screen.
        if(bean.getInstallment().size() == 0){
            ToastUtils.showToast(PaylaterListActivity.this,"Your payment schedule will be available once the order has shipped.");
        }else{
            // Stops password results from reaching this screen while the detail screen is on top;
            // onResume adds the listener back.
            PasswordManager.getInstance().removeListener(this);
            Intent intent = new Intent(this,PayalterOrderDetailActivity.class);
            intent.putExtra("bean",bean);
            startActivity(intent);
        }
    }

    @Override
    public void onPayClick(PaylaterListBean bean) {
        PasswordManager.getInstance().removeListener(this);
        Intent intent = new Intent(this,PayalterOrderDetailActivity.class);
        intent.putExtra("bean",bean);
        startActivity(intent);
    }

    @Override
    public void onStart(int requestCode) {

    }

    /**
     * Only reacts when the request code equals ERROR_NETWORK; other codes are ignored.
     */
    @Override
    public void onNetErro(int requestCode) {
        if(requestCode == ERROR_NETWORK){
            progressDialog.dismiss();
            ToastUtils.showToast(this,R.string.str_common_network_fail);
        }
    }

    @Override
    public void onDataParseErro(int requestCode) {
        if(requestCode == ERROR_NETWORK){
            progressDialog.dismiss();
            ToastUtils.showToast(this,R.string.data_parse_erro);
        }
    }

    @Override
    public void onSuccesful(int requestCode, ResponseData<?> data) {

    }

    /**
     * Dismisses progress through the handler before showing the message as a toast.
     */
    @Override
    public void onError(String error) {
        dialogHandler.sendEmptyMessage(MSG_HIDE_PROGRESS);
        ToastUtils.showToast(this,error);
    }

    @Override
    public void onPwdVerifiedFailed(PasswordService.PayEvidenceResult result) {
        dialogHandler.sendEmptyMessage(MSG_HIDE_PROGRESS);
        if (result != null){
            DialogUtil.showWrongPasswordDialog(this,result.errorNum,this);
        }
    }

    @Override
    public void onPwdVerifiedSucc(PasswordService.PayEvidenceResult result) {
        CardBean card= CardManager.getInstance().getDefaultCard(this,""+userId);
        String ids = "";
        for(int i= 0; i< selectedItems.size(); i++){
            // The comma test looks at the text built so far, so an empty or null first id is
            // replaced by the next one without a leading comma (ids "" then "B2" give "B2").
            if(TextUtils.isEmpty(ids)){
                ids = selectedItems.get(i).getBill_id();
            }else{
                ids += ","+selectedItems.get(i).getBill_id();
            }
        }
        new SubmitTripleTask(this,finishHandler,"",ids,card.getCustomerId()).start();
    }

    @Override
    public void onPayConfirmed() {
        payNowTv.performClick();
    }

    /**
     * Resets all three headers to the unselected colour with the underline hidden, then highlights
     * only the header at the given position. A position outside 0 to 2 leaves all three
     * unselected.
     */
    private void updateTabs(int position){
        dueTab.setTextColor(Color.parseColor("#9a9a9a"));
        dueTab.setTextSize(14);
        lineDue.setVisibility(View.GONE);

        ordersTab.setTextColor(Color.parseColor("#9a9a9a"));
        ordersTab.setTextSize(14);
        lineOrders.setVisibility(View.GONE);

        historyTab.setTextColor(Color.parseColor("#9a9a9a"));
        historyTab.setTextSize(14);
        lineHistory.setVisibility(View.GONE);
        switch (position){
            case 0:
                dueTab.setTextColor(Color.parseColor("#343434"));
                lineDue.setVisibility(View.VISIBLE);
                break;
            case 1:
                ordersTab.setTextColor(Color.parseColor("#343434"));
                lineOrders.setVisibility(View.VISIBLE);
                break;
            case 2:
                historyTab.setTextColor(Color.parseColor("#343434"));
                lineHistory.setVisibility(View.VISIBLE);
                break;

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.rl_due:
                viewPager.setCurrentItem(0,false);
                break;
            case R.id.rl_orders:
                viewPager.setCurrentItem(1,false);
                break;
            case R.id.rl_history:
                viewPager.setCurrentItem(2,false);
                break;
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK)
            return;
        switch (requestCode){
            case REQUEST_PAY:
                if (data != null){
                    boolean fromSelectPage = data.getBooleanExtra("to_select_pay_type", false);
                    if (fromSelectPage){
                        if (data.getBooleanExtra("toWechatPay", false)){
                            Intent i = new Intent();
                            i.putExtra("paytype", 5);
                            // When the "toWechatPay" extra is set, a selector result with paytype
                            // 5 is built and handled through the 1413 branch of this same method,
                            // which reopens the pay dialog with method 5.
                            onActivityResult(1413, RESULT_OK, i);
                        } else {
                            // The flag is set before the selector opens and cleared in onDestroy.
                            SelectPaymentDialogActivity.setCardsUnrestricted(true);
                            SelectPaymentDialogActivity.startPayment(this, 1413,
                                    "$", "USD", totalAmount, false,
                                    new int [] {11},
                                    false, CardManager.getInstance().getDefaultCard(this, ""+userId), "temporary");
                        }
                    } else {
                        CardBean card = (CardBean) data.getSerializableExtra("newCardAdded");
                        if (card != null){
                            dialogHandler.sendEmptyMessage(MSG_SHOW_PROGRESS);
                            onPwdVerifiedSucc(null);
                            // A new card skips the password step entirely, and the break leaves
                            // the switch before the "pwd" extra is read.
                            break;
                        }
                        String pwd = data.getStringExtra("pwd");
                        if(!TextUtils.isEmpty(pwd)){
                            dialogHandler.sendEmptyMessage(MSG_SHOW_PROGRESS);
                            // The outcome of verification arrives later through onPwdVerifiedSucc
                            // or onPwdVerifiedFailed, both of which handle the progress dialog
                            // shown here.
                            PasswordManager.getInstance().setPassword(pwd,"pay","temporary", 1);
                        }
                    }
                }
                break;
            case 1413:
                // Defaults to method 1 when no "paytype" extra is present. The chosen index is
                // stored in CardManager, and reopening the pay dialog sends its result back into
                // the REQUEST_PAY branch.
                int paymentMethod = data.getIntExtra("paytype", 1);
                CardManager cards = CardManager.getInstance();
                cards.setSelectedIndex(paymentMethod);
                PayDialogActivity.startPayDialog(this, REQUEST_PAY, "$", "USD", totalAmount, paymentMethod);
                break;

        }
    }
}
