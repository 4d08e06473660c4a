/*
 * Shows the mall shopping cart as one flat list in which each business has a header row, its goods
 * rows and a footer row, all held in cartItems, which the adapter shares. Every onResume clears
 * the visible selection and posts the GETSHOPPINGCARTNEW request through ThreadUtils. The reply is
 * handed to messageHandler, whose message 1 rebuilds the grouped rows from cartResponse and, when
 * needsReload is set, re-checks rows that match CartManager entries. Selection edits reported by
 * the adapter recompute the totals and post the selected goods with FLASHSHOPPINGCARTNEW, whose
 * returned list replaces cartResponse's list and goes through the same rebuild. Deletes are sent
 * to the server first, and only a confirmed reply (message 5) changes the local database and the
 * rows. Submit checks the selected total and the minimum pay amount, then passes the selected
 * beans to CashierActivity.
 */
package com.mirilia.views.activity.mall;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mirilia.activity.R;
import com.mirilia.api.HttpClient2;
import com.mirilia.application.AppApplication;
import com.mirilia.callback.HttpCallback;
import com.mirilia.database.MallDbUtil;
import com.mirilia.handler.ActivityWeakHandler;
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
import com.mirilia.utils.LocationUtils;
import com.mirilia.utils.ThreadUtils;
import com.mirilia.utils.TimestampHolder;
import com.mirilia.utils.ValidationUtils;
import com.mirilia.utils.text.DecimalUtils;
import com.mirilia.utils.text.SharedPrefs;
import com.mirilia.utils.text.StringUtils;
import com.mirilia.utils.config.DomainCache;
import com.mirilia.utils.log.LogHelper;
import com.mirilia.utils.model.CartUtils;
import com.mirilia.views.activity.base.MangerActivity;
import com.mirilia.views.adapters.mall.ShopCartAdapter2;
import com.mirilia.views.common.dialog.ConfirmDialog2;
import com.mirilia.views.common.dialog2.LoadingDialog2;
import com.mirilia.views.common.toolbar.AppToolbar;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Request;

/**
 * 购物车Activity
 * <p/>
 * 列表项 viewType：1 商家头，2 商品，3 商家 footer
 */
public class ShopCartActivity extends MangerActivity implements View.OnClickListener, ShopCartAdapter2.OnCartChangeListener {

    private static String TAG = ShopCartActivity.class.getSimpleName();

    // Views
    private AppToolbar toolbar;
    /**
     * Its checked state is written from allSelected in refreshCart, onCheckChanged and onResume. A
     * click is handled by flipping allSelected in onClick rather than by reading the box.
     */
    private CheckBox selectAllCheckBox;
    private TextView selectAmountText;      // 选中的件数
    private TextView settlementAmountText;  // 金额
    private TextView submitButton;
    private RelativeLayout totalLayout;
    private View emptyView;
    private LoadingDialog2 loadingDialog;

    // RecyclerView
    private RecyclerView recyclerView;
    /**
     * Built over cartItems in initViews. It owns the selected list and the per-business selection
     * map, which this class clears and refills directly.
     */
    private ShopCartAdapter2 adapter;

    // 数据源
    private List<ShopCartBean> cartItems;       // UI展示用（带头部/Footer标记）
    /**
     * Replaced by loadCartByCountry with the database rows for one country, after the old list is
     * cleared; groupByBusiness builds cartItems from it.
     */
    private List<ShopCartBean> cachedCartList;  // 原始数据库数据
    /**
     * Read once in onCreate and sent as the uid string in each of the three requests.
     */
    private int userId;
    /**
     * Set from the intent in onCreate, then replaced by loadCart with the stored ProductSource
     * value on every resume, so the flash and delete requests send the stored value.
     */
    private String source;
    /**
     * Filled by resetCart from LocationUtils; it picks the database rows and is saved with the
     * update time when a load succeeds.
     */
    private String country;
    private String city;
    private String currencyCode;
    private static final String CURRENCY_KEY = "Currency";
    private static final String SHOW_CURRENCY_KEY = "ShowCurrency";
    private String cachedCity;
    /**
     * Currency prefix for the total, taken from the first server goods item in refreshCart; when
     * it is empty the total is shown as a bare number.
     */
    private String showCurrency;

    private Activity activity;
    /**
     * Mirrors the select-all box. It is set to true only when the selected count equals
     * countGoodsItems, and to false on any uncheck, on resume and on a second click of the box.
     */
    private boolean allSelected = false;
    /**
     * Sum of goods_num times act_price over checked goods rows, rebuilt from zero by each
     * calculateTotal; a zero value stops submit with a toast.
     */
    private double selectedTotal;    // 选中商品的总价（原始）
    /**
     * selectedTotal rounded by AppUtils.roundTwoDecimals in updateTotalPrice; submit compares it
     * with the first goods row's minimum pay amount.
     */
    private double payableTotal;     // 保留两位后的实付总价
    /**
     * When true, the next refreshCart re-applies checks from CartManager and clears the flag. It
     * is set by onResume, by each selection change and by each delete, so the list rebuilt from
     * the following server reply is re-checked.
     */
    private boolean needsReload = true;

    // Http
    private BaseResponseBean<GetShopCartResBean> cartResponse;
    /**
     * These response fields are assigned inside the HTTP callbacks and read later by handler code.
     * A successful flash writes its goods list into cartResponse, which is why refreshCart always
     * reads cartResponse.
     */
    private BaseResponseBean<FlashShopCartNewResBean> flashResponse;
    private BaseResponseBean<DelShopCardResBean> delShopCardResponse;

    // Handler
    ActivityWeakHandler messageHandler = new ActivityWeakHandler(this) {
        // Does the UI side of every request. Message 0 only hides the loading dialog (request
        // start, failure or a result other than 1), 1 also saves the update time and country and
        // rebuilds from cartResponse, 5 applies a confirmed delete, and 6 hides the dialog after a
        // delete that was not confirmed.
        @Override
        public void handleMessage(Message msg) {

            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    loadingDialog.dismiss();
                    break;

                case 1:
                    loadingDialog.dismiss();
                    // The two preference values record when and for which country the cart last
                    // loaded; they are written before refreshCart, and only after a result of 1.
                    SharedPrefs.putLong(ShopCartActivity.this, "MallShopCardUpdateTime", System.currentTimeMillis());
                    SharedPrefs.putString(ShopCartActivity.this, "MallShopCardUpdateCountry", country);
                    // 获取购物车成功后刷新列表
                    refreshCart();
                    break;

                // obj is the bean whose delete was requested; its row is looked up again, as a reload
                // may have rebuilt cartItems. The local database row is removed only here, after
                // the server has confirmed the delete.
                case 5:  // 删除
                    loadingDialog.dismiss();
                    ShopCartBean deletedBean = (ShopCartBean) msg.obj;
                    // position is -1 when no row is the same object or a goods row with the same
                    // goods_id and goods_item. The rows are then left as they are, but the
                    // database entry below is still removed.
                    int position = findGoodsPosition(deletedBean);
                    int businessId = deletedBean.getBusiness_id();
                    MallDbUtil.getInstance(ShopCartActivity.this).deleteCartItem(deletedBean.getGoods_id(), deletedBean.getGoods_item());

                    // 从列表中删除
                    if (position >= 0) {
                        cartItems.remove(position);
                    }
                    // The check below treats a null count for businessId as the business having no
                    // goods rows left, so the counts are refreshed only after the row has been
                    // removed.
                    adapter.countGoodsPerBusiness();
                    // 如果该商家下没有商品了，同时删除商家头和 Footer
                    if (adapter.businessGoodsCount.get(businessId) == null) {
                        ShopCartBean bizDeleteHeader = null;
                        ShopCartBean bizDeleteFooter = null;
                        // Collects the header (type 1) and the footer (type 3) of that business.
                        // The break runs only on the next row of that business after both have
                        // been found.
                        for (ShopCartBean bean : cartItems) {
                            if (bean.getBusiness_id() == businessId) {
                                if ((bizDeleteHeader != null && bizDeleteFooter != null)) {
                                    break;
                                }
                                if (bean.getViewType() == 1) {
                                    bizDeleteHeader = bean;
                                }
                                if (bean.getViewType() == 3) {
                                    bizDeleteFooter = bean;
                                }
                            }
                        }
                        cartItems.remove(bizDeleteHeader);
                        cartItems.remove(bizDeleteFooter);
                    }

                    // 刷新选中列表
                    adapter.removeDeletingItem();
                    adapter.notifyDataSetChanged();

                    // 若列表已空，触发空视图
                    boolean empty = (cartItems == null) | (cartItems.size() == 0);
                    if (empty) {
                        emptyView.setVisibility(View.VISIBLE);
                    } else {
                        emptyView.setVisibility(View.GONE);
                    }
                    break;

                case 6:  // 删除失败
                    loadingDialog.dismiss();
                    break;
            }
        }
    };

    /**
     * Only binds views and listeners. The first load happens in onResume, which always follows
     * onCreate.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        setContentView(R.layout.activity_mall_shop_cart);

        source = getIntent().getStringExtra("source");
        userId = AppApplication.getInstance(this).getAddressBookDoc().getCurrentUid();

        initViews();
        // 绑定监听
        bindListeners();
    }

    /**
     * 初始化视图引用
     */
    private void initViews() {
        toolbar = findViewById(R.id.toolbar_activity_mall_shop_cart);
        totalLayout = (RelativeLayout) findViewById(R.id.layout_activity_mall_shop_cart_total);
        selectAmountText = findViewById(R.id.tv_activity_mall_shop_cart_select_amount);
        settlementAmountText = findViewById(R.id.tv_activity_mall_shop_cart_settlement_amount);
        submitButton = findViewById(R.id.tv_activity_mall_shop_cart_btn_submit);
        selectAllCheckBox = findViewById(R.id.cb_activity_mall_shop_cart_total);
        recyclerView = findViewById(R.id.rc_activity_mall_shop_cart);
        recyclerView.setNestedScrollingEnabled(false);

        // 初始化数据列表并设置适配器
        cartItems = new ArrayList<>();
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        adapter = new ShopCartAdapter2(cartItems);
        // Change animations are switched off on the next line, so updates to a row redraw without
        // SimpleItemAnimator's change fade.
        adapter.setHasStableIds(true);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        recyclerView.setAdapter(adapter);

        emptyView = findViewById(R.id.layout_mall_ay_shop_cart_none);
        loadingDialog = new LoadingDialog2(this);
    }

    /**
     * 清空选中状态并重新加载购物车
     */
    private void resetCart() {
        // Clears the visible selection, reads city and country from LocationUtils, then hands the
        // server request to loadCart and reads the local rows for that country.
        selectAllCheckBox.setChecked(false); // 先取消全选
        allSelected = false;
        // The count is shown as zero with the same format string that calculateTotal uses.
        selectAmountText.setText(String.format(getString(R.string.str_mall_shop_cart_select_count), 0));
        settlementAmountText.setText("");
        Map<String, String> locationInfo = LocationUtils.getLocationInfo(this);
        city = locationInfo.get("City");
        country = locationInfo.get("Country");
        // 从服务端获取购物车，并从本地数据库读取当前国家的购物车列表
        loadCart();
        loadCartByCountry(country);
    }

    /**
     * 刷新购物车
     * <p>
     * 1. 重新获取商品
     * 2. 刷新选中列表（通过 CartManager）
     */
    private void refreshCart() {
        // The list comes from cartResponse, which message 1 follows only after a result of 1,
        // either from the load or from a flash that copied its list in.
        List<ShopCartBean> dataList = cartResponse.getCommand().getGETSHOPPINGCARTNEW().getgList();
        if (dataList.size() > 0) {
            ShopCartBean first = dataList.get(0);
            // showCurrency is taken before updateTotalPrice so the total gets the prefix. The
            // amount itself still comes from the previous selectedTotal until calculateTotal runs
            // below.
            showCurrency = first.getShow_currency();
            updateTotalPrice();
        }
        cartItems.clear();
        // buildGroupedList fills cartItems in place from the flat server list; the restore below
        // looks only at rows of view type 2.
        CartUtils.buildGroupedList(cartItems, dataList);
        adapter.notifyDataSetChanged();

        // The flag is cleared before the restore, so rebuilds after this one skip it until the
        // next resume, selection change or delete.
        if (needsReload) {
            needsReload = false;
            List<ShopCartBean> selectedItems = adapter.getSelectedItems();
            selectedItems.clear();
            // Compares every CartManager item with every goods row. A row is checked and selected
            // when goods_id is equal and the item JSON strings match after ps_stock is removed
            // from each option. Example: two items that differ only in ps_stock, 3 against 0, give
            // the same string and match.
            for (int i = 0; i < CartManager.getInstance().getItems().size(); i++) {
                for (int j = 0; j < cartItems.size(); j++) {
                    if (cartItems.get(j).getViewType() == 2) {
                        System.out.println("--------------------------ddd>> " + cartItems.get(j).getSelection());
                        System.out.println("--------------------------ddd>>11 " + CartManager.getInstance().getItems().get(i).getSelection());
                        // getItem holds a JSON object whose values are option objects. Each value
                        // is serialized, parsed again, stripped of ps_stock and serialized once
                        // more, and the pieces are joined in key iteration order.
                        Map<String, Object> option1 = (Map) JSON.parse(cartItems.get(j).getItem());
                        Map<String, Object> option2 = (Map) JSON.parse(CartManager.getInstance().getItems().get(i).getItem());
                        String optionJson1 = "";
                        String optionJson2 = "";
                        // If parsing throws, each string keeps what was built so far; two empty
                        // strings still compare equal, so goods_id alone then decides the match.
                        try {
                            // 去掉库存字段后比较规格
                            for (Object k : option1.keySet()) {
                                Map<String, Object> optionMap1 = (Map) JSON.parse(JSON.toJSONString(option1.get(k.toString())));
                                optionMap1.remove("ps_stock");
                                optionJson1 += JSON.toJSONString(optionMap1);
                            }

                            for (Object k : option2.keySet()) {
                                Map<String, Object> optionMap2 = (Map) JSON.parse(JSON.toJSONString(option2.get(k.toString())));
                                optionMap2.remove("ps_stock");
                                optionJson2 += JSON.toJSONString(optionMap2);
                            }
                        } catch (Exception e) {

                        }
                        if (cartItems.get(j).getGoods_id().equals(CartManager.getInstance().getItems().get(i).getGoods_id())&&optionJson1.equals(optionJson2)) {
                            cartItems.get(j).setCheck(1);
                            selectedItems.add(cartItems.get(j));
                        }
                    }
                }
            }
            // The select-all box is turned on only when the number of restored rows equals the
            // number of goods rows.
            adapter.restoreSelection(selectedItems);
            if (selectedItems.size() == countGoodsItems()) {
                allSelected = true;
                selectAllCheckBox.setChecked(allSelected);
            }
            // The restored rows were set to check 1 above, so calculateTotal counts them.
            calculateTotal(selectedItems);
        }

        // An empty rebuild hides the totals bar and shows the empty view; otherwise
        // updateCartVisibility decides on the bar.
        if (cartItems.size() == 0) {
            totalLayout.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
        updateCartVisibility();
    }

    /**
     * The adapter reports selection, check, delete and click events back through this activity's
     * OnCartChangeListener methods; of the toolbar events only back is handled.
     */
    private void bindListeners() {
        submitButton.setOnClickListener(this);
        adapter.setListener(this);
        selectAllCheckBox.setOnClickListener(this);

        toolbar.setToolbarListener(new AppToolbar.ToolbarListener() {
            @Override
            public void onBackClick() {
                onBackPressed();
            }

            @Override
            public void onRightClick() {

            }

            @Override
            public void onTitleClick() {

            }
        });
    }

    private void loadCartByCountry(String country) {
        // A blank country leaves the cached list as it was. Otherwise the old list object is
        // cleared before the reference is replaced.
        if (!TextUtils.isEmpty(country)) {
            if (cachedCartList != null) {
                cachedCartList.clear();
            }
            cachedCartList = MallDbUtil.getInstance(activity).getCartList(country);
        }
    }

    /**
     * Builds header, goods and footer rows in one pass, and expects the rows of one business to be
     * next to each other. A footer for the previous business is added when a new business id first
     * appears, and after the last row. Example: businesses A, A, B give header A, A1, A2, footer
     * A, header B, B1, footer B.
     */
    private void groupByBusiness(String country) {
        if (!TextUtils.isEmpty(country)) {
            // Keyed by business id; it only marks businesses whose header has already been added,
            // and the stored index is not read.
            Map<Integer, Integer> countryMap = new HashMap<>();
            cartItems.clear();
            for (int i = 0; i < cachedCartList.size(); i++) {
                // 如果在数组中已经存在就不在创建 header
                if (countryMap.containsKey(cachedCartList.get(i).getBusiness_id())) {
                    ShopCartBean shopBean;
                    shopBean = cachedCartList.get(i);
                    shopBean.setViewType(2);
                    cartItems.add(shopBean);
                    // The last row always closes its group with a footer, whichever branch it
                    // falls in.
                    if (i == cachedCartList.size() - 1) {
                        shopBean = new ShopCartBean(cachedCartList.get(i).getBusiness_id(), cachedCartList.get(i).getBusiness_name());
                        shopBean.setViewType(3);
                        cartItems.add(shopBean);
                    }
                } else {
                    // 创建上一个商家的 footer
                    ShopCartBean shopBean;
                    // The previous group's footer is built from row i-1; an empty map means this
                    // is the first business, which has no earlier group to close.
                    if (!countryMap.isEmpty()) {
                        shopBean = new ShopCartBean(cachedCartList.get(i - 1).getBusiness_id(), cachedCartList.get(i - 1).getBusiness_name());
                        shopBean.setViewType(3);
                        cartItems.add(shopBean);
                    }
                    // 创建 header
                    shopBean = new ShopCartBean(cachedCartList.get(i).getBusiness_id(), cachedCartList.get(i).getBusiness_name());
                    shopBean.setViewType(1);
                    cartItems.add(shopBean);
                    // 创建 item
                    shopBean = cachedCartList.get(i);
                    shopBean.setViewType(2);
                    cartItems.add(shopBean);
                    // 创建 footer
                    if (i == cachedCartList.size() - 1) {
                        shopBean = new ShopCartBean(cachedCartList.get(i).getBusiness_id(), cachedCartList.get(i).getBusiness_name());
                        shopBean.setViewType(3);
                        cartItems.add(shopBean);
                    }
                    countryMap.put(cachedCartList.get(i).getBusiness_id(), i);
                }
            }
            // An empty cached list leaves cartItems empty and shows the empty view.
            adapter.notifyDataSetChanged();
            if (cartItems.size() == 0) {
                totalLayout.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void onResume() {
        // Every return to the screen drops the selection shown and reloads. needsReload is set
        // before resetCart, so the rebuild from the reply re-checks rows from CartManager.
        super.onResume();
        // 每次回到Activity都清空并刷新
        needsReload = true;
        resetCart();
        payableTotal = 0.00;
        allSelected = false;
        selectAllCheckBox.setChecked(false);
        // These blank texts are overwritten at once by calculateTotal inside setAllChecked, which
        // shows a count of zero and a zero total.
        selectAmountText.setText("");
        settlementAmountText.setText("");
        setAllChecked(false);
    }

    /**
     * 批量设置选中
     */
    private void setAllChecked(boolean isAllChecked) {
        // Rebuilds both adapter selection collections from cartItems. With true every row gets
        // check 1, headers and footers included, but only goods rows enter the selected list and
        // the per-business map; with false every row gets check 0 and both collections stay empty.
        // Unlike the select-all click, it leaves CartManager alone.
        adapter.getSelectedItems().clear();
        adapter.getSelectedByBusiness().clear();
        if (isAllChecked) {
            for (ShopCartBean bean : cartItems) {
                bean.setCheck(1);
                if (bean.getViewType() == 2) {
                    adapter.getSelectedItems().add(bean);
                    // Each business id maps to the list of its selected goods rows; the list is
                    // created the first time the id is seen.
                    if (adapter.getSelectedByBusiness().containsKey(bean.getBusiness_id())) {
                        adapter.getSelectedByBusiness().get(bean.getBusiness_id()).add(bean);
                    } else {
                        adapter.getSelectedByBusiness().put(bean.getBusiness_id(), new ArrayList<ShopCartBean>());
                        adapter.getSelectedByBusiness().get(bean.getBusiness_id()).add(bean);
                    }
                }
            }
        } else {
            for (ShopCartBean bean : cartItems) {
                bean.setCheck(0);
            }
        }
        adapter.notifyDataSetChanged();
        calculateTotal(adapter.getSelectedItems());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cb_activity_mall_shop_cart_total:
                // The flag is flipped rather than read from the CheckBox, so it has to match the
                // box before the click.
                allSelected = !allSelected;
                if (allSelected) {
                    adapter.getSelectedItems().clear();
                    adapter.getSelectedByBusiness().clear();

                    // 同步 CartManager
                    for (ShopCartBean bean : cartItems) {
                        bean.setCheck(1);
                        if (bean.getViewType() == 2) {
                            adapter.getSelectedItems().add(bean);
                            // Select-all adds each goods row to CartManager and deselect removes
                            // each one, so this choice survives the reload on resume through the
                            // restore in refreshCart.
                            CartManager.getInstance().addItem(bean);
                            if (adapter.getSelectedByBusiness().containsKey(bean.getBusiness_id())) {
                                adapter.getSelectedByBusiness().get(bean.getBusiness_id()).add(bean);
                            } else {
                                adapter.getSelectedByBusiness().put(bean.getBusiness_id(), new ArrayList<ShopCartBean>());
                                adapter.getSelectedByBusiness().get(bean.getBusiness_id()).add(bean);
                            }
                        }
                    }
                } else {
                    adapter.getSelectedItems().clear();
                    adapter.getSelectedByBusiness().clear();

                    // 取消全选时，从 CartManager 移除对应子项
                    for (ShopCartBean bean : cartItems) {
                        if (bean.getViewType() == 2) {
                            CartManager.getInstance().removeItem(bean);
                        }
                        bean.setCheck(0);
                    }
                }
                adapter.notifyDataSetChanged();
                calculateTotal(adapter.getSelectedItems());
                break;

            case R.id.tv_activity_mall_shop_cart_btn_submit:
                // selectedTotal is also zero when every selected row has a price or quantity of
                // zero; that case shows the same toast.
                if (selectedTotal == 0) {
                    Toast.makeText(ShopCartActivity.this, getString(R.string.str_mall_unselect_goods), Toast.LENGTH_SHORT).show();
                    return;
                }
                // The first goods row's min_act_pay_money string is parsed as a double. Example: a
                // payable total of 8.50 against a minimum of 10 opens the minimum-payment dialog
                // and stops here; a zero payable total skips this check.
                if (payableTotal > 0 && payableTotal < Double.parseDouble(getFirstGoodsBean().getMin_act_pay_money())) {
                    showMinimumPaymentDialog();
                    return;
                }

                List<String> goodsIds = new ArrayList<>();
                List<String> goodsName = new ArrayList<>();
                List<String> goodsNum = new ArrayList<>();
                List<String> actPrice = new ArrayList<>();
                for (int i = 0; i < adapter.getSelectedItems().size(); i++) {
                    goodsIds.add(adapter.getSelectedItems().get(i).getGoods_id());
                    goodsName.add(adapter.getSelectedItems().get(i).getGoods_name());
                    goodsNum.add(adapter.getSelectedItems().get(i).getGoods_num() + "");
                    actPrice.add(adapter.getSelectedItems().get(i).getAct_price() + "");
                }
                Intent intent = new Intent(ShopCartActivity.this, CashierActivity.class);
                Bundle bundle = new Bundle();
                // The adapter's selected list is cast to ArrayList for putSerializable, so it has
                // to be an ArrayList. The cashier receives those beans with buyType cart and
                // isShopCart 1.
                bundle.putSerializable("list", (ArrayList<ShopCartBean>) adapter.getSelectedItems());
                bundle.putString("buyType", "cart");
                intent.putExtras(bundle);
                intent.putExtra("isShopCart", 1);
                startActivity(intent);
                break;
        }
    }

    /**
     * @param selectedList 当前选中的商品列表
     */
    @Override
    public void onSelectionChanged(List<ShopCartBean> originalList, List<ShopCartBean> selectedList) {
        // Used for selection edits that have to reach the server. Totals are recomputed locally at
        // once, then flashCart posts the selection, and its reply rebuilds the list and re-applies
        // checks from CartManager because needsReload is set here.
        needsReload = true;
        updateCartVisibility();
        if (cartItems == null || cartItems.size() == 0) {
            return;
        }
        calculateTotal(selectedList);
        flashCart(selectedList);
    }

    /**
     * @param selectedList 当前选中的商品列表
     * @param isChecked    当前选中状态
     */
    @Override
    public void onCheckChanged(List<ShopCartBean> selectedList, boolean isChecked) {
        // Only local state changes here and no request is sent. Example: with 3 goods rows,
        // checking a row that makes the selected list 3 long turns select-all on; any uncheck
        // turns it off.
        if (isChecked) {
            if (selectedList.size() == countGoodsItems()) {
                allSelected = true;
            } else {
                allSelected = false;
            }
        } else {
            allSelected = false;
        }
        selectAllCheckBox.setChecked(allSelected);
        calculateTotal(selectedList);
    }

    @Override
    public void onItemDeleted(int position) {
        // The bean is carried through the delete request to message 5.
        needsReload = true;
        // position indexes cartItems, the list the adapter shows; the row stays in place until
        // message 5 arrives.
        ShopCartBean deletedBean = cartItems.get(position);
        int businessId = deletedBean.getBusiness_id();
        deleteCartItem(deletedBean, source, position);
    }

    @Override
    public void onQuantityChanged(View v, int position) {
    }

    @Override
    public void onGoodsItemClick(ShopCartBean bean, int position) {
        // 携带埋点数据启动详情页
        AnalyticsLogger.logMarketingClick(this, "5", "0", position + "", bean.getGoods_id(), bean.getGoods_name());
        ProductDetailActivity.start5(activity, bean.getGoods_id(), bean.getSource());
    }

    @Override
    public void onItemClick(ShopCartBean bean) {
        // Opens the business list for the row's business, passing its id as a string.
        BusinessListActivity.start(this, bean.getBusiness_id() + "", bean.getSource(), bean.getBusiness_name());
    }

    /**
     * 计算选中商品总价
     *
     * @param selectedItems 当前选中的商品列表
     */
    private void calculateTotal(List<ShopCartBean> selectedItems) {
        // Only rows with check 1 and view type 2 count, so header or footer beans in the list are
        // ignored. Example: two checked goods, 2 at 3.5 and 1 at 10, give a count of 2 and a
        // selectedTotal of 17.0; rounding happens only in updateTotalPrice.
        selectedTotal = 0;
        int selectedCount = 0;

        for (ShopCartBean bean : selectedItems) {
            if (bean.getCheck() == 1 && bean.getViewType() == 2) {
                selectedCount++;
                float price = bean.getAct_price();
                selectedTotal += bean.getGoods_num() * price;
            }
        }
        // 总价
        updateTotalPrice();
        // 选中的件数
        selectAmountText.setText(String.format(getString(R.string.str_mall_shop_cart_select_count), selectedCount));
    }

    /**
     * 更新底部视图显示状态
     */
    private void updateCartVisibility() {
        // The bar shows whenever cartItems has any row, header and footer rows included.
        if (cartItems.size() > 0) {
            totalLayout.setVisibility(View.VISIBLE);
        } else {
            totalLayout.setVisibility(View.GONE);
        }
    }

    private String getSource() {
        // Falls back to the stored ProductSource value when the list is empty or the row found has
        // no source.
        String source = getSourceText();
        return StringUtils.isEmpty(source) ? SharedPrefs.getStringFromFile(activity, "ProductSource", "", "App_Mall") : source;
    }

    /**
     * 更新合计
     */
    private void updateTotalPrice() {
        // Rounds twice: AppUtils.roundTwoDecimals gives payableTotal, which submit compares, and
        // DecimalUtils.roundHalfUp to two places gives the text shown after the currency prefix.
        payableTotal = AppUtils.roundTwoDecimals(selectedTotal);
        if (!TextUtils.isEmpty(showCurrency)) {
            settlementAmountText.setText(showCurrency + DecimalUtils.roundHalfUp(payableTotal, 2));
        } else {
            settlementAmountText.setText(DecimalUtils.roundHalfUp(payableTotal, 2) + "");
        }
    }

    private ShopCartBean getFirstGoodsBean() {
        // Returns null only for an empty list. Otherwise it returns the first row of view type 2,
        // and if there is none firstPos stays 0 and row 0 is returned, whatever its type.
        if (cartItems == null || cartItems.size() == 0) {
            return null;
        }
        int firstPos = 0;
        for (int i = 0; i < cartItems.size(); i++) {
            if (cartItems.get(i).getViewType() == 2) {
                firstPos = i;
                break;
            }
        }
        return cartItems.get(firstPos);
    }

    private ShopCartBean getFirstSelectedBean() {
        // Returns null for an empty selection, otherwise the first bean in the adapter's selected
        // list.
        if (adapter.getSelectedItems() == null || adapter.getSelectedItems().size() == 0) {
            return null;
        }
        return adapter.getSelectedItems().get(0);
    }

    private String getSourceText() {
        String source;
        // Returns an empty string, never null, when the list is empty or no row is found.
        if (cartItems.size() == 0) {
            source = "";
        } else {
            ShopCartBean bean = getFirstGoodsBean();
            if (bean == null) {
                source = "";
            } else {
                source = bean.getSource();
            }
        }
        return source;
    }

    private void showMinimumPaymentDialog() {
        // Builds a confirm dialog with the minimum-payment text and an OK button that dismisses
        // it.
        final ConfirmDialog2 dialog = new ConfirmDialog2(activity, "", getResources().getString(R.string.shanhui_minimumpayment), true, false);
        dialog.setOkButton(getResources().getString(R.string.ok), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * @return 商品项的数量
     */
    private int countGoodsItems() {
        // Counts goods rows only; the select-all state is compared against this number.
        int goodsCount = 0;
        for (ShopCartBean bean : cartItems) {
            if (bean.getViewType() == 2) {
                goodsCount++;
            }
        }
        return goodsCount;
    }

    private int findGoodsPosition(ShopCartBean target) {
        // Identity is checked first, so the exact bean is found even when another row is equal.
        // Otherwise it takes a goods row with an equal goods_id and a goods_item with the same
        // text form from String.valueOf, and returns -1 when nothing matches.
        for (int i = 0; i < cartItems.size(); i++) {
            ShopCartBean bean = cartItems.get(i);
            if (bean == target || (bean.getViewType() == 2 && TextUtils.equals(bean.getGoods_id(), target.getGoods_id())
                    && String.valueOf(bean.getGoods_item()).equals(String.valueOf(target.getGoods_item())))) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 获取选中商品总价
     */
    private float getSelectedTotal() {
        // Sums through the per-business map with CartUtils instead of the flat list and narrows
        // the result to float; returns 0 when there is no adapter or nothing is selected.
        if (adapter == null || ValidationUtils.isEmpty(adapter.getSelectedItems())) {
            return 0.0f;
        }
        double sum = CartUtils.totalPriceOfGroups(adapter.getSelectedByBusiness());
        return (float) sum;
    }

    // ========================================
    // 网络请求相关
    // ========================================

    /**
     * 更新购物车商品信息
     * <p>
     * 将当前选中商品提交到服务端，并用返回的商品列表更新购物车
     *
     * @param items 当前选中的商品列表
     */
    private void flashCart(List<ShopCartBean> items) {
        // The loading dialog opens before the request is built. The request carries one command,
        // FLASHSHOPPINGCARTNEW, and its count is the length of the order array. Each bean is
        // copied down to goods_id, selection, item, goods_num and cart_id.
        loadingDialog.show();
        final BaseRequestBean<FlashShopCartNewReqBean> baseReqBean = new BaseRequestBean<>();
        String[] com = {"FLASHSHOPPINGCARTNEW"};
        baseReqBean.setCommandOrder(com);
        baseReqBean.setCommandNum(baseReqBean.getCommandOrder().length);
        FlashShopCartNewReqBean flashReqBean = new FlashShopCartNewReqBean();
        baseReqBean.setCommand(flashReqBean);
        FlashShopCartNewReqBean.FlashShopCardNew flashShopCartReqNew = flashReqBean.new FlashShopCardNew();
        flashShopCartReqNew.setSource(source);
        flashShopCartReqNew.setUid(userId + "");

        // 计算有效商品数（过滤空ID）
        int goodsCount = 0;
        // Beans with a null goods_id are skipped, so a first pass sizes the array and a second
        // fills it. Example: three beans with one null id give an array of two.
        for (int j = 0; j < items.size(); j++) {
            if (items.get(j).getGoods_id() != null) {
                goodsCount++;
            }
        }
        ShopCartBean[] cartBeanList = new ShopCartBean[goodsCount];
        int idx = 0;
        for (int j = 0; j < items.size(); j++) {
            if (items.get(j).getGoods_id() != null) {
                ShopCartBean shopCartBean = new ShopCartBean(
                        items.get(j).getGoods_id(),
                        items.get(j).getSelection(),
                        items.get(j).getItem(),
                        items.get(j).getGoods_num(),
                        items.get(j).getCart_id()
                );
                cartBeanList[idx] = shopCartBean;
                idx++;
            }
        }
        flashShopCartReqNew.setgList(cartBeanList);
        flashReqBean.setFLASHSHOPPINGCARTNEW(flashShopCartReqNew);
        final Gson gson = new Gson();
        // The request is serialized before the Runnable is queued, so changes to items after this
        // call do not alter what is sent.
        final String reqStr = gson.toJson(baseReqBean);
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                HttpClient2.postJson(
                        ShopCartActivity.this,
                        DomainCache.getActiveDomain().getUrl().toString(),
                        reqStr,
                        new HttpCallback() {
                            @Override
                            public void onSuccess(String result) {
                                try {
                                    TypeToken<BaseResponseBean<FlashShopCartNewResBean>> typeToken =
                                            new TypeToken<BaseResponseBean<FlashShopCartNewResBean>>() {
                                            };
                                    Gson flashGson = new Gson();
                                    flashResponse = flashGson.fromJson(result, typeToken.getType());

                                    // A positive server unixTime updates TimestampHolder; zero or
                                    // a negative value is ignored.
                                    if (flashResponse.getUnixTime() > 0) {
                                        TimestampHolder.setTimestamp(flashResponse.getUnixTime());
                                    }

                                    // Result 1 copies the returned goods list into cartResponse,
                                    // so message 1 rebuilds from the flashed data. Any other
                                    // result, a parse error or a null along the getter chain sends
                                    // message 0.
                                    int flashResuilt = flashResponse.getCommand().getFLASHSHOPPINGCARTNEW().getResult();

                                    if (flashResuilt == 1) {
                                        cartResponse.getCommand().getGETSHOPPINGCARTNEW().setgList(
                                                flashResponse.getCommand().getFLASHSHOPPINGCARTNEW().getgList());
                                        messageHandler.sendEmptyMessage(1);
                                    } else {
                                        messageHandler.sendEmptyMessage(0);
                                    }
                                } catch (Exception e) {
                                    messageHandler.sendEmptyMessage(0);
                                }
                            }

                            @Override
                            public void onStart2() {
                                // Message 0 at request start hides the loading dialog.
                                messageHandler.sendEmptyMessage(0);
                            }

                            @Override
                            public void onFailure2(Request call, IOException e) {
                                messageHandler.sendEmptyMessage(0);
                            }
                        }
                );
            }
        });
    }

    /**
     * 服务端删除指定商品
     *
     * @param bean     要删除的商品
     * @param source   来源
     * @param position 在 cartItems 中的位置
     */
    private void deleteCartItem(final ShopCartBean bean, String source, final int position) {
        // The whole bean goes in a one-element gList under DELSHOPPINGCARTNEW. position travels in
        // arg1, but message 5 finds the row again from obj.
        loadingDialog.show();
        final BaseRequestBean<DelShopCardReqBean> baseReqBean = new BaseRequestBean<>();
        baseReqBean.setCommandOrder(new String[]{"DELSHOPPINGCARTNEW"});
        baseReqBean.setCommandNum(baseReqBean.getCommandOrder().length);
        DelShopCardReqBean delShopCardReqBean = new DelShopCardReqBean();
        baseReqBean.setCommand(delShopCardReqBean);
        DelShopCardReqBean.DelShopCard delShopCartReqNew = delShopCardReqBean.new DelShopCard();
        delShopCartReqNew.setSource(source);
        delShopCartReqNew.setUid(userId + "");
        ShopCartBean deleteBean = bean;
        ShopCartBean[] cartBeanList = new ShopCartBean[]{deleteBean};
        delShopCartReqNew.setgList(cartBeanList);
        delShopCardReqBean.setDELSHOPPINGCARTNEW(delShopCartReqNew);
        Gson gson = new Gson();
        final String delShopCardJson = gson.toJson(baseReqBean);
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                HttpClient2.postJson(
                        ShopCartActivity.this,
                        DomainCache.getActiveDomain().getUrl().toString(),
                        delShopCardJson,
                        new HttpCallback() {
                            @Override
                            public void onSuccess(String result) {
                                try {
                                    TypeToken<BaseResponseBean<DelShopCardResBean>> typeToken =
                                            new TypeToken<BaseResponseBean<DelShopCardResBean>>() {
                                            };
                                    delShopCardResponse = new Gson().fromJson(result, typeToken.getType());
                                    if (delShopCardResponse.getUnixTime() > 0) {
                                        TimestampHolder.setTimestamp(delShopCardResponse.getUnixTime());
                                    }
                                    int code = delShopCardResponse.getCommand().getDELSHOPPINGCARTNEW().getResult();
                                    // Only result 1 sends message 5 with the bean. Other results,
                                    // parse errors, the start callback and network failures send
                                    // 6, which leaves the row and the database entry in place.
                                    if (code == 1) {
                                        Message message = new Message();
                                        message.arg1 = position;
                                        message.obj = bean;
                                        message.what = 5;
                                        messageHandler.sendMessage(message);
                                    } else {
                                        messageHandler.sendEmptyMessage(6);
                                    }
                                } catch (Exception e) {
                                    messageHandler.sendEmptyMessage(6);
                                }
                            }

                            @Override
                            public void onStart2() {
                                messageHandler.sendEmptyMessage(6);
                            }

                            @Override
                            public void onFailure2(Request call, IOException e) {
                                messageHandler.sendEmptyMessage(6);
                            }
                        }
                );
            }
        });
    }

    /**
     * 通过网络获取购物车对象
     */
    private void loadCart() {
        // source is read from the ProductSource preference, default empty, before the request is
        // built; this replaces the value taken from the intent.
        loadingDialog.show();
        source = SharedPrefs.getStringFromFile(activity, "ProductSource", "", "App_Mall");
        if (source != null) {
            final BaseRequestBean<GetShopCartReqBean> baseReqBean = new BaseRequestBean<>();
            String[] com = {"GETSHOPPINGCARTNEW"};
            baseReqBean.setCommandOrder(com);
            baseReqBean.setCommandNum(baseReqBean.getCommandOrder().length);
            GetShopCartReqBean getShopCartReqBean = new GetShopCartReqBean();
            baseReqBean.setCommand(getShopCartReqBean);
            GetShopCartReqBean.GetShopCard getShopCartReqNew = getShopCartReqBean.new GetShopCard();
            getShopCartReqNew.setSource(source);
            getShopCartReqNew.setUid(userId + "");
            getShopCartReqBean.setGETSHOPPINGCARTNEW(getShopCartReqNew);
            final Gson gson = new Gson();
            final String reqStr = gson.toJson(baseReqBean);
            ThreadUtils.execute(new Runnable() {
                @Override
                public void run() {
                    HttpClient2.postJson(
                            ShopCartActivity.this,
                            DomainCache.getActiveDomain().getUrl().toString(),
                            reqStr,
                            new HttpCallback() {
                                @Override
                                public void onSuccess(String result) {
                                    try {
                                        LogHelper.logInfo("返回结果", result);
                                        TypeToken<BaseResponseBean<GetShopCartResBean>> typeToken =
                                                new TypeToken<BaseResponseBean<GetShopCartResBean>>() {
                                                };
                                        // cartResponse is replaced by every reply that parses,
                                        // even one whose result is not 1; refreshCart runs only
                                        // after a result of 1.
                                        cartResponse = new Gson().fromJson(result, typeToken.getType());
                                        if (cartResponse.getUnixTime() > 0) {
                                            TimestampHolder.setTimestamp(cartResponse.getUnixTime());
                                        }
                                        int flashResuilt = cartResponse.getCommand().getGETSHOPPINGCARTNEW().getResult();
                                        if (flashResuilt == 1) {
                                            List<ShopCartBean> list = cartResponse.getCommand().getGETSHOPPINGCARTNEW().getgList();
                                            messageHandler.sendEmptyMessage(1);
                                        } else {
                                            messageHandler.sendEmptyMessage(0);
                                        }
                                    } catch (Exception e) {
                                        messageHandler.sendEmptyMessage(0);
                                    }
                                }

                                @Override
                                public void onStart2() {
                                    messageHandler.sendEmptyMessage(0);
                                }

                                @Override
                                public void onFailure2(Request call, IOException e) {
                                    messageHandler.sendEmptyMessage(0);
                                }
                            }
                    );
                }
            });
        }
    }

}
