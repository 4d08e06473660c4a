/*
 * Lists food shops in a pull-to-refresh list, fetched by a background task in one of three orders
 * (distance, low price, high price) chosen from a drop-down panel. onCreate wires the views and,
 * when the network is up, starts the first fetch by distance. selectOrderBy updates the panel and
 * starts each fetch with the shared sortType and keyword fields. Each fetch reports through its
 * own handler, which forwards to resultHandler only while it is still the latest one;
 * resultHandler then fills the adapter and switches the empty, failure and progress views. Back,
 * by button or by key, closes an open panel before it leaves the screen, and tapping a shop opens
 * its detail screen.
 */
package com.mirilia.views.activity.shop;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mirilia.activity.R;
import com.mirilia.me.utils.StatusBarUtils;
import com.mirilia.model.food.FoodShopListBean;
import com.mirilia.model.shop.MainBusiness;
import com.mirilia.utils.device.NetworkUtils;
import com.mirilia.utils.device.ScreenUtils;
import com.mirilia.utils.text.DateUtils;
import com.mirilia.utils.text.StringUtils;
import com.mirilia.views.activity.base.BaseImageLoadActivity;
import com.mirilia.views.activity.order.food.FoodYelpDetailActivity;
import com.mirilia.views.activity.order.food.SearchFoodShopActivity;
import com.mirilia.views.adapters.list.FoodShopListAdapter;
import com.mirilia.views.web.mall.SubmitRefundTask;
import com.stay.pull.lib.PullToRefreshBase;
import com.stay.pull.lib.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class FoodExploreCategoryActivity extends BaseImageLoadActivity implements FoodShopListAdapter.OnItemClickListener {
    private RelativeLayout titleLayout;
    private ImageButton backButton;
    private View searchButton;
    private ImageView errorImage;
    private LinearLayout orderByBody;
    private TextView distanceOrderText;
    private TextView lowPriceOrderText;
    private TextView highPriceOrderText;
    private TextView currentOrderText;
    private ImageView orderByArrow;
    private LinearLayout errorLayout;
    private LinearLayout emptyLayout;
    private TextView emptyHintText;

    private PullToRefreshListView pullRefreshList;
    private FoodShopListAdapter adapter;
    private ListView listView;
    private List<FoodShopListBean> shopList;
    private LinearLayout progressLayout;
    private ImageView progressImage;
    private MainBusiness.BusinessEntrance businessEntrance;
    private String pfType;
    /**
     * Sort code sent with each fetch: "0" for distance, "1" for low price, "2" for high price, as
     * set in clickListener. It starts at "0" to match the first fetch by distance.
     */
    private String sortType = "0";
    /**
     * Search keyword sent with each fetch; nothing in this class changes it, so it stays empty.
     */
    private String keyword = "";
    /**
     * Handler of the most recent fetch. selectOrderBy replaces it on each fetch, and older
     * handlers compare themselves against it to drop their stale results.
     */
    private Handler latestRequestHandler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_food_explorecategory);

        StatusBarUtils.init(this);
        StatusBarUtils.setColor(this, Color.parseColor("#ffffff"));

        // 布局延伸到状态栏，状态栏字体为深色
        Window window = getWindow();
        window.getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

        titleLayout = (RelativeLayout) findViewById(R.id.title_lay);
        RelativeLayout.LayoutParams titleParams = (RelativeLayout.LayoutParams) titleLayout
                .getLayoutParams();
        // Pushes the title bar down by the status bar height, so it is not drawn under the status
        // bar that the layout now extends into.
        titleParams.topMargin = ScreenUtils.getStatusBarHeight(this);
        titleLayout.setLayoutParams(titleParams);

        // 读取业务入口
        Bundle bundle = getIntent().getExtras();
        if(null != bundle){
            // The entrance is optional. When the extras lack it, it stays null and readPfType is
            // skipped.
            businessEntrance = (MainBusiness.BusinessEntrance) bundle.getSerializable("businessEntrance");
        }
        errorImage = (ImageView) findViewById(R.id.error_image);
        Glide.with(this).load(Integer.valueOf(R.drawable.network_error_gif))
                .asGif()
                .diskCacheStrategy( DiskCacheStrategy.SOURCE)
                .into(errorImage);
        searchButton = findViewById(R.id.ic_ay_mall_oto_search);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FoodExploreCategoryActivity.this, SearchFoodShopActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.push_up_in, R.anim.push_not_move);
            }
        });

        backButton = (ImageButton) findViewById(R.id.back_btn);
        // Back goes through clickListener, which closes an open sort panel before it finishes the
        // screen.
        backButton.setOnClickListener(clickListener);
        errorLayout = (LinearLayout) findViewById(R.id.error);
        // Must run before selectOrderBy or the offline branch below, because both use the order-by
        // views it looks up.
        initOrderByViews();
        if(null != businessEntrance){
            readPfType();
        }

        pullRefreshList = (PullToRefreshListView) findViewById(R.id.prl_listview);
        listView = pullRefreshList.getRefreshableView();
        // The adapter starts empty; resultHandler hands it the shops once a fetch reports.
        adapter = new FoodShopListAdapter(this, new ArrayList<FoodShopListBean>());
        listView.setAdapter(adapter);
        adapter.setOnItemClickListener(this);
        // A pull does not fetch shops again. After 2000 ms it hands the list the current date,
        // formatted without the year, and ends the refresh.
        pullRefreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
            @Override
            public void onRefresh() {
                resultHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        pullRefreshList.setLastUpdatedLabel((CharSequence) DateUtils.formatDateWithoutYear(DateUtils.now(), FoodExploreCategoryActivity.this));
                        pullRefreshList.onRefreshComplete();
                    }
                }, 2000);
            }
        });
        listView.setVerticalScrollBarEnabled(false);
        progressLayout = (LinearLayout) findViewById(R.id.progressbar_lay);
        progressImage = (ImageView) findViewById(R.id.progress_image01);
        // 创建Animation对象
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.progress_dialog_anim);
        progressImage.startAnimation(animation);
        progressLayout.setVisibility(View.VISIBLE);
        // A click listener makes the progress overlay clickable, so it takes taps meant for the
        // views below while loading. Its id matches no case in clickListener, so the tap does
        // nothing else.
        progressLayout.setOnClickListener(clickListener);

        // 有网络时按距离加载数据
        emptyLayout = (LinearLayout) findViewById(R.id.empty_layout);
        emptyHintText = (TextView) findViewById(R.id.guide_a_textview);
        if(NetworkUtils.isNetworkConnected(this)){
            selectOrderBy(R.id.tv_orderby_distance, true);
        }
        else{
            // Offline, no fetch is started: the error layout shows and the sort controls are
            // hidden.
            errorLayout.setVisibility(View.VISIBLE);
            currentOrderText.setVisibility(View.GONE);
            orderByArrow.setVisibility(View.GONE);
            orderByBody.setVisibility(View.GONE);
        }
    }

    private void initOrderByViews(){
        orderByBody = (LinearLayout) findViewById(R.id.ll_orderby_body);
        distanceOrderText = (TextView) findViewById(R.id.tv_orderby_distance);
        lowPriceOrderText = (TextView) findViewById(R.id.tv_orderby_low_price);
        highPriceOrderText = (TextView) findViewById(R.id.tv_orderby_high_price);
        currentOrderText = (TextView) findViewById(R.id.tv_orderby_current);
        orderByArrow = (ImageView) findViewById(R.id.img_orderby);
        orderByBody.setOnClickListener(clickListener);
        distanceOrderText.setOnClickListener(clickListener);
        lowPriceOrderText.setOnClickListener(clickListener);
        highPriceOrderText.setOnClickListener(clickListener);
        currentOrderText.setOnClickListener(clickListener);
        orderByArrow.setOnClickListener(clickListener);
    }

    /**
     * Shared by the back button, the progress overlay and all six order-by views. The sort entries
     * set sortType before calling selectOrderBy, because the fetch it starts reads that field.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.back_btn:
                    // An open panel is closed first, so the first tap on back only closes it and a
                    // second tap leaves.
                    if(orderByBody.getVisibility() == View.VISIBLE){
                        orderByBody.setVisibility(View.GONE);
                        orderByArrow.setImageResource(R.drawable.ic_drop_down);
                    }
                    else {
                        finish();
                        overridePendingTransition(R.anim.push_not_move,
                                R.anim.push_right_out);
                    }
                    break;
                case R.id.img_orderby:
                case R.id.ll_orderby_body:
                case R.id.tv_orderby_current:
                    if(orderByBody.getVisibility() == View.VISIBLE){
                        orderByBody.setVisibility(View.GONE);
                        orderByArrow.setImageResource(R.drawable.ic_drop_down);
                    }
                    else{
                        orderByBody.setVisibility(View.VISIBLE);
                        orderByArrow.setImageResource(R.drawable.ic_drop_up);
                    }
                    break;
                case R.id.tv_orderby_distance:
                    sortType = "0";
                    selectOrderBy(R.id.tv_orderby_distance, true);
                    break;
                case R.id.tv_orderby_low_price:
                    sortType = "1";
                    selectOrderBy(R.id.tv_orderby_low_price, true);
                    break;
                case R.id.tv_orderby_high_price:
                    sortType = "2";
                    selectOrderBy(R.id.tv_orderby_high_price, true);
                    break;

            }
        }
    };

    /**
     * Bound to the thread that builds the activity, the main thread, and also used for the
     * pull-to-refresh delay. A what of 1 means success, with a JSONObject in obj whose "data"
     * array Gson turns into the shop list. Any other what is shown as a network failure.
     */
    private Handler resultHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                JSONObject jsonObject = (JSONObject) msg.obj;
                shopList = (new Gson())
                        .fromJson(
                                jsonObject.optJSONArray("data").toString(),
                                new TypeToken<List<FoodShopListBean>>() {}.getType());

                // An empty "data" array still replaces the adapter's list, so older shops are
                // cleared, and the empty-data hint is shown.
                if (shopList.size() == 0) {
                    emptyLayout.setVisibility(View.VISIBLE);
                    emptyHintText.setText(R.string.empty_date);
                } else {
                    emptyLayout.setVisibility(View.GONE);
                }
                adapter.setFoodShops(shopList);
            } else {
                emptyLayout.setVisibility(View.VISIBLE);
                emptyHintText.setText(R.string.str_common_network_fail);
            }
            progressLayout.setVisibility(View.GONE);
            super.handleMessage(msg);
        }
    };

    /**
     * resId must be one of the three sort entries. Its text becomes the current-order label, all
     * three entries are reset to plain text on the default background, and then only the matching
     * case highlights one. For example, tapping low price un-bolds distance, then bolds low price
     * on white smoke.
     */
    private void selectOrderBy(int resId, boolean doRefresh){
        orderByBody.setVisibility(View.GONE);
        orderByArrow.setImageResource(R.drawable.ic_drop_down);
        TextView tv = (TextView) findViewById(resId);
        currentOrderText.setText(tv.getText());
        distanceOrderText.getPaint().setFakeBoldText(false);
        lowPriceOrderText.getPaint().setFakeBoldText(false);
        highPriceOrderText.getPaint().setFakeBoldText(false);
        distanceOrderText.setBackgroundResource(R.drawable.sl_list_bg_nearby);
        lowPriceOrderText.setBackgroundResource(R.drawable.sl_list_bg_nearby);
        highPriceOrderText.setBackgroundResource(R.drawable.sl_list_bg_nearby);
        switch (resId){
            case R.id.tv_orderby_distance:
                distanceOrderText.getPaint().setFakeBoldText(true);
                distanceOrderText.setBackgroundResource(R.color.white_smoke);
                break;
            case R.id.tv_orderby_low_price:
                lowPriceOrderText.getPaint().setFakeBoldText(true);
                lowPriceOrderText.setBackgroundResource(R.color.white_smoke);
                break;
            case R.id.tv_orderby_high_price:
                highPriceOrderText.getPaint().setFakeBoldText(true);
                highPriceOrderText.setBackgroundResource(R.color.white_smoke);
                break;
        }

        if(doRefresh){
            progressLayout.setVisibility(View.VISIBLE);

            // Hands the task the current sortType and keyword. Only the latest fetch's result is
            // passed on to resultHandler; results of earlier fetches are dropped.
            Handler requestHandler = new Handler(){
                @Override
                public void handleMessage(Message msg) {
                    if (this == latestRequestHandler) {
                        // Calls resultHandler directly instead of sending a message, so the result
                        // is handled at once on this same main thread.
                        resultHandler.handleMessage(msg);
                    }
                }
            };
            // For example, tapping low price and then high price before the first reply leaves the
            // low-price handler stale, so only the high-price shops reach the list.
            latestRequestHandler = requestHandler;
            SubmitRefundTask suyelp = new SubmitRefundTask(this, requestHandler, sortType, keyword, "");
            suyelp.start();
            // Any empty or failure hint from the previous fetch is hidden while the new one loads.
            emptyLayout.setVisibility(View.GONE);
        }
    }



    /**
     * Called only when businessEntrance is non-null, as onCreate checks; it stores the entrance's
     * pfType.
     */
    private void readPfType(){
        pfType = businessEntrance.getPfType();
        if (!StringUtils.isEmpty(pfType)) {
            if ("5".equals(pfType)) {

            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // With the panel open, back only closes it and returns false without calling super, so
            // the screen stays.
            if(orderByBody.getVisibility() == View.VISIBLE){
                orderByBody.setVisibility(View.GONE);
                orderByArrow.setImageResource(R.drawable.ic_drop_down);
                return false;
            }
            // Otherwise the screen finishes with a slide-right exit, and the key still goes on to
            // the default handling.
            finish();
            overridePendingTransition(R.anim.push_not_move,
                    R.anim.push_right_out);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onItemClick3(FoodShopListBean shop) {
        Intent intent = new Intent(this, FoodYelpDetailActivity.class);
        intent.putExtra("yelp", shop);
        startActivity(intent);
        overridePendingTransition(R.anim.push_left_in, R.anim.push_not_move);
    }
}
