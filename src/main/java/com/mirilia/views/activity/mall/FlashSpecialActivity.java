/*
 * Shows flash-sale specials as tabs over a ViewPager, with a shopping-cart badge. Each resume
 * starts LoadAccountTask with the handler. For message 1 the handler takes a JSONObject whose
 * cartCount fills the badge and whose List array Gson parses into FlashSpecialBean items, each
 * becoming a tab and a FlashSpecialFragment. The first resume shows a placeholder layout and later
 * ones show the loading indicator; the handler hides both for any message. EventBus IdNameTag
 * events adjust the badge, and the cart icon opens ShopCartActivity or starts login.
 */
package com.mirilia.views.activity.mall;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mirilia.activity.R;
import com.mirilia.holder.IdNameTag;
import com.mirilia.holder.IdNameValue;
import com.mirilia.model.mall.FlashSpecialBean;
import com.mirilia.utils.view.SpecialTabLayout;
import com.mirilia.views.activity.LoginCallback;
import com.mirilia.views.activity.LoginManager2;
import com.mirilia.views.adapters.mall.FlashSpecialFragmentAdapter;
import com.mirilia.views.common.dialog2.LoadingIndicator;
import com.mirilia.views.fragments.flash.FlashSpecialFragment;
import com.mirilia.webservice.task2.LoadAccountTask;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FlashSpecialActivity extends FragmentActivity implements LoginCallback {

    /*--------------------布局视图--------------------*/
    //标签栏
    private SpecialTabLayout tabLayout;
    //返回按钮
    private ImageView backView;
    //商城图标
    private RelativeLayout shopIconLayout;
    //商城图标上的数字
    private TextView cartCountView;
    //viewpager
    private ViewPager viewPager;
    /**
     * Indicator shown on reloads. Its container is made clickable while it is shown, so taps on it
     * are consumed.
     */
    private LoadingIndicator loader;
    private LinearLayout loadingContainer;

    /**
     * Placeholder shown only on the first resume.
     */
    private LinearLayout loadingLayout;

    /*--------------------普通参数--------------------*/
    private List<FlashSpecialBean> specials = new ArrayList<>();
    /**
     * Replaced from each server result and adjusted by IdNameTag events in between.
     */
    private int cartCount = 0;
    /**
     * Kept so each rebuild can remove the previous listener before adding a new one, or listeners
     * would pile up on the pager.
     */
    private TabLayout.TabLayoutOnPageChangeListener pageChangeListener;

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Both loading views are hidden for every message, including ones that carry no data.
            hideLoading();
            loadingLayout.setVisibility(View.GONE);

            switch (msg.what) {
                case 1:
                    JSONObject result = (JSONObject) msg.obj;
                    try {
                        cartCount = result.optInt("cartCount");
                        cartCountView.setText(cartCount + "");
                        JSONArray listArray = result.getJSONArray("List");
                        specials.clear();
                        specials = new Gson().fromJson(listArray.toString(),
                                new TypeToken<List<FlashSpecialBean>>() {
                                }.getType());
                        List<FlashSpecialFragment> fragments = new ArrayList<>();
                        // Tabs are cleared first, so a reload on resume does not duplicate them.
                        tabLayout.clearTabs();
                        for (int i = 0; i < specials.size(); i++) {
                            tabLayout.addTab(specials.get(i).getTitle(), specials.get(i));
                            fragments.add(new FlashSpecialFragment(FlashSpecialActivity.this, specials.get(i)));
                        }
                        viewPager.setAdapter(new FlashSpecialFragmentAdapter(getSupportFragmentManager(), fragments));
                        if (pageChangeListener != null) {
                            viewPager.removeOnPageChangeListener(pageChangeListener);
                        }
                        pageChangeListener = new TabLayout.TabLayoutOnPageChangeListener(tabLayout.getTabLayout());
                        viewPager.addOnPageChangeListener(pageChangeListener);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }

        }
    };
    /**
     * resumeCount only ever reaches 1. It just tells the first resume from later ones.
     */
    boolean loading = false;
    private int resumeCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flash_special);
        EventBus.getDefault().register(this);
        initViews();
        bindClicks();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (resumeCount > 0) {
            showLoading();
        } else {
            ++resumeCount;
            loadingLayout.setVisibility(View.VISIBLE);
        }
        // The badge is shown only when hasAddressBook is true. The same check decides whether the
        // cart icon opens the cart or starts login.
        if (LoginManager2.getInstance().hasAddressBook(this)) {
            cartCountView.setVisibility(View.VISIBLE);
        } else {
            cartCountView.setVisibility(View.GONE);
        }
        // Runs on every resume, so returning to the screen rebuilds the tabs and fragments from
        // fresh data.
        new LoadAccountTask(this, handler).start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register in onCreate, so events stop reaching a destroyed activity.
        EventBus.getDefault().unregister(this);
    }

    private void bindClicks() {
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        shopIconLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Needs at least one special, and its first special must have at least one goods
                // item, since the cart's source value is taken from it.
                if (LoginManager2.getInstance().hasAddressBook(FlashSpecialActivity.this)) {
                    if (specials != null && !specials.isEmpty()) {
                        Intent intent = new Intent(FlashSpecialActivity.this, ShopCartActivity.class);
                        Bundle bundle = new Bundle();
                        intent.putExtra("source", specials.get(0).getGoods().get(0).getSource());
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                } else {
                    // On success, loginSuccess opens the cart.
                    LoginManager2.getInstance().startLogin(FlashSpecialActivity.this, FlashSpecialActivity.this);
                }
            }
        });
    }

    private void initViews() {
        loadingLayout = (LinearLayout) findViewById(R.id.gujia_loading);
        shopIconLayout = (RelativeLayout) findViewById(R.id.shop_icon_layout);
        cartCountView = (TextView) findViewById(R.id.shop_cart_count_tv);
        loader = new LoadingIndicator(this);
        loadingContainer = (LinearLayout) findViewById(R.id.ll_loading);

        tabLayout = (SpecialTabLayout) findViewById(R.id.flash_app_tablayout);
        viewPager = (ViewPager) findViewById(R.id.flash_viewpager);
        // The tabs are linked before any adapter is set. The handler later sets the adapter and
        // adds a fresh page listener.
        tabLayout.setupWithViewPager(viewPager);
        backView = (ImageView) findViewById(R.id.back_iv);
    }

    public void showLoading() {
        loading = true;
        loader.show();
        loadingContainer.setClickable(true);
    }

    public void hideLoading() {
        loading = false;
        loader.hide();
        loadingContainer.setClickable(false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void reflashShopCount(IdNameTag tag) {
        cartCount += tag.getId();
        cartCountView.setText(cartCount + "");
    }

    @Override
    public void loginSuccess(boolean first) {
        if (specials != null && !specials.isEmpty()) {
            // An IdNameValue event is posted before the cart opens after a login.
            EventBus.getDefault().post(new IdNameValue());
            Intent intent = new Intent(FlashSpecialActivity.this, ShopCartActivity.class);
            Bundle bundle = new Bundle();
            intent.putExtra("source", specials.get(0).getGoods().get(0).getSource());
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }
}
