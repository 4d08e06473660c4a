/*
 * Loads the category tree once from onCreate, then lets the user browse it. requestCategories
 * builds and serialises the request on the main thread and posts it from a ThreadUtils worker. The
 * HTTP callbacks store the parsed body in response and send a message code to a main-looper
 * handler, which copies the menus into the shared list and shows the first one. Left-hand taps
 * swap the right-hand menu through showMenu. Subtype taps arrive as EventBus events only while the
 * screen is resumed, and they open the product list for the selected menu.
 */
package com.mirilia.views.activity.mall;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mirilia.activity.R;
import com.mirilia.api.HttpClient2;
import com.mirilia.callback.HttpCallback;
import com.mirilia.constant.EventConstant;
import com.mirilia.holder.FourFieldBean;
import com.mirilia.model.base.BaseRequestBean;
import com.mirilia.model.base.BaseResponseBean;
import com.mirilia.model.mall.AllCategoriesNewReqBean;
import com.mirilia.model.mall.AllCategoriesNewResBean;
import com.mirilia.model.mall.FirstThirdLevelMenuBean;
import com.mirilia.utils.ThreadUtils;
import com.mirilia.utils.TimestampHolder;
import com.mirilia.utils.config.DomainCache;
import com.mirilia.views.activity.base.MangerActivity;
import com.mirilia.views.adapters.mall.FirstLevelMenuAdapter;
import com.mirilia.views.adapters.mall.FirstThirdLevelMenuAdapter;
import com.mirilia.views.common.toolbar.AppToolbar;
import com.mirilia.views.web.mall.ProductListWebActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

/**
 * All categories of a mall channel (GETGROCERYTYPESNEW for the channel's source): the first-level
 * menus on the left, the selected menu's groups and their subtypes on the right. Tapping a subtype
 * opens its products.
 */
public class CategoriesAllActivity extends MangerActivity implements FirstLevelMenuAdapter.OnItemClickListener {

    /**
     * The handler only tests for MSG_LOADED, so any other value shows the failure text.
     */
    private static final int MSG_FAILED = 0;
    private static final int MSG_LOADED = 1;

    private AppToolbar toolbar;
    private RecyclerView menuList;
    private RecyclerView detailList;
    private TextView stateText;

    /**
     * This single list instance is handed to the menu adapter, so it is refilled in place with
     * clear and addAll; replacing it would leave the adapter on the old list.
     */
    private final List<FirstThirdLevelMenuBean> menus = new ArrayList<>();
    private FirstLevelMenuAdapter menuAdapter;
    private FirstThirdLevelMenuAdapter detailAdapter;
    /**
     * Written on the HTTP callback thread before the message is sent, and read only by the handler
     * on the main thread.
     */
    private BaseResponseBean<AllCategoriesNewResBean> response;
    private String source;

    public static void start(Context context, String source) {
        Intent intent = new Intent(context, CategoriesAllActivity.class);
        intent.putExtra("source", source);
        // Starting an activity from a context that is not an Activity needs
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // A reply that lands after the screen has started finishing is dropped without
            // touching views.
            if (isFinishing()) {
                return;
            }
            if (msg.what == MSG_LOADED) {
                menus.clear();
                // MSG_LOADED is only sent after getResult() has been read on this same path, so
                // command and GETGROCERYTYPESNEW are known to be non-null here.
                AllCategoriesNewResBean.GetGroceryTypes types = response.getCommand().getGETGROCERYTYPESNEW();
                // A missing gList or thirdlist leaves the menus empty rather than failing.
                if (types.getgList() != null && types.getgList().getThirdlist() != null) {
                    menus.addAll(types.getgList().getThirdlist());
                }
                menuAdapter.notifyDataSetChanged();
                // Selects the first menu for the right-hand list; with no menus, showMenu passes
                // null.
                showMenu(0);
                stateText.setVisibility(menus.isEmpty() ? View.VISIBLE : View.GONE);
                // The empty text is set every time but is visible only when there are no menus.
                stateText.setText(R.string.str_mall_categories_empty);
            } else {
                stateText.setVisibility(View.VISIBLE);
                stateText.setText(R.string.str_mall_load_failed);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mall_categories_all);
        // This is null if the activity was started without the extra, and it is then sent as the
        // request's source.
        source = getIntent().getStringExtra("source");

        toolbar = (AppToolbar) findViewById(R.id.toolbar_activity_mall_categories_all);
        menuList = (RecyclerView) findViewById(R.id.rc_activity_mall_categories_all_menu);
        detailList = (RecyclerView) findViewById(R.id.rc_activity_mall_categories_all_detail);
        stateText = (TextView) findViewById(R.id.tv_activity_mall_categories_all_state);

        toolbar.getTitleView().setText(R.string.str_mall_categories_all);

        menuList.setLayoutManager(new LinearLayoutManager(this));
        menuAdapter = new FirstLevelMenuAdapter(menus);
        menuAdapter.setListener(this);
        menuList.setAdapter(menuAdapter);

        detailList.setLayoutManager(new LinearLayoutManager(this));
        // The detail list starts with no menu and gets one through showMenu after loading.
        detailAdapter = new FirstThirdLevelMenuAdapter(null);
        detailList.setAdapter(detailAdapter);

        stateText.setVisibility(View.VISIBLE);
        stateText.setText(R.string.str_mall_loading);
        requestCategories();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registration is paired with onPause, so tap events are delivered only while this screen
        // is in front. EventBus rejects a second register, so the pair must stay balanced.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onItemClick(View view, int pos) {
        showMenu(pos);
    }

    private void showMenu(int position) {
        // A position past the end shows no menu instead of throwing.
        detailAdapter.setMenu(position < menus.size() ? menus.get(position) : null);
        detailAdapter.notifyDataSetChanged();
    }

    /**
     * A subtype was tapped: its products are listed under the selected menu (group), the tapped
     * row's group (second group) and the subtype (sub group).
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCategoryPicked(FourFieldBean bean) {
        // Events with other ids belong to other screens. Empty menus mean nothing has loaded, and
        // checking that guards the get below.
        if (bean.getId() != EventConstant.CATEGORIES_DETAIL || menus.isEmpty()) {
            return;
        }
        // Clamps the selected position to the last menu; for example, position 5 with 3 menus uses
        // menu 2.
        FirstThirdLevelMenuBean menu = menus.get(Math.min(menuAdapter.getSelectedPosition(), menus.size() - 1));
        // The menu's key is preferred, and its name is used when the key is null or empty.
        String group = TextUtils.isEmpty(menu.getKey()) ? menu.getName() : menu.getKey();
        String url = DomainCache.getActiveDomain().getMallUrl() + "?s=/auth/ecommerce/browse";
        // Passes, in order, the menu group, the event's key, the event's parent key and this
        // channel's source.
        ProductListWebActivity.startActivity(this, url, group, bean.getKey(), bean.getParentKey(), source);
    }

    private void requestCategories() {
        BaseRequestBean<AllCategoriesNewReqBean> requestBean = new BaseRequestBean<>();
        requestBean.setCommandOrder(new String[]{"GETGROCERYTYPESNEW"});
        // The command count is derived from the order array (1 here), so both stay in step when
        // commands are added.
        requestBean.setCommandNum(requestBean.getCommandOrder().length);
        requestBean.setCommand(new AllCategoriesNewReqBean());
        // GetGroceryTypes is an inner class, so it needs the command object set on the line above
        // as its enclosing instance.
        AllCategoriesNewReqBean.GetGroceryTypes item = requestBean.getCommand().new GetGroceryTypes();
        item.setSource(source);
        requestBean.getCommand().setGETGROCERYTYPESNEW(item);
        // Serialised before switching threads, so the worker only captures the final string.
        final String json = new Gson().toJson(requestBean);
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                HttpClient2.post(CategoriesAllActivity.this, DomainCache.getActiveDomain().getApiUrl().toString(), json, new HttpCallback() {
                    @Override
                    public void onStart2() {
                        handler.sendEmptyMessage(MSG_FAILED);
                    }

                    @Override
                    public void onSuccess(String content) {
                        try {
                            Type type = new TypeToken<BaseResponseBean<AllCategoriesNewResBean>>() {
                            }.getType();
                            // The TypeToken keeps the generic argument, so command is parsed as
                            // AllCategoriesNewResBean rather than a map.
                            response = new Gson().fromJson(content, type);
                            // The server time is stored only when it is positive; 0 or an absent
                            // value leaves the holder unchanged.
                            if (response.getUnixTime() > 0) {
                                TimestampHolder.setTimestamp(response.getUnixTime());
                            }
                            // Only a result of 1 counts as loaded. A missing command throws here
                            // and ends in the catch below as a failure.
                            handler.sendEmptyMessage(response.getCommand().getGETGROCERYTYPESNEW().getResult() == 1
                                    ? MSG_LOADED : MSG_FAILED);
                        } catch (Exception e) {
                            e.printStackTrace();
                            handler.sendEmptyMessage(MSG_FAILED);
                        }
                    }

                    @Override
                    public void onFailure2(Request request, IOException error) {
                        // Network errors show the same failure text as a bad reply.
                        handler.sendEmptyMessage(MSG_FAILED);
                    }
                });
            }
        });
    }
}
