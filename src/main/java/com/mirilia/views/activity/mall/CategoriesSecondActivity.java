/*
 * Loads one channel's category list once from onCreate, using the source and type extras.
 * requestCategories serialises the request on the main thread and posts it from a ThreadUtils
 * worker. The callbacks store the parsed body in response and send a message code to a main-looper
 * handler, which refills the shared list and updates the state text. Category taps reach this
 * screen as EventBus events only while it is resumed, and they open the product list with that
 * category as the group.
 */
package com.mirilia.views.activity.mall;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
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
import com.mirilia.model.mall.AllCategoriesReqBean;
import com.mirilia.model.mall.AllCategoriesResBean;
import com.mirilia.model.mall.CategoriesBean;
import com.mirilia.utils.ThreadUtils;
import com.mirilia.utils.TimestampHolder;
import com.mirilia.utils.config.DomainCache;
import com.mirilia.views.activity.base.MangerActivity;
import com.mirilia.views.adapters.mall.CategoriesAdapter2;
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
 * The categories of one mall channel (GETGROCERYTYPES for the channel's source and type), titled
 * with the channel's name, as a grid. Tapping a category opens its products.
 */
public class CategoriesSecondActivity extends MangerActivity {

    /**
     * The handler only tests for MSG_LOADED, so any other value shows the failure text.
     */
    private static final int MSG_FAILED = 0;
    private static final int MSG_LOADED = 1;

    private AppToolbar toolbar;
    private RecyclerView categoryList;
    private TextView stateText;

    /**
     * The adapter holds this same instance, so the list is refilled in place before
     * notifyDataSetChanged.
     */
    private final List<CategoriesBean> categories = new ArrayList<>();
    private CategoriesAdapter2 adapter;
    /**
     * Set on the HTTP callback thread before the message is sent, and read only by the handler on
     * the main thread.
     */
    private BaseResponseBean<AllCategoriesResBean> response;
    private String source;
    private String type;

    public static void start(Context context, String categories, String type, String source) {
        Intent intent = new Intent(context, CategoriesSecondActivity.class);
        intent.putExtra("categories", categories);
        intent.putExtra("type", type);
        intent.putExtra("source", source);
        // Starting from a context that is not an Activity requires FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // A reply arriving once finishing has begun is dropped, leaving the views alone.
            if (isFinishing()) {
                return;
            }
            if (msg.what == MSG_LOADED) {
                categories.clear();
                // MSG_LOADED follows a successful read of GETGROCERYTYPES on the callback path, so
                // only gList can still be null here.
                List<CategoriesBean> list = response.getCommand().getGETGROCERYTYPES().getgList();
                if (list != null) {
                    categories.addAll(list);
                }
                adapter.notifyDataSetChanged();
                stateText.setVisibility(categories.isEmpty() ? View.VISIBLE : View.GONE);
                // The empty text is always set but shows only when the list has no categories.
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
        setContentView(R.layout.activity_mall_categories_second);
        source = getIntent().getStringExtra("source");
        // The source and type extras are sent as-is in the request, so a missing extra is sent as
        // null.
        type = getIntent().getStringExtra("type");

        toolbar = (AppToolbar) findViewById(R.id.toolbar_activity_mall_categories_second);
        categoryList = (RecyclerView) findViewById(R.id.rc_activity_mall_categories_second);
        stateText = (TextView) findViewById(R.id.tv_activity_mall_categories_second_state);

        // The toolbar title is the "categories" extra, which is not used anywhere else.
        toolbar.getTitleView().setText(getIntent().getStringExtra("categories"));

        // The grid has four columns.
        categoryList.setLayoutManager(new GridLayoutManager(this, 4));
        adapter = new CategoriesAdapter2(categories);
        categoryList.setAdapter(adapter);

        stateText.setVisibility(View.VISIBLE);
        stateText.setText(R.string.str_mall_loading);
        requestCategories();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registration is paired with onPause, so taps are handled only while this screen is in
        // front, and a second register would be rejected by EventBus.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    /** A category was tapped: its products are listed with the category as the group. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCategoryPicked(FourFieldBean bean) {
        // Events with other ids are meant for other screens.
        if (bean.getId() != EventConstant.CATEGORIES_DETAIL) {
            return;
        }
        String url = DomainCache.getActiveDomain().getMallUrl() + "?s=/auth/ecommerce/browse";
        // The tapped category's key is the group, and empty strings stand for no second or sub
        // group.
        ProductListWebActivity.startActivity(this, url, bean.getKey(), "", "", source);
    }

    private void requestCategories() {
        BaseRequestBean<AllCategoriesReqBean> requestBean = new BaseRequestBean<>();
        requestBean.setCommandOrder(new String[]{"GETGROCERYTYPES"});
        // The count is derived from the order array, which gives 1 here.
        requestBean.setCommandNum(requestBean.getCommandOrder().length);
        requestBean.setCommand(new AllCategoriesReqBean());
        // The inner GetGroceryTypes needs the command object set on the line above as its
        // enclosing instance.
        AllCategoriesReqBean.GetGroceryTypes item = requestBean.getCommand().new GetGroceryTypes();
        item.setSource(source);
        item.setType(type);
        requestBean.getCommand().setGETGROCERYTYPES(item);
        // Built on the main thread and captured as a final string for the worker.
        final String json = new Gson().toJson(requestBean);
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                HttpClient2.post(CategoriesSecondActivity.this, DomainCache.getActiveDomain().getApiUrl().toString(), json, new HttpCallback() {
                    @Override
                    public void onStart2() {
                        handler.sendEmptyMessage(MSG_FAILED);
                    }

                    @Override
                    public void onSuccess(String content) {
                        try {
                            Type type = new TypeToken<BaseResponseBean<AllCategoriesResBean>>() {
                            }.getType();
                            // The TypeToken preserves the generic argument, so command parses as
                            // AllCategoriesResBean.
                            response = new Gson().fromJson(content, type);
                            // The timestamp is updated only for a positive server time.
                            if (response.getUnixTime() > 0) {
                                TimestampHolder.setTimestamp(response.getUnixTime());
                            }
                            // Any result other than 1, or a null part that throws, ends as
                            // failure.
                            handler.sendEmptyMessage(response.getCommand().getGETGROCERYTYPES().getResult() == 1
                                    ? MSG_LOADED : MSG_FAILED);
                        } catch (Exception e) {
                            e.printStackTrace();
                            handler.sendEmptyMessage(MSG_FAILED);
                        }
                    }

                    @Override
                    public void onFailure2(Request request, IOException error) {
                        // Transport errors show the same failure text as a rejected reply.
                        handler.sendEmptyMessage(MSG_FAILED);
                    }
                });
            }
        });
    }
}
