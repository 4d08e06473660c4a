/*
 * Lists the signed-in user's coupon history. onCreate shows a loading indicator, hides the
 * empty-state layout and requests coupons with "history" as the last argument, using this activity
 * as the callback. onSuccesful then shows either the list through HistoryCouponAdapter or the
 * empty-state layout, while both failure callbacks hide the indicator. The back button finishes
 * the screen, and the help row opens the active domain's help URL in WebViewActivity.
 */
package com.mirilia.views.activity.shop;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.mirilia.activity.R;
import com.mirilia.application.AppApplication;
import com.mirilia.callback.RequestCallback;
import com.mirilia.callback.ResponseData;
import com.mirilia.utils.ListUtils;
import com.mirilia.utils.config.DomainCache;
import com.mirilia.views.activity.base.BaseImageLoadActivity;
import com.mirilia.views.adapters.list.HistoryCouponAdapter;
import com.mirilia.views.common.dialog2.LoadingIndicator;
import com.mirilia.views.web.WebViewActivity;
import com.mirilia.webservice.coupon.CouponRequest;

import java.util.List;

public class YelpHistoryActivity extends BaseImageLoadActivity implements
        View.OnClickListener, RequestCallback {
    private HistoryCouponAdapter historyAdapter;
    private ListView historyList;
    private int userId;
    private LoadingIndicator loadingDialog;
    /**
     * Holds the list; made visible only when a non-empty result arrives.
     */
    private LinearLayout couponLayout;
    /**
     * Empty-state layout: hidden while loading, shown for an empty result or a network failure.
     */
    private RelativeLayout historyLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.yelp_history_activity);
        userId = AppApplication.getInstance(this).getAddressBookDoc().getCurrentUid();
        findViewById(R.id.back_btn).setOnClickListener(this);
        historyList = (ListView) findViewById(R.id.lv_couponlist);
        couponLayout = (LinearLayout) findViewById(R.id.Coupon_Layout);
        historyLayout = (RelativeLayout) findViewById(R.id.History_Layout);
        findViewById(R.id.help_layout).setOnClickListener(this);

        loadingDialog = new LoadingIndicator(this);
        if (null != loadingDialog) {
            loadingDialog.show();
        }
        // Keeps the empty state hidden until the request answers.
        historyLayout.setVisibility(View.GONE);
        CouponRequest couponRequest = new CouponRequest(YelpHistoryActivity.this);
        couponRequest.requestCoupons(userId,"",100,"",1,"history");
    }

    @Override
    public void onStart(int arg0) {
    }

    @Override
    public void onNetErro(int arg0) {
        // Callback view changes are posted with runOnUiThread so they run on the main thread.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (null != loadingDialog) {
                    loadingDialog.hide();
                }
                // Only the empty-state layout is changed here; couponLayout keeps the visibility
                // it already had.
                historyLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onDataParseErro(int arg0) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // A parse failure only hides the indicator and leaves both layouts unchanged.
                if (null != loadingDialog) {
                    loadingDialog.hide();
                }
            }
        });
    }

    @Override
    public void onSuccesful(int arg0, final ResponseData<?> arg1) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // The raw List is passed as-is to HistoryCouponAdapter; exactly one of the two
                // layouts ends up visible after either branch.
                List list = (List) arg1.getData();
                if (!ListUtils.isEmpty(list)) {
                    historyAdapter = new HistoryCouponAdapter(
                            YelpHistoryActivity.this, list);
                    historyList.setAdapter(historyAdapter);
                    couponLayout.setVisibility(View.VISIBLE);
                    historyLayout.setVisibility(View.GONE);
                } else {
                    couponLayout.setVisibility(View.GONE);
                    historyLayout.setVisibility(View.VISIBLE);
                }
                if (null != loadingDialog) {
                    loadingDialog.hide();
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_btn:
                finish();
                break;
            case R.id.help_layout:
                Intent webIntent = new Intent(this, WebViewActivity.class);//转到WebViewActivity
                // Without an active domain or help URL the web page is still opened, just without
                // a "url" extra.
                if(DomainCache.getActiveDomain() != null && DomainCache.getActiveDomain().getHelpUrl() != null) {
                    webIntent.putExtra("url", DomainCache.getActiveDomain().getHelpUrl().toString());
                }
                webIntent.putExtra("name", "Help");

                startActivity(webIntent);
                YelpHistoryActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
            default:
                break;
        }

    }

}
