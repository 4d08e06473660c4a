/*
 * Searches food shops by keyword and lists the results in a pull-to-refresh list. Typing only
 * records the trimmed keyword; pressing the keyboard's search action shows a progress overlay and
 * starts SubmitRefundTask with this screen's handler. The handler takes the reply, turns its data
 * array into shop beans for the adapter and hides the overlay. Tapping a shop opens
 * OrderFoodNewMainActivity with that shop's bean.
 */
package com.mirilia.views.activity.order.food;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mirilia.activity.R;
import com.mirilia.me.utils.StatusBarUtils;
import com.mirilia.model.food.FoodShopListBean;
import com.mirilia.utils.KeyboardUtils;
import com.mirilia.utils.device.ScreenUtils;
import com.mirilia.utils.text.DateUtils;
import com.mirilia.views.activity.base.MangerActivity;
import com.mirilia.views.adapters.list.FoodShopListAdapter;
import com.mirilia.views.web.mall.SubmitRefundTask;
import com.stay.pull.lib.PullToRefreshBase;
import com.stay.pull.lib.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SearchFoodShopActivity extends MangerActivity implements FoodShopListAdapter.OnItemClickListener {

    private PullToRefreshListView pullListView;
    private FoodShopListAdapter shopAdapter;
    private ListView listView;
    private LinearLayout progressLayout;
    private ImageView progressImage;
    private ImageView backButton;
    private EditText searchEditText;
    private RelativeLayout searchLayout;

    private String keyword = "";
    private List<FoodShopListBean> shops;
    /**
     * Built with the no-argument constructor, so it is bound to the looper of the thread that
     * creates the activity, which is the main thread, and handleMessage can touch views. It also
     * runs the delayed refresh Runnable below.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only what == 1 carries a reply: its obj must be a JSONObject whose data array Gson
            // turns into the shop list. Any other what only hides the progress overlay.
            if (msg.what == 1) {
                JSONObject jsonObject = (JSONObject) msg.obj;
                Gson gson = new Gson();
                shops = gson.fromJson(jsonObject.optJSONArray("data").toString(), new TypeToken<List<FoodShopListBean>>() {
                }.getType());
                shopAdapter.setFoodShops(shops);
            }
            progressLayout.setVisibility(View.GONE);
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_food_shop);
        searchLayout = (RelativeLayout) findViewById(R.id.search_layout);
        StatusBarUtils.setImmersive(this);
        StatusBarUtils.setColor(this, Color.parseColor(""));
        View decor = getWindow().getDecorView();
        // The layout is drawn full screen under the status bar with dark status icons, which is
        // why the search bar is pushed down by the status bar height below.
        decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        searchLayout = (RelativeLayout) findViewById(R.id.search_layout);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) searchLayout.getLayoutParams();
        layoutParams.topMargin = ScreenUtils.getStatusBarHeight(this);
        searchLayout.setLayoutParams(layoutParams);
        initViews();
    }

    private void initViews() {
        pullListView = (PullToRefreshListView) findViewById(R.id.prl_listview);
        listView = pullListView.getRefreshableView();
        shopAdapter = new FoodShopListAdapter(this, new ArrayList<FoodShopListBean>());
        listView.setAdapter(shopAdapter);
        shopAdapter.setOnItemClickListener(this);
        pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh reloads nothing: after 2 seconds on the handler it only stamps the
                // last-updated label and ends the refresh animation.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        pullListView.setLastUpdatedLabel(DateUtils.formatDateWithoutYear(DateUtils.now(), SearchFoodShopActivity.this));
                        pullListView.onRefreshComplete();
                    }
                }, 2000);//2s
            }
        });
        listView.setVerticalScrollBarEnabled(false);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });
        progressLayout = (LinearLayout) findViewById(R.id.progressbar_lay);
        progressImage = (ImageView) findViewById(R.id.progress_image01);

        // The progress image spins from creation; whether it can be seen depends only on
        // progressLayout's visibility.
        Animation mAnimationProgress = AnimationUtils.loadAnimation(this, R.anim.progress_dialog_anim);
        progressImage.startAnimation(mAnimationProgress);
        backButton = (ImageView) findViewById(R.id.back_iv);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        searchEditText = (EditText) findViewById(R.id.search_edittext);
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Emptying the field leaves the previous keyword in place, because only non-empty
                // text overwrites it.
                if (editable.length() > 0) {
                    keyword = editable.toString().trim();
                }

            }
        });
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // Only the search action with a non-empty keyword starts a request; the keyboard
                // is hidden and the overlay shown first, and handleMessage hides the overlay
                // again.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (keyword.length() > 0) {
                        KeyboardUtils.hideKeyboard(searchEditText, SearchFoodShopActivity.this);
                        progressLayout.setVisibility(View.VISIBLE);
                        SubmitRefundTask refundTask = new SubmitRefundTask(SearchFoodShopActivity.this, handler, "0", keyword, "");
                        refundTask.start();
                    }
                }
                // Returning false leaves the action unconsumed, so the editor's default handling
                // still runs.
                return false;
            }
        });
    }

    @Override
    public void onItemClick3(FoodShopListBean bean) {
        // Reached through the adapter's own click callback; the ListView item listener above does
        // nothing.
        Intent intent = new Intent(this, OrderFoodNewMainActivity.class);
        intent.putExtra("", bean);
        startActivity(intent);
        // Must follow startActivity to apply the slide-in animation to this transition.
        overridePendingTransition(R.anim.push_left_in, R.anim.push_not_move);
    }
}
