/*
 * Shows the signed-in account's orders on a three-page pager: all orders, orders in states 4 to 6,
 * and a separate list of OrderListBean rows that can carry tip options. The first two pages share
 * one paged request, loadOrders, whose OkHttp callback posts to listHandler, and updateOrders then
 * splits each batch between the two lists. The third page is filled by RemoveAddressTask through
 * toUseHandler. A refresh or load-more on any page disables the other pages' refresh actions until
 * a handler message turns them all back on. Tipping runs from the tip dialog through payTip, the
 * payment screens handled in onActivityResult, the password or card callbacks, and requestPayTips,
 * whose result tipHandler applies to the tipped row.
 */
package com.mirilia.views.activity.order;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import pub.devrel.easypermissions.EasyPermissions;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mirilia.account.CardManager;
import com.mirilia.account.PasswordManager;
import com.mirilia.activity.R;
import com.mirilia.api.HttpClient2;
import com.mirilia.application.AppApplication;
import com.mirilia.callback.HttpCallback;
import com.mirilia.callback.RequestCallback;
import com.mirilia.callback.ResponseData;
import com.mirilia.constant.CSConstants;
import com.mirilia.constant.ManifestConstant;
import com.mirilia.holder.CardHolderBean;
import com.mirilia.holder.IdNameDetail;
import com.mirilia.model.base.BaseRequestBean;
import com.mirilia.model.food.OrderListBean;
import com.mirilia.model.food.RmsPayTipsBean;
import com.mirilia.model.food.RmsPayTipsReqBean;
import com.mirilia.model.pay.CardBean;
import com.mirilia.model.shop.Business;
import com.mirilia.model.shop.CouponOrder;
import com.mirilia.model.shop.Order;
import com.mirilia.receiver.CardReceiver;
import com.mirilia.utils.ThreadUtils;
import com.mirilia.utils.ValidationUtils;
import com.mirilia.utils.device.NetworkUtils;
import com.mirilia.utils.device.ScreenUtils;
import com.mirilia.utils.json.JsonCommandBuilder;
import com.mirilia.utils.config.DomainCache;
import com.mirilia.utils.log.LogObj;
import com.mirilia.utils.log.LogReporter;
import com.mirilia.utils.text.StringUtils;
import com.mirilia.me.utils.StatusBarUtils;
import com.mirilia.views.activity.base.MangerActivity;
import com.mirilia.views.activity.mall.ProductOrderInfoActivity;
import com.mirilia.views.activity.order.food.FoodOrderDetailActivity;
import com.mirilia.views.activity.order.food.OrderListAdapter;
import com.mirilia.views.activity.ota.HotelOrderDetailActivity;
import com.mirilia.views.activity.pay.payment.PayDialogActivity;
import com.mirilia.views.activity.pay.payment.SelectPaymentDialogActivity;
import com.mirilia.views.activity.recharge.RechargeOrderInfoActivity;
import com.mirilia.views.activity.shop.OrderInfoActivity;
import com.mirilia.views.activity.shop.PublishYelpCommentActivity;
import com.mirilia.views.activity.shop.ShanhuiOrderInfoActivity;
import com.mirilia.views.adapters.list.CouponOrderAdapter2;
import com.mirilia.views.common.dialog2.DialogUtil;
import com.mirilia.views.common.dialog2.LoadingDialog;
import com.mirilia.views.common.dialog2.LoadingIndicator;
import com.mirilia.views.common.pager.CustomViewPager;
import com.mirilia.views.common.util.ToastUtils;
import com.mirilia.views.web.mall.RemoveAddressTask;
import com.mirilia.webservice.home.PasswordService;
import com.mirilia.webservice.task.AddressBookDoc;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Call;
import okhttp3.Callback;

import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 优惠券
 */

public class CouponOrderListActivity extends MangerActivity implements View.OnClickListener,
        EasyPermissions.PermissionCallbacks, RequestCallback, PasswordManager.PasswordListener, DialogUtil.DialogActionListener {
    /**
     * Number of the first page. updateOrders compares pageIndex with START_PAGE_FLAG + 1 because
     * loadOrders has already moved pageIndex past a page by the time that page's batch is applied.
     * toUseHandler compares toUsePage with this value before clearing the third list.
     */
    private static final int START_PAGE_FLAG = 1;
    /**
     * Request code for the camera permission. onPermissionsGranted matches it to open the comment
     * screen for the business kept in the business field.
     */
    private static final int CAMERA_REQUEST_CODE = 123;
    /**
     * Request code given to the app-settings dialog that onPermissionsDenied shows after the
     * camera permission is permanently denied.
     */
    private static final int SETTINGS_REQUEST_CODE = 125;
    private RelativeLayout titleLayout;
    private LoadingDialog loadingDialog;
    private ImageView backButton;
    private TextView useCountText;
    private TextView allLabel, toUseLabel, refundLabel;
    private View allIndicator, toUseIndicator, refundIndicator;
    private TextView progressText;
    private ImageView progressImage;
    private LinearLayout progressLayout;
    private  SmartRefreshLayout toUseRefreshLayout,allRefreshLayout , refundRefreshLayout;

    private CustomViewPager viewPager;

    private AddressBookDoc addressBookDoc;
    private String[] tabNames = {"Tobeused", "refunded", "all"};
    /**
     * Request code shared by the order detail screens and the tip payment dialog, so
     * onActivityResult handles both in one branch and looks at the returned extras to decide what
     * to do.
     */
    private final int REQUEST_PAY=101;
    private final int requestCodeSecond=102;

    /**
     * Code that toUseHandler treats as "show the empty layout". It equals msgShowDialog, but the
     * two codes go to different handlers and so do not clash.
     */
    private final int msgShowEmpty = 1000;
    /**
     * Pager position to open first, read from the "tab" extra: 0 is the all page, 1 the refund
     * page and 2 the third list.
     */
    private int initialTab = 0;
    private int accountId;
    /**
     * Next page to request for the all and refund pages. A refresh sets it to 1, and loadOrders
     * advances it only when a page returns at least one order, so after an empty page the next
     * load-more asks for the same page again.
     */
    private int pageIndex;
    private ArrayList<View> pageViews;
    /**
     * Every order loaded so far. The all page's adapter wraps this list, and updateOrders clears
     * or appends to it and then hands it back to the adapter.
     */
    private ArrayList<Order> allOrders;
    /**
     * Only the orders whose state is 4, 5 or 6, kept for the refund page and rebuilt alongside
     * allOrders in updateOrders.
     */
    private ArrayList<Order> refundOrders;
    private CouponOrderAdapter2 allAdapter, toUseAdapter, refundAdapter;
    /**
     * Order id of the third-list row being tipped; requestPayTips sends it as the orderId.
     */
    private String selectedOrderId = "";
    /**
     * Set by a refresh on any of the three pages. It tells updateOrders to replace the lists
     * rather than append, and both updateOrders and every toUseHandler message clear it.
     */
    private boolean isRefreshing = false;
    /**
     * Same value as msgNetworkFail (300), but this code goes to tipHandler and that one to
     * listHandler.
     */
    private final int msgDismissDialog = 300;
    private final int msgShowDialog = 1000;
    private final int tipRequestCode = 101;

    /**
     * Codes for listHandler. Each loadOrders request ends in exactly one of msgListLoaded,
     * msgNoOrders, msgParseError or msgNetworkFail.
     */
    private final int msgListLoaded = 100;

    private final int msgParseError = 500;

    private final int msgNoOrders = 400;

    private final int msgNetworkFail = 300;
    /**
     * True until listHandler handles its first message. A network failure shows the error image
     * and text only on that first message, so a later failed load-more leaves the list on screen.
     */
    private boolean firstLoad = true;

    private CardBean selectedCard;
    private LoadingIndicator loadingView;
    private boolean pendingRequest = false;
    /**
     * Tip chosen in the dialog, in dollars. A value of zero makes payTip skip the payment dialog
     * and send the tip request directly.
     */
    private float tipAmount = 0.00f;
    private  RecyclerView toUseRecyclerView, allRecyclerView,refundRecyclerView;
    private  LinearLayout toUseEmptyLayout, allEmptyLayout,refundEmptyLayout;
    private RelativeLayout toUseTab,allTab,refundTab;
    /**
     * Number of unused coupons (status 0) in state-3 orders of the latest batch only. updateOrders
     * resets it on every call and shows it as the badge on the to-use tab.
     */
    int couponCount = 0;
    /**
     * Registered in onCreate for a single action and unregistered in onDestroy.
     */
    private CardReceiver cardReceiver;
    private OrderListAdapter foodAdapter;
    private Activity activity = this;
    /**
     * Next page to request for the third list. toUseHandler increments it after each page it
     * handles, and a refresh or onFlashEvent sets it back to 1.
     */
    private int toUsePage = 1;
    /**
     * Rows of the third list in adapter order. The item click, the tip dialog and tipHandler all
     * index into it by position, so its order must match the adapter.
     */
    private List<OrderListBean> orderListBeans = new ArrayList<>();
    
    /**
     * Taken when the activity object is built and never reset, so each onPause reports the time
     * since construction rather than since the last resume. For example, created at 10 000 ms and
     * paused at 15 000 ms gives a duration of 5 000.
     */
    long startTime = System.currentTimeMillis();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupon_order_list);
        // Registers with PasswordManager and EventBus before any view exists; onDestroy removes
        // both registrations and the receiver.
        PasswordManager.getInstance().addListener(this);
        org.greenrobot.eventbus.EventBus.getDefault().register(this);
        cardReceiver = new CardReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.mirilia.card");
        // The receiver only accepts broadcasts of this action from senders that hold the
        // permission named in ManifestConstant.
        registerReceiver(cardReceiver, intentFilter, ManifestConstant.PERMISSION_INNER_BROADCAST, null);
        StatusBarUtils.setTransparent(this);
        StatusBarUtils.setColor(this, Color.parseColor("#ffffff"));
        // The layout-fullscreen flag draws content under the status bar, and initViews offsets the
        // title by the status bar height to make up for it. The light flag gives dark status icons
        // on the white bar.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        Intent intent = getIntent();
        if (intent != null) {
            initialTab = intent.getIntExtra("tab", 0);
        }

        // Without this object there is no account id to query, so the activity finishes before the
        // account id, page number, lists and views are set up.
        addressBookDoc = AppApplication.getInstance(this).getAddressBookDoc();
        if (addressBookDoc == null) {
            finish();
            return;
        }
        accountId = addressBookDoc.getCurrentUid();
        pageIndex = 1;
        pageViews = new ArrayList<>();
        refundOrders = new ArrayList<Order>();
        allOrders = new ArrayList<Order>();
        // Must run after the lists exist, because the adapters created in initViews wrap allOrders
        // and refundOrders.
        initViews();
    }

    private void initViews() {

        loadingDialog = new LoadingDialog(this);
        // Created before the page views because createToUseView attaches listeners to this adapter
        // and sets it on the third RecyclerView. It starts with no items.
        foodAdapter = new OrderListAdapter(this, null);
        backButton = (ImageView) findViewById(R.id.back_iv);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleLayout = (RelativeLayout) findViewById(R.id.title_layout);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) titleLayout.getLayoutParams();
        // Moves the title below the status bar, which the window draws underneath.
        lp.topMargin = ScreenUtils.getStatusBarHeight(this);
        titleLayout.setLayoutParams(lp);
        viewPager = (CustomViewPager) findViewById(R.id.main_viewpager);
        viewPager.setSwipeEnabled(true);
        // With three pages and a limit of three, every page stays attached while swiping.
        viewPager.setOffscreenPageLimit(3);
        // Must come before updateTabs, which writes to the tab views that initTabs looks up.
        initTabs();
        // The order of these calls fixes the page positions: 0 all, 1 refund, 2 third list.
        // onClick and updateTabs rely on the same numbers.
        pageViews.add(createAllView());
        pageViews.add(createRefundView());
        pageViews.add(createToUseView());
        viewPager.setAdapter(new TabPagerAdapter());
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateTabs(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // setCurrentItem fires onPageSelected only when the position changes, so for initialTab 0
        // the listener never runs. The explicit updateTabs call highlights the right tab in every
        // case.
        viewPager.setCurrentItem(initialTab);
        updateTabs(initialTab);

        // Created here but first used in onResume, which runs after onCreate has finished.
        loadingView = new LoadingIndicator(this);
        progressText = (TextView) findViewById(R.id.tv_progress);
        progressImage = (ImageView) findViewById(R.id.progress_image);
    }

    @NonNull
    private View createAllView() {
        View view = getLayoutInflater().inflate(R.layout.item_me_order, null);
        allRecyclerView = (RecyclerView) view.findViewById(R.id.lv);
        allEmptyLayout = (LinearLayout) view.findViewById(R.id.ll_erro);
        allRefreshLayout= (SmartRefreshLayout) view.findViewById(R.id.refreshLayout_activity_order);
        // The listener reads refundRefreshLayout and toUseRefreshLayout, which the later create
        // calls assign. It only reads them when it runs, after all three page views exist.
        allRefreshLayout.setOnLoadMoreListener(new com.scwang.smartrefresh.layout.listener.OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshlayout) {
                // Loading more asks for the page held in pageIndex, which already points past the
                // last loaded page. While the request
                // runs, the other layouts receive false from these calls, and listHandler sets
                // every layout back to true once any response arrives.
                loadOrders(accountId, pageIndex);
                allRefreshLayout.setEnableRefresh(false);
                refundRefreshLayout.setEnableLoadMore(false);
                refundRefreshLayout.setEnableRefresh(false);
                toUseRefreshLayout.setEnableLoadMore(false);
                toUseRefreshLayout.setEnableRefresh(false);
            }
        });
        // A refresh restarts from page 1 and sets isRefreshing so that updateOrders replaces the
        // lists. Refresh and load-more on the other pages stay disabled until listHandler turns
        // them all back on.
        allRefreshLayout.setOnRefreshListener(new com.scwang.smartrefresh.layout.listener.OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshlayout) {
                pageIndex = 1;
                isRefreshing = true;
                loadOrders(accountId, pageIndex);
                allRefreshLayout.setEnableLoadMore(false);
                refundRefreshLayout.setEnableLoadMore(false);
                refundRefreshLayout.setEnableRefresh(false);
                toUseRefreshLayout.setEnableLoadMore(false);
                toUseRefreshLayout.setEnableRefresh(false);
            }
        });
        allAdapter = new CouponOrderAdapter2(activity,allOrders);
        allAdapter.setOnItemClickListener(new CouponOrderAdapter2.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Ignores positions past the adapter's item count before reading allOrders.
                if(position < allAdapter.getItemCount()) {
                    Order order = allOrders.get(position);
                    // Routes the tapped order by its type string. "shanhui" and "gateway" open
                    // their detail screen for a result, passing the order number and the order
                    // itself.
                    if (order != null && order.getType() != null && ("shanhui".equals(order.getType()) || "gateway".equals(order.getType()))) {
                        Intent intent1 = new Intent(CouponOrderListActivity.this.activity, ShanhuiOrderInfoActivity.class);
                        intent1.putExtra("orderId", order.getOrder_number());
                        intent1.putExtra("order", order);
                        CouponOrderListActivity.this.startActivityForResult(intent1, REQUEST_PAY);
                    } else if (order != null && order.getType() != null && "ecommerce".equals(order.getType())) {
                        // Setting pageIndex back to 1 makes the onResume reload after returning
                        // ask for page 1. updateOrders then sees pageIndex 2 and replaces the
                        // lists instead of appending to them.
                        pageIndex = 1;
                        ProductOrderInfoActivity.startWithOrderId(CouponOrderListActivity.this.activity, order.getOrder_number());
                    } else if (order != null && order.getType() != null && "hotel".equals(order.getType())) {
                        HotelOrderDetailActivity.openOrderDetail(CouponOrderListActivity.this.activity, order.getOrder_number());
                    } else if (order != null && order.getType() != null && "topup".equals(order.getType())) {
                        Intent intent = new Intent(CouponOrderListActivity.this.activity, RechargeOrderInfoActivity.class);
                        intent.putExtra("orderId", order.getOrder_number());
                        CouponOrderListActivity.this.startActivity(intent);
                    } else {
                        // Any other type opens the generic order screen for a result with
                        // REQUEST_PAY. An OK result then goes through onActivityResult's payment
                        // branch, which does nothing when none of its extras are present.
                        Intent intent = new Intent(CouponOrderListActivity.this.activity, OrderInfoActivity.class);
                        intent.putExtra("orderId", order.getOrder_number());
                        intent.putExtra("order", order);
                        CouponOrderListActivity.this.startActivityForResult(intent, REQUEST_PAY);
                    }
                }
            }
        });

        allAdapter.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tapped view's tag carries the Business. The method called here checks the
                // camera permission before opening the comment screen.
                openYelpComment((Business) v.getTag());
            }
        });
        allAdapter.setRefundListener(this);
        allRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        allRecyclerView.setAdapter(allAdapter);
        return view;
    }

    @NonNull
    private View createRefundView() {
        View view = getLayoutInflater().inflate(R.layout.item_me_order, null);
        refundRecyclerView = (RecyclerView) view.findViewById(R.id.lv);
        refundEmptyLayout = (LinearLayout) view.findViewById(R.id.ll_erro);
        refundRefreshLayout= (SmartRefreshLayout) view.findViewById(R.id.refreshLayout_activity_order);
        // Same pattern as the all page: start the request, then disable every refresh and load
        // action on the other pages until listHandler turns them back on.
        refundRefreshLayout.setOnLoadMoreListener(new com.scwang.smartrefresh.layout.listener.OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshlayout) {
                loadOrders(accountId, pageIndex);
                allRefreshLayout.setEnableLoadMore(false);
                allRefreshLayout.setEnableRefresh(false);
                refundRefreshLayout.setEnableRefresh(false);
                toUseRefreshLayout.setEnableLoadMore(false);
                toUseRefreshLayout.setEnableRefresh(false);
            }
        });
        // Shares pageIndex and isRefreshing with the all page, because both pages are filled from
        // the same request and batch.
        refundRefreshLayout.setOnRefreshListener(new com.scwang.smartrefresh.layout.listener.OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshlayout) {
                pageIndex = 1;
                isRefreshing = true;
                loadOrders(accountId, pageIndex);
                allRefreshLayout.setEnableLoadMore(false);
                allRefreshLayout.setEnableRefresh(false);
                refundRefreshLayout.setEnableLoadMore(false);
                toUseRefreshLayout.setEnableLoadMore(false);
                toUseRefreshLayout.setEnableRefresh(false);
            }
        });
        // Wraps refundOrders. updateOrders refills that list and passes it back through setOrders.
        refundAdapter = new CouponOrderAdapter2(activity,refundOrders);
        refundAdapter.setOnItemClickListener(new CouponOrderAdapter2.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                if(position < refundAdapter.getItemCount()) {
                    Order order = refundOrders.get(position);
                    // The refund page has only two routes: "shanhui" or "gateway" to their screen,
                    // and everything else to the generic order screen. Unlike the all page, it
                    // also plays the slide-in animation.
                    if (order != null && order.getType() != null && ("shanhui".equals(order.getType()) || "gateway".equals(order.getType()))) {
                        Intent intent1 = new Intent(CouponOrderListActivity.this.activity, ShanhuiOrderInfoActivity.class);
                        intent1.putExtra("orderId", order.getOrder_number());
                        intent1.putExtra("order", order);
                        CouponOrderListActivity.this.startActivityForResult(intent1, REQUEST_PAY);
                    } else {
                        Intent intent = new Intent(CouponOrderListActivity.this.activity, OrderInfoActivity.class);
                        intent.putExtra("orderId", order.getOrder_number());
                        intent.putExtra("order", order);
                        CouponOrderListActivity.this.startActivityForResult(intent, REQUEST_PAY);
                    }
                    overridePendingTransition(R.anim.push_left_in, R.anim.push_not_move);
                }
            }
        });
        refundAdapter.setRefundListener(this);
        refundRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        refundRecyclerView.setAdapter(refundAdapter);
        return view;
    }

    @NonNull
    private View createToUseView(){
        View view = getLayoutInflater().inflate(R.layout.item_me_order, null);
        toUseRecyclerView = (RecyclerView) view.findViewById(R.id.lv);
        toUseEmptyLayout = (LinearLayout) view.findViewById(R.id.ll_erro);
        toUseRefreshLayout= (SmartRefreshLayout) view.findViewById(R.id.refreshLayout_activity_order);
        // The third list is loaded by RemoveAddressTask using toUsePage and reports to
        // toUseHandler, not listHandler, so its paging does not depend on pageIndex.
        toUseRefreshLayout.setOnLoadMoreListener(new com.scwang.smartrefresh.layout.listener.OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshlayout) {
                new RemoveAddressTask(CouponOrderListActivity.this,toUseHandler,toUsePage).start();
                allRefreshLayout.setEnableLoadMore(false);
                allRefreshLayout.setEnableRefresh(false);
                refundRefreshLayout.setEnableLoadMore(false);
                refundRefreshLayout.setEnableRefresh(false);
                toUseRefreshLayout.setEnableRefresh(false);
            }
        });
        toUseRefreshLayout.setOnRefreshListener(new com.scwang.smartrefresh.layout.listener.OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshlayout) {
                // Going back to page 1 makes toUseHandler clear orderListBeans before it adds the
                // returned rows.
                toUsePage = 1;
                isRefreshing = true;
                new RemoveAddressTask(CouponOrderListActivity.this,toUseHandler,toUsePage).start();
                allRefreshLayout.setEnableLoadMore(false);
                allRefreshLayout.setEnableRefresh(false);
                refundRefreshLayout.setEnableLoadMore(false);
                refundRefreshLayout.setEnableRefresh(false);
                toUseRefreshLayout.setEnableLoadMore(false);
            }
        });
        // Opens the detail screen for the tapped row, passing its order_id as the "id" extra.
        foodAdapter.setItemListener(new CouponOrderAdapter2.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                Intent intent = new Intent(CouponOrderListActivity.this, FoodOrderDetailActivity.class);
                intent.putExtra("id", orderListBeans.get(position).getOrder_id());
                startActivity(intent);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_not_move);
            }
        });

        foodAdapter.setTipsListener(new OrderListAdapter.OnTipClickListener() {

            @Override
            public void onTipClick(final int position) {
                // Remembered so that tipHandler can mark this row after a successful tip. The
                // close button sets it back to -1.
                selectedOrderIndex = position;
                final AlertDialog.Builder builder = new AlertDialog.Builder(CouponOrderListActivity.this, R.style.MyDialog);
                    View view = LayoutInflater.from(CouponOrderListActivity.this).inflate(R.layout.tips_detail_rule_layout, null);

                    // The tip view fields are reassigned every time a dialog opens, so selectTip
                    // always styles the views of the latest dialog.
                    tipMoneyText1 = (TextView) view.findViewById(R.id.tip_money_tv1);
                    tipMoneyText2 = (TextView) view.findViewById(R.id.tip_money_tv2);
                    tipMoneyText3 = (TextView) view.findViewById(R.id.tip_money_tv3);
                    tipMoneyText4 = (TextView) view.findViewById(R.id.tip_money_tv4);

                    tipRateText1 = (TextView) view.findViewById(R.id.tip_tv1);
                    tipRateText2 = (TextView) view.findViewById(R.id.tip_tv2);
                    tipRateText3 = (TextView) view.findViewById(R.id.tip_tv3);
                    tipRateText4 = (TextView) view.findViewById(R.id.tip_tv4);

                    // Precondition: the row's tips_items holds at least four entries. Entry k
                    // fills option k+1 with its rate text and with "$" followed by its tip value.
                    tipRateText1.setText(orderListBeans.get(position).getTips_items().get(0).getRates());
                    tipRateText2.setText(orderListBeans.get(position).getTips_items().get(1).getRates());
                    tipRateText3.setText(orderListBeans.get(position).getTips_items().get(2).getRates());
                    tipRateText4.setText(orderListBeans.get(position).getTips_items().get(3).getRates());

                    tipMoneyText1.setText("$" + orderListBeans.get(position).getTips_items().get(0).getTips() + "");
                    tipMoneyText2.setText("$" + orderListBeans.get(position).getTips_items().get(1).getTips() + "");
                    tipMoneyText3.setText("$" + orderListBeans.get(position).getTips_items().get(2).getTips() + "");
                    tipMoneyText4.setText("$" + orderListBeans.get(position).getTips_items().get(3).getTips() + "");

                    tipImage4 = (ImageView) view.findViewById(R.id.im4);
                    tipImage3 = (ImageView) view.findViewById(R.id.im3);
                    tipImage2 = (ImageView) view.findViewById(R.id.im2);
                    tipImage1 = (ImageView) view.findViewById(R.id.im1);

                    tipLayout1 = (RelativeLayout) view.findViewById(R.id.return1_layout);
                    tipLayout2 = (RelativeLayout) view.findViewById(R.id.return2_layout);
                    tipLayout3 = (RelativeLayout) view.findViewById(R.id.return3_layout);
                    tipLayout4 = (RelativeLayout) view.findViewById(R.id.return4_layout);
                    // Each option stores its own tip amount and the row's order id, then moves the
                    // highlight to itself through selectTip.
                    tipLayout1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            tipAmount = orderListBeans.get(position).getTips_items().get(0).getTips();
                            selectedOrderId = orderListBeans.get(position).getOrder_id();
                            selectTip(1);
                        }
                    });
                    tipLayout2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            selectedOrderId = orderListBeans.get(position).getOrder_id();
                            tipAmount = orderListBeans.get(position).getTips_items().get(1).getTips();
                            selectTip(2);
                        }
                    });
                    tipLayout3.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            tipAmount = orderListBeans.get(position).getTips_items().get(2).getTips();
                            selectedOrderId = orderListBeans.get(position).getOrder_id();
                            selectTip(3);
                        }
                    });
                    tipLayout4.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            tipAmount = orderListBeans.get(position).getTips_items().get(3).getTips();
                            selectedOrderId = orderListBeans.get(position).getOrder_id();
                            selectTip(4);

                        }
                    });
                    // Opening the dialog preselects option 2, which is tips_items entry 1.
                    // selectedTipIndex is zeroed first so that selectTip sees a change, has
                    // nothing to unstyle from an earlier dialog, and styles option 2. For example,
                    // an entry 1 tip of 3.0 makes tipAmount 3.0.
                    selectedOrderId = orderListBeans.get(position).getOrder_id();
                    tipAmount = orderListBeans.get(position).getTips_items().get(1).getTips();
                    selectedTipIndex = 0;
                    selectTip(2);
                    builder.setView(view);
                final AlertDialog dialog = builder.create();
                Window window = dialog.getWindow();
                window.getDecorView().setPadding(0, 0, 0, 0);
                window.setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // Touches outside the dialog do not cancel it; the appreciate and close buttons
                // dismiss it.
                dialog.setCanceledOnTouchOutside(false);
                appreciateButton = (TextView) view.findViewById(R.id.appreciate_tv);
                appreciateButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Pays only when an option is highlighted. Opening the dialog selects
                        // option 2, so selectedTipIndex is between 1 and 4 here.
                        if (selectedTipIndex != 0) {
                            dialog.dismiss();
                            payTip();
                        }
                    }
                });
                closeButton = (ImageView) view.findViewById(R.id.close_iv);
                closeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clears the remembered row so that no row is left waiting for a tip
                        // result.
                        selectedOrderIndex = -1;
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });
        toUseRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        toUseRecyclerView.setAdapter(foodAdapter);
        return view;
    }


    int selectedTipIndex = 0;

    /**
     * Moves the highlight from the current option to index. The old option gets the default
     * circle, grey text and normal weight; the new one gets the clicked circle, dark text and
     * bold. Picking the option already highlighted changes nothing, and an old index of 0 matches
     * no case, so nothing is unstyled. For example, going from 2 to 4 unstyles option 2, styles
     * option 4 and stores 4.
     */
    private void selectTip(int index) {
        int cancelIndex = selectedTipIndex;
        if (index != selectedTipIndex) {
            switch (cancelIndex) {
                case 1:
                    tipImage1.setBackground(getResources().getDrawable(R.drawable.circledefault));
                    tipRateText1.setTextColor(Color.parseColor("#666666"));
                    tipMoneyText1.setTextColor(Color.parseColor("#666666"));
                    tipRateText1.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                    tipMoneyText1.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                    break;
                case 2:
                    tipImage2.setBackground(getResources().getDrawable(R.drawable.circledefault));
                    tipRateText2.setTextColor(Color.parseColor("#666666"));
                    tipMoneyText2.setTextColor(Color.parseColor("#666666"));
                    tipRateText2.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                    tipMoneyText2.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                    break;
                case 3:
                    tipImage3.setBackground(getResources().getDrawable(R.drawable.circledefault));
                    tipRateText3.setTextColor(Color.parseColor("#666666"));
                    tipMoneyText3.setTextColor(Color.parseColor("#666666"));
                    tipRateText3.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                    tipMoneyText3.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                    break;
                case 4:
                    tipImage4.setBackground(getResources().getDrawable(R.drawable.circledefault));
                    tipRateText4.setTextColor(Color.parseColor("#666666"));
                    tipMoneyText4.setTextColor(Color.parseColor("#666666"));
                    tipRateText4.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                    tipMoneyText4.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                    break;
            }

            switch (index) {
                case 1:
                    tipImage1.setBackground(getResources().getDrawable(R.drawable.circleclick));
                    tipRateText1.setTextColor(Color.parseColor("#333333"));
                    tipMoneyText1.setTextColor(Color.parseColor("#333333"));
                    tipRateText1.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                    tipMoneyText1.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                    break;
                case 2:
                    tipImage2.setBackground(getResources().getDrawable(R.drawable.circleclick));
                    tipRateText2.setTextColor(Color.parseColor("#333333"));
                    tipMoneyText2.setTextColor(Color.parseColor("#333333"));
                    tipRateText2.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                    tipMoneyText2.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                    break;
                case 3:
                    tipImage3.setBackground(getResources().getDrawable(R.drawable.circleclick));
                    tipRateText3.setTextColor(Color.parseColor("#333333"));
                    tipMoneyText3.setTextColor(Color.parseColor("#333333"));
                    tipRateText3.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                    tipMoneyText3.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                    break;
                case 4:
                    tipImage4.setBackground(getResources().getDrawable(R.drawable.circleclick));
                    tipRateText4.setTextColor(Color.parseColor("#333333"));
                    tipMoneyText4.setTextColor(Color.parseColor("#333333"));
                    tipRateText4.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                    tipMoneyText4.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                    break;
            }
            selectedTipIndex = index;
        }
    }

    /**
     * Looks up the three tab rows with their labels and underline indicators, plus the badge text
     * that updateOrders uses for the coupon count. Clicks on each row go to onClick.
     */
    private void initTabs() {
        toUseTab = (RelativeLayout) findViewById(R.id.rl_to_use);
        toUseTab.setOnClickListener(this);
        toUseLabel = (TextView) findViewById(R.id.tv_to_use);
        useCountText=(TextView)findViewById(R.id.tv_usenum);
        toUseIndicator = findViewById(R.id.v_line_to_use);

        refundTab = (RelativeLayout) findViewById(R.id.rl_refund);
        refundTab.setOnClickListener(this);
        refundLabel = (TextView) findViewById(R.id.tv_refund);
        refundIndicator = findViewById(R.id.v_line_refund);

        allTab = (RelativeLayout) findViewById(R.id.rl_all);
        allTab.setOnClickListener(this);
        allLabel = (TextView) findViewById(R.id.tv_all);
        allIndicator = findViewById(R.id.v_line_all);


    }

    @Override
    public void onClick(View v) {
        // Tab rows switch pages without animation. The to-use row maps to position 2 and the
        // refund row to 1, matching the order in which the pages were added.
        switch (v.getId()) {
            case R.id.rl_all:
                viewPager.setCurrentItem(0, false);
                break;
            case R.id.rl_to_use:
                viewPager.setCurrentItem(2, false);

                break;
            case R.id.rl_refund:
                viewPager.setCurrentItem(1, false);
                break;

        }
    }

    /**
     * Resets all three labels to grey at 14 sp with hidden underlines, then darkens the label and
     * shows the underline of the selected position only. A position outside 0 to 2 leaves all
     * three reset.
     */
    private void updateTabs(int position) {
        toUseLabel.setTextColor(Color.parseColor("#999999"));
        toUseLabel.setTextSize(14);
        toUseIndicator.setVisibility(View.GONE);
        refundLabel.setTextColor(Color.parseColor("#999999"));
        refundLabel.setTextSize(14);
        refundIndicator.setVisibility(View.GONE);
        allLabel.setTextColor(Color.parseColor("#999999"));
        allLabel.setTextSize(14);
        allIndicator.setVisibility(View.GONE);
        switch (position) {
            case 0:
                allLabel.setTextColor(Color.parseColor("#414141"));
                allIndicator.setVisibility(View.VISIBLE);
                break;
            case 1:
                refundLabel.setTextColor(Color.parseColor("#414141"));
                refundIndicator.setVisibility(View.VISIBLE);
                break;
            case 2:
                toUseLabel.setTextColor(Color.parseColor("#414141"));
                toUseIndicator.setVisibility(View.VISIBLE);
                break;

        }
    }

    @Override
    public void onError(String msg) {
        // Dismisses the loading dialog through tipHandler, which runs on the main thread, then
        // shows the message.
        tipHandler.sendEmptyMessage(msgDismissDialog);
        ToastUtils.showToast(this, msg);

    }

    @Override
    public void onPwdVerifiedFailed(PasswordService.PayEvidenceResult payEvidenceResult) {
        // The loading dialog is dismissed in every case. The wrong-password dialog appears only
        // when there is a result and the screen is not paused, and its action comes back to this
        // activity's onPayConfirmed.
        tipHandler.sendEmptyMessage(msgDismissDialog);
        if (payEvidenceResult != null && !isPaused) {
            DialogUtil.showWrongPasswordDialog(this, payEvidenceResult.errorNum, (DialogUtil.DialogActionListener)
                    this);
        }
    }

    @Override
    public void onPwdVerifiedSucc(PasswordService.PayEvidenceResult payEvidenceResult) {


        // Sends the tip request only while the screen is in the foreground. handleCardAdded and
        // onActivityResult also call this method directly with null to reach the same step.
        if (!isPaused) {
            requestPayTips();
        }
    }

    @Override
    public void onPayConfirmed() {

        // Restarts payTip, which opens the payment dialog again for a non-zero tip.
        if (!isPaused) {
            payTip();
        }

    }

    /**
     * Shows or hides the status image and text as a pair; rscImgId and msg are ignored when
     * hiding.
     */
    private void showProgress(boolean isShow, int rscImgId, String msg) {
        if (isShow) {
            progressImage.setVisibility(View.VISIBLE);
            progressImage.setImageResource(rscImgId);
            progressText.setVisibility(View.VISIBLE);
            progressText.setText(msg);
        } else {
            progressImage.setVisibility(View.GONE);
            progressText.setVisibility(View.GONE);
        }
    }

    private void loadOrders(int i, final int page) {
        // Builds the order-history command for account i and the given page, then posts it to the
        // active domain. The callback runs on OkHttp's thread, so results reach the views only
        // through listHandler.
        String str = JsonCommandBuilder.writeGetOrdersHistoryJson(i, 200, page, "");
        HttpClient2.post(DomainCache.getActiveDomain().getUrl(). toString(), str, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                listHandler.sendEmptyMessage(msgNetworkFail);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A successful response that parses to a non-empty list advances pageIndex on this
                // background thread before posting, so updateOrders sees the advanced value. For
                // example, requesting page 1 leaves pageIndex at 2 when the batch is applied. An
                // empty list sends msgNoOrders and leaves pageIndex unchanged.
                if (response.isSuccessful()) {
                    try {
                        ArrayList<Order> orders = (ArrayList<Order>) JsonCommandBuilder.parseOrders(response.body().string());
                        if (!ValidationUtils.isEmpty(orders)) {
                            Message msg = new Message();
                            msg.what = msgListLoaded;
                            msg.obj = orders;
                            pageIndex++;
                            listHandler.sendMessage(msg);
                        } else {
                            listHandler.sendEmptyMessage(msgNoOrders);
                        }
                    } catch (Exception e) {
                        // Any exception while reading or parsing the body becomes msgParseError.
                        listHandler.sendEmptyMessage(msgParseError);
                    }
                } else {
                    // A non-successful response is closed here, because its body is never read,
                    // and is reported as a network failure.
                    response.close();
                    listHandler.sendEmptyMessage(msgNetworkFail);
                }
            }


        });
    }




    private void updateOrders(ArrayList<Order> orders) {
        // The lists are replaced instead of appended when a refresh asked for them or the batch is
        // page 1; after page 1 loads, pageIndex is 2 because loadOrders has already advanced it.
        // For example, a refresh asks for page 1, pageIndex becomes 2, and the lists are cleared
        // and filled. A later load-more asks for page 2, pageIndex becomes 3, and the batch is
        // appended.
        if (isRefreshing || pageIndex == START_PAGE_FLAG + 1) {
            isRefreshing = false;
            allOrders.clear();
            refundOrders.clear();
        }
        // The badge count covers this batch alone, not all orders loaded so far.
        couponCount=0;
        if (!ValidationUtils.isEmpty(orders)) {
            allOrders.addAll(orders);
            for (int i = 0; i < orders.size(); i++) {
                int status = orders.get(i).getOrder_state();
                // State-3 orders only add their unused coupons (status 0) to the count; they go to
                // neither the count of refunds nor refundOrders.
                if (status == 3) {
                    List<CouponOrder> list = orders.get(i).getCouponList();
                    if (!ValidationUtils.isEmpty(list)) {
                        for (int j = 0; j < list.size(); j++) {
                            CouponOrder couponOrder = list.get(j);
                            if (couponOrder.getStatus() == 0) {
                                couponCount++;
                            }
                        }
                    }
                } else if(status == 4 || status == 5 || status == 6 ) {
                    Order order = orders.get(i);
                    List<CouponOrder> list = order.getCouponList();
                    int refundCount = 0;
                    if (!ValidationUtils.isEmpty(list)) {
                        for (int j = 0; j < list.size(); j++) {
                            CouponOrder couponOrder = list.get(j);
                            if (couponOrder != null && (couponOrder.getStatus() == 4 ||
                                    couponOrder.getStatus() == 8 || couponOrder.getStatus() == 9 ||
                                    couponOrder.getStatus() == 11)) {
                                refundCount++;
                            }
                        }
                    }
                    if(refundCount > 0) {
                        order.setRefund_num(refundCount);
                    }
                    refundOrders.add(order);
                }
            }
        }
        // A count of 0 or less hides the badge, 1 to 99 shows the number, and 100 or more shows
        // "99+". For example, 7 shows "7" and 150 shows "99+".
        if(couponCount<=0){
            useCountText.setVisibility(View.GONE);
        }else if(couponCount>0&&couponCount<100){
            useCountText.setVisibility(View.VISIBLE);
            useCountText.setText(couponCount+"");
        }else{
            useCountText.setVisibility(View.VISIBLE);
            useCountText.setText("99+");
        }
        // The adapters are given the refilled lists so they redraw. An empty list shows its page's
        // empty layout, which listHandler hid before calling this method.
        allAdapter.setOrders(allOrders);
        refundAdapter.setOrders(refundOrders);
        if (ValidationUtils.isEmpty(refundOrders)) {
            refundEmptyLayout.setVisibility(View.VISIBLE);
        }
        if (ValidationUtils.isEmpty(allOrders)) {
            allEmptyLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * @see RequestCallback#onStart(int)
     */
    @Override
    public void onStart(int commandCode) {
    }


    /**
     * @see RequestCallback#onSuccesful(int, ResponseData)
     */
    @Override
    public void onSuccesful(final int commandCode, ResponseData<?> data) {
        // Runs on the UI thread. Command code 45 reloads the all and refund data at pageIndex as
        // it stands, which after earlier loads is the page following the last one loaded. Other
        // codes are ignored.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(commandCode == 45) {
                    loadOrders(accountId, pageIndex);
                }
            }
        });
    }

    /**
     * @see RequestCallback#onNetErro(int)
     */
    @Override
    public void onNetErro(final int commandCode) {
        // Code 302 is handled on the calling thread: it dismisses the loading dialog and shows the
        // network-failure toast. Other codes are posted to the UI thread, and only 45 gets a toast
        // there.
        if (commandCode == 302) {
            loadingDialog.dismiss();
            ToastUtils.showToast(this, R.string.str_common_network_fail);
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(commandCode == 45) {
                        ToastUtils.showToast(activity, getString(R.string.str_common_network_fail));
                    }
                }
            });
        }
    }

    /**
     * @see RequestCallback#onDataParseErro(int)
     */
    @Override
    public void onDataParseErro(final int commandCode) {

        // Same shape as onNetErro, but with parse-error messages: 302 handled directly, 45 toasted
        // on the UI thread, other codes ignored.
        if (commandCode == 302) {
            loadingDialog.dismiss();
            ToastUtils.showToast(this, R.string.data_parse_erro);
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(commandCode == 45) {
                        ToastUtils.showToast(activity, "Data parse erro");
                    }
                }
            });
        }

    }

    private final int networkErrorCode = 302;
    /**
     * Receives the third list's results. A Handler built with no arguments uses the looper of the
     * thread that builds the activity, so these messages run on the main thread.
     */
    private Handler toUseHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Every message ends the current load: it clears isRefreshing, hides the loader and
            // the empty layout, turns all six refresh actions back on, and finishes a running
            // load-more or refresh on the third page.
            isRefreshing = false;
            loadingView.hide();
            toUseEmptyLayout.setVisibility(View.GONE);
            allRefreshLayout.setEnableLoadMore(true);
            allRefreshLayout.setEnableRefresh(true);
            refundRefreshLayout.setEnableLoadMore(true);
            refundRefreshLayout.setEnableRefresh(true);
            toUseRefreshLayout.setEnableLoadMore(true);
            toUseRefreshLayout.setEnableRefresh(true);
            if (toUseRefreshLayout != null&& toUseRefreshLayout.getState() == RefreshState.Loading) {
                toUseRefreshLayout.finishLoadMore();
            }
            if (toUseRefreshLayout != null&& toUseRefreshLayout.getState() == RefreshState.Refreshing) {
                toUseRefreshLayout.finishRefresh();
            }
            switch (msg.what){
                // Code 0 has no break, so it continues into the 1000 case and shows the empty
                // layout. On page 1 it also queues a 1000 message, which repeats the reset above
                // and shows the layout again.
                case 0:
                    if(toUsePage==1) {
                        toUseHandler.sendEmptyMessage(msgShowEmpty);
                    }
                case 1000:
                    toUseEmptyLayout.setVisibility(View.VISIBLE);
                    break;
                // Code 1 carries a JSONObject whose "data" array Gson turns into OrderListBean
                // rows. A conversion failure, including a missing array, shows the empty layout
                // instead.
                case 1:

                    showProgress(false, 0, "");
                    List<OrderListBean> list=null;
                    try {
                        JSONObject jsonObject = (JSONObject) msg.obj;
                        JSONArray jsonArray = jsonObject.optJSONArray("data");
                        Gson gson = new Gson();
                        java.lang.reflect.Type type = new TypeToken<List<OrderListBean>>(){}.getType();
                        list = gson.fromJson(jsonArray.toString(),type);
                    }catch (Exception e){
                        toUseHandler.sendEmptyMessage(msgShowEmpty);
                        break;
                    }

                    // An empty page 1 shows the empty layout. An empty later page appends nothing,
                    // yet toUsePage still advances.
                    if (list.size() ==0&&toUsePage==1) {
                        toUseHandler.sendEmptyMessage(msgShowEmpty);
                        break;
                    }
                    toUseEmptyLayout.setVisibility(View.GONE);
                    // Page 1 replaces the rows and later pages append. toUsePage then points at
                    // the next page; for example, after page 1 it is 2.
                    if (toUsePage == START_PAGE_FLAG) {
                        orderListBeans.clear();
                    }
                    orderListBeans.addAll(list);
                    foodAdapter.setItems(orderListBeans);
                    toUsePage++;

                    break;
            }
        }
    };
    /**
     * 加载列表的消息处理
     */
    Handler listHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Before looking at the code, it hides both empty layouts, turns every refresh action
            // back on, and finishes any load-more or refresh running on each page, so no outcome
            // leaves a spinner going.
            refundEmptyLayout.setVisibility(View.GONE);
            allEmptyLayout.setVisibility(View.GONE);
            allRefreshLayout.setEnableLoadMore(true);
            allRefreshLayout.setEnableRefresh(true);
            refundRefreshLayout.setEnableLoadMore(true);
            refundRefreshLayout.setEnableRefresh(true);
            toUseRefreshLayout.setEnableLoadMore(true);
            toUseRefreshLayout.setEnableRefresh(true);
            if (allRefreshLayout != null&& allRefreshLayout.getState() == RefreshState.Loading) {
                allRefreshLayout.finishLoadMore();
            }
            if (toUseRefreshLayout != null&& toUseRefreshLayout.getState() == RefreshState.Loading) {
                toUseRefreshLayout.finishLoadMore();
            }
            if (refundRefreshLayout != null&& refundRefreshLayout.getState() == RefreshState.Loading) {
                refundRefreshLayout.finishLoadMore();
            }
            if (allRefreshLayout != null&& allRefreshLayout.getState() == RefreshState.Refreshing) {
                allRefreshLayout.finishRefresh();
            }
            if (toUseRefreshLayout != null&& toUseRefreshLayout.getState() == RefreshState.Refreshing) {
                toUseRefreshLayout.finishRefresh();
            }
            if (refundRefreshLayout != null&& refundRefreshLayout.getState() == RefreshState.Refreshing) {
                refundRefreshLayout.finishRefresh();
            }
            switch (msg.what) {
                case msgListLoaded:
                    loadingView.hide();
                    showProgress(false, 0, "");
                    ArrayList<Order> orders= (ArrayList<Order>) msg.obj;
                    // Removes "ecommerce" orders that have no goods before the batch is split, so
                    // they appear on neither page. pageIndex has already been advanced for the
                    // whole batch.
                    for(Iterator<Order> it= orders.iterator(); it.hasNext();){
                        Order order= it.next();
                        if(order.getType()!=null&&"ecommerce".equals(order.getType())){
                            if(order.getGoodsList().size()<=0){
                                it.remove();
                            }
                        }
                    }
                    updateOrders(orders);
                    break;
                case msgNetworkFail:
                    loadingView.hide();
                    // The failure image and text appear only if this is the first message handled;
                    // later failures just stop the spinners.
                    if (firstLoad) {
                        showProgress(true, R.drawable.img_cry, getString(R.string.str_common_network_fail));
                    }

                    break;
                case msgNoOrders:
                    loadingView.hide();
                    // An empty page shows the "no orders" status even when earlier pages are
                    // already on screen.
                    showProgress(true, R.drawable.img_cry, getString(R.string.noorders));
                    break;
                case msgParseError:
                    loadingView.hide();
                    showProgress(true, R.drawable.img_cry, "Data parse erro");
                    break;
            }
            // Cleared after any message, so only the very first result counts as the first load.
            firstLoad=false;
        }
    };
    RelativeLayout tipLayout1, tipLayout2, tipLayout3, tipLayout4;
    ImageView tipImage1, tipImage2, tipImage3, tipImage4;
    private TextView tipRateText1, tipRateText2, tipRateText3, tipRateText4, tipMoneyText1, tipMoneyText2, tipMoneyText3, tipMoneyText4;
    private ImageView closeButton;
    private TextView appreciateButton;
    /**
     * Main-thread target for the tip flow: 300 hides the loading dialog, 1000 shows it, 0 hides it
     * and shows a toast, and 10000 hides it and marks the tipped row. The code 2 sent by onStart2
     * matches no case.
     */
    private Handler tipHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case msgDismissDialog:
                    loadingDialog.dismiss();
                    break;
                case msgShowDialog:
                    loadingDialog.show();
                    break;
                case 0:
                    loadingDialog.dismiss();
                    // Shows the server's message when it is a non-empty string, and the generic
                    // network-failure text otherwise.
                    if (msg.obj instanceof String && !TextUtils.isEmpty((String) msg.obj)) {
                        ToastUtils.showToast(CouponOrderListActivity.this, (String) msg.obj);
                    } else {
                        ToastUtils.showToast(CouponOrderListActivity.this, R.string.str_common_network_fail);
                    }
                    break;
                case 10000:
                    loadingDialog.dismiss();
                    // Sets show_tips to 2 on the row kept in selectedOrderIndex and redraws only
                    // that item. This relies on the index still pointing at the row that was
                    // tipped.
                    orderListBeans.get(selectedOrderIndex).setShow_tips(2);
                    foodAdapter.updateItemAt(orderListBeans,selectedOrderIndex);
                    break;
            }
        }
    };
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Plays the slide-out animation for the screen being closed.
        overridePendingTransition(R.anim.push_not_move, R.anim.push_right_out);

    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the registrations made in onCreate and turns off two static flags that
        // onActivityResult turns on before opening the payment selector.
        PasswordManager.getInstance().removeListener(this);
        SelectPaymentDialogActivity.setUsRegionPayEnabled(false);
        SelectPaymentDialogActivity.setSmallAmountEnabled(false);
        unregisterReceiver(cardReceiver);
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
    }

    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    public void onCardEvent(CardHolderBean bean) {
        // Keeps the card, then continues the tip payment only for a non-null card while the screen
        // is in the foreground.
        selectedCard = bean.getCard();

        if (bean.getCard() != null&&!isPaused) {
            handleCardAdded(bean.getCard());

        }
    }

    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    public void onFlashEvent(IdNameDetail traveler) {
        // Reloads the third list from page 1 with the loading indicator, which toUseHandler hides
        // when the result arrives.
        loadingView.show();
        toUsePage=1;
        new RemoveAddressTask(this,toUseHandler,toUsePage).start();
    }


    private void handleCardAdded(CardBean c) {
        // Shows the loading dialog and sets the selected payment index to 1, so requestPayTips
        // fills the customer id from the default card. It then sends the tip request through
        // onPwdVerifiedSucc; the card passed in is not read here.
        tipHandler.sendEmptyMessage(msgShowDialog);
        CardManager.getInstance().setSelectedIndex(1);
        onPwdVerifiedSucc(null);
    }

    /**
     * True between onPause and onResume. The password, card and confirm callbacks check it so that
     * no dialog or request starts while the screen is in the background.
     */
    private  boolean isPaused=false;
    @Override
    protected void onPause() {
        super.onPause();
        isPaused =true;
        // Reports a log entry with the start time, the end time and their difference for the
        // current account.
        long endTime= System.currentTimeMillis();
        LogObj.LogDetail logDetail=new LogObj.LogDetail();
        logDetail.setActid(122);
        logDetail.setUid(CSConstants.contact.getUid());
        logDetail.setTtm(endTime-startTime);
        logDetail.setStartTime(startTime);
        logDetail.setEtm(endTime);
        LogReporter.report(getApplicationContext(),logDetail);
    }


    private void requestPayTips(){
        // Clears the in-progress mark so that the next onResume reloads the lists again.
        payInProgress =false;
        BaseRequestBean baseRequestBean = new BaseRequestBean();
        baseRequestBean.setCommandOrder(new String[]{"RMSPAYTIPS"});
        // The command list holds one name, so the command count is 1.
        baseRequestBean.setCommandNum(baseRequestBean.getCommandOrder().length);
        RmsPayTipsReqBean rmsPayTipsReqBean = new RmsPayTipsReqBean();
        RmsPayTipsBean rmsPayTipsBean = new RmsPayTipsBean();
        baseRequestBean.setCommand(rmsPayTipsReqBean);
        rmsPayTipsBean.setPayEvidenceType("temporary");
        // The amount is sent as the float's text; for example, 3.0f becomes "3.0".
        rmsPayTipsBean.setAmount(tipAmount + "");
        rmsPayTipsBean.setOrderId(selectedOrderId);

        // The pay way and customer id are set only for a positive tip, and only for selected index
        // 1 (customer id from the default card) or 10 (empty customer id). Any other index, or a
        // zero tip, sends neither field.
        if(tipAmount>0){
            switch (CardManager.getInstance().getSelectedIndex()) {
                case 1:
                    rmsPayTipsBean.setPayWay("UnionPay");
                    rmsPayTipsBean.setCustomer_id(CardManager.getInstance().getDefaultCard(this, accountId+"").getCustomerId());
                    break;

                case 10:
                    rmsPayTipsBean.setPayWay("Paylater");
                    rmsPayTipsBean.setCustomer_id("");
            }
        }
        rmsPayTipsBean.setPayEvidence(PasswordService.getTemporaryEvidence());
        rmsPayTipsReqBean.setPAYLATERREPAY(rmsPayTipsBean);
        final String json = new Gson().toJson(baseRequestBean);
        // The post starts from a pool thread, and every outcome reaches the views only through
        // tipHandler.
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                HttpClient2.post(DomainCache.getActiveDomain().getUrl(). toString(), json, new HttpCallback() {
                    @Override
                    public void onStart2() {
                        tipHandler.sendEmptyMessage(2);
                    }

                    @Override
                    public void onSuccess(String json) {
                        try {
                            JSONObject body = new JSONObject(json);
                            JSONObject cmd = body.optJSONObject("Command"). optJSONObject("RMSPAYTIPS");
                            // Result 1 becomes code 10000. Any other result becomes code 0
                            // carrying the server's Message text. A JSONException or a transport
                            // failure also becomes code 0, with no text.
                            if (cmd.optInt("Result") == 1) {
                                tipHandler.sendEmptyMessage(10000);
                            } else {
                                Message message = new Message();
                                message.what = 0;
                                message.obj = body.optJSONObject("Command"). optJSONObject("RMSPAYTIPS"). optString("Message");
                                tipHandler.sendMessage(message);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            tipHandler.sendEmptyMessage(0);
                        }

                    }

                    @Override
                    public void onFailure2(Request request, IOException e) {
                        tipHandler.sendEmptyMessage(0);
                    }


                });
            }
        });
    }


    @Override
    protected void onResume() {
        super.onResume();
        long endTime = System.currentTimeMillis();
        // Cleared first, so the foreground checks in the callbacks pass from this point on.
        isPaused =false;
        // When online and no payment dialog is pending, it shows the loader and requests both
        // lists at their current pages, so a return visit fetches the page after the last one
        // loaded unless something has reset it to 1. When offline, the status is shown only if no
        // orders are loaded yet.
        if(NetworkUtils.isNetworkConnected(this)){
            if(!payInProgress) {
                loadingView.show();
                loadOrders(accountId, pageIndex);
                new RemoveAddressTask(this, toUseHandler,toUsePage).start();
            }
        }else{
            if(ValidationUtils.isEmpty(allOrders)) {
                showProgress(true, R.drawable. progress_bar_1, getString(R.string.str_common_network_fail));
            }
        }
    }


    @Override
    public void onPermissionsDenied(int requestCode, List<String> deniedPermissions) {
        // Only a permanent denial leads to the settings dialog; an ordinary denial does nothing.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, deniedPermissions)) {
            pub.devrel.easypermissions.AppSettingsDialog.Builder builder = new
                    pub.devrel.easypermissions.AppSettingsDialog.Builder(this, getString(R.string.rationale_ask_again));
            builder.setTitle(getString(R.string.title_settings_dialog)).
                    setPositiveButton(getString(R.string.setting)).
                    setNegativeButton(getString(R.string.str_common_cancel), null).
                    setRequestCode(SETTINGS_REQUEST_CODE).
                    build().show();
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> grantedPermissions) {
        // For the camera request, opens the comment screen using the stored business, because the
        // grant arrives after the permission check has already returned.
        switch (requestCode) {
            case CAMERA_REQUEST_CODE:
                Intent intent = new Intent(activity, PublishYelpCommentActivity.class);
                intent.putExtra("yelp_id", business.getBusinessId());
                if (!StringUtils.isEmpty((CharSequence) business.getPfType())) intent.putExtra("yelp_type", business.getPfType());
                intent.putExtra("yelp_name", business.getName());
                startActivity(intent);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_not_move);
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the results to EasyPermissions, which calls onPermissionsGranted or
        // onPermissionsDenied on this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions,
                grantResults, this);
    }

    /**
     * Holds the business of the latest comment request across a permission prompt; it starts as an
     * empty Business.
     */
    Business business = new Business();

    @pub.devrel.easypermissions.AfterPermissionGranted(CAMERA_REQUEST_CODE)
    public void openYelpComment(Business b) {
        // Stored before the permission check so that the grant callback can use it later.
        business = b;
        // With camera permission, opens the comment screen straight away, passing the id, the name
        // and the type (the type only when non-empty). Without it, asks for the camera permission
        // with a rationale.
        if (EasyPermissions.hasPermissions(activity.getApplicationContext(), new String[]{Manifest.permission.CAMERA})) {
            business = b;
            Intent intent = new Intent(activity, PublishYelpCommentActivity.class);
            intent.putExtra("yelp_id", b.getBusinessId());
            if (!StringUtils.isEmpty((CharSequence) b.getPfType())) intent.putExtra("yelp_type", b.getPfType());
            intent.putExtra("yelp_name", b.getName());
            startActivity(intent);
            overridePendingTransition(R.anim.push_left_in, R.anim.push_not_move);
        } else {
            EasyPermissions.requestPermissions(this, getString(R.string.rationale_camera), CAMERA_REQUEST_CODE,
                    new String[]{Manifest.permission.CAMERA});
        }
    }

    /**
     * Set by payTip just before a payment dialog opens, and cleared by requestPayTips or by a
     * non-OK result. While it is set, onResume skips reloading, so returning from the dialog does
     * not fetch again.
     */
    boolean payInProgress =false;
    public void payTip(){
        // A zero tip skips the payment dialog and goes straight to the tip request.
        if(tipAmount==0){
            requestPayTips();
        }else{
            payInProgress =true;
            // For pay-later, type 10 is used only when the limit from getPayCountryCode (or "0"
            // when it is null) is at least the tip, the tip is at least 25 and the source type is
            // 1; otherwise type 1 is used. For example, a limit of "100", a tip of 30 and source 1
            // give 10, while a tip of 20 gives 1. A limit of "0" can never cover a tip of 25.
            if(CardManager.isPayLater()) {
                String minPay = CardManager.getPayCountryCode()==null?"0":CardManager.getPayCountryCode();
                if(Float.parseFloat(minPay)>= tipAmount && tipAmount>=25.00f && CardManager.getSourceType()==1){
                    PayDialogActivity.startPayDialog(this, REQUEST_PAY, "$", "USD", tipAmount, 10);
                }else{
                    PayDialogActivity.startPayDialog(this, REQUEST_PAY, "$", "USD", tipAmount, 1);
                }
            }else{
                PayDialogActivity.startPayDialog(this, REQUEST_PAY, "$", "USD", tipAmount, 1);
            }


        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any non-OK result clears the payment-in-progress mark, so the next onResume reloads.
        if(resultCode!= RESULT_OK){
            payInProgress =false;
        }else {
            switch (requestCode) {
                case REQUEST_PAY:
                    if (data != null) {
                        // The pay dialog asked for a payment type to be chosen. One extra
                        // re-enters this method as a 1413 result with pay type 5. Otherwise three
                        // selection flags are turned on and the selector opens with request code
                        // 1413.
                        if (data.getBooleanExtra("to_select_pay_type", false)) {
                            if (data.getBooleanExtra("toWechatPay", false)) {
                                Intent weIntent = new Intent();
                                weIntent.putExtra("paytype", 5);
                                onActivityResult(1413, RESULT_OK, weIntent);
                            } else {
                                SelectPaymentDialogActivity.setCardsUnrestricted(true);
                                SelectPaymentDialogActivity.setUsRegionPayEnabled(true);
                                SelectPaymentDialogActivity.setSmallAmountEnabled(true);
                                if(CardManager.isPayLater()) {
                                    SelectPaymentDialogActivity.startPayment(this, 1413, "$", "USD", tipAmount, false,new int[0],false,CardManager.getInstance().getDefaultCard(CouponOrderListActivity.this, "" + accountId),"temporary");
                                }else{
                                    SelectPaymentDialogActivity.startPayment(this, 1413, "$", "USD", tipAmount, false,new int[0],false,CardManager.getInstance().getDefaultCard(CouponOrderListActivity.this, "" + accountId),"temporary");
                                }
                            }
                            break;
                        }
                        // A newly added card skips the password step: it shows the loading dialog
                        // and sends the tip request.
                        CardBean newCard = (CardBean) data.getSerializableExtra("newCardAdded");
                        if (newCard != null) {
                            tipHandler.sendEmptyMessage(msgShowDialog);
                            onPwdVerifiedSucc(null);
                            break;
                        }
                        // A returned password goes to PasswordManager with "pay" and "temporary".
                        // This activity registered as its listener in onCreate, and its listener
                        // methods continue the flow from there.
                        String pwd = data.getStringExtra("pwd");
                        if (!TextUtils.isEmpty(pwd)) {
                            tipHandler.sendEmptyMessage(msgShowDialog);
                            PasswordManager.getInstance().setPassword(pwd, "pay", "temporary", 1);
                        }
                    }
                    break;
                case 1413:

                    // The chosen pay type (1 if the extra is missing) becomes CardManager's
                    // selected index, and the pay dialog opens again with it, so requestPayTips
                    // later reads the same index.
                    int ptype = data.getIntExtra("paytype", 1);
                    CardManager.getInstance().setSelectedIndex(ptype);
                    PayDialogActivity.startPayDialog(this, REQUEST_PAY, "$", "USD", tipAmount, ptype);
                    break;
            }
        }
    }
    /**
     * Row of orderListBeans whose tip dialog was opened last; -1 after the dialog is closed.
     */
    int selectedOrderIndex = -1;
       /**
        * Serves the three prebuilt page views. Each view is its own key, so isViewFromObject is an
        * identity check, and instantiateItem adds the same view again instead of inflating a new
        * one.
        */
       class TabPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return pageViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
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

}
