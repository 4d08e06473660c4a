/*
 * Lets the user pick one label for each option group of a product and a quantity from 1 to 99,
 * then returns the matching SKU to the calling activity. start packs the option groups, any labels
 * already chosen, a fallback price and photo, and a screen type into the launch extras, and
 * onCreate unpacks them. setupList hands the groups to ProductDetailSelectAdapter, which reports
 * each choice through onLabelSelected. Every change goes through loadDetail, which looks up a SKU
 * in FlashSpecialFragment.productSkus through findMatchingDetail and posts a handler message to
 * refresh the price and photo. The submit click returns the matched SKU JSON, keyed by its id,
 * with the quantity and the label map.
 */
package com.mirilia.views.activity.mall;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.mirilia.activity.R;
import com.mirilia.model.mall.ProductSelectBean;
import com.mirilia.model.mall.SelectLabelBean;
import com.mirilia.model.mall.SerializableMap;
import com.mirilia.utils.ImageDisplayUtils;
import com.mirilia.utils.text.SharedPrefs;
import com.mirilia.utils.text.StringUtils;
import com.mirilia.views.activity.base.MangerActivity;
import com.mirilia.views.adapters.mall.ProductDetailSelectAdapter;
import com.mirilia.views.common.util.ToastUtils;
import com.mirilia.views.fragments.flash.FlashSpecialFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品详情页的类别选择弹出框
 */
public class FlashSelectActivity extends MangerActivity implements View.OnClickListener, ProductDetailSelectAdapter.OnLabelSelectListener {

    //当前购买数量
    private int buyNum = 1;
    //设置最大购买数量
    private static final int MAX_BUY_NUM = 99;
    // 添加到购物车
    private static final int TYPE_ADD_TO_CART = 0;
    // 立刻购买
    private static final int TYPE_BUY_NOW = 1;

    private RecyclerView labelList;                      //类别列表
    private ProductDetailSelectAdapter labelAdapter;     //列表适配器

    /**
     * Option groups. Each group's title is the key used in selectedLabels and in the SKU attribute
     * maps.
     */
    private List<ProductSelectBean> selectedProducts;
    private ArrayList<String> selectJsonList;
    /**
     * Maps a group title to its chosen label. It is seeded from the launch extras and merged with
     * putAll on each selection, so entries are added or replaced but never removed.
     */
    private Map<String, SelectLabelBean> selectedLabels = new HashMap<String, SelectLabelBean>();
    private int labelCount = 0; //已选标签的数量
    /**
     * SKU attribute map found for the last non-empty label set, or null when no SKU matched, which
     * makes submit show the missing-groups toast instead.
     */
    private Map<String, String> selectedDetail;

    //页面相关
    private TextView submitView;    //提交按钮
    private TextView sellingPriceView;
    /**
     * ps_price after quotes and brackets are stripped, split on commas. For example, a value that
     * becomes "10,8" gives {"10","8"}, and the handler then shows "8", because the second element
     * is preferred when present and non-empty.
     */
    private String[] prices;
    private ImageView photoView;
    private TextView selectItemsView;
    private String productName;
    private String currencySymbol;
    private String stock;
    private Button addButton;
    private Button cutButton;
    private TextView numView;
    private ImageView closeView;
    private String picUrl;
    private String photo;
    private String price;
    /**
     * 0 gives the add-to-cart button with its icon, and 1, 2 or 3 give the buy-now text.
     */
    private int productType;
    private LinearLayout addToCartLayout;
    /**
     * fastjson form of the last non-empty label map, returned under "select_json".
     */
    private String selectJsonString;
    /**
     * Message 0 follows a SKU match and shows the SKU price and picture. Message 1 is sent when no
     * label is chosen and shows the fallback price and photo passed to start.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // prices[1] wins over prices[0]. If neither is usable, the price text is left
                    // as it was.
                    if (prices != null && prices.length > 1 && !TextUtils.isEmpty(prices[1])) {
                        sellingPriceView.setText(currencySymbol + prices[1]);
                    } else if (prices != null && prices.length > 0 && !TextUtils.isEmpty(prices[0])) {
                        sellingPriceView.setText(currencySymbol + prices[0]);
                    }
                    loadPhoto(picUrl);
                    break;

                case 1:
                    sellingPriceView.setText(currencySymbol + price);
                    loadPhoto(photo);
                    break;
            }
        }

    };

    /**
     * Public keys name extras that callers read, either from the result intent (item JSON,
     * quantity, label map) or in the launch bundle.
     */
    public static final String productItemJsonKey = "ProductItemJson";
    public static final String productBuyNumKey = "ProductBuyNum";
    public static final String productPhotoKey = "ProductPhoto";
    public static final String productPriceKey = "ProductPrice";
    public static final String productTypeKey = "ProductType";
    public static final String mapCurrentLabelKey = "MapCurrentLabel";
    /**
     * These keys are only used between start and onCreate.
     */
    private static final String productSelectListKey = "ProductSelectList";
    private static final String productSelectJsonListKey = "ProductSelectJsonList";
    private static final String productShowCurrencyKey = "ProductShowCurrency";
    /**
     * Static fields written by findMatchingDetail and read on submit, shared by every instance.
     * matchedId is set to each key as the search goes, so after a failed search it holds the last
     * key visited. selectedDetail is null in that case, so submit is refused.
     */
    private static String matchedJson;
    private static Integer matchedId;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.popup_mall_product_detail_select);
        // Full width and content height, so the screen sits as a panel rather than filling the
        // display.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        Bundle valuesBundle = this.getIntent().getExtras();
        if (valuesBundle != null) {
            selectedProducts = valuesBundle.getParcelableArrayList(productSelectListKey);
            selectJsonList = valuesBundle.getStringArrayList(productSelectJsonListKey);
            currencySymbol = valuesBundle.getString(productShowCurrencyKey);
            photo = valuesBundle.getString(productPhotoKey);
            price = valuesBundle.getString(productPriceKey);
            productType = valuesBundle.getInt(productTypeKey);
            // Absent when start got a null or empty label map, so selectedLabels stays empty.
            SerializableMap map = (SerializableMap) valuesBundle.getParcelable(mapCurrentLabelKey);
            if (map != null) {
                selectedLabels.putAll(map.getMap());
            }
        }

        // productType has already been read, so initViews can pick the submit text. bindClicks and
        // setupList both need the views that initViews looks up.
        initViews();
        bindClicks();
        setupList();
    }

    /**
     * context is cast to Activity, so it must be one. The result arrives in its onActivityResult
     * with request code 0. A null or empty label map is simply not put into the bundle.
     */
    public static void start(Context context, ArrayList<ProductSelectBean> productSelectList, ArrayList<String> selectJsonList, String currencySymbol, Map<String, SelectLabelBean> currenLabel, String price, String photo, int type) {
        Intent intent = new Intent(context, FlashSelectActivity.class);
        Bundle valueBundle = new Bundle();
        valueBundle.putParcelableArrayList(productSelectListKey, productSelectList);
        valueBundle.putStringArrayList(productSelectJsonListKey, selectJsonList);
        valueBundle.putString(productShowCurrencyKey, currencySymbol);
        valueBundle.putString(productPhotoKey, photo);
        valueBundle.putString(productPriceKey, price);
        valueBundle.putInt(productTypeKey, type);
        if (currenLabel != null && !currenLabel.isEmpty()) {
            SerializableMap map = new SerializableMap();
            map.setMap(currenLabel);
            valueBundle.putParcelable(mapCurrentLabelKey, map);
        }
        intent.putExtras(valueBundle);

        ((Activity) context).startActivityForResult(intent, 0);
    }


    private void initViews() {
        sellingPriceView = (TextView) this.findViewById(R.id.tv_activity_mall_product_detail_selling_price);
        selectItemsView = (TextView) this.findViewById(R.id.tv_activity_mall_product_detail_select_items);
        closeView = (ImageView) this.findViewById(R.id.iv_popup_mall_product_detail_close);
        RelativeLayout quantityLayout = (RelativeLayout) this.findViewById(R.id.ic_popup_mall_product_detail_increase_reduce);
        addButton = (Button) quantityLayout.findViewById(R.id.btn_ic_mall_add);
        cutButton = (Button) quantityLayout.findViewById(R.id.btn_ic_mall_cut);
        // buyNum starts at 1, so decreasing is disabled until the first increase.
        cutButton.setEnabled(false);
        cutButton.setTextColor(getResources().getColor(R.color.c_txt_dcdcdc));
        numView = (TextView) quantityLayout.findViewById(R.id.tv_ic_mall_num_value);
        photoView = (ImageView) this.findViewById(R.id.iv_popup_mall_product_detail_photo);
        addToCartLayout = (LinearLayout) this.findViewById(R.id.layout_popup_mall_product_detail_add_to_shopping_cart);
        submitView = (TextView) this.findViewById(R.id.tv_popup_mall_product_detail_submit);
        //类别选择列表
        labelList = (RecyclerView) this.findViewById(R.id.recyclerview_popup_mall_product_detail_lable);
        // Types outside 0 to 3 keep whatever text the layout gives the submit view.
        switch (productType) {
            case TYPE_ADD_TO_CART:
                submitView.setText(getResources().getString(R.string.str_mall_add_to_cart));
                Drawable clickCount_draw = getResources().getDrawable(R.drawable.ic_mall_tv_product_detail_cart);
                // setCompoundDrawables uses the drawable's bounds as they are, so they are set to
                // its minimum size first, or the icon would not appear.
                clickCount_draw.setBounds(0, 0, clickCount_draw.getMinimumWidth(),clickCount_draw.getMinimumHeight());
                submitView.setCompoundDrawables(clickCount_draw, null, null, null);
                submitView.setCompoundDrawablePadding(15);
                break;
            case TYPE_BUY_NOW:
            case 2:
            case 3:
                submitView.setText(getResources().getString(R.string.str_mall_buy_now));
                break;
            default:
                break;
        }
    }

    private void setupList() {
        // Lists every group title. updateSelectItems replaces this text a few lines below with the
        // chosen or missing groups.
        String selectItems = "";
        for (ProductSelectBean item : selectedProducts) {
            selectItems = selectItems + item.getTitle() + " ";
        }
        selectItemsView.setText(String.format(getString(R.string.str_mall_ay_product_detail_select_items), selectItems));

        // Counting the restored labels lets submit succeed without a new tap when the caller
        // passed a full selection.
        labelCount = selectedLabels.size();

        // With an empty map this posts message 1, so the fallback price and photo show at once.
        loadDetail(selectedLabels);
        updateSelectItems(selectedLabels);

        // The adapter receives the same selectedLabels instance that onLabelSelected merges into,
        // so notifyDataSetChanged shows the merged state.
        labelAdapter = new ProductDetailSelectAdapter(this, selectedProducts, selectedLabels, this);
        labelList.setLayoutManager(new LinearLayoutManager(this));
        labelList.setAdapter(labelAdapter);
    }

    private void bindClicks() {
        addButton.setOnClickListener(this);
        cutButton.setOnClickListener(this);
        closeView.setOnClickListener(this);
        addToCartLayout.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_ic_mall_add:
                // Increase stops at MAX_BUY_NUM and disables itself on reaching it. Any tap on it
                // re-enables decrease.
                if (buyNum < MAX_BUY_NUM) {
                    buyNum++;
                    numView.setText(buyNum + "");
                    if (buyNum >= MAX_BUY_NUM) {
                        addButton.setEnabled(false);
                        addButton.setTextColor(getResources().getColor(R.color.c_txt_dcdcdc));
                    }
                }
                if (!cutButton.isEnabled()) {
                    cutButton.setEnabled(true);
                    cutButton.setTextColor(getResources().getColor(R.color.c_txt_fc704c));
                }
                break;
            case R.id.btn_ic_mall_cut:
                // Decrease stops at 1 and disables itself there. Any tap on it re-enables
                // increase.
                if (buyNum > 1) {
                    buyNum--;
                    numView.setText(buyNum + "");
                    if (buyNum <= 1) {
                        cutButton.setEnabled(false);
                        cutButton.setTextColor(getResources().getColor(R.color.c_txt_dcdcdc));
                    }
                }
                if (!addButton.isEnabled()) {
                    addButton.setEnabled(true);
                    addButton.setTextColor(getResources().getColor(R.color.c_txt_5c5c5c));
                }
                break;
            case R.id.iv_popup_mall_product_detail_close:
                finish();
                break;
            case R.id.layout_popup_mall_product_detail_add_to_shopping_cart:
                // Submit needs one label per group and a matching SKU. labelCount is the size of
                // the map the listener last passed.
                if (selectedProducts.size() == labelCount && selectedDetail != null) {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();

                    JSONObject obj = new JSONObject();
                    try {
                        // Wraps the matched SKU JSON under its id. For example, id 12 with {"a":1}
                        // becomes {"12":{"a":1}}, and that replaces the static matchedJson. If
                        // parsing fails, the trace is printed and the unwrapped value is returned.
                        obj.put(matchedId + "", new JSONObject(matchedJson));
                        matchedJson = obj.toString();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    bundle.putString("select_json", selectJsonString);
                    bundle.putString(productItemJsonKey, matchedJson);
                    bundle.putInt(productBuyNumKey, buyNum);
                    SerializableMap map = new SerializableMap();
                    map.setMap(selectedLabels);
                    // This literal equals mapCurrentLabelKey, so a caller can read it with that
                    // constant and pass it back to start.
                    bundle.putParcelable("MapCurrentLabel", map);
                    intent.putExtras(bundle);
                    // The result code is RESULT_CANCELED, so the caller has to read the extras
                    // rather than test for RESULT_OK.
                    setResult(RESULT_CANCELED, intent);
                    finish();
                } else {
                    // Names only the groups with no chosen label. When every group has one but no
                    // SKU matched, the list is empty and the message shows no group names.
                    String selectItems = "";
                    for (ProductSelectBean item : selectedProducts) {
                        if (!selectedLabels.containsKey(item.getTitle())) {
                            selectItems = selectItems + item.getTitle() + " ";
                        }
                    }
                    ToastUtils.showToast(this, String.format(getString(R.string.str_mall_ay_product_detail_unselect_items), selectItems));
                }
                break;
        }
    }

    @Override
    public void onLabelSelected(Map<String, SelectLabelBean> labels, int labelPosition) {
        // The merge keeps earlier choices, but labelCount and the two calls below use only the map
        // the adapter passed.
        selectedLabels.putAll(labels);
        labelCount = labels.size();
        loadDetail(labels);
        updateSelectItems(labels);
        labelAdapter.notifyDataSetChanged();

    }

    /**
     * A non-empty map is searched, serialized and parsed, and message 0 is posted only when a SKU
     * matched. With no match nothing is posted, so the old price and photo stay. An empty or null
     * map posts message 1.
     */
    private void loadDetail(Map<String, SelectLabelBean> labels) {
        if (null != labels && !labels.isEmpty()) {
            selectedDetail = findMatchingDetail(labels);
            selectJsonString = JSON.toJSONString(labels);
            if (selectedDetail != null) {
                String price = selectedDetail.get("ps_price");
                if (!TextUtils.isEmpty(price)) {
                    // Each field is stripped of quotes and brackets, and the picture URL also of
                    // backslashes, before use.
                    price = StringUtils.removeBrackets(StringUtils.removeQuotes(price));
                    prices = price.split(",");
                }

                productName = selectedDetail.get("ps_name");
                if (!TextUtils.isEmpty(productName)) {
                    productName = StringUtils.removeBrackets(StringUtils.removeQuotes(productName));
                }

                stock = selectedDetail.get("ps_stock");
                if (!TextUtils.isEmpty(stock)) {
                    stock = StringUtils.removeBrackets(StringUtils.removeQuotes(stock));
                }

                picUrl = selectedDetail.get("ps_pic");
                if (!TextUtils.isEmpty(picUrl)) {
                    picUrl = StringUtils.removeBrackets(StringUtils.removeQuotes(picUrl));
                    picUrl = StringUtils.removeBackslashes(picUrl);
                    // The photo loads here and again when message 0 is handled.
                    loadPhoto(picUrl);
                }
                handler.sendEmptyMessage(0);
            }

        } else {
            handler.sendEmptyMessage(1);
        }

    }

    /**
     * Walks the groups in order. It shows the cleaned names of the chosen labels when every group
     * has a key in labels, otherwise the titles of the groups without one.
     */
    private void updateSelectItems(Map<String, SelectLabelBean> labels) {
        String selectedItems = "";
        String unSelectedItems = "";
        boolean hasAllItemsSeleted = true;
        for (ProductSelectBean item : selectedProducts) {
            if (labels.containsKey(item.getTitle())) {
                selectedItems = selectedItems + StringUtils.stripTokens(labels.get(item.getTitle()).getName()) + " ";
            } else {
                unSelectedItems = unSelectedItems + item.getTitle() + " ";
                hasAllItemsSeleted = false;
            }
        }
        if (hasAllItemsSeleted) {
            selectItemsView.setText(String.format(getString(R.string.str_mall_ay_product_detail_select_items), selectedItems));
        } else {
            selectItemsView.setText(String.format(getString(R.string.str_mall_ay_product_detail_unselect_items), unSelectedItems));
        }
    }

    private void loadPhoto(String url) {
        // Universal Image Loader fetches the URL with the square loading options. Only the
        // completion callback acts; the others do nothing.
        ImageLoader.getInstance().displayImage(url, photoView, ImageDisplayUtils.squareLoadingOptions, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(final String ImageURL, final View view) {
            }

            @Override
            public void onLoadingFailed(final String ImageURL, final View view, final FailReason failInfo) {
            }

            @Override
            public void onLoadingComplete(final String ImageURL, final View view, final Bitmap loadedBitmap) {
                // When the App_Mall preference MallDetailImageLoadOrg is 0 or unset, the image is
                // stretched with FIT_XY. Any other value keeps the view's scale type.
                if (SharedPrefs.readIntFromFile(FlashSelectActivity.this, "MallDetailImageLoadOrg", 0, "App_Mall") == 0) {
                    photoView.setScaleType(ImageView.ScaleType.FIT_XY);
                }
                photoView.setImageBitmap(loadedBitmap);
            }

            @Override
            public void onLoadingCancelled(String s, View view) {

            }
        });
    }

    /**
     * Copies the current labels, puts the candidate label over its group's entry, and reports
     * whether any entry in ProductDetailActivity.productOptionsMap agrees with every chosen group.
     * Names are compared with backslashes removed, and the caller's map is left unchanged.
     */
    public static boolean hasMatchingDetail(Map<String, SelectLabelBean> labels, SelectLabelBean lable) {
        Map<String, SelectLabelBean> prepared = new HashMap<>();
        prepared.putAll(labels);
        prepared.put(lable.getTitle(), lable);

        for (Map.Entry<Integer, HashMap<String, String>> entry : ProductDetailActivity.productOptionsMap.entrySet()) {
            Integer detailId = entry.getKey();
            HashMap<String, String> detailLabels = entry.getValue();
            boolean allMatch = true;
            for (Map.Entry<String, SelectLabelBean> labeltoMatch : prepared.entrySet()) {
                String keytoMatch = labeltoMatch.getKey();

                String valuetoMatch = StringUtils.removeBackslashes(labeltoMatch.getValue().getName());
                if (!valuetoMatch.equals(StringUtils.removeBackslashes(detailLabels.get(keytoMatch)))) {
                    allMatch = false;
                    break;
                }
            }
            if (allMatch) {
                return true;
            }

        }
        return false;
    }

    /**
     * Returns the first SKU in iteration order whose attribute for every chosen group equals that
     * label's name, with backslashes removed from both. On a match it stores the id and the JSON
     * from productSkuJson in the static fields. An empty map would match the first SKU, but
     * loadDetail only calls this with a non-empty map.
     */
    public static HashMap<String, String> findMatchingDetail(Map<String, SelectLabelBean> labels) {
        for (Map.Entry<Integer, HashMap<String, String>> entry : FlashSpecialFragment.productSkus.entrySet()) {
            matchedId = entry.getKey();
            HashMap<String, String> detailLabels = entry.getValue();
            boolean allMatch = true;
            for (Map.Entry<String, SelectLabelBean> labeltoMatch : labels.entrySet()) {
                String keytoMatch = labeltoMatch.getKey();

                String valuetoMatch = StringUtils.removeBackslashes(labeltoMatch.getValue().getName());
                if (!valuetoMatch.equals(StringUtils.removeBackslashes(detailLabels.get(keytoMatch)))) {
                    allMatch = false;
                    break;
                }
            }
            if (allMatch) {
                matchedJson = FlashSpecialFragment.productSkuJson.get(matchedId);
                return FlashSpecialFragment.productSkus.get(matchedId);
            }

        }
        return null;
    }


}
