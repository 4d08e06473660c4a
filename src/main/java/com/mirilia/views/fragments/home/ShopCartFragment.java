/*
 * Shows the user's shopping cart as a grouped list and lets the user select goods, delete them and
 * go on to checkout. On resume it works out the user's country, posts a GETSHOPPINGCARTNEW request
 * on a worker thread and reads the local cart for that country. Network callbacks hand results to
 * CartHandler, which runs on the thread that built it in onAttach. Message 1 rebuilds cartItems
 * and restores the check marks kept in CartManager. Adapter callbacks recompute totals and post a
 * FLASHSHOPPINGCARTNEW sync, whose success comes back as message 1 again. A delete posts
 * DELSHOPPINGCARTNEW and comes back as message 5. cartItems is the list the adapter draws, so
 * every rebuild changes it in place.
 */
package com.mirilia.views.fragments.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mirilia.activity.R;
import com.mirilia.application.AppApplication;
import com.mirilia.api.HttpClient2;
import com.mirilia.callback.HttpCallback;
import com.mirilia.database.MallDbUtil;
import com.mirilia.holder.IdNameCode;
import com.mirilia.holder.IdNameSlot;
import com.mirilia.constant.LocationConstant;
import com.mirilia.constant.SharedConstant;
import com.mirilia.model.base.BaseRequestBean;
import com.mirilia.model.base.BaseResponseBean;
import com.mirilia.model.mall.DelShopCardReqBean;
import com.mirilia.model.mall.DelShopCardResBean;
import com.mirilia.model.mall.FlashShopCartNewReqBean;
import com.mirilia.model.mall.FlashShopCartNewResBean;
import com.mirilia.model.mall.GetShopCartReqBean;
import com.mirilia.model.mall.GetShopCartResBean;
import com.mirilia.model.mall.ShopCartBean;
import com.mirilia.utils.AnalyticsLogger;
import com.mirilia.utils.AppUtils;
import com.mirilia.utils.ThreadUtils;
import com.mirilia.utils.TimestampHolder;
import com.mirilia.utils.ValidationUtils;
import com.mirilia.utils.config.DomainCache;
import com.mirilia.utils.log.LogHelper;
import com.mirilia.utils.model.CartUtils;
import com.mirilia.utils.text.DecimalUtils;
import com.mirilia.utils.text.SharedPrefs;
import com.mirilia.utils.text.StringUtils;
import com.mirilia.views.activity.mall.BusinessListActivity;
import com.mirilia.views.activity.mall.CartManager;
import com.mirilia.views.activity.mall.CashierActivity;
import com.mirilia.views.activity.mall.ProductDetailActivity;
import com.mirilia.views.adapters.mall.ShopCartAdapter2;
import com.mirilia.views.common.dialog.ConfirmDialog2;
import com.mirilia.views.common.dialog2.LoadingIndicator;
import com.mirilia.views.common.toolbar.AppToolbar;
import com.mirilia.views.fragments.BaseFragment;
import com.mirilia.webservice.task.AddressBookDoc;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Request;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ShopCartFragment extends BaseFragment implements View.OnClickListener, ShopCartAdapter2.OnCartChangeListener {

    private static String TAG = ShopCartFragment.class.getSimpleName();
    private Activity activity;
    private String userCity;
    private String userCountry;
    private String productSource;
    private LoadingIndicator loadingHelper;
    private LinearLayout loadingView;
    private AppToolbar titleBar;
    private RelativeLayout totalLayout;
    private TextView selectAmountView;
    private TextView settlementAmountView;
    private TextView submitButton;
    private CheckBox selectAllCheckBox;
    private RecyclerView recyclerView;
    private ShopCartAdapter2 adapter;
    /**
     * Passed to ShopCartAdapter2 in initViews. It is only cleared and refilled, never reassigned,
     * so the adapter keeps seeing the same list.
     */
    private List<ShopCartBean> cartItems;
    private View emptyView;
    /**
     * Mirrors the select-all box. It is flipped on each click and set again from onCheckChanged
     * and restoreSelection.
     */
    private boolean allSelected = false;
    /**
     * Last decoded GETSHOPPINGCARTNEW response. restoreSelection reads its goods list, and a
     * successful flash sync replaces that list before message 1 is sent.
     */
    private BaseResponseBean<GetShopCartResBean> getCartResponse;
    private BaseResponseBean<FlashShopCartNewResBean> addCartResponse;
    private BaseResponseBean<DelShopCardResBean> delCartResponse;
    private int userId;
    /**
     * Set to true before leaving for checkout or a product page, and to false once
     * restoreSelection has rebuilt the list.
     */
    private boolean suppressCheckEvents = true;
    private CartHandler handler;
    private String locationKey;
    private String currency;
    private String showCurrency;
    /**
     * Sum of goods_num × act_price over the checked goods rows, as last computed by updateTotals.
     * A zero value blocks submit.
     */
    private double selectedTotal;
    /**
     * selectedTotal after AppUtils.roundTwoDecimals. Submit compares this value against the
     * minimum pay amount.
     */
    private double payableTotal;
    /**
     * Cart rows read from MallDbUtil for the current country. queryCart clears this list in place
     * before replacing it.
     */
    private List<ShopCartBean> savedCartList;

    private static final String CURRENCY_KEY = "Currency";
    private static final String SHOW_CURRENCY_KEY = "ShowCurrency";

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        // The handler is built once and then kept if the fragment is attached again. It takes the
        // Looper of the attaching thread, so handleMessage runs there.
        if (handler == null) {
            handler = new CartHandler(this.activity);
        }
        // Paired with the unregister in onDestroy. It lets reflashShopCart receive IdNameCode
        // events.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home_shop_cart, null);
        // initViews must run first, because bindListeners uses the adapter and views it creates.
        initViews(view);
        bindListeners();
        return view;
    }

    private void initViews(View view) {
        // 加载中...
        loadingView = view.findViewById(R.id.ll_loading);
        loadingHelper = new LoadingIndicator(activity, view, loadingView);
        // 标题栏
        titleBar = view.findViewById(R.id.ic_activity_mall_shop_cart_title_bar);
        // 总计布局
        totalLayout = view.findViewById(R.id.layout_activity_mall_shop_cart_total);
        // 全选
        selectAllCheckBox = view.findViewById(R.id.cb_activity_mall_shop_cart_total);
        // 已选择金额
        selectAmountView = view.findViewById(R.id.tv_activity_mall_shop_cart_select_amount);
        // 结算金额
        settlementAmountView = view.findViewById(R.id.tv_activity_mall_shop_cart_settlement_amount);
        // 提交按钮
        submitButton = view.findViewById(R.id.tv_activity_mall_shop_cart_btn_submit);
        // 购物车 RecyclerView
        recyclerView = view.findViewById(R.id.rc_activity_mall_shop_cart);
        // Nested scrolling is turned off so the list scrolls together with its enclosing scroll
        // container.
        recyclerView.setNestedScrollingEnabled(false);
        cartItems = new ArrayList<>();
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        // The adapter shares cartItems, so clearing and rebuilding that list followed by
        // notifyDataSetChanged is enough to redraw.
        adapter = new ShopCartAdapter2(cartItems);
        adapter.setHasStableIds(true);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        recyclerView.setAdapter(adapter);
        // 空视图
        emptyView = view.findViewById(R.id.layout_mall_ay_shop_cart_none);
    }

    // 位置
    private void refreshLocation() {

        // Location is tried in this order: the user's chosen location (its province is used as the
        // country), then the last city and country saved in SharedPrefs (only when AddressBookDoc
        // has an instance and the saved city is non-empty), then GPS. If all of these are missing,
        // both values become "none".
        if (LocationConstant.sUserLocation != null) {
            userCity = LocationConstant.sUserLocation.getCity();
            userCountry = LocationConstant.sUserLocation.getProvince();
        } else if (AddressBookDoc.getInstance() != null && !TextUtils.isEmpty(SharedPrefs.getString2(activity,
                SharedConstant.KEY_LAST_TIME_USER_LOCATION_CITY))) {
            userCity = SharedPrefs.getString2(activity, SharedConstant.KEY_LAST_TIME_USER_LOCATION_CITY);
            userCountry = SharedPrefs.getString2(activity, SharedConstant.KEY_LAST_TIME_USER_LOCATION_COUNTRY);
        } else if (LocationConstant.sGpsLocation != null) {
            userCity = LocationConstant.sGpsLocation.getCity();
            userCountry = LocationConstant.sGpsLocation.getCountry();
        } else {
            userCity = "none";
            userCountry = "none";
        }

        // Both written forms of China's name are normalized to "China", so the database query and
        // the saved update country use one key.
        if (!TextUtils.isEmpty(userCountry) && (userCountry.equals("中国") || userCountry.equals("中國"))) {
            userCountry = "China";
        }
        // 获取购物车列表
        if (AddressBookDoc.getInstance() != null) {
            // userId must be set before fetchCart, because the request body is built from it.
            // fetchCart returns at once while its request is still running, so the local database
            // list is loaded without waiting for the server.
            userId = AppApplication.getInstance(activity).getAddressBookDoc().getCurrentUid();
            fetchCart();

            // 从数据库取购物车列表
            savedCartList = queryCart(userCountry);
        }
    }

    // 绑定监听事件
    private void bindListeners() {
        submitButton.setOnClickListener(this);
        adapter.setListener(this);
        selectAllCheckBox.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        LogHelper.logDebug("ShopCart", "onResume");
        refreshLocation();
    }

    // 刷新购物车数据
    private void refreshCartList(String userCity) {
        // Does nothing when the argument is empty. Otherwise it regroups savedCartList into
        // cartItems through CartUtils.buildGroupedList.
        if (!TextUtils.isEmpty(userCity)) {

            cartItems.clear();
            CartUtils.buildGroupedList(cartItems, savedCartList);
            adapter.notifyDataSetChanged();
            // An empty list hides the totals bar and shows the empty view. A non-empty list only
            // hides the empty view, and updateTotalVisibility decides whether the bar shows.
            if (cartItems.size() == 0) {
                totalLayout.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            } else
                emptyView.setVisibility(View.GONE);
        }
    }

    // 从数据库查询购物车
    private List<ShopCartBean> queryCart(String userCountry) {
        List<ShopCartBean> data;
        // An empty country gives a new empty list and leaves the cached list untouched. Otherwise
        // the cached list is cleared first, so any other holder of that list also sees it emptied.
        if (TextUtils.isEmpty(userCountry)) {
            data = new ArrayList<>();
        } else {
            if (savedCartList != null) {
                savedCartList.clear();
            }
            // Example: for userCountry "China", this returns the rows MallDbUtil stores for
            // "China".
            data = MallDbUtil.getInstance(activity).getCartList(userCountry);
        }
        return data;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 全选
            case R.id.cb_activity_mall_shop_cart_total: {
                // A click on the CheckBox also toggles the box's own checked state, so this flip
                // keeps allSelected in step with it.
                allSelected = !allSelected;
                selectAllItems(allSelected);
                break;
            }
            // 提交订单
            case R.id.tv_activity_mall_shop_cart_btn_submit: {
                // Nothing selected, or only zero-priced goods, gives a total of 0. Submit then
                // stops with a toast.
                if (selectedTotal == 0) {
                    Toast.makeText(this.getActivity(),getString(R.string.str_mall_unselect_goods),Toast.LENGTH_SHORT).show();
                    return;
                }
                // The minimum comes from the first goods row in the list, not from a selected one.
                // Example: a payable total of 8.00 against a min_act_pay_money of "10" shows the
                // dialog. A non-numeric minimum makes parseDouble throw.
                if (payableTotal > 0 && payableTotal < Double.parseDouble(findFirstPurchasable().getMin_act_pay_money())) {
                    showMinimumPayDialog();
                    return;
                }
                suppressCheckEvents = true;
                List<String> goodsId = new ArrayList<>();
                List<String> goodsName = new ArrayList<>();
                List<String> goodsNum = new ArrayList<>();
                List<String> goodsPrice = new ArrayList<>();
                // Reads the adapter's selected list on each pass and copies id, name, quantity and
                // price as strings. Quantity 2 becomes "2".
                for (int i = 0; i < adapter.getSelectedItems().size(); i++) {
                    goodsId.add(adapter.getSelectedItems().get(i).getGoods_id());
                    goodsName.add(adapter.getSelectedItems().get(i).getGoods_name());
                    goodsNum.add(adapter.getSelectedItems().get(i).getGoods_num() + "");
                    goodsPrice.add(adapter.getSelectedItems().get(i).getAct_price() + "");
                }
                // CashierActivity receives isShopCart = 1, buyType "cart" and the selected beans
                // as a Serializable list.
                Intent intent = new Intent(activity, CashierActivity.class);
                intent.putExtra("isShopCart",1);
                Bundle bundle = new Bundle();
                // The cast requires getSelectedItems to return an ArrayList. Any other List type
                // throws ClassCastException here.
                bundle.putSerializable("list", (ArrayList<ShopCartBean>) adapter.getSelectedItems());
                bundle.putString("buyType", "cart");
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            }
        }
    }

    private void selectAllItems(boolean isChecked) {
        // Both selection structures are rebuilt from scratch, so a select-all never adds an item
        // twice.
        adapter.getSelectedItems().clear();
        adapter.getSelectedByBusiness().clear();
        // When checking, every row gets check = 1, including headers and footers. Only goods rows
        // (view type 2) are added to CartManager, the selected list and the per-business map.
        if (isChecked) {
            for (ShopCartBean item : cartItems) {
                item.setCheck(1);
                // The per-business map gets a new list the first time a business id appears. Later
                // goods of the same business are added to that list.
                if (item.getViewType() == 2) {
                    CartManager.getInstance().addItem(item);
                    adapter.getSelectedItems().add(item);
                    if(adapter.getSelectedByBusiness().containsKey (item.getBusiness_id())){
                        adapter.getSelectedByBusiness().get(item.getBusiness_id()).add(item);
                    }else{
                        adapter.getSelectedByBusiness().put(item.getBusiness_id(),new ArrayList<ShopCartBean>());
                        adapter.getSelectedByBusiness().get(item.getBusiness_id()).add(item);
                    }
                }
            }
        } else {
            // When unchecking, goods are removed from CartManager and every row's check is reset.
            // The selected structures stay empty from the clears above.
            for (ShopCartBean item : cartItems) {
                if (item.getViewType() == 2) {
                    CartManager.getInstance().removeItem(item);
                }
                item.setCheck(0);
            }
        }
        adapter.notifyDataSetChanged();
        // After an uncheck the selected list is empty, so the total becomes 0 and the count label
        // shows 0.
        updateTotals(adapter.getSelectedItems());
    }

    @Override
    public void onSelectionChanged(List<ShopCartBean> allItems, List<ShopCartBean> selectedItems) {
        // Bar visibility is updated even when the list is empty. Totals and the server sync run
        // only when there are rows.
        updateTotalVisibility();
        if(cartItems!=null && cartItems.size()!=0){
            updateTotals(selectedItems);
            EventBus.getDefault().post(new IdNameSlot(0));
            // Only the currently selected items go into the flash request. Its success rebuilds
            // the list through message 1.
            syncCartFlash(selectedItems);

        }
    }

    @Override
    public void onCheckChanged(List<ShopCartBean> allItems, boolean isChecked) {
        if (isChecked) {
            // Select-all turns on only when the checked list is as long as the number of goods
            // rows. Example: with 3 goods rows, a list of 3 gives true and a list of 2 gives
            // false.
            if (allItems.size() == countPurchasable()) {
                allSelected = true;
            } else {
                allSelected = false;
            }
        } else {
            allSelected = false;
        }
        selectAllCheckBox.setChecked(allSelected);
        updateTotals(allItems);
    }

    @Override
    public void onQuantityChanged(View view, int position) {
    }

    @Override
    public void onItemDeleted(int position) {
        // The position indexes cartItems, header and footer rows included. The item goes with the
        // delete request and comes back as obj of message 5, whose row is removed there.
        ShopCartBean item = cartItems.get(position);
        int businessId = item.getBusiness_id();
        // The event is posted before the delete request is sent. CartHandler posts IdNameSlot(1)
        // when any reply arrives.
        EventBus.getDefault().post(new IdNameSlot(0));

        // The delete uses productSource, which fetchCart last read from SharedPrefs, not the
        // item's own source.
        deleteCartItem(item, productSource, position);

    }

    @Override
    public void onGoodsItemClick(ShopCartBean item, int position) {
        AnalyticsLogger.logMarketingClick(activity, "5",
                "0", "" + position, item.getGoods_id(), item.getGoods_name());
        // Set before opening the product page, as on checkout.
        suppressCheckEvents = true;
        ProductDetailActivity.start5(activity, item.getGoods_id(), item.getSource());
    }

    @Override
    public void onItemClick(ShopCartBean item) {
        BusinessListActivity.start(activity, "" + item.getBusiness_id(), item.getSource(), item.getBusiness_name());
    }

    private void deleteCartItem(final ShopCartBean item, String source, final int cur) {
        // The envelope holds one command name, so commandNum is 1. The command object must be set
        // before the inner DelShopCard is built, because that inner instance is created from it.
        BaseRequestBean<DelShopCardReqBean> news = new BaseRequestBean<>();
        String[] commodOrderList = new String[1];
        commodOrderList[0] = "DELSHOPPINGCARTNEW";
        news.setCommandOrder(commodOrderList);
        news.setCommandNum(news.getCommandOrder().length);
        news.setCommand(new DelShopCardReqBean());

        DelShopCardReqBean.DelShopCard delShopCardReq = news.getCommand().new DelShopCard();
        delShopCardReq.setSource(source);
        delShopCardReq.setUid(AppApplication.getInstance(activity).getAddressBookDoc().getCurrentUid() + "");
        ShopCartBean[] itemReqs = new ShopCartBean[1];
        itemReqs[0] = item;
        // The goods list carries just the one item being deleted.
        delShopCardReq.setgList(itemReqs);
        news.getCommand().setDELSHOPPINGCARTNEW(delShopCardReq);

        Gson json = new Gson();
        final String param = json.toJson(news);

        // The request runs off the calling thread. All results go back as handler messages, so the
        // UI is touched only in handleMessage.
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                HttpClient2.post(activity, DomainCache.getActiveDomain().getApiUrl().toString(),
                        param,
                        new HttpCallback() {

                            @Override
                            public void onSuccess(String json) {
                                try {
                                    LogHelper.logInfo("删除返回结果", json);

                                    Type type = new TypeToken<BaseResponseBean<DelShopCardResBean>>() {
                                    }.getType();
                                    delCartResponse = new Gson().fromJson(json, type);
                                    // A positive server time updates the shared TimestampHolder.
                                    // Zero or a negative value leaves the holder as it was.
                                    if (delCartResponse.getUnixTime() > 0) {

                                        TimestampHolder.setTimestamp(delCartResponse.getUnixTime());
                                    }
                                    // On result 1, message 5 carries the adapter position in arg1
                                    // and the deleted bean in obj. Any other result, a parse
                                    // error, onStart2 or a transport failure sends message 6,
                                    // which CartHandler's switch passes to default.
                                    if (delCartResponse.getCommand().getDELSHOPPINGCARTNEW().getResult() == 1) {
                                        Message message = new Message();
                                        message.arg1 = cur;
                                        message.obj = item;
                                        message.what = 5;
                                        handler.sendMessage(message);
                                    } else
                                        handler.sendEmptyMessage(6);
                                } catch (Exception e) {
                                    handler.sendEmptyMessage(6);
                                }
                            }

                            @Override
                            public void onStart2() {
                                handler.sendEmptyMessage(6);
                            }

                            @Override
                            public void onFailure2(Request arg1, IOException e) {
                                handler.sendEmptyMessage(6);
                            }
                        });
            }
        });
    }

    private void updateTotals(List<ShopCartBean> items) {
        // Recomputed from zero each time, so calling it twice gives the same result. Rows must be
        // both checked and of view type 2 to count. Example: quantities 2 at 3.5 and 1 at 10 give
        // a total of 17.0 and a count of 2.
        selectedTotal = 0d;
        int count = 0;
        for (ShopCartBean item : items) {
            if (item.getCheck() == 1 && item.getViewType() == 2) {
                count++;
                selectedTotal += item.getGoods_num() * item.getAct_price();
            }
        }
        refreshTotalPrice();
        // The count goes into the str_mall_shop_cart_select_count format string.
        selectAmountView.setText(String.format(getString(R.string.str_mall_shop_cart_select_count), count));
    }

    private void updateTotalVisibility() {
        // This depends only on the list being non-empty, not on whether anything is selected.
        if (cartItems.size() > 0) {
            totalLayout.setVisibility(View.VISIBLE);
        } else {
            totalLayout.setVisibility(View.GONE);
        }
    }

    private String resolveSource() {
        // 优先从购物车列表中获取，如果为空再从缓存中获取
        String source = getSource2();
        return StringUtils.isEmpty(source) ?
                SharedPrefs.getStringFromFile(activity, "ProductSource", "", "App_Mall")
                : source;
    }

    private void refreshTotalPrice() {
        // Any later display or minimum-pay check uses payableTotal. Example: with showCurrency
        // set, the label is that prefix followed by the value from
        // DecimalUtils.roundHalfUp(payableTotal, 2).
        payableTotal = AppUtils.roundTwoDecimals(selectedTotal);
        if (!TextUtils.isEmpty(showCurrency)) {
            settlementAmountView.setText(showCurrency + DecimalUtils.roundHalfUp(payableTotal, 2));
        } else {
            settlementAmountView.setText(DecimalUtils.roundHalfUp(payableTotal, 2) + "");
        }
    }

    private ShopCartBean findFirstPurchasable() {
        ShopCartBean item = null;
        // Returns the first goods row. If there are rows but none of type 2, the last pass returns
        // the first row (a header or footer) instead. An empty or null list returns null.
        if (cartItems != null && 0 != cartItems.size()) {
            for (int i = 0; i < cartItems.size(); i++) {
                if (cartItems.get(i).getViewType() == 2) {
                    item = cartItems.get(i);
                    break;
                }

                if (i == cartItems.size() - 1) {
                    item = cartItems.get(0);
                }
            }
        }
        return item;
    }

    // 获取第一个选中的物品
    private ShopCartBean getFirstSelected() {
        ShopCartBean item = null;
        // Returns null when the adapter has no selected list or an empty one.
        if (adapter.getSelectedItems() != null && 0 != adapter.getSelectedItems().size()) {
            item = adapter.getSelectedItems().get(0);
        }
        return item;
    }

    private String getSource2() {
        // Returns "" for an empty list, or when no row can be found.
        if (cartItems.size() == 0) {
            return "";
        }
        ShopCartBean item = findFirstPurchasable();
        return item == null ? "" : item.getSource();
    }

    /**
     * 低于最低支付金额
     */
    private void showMinimumPayDialog() {
        // The dialog gets an empty title and the minimum-payment message, and its OK button only
        // dismisses it.
        final ConfirmDialog2 dialog = new ConfirmDialog2(activity, "", getResources().getString(R.string.shanhui_minimumpayment), true, false);
        dialog.setOkButton(getResources().getString(R.string.ok), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Counts goods rows (view type 2), skipping headers and footers. This is the figure that
     * select-all is compared with.
     */
    private int countPurchasable() {
        int count = 0;
        for (ShopCartBean item : cartItems) {
            if (item.getViewType() == 2) {
                count++;
            }
        }
        return count;
    }

    private float getSelectedAmount() {
        float total = 0f;
        // Sums over the per-business map rather than the flat selected list. The result is 0 when
        // there is no adapter or nothing is selected, and it is narrowed to float.
        if (adapter != null && !ValidationUtils.isEmpty(adapter.getSelectedItems())) {
            total = (float)CartUtils.totalPriceOfGroups(adapter.getSelectedByBusiness());
        }
        return total;
    }

    // 同步购物车本地数据到服务器
    private void syncCartFlash(List<ShopCartBean> allItems) {
        BaseRequestBean<FlashShopCartNewReqBean> news = new BaseRequestBean<>();
        String[] commodOrderList = new String[1];
        commodOrderList[0] = "FLASHSHOPPINGCARTNEW";
        news.setCommandOrder(commodOrderList);
        news.setCommandNum(news.getCommandOrder().length);
        news.setCommand(new FlashShopCartNewReqBean());

        FlashShopCartNewReqBean.FlashShopCardNew flashShopNewReq = news.getCommand().new FlashShopCardNew();
        flashShopNewReq.setSource(productSource);
        flashShopNewReq.setUid(AppApplication.getInstance(activity).getAddressBookDoc().getCurrentUid() + "");
        // A first pass counts the items with a goods_id so the array is sized exactly. Example: 3
        // items, one with a null goods_id, give an array of 2.
        int num = 0;
        for (int j = 0; j < allItems.size(); j++) {
            if (allItems.get(j).getGoods_id() != null) {
                num++;
            }
        }
        ShopCartBean[] shopCartBeans = new ShopCartBean[num];
        int cur = 0;
        for (int i = 0; i < allItems.size(); i++) {
            if (allItems.get(i).getGoods_id() != null) {
                // Each copy keeps only goods_id, selection, item, goods_num and cart_id, so other
                // fields of the bean are left out of the request.
                ShopCartBean cartBean = new ShopCartBean(allItems.get(i).getGoods_id(), allItems.get(i).getSelection(),
                        allItems.get(i).getItem(), allItems.get(i).getGoods_num(), allItems.get(i).getCart_id());
                shopCartBeans[cur] = cartBean;
                cur++;
            }
        }
        flashShopNewReq.setgList(shopCartBeans);
        news.getCommand().setFLASHSHOPPINGCARTNEW(flashShopNewReq);

        Gson json = new Gson();
        final String param = json.toJson(news);

        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                HttpClient2.post(activity, DomainCache.getActiveDomain().getApiUrl().toString(),
                        param,
                        new HttpCallback() {

                            @Override
                            public void onSuccess(String json) {
                                try {
                                    LogHelper.logInfo("返回结果", param);

                                    Type type = new TypeToken<BaseResponseBean<FlashShopCartNewResBean>>() {
                                    }.getType();
                                    addCartResponse = new Gson().fromJson(json, type);
                                    if (addCartResponse.getUnixTime() > 0) {

                                        TimestampHolder.setTimestamp(addCartResponse.getUnixTime());
                                    }
                                    if (addCartResponse.getCommand().getFLASHSHOPPINGCARTNEW().getResult() == 1) {

                                        // The goods list returned by the flash reply replaces the
                                        // one in the last GET response. If no earlier fetch has
                                        // stored getCartResponse, this throws, the catch sends
                                        // message 0, and the list is not rebuilt.
                                        getCartResponse.getCommand().getGETSHOPPINGCARTNEW().setgList(addCartResponse.getCommand().getFLASHSHOPPINGCARTNEW().getgList());
                                        //处理购物车数据
                                        handler.sendEmptyMessage(1);
                                    } else
                                        handler.sendEmptyMessage(0);
                                } catch (Exception e) {
                                    handler.sendEmptyMessage(0);
                                }
                            }

                            @Override
                            public void onStart2() {
                                handler.sendEmptyMessage(0);
                            }

                            @Override
                            public void onFailure2(Request arg1, IOException e) {
                                handler.sendEmptyMessage(0);
                            }
                        });
            }
        });
    }

    /* 回复用户选中状态 */
    @SuppressWarnings("unchecked")
    private void restoreSelection() {
        // Can only be called after getCartResponse holds a successful response. The first row's
        // show_currency becomes the prefix on the total label.
        List<ShopCartBean> items = getCartResponse.getCommand().getGETSHOPPINGCARTNEW().getgList();
        if (items.size() > 0) {
            showCurrency = items.get(0).getShow_currency();
        }
        cartItems.clear();
        // Rebuilding the grouped list discards the previous rows and their check marks. They are
        // then restored from CartManager below.
        CartUtils.buildGroupedList(cartItems, items);
        adapter.notifyDataSetChanged();
        suppressCheckEvents = false;
        // 从购物车单例读取已选择商品，进行勾选一致化
        List<ShopCartBean> selectedItems = new ArrayList<>();
        selectedItems.clear();
        // Every CartManager entry is compared with every goods row, and both item JSONs are parsed
        // again for each pair.
        for (int i = 0; i < CartManager.getInstance().getItems().size(); i++) {
            for (int j = 0; j < cartItems.size(); j++) {
                if (cartItems.get(j).getViewType() == 2) {
                    Map<String, Object> mapTypes = (Map<String, Object>) JSON.parse(cartItems.get(j).getItem());
                    Map<String, Object> mapTypesSelect = (Map<String, Object>) JSON.parse(CartManager.getInstance().getItems().get(i).getItem());
                    String selectStr = "";
                    String selectCard = "";
                    try {
                        // Each item JSON is parsed as a map, and the values under all its keys
                        // are joined into the comparison string. If parsing fails, both
                        // strings can stay "", and then goods_id alone decides the match.
                        for (String key : mapTypes.keySet()) {
                            // Each value under the item JSON is turned back into a map, and
                            // ps_stock is removed before the map is serialized again. This lets a
                            // stock change alone still match. Example:
                            // {"a":{"size":"M","ps_stock":5}} and the same with ps_stock 3 both
                            // give {"size":"M"}.
                            Map<String, Object> temp = (Map<String, Object>) JSON.parse(JSON.toJSONString(mapTypes.get(key.toString())));
                            temp.remove("ps_stock");
                            selectStr += JSON.toJSONString(temp);
                        }
                        for (String key : mapTypesSelect.keySet()) {
                            Map<String, Object> temp = (Map<String, Object>) JSON.parse(JSON.toJSONString(mapTypesSelect.get(key.toString())));
                            temp.remove("ps_stock");
                            selectCard += JSON.toJSONString(temp);
                        }
                    } catch (Exception E) {

                    }
                    // A row is re-checked only when the goods_id and the stock-free item string
                    // both match. Such a row is checked and added to the restored selection.
                    if (cartItems.get(j).getGoods_id().equals(CartManager.getInstance().getItems().get(i).getGoods_id()) && selectStr.equals(selectCard)) {
                        cartItems.get(j).setCheck(1);
                        selectedItems.add(cartItems.get(j));
                    }
                }
            }
        }
        // The adapter takes the matched rows as its selection. Select-all is then set only when at
        // least one row matched and every goods row did.
        adapter.restoreSelection(selectedItems);
        // 已选数量与可购买商品数一致时，将全选置为选中状态
        if (selectedItems.size() == countPurchasable() && selectedItems.size() != 0) {
            allSelected = true;
            selectAllCheckBox.setChecked(allSelected);
        } else {
            allSelected = false;
            selectAllCheckBox.setChecked(allSelected);
        }

        // Totals come from the restored rows, so goods that were not re-matched add nothing.
        updateTotals(selectedItems);
        if (cartItems.size() == 0) {
            totalLayout.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
        updateTotalVisibility();
    }


    // 监听Fragment是否对用户可见
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // This only logs. The data is loaded in onResume, not here.
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            LogHelper.logDebug("ShopCart", "setUserVisibleHint");
        }
    }

    // 加载本地数据库购物车
    private void loadLocalCart() {

        // Uses the same location fallback as refreshLocation, except that the saved city is used
        // without the AddressBookDoc check.
        if (LocationConstant.sUserLocation != null) {
            userCity = LocationConstant.sUserLocation.getCity();
            userCountry = LocationConstant.sUserLocation.getProvince();
        } else if (!TextUtils.isEmpty(SharedPrefs.getString2(activity, SharedConstant.KEY_LAST_TIME_USER_LOCATION_CITY))) {
            userCity = SharedPrefs.getString2(activity, SharedConstant.KEY_LAST_TIME_USER_LOCATION_CITY);
            userCountry = SharedPrefs.getString2(activity, SharedConstant.KEY_LAST_TIME_USER_LOCATION_COUNTRY);
        } else if (LocationConstant.sGpsLocation != null) {
            userCity = LocationConstant.sGpsLocation.getCity();
            userCountry = LocationConstant.sGpsLocation.getCountry();
        }
        else {
            userCity = "none";
            userCountry = "none";
        }

        if (!TextUtils.isEmpty(userCountry) && (userCountry.equals("中国") || userCountry.equals("中國"))) {
            userCountry = "China";
        }
        savedCartList = queryCart(userCountry);
        // When the local cart has rows, the first row gives productSource, the currency and the
        // display currency. When it is empty, the list is redrawn from the empty result and the
        // totals bar is hidden.
        if (savedCartList != null && savedCartList.size() > 0) {
            productSource = savedCartList.get(0).getSource();
            showCurrency = savedCartList.get(0).getShow_currency();
            currency = savedCartList.get(0).getCurrency();
        } else {
            refreshCartList(userCountry);
            updateTotalVisibility();
        }
    }

    // 获取云端购物车API请求
    private void fetchCart() {
        // The source comes from SharedPrefs each time, so a request made after that value changes
        // uses the new source.
        productSource = SharedPrefs.getStringFromFile(activity, "ProductSource", "", "App_Mall");
        if (productSource != null) {
            BaseRequestBean<GetShopCartReqBean> news = new BaseRequestBean<>();
            String[] commodOrderList = new String[1];
            commodOrderList[0] = "GETSHOPPINGCARTNEW";
            news.setCommandOrder(commodOrderList);
            news.setCommandNum(news.getCommandOrder().length);
            news.setCommand(new GetShopCartReqBean());
            GetShopCartReqBean.GetShopCard shopCardReq = news.getCommand().new GetShopCard();
            shopCardReq.setSource(productSource);
            // userId is the value last set in refreshLocation. Before the first resume it is still
            // 0.
            shopCardReq.setUid(userId + "");
            news.getCommand().setGETSHOPPINGCARTNEW(shopCardReq);

            Gson json = new Gson();
            final String param = json.toJson(news);

            ThreadUtils.execute(new Runnable() {
                @Override
                public void run() {
                    HttpClient2.post(activity, DomainCache.getActiveDomain().getApiUrl().toString(),
                            param,
                            new HttpCallback() {

                                @Override
                                public void onSuccess(String json) {
                                    try {
                                        LogHelper.logInfo("返回结果", json);

                                        Type type = new TypeToken<BaseResponseBean<GetShopCartResBean>>() {
                                        }.getType();
                                        getCartResponse = new Gson().fromJson(json, type);
                                        if (getCartResponse.getUnixTime() > 0) {

                                            TimestampHolder.setTimestamp(getCartResponse.getUnixTime());
                                        }
                                        // Only result 1 sends message 1, which rebuilds the list.
                                        // Any other result, a parse error, onStart2 or a transport
                                        // failure sends message 0, which CartHandler's switch
                                        // passes to default.
                                        if (getCartResponse.getCommand().getGETSHOPPINGCARTNEW().getResult() == 1) {
                                            handler.sendEmptyMessage(1);
                                        } else
                                            handler.sendEmptyMessage(0);
                                    } catch (Exception e) {
                                        handler.sendEmptyMessage(0);
                                    }
                                }

                                @Override
                                public void onStart2() {
                                    handler.sendEmptyMessage(0);
                                }

                                @Override
                                public void onFailure2(Request arg1, IOException e) {
                                    handler.sendEmptyMessage(0);
                                }
                            });
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the registration made in onAttach, so events stop reaching this fragment after
        // destroy.
        EventBus.getDefault().unregister(this);
    }

    // 刷新购物车列表
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void reflashShopCart(final IdNameCode event) {
        // Runs on the main thread for each IdNameCode event. It posts IdNameSlot(0) and then
        // reloads the server cart with the current user id and source.
        EventBus.getDefault().post(new IdNameSlot(0));
        fetchCart(); // 重新加载购物车列表
    }

    boolean pendingRefresh = false;

    // 进货单列表Handler
    class CartHandler extends Handler {
        /**
         * The Activity is held weakly. handleMessage skips its work once that Activity has been
         * collected.
         */
        WeakReference<Activity> mActivityReference;

        public CartHandler(Activity activity) {
            mActivityReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // Posted for every message, including 0 and 6, before the Activity check.
            EventBus.getDefault().post(new IdNameSlot(1));
            final Activity activity = mActivityReference.get();
            if (activity != null) {
                switch (msg.what) {
                    // Saves the country and the current time of this cart update in SharedPrefs,
                    // then rebuilds the list and restores the selection.
                    case 1:
                        //处理购物车数据
                        SharedPrefs.putString(ShopCartFragment.this.activity, "MallShopCardUpdateCountry", userCountry);
                        SharedPrefs.putLong(ShopCartFragment.this.activity, "MallShopCardUpdateTime", System.currentTimeMillis());
                        restoreSelection();
                        break;
                    // Removes the deleted item's row, looked up again by goods id and item as a
                    // reload may have rebuilt the list, then recounts goods per business.
                    // businessGoodsCount must be rebuilt before the lookup below.
                    case 5:
                        // arg1 is not used here. The row is found again by goods_id and
                        // goods_item, and only the first matching goods row is removed.
                        ShopCartBean deleted = (ShopCartBean) msg.obj;
                        int businessId = deleted.getBusiness_id();
                        for (int i = 0; i < cartItems.size(); i++) {
                            if (cartItems.get(i).getViewType() == 2 && TextUtils.equals(cartItems.get(i).getGoods_id(), deleted.getGoods_id())
                                    && TextUtils.equals(cartItems.get(i).getGoods_item(), deleted.getGoods_item())) {
                                cartItems.remove(i);
                                break;
                            }
                        }
                        // The recount must run first, so that a null count for businessId means
                        // the business has no goods left.
                        adapter.countGoodsPerBusiness();
                        // 判断删除掉的商品是否是该店铺中最后一件
                        if (adapter.businessGoodsCount.get(businessId) == null){
                            ShopCartBean header = null;
                            ShopCartBean footer = null;
                            for (ShopCartBean item : cartItems) {
                                if (item.getBusiness_id() == businessId) {
                                    // Scans only that business's rows and keeps the first type 1
                                    // and type 3 rows found. The scan stops at the next matching
                                    // row once both are found.
                                    if(header == null || footer == null) {
                                        if (item.getViewType() == 1) {
                                            header = item;
                                        }
                                        if (item.getViewType() == 3) {
                                            footer = item;
                                        }
                                    }else {
                                        break;
                                    }
                                }
                            }
                            // List.remove with an object that is not in the list, or with null,
                            // returns false and leaves the list unchanged.
                            cartItems.remove(header);
                            cartItems.remove(footer);
                        }
                        // Clears the adapter's pending-delete state before the full redraw.
                        adapter.removeDeletingItem();
                        adapter.notifyDataSetChanged();

                        // When the last row has been removed, the empty view is shown. Otherwise
                        // it is hidden.
                        if (cartItems == null | cartItems.size() == 0) {
                            emptyView.setVisibility(View.VISIBLE);
                        } else
                            emptyView.setVisibility(View.GONE);
                        break;
                    default:
                        break;
                }
            }

        }
    }


}
