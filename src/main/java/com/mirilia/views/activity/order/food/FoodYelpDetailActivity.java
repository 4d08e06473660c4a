/*
 * Shows a restaurant's detail page built from a FoodShopListBean passed as the "yelp" extra, then
 * fetches more shop data in the background. onCreate fills all views from the bean in initViews,
 * shows the loading indicator and starts a LoadCouponTask with the shop id and messageHandler. The
 * handler hides the indicator on any reply. On what 1 it replaces the address with the server's
 * city, stores the coordinates and copies the table, restaurant and merchant ids into
 * TableConstant. The location and order buttons check latitude, so they do nothing until that
 * reply has arrived.
 */
package com.mirilia.views.activity.order.food;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.mirilia.activity.R;
import com.mirilia.me.utils.StatusBarUtils;
import com.mirilia.model.food.FoodShopListBean;
import com.mirilia.model.food.TableConstant;
import com.mirilia.utils.device.ScreenUtils;
import com.mirilia.views.activity.TagsLocationActivity;
import com.mirilia.views.activity.base.MangerActivity;
import com.mirilia.views.common.dialog2.LoadingIndicator;
import com.mirilia.views.custom_views.FlowGroupView;
import com.mirilia.views.web.mall.LoadCouponTask;

import org.json.JSONObject;

public class FoodYelpDetailActivity extends MangerActivity {
    /**
     * Shop passed by the caller; every view in initViews and the shop id sent to LoadCouponTask
     * come from it, so the extra must be present.
     */
    private FoodShopListBean shopBean;
    private ImageView starOne,starTwo,starThree,starFour,starFive,callButton,topImage;
    private TextView shopNameTv,consumptionTv,addressTv,descTv,timeTv,orderButton;
    private LinearLayout backLayout,loadingLayout;
    private FlowGroupView infoTagGroup;
    private ImageView backButton;
    /**
     * Set only by messageHandler; latitude stays null until a what-1 reply, and that is what the
     * click handlers test.
     */
    private String city,longitude,latitude;
    private RelativeLayout locationLayout;
    private LoadingIndicator loadingHelper;//加载动画
    /**
     * True from showLoading until the next hideLoading.
     */
    boolean isLoading = false;
    /**
     * Shows the indicator and makes loadingLayout clickable while the background task runs; it
     * needs loadingHelper and loadingLayout, which initViews creates.
     */
    public void showLoading() {
        isLoading = true;
        loadingHelper.show();
        loadingLayout.setClickable(true);
    }
    public void hideLoading() {
        isLoading = false;
        loadingHelper.hide();
        loadingLayout.setClickable(false);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.food_yelp_detail_layout);
        StatusBarUtils.initStatusBar(this);
        shopBean = (FoodShopListBean) getIntent().getSerializableExtra("yelp");
        initViews();
        // Must follow initViews, since showLoading uses loadingHelper and loadingLayout created
        // there.
        showLoading();
        // The task reports back through messageHandler, whose handleMessage ends the loading
        // state.
        LoadCouponTask task = new LoadCouponTask(this,messageHandler,shopBean.getShop_id());
        task.start();
    }

    private void initViews() {
        locationLayout = (RelativeLayout) findViewById(R.id.location_layout);
        locationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a non-empty latitude from the server opens the map; the coordinates are
                // parsed to doubles and sent along with the shop name and the server-supplied
                // city.
                if (!TextUtils.isEmpty(latitude)) {
                    Intent mainIntent = new Intent(FoodYelpDetailActivity.this,TagsLocationActivity.class);
                    mainIntent.putExtra("latitude",Double.valueOf(latitude));
                    mainIntent.putExtra("longitude",Double.valueOf(longitude));
                    mainIntent.putExtra("name",shopBean.getName());
                    mainIntent.putExtra("address",city);
                    startActivity(mainIntent);
                    overridePendingTransition(R.anim.push_left_in, R.anim.push_not_move);
                }
            }
        });
        loadingHelper = new LoadingIndicator(this);
        loadingLayout = (LinearLayout) findViewById(R.id.ll_loading);
        orderButton = (TextView) findViewById(R.id.order_button);
        orderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the same latitude gate as the location row, so ordering opens only after
                // the shop data has loaded; OrderFoodMainActivity is started with no extras.
                if (!TextUtils.isEmpty(latitude)) {
                    Intent mainIntent = new Intent(FoodYelpDetailActivity.this,OrderFoodMainActivity.class);
                    startActivity(mainIntent);
                    overridePendingTransition(R.anim.push_left_in, R.anim.push_not_move);
                }
            }
        });
        callButton = (ImageView) findViewById(R.id.call);
        callButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_DIAL with a tel: URI opens the dialer with the number filled in; it does
                // not place the call itself.
                Uri data = Uri.parse("tel:" + shopBean.getPhone());
                Intent intent = new Intent(android.content.Intent.ACTION_DIAL, data);
                startActivity(intent);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_not_move);
            }
        });
        starOne = (ImageView) findViewById(R.id.star_one);
        starTwo = (ImageView) findViewById(R.id.star_two);
        starThree = (ImageView) findViewById(R.id.star_three);
        starFour = (ImageView) findViewById(R.id.star_four);
        starFive = (ImageView) findViewById(R.id.star_five);
        // The star field is a string from "0" to "5" giving the count of black stars, with the
        // rest grey; "3" gives three black and two grey. Any other string matches no case and
        // leaves the layout's own backgrounds.
        switch (shopBean.getStar()) {
            case "0":
                starOne.setBackground(getResources().getDrawable(R.drawable.greystar));
                starTwo.setBackground(getResources().getDrawable(R.drawable.greystar));
                starThree.setBackground(getResources().getDrawable(R.drawable.greystar));
                starFour.setBackground(getResources().getDrawable(R.drawable.greystar));
                starFive.setBackground(getResources().getDrawable(R.drawable.greystar));
                break;
            case "1":
                starOne.setBackground(getResources().getDrawable(R.drawable.blackstar));
                starTwo.setBackground(getResources().getDrawable(R.drawable.greystar));
                starThree.setBackground(getResources().getDrawable(R.drawable.greystar));
                starFour.setBackground(getResources().getDrawable(R.drawable.greystar));
                starFive.setBackground(getResources().getDrawable(R.drawable.greystar));
                break;
            case "2":
                starOne.setBackground(getResources().getDrawable(R.drawable.blackstar));
                starTwo.setBackground(getResources().getDrawable(R.drawable.blackstar));
                starThree.setBackground(getResources().getDrawable(R.drawable.greystar));
                starFour.setBackground(getResources().getDrawable(R.drawable.greystar));
                starFive.setBackground(getResources().getDrawable(R.drawable.greystar));
                break;
            case "3":
                starOne.setBackground(getResources().getDrawable(R.drawable.blackstar));
                starTwo.setBackground(getResources().getDrawable(R.drawable.blackstar));
                starThree.setBackground(getResources().getDrawable(R.drawable.blackstar));
                starFour.setBackground(getResources().getDrawable(R.drawable.greystar));
                starFive.setBackground(getResources().getDrawable(R.drawable.greystar));
                break;
            case "4":
                starOne.setBackground(getResources().getDrawable(R.drawable.blackstar));
                starTwo.setBackground(getResources().getDrawable(R.drawable.blackstar));
                starThree.setBackground(getResources().getDrawable(R.drawable.blackstar));
                starFour.setBackground(getResources().getDrawable(R.drawable.blackstar));
                starFive.setBackground(getResources().getDrawable(R.drawable.greystar));
                break;
            case "5":
                starOne.setBackground(getResources().getDrawable(R.drawable.blackstar));
                starTwo.setBackground(getResources().getDrawable(R.drawable.blackstar));
                starThree.setBackground(getResources().getDrawable(R.drawable.blackstar));
                starFour.setBackground(getResources().getDrawable(R.drawable.blackstar));
                starFive.setBackground(getResources().getDrawable(R.drawable.blackstar));
                break;
        }
        shopNameTv = (TextView) findViewById(R.id.shop_name_tv);
        shopNameTv.setText(shopBean.getName());

        consumptionTv = (TextView) findViewById(R.id.xiaofei_tv);
        // Shows the spending range; a minimum of 10 and a maximum of 30 give "$10-30".
        consumptionTv.setText("$"+shopBean.getMin_consumption()+"-"+shopBean.getMax_consumption());

        addressTv = (TextView) findViewById(R.id.address_tv);
        // Starting address from the bean; messageHandler overwrites it with the city from the
        // server reply.
        addressTv.setText(shopBean.getCity());

        descTv = (TextView) findViewById(R.id.shop_desc_tv);
        // Comma-separated labels become pipe-separated, so "a,b" shows as "a | b".
        descTv.setText(shopBean.getLabel().replaceAll(",", " | "));

        timeTv = (TextView) findViewById(R.id.time_tv);
        timeTv.setText(shopBean.getOpen_time()+"-"+shopBean.getClose_time());

        infoTagGroup = (FlowGroupView) findViewById(R.id.fgv_info_tag);
        // Cleared first so only this shop's tags appear; one tag is then added for each
        // comma-separated service entry.
        infoTagGroup.removeAllViews();
        infoTagGroup.setSpacing(10);
        String[] yhArr = shopBean.getService().split(",");
        for(int i=0;i<yhArr.length;i++) {
            addServiceTag(yhArr[i], false,infoTagGroup);
        }

        backButton = (ImageView) findViewById(R.id.back_iv);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        topImage = (ImageView) findViewById(R.id.top_iv);
        RelativeLayout.LayoutParams laParams = (RelativeLayout.LayoutParams) topImage.getLayoutParams();
        // The banner extends under the status bar, so its height is the status bar height plus 129
        // dp.
        laParams.height = (int) (ScreenUtils.getStatusBarHeight(this) + ScreenUtils.dpToPx(this, 129.0F));
        topImage.setLayoutParams(laParams);

        backLayout = (LinearLayout) findViewById(R.id.back_layout);
        RelativeLayout.LayoutParams paParams = (RelativeLayout.LayoutParams) backLayout.getLayoutParams();
        // Keeps the back row below the status bar that the banner is drawn under.
        paParams.topMargin = ScreenUtils.getStatusBarHeight(this);
        backLayout.setLayoutParams(paParams);

        DisplayImageOptions options;
        // Caches the banner bitmap in memory and on disk; the rounded displayer gets a radius of
        // zero dp, so corners stay square.
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .displayer(new RoundedBitmapDisplayer((int) ScreenUtils.dpToPx(this, 0.0F)))
                .build();
        ImageLoader.getInstance().displayImage(shopBean.getImage(),topImage,options);

    }
    /**
     * Adds one styled, single-line tag that is cut off with an ellipsis at the end. The text is
     * trimmed, and when it contains a colon it is cut before the last one, so "Wifi:free" shows
     * "Wifi" and "a:b:c" shows "a:b".
     */
    private void addServiceTag(String yhList, boolean showYH,FlowGroupView infoTagGroup) {
        TextView textView = new TextView(FoodYelpDetailActivity.this);
        ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(
                ViewGroup.MarginLayoutParams.WRAP_CONTENT, ViewGroup.MarginLayoutParams.WRAP_CONTENT);
        params.setMargins(0,0,20,10);
        textView.setLayoutParams(params);
        textView.setTextColor(Color.parseColor("#666666"));
        if (yhList.trim().contains(":")) {
            textView.setText(yhList.trim().substring(0,yhList.trim().lastIndexOf(":")));
        } else {
            textView.setText(yhList.trim());
        }
        textView.setTextSize(11.33f);
        textView.setPadding(10, 2, 10, 2);
        textView.setBackground(getResources().getDrawable(R.drawable.food_yelp_bgc));
        textView.setGravity(Gravity.CENTER);
        textView.setSingleLine(true);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setCompoundDrawablePadding(10);
        infoTagGroup.addView(textView);
        // Makes the flow group measure and lay out again after each child is added.
        infoTagGroup.requestLayout();
    }
    /**
     * Built with the no-argument Handler constructor while the activity is being constructed, so
     * it runs on the main thread's looper and may update views directly.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Any reply, success or not, ends the loading state.
            hideLoading();
            switch (msg.what) {
                // A what-1 message carries a JSONObject whose "data" object holds the city, a
                // "location" object with latitude and longitude, and the table, restaurant and
                // merchant ids.
                case 1:
                    JSONObject jsonObject = (JSONObject) msg.obj;
                    JSONObject jsonObject1 = jsonObject.optJSONObject("data");
                    city = jsonObject1.optString("city");
                    addressTv.setText(city);
                    latitude = jsonObject1.optJSONObject("location").optString("latitude");
                    longitude = jsonObject1.optJSONObject("location").optString("longitude");

                    // These ids are stored through TableConstant's static setters rather than
                    // passed on in an Intent.
                    TableConstant.setTableno(jsonObject1.optString("tableno"));
                    TableConstant.setResttableid(jsonObject1.optString("resttableid"));
                    TableConstant.setRestaurantid(jsonObject1.optString("shop_id"));
                    TableConstant.setMerchantid(jsonObject1.optString("merchant_id"));
                    break;
                default:
                    break;
            }
        }
    };

}
