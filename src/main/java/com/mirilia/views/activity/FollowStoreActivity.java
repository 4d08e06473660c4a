/*
 * Lists the stores the user follows and lets the user open or unfollow one. Each onResume shows
 * the loading indicator and starts LoadAddressListTask with storeHandler, which parses the data
 * array of the JSON result with Gson into stores and hands it to FollowStoreAdapter. The adapter
 * calls back onStoreSelected to open a store's business list, or onStoreMenuClicked to unfollow.
 * An unfollow records the store in selectedStore and starts QueryPairTask, and a success at
 * unfollowHandler removes that store from stores. Both handlers hide the loading indicator before
 * looking at the result.
 */
package com.mirilia.views.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mirilia.activity.R;
import com.mirilia.me.utils.StatusBarUtils;
import com.mirilia.model.mall.FollowStoreBean;
import com.mirilia.model.mall.ProductListBean;
import com.mirilia.utils.device.ScreenUtils;
import com.mirilia.views.activity.base.MangerActivity;
import com.mirilia.views.activity.mall.BusinessListActivity;
import com.mirilia.views.adapters.mall.FollowStoreAdapter;
import com.mirilia.views.common.dialog2.LoadingIndicator;
import com.mirilia.views.common.util.ToastUtils;
import com.mirilia.views.web.mall.LoadAddressListTask;
import com.mirilia.webservice.task2.QueryPairTask;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FollowStoreActivity extends MangerActivity implements FollowStoreAdapter.OnStoreClickListener {
    private ImageView backImage;
    private RecyclerView storeRecyclerView;
    private RelativeLayout noStoreLayout, titleLayout;
    private FollowStoreAdapter storeAdapter;
    /**
     * Assigned only by storeHandler's success case; unfollowHandler edits it in place, so an
     * unfollow result relies on a load having succeeded first.
     */
    private List<FollowStoreBean> stores;
    private LinearLayout loadingLayout;
    private LoadingIndicator loadingHelper;
    /**
     * The store that an unfollow request is about; unfollowHandler removes it from stores when the
     * request succeeds.
     */
    private FollowStoreBean selectedStore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_follow_store);
        StatusBarUtils.setTranslucent(this);
        StatusBarUtils.setColor(this, Color.parseColor("#ffffff"));
        // Content is drawn behind the status bar with dark status icons; initViews pushes the
        // title bar down by the status bar height to make room for it.
        this.getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        initViews();

        setupBackButton();
    }

    @Override
    protected void onResume() {
        super.onResume();
        showLoading();
        // Reloads on every resume, so changes made on other screens show up on return.
        new LoadAddressListTask(this, storeHandler).start();
    }

    private void setupBackButton() {
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    Handler storeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            hideLoading();
            switch (msg.what) {
                case 1: {
                    JSONObject result = (JSONObject) msg.obj;
                    // The result's data array is turned into FollowStoreBean objects; an empty
                    // array gives an empty list and shows the no-store layout.
                    JSONArray array = result.optJSONArray("data");
                    Gson gson = new Gson();
                    stores = gson.fromJson(array.toString(), new TypeToken<List<FollowStoreBean>>() {
                    }.getType());
                    storeAdapter.setStores(stores);
                    if (stores.size() == 0) {
                        noStoreLayout.setVisibility(View.VISIBLE);
                    } else {
                        noStoreLayout.setVisibility(View.GONE);
                    }
                }
                break;
                case 0:

                    // A failed load hides the no-store layout and leaves the adapter showing what
                    // it had before.
                    noStoreLayout.setVisibility(View.GONE);

                    break;
                default:
                    break;
            }
        }
    };

    public void showLoading() {
        // The flag follows the indicator, and making the loading layout clickable lets it take
        // taps while a request runs.
        isLoading = true;
        loadingHelper.show();
        loadingLayout.setClickable(true);
    }

    public void hideLoading() {
        isLoading = false;
        loadingHelper.hide();
        loadingLayout.setClickable(false);
    }

    boolean isLoading = false;

    private void initViews() {
        noStoreLayout = (RelativeLayout) findViewById(R.id.no_store_layout);
        storeRecyclerView = (RecyclerView) findViewById(R.id.store_recyclerview);
        // The adapter starts with no data; storeHandler fills it after the first load.
        storeAdapter = new FollowStoreAdapter(this, null);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        storeRecyclerView.setLayoutManager(linearLayoutManager);
        storeRecyclerView.setAdapter(storeAdapter);
        storeAdapter.setOnStoreClickListener(this);
        loadingHelper = new LoadingIndicator(this);

        loadingLayout = (LinearLayout) findViewById(R.id.ll_loading);
        backImage = (ImageView) findViewById(R.id.back_iv);
        titleLayout = (RelativeLayout) findViewById(R.id.title_layout);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) titleLayout.getLayoutParams();
        // Moves the title bar below the status bar, which is needed because onCreate sets the
        // fullscreen layout flag.
        layoutParams.topMargin = ScreenUtils.getStatusBarHeight(this);
        titleLayout.setLayoutParams(layoutParams);
    }

    @Override
    public void onStoreSelected(FollowStoreBean store) {
        // The source is taken from the first goods item; a store without goods opens with none.
        if (store.getGoods() == null || store.getGoods().isEmpty()) {
            BusinessListActivity.start(this, store.getBusiness_id() + "", "", store.getName());
            return;
        }
        // The business id is passed as text, so an id of 42 becomes "42".
        BusinessListActivity.start(this, store.getBusiness_id() + "", store.getGoods().get(0).getSource(), store.getName());
    }

    private Handler unfollowHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            hideLoading();
            switch (msg.what) {
                case 1: {
                    // Removes the recorded store from the list and refreshes the adapter with that
                    // same list.
                    stores.remove(selectedStore);
                    storeAdapter.setStores(stores);
                    ToastUtils.showToast(FollowStoreActivity.this, "Unfollowed");
                    if (stores.size() == 0) {
                        noStoreLayout.setVisibility(View.VISIBLE);
                    } else {
                        noStoreLayout.setVisibility(View.GONE);
                    }
                }
                break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onStoreMenuClicked(FollowStoreBean store) {
        selectedStore = store;
        showLoading();
        // QueryPairTask gets the business id and the value "2"; its result arrives at
        // unfollowHandler, which acts only on what 1, while any other result just hides the
        // loading indicator.
        QueryPairTask pairTask = new QueryPairTask(this, unfollowHandler, store.getBusiness_id(), "2");
        pairTask.start();
    }
}
