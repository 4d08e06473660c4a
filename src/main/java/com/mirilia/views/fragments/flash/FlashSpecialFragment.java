/*
 * Shows one flash-sale section: a countdown to the sale's start or end, plus a list of its goods,
 * and lets the user put a good into the shopping cart. onCreateView starts a CountDownTimer whose
 * ticks pass through timerHandler to the day, hour, minute and second texts, and binds the goods
 * to FlashSpecialAdapter, which calls back onBuyClick and onGoodsClick. A goods click loads the
 * product detail over HTTP on a worker thread, parses it into static SKU tables and hands control
 * to requestHandler. requestHandler either opens a bottom dialog for choosing attribute labels and
 * a quantity, or submits the cart at once. The cart reply is reported through dialogHandler's
 * timed result dialogs, and the static findMatchingSku, hasStock and hasNoMatchingSku read
 * whatever SKU tables the last parse filled.
 */
package com.mirilia.views.fragments.flash;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.mirilia.activity.R;
import com.mirilia.api.HttpClient2;
import com.mirilia.application.AppApplication;
import com.mirilia.callback.HttpCallback;
import com.mirilia.handler.ActivityWeakHandler;
import com.mirilia.holder.IdNameTag;
import com.mirilia.holder.IdNameValue;
import com.mirilia.model.base.BaseRequestBean;
import com.mirilia.model.base.BaseResponseBean;
import com.mirilia.model.mall.AddShopCardReqBean;
import com.mirilia.model.mall.AddShopCardResBean;
import com.mirilia.model.mall.FlashSpecialBean;
import com.mirilia.model.mall.ProductInfoRequestBean;
import com.mirilia.model.mall.ProductInfoResponseBean;
import com.mirilia.model.mall.ProductSelectBean;
import com.mirilia.model.mall.SelectLabelBean;
import com.mirilia.model.mall.ShopCartBean;
import com.mirilia.utils.ImageDisplayUtils;
import com.mirilia.utils.AnalyticsLogger;
import com.mirilia.utils.ThreadUtils;
import com.mirilia.utils.TimestampHolder;
import com.mirilia.utils.config.DomainCache;
import com.mirilia.utils.log.LogHelper;
import com.mirilia.utils.model.CartUtils;
import com.mirilia.utils.text.DateUtils;
import com.mirilia.utils.text.SharedPrefs;
import com.mirilia.utils.text.StringUtils;
import com.mirilia.views.activity.LoginCallback;
import com.mirilia.views.activity.LoginManager2;
import com.mirilia.views.activity.mall.ProductDetailActivity;
import com.mirilia.views.adapters.mall.FlashSpecialAdapter;
import com.mirilia.views.adapters.mall.ProductDetailSelectFragmentAdapter;
import com.mirilia.views.common.dialog2.LoadingDialog2;
import com.mirilia.views.common.util.DialogFactory;
import com.mirilia.views.common.util.ToastUtils;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lint's ValidFragment check is silenced because state arrives through the constructor. The bean
 * is also kept in the arguments, so the system can re-create the fragment through the no-argument
 * constructor.
 */
@SuppressLint("ValidFragment")
public class FlashSpecialFragment extends Fragment implements LoginCallback, ProductDetailSelectFragmentAdapter.OnLabelSelectListener, FlashSpecialAdapter.OnGoodsClickListener {

    private static final String                          TAG                  = FlashSpecialFragment.class.getSimpleName();
    private              Context                         context;
    /**
     * Only one timer runs at a time: onCreateView cancels any earlier one before starting a new
     * one, onFinish nulls it, and onDestroyView cancels it.
     */
    private              CountDownTimer                  countDownTimer;

    /**
     * Comes from the constructor, or is read back from the "flashSpecial" argument in onCreateView
     * when the fragment was built with the no-argument constructor.
     */
    private FlashSpecialBean flashSpecial;

    private TextView dayText;
    private TextView specialDayText;
    private TextView hourText;
    private TextView minuteText;
    private TextView secondText;
    private TextView startEndText;
    private FlashSpecialAdapter flashAdapter;

    private Dialog          selectDialog;
    private TextView        priceText;
    private TextView        selectItemsText;
    /**
     * Quantity chosen in the select dialog. showSelectDialog resets it to 1, and the plus and
     * minus buttons keep it between 1 and 99.
     */
    private int quantity = 1;
    private ImageView closeIcon;
    private Button cutButton;
    private Button addButton;
    private ProductDetailSelectFragmentAdapter           productSelectAdapter;

    private LinearLayout           detailLayout;
    private TextView numberText;
    private ImageView photoView;
    private LinearLayout           addToCartLayout;
    private TextView submitText;

    private RecyclerView labelRecycler;

    /**
     * Set by parseSkuData. It is true only when the items JSON parsed as an object and at least
     * one attribute group was found, so requestHandler uses it to choose between the select dialog
     * and a direct add to the cart.
     */
    private boolean                                      hasSkus              = false;
    private String                                       currency;
    private String                                       actPrice;
    private String                                       mainPic;
    /**
     * Attribute groups in the order they were first met in the items JSON, each holding its
     * distinct labels. These are static, so every instance of the fragment and the static helpers
     * share whatever the latest parse stored.
     */
    public static List<ProductSelectBean> productSelects;
    /**
     * SKU key parsed as an int, mapped to that SKU's fields as strings. An empty ps_stock array is
     * stored here as "[0]".
     */
    public static Map<Integer, HashMap<String, String>> productSkus;
    /**
     * SKU key mapped to the raw JSON text of that SKU, used to build the cart item once a SKU
     * matches.
     */
    public static Map<Integer, String>                    productSkuJson;
    /**
     * Set by parseSkuData from each SKU's ps_stock in turn, so it ends up holding the stock of the
     * last SKU iterated. A missing or blank value counts as 0.
     */
    private int                                          stockCount           = 0;
    private boolean                                      loadingShown         = false;
    private ActivityWeakHandler                          requestHandler;
    private LoadingDialog2                                 loadingDialog;
    private boolean                                      canRefresh           = true;
    private ArrayList<String>                            skuList;
    private String                                       eachPrice;
    private BaseResponseBean<AddShopCardResBean> addCartResponse;
    private String                                       cartJson;
    private BaseResponseBean<ProductInfoResponseBean> productInfoResponse;
    private int                                          userId;

    private AlertDialog messageDialog;

    private ShopCartBean  cartBean;
    private int          memberType           = 0;
    private String[] priceParts;
    private String productName;
    private String                           productStock;
    private String productPicUrl;
    /**
     * Labels picked in the select dialog, keyed by attribute group title. showSelectDialog clears
     * it, and onLabelSelected merges each new selection into it.
     */
    private Map<String, SelectLabelBean> selectedLabels       = new HashMap<>();
    /**
     * The fields of the SKU that matches the current selection, or null when none matches. The
     * add-to-cart click needs this to be non-null.
     */
    private Map<String, String>                          selectedAttrs;
    private String                                       selectJson;
    /**
     * Number of groups with a chosen label, taken from the size of the map that was last reported.
     * The add-to-cart click compares it with the number of attribute groups.
     */
    private int selectedCount     = 0;
    /**
     * Written by findMatchingSku on every entry it visits. After a successful match it holds the
     * matched key; after a failed search it holds the last key visited.
     */
    private static       Integer     matchedKey;
    /**
     * The matched SKU's JSON. The add-to-cart click then replaces it with that JSON wrapped in an
     * object under the SKU key.
     */
    private static      String   matchedJson;
    /**
     * Quantity used when a product without SKUs goes straight into the cart.
     */
    private static final int    DEFAULT_VALUE    = 1;
    /**
     * Message code that dialogHandler uses to close the result dialog 2000 ms after showing it.
     */
    private static final int    DISMISS_WHAT     = -1;
    /**
     * The good whose detail is being loaded. buildShopCart and submitCart read its id, source and
     * currency, so it must be set before the detail request is sent.
     */
    private FlashSpecialBean.Goods selectedGoods;

    public FlashSpecialFragment() {
        this(null, null);
    }

    public FlashSpecialFragment(Context context, FlashSpecialBean flashSpecial) {
        // created while the context field is still unset
        requestHandler = new ActivityWeakHandler((Activity) this.context) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // The codes come from this fragment's own network callbacks: 1 and 0 from the
                // detail request, 5, 6 and 7 from the add-to-cart request. Each arrives on the
                // main looper, so the dialogs and views can be touched here.
                switch (msg.what) {
                    // The cart add succeeded: an IdNameTag carrying the chosen quantity is posted
                    // on the default EventBus, and dialogHandler then shows result dialog 1, which
                    // also closes the loading dialog.
                    case 5:
                        IdNameTag postT = new IdNameTag();
                        postT.setId(quantity);
                        org.greenrobot.eventbus.EventBus.getDefault().post(postT);
                        dialogHandler.sendEmptyMessage(1);
                        break;
                    // The detail request failed, was rejected or could not be parsed. Only the
                    // loading dialog is closed.
                    case 0:
                        loadingDialog.dismiss();
                        break;
                    case 8:
                        if (loadingShown) {
                            loadingDialog.dismiss();
                        }
                        clearPendingState();
                        break;
                    // Codes 7 and 6 both close the loading dialog and show result dialog 0 for two
                    // seconds.
                    case 7:
                        loadingDialog.dismiss();
                        dialogHandler.sendEmptyMessage(0);
                        break;
                    case 6:
                        loadingDialog.dismiss();
                        dialogHandler.sendEmptyMessage(0);
                        break;
                    // The detail loaded. updateProductInfo must run first, because the select
                    // dialog's initial price and picture use the currency, activity price and main
                    // picture it stores.
                    case 1:
                        loadingDialog.dismiss();
                        updateProductInfo();
                        canRefresh = true;
                        if (hasSkus) {
                            showSelectDialog();
                        } else {
                            // With no SKUs, stockCount is the only stock source. Zero shows result
                            // dialog 3 and nothing is added to the cart.
                            if (stockCount == 0) {
                                dialogHandler.sendEmptyMessage(3);
                            } else {
                                // The product's whole items string is passed to the cart as the
                                // item, with quantity 1.
                                addToCart(productInfoResponse.getCommand().getGETECOMMERCEDETAIL().getData().getItems(), DEFAULT_VALUE);
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        };
        this.context = context;
        this.flashSpecial = flashSpecial;
        // The bean is also placed in the arguments so onCreateView can restore it when the
        // fragment is re-created.
        Bundle args = new Bundle();
        args.putSerializable("flashSpecial", flashSpecial);
        setArguments(args);
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A null bean means the no-argument constructor was used, so both the context and the bean
        // come from the host activity and the saved arguments.
        if (flashSpecial == null) {
            context = getActivity();
            flashSpecial = (FlashSpecialBean) getArguments().getSerializable("flashSpecial");
        }
        // The context may be the one passed to the constructor rather than getActivity(), and
        // initViews also uses it for the loading dialog.
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_special_rc, container, false);

        initViews(view);

        ImageView loading = (ImageView) view.findViewById(R.id.iv_adapter_wealth_network_loading);

        // The is_member value "4" hides the day fields, shows "to End" and formats the countdown
        // as hours, minutes and seconds. Any other value shows days too and the "to Start" label.
        if (flashSpecial.getIs_member().equals("4")) {
            dayText.setVisibility(View.GONE);
            specialDayText.setVisibility(View.GONE);
            startEndText.setText("to End");

            final long cur_Time = TimestampHolder.getTimestamp();
            // count_time and the shared timestamp are both in seconds. For example, count_time
            // 1000 with a current time of 940 gives 60, so the timer runs for 60000 ms and ticks
            // once a second.
            final long basic_Count_Time = Long.parseLong(flashSpecial.getCount_time()) - cur_Time;

            // When the target time has already passed, no timer starts and the texts keep the
            // values from the layout.
            if (basic_Count_Time > 0) {
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                    countDownTimer = null;
                }

                // Any tick messages still queued from an earlier timer are dropped, so they cannot
                // overwrite the new countdown.
                timerHandler.removeCallbacksAndMessages(null);

                // Ticks run on the main looper but are still forwarded through timerHandler as
                // message 3, carrying the remaining milliseconds in a Bundle.
                countDownTimer = new CountDownTimer(basic_Count_Time * 1000, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        Message message   = timerHandler.obtainMessage();
                        Bundle  timeValue = new Bundle();
                        timeValue.putLong("millisUntilFinished", millisUntilFinished);
                        message.setData(timeValue);
                        message.what = 3;
                        timerHandler.sendMessage(message);
                    }

                    @Override
                    public void onFinish() {
                        // onFinish drops the reference and sends message 4, which shows all zeros
                        // and then clears the handler's queue.
                        this.cancel();
                        countDownTimer = null;
                        timerHandler.sendEmptyMessage(4);
                    }
                }.start();
            }
        }
        else {
            dayText.setVisibility(View.VISIBLE);
            specialDayText.setVisibility(View.VISIBLE);
            startEndText.setText("to Start");

            final long cur_Time = TimestampHolder.getTimestamp();

            // Same calculation and timer as the branch above. Only the visible fields and the
            // label differ, and timerHandler picks the format again from is_member.
            final long basic_Count_Time = Long.parseLong(flashSpecial.getCount_time()) - cur_Time;

            if (basic_Count_Time > 0) {
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                    countDownTimer = null;
                }

                timerHandler.removeCallbacksAndMessages(null);

                countDownTimer = new CountDownTimer(basic_Count_Time * 1000, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        Message message = timerHandler.obtainMessage();
                        Bundle  timeValue = new Bundle();
                        timeValue.putLong("millisUntilFinished", millisUntilFinished);
                        message.setData(timeValue);
                        message.what = 3;
                        timerHandler.sendMessage(message);
                    }

                    @Override
                    public void onFinish() {
                        this.cancel();
                        countDownTimer = null;
                        timerHandler.sendEmptyMessage(4);
                    }
                }.start();
            }
        }

        RecyclerView recycler = (RecyclerView) view.findViewById(R.id.rc_adapter_special);

        recycler.setLayoutManager(new LinearLayoutManager(context));
        // The adapter gets the is_member value too, and it calls onBuyClick and onGoodsClick on
        // this fragment.
        flashAdapter = new FlashSpecialAdapter(flashSpecial.getGoods(), flashSpecial.getIs_member());
        flashAdapter.setListener(this);
        recycler.setAdapter(flashAdapter);

        return view;
    }

    private void initViews(View view) {

        // The loading dialog is created once per view and shared by the detail request, the cart
        // request and every handler that dismisses it.
        loadingDialog = new LoadingDialog2(context);
        dayText = (TextView) view.findViewById(R.id.tv_adapter_mall_flash_sales_time_day);
        specialDayText = (TextView) view.findViewById(R.id.tv_adapter_special_flash_sales_time_day);
        hourText = (TextView) view.findViewById(R.id.tv_adapter_mall_flash_sales_time_hour);
        minuteText = (TextView) view.findViewById(R.id.tv_adapter_mall_flash_sales_time_minute);
        secondText = (TextView) view.findViewById(R.id.tv_adapter_mall_flash_sales_time_second);

        startEndText = (TextView)view.findViewById(R.id.start_end_tv);
    }

    @Override
    public void onDestroyView() {
        // Stopping the timer and emptying timerHandler's queue keeps pending ticks from writing to
        // the text views of a view hierarchy that has been torn down.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        timerHandler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    @Override
    public void onBuyClick(FlashSpecialBean.Goods goods, String flash_type, int position) {
        // Only flash type "4" logs a marketing click, with the list position as text. Every type
        // then opens the product detail.
        if (flash_type.equals("4")) {
            AnalyticsLogger.logMarketingClick(context, "7",
                                              "0",
                                              position + "", goods.getGoods_id(),
                                              goods.getTitle());
        }
        ProductDetailActivity.start5(context, goods.getGoods_id(), goods.getSource());
    }

    @Override
    public void onGoodsClick(FlashSpecialBean.Goods goods) {
        // Without an address book the login flow starts with this fragment as its callback, and
        // the clicked good is not remembered for later.
        if (LoginManager2.getInstance().hasAddressBook(context)) {
            selectedGoods = goods;
            loadProductDetail(goods);
        } else {
            LoginManager2.getInstance().startLogin(context, this);
        }
    }

    @Override
    public void loginSuccess(boolean loginSuccess) {
        // After a login the click is not retried. Only an IdNameValue event is posted on the
        // default EventBus.
        org.greenrobot.eventbus.EventBus.getDefault().post(new IdNameValue());
    }

    /**
     * The request is built on the calling thread and posted on a worker from ThreadUtils. Every
     * reply path ends in a requestHandler message, which takes the result back to the main thread.
     */
    private void loadProductDetail(FlashSpecialBean.Goods goods) {
        loadingDialog.show();

        BaseRequestBean<ProductInfoRequestBean> baseRequestBean = new BaseRequestBean<>();
        // The command order lists one command, so the command count is 1. The detail sub-request
        // is an inner class and needs its enclosing ProductInfoRequestBean instance.
        baseRequestBean.setCommandOrder(new String[]{"GETECOMMERCEDETAIL"});
        baseRequestBean.setCommandNum(baseRequestBean.getCommandOrder().length);
        ProductInfoRequestBean productInfoRequestBean = new ProductInfoRequestBean();
        baseRequestBean.setCommand(productInfoRequestBean);

        ProductInfoRequestBean.GetEcommerceDetail getEcommerceDetail = baseRequestBean.getCommand()
                .new GetEcommerceDetail();
        getEcommerceDetail.setGoods_id(goods.getGoods_id());
        getEcommerceDetail.setSource(goods.getSource());

        productInfoRequestBean.setGETECOMMERCEDETAIL(getEcommerceDetail);

        // The JSON is serialized here, before the worker thread starts, so the worker only posts a
        // finished string.
        final String json = new Gson().toJson(baseRequestBean);
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                HttpClient2.post(context, DomainCache.getActiveDomain().getApiUrl().toString(), json, new HttpCallback() {

                    @Override
                    public void onSuccess(String data) {
                        // The whole parse sits in the try, so a malformed reply or a missing
                        // nested object ends as message 0 rather than an exception on the callback
                        // thread.
                        try {
                            Type typeSub = new TypeToken<BaseResponseBean<ProductInfoResponseBean>>() {
                            }.getType();
                            productInfoResponse = new Gson().fromJson(data, typeSub);

                            // A positive server time in the reply updates the shared timestamp
                            // that the countdowns and buildShopCart read.
                            if (productInfoResponse.getUnixTime() > 0) {
                                TimestampHolder.setTimestamp(productInfoResponse.getUnixTime());
                            }

                            if (productInfoResponse.getCommand().getGETECOMMERCEDETAIL().getResult() == 1) {
                                // A product counts as usable only when its result is 1, its
                                // goods_id is non-empty and its business_id is non-zero.
                                // parseSkuData runs here on the callback thread, before message 1
                                // is sent.
                                if (!TextUtils.isEmpty(productInfoResponse.getCommand().getGETECOMMERCEDETAIL().getData().getGoods_id()) && productInfoResponse.getCommand().getGETECOMMERCEDETAIL().getData().getBusiness_id() != 0) {
                                    parseSkuData();
                                    // Called with the product's org_pic value under the
                                    // "MallDetailImageLoadOrg" key of the "App_Mall" file.
                                    // loadImage reads an int from the same key and file to choose
                                    // the scale type.
                                    SharedPrefs.readStringFromFile(context, "MallDetailImageLoadOrg", productInfoResponse.getCommand().getGETECOMMERCEDETAIL().getData().getOrg_pic(), "App_Mall");
                                    requestHandler.sendEmptyMessage(1);
                                } else {
                                    requestHandler.sendEmptyMessage(0);
                                }
                            } else
                                requestHandler.sendEmptyMessage(0);
                        } catch (Exception e) {
                            requestHandler.sendEmptyMessage(0);
                        }
                    }

                    // onStart2 and onFailure2 also send message 0, and that message only closes
                    // the loading dialog.
                    @Override
                    public void onStart2() {
                        requestHandler.sendEmptyMessage(0);
                    }

                    @Override
                    public void onFailure2(Request request, IOException e) {
                        requestHandler.sendEmptyMessage(0);
                    }
                });
            }
        });
    }


    /**
     * The items JSON is an object keyed by numeric SKU ids. Keys containing "ps_" hold SKU data
     * such as price, stock, picture and name, and every other key is an attribute group whose
     * value is this SKU's label. The method fills the three static SKU tables, skuList, eachPrice
     * and stockCount, then decides hasSkus.
     */
    private void parseSkuData() {
        String json = productInfoResponse.getCommand().getGETECOMMERCEDETAIL().getData().getItems();
        try {
            // This first parse only tests whether the items string is a JSON object. If it is not,
            // the product is treated as having no SKUs and the tables are left as they were.
            JSONObject jsonObject = new JSONObject(json);
            hasSkus = true;
        } catch (JSONException ex) {
            hasSkus = false;
        }

        if (hasSkus) {
            try {
                productSelects = new ArrayList<>();
                productSkus = new HashMap<>();
                productSkuJson = new HashMap<>();
                skuList = new ArrayList<>();

                // A LinkedHashMap keeps attribute groups in the order they first appear, and that
                // order is the one the select dialog shows.
                Map<String, ProductSelectBean> map = new LinkedHashMap<>();

                JSONObject items = new JSONObject(json);

                JSONObject subObject;
                HashMap<String, String> singles;
                ProductSelectBean selectFirstBean;

                // Each SKU key must parse as an int, otherwise the catch below stops the parse
                // with the tables partly filled.
                for (Iterator<String> iterator = items.keys(); iterator.hasNext(); ) {
                    String key = iterator.next();
                    subObject = (JSONObject) items.get(key);

                    productSkuJson.put(Integer.parseInt(key), items.getJSONObject(key).toString());

                    Iterator<String> subIterator = subObject.keys();

                    singles = new HashMap<>();

                    while (subIterator.hasNext()) {
                        String subKey = subIterator.next();

                        String subValue = subObject.optString(subKey);

                        // An empty ps_stock array is replaced by [0] in the JSON object and stored
                        // as "[0]", so the stock readers below always find at least one element.
                        if (subValue.equals("[]") && subKey.equals("ps_stock")) {
                            JSONArray stockArray = new JSONArray();
                            stockArray.put(0, 0);
                            subObject.put(subKey, stockArray);
                            String newStockJson = "[0]";
                            singles.put(subKey, newStockJson);
                        } else {
                            singles.put(subKey, subValue);
                        }
                    }

                    productSkus.put(Integer.parseInt(key), singles);

                    // skuList gets the object after that replacement.
                    skuList.add(subObject.toString());

                    // A second pass over the same keys reads price and stock, and collects the
                    // labels of every non-"ps_" key.
                    Iterator<String> walks = subObject.keys();

                    int stockNum;
                    JSONArray stockArray;
                    while (walks.hasNext()) {
                        String attr = walks.next();
                        if (attr.equals("ps_eachprice")) {
                            eachPrice = subObject.optString(attr);
                        }

                        // The stock is the first element of ps_stock with quotes removed. A blank
                        // value becomes "0" before parsing.
                        if (attr.equals("ps_stock")) {
                            stockArray = subObject.optJSONArray("ps_stock");
                            stockCount = Integer.parseInt(StringUtils.removeQuotes(stockArray.optString(0)).equals("") ? "0" : StringUtils.removeQuotes(stockArray.optString(0)));
                        }

                        if (!attr.contains("ps_")) {
                            stockArray = subObject.optJSONArray("ps_stock");
                            // Each label records the stock of the SKU it came from. An empty array
                            // gives 0.
                            stockNum = stockArray.length() > 0 ? Integer.parseInt(StringUtils.removeQuotes(stockArray.optString(0))) : 0;
                            String name = subObject.optString(attr);
                            // The first SKU seen for a group creates the group with its first
                            // label. Later SKUs add labels to the existing group.
                            if (!map.containsKey(attr)) {
                                selectFirstBean = new ProductSelectBean();
                                selectFirstBean.setTitle(attr);
                                selectFirstBean.setSelectBeans(new ArrayList<SelectLabelBean>());

                                SelectLabelBean bean = new SelectLabelBean();
                                bean.setName(StringUtils.removeBackslashes(name));
                                bean.setTitle(attr);
                                bean.setStock(stockNum);
                                selectFirstBean.getSelectBeans().add(bean);

                                map.put(attr, selectFirstBean);
                            } else {
                                SelectLabelBean labelBean = new SelectLabelBean();
                                labelBean.setName(StringUtils.removeBackslashes(name));
                                labelBean.setTitle(attr);
                                labelBean.setStock(stockNum);
                                boolean isAdded = false;

                                // A label whose name already exists in the group is not added
                                // again. If the existing copy had stock 0, it takes the new stock.
                                // For example, Red at stock 0 in one SKU and stock 3 in another
                                // leaves a single Red label with stock 3.
                                if (!map.get(attr).getSelectBeans().contains(labelBean)) {
                                    for (int i = 0; i < map.get(attr).getSelectBeans().size(); i++) {
                                        if (map.get(attr).getSelectBeans().get(i).getName().equals(labelBean.getName())) {
                                            if (map.get(attr).getSelectBeans().get(i).getStock() == 0) {
                                                map.get(attr).getSelectBeans().get(i).setStock(labelBean.getStock());
                                            }
                                            isAdded = true;
                                            break;
                                        }
                                    }

                                    if (!isAdded) {
                                        map.get(attr).getSelectBeans().add(labelBean);
                                    }
                                }
                            }
                        }
                    }
                }

                // The groups are copied into the static list in first-seen order.
                for (Map.Entry<String, ProductSelectBean> entry : map.entrySet()) {
                    productSelects.add(entry.getValue());
                }

                // JSON that holds only "ps_" keys yields no groups, so hasSkus goes back to false
                // and the product is added to the cart directly.
                if (productSelects == null || productSelects.size() <= 0) {
                    hasSkus = false;
                } else {
                    hasSkus = true;
                }
            } catch (Exception e) {
                LogHelper.logDebug(TAG, e.getMessage() + "");
            }
        }
    }




    /**
     * Shows the result dialogs built by DialogFactory for codes 0 to 3 and closes each one 2000 ms
     * later with DISMISS_WHAT. Only the dialog held in messageDialog at that moment is closed.
     */
    Handler dialogHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    messageDialog = null;
                    messageDialog = DialogFactory.createResultDialog(context, 0);
                    messageDialog.show();
                    dialogHandler.sendEmptyMessageDelayed(DISMISS_WHAT, 2000);
                    break;

                case 3:
                    messageDialog = DialogFactory.createResultDialog(context, 3);
                    messageDialog.show();
                    dialogHandler.sendEmptyMessageDelayed(DISMISS_WHAT, 2000);
                    break;

                // Code 1 follows a successful cart add. It closes the loading dialog first, and
                // showing the result is wrapped so a failure to show is ignored.
                case 1:
                    loadingDialog.dismiss();
                    messageDialog = null;
                    messageDialog = DialogFactory.createResultDialog(context, 1);
                    try{
                        messageDialog.show();
                        dialogHandler.sendEmptyMessageDelayed(DISMISS_WHAT, 2000);
                    }catch (Exception e){}
                    break;

                case 2:
                    messageDialog = DialogFactory.createResultDialog(context, 2);
                    messageDialog.show();
                    dialogHandler.sendEmptyMessageDelayed(DISMISS_WHAT, 2000);
                    break;

                // The showing check keeps this from dismissing a dialog that was already closed or
                // replaced by null.
                case DISMISS_WHAT:
                    if (messageDialog != null && messageDialog.isShowing()) {
                        messageDialog.dismiss();
                        messageDialog = null;
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Message 3 updates the countdown texts from the remaining milliseconds, message 4 zeroes them
     * when the timer ends, and message 2 empties the queue so no late tick overwrites the zeros.
     */
    private Handler timerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 3:
                    Bundle timeValue = msg.getData();
                    // The format follows is_member again. For example, 3725 seconds gives one
                    // hour, two minutes and five seconds in the three-field form.
                    if (flashSpecial.getIs_member().equals("4")) {
                        String[] hms = StringUtils.formatHms(timeValue.getLong("millisUntilFinished") / 1000);
                        hourText.setText(hms[0] + "");
                        minuteText.setText(hms[1] + "");
                        secondText.setText(hms[2] + "");
                    }
                    else {
                        String[] dhms = StringUtils.formatDhms(timeValue.getLong("millisUntilFinished") / 1000);
                        dayText.setText(dhms[0] + "");
                        hourText.setText(dhms[1] + "");
                        minuteText.setText(dhms[2] + "");
                        secondText.setText(dhms[3] + "");
                    }

                    dayText.invalidate();
                    hourText.invalidate();
                    minuteText.invalidate();
                    secondText.invalidate();
                    break;

                // The day text is zeroed too, even in the branch that hides it.
                case 4:
                    dayText.setText("00");
                    hourText.setText("00");
                    minuteText.setText("00");
                    secondText.setText("00");

                    dayText.invalidate();
                    hourText.invalidate();
                    minuteText.invalidate();
                    secondText.invalidate();

                    // Message 2 is queued after the zeros, so it also removes any tick that was
                    // still waiting behind message 4.
                    sendEmptyMessage(2);
                    break;

                case 2:
                    removeCallbacksAndMessages(null);
                    break;

            }
        }
    };

    private void clearPendingState() {
    }

    /**
     * Stores the member type, currency, activity price and main picture for the select dialog. The
     * price and picture change only when the reply has a non-empty value, so otherwise the earlier
     * product's values remain.
     */
    private void updateProductInfo() {
        memberType = productInfoResponse.getCommand().getGETECOMMERCEDETAIL().getData().getIs_member();

        currency = productInfoResponse.getCommand().getGETECOMMERCEDETAIL().getData().getShow_currency();

        if (!TextUtils.isEmpty(productInfoResponse.getCommand().getGETECOMMERCEDETAIL().getData().getAct_price_d())) {
            actPrice = productInfoResponse.getCommand().getGETECOMMERCEDETAIL().getData().getAct_price_d() + "";
        }

        if (!TextUtils.isEmpty(productInfoResponse.getCommand().getGETECOMMERCEDETAIL().getData().getMain_pic())) {
            mainPic = productInfoResponse.getCommand().getGETECOMMERCEDETAIL().getData().getMain_pic();
        }
    }

    /**
     * Nothing is sent when buildShopCart returns null. In that case it has already shown result
     * dialog 0.
     */
    private void addToCart(String selectedJson, int quantity) {
        cartBean = buildShopCart(selectedJson, quantity);
        if (cartBean != null) {
            submitCart(cartBean);
        }
    }

    /**
     * Builds the cart entry from the chosen item JSON and the loaded product detail, so
     * productInfoResponse and selectedGoods must both be set. Fields that the item leaves empty or
     * at zero fall back to the detail's values. Returns null only when CartUtils.parseGoodsFields
     * throws JSONException.
     */
    @Nullable
    private ShopCartBean buildShopCart(String item, int quantity) {

        float act_price, org_price;
        String title = "", selection = "", main_pic = "";
        try {
            // The returned array is read by position: title, main picture, selection, activity
            // price and original price. An empty price string becomes 0, which later selects the
            // fallback from the product detail.
            String[] goodsFields = CartUtils.parseGoodsFields(item);
            title = goodsFields[0];
            main_pic = goodsFields[1];
            selection = goodsFields[2];
            if (!TextUtils.isEmpty(goodsFields[3])) {
                act_price = Float.valueOf(goodsFields[3]);
            } else {
                act_price = 0;
            }

            if (!TextUtils.isEmpty(goodsFields[4])) {
                org_price = Float.valueOf(goodsFields[4]);
            } else {
                org_price = 0;
            }
        } catch (JSONException e) {
            LogHelper.logCrash(e.getMessage());

            dialogHandler.sendEmptyMessage(0);
            return null;
        }

        ShopCartBean cartBean = new ShopCartBean();
        String goodItem;

        // An empty item stores only an empty goods_item. A non-empty one sets goods_item and item
        // to the same string, along with the parsed selection.
        if (TextUtils.isEmpty(item)) {
            goodItem = "";
            cartBean.setGoods_item(goodItem);
        } else {
            goodItem = item;
            cartBean.setGoods_item(goodItem);
            cartBean.setItem(goodItem);
            cartBean.setSelection(selection);
        }

        int offers_time = productInfoResponse.getCommand().getGETECOMMERCEDETAIL().getData().getOffers_time();
        int expir_time = productInfoResponse.getCommand().getGETECOMMERCEDETAIL().getData()
                .getExpir_time();
        int curtime = (int) TimestampHolder.getTimestamp();
        // The expiry is expir_time converted by DateUtils.daysToSeconds and added to the current
        // timestamp, narrowed to int.
        int expir_timeInt = DateUtils.daysToSeconds(expir_time) + curtime;

        // The earlier of offers_time and the expiry is used, unless offers_time is not positive.
        // For example, with offers_time 500 and expiry 800 the time is 500; with 900 it is 800;
        // with 0 it is 800.
        if (offers_time > 0) {
            if (offers_time > expir_timeInt) {
                cartBean.setUnix_time(expir_timeInt);
            } else {
                cartBean.setUnix_time(offers_time);
            }
        } else {
            cartBean.setUnix_time(expir_timeInt);
        }

        // A price from the item is used only when it is above zero. Otherwise the detail's
        // activity price is used, and the original price follows the same rule below.
        if (act_price > 0) {
            cartBean.setAct_price(act_price);
        } else {
            cartBean.setAct_price(productInfoResponse.getCommand().getGETECOMMERCEDETAIL()
                                          .getData().getAct_price());
        }

        if (org_price > 0) {
            cartBean.setOrg_price(org_price);
        } else {
            cartBean.setOrg_price(productInfoResponse.getCommand().getGETECOMMERCEDETAIL()
                                          .getData().getOrg_price());
        }

        if (TextUtils.isEmpty(main_pic)) {
            cartBean.setGoods_pic(productInfoResponse.getCommand().getGETECOMMERCEDETAIL()
                                          .getData().getMain_pic());
        } else {
            cartBean.setGoods_pic(main_pic);
        }
        if (TextUtils.isEmpty(title)) {
            cartBean.setGoods_name(productInfoResponse.getCommand().getGETECOMMERCEDETAIL()
                                           .getData().getTitle());
        } else {
            cartBean.setGoods_name(title);
        }
        // The id and currency come from the clicked good, while show_currency comes from the
        // detail reply through updateProductInfo.
        cartBean.setGoods_id(selectedGoods.getGoods_id());
        cartBean.setCurrency(selectedGoods.getShow_currency());
        cartBean.setShow_currency(currency);

        cartBean.setGoods_num(quantity);
        cartBean.setUse_coupon(productInfoResponse.getCommand().getGETECOMMERCEDETAIL()
                                       .getData().getUse_coupon());

        cartBean.setObtain(productInfoResponse.getCommand().getGETECOMMERCEDETAIL().getData()
                                   .getIpoint());
        cartBean.setPostage(productInfoResponse.getCommand().getGETECOMMERCEDETAIL().getData()
                                    .getPostage());
        cartBean.setCountry(productInfoResponse.getCommand().getGETECOMMERCEDETAIL().getData()
                                    .getCountry());
        cartBean.setCity(productInfoResponse.getCommand().getGETECOMMERCEDETAIL().getData()
                                 .getCity());
        cartBean.setBusiness_id(productInfoResponse.getCommand().getGETECOMMERCEDETAIL()
                                        .getData().getBusiness_id());
        cartBean.setSource(productInfoResponse.getCommand().getGETECOMMERCEDETAIL().getData()
                                   .getSource());
        cartBean.setBusiness_pic(productInfoResponse.getCommand().getGETECOMMERCEDETAIL()
                                         .getData().getPicname());
        cartBean.setBusiness_name(productInfoResponse.getCommand().getGETECOMMERCEDETAIL()
                                          .getData().getGoods_name());
        cartBean.setMin_act_pay_money(productInfoResponse.getCommand().getGETECOMMERCEDETAIL()
                                              .getData().getMin_act_pay_money());
        cartBean.setMail_rule(productInfoResponse.getCommand().getGETECOMMERCEDETAIL().getData()
                                      .getMail_rule());
        cartBean.setNo_password_pays(productInfoResponse.getCommand().getGETECOMMERCEDETAIL()
                                             .getData().getNo_password_pays());
        cartBean.setGoods_postage(productInfoResponse.getCommand().getGETECOMMERCEDETAIL()
                                          .getData().getGoods_postage());
        cartBean.setSum_postage(productInfoResponse.getCommand().getGETECOMMERCEDETAIL()
                                        .getData().getSum_postage());
        cartBean.setRestriction(productInfoResponse.getCommand().getGETECOMMERCEDETAIL()
                                        .getData().getRestriction());

        return cartBean;
    }

    /**
     * Posts an add-to-cart request for this one entry on a worker thread, with the user id read
     * from the application's address book. The outcome is reported as requestHandler message 5 on
     * success, 6 when the server rejects it, and 7 on a parse error, start or failure.
     */
    private void submitCart(final ShopCartBean cartBean) {
        loadingDialog.show();

        userId = AppApplication.getInstance(context).getAddressBookDoc().getCurrentUid();

        BaseRequestBean<AddShopCardReqBean> baseRequestBean = new BaseRequestBean<>();
        // One command, so the count is 1. The inner AddShopCard needs its enclosing request bean
        // instance.
        baseRequestBean.setCommandOrder(new String[]{"ADDSHOPPINGCARTNEW"});
        baseRequestBean.setCommandNum(baseRequestBean.getCommandOrder().length);
        AddShopCardReqBean mAddShopCardReqBean = new AddShopCardReqBean();
        baseRequestBean.setCommand(mAddShopCardReqBean);

        AddShopCardReqBean.AddShopCard msg = mAddShopCardReqBean.new AddShopCard();
        msg.setUid(userId + "");
        msg.setSource(selectedGoods.getSource());
        // The goods list always holds exactly this one entry.
        msg.setgList(new ShopCartBean[]{cartBean});

        mAddShopCardReqBean.setADDSHOPPINGCARTNEW(msg);
        baseRequestBean.setCommand(mAddShopCardReqBean);
        final String json = new Gson().toJson(baseRequestBean);

        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                HttpClient2.post(context, DomainCache.getActiveDomain().getApiUrl().toString(), json, new HttpCallback() {
                    @Override
                    public void onSuccess(String data) {
                        try {
                            Type typeSub = new TypeToken<BaseResponseBean<AddShopCardResBean>>() {
                            }.getType();
                            addCartResponse = new Gson().fromJson(data, typeSub);

                            if (addCartResponse.getUnixTime() > 0) {
                                TimestampHolder.setTimestamp(addCartResponse.getUnixTime());
                            }

                            // Only result 1 counts as success. Message 5 then posts the chosen
                            // quantity on the EventBus.
                            if (addCartResponse.getCommand().getADDSHOPPINGCARTNEW().getResult() == 1) {
                                requestHandler.sendEmptyMessage(5);
                            } else {
                                requestHandler.sendEmptyMessage(6);
                            }
                        } catch (Exception e) {
                            requestHandler.sendEmptyMessage(7);
                        }
                    }

                    @Override
                    public void onStart2() {
                        requestHandler.sendEmptyMessage(7);
                    }

                    @Override
                    public void onFailure2(Request request, IOException exception) {
                        requestHandler.sendEmptyMessage(7);
                    }
                });
            }
        });
    }

    /**
     * Builds a fresh bottom dialog each time it is called, resetting the quantity to 1 and
     * clearing the chosen labels. The first price and picture come from labelHandler message 1, so
     * updateProductInfo must already have run. productSelects must hold the groups from
     * parseSkuData.
     */
    private void showSelectDialog() {
        selectDialog = new Dialog(context, R.style.MyDialog);
        View contentView = View.inflate(context, R.layout.popup_mall_product_detail_flash_select, null);
        priceText = (TextView) contentView.findViewById(R.id.tv_activity_mall_product_detail_selling_price);
        selectItemsText = (TextView) contentView.findViewById(R.id.tv_activity_mall_product_detail_select_items);
        quantity = 1;
        closeIcon = (ImageView) contentView.findViewById(R.id.iv_popup_mall_product_detail_close);
        RelativeLayout quantityLayout = (RelativeLayout) contentView.findViewById(R.id.ic_popup_mall_product_detail_increase_reduce);
        detailLayout = (LinearLayout) contentView.findViewById(R.id.detail_layout);
        addButton = (Button) quantityLayout.findViewById(R.id.btn_ic_mall_add);
        cutButton = (Button) quantityLayout.findViewById(R.id.btn_ic_mall_cut);
        // The quantity starts at 1, the minimum, so minus starts disabled and greyed.
        cutButton.setEnabled(false);
        cutButton.setTextColor(this.getResources().getColor(R.color.c_txt_dcdcdc));
        numberText = (TextView) quantityLayout.findViewById(R.id.tv_ic_mall_num_value);
        photoView = (ImageView) contentView.findViewById(R.id.iv_popup_mall_product_detail_photo);
        addToCartLayout = (LinearLayout) contentView.findViewById(R.id.layout_popup_mall_product_detail_add_to_shopping_cart);
        submitText = (TextView) contentView.findViewById(R.id.tv_popup_mall_product_detail_submit);
        labelRecycler = (RecyclerView) contentView.findViewById(R.id.recyclerview_popup_mall_product_detail_lable);
        // Before any choice, the prompt lists every group title separated by spaces.
        StringBuilder builderFirst = new StringBuilder("");
        for (ProductSelectBean bean : productSelects) {
            builderFirst.append(bean.getTitle()).append(" ");
        }
        selectItemsText.setText(String.format(this.getString(R.string.str_mall_ay_product_detail_select_items), builderFirst.toString()));

        // The shared map is cleared and passed to the adapter, which reports later choices through
        // onLabelSelected.
        selectedLabels.clear();
        selectedCount = selectedLabels.size();
        // The empty map makes updatePriceAndPic send labelHandler message 1, which shows the
        // activity price and main picture.
        updatePriceAndPic(selectedLabels);
        updateSelectText(selectedLabels);

        productSelectAdapter = new ProductDetailSelectFragmentAdapter(context, productSelects, selectedLabels, this);
        labelRecycler.setLayoutManager(new LinearLayoutManager(context));
        labelRecycler.setAdapter(productSelectAdapter);

        // Member types 0, 4 and 5 show the add-to-cart text with the cart icon, and 1, 2 and 3
        // show buy-now text. Any other value leaves the layout's text, and the click does the same
        // thing for every type.
        switch (memberType) {
            case 0:
            case 4:
            case 5:
                submitText.setText(getResources().getString(R.string.str_mall_add_to_cart));

                Drawable firstdrawable = getResources().getDrawable(R.drawable.ic_mall_tv_product_detail_cart);
                firstdrawable.setBounds(0, 0, firstdrawable.getMinimumWidth(), firstdrawable.getMinimumHeight());
                submitText.setCompoundDrawables(firstdrawable, null, null, null);
                submitText.setCompoundDrawablePadding(15);
                break;
            case 1:
            case 2:
            case 3:
                submitText.setText(getResources().getString(R.string.str_mall_buy_now));
                break;
        }

        // The detail area opens the full product page for the clicked good and closes the dialog.
        detailLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProductDetailActivity.start5(context, selectedGoods.getGoods_id(), selectedGoods.getSource());
                selectDialog.dismiss();
            }
        });

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Plus stops at 99 and greys itself out there. Any press also re-enables minus.
                if (quantity < 99) {
                    quantity++;
                    numberText.setText(quantity + "");
                    if (quantity >= 99) {
                        addButton.setEnabled(false);
                        addButton.setTextColor(context.getResources().getColor(R.color.c_txt_dcdcdc));
                    }
                }
                if (!cutButton.isEnabled()) {
                    cutButton.setEnabled(true);
                    cutButton.setTextColor(context.getResources().getColor(R.color.c_txt_fc704c));
                }
            }
        });

        cutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Minus stops at 1 and greys itself out there. Any press also re-enables plus,
                // restoring its normal colour.
                if (quantity > 1) {
                    quantity--;
                    numberText.setText(quantity + "");
                    if (quantity <= 1) {
                        cutButton.setEnabled(false);
                        cutButton.setTextColor(context.getResources().getColor(R.color.c_txt_dcdcdc));
                    }
                }

                if (!addButton.isEnabled()) {
                    addButton.setEnabled(true);
                    addButton.setTextColor(context.getResources().getColor(R.color.c_txt_5c5c5c));
                }
            }
        });

        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectDialog.dismiss();
            }
        });

        addToCartLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Adding is allowed only when a label is chosen in every attribute group and they
                // match a SKU. Otherwise the toast lists the titles still missing.
                if(productSelects.size() == selectedCount && selectedAttrs != null){
                    org.json.JSONObject jsonObject = new org.json.JSONObject();
                    try {
                        // The matched SKU JSON is wrapped as an object with the SKU key as its
                        // only entry, so the cart item has the same shape as the items object of
                        // the detail reply.
                        jsonObject.put(matchedKey+"", new org.json.JSONObject(matchedJson));
                        matchedJson = jsonObject.toString();
                    } catch (org.json.JSONException e) {
                        e.printStackTrace();
                    }
                    selectedLabels.putAll(selectedLabels);
                    // The wrapped JSON goes to addToCart with the chosen quantity. buildShopCart
                    // then reads title, picture, selection and prices from it.
                    cartJson = matchedJson;
                    selectDialog.dismiss();
                    addToCart(cartJson, quantity);
                }else{
                    // The missing titles are those with no key in the shared selection map, listed
                    // in group order.
                    StringBuilder builderLast = new StringBuilder("");
                    for (ProductSelectBean bean : productSelects) {
                        if(!selectedLabels.containsKey(bean.getTitle())){
                            builderLast.append(bean.getTitle()).append(" ");
                        }

                    }
                    ToastUtils.showToast(context, String.format(FlashSpecialFragment.this.getString(R.string.str_mall_ay_product_detail_unselect_items),
                            builderLast.toString()));

                }
            }
        });

        selectDialog.setContentView(contentView);
        Window dialogWindow = selectDialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        dialogWindow.setWindowAnimations(R.style.bill_bottom_menu_animStyle);
        dialogWindow.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        selectDialog.show();
    }

    /**
     * Called by the select adapter with the full current selection. It merges into the shared map,
     * and then price, picture, prompt text and label list are refreshed from the map that was
     * passed in.
     */
    @Override
    public void onLabelSelected(Map<String, SelectLabelBean> selected, int quantity) {
        selectedLabels.putAll(selected);
        // The count comes from the map passed in, not from the merged map.
        selectedCount = selected.size();
        updatePriceAndPic(selected);
        updateSelectText(selected);
        productSelectAdapter.notifyDataSetChanged();
    }

    /**
     * Finds the SKU for the selection and extracts its price parts, name, stock and picture. The
     * price and picture are applied later through labelHandler. With no SKU match, nothing is
     * stored or sent, so the previous price and picture stay on screen.
     */
    private void updatePriceAndPic(Map<String, SelectLabelBean> selected) {
        // An empty or null selection shows the product's activity price and main picture through
        // message 1.
        if (selected == null || selected.isEmpty()) {
            labelHandler.sendEmptyMessage(1);
        } else {
            selectedAttrs = findMatchingSku(selected);
            // The selection is also kept as fastjson text.
            selectJson = JSON.toJSONString(selected);
            if (selectedAttrs != null) {
                String price = selectedAttrs.get("ps_price");
                if (!TextUtils.isEmpty(price)) {
                    // The price is stripped with StringUtils.removeQuotes and removeBrackets and
                    // split on commas. labelHandler shows the second part when present and
                    // otherwise the first.
                    priceParts = StringUtils.removeBrackets(StringUtils.removeQuotes(price)).split(",");
                }

                productName = selectedAttrs.get("ps_name");
                if (!TextUtils.isEmpty(productName)) {
                    productName = StringUtils.removeBrackets(StringUtils.removeQuotes(productName));
                }
                productStock = selectedAttrs.get("ps_stock");
                if (!TextUtils.isEmpty(productStock)) {
                    productStock = StringUtils.removeBrackets(StringUtils.removeQuotes(productStock));
                }

                // The picture URL is cleaned of quotes, brackets and backslashes and loaded at
                // once. labelHandler message 0 then loads the same URL again.
                productPicUrl = selectedAttrs.get("ps_pic");
                if (!TextUtils.isEmpty(productPicUrl)) {

                    productPicUrl = StringUtils.removeBrackets(StringUtils.removeQuotes(productPicUrl));
                    productPicUrl = StringUtils.removeBackslashes(productPicUrl);

                    loadImage(productPicUrl);
                }

                labelHandler.sendEmptyMessage(0);
            }
        }
    }

    /**
     * Applies the price and picture on the main looper. Message 0 uses the matched SKU's price
     * parts and picture, and message 1 uses the product-level activity price and main picture.
     */
    private Handler labelHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // With parts {"10","8"} the text is the currency followed by 8. With only
                    // {"10"} it is the currency followed by 10. When neither part is usable, the
                    // text is left unchanged.
                    if (priceParts != null && priceParts.length > 1 && !TextUtils.isEmpty(priceParts[1])) {
                        priceText.setText(currency + priceParts[1]);
                    } else if (priceParts != null && priceParts.length > 0 && !TextUtils.isEmpty(priceParts[0])) {
                        priceText.setText(currency + priceParts[0]);
                    }

                    loadImage(productPicUrl);
                    break;
                case 1:
                    priceText.setText(currency + actPrice);

                    loadImage(mainPic);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * The bitmap is set by hand on completion. The scale type becomes FIT_XY only when the stored
     * "MallDetailImageLoadOrg" int is 0, otherwise the view's current scale type stays.
     */
    private void loadImage(final String imageUrl) {

        ImageLoader.getInstance().displayImage(imageUrl, photoView, ImageDisplayUtils.squareLoadingOptions, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                if (SharedPrefs.readIntFromFile(context, "MallDetailImageLoadOrg", 0, "App_Mall") == 0) {
                    photoView.setScaleType(ImageView.ScaleType.FIT_XY);
                }

                photoView.setImageBitmap(loadedImage);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        });
    }

    /**
     * Returns the fields of the first SKU, in the map's iteration order, whose value for every
     * selected group equals the chosen label name once backslashes are removed on both sides.
     * matchedJson is set only on a match. An empty selection matches the first SKU iterated.
     */
    public static HashMap<String, String> findMatchingSku(Map<String, SelectLabelBean> selected) {
        for (Map.Entry<Integer, HashMap<String, String>> entry : productSkus.entrySet()) {

            // The key is written to the static field before the test, so a failed search leaves
            // the last visited key in it.
            matchedKey = entry.getKey();

            HashMap<String, String> item = entry.getValue();

            boolean isMatched = true;

            for (Map.Entry<String, SelectLabelBean> selectedEntry : selected.entrySet()) {
                String selectTitle = selectedEntry.getKey();
                String selectName = selectedEntry.getValue().getName();

                String skuName = item.get(selectTitle);

                if (StringUtils.removeBackslashes(selectName).equals(StringUtils.removeBackslashes(skuName))) {
                    continue;
                }

                isMatched = false;
                break;
            }

            if (isMatched) {
                matchedJson = productSkuJson.get(matchedKey);
                return productSkus.get(matchedKey);
            }
        }

        return null;
    }


    /**
     * When every group has a choice, the prompt lists the chosen names with
     * StringUtils.stripTokens applied. Otherwise it lists the titles still missing, in group
     * order.
     */
    private void updateSelectText(Map<String, SelectLabelBean> selected) {
        StringBuilder first = new StringBuilder("");
        StringBuilder second = new StringBuilder("");
        boolean isAllSelected = true;
        for (ProductSelectBean bean : productSelects) {
            if (selected.containsKey(bean.getTitle())) {
                first.append(StringUtils.stripTokens(selected.get(bean.getTitle()).getName())).append(" ");
            } else {
                second.append(bean.getTitle()).append(" ");
                isAllSelected = false;
            }
        }

        if (isAllSelected) {
            selectItemsText.setText(String.format(this.getString(R.string.str_mall_ay_product_detail_select_items),
                    first.toString()));
        } else {
            selectItemsText.setText(String.format(this.getString(R.string.str_mall_ay_product_detail_unselect_items),
                    second.toString()));

        }
    }

    /**
     * Tells whether the selection plus the clicked label leads to a SKU with non-zero stock. The
     * clicked label replaces any choice in its own group, and the first SKU that matches every
     * label decides. Returns false when no SKU matches.
     */
    public static boolean hasStock(Map<String, SelectLabelBean> selected, SelectLabelBean clicked){
        String key = clicked.getTitle();
        // When the only selected label belongs to the clicked label's group, the result is true
        // without any stock check.
        if(selected.size() == 1){
            for (int i = 0; i<selected.size(); i++){
                if(selected.containsKey(key)){
                    return true;
                }
            }
        }

        Map<String, SelectLabelBean> allSelected = new HashMap<>();
        allSelected.putAll(selected);

        // The clicked label overrides any earlier choice with the same title.
        allSelected.put(clicked.getTitle(), clicked);

        List<String> labelNameList = new ArrayList<>();
        List<String> labelIndexList = new ArrayList<>();

        Iterator newIterator = allSelected.entrySet().iterator();
        Map<String, Boolean> hasStock = new HashMap<>();
        while (newIterator.hasNext()){
            Map.Entry entry = (Map.Entry) newIterator.next();
            String mKey = (String) entry.getKey();
            String name = ((SelectLabelBean)entry.getValue()).getName();
            labelNameList.add(name);
            labelIndexList.add(mKey);
            hasStock.put(name, false);
        }

        HashMap<String, String> subMap;

        Iterator iterator = productSkus.entrySet().iterator();

        while (iterator.hasNext()) {
            Map.Entry<Integer, HashMap<String, String>> entry = (Map.Entry<Integer, HashMap<String, String>>) iterator.next();
            subMap = entry.getValue();

            int matchedCount = 0;
            for(int i = 0; i<labelNameList.size(); i++){

                // The SKU side has its backslashes removed but the label name is compared as it
                // is. The SKU must have a value for every group title in the selection.
                if(StringUtils.removeBackslashes(subMap.get(labelIndexList.get(i)).toString()).equals(labelNameList.get(i))){
                    matchedCount++;
                    hasStock.put(labelNameList.get(i), true);
                }
            }

            if(matchedCount == labelNameList.size()){
                JSONObject jsonObject = new JSONObject(subMap);
                String stock = jsonObject.optString("ps_stock", "0");
                stock = StringUtils.removeBackslashes(stock);
                // The stored stock text loses its first and last characters before parsing. For
                // example, "[5]" becomes 5 and gives true, while "[0]" gives false.
                int stockNumP = Integer.parseInt(stock.substring(1, stock.length() - 1));
                return stockNumP != 0;
            }
        }

        return false;
    }


    /**
     * Returns true as soon as some SKU matches every label in the selection plus the clicked
     * label, comparing names with backslashes removed on both sides. Returns false when no SKU
     * matches. Stock is not considered.
     */
    public static boolean hasNoMatchingSku(Map<String, SelectLabelBean> selected, SelectLabelBean clicked){
        Map<String, SelectLabelBean> allSelected = new HashMap<>();
        allSelected.putAll(selected);

        // As in hasStock, the clicked label replaces the selected label that has the same title.
        allSelected.put(clicked.getTitle(), clicked);

        Iterator iterator = productSkus.entrySet().iterator();

        while (iterator.hasNext()) {
            Map.Entry<Integer, HashMap<String, String>> entry = (Map.Entry<Integer, HashMap<String, String>>) iterator.next();
            Integer sKey = entry.getKey();
            HashMap<String, String> items = entry.getValue();

            boolean isFound = true;
            /** finds out matched sku items **/
            String selectTitle, selectName, skuName;
            Iterator itItem;
            for (itItem = allSelected.entrySet().iterator(); itItem.hasNext();) {
                Map.Entry<String, SelectLabelBean> entryLabel = (Map.Entry<String, SelectLabelBean>) itItem.next();
                selectTitle = entryLabel.getKey();
                selectName = entryLabel.getValue().getName();

                skuName = items.get(selectTitle);

                if (StringUtils.removeBackslashes(selectName).equals(StringUtils.removeBackslashes(skuName))) {
                    continue;
                }

                isFound = false;
                break;
            }

            if (isFound) {
                return true;
            }
        }

        return false;
    }


}
