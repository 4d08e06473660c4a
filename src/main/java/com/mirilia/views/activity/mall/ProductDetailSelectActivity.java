/*
 * Shows a product option picker where the user chooses one label per option group, sets a quantity
 * from 1 to 99 and sends the choice back to the launching activity. The launch helper packs the
 * option groups, their JSON, the currency symbol, base price, photo, a mode type and any
 * preselected labels into extras; onCreate unpacks them, binds the views and draws the starting
 * state. Each label pick reported by the adapter runs applySelection, which finds the option whose
 * fields match the picked labels in ProductDetailActivity's shared option map and posts a handler
 * message to refresh the price and picture. The static helpers read that same shared map, and
 * findMatchingProduct stores the matched key and JSON in static fields that the submit branch
 * reads later.
 */
package com.mirilia.views.activity.mall;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.ImageLoader;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener for the quantity, close and submit views, and as the adapter's
 * label listener, so every user action is handled in onClick or onLabelSelected.
 */
public class ProductDetailSelectActivity extends MangerActivity implements View.OnClickListener, ProductDetailSelectAdapter.OnLabelSelectListener {

    /**
     * Upper bound for buyNum; reaching it disables the add button, so the count stays between 1
     * and 99.
     */
    private static final int MAX_BUY_NUM = 99;
    private TextView sellingPriceView;
    private TextView selectItemsView;
    private ImageView closeView;
    private Button addButton;
    private Button cutButton;
    private TextView numValueView;
    private ImageView photoView;
    private LinearLayout addToCartLayout;
    private TextView submitView;

    /**
     * Chosen label per option group, keyed by the group title. It is seeded from the launch extras
     * and grows through putAll on each adapter callback, and nothing in this class removes
     * entries.
     */
    private Map<String, SelectLabelBean> currentLabels = new HashMap<>();
    private RecyclerView labelList;
    private ProductDetailSelectAdapter labelAdapter;

    private List<ProductSelectBean> productSelectBeans;

    private String productName;
    private String selectJson;
    /**
     * Static so the static findMatchingProduct can set them; the submit branch reads both to build
     * the returned item JSON.
     */
    private static String currentItemJson;
    private static Integer currentProductKey;
    private String productPicUrl;
    private String productStock;
    private String[] prices;

    /**
     * Starts at 1, and the add and cut handlers keep it within 1 to MAX_BUY_NUM.
     */
    private int buyNum = 1;
    /**
     * Compared with the number of option groups on submit; it is set from the size of whichever
     * map was applied last.
     */
    private int selectedCount = 0;

    public static final String ITEM_JSON_KEY = "ProductItemJson";
    public static final String BUY_NUM_KEY = "ProductBuyNum";
    public static final String PHOTO_KEY = "ProductPhoto";
    public static final String PRICE_KEY = "ProductPrice";
    public static final String TYPE_KEY = "ProductType";
    public static final String CURRENT_LABEL_KEY = "MapCurrentLabel";
    public static final String STOCK_KEY = "ProductStock";
    /**
     * TYPE_ADD_TO_CART is also the request code that launch passes to startActivityForResult.
     */
    private static final int TYPE_ADD_TO_CART = 0;
    private static final int TYPE_BUY_NOW = 1;

    private static final String SELECT_LIST_KEY = "ProductSelectList";
    private static final String SELECT_JSON_LIST_KEY = "ProductSelectJsonList";
    private static final String SHOW_CURRENCY_KEY = "ProductShowCurrency";
    private RelativeLayout payLaterLayout;
    private TextView payTextView;
    private TextView payTextView2;
    private TextView payTextView3;

    private String currencySymbol;
    private String productPhoto;
    private String productPrice;
    private int productType;
    private Map<String, String> productFields;
    private ArrayList<String> selectJsonList;


    /**
     * The context is cast to Activity, so callers must pass an Activity to get a result back.
     * Preselected labels are packed only when the map is non-empty; otherwise onCreate finds no
     * entry and starts with an empty selection.
     */
    public static void launch(Context context, ArrayList<ProductSelectBean> productSelectBeans, ArrayList<String> jsonStringList, String currencySymbolString, Map<String, SelectLabelBean> currentLabel, String price, String photo, int type) {
        Intent intent = new Intent(context, ProductDetailSelectActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList(SELECT_LIST_KEY, productSelectBeans);
        bundle.putStringArrayList(SELECT_JSON_LIST_KEY, jsonStringList);
        bundle.putString(SHOW_CURRENCY_KEY, currencySymbolString);
        bundle.putString(PHOTO_KEY, photo);
        bundle.putString(PRICE_KEY, price);
        bundle.putInt(TYPE_KEY, type);
        if (currentLabel != null && !currentLabel.isEmpty()) {
            SerializableMap serializableMap = new SerializableMap();
            serializableMap.setMap(currentLabel);
            bundle.putParcelable(CURRENT_LABEL_KEY, serializableMap);
        }
        intent.putExtras(bundle);
        ((Activity) context).startActivityForResult(intent, TYPE_ADD_TO_CART);
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.popup_mall_product_detail_select);
        // Makes the window full width and only as tall as its content.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            productSelectBeans = bundle.getParcelableArrayList(SELECT_LIST_KEY);
            selectJsonList = bundle.getStringArrayList(SELECT_JSON_LIST_KEY);
            currencySymbol = bundle.getString(SHOW_CURRENCY_KEY);
            productPhoto = bundle.getString(PHOTO_KEY);
            productPrice = bundle.getString(PRICE_KEY);
            productType = bundle.getInt(TYPE_KEY);
            // Returns null when launch skipped the labels, and the null check then leaves
            // currentLabels empty.
            SerializableMap currents = (SerializableMap) bundle.getParcelable(CURRENT_LABEL_KEY);
            if (currents != null) {
                currentLabels.putAll(currents.getMap());
            }
        }
        // bindViews must run before setupContent, because setupContent writes to the bound views
        // and reads productSelectBeans taken from the extras above.
        bindViews();
        bindClickListeners();
        setupContent();
    }

    private void bindViews() {

        payLaterLayout =  (RelativeLayout)findViewById(R.id.paylater_layout);
        payTextView2 = (TextView)findViewById(R.id.pay_tv2);
        payTextView3 = (TextView)findViewById(R.id.pay_tv3);
        payTextView= (TextView)findViewById(R.id.pay_tv);
        // Both fonts are read from the app assets on every bind; the bold one goes to the main pay
        // text and the book one to the two secondary lines.
        Typeface typefaceBold = Typeface.createFromAsset(getAssets(), "736-CAI978.TTF");
        Typeface typefaceBook = Typeface.createFromAsset(getAssets(), "FuturaStd-Book.otf");
        payTextView2.setTypeface(typefaceBook);
        payTextView3.setTypeface(typefaceBook);
        payTextView.setTypeface(typefaceBold);



        sellingPriceView = (TextView) findViewById(R.id.tv_activity_mall_product_detail_selling_price);
        selectItemsView = (TextView) findViewById(R.id.tv_activity_mall_product_detail_select_items);
        closeView = (ImageView) findViewById(R.id.iv_popup_mall_product_detail_close);

        RelativeLayout increaseReduceView = (RelativeLayout) findViewById(R.id.ic_popup_mall_product_detail_increase_reduce);
        addButton = (Button) increaseReduceView.findViewById(R.id.btn_ic_mall_add);
        cutButton = (Button) increaseReduceView.findViewById(R.id.btn_ic_mall_cut);
        // Disabled at start because buyNum begins at 1, the lowest allowed count.
        cutButton.setEnabled(false);
        cutButton.setTextColor(this.getResources().getColor(R.color.c_txt_dcdcdc));
        numValueView = (TextView) increaseReduceView.findViewById(R.id.tv_ic_mall_num_value);
        photoView = (ImageView) findViewById(R.id.iv_popup_mall_product_detail_photo);
        addToCartLayout = (LinearLayout) findViewById(R.id.layout_popup_mall_product_detail_add_to_shopping_cart);
        submitView = (TextView) findViewById(R.id.tv_popup_mall_product_detail_submit);
        labelList = (RecyclerView) findViewById(R.id.recyclerview_popup_mall_product_detail_lable);
        // productType picks the submit style: 0 hides the pay-later layout and shows add-to-cart
        // text with a cart icon, while 1, 2 and 3 show the pay-later layout with buy-now text. Any
        // other value leaves the layout's defaults.
        switch (productType){
            case TYPE_ADD_TO_CART:
                payLaterLayout.setVisibility(View.GONE);
                //Add to cart
                submitView.setText(getResources().getString(R.string.str_mall_add_to_cart));
                //设置图片
                Drawable image=getResources().getDrawable(R.drawable.ic_mall_tv_product_detail_cart);
                // setCompoundDrawables draws a drawable only within bounds it already has, so the
                // icon gets its intrinsic minimum size here first.
                image.setBounds(0, 0, image.getMinimumWidth(), image.getMinimumHeight());
                submitView.setCompoundDrawables(image, null, null, null);
                submitView.setCompoundDrawablePadding(15);
                break;
            case TYPE_BUY_NOW:
            case 2:
            case 3:
                payLaterLayout.setVisibility(View.VISIBLE);
                submitView.setText(getResources().getString(R.string.str_mall_buy_now));
                break;
        }
    }

    private void setupContent() {
        String selectItems = "";
        // Lists every group title with a trailing space, e.g. groups Color and Size give "Color
        // Size ".
        for (ProductSelectBean productSelectBean : productSelectBeans) {
            selectItems = selectItems + productSelectBean.getTitle() + " ";
        }
        selectItemsView.setText(String.format(getString(R.string.str_mall_ay_product_detail_select_items), selectItems));
        // Counts preselected labels, so a caller that preselected every group can submit without
        // touching a label.
        selectedCount = currentLabels.size();
        // With no preselection this posts message 1, which shows the base price and photo from the
        // extras.
        applySelection(currentLabels);
        updateSelectedText(currentLabels);

        // The adapter receives the same currentLabels object along with this activity as its
        // listener.
        labelAdapter = new ProductDetailSelectAdapter(this, productSelectBeans, currentLabels, this);
        labelList.setLayoutManager(new LinearLayoutManager(this));
        labelList.setAdapter(labelAdapter);
    }

    private void bindClickListeners() {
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
    public void onClick(View view) {
        // Dispatches on the view id of the four views registered in bindClickListeners.
        switch (view.getId()) {
            case R.id.btn_ic_mall_add: {

                // Example: at 98 a tap raises the count to 99 and disables add; once add is
                // disabled, further taps cannot reach this branch.
                if (buyNum < MAX_BUY_NUM) {
                    buyNum++;
                    numValueView.setText(buyNum + "");
                    if (buyNum >= MAX_BUY_NUM) {
                        addButton.setEnabled(false);
                        addButton.setTextColor(this.getResources().getColor(R.color.c_txt_dcdcdc));
                    }
                }
                // After any add the count is at least 2, so cut can be enabled again.
                if (!cutButton.isEnabled()) {
                    cutButton.setEnabled(true);
                    cutButton.setTextColor(this.getResources().getColor(R.color.c_txt_fc704c));
                }
                break;
            }

            case R.id.btn_ic_mall_cut: {

                // Mirrors the add case: going from 2 to 1 disables cut so the count cannot drop
                // below 1.
                if (buyNum > 1) {
                    buyNum--;
                    numValueView.setText(buyNum + "");
                    if (buyNum <= 1) {
                        cutButton.setEnabled(false);
                        cutButton.setTextColor(this.getResources().getColor(R.color.c_txt_dcdcdc));
                    }
                }
                // After any cut the count is below the maximum, so add is re-enabled with its
                // normal color.
                if (!addButton.isEnabled()) {
                    addButton.setEnabled(true);
                    addButton.setTextColor(this.getResources().getColor(R.color.c_txt_5c5c5c));
                }
                break;
            }
            case R.id.iv_popup_mall_product_detail_close: {
                // Closes without setResult, so the caller gets the default canceled result with no
                // data.
                finish();
                break;
            }
            case R.id.layout_popup_mall_product_detail_add_to_shopping_cart: {

                // Submitting needs one chosen label per option group and a matching option.
                // selectedCount comes from the adapter's map size, not from the merged
                // currentLabels.
                if (productSelectBeans.size() == selectedCount && productFields != null) {
                    // Extras carry the serialized label map, the wrapped option JSON, the
                    // quantity, the matched stock and the full currentLabels map.
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    JSONObject jo = new JSONObject();
                    try {
                        // Wraps the matched option JSON under its key as a string; for example key
                        // 12 gives {"12":{...}}, and the result replaces currentItemJson.
                        jo.put(currentProductKey + "",new JSONObject(currentItemJson));
                        currentItemJson = jo.toString();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // select_json is the fastjson text of the label map last passed to
                    // applySelection.
                    bundle.putString("select_json", selectJson);
                    bundle.putString(ITEM_JSON_KEY, currentItemJson);
                    bundle.putInt(BUY_NUM_KEY, buyNum);
                    bundle.putString(STOCK_KEY, productStock);
                    SerializableMap serializableMap = new SerializableMap();
                    serializableMap.setMap(currentLabels);
                    bundle.putParcelable(CURRENT_LABEL_KEY, serializableMap);
                    intent.putExtras(bundle);
                    // The result code is RESULT_CANCELED, so the caller has to read the extras
                    // rather than test for RESULT_OK.
                    setResult(RESULT_CANCELED, intent);
                    finish();
                } else {
                    // Collects the titles of groups with no label for the toast. When every group
                    // has a label but no option matched, the list is empty and the toast names no
                    // group.
                    String selectItems = "";
                    for (ProductSelectBean productSelectBean : productSelectBeans) {
                        if (!currentLabels.containsKey(productSelectBean.getTitle())) {
                            selectItems = selectItems + productSelectBean.getTitle() + " ";
                        }
                    }
                    ToastUtils.showToast(this, String.format(getString(R.string.str_mall_ay_product_detail_unselect_items), selectItems));
                }

                break;
            }
        }
    }

    /**
     * Adapter callback with its own label map. It is merged into currentLabels, but the count, the
     * option lookup and the summary text use only labelBeans, and the final notify makes every row
     * rebind against the new state.
     */
    @Override
    public void onLabelSelected(Map<String, SelectLabelBean> labelBeans, int position) {
        currentLabels.putAll(labelBeans);
        selectedCount = labelBeans.size();
        applySelection(labelBeans);
        updateSelectedText(labelBeans);
        labelAdapter.notifyDataSetChanged();
    }

    /**
     * A non-empty map triggers an option lookup; a match updates the price, name, stock and
     * picture and posts message 0. No match leaves productFields null, which blocks submit, and
     * keeps the old price and picture. A null or empty map posts message 1 to restore the base
     * price and photo.
     */
    private void applySelection(Map<String, SelectLabelBean> labelBeans) {

        if (labelBeans != null && !labelBeans.isEmpty()) {

            productFields = findMatchingProduct(labelBeans);
            // Serialized even when no option matches, so select_json always reflects the latest
            // labels.
            selectJson = com.alibaba.fastjson.JSON.toJSONString(labelBeans);

            if (productFields != null) {

                // The price field is cleaned by the StringUtils helpers and split on commas; e.g.
                // a cleaned "120,99" gives prices {"120","99"}, and the handler shows the second
                // entry. An empty field leaves prices from the previous match.
                String priceString = productFields.get("ps_price");
                if (!TextUtils.isEmpty(priceString)) {
                    priceString = StringUtils.removeQuotes(priceString);
                    priceString = StringUtils.removeBrackets(priceString);
                    prices = priceString.split(",");
                }
                productName = productFields.get("ps_name");
                if (!TextUtils.isEmpty(productName)) {
                    productName = StringUtils.removeQuotes(productName);
                    productName = StringUtils.removeBrackets(productName);
                }
                productStock = productFields.get("ps_stock");
                if (!TextUtils.isEmpty(productStock)) {
                    productStock = StringUtils.removeQuotes(productStock);
                    productStock = StringUtils.removeBrackets(productStock);
                }
                productPicUrl = productFields.get("ps_pic");
                if (!TextUtils.isEmpty(productPicUrl)) {
                    productPicUrl = StringUtils.removeQuotes(productPicUrl);
                    productPicUrl = StringUtils.removeBrackets(productPicUrl);
                    // Backslashes are also removed from the picture URL before it is loaded.
                    productPicUrl = StringUtils.removeBackslashes(productPicUrl);
                    loadImage(productPicUrl);
                }
                // The handler was created on the activity's thread, so the price view updates
                // after this call returns, on that thread.
                handler.sendEmptyMessage(0);
            }
        } else {
            handler.sendEmptyMessage(1);
        }
    }

    /**
     * Walks the groups in list order. If every title has a label, it shows the chosen names after
     * stripTokens; otherwise it lists the missing titles. E.g. with groups Color and Size and only
     * Color chosen, it shows the unselected format with "Size ".
     */
    private void updateSelectedText(Map<String, SelectLabelBean> labelBeans) {
        String selectItems = "";
        String selectedItems = "";
        boolean isSelectedAll = true;
        for (ProductSelectBean productSelectBean : productSelectBeans) {
            if (labelBeans.containsKey(productSelectBean.getTitle())) {
                selectedItems = selectedItems + StringUtils.stripTokens(labelBeans.get(productSelectBean.getTitle()).getName()) + " ";
            } else {
                selectItems = selectItems + productSelectBean.getTitle() + " ";
                isSelectedAll = false;
            }
        }
        if (isSelectedAll) {
            selectItemsView.setText(String.format(getString(R.string.str_mall_ay_product_detail_select_items), selectedItems));
        } else {
            selectItemsView.setText(String.format(getString(R.string.str_mall_ay_product_detail_unselect_items), selectItems));
        }
    }

    /**
     * Message 0 shows the matched option's price and picture; message 1 shows the base price and
     * photo passed to launch.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {

            switch (msg.what) {

                case 0:

                    // Prefers the second price entry and falls back to the first; if both are
                    // empty the previous text stays.
                    if (prices != null && prices.length > 1 && !TextUtils.isEmpty(prices[1])) {
                        sellingPriceView.setText(currencySymbol + prices[1]);
                    } else if (prices != null && prices.length > 0 && !TextUtils.isEmpty(prices[0])) {
                        sellingPriceView.setText(currencySymbol + prices[0]);
                    }
                    loadImage(productPicUrl);
                    break;

                case 1:
                    sellingPriceView.setText(currencySymbol + productPrice);
                    loadImage(productPhoto);
                    break;

            }
        }
    };

    /**
     * Loads the URL into photoView with the square loading options. On success, a stored int under
     * "MallDetailImageLoadOrg" in "App_Mall" that is 0 or absent switches the view to FIT_XY
     * before the bitmap is set; any other value keeps the layout's scale type.
     */
    private void loadImage(String photoUrl) {
        ImageLoader.getInstance().displayImage(photoUrl, photoView, ImageDisplayUtils.squareLoadingOptions, new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {
                // 开始加载
            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {
                // 加载失败
            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                if (SharedPrefs.readIntFromFile(ProductDetailSelectActivity.this, "MallDetailImageLoadOrg",
                    0, "App_Mall") == 0) {
                    photoView.setScaleType(ImageView.ScaleType.FIT_XY);
                }
                photoView.setImageBitmap(bitmap);
            }

            @Override
            public void onLoadingCancelled(String s, View view) {
                // 加载取消
            }
        });
    }

    /**
     * With exactly one label chosen, a candidate from that same group returns true at once without
     * a stock check. Otherwise the candidate is merged into a copy of the choice, and the first
     * option whose values equal every chosen name decides the result: true if its stock is
     * non-zero. No full match gives false.
     */
    public static boolean hasStockForSelection(Map<String, SelectLabelBean> currentLabels, SelectLabelBean selectLabelBean) {
        String key = selectLabelBean.getTitle();
        if (currentLabels.size() == 1) {
            for (int i = 0; i < currentLabels.size(); i++) {
                String titleKey = key;
                if (currentLabels.containsKey(titleKey)) return true;
            }
        }
        // Copies the map so the caller's selection is untouched; the candidate replaces any label
        // in its own group.
        Map<String, SelectLabelBean> selectLabelBeans = new HashMap<>();
        selectLabelBeans.putAll(currentLabels);
        selectLabelBeans.put(selectLabelBean.getTitle(), selectLabelBean);
        List<String> selectLabelNameList = new ArrayList<>();
        List<String> selectLabelTitles = new ArrayList<>();
        boolean isContain = false;
        Iterator iter = selectLabelBeans.entrySet().iterator();
        Map<String, Boolean> isMatch = new HashMap<>();
        Iterator iterator = ProductDetailActivity.productOptionsMap.entrySet().iterator();

        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            String label = ((String) entry.getKey());
            String name = ((SelectLabelBean) entry.getValue()).getName();
            selectLabelNameList.add(name);
            selectLabelTitles.add(label);
            isMatch.put(name, false);
        }

        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            HashMap<String, String> label = (HashMap<String, String>) entry.getValue();
            int matchCount = 0;
            for (int i = 0; i < selectLabelNameList.size(); i++) {
                // Compares the option's value for each chosen title, after removeBackslashes, with
                // the chosen name; only the option side is cleaned.
                if (StringUtils.removeBackslashes(label.get(selectLabelTitles.get(i)).toString()).equals(selectLabelNameList.get(i))) {
                    isMatch.put(selectLabelNameList.get(i), true);
                    matchCount++;
                }
            }

            if (matchCount == selectLabelNameList.size()) {

                // The stock is read through a JSONObject built from the option map, and parsing
                // drops its first and last characters; e.g. a stored "[5]" gives 5.
                String currentStock = (StringUtils.removeBackslashes(new JSONObject(label).optString("ps_stock", "0")));

                if (Integer.parseInt(currentStock.substring(1, currentStock.length() - 1)) != 0) {
                    isContain = true;
                }
                // Stops at the first option that matches every label, so later matching options
                // are never checked.
                break;
            }

        }
        return isContain;
    }

    /**
     * Returns whether some product option matches all given labels plus the new one.
     */
    public static boolean hasConflict(Map<String, SelectLabelBean> selectableLabel, SelectLabelBean selectLabelBean) {
        // Adds the candidate to a copy of the selection and tests each option; names and option
        // values both have backslashes removed before comparing. An empty option map gives false.
        Map<String, SelectLabelBean> selectLabelBeans = new HashMap<>();
        selectLabelBeans.putAll(selectableLabel);
        selectLabelBeans.put(selectLabelBean.getTitle(), selectLabelBean);
        boolean isSame = false;
        for (Map.Entry<Integer, HashMap<String, String>> stringHashMapEntry : ProductDetailActivity.productOptionsMap.entrySet()) {
            Integer item = stringHashMapEntry.getKey();
            HashMap<String, String> label = stringHashMapEntry.getValue();
            Iterator iter = selectLabelBeans.entrySet().iterator();
            boolean isFound = true;
            while (iter.hasNext()) {
                Map.Entry entry = (Map.Entry) iter.next();
                String key = (String) entry.getKey();
                String val = StringUtils.removeBackslashes(((SelectLabelBean) entry.getValue()).getName());
                if (!val.equals(StringUtils.removeBackslashes(label.get(key)))) {
                    isFound = false;
                    break;
                }
            }
            if (isFound) {
                isSame = true;
                break;
            }
        }
        return isSame;

    }

    /**
     * Returns the first option whose value for each selected title equals the label name.
     * currentProductKey is set on every pass, so after a failed search it holds the last key
     * visited; a match also sets currentItemJson. An empty argument matches the first option
     * visited. The result is the map object stored in productOptionsMap, not a copy.
     */
    public static HashMap<String, String> findMatchingProduct(Map<String, SelectLabelBean> stringSelectLabelBeanMap) {
        HashMap<String, String> result = null;
        for (Map.Entry<Integer, HashMap<String, String>> stringHashMapEntry : ProductDetailActivity.productOptionsMap.entrySet()) {
            currentProductKey = stringHashMapEntry.getKey();
            HashMap<String, String> label = stringHashMapEntry.getValue();
            Iterator iter = stringSelectLabelBeanMap.entrySet().iterator();
            boolean isFound = true;
            while (iter.hasNext()) {
                Map.Entry entry = (Map.Entry) iter.next();
                String key = (String) entry.getKey();
                String val = StringUtils.removeBackslashes(((SelectLabelBean) entry.getValue()).getName());
                if (!val.equals(StringUtils.removeBackslashes(label.get(key)))) {
                    isFound = false;
                    break;
                }
            }
            if (isFound) {
                // The option's raw JSON is looked up by the same integer key in the parallel
                // productOptionsJson map.
                currentItemJson = ProductDetailActivity.productOptionsJson.get(currentProductKey);
                result = ProductDetailActivity.productOptionsMap.get(currentProductKey);
                break;
            }
        }

        return result;

    }
}
