/*
 * Shows a special's products in a two-column grid. onCreate builds the views, gives the adapter
 * the goods list, shows the loading text and starts LoadDetailTask with the "action" extra. The
 * task's reply arrives on the main-looper handler. The handler refills the goods field, passes it
 * to the adapter and switches the state text to empty or failed. onItemClick reads the same goods
 * field, so a click resolves against whatever the last reply put there.
 */
package com.mirilia.views.activity.mall;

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
import com.mirilia.model.shop.GoodsBean;
import com.mirilia.views.activity.base.MangerActivity;
import com.mirilia.views.adapters.mall.GoodsAdapter;
import com.mirilia.views.common.toolbar.AppToolbar;
import com.mirilia.views.web.mall.LoadDetailTask;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A mall special (a home banner or product section whose action type is "special"): its goods
 * (GETSPECIAL for the special's action) in a two-column grid under the special's title. Tapping a
 * product opens its detail.
 */
public class SpecialActivity extends MangerActivity implements GoodsAdapter.OnItemClickListener {

    private AppToolbar toolbar;
    private RecyclerView goodsList;
    private TextView stateText;

    /**
     * Refilled in place by the handler and never replaced; before the first reply it is empty, so
     * clicks do nothing until then.
     */
    private final List<GoodsBean> goods = new ArrayList<>();
    private GoodsAdapter adapter;

    /** what 1 carries the GETSPECIAL reply, whose "goods" are the special's products. */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // A reply that comes after the screen began finishing is dropped, so the views of a
            // closing activity are left alone.
            if (isFinishing()) {
                return;
            }
            // Any what other than 1 counts as a failure and shows the load-failed text, whatever
            // the message carries.
            if (msg.what == 1) {
                JSONArray array = ((JSONObject) msg.obj).optJSONArray("goods");
                // Cleared before parsing, so a reply without a "goods" array gives an empty grid
                // and the empty text rather than the previous products.
                goods.clear();
                if (array != null) {
                    List<GoodsBean> list = new Gson().fromJson(array.toString(), new TypeToken<List<GoodsBean>>() {
                    }.getType());
                    goods.addAll(list);
                }
                adapter.setGoods(goods);
                // The text is set to the empty message even while hidden; it only becomes visible
                // when zero goods came back.
                stateText.setVisibility(goods.isEmpty() ? View.VISIBLE : View.GONE);
                stateText.setText(R.string.str_mall_special_empty);
            } else {
                stateText.setVisibility(View.VISIBLE);
                stateText.setText(R.string.str_mall_load_failed);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mall_special);

        toolbar = (AppToolbar) findViewById(R.id.toolbar_activity_mall_special);
        goodsList = (RecyclerView) findViewById(R.id.rc_activity_mall_special);
        stateText = (TextView) findViewById(R.id.tv_activity_mall_special_state);

        toolbar.getTitleView().setText(getIntent().getStringExtra("title"));

        goodsList.setLayoutManager(new GridLayoutManager(this, 2));
        adapter = new GoodsAdapter(goods);
        adapter.setOnItemClickListener(this);
        goodsList.setAdapter(adapter);

        stateText.setVisibility(View.VISIBLE);
        stateText.setText(R.string.str_mall_loading);
        // The state text stays on loading until this task's reply reaches the handler, which gets
        // both outcomes.
        new LoadDetailTask(this, handler, getIntent().getStringExtra("action")).start();
    }

    @Override
    public void onItemClick(View view, int pos) {
        // The range check turns a position that does not index the current goods list into a
        // no-op.
        if (pos >= 0 && pos < goods.size()) {
            ProductDetailActivity.start5(this, goods.get(pos).getGoods_id(), goods.get(pos).getSource());
        }
    }
}
