/*
 * Shows a list of ConvertBean choices and returns the tapped one to the screen that opened it.
 * start passes the list as a serializable extra and launches with startActivityForResult. onCreate
 * reads the list back, and the same list feeds the adapter and the click lookup. A tap sends the
 * item back under the key "ConvertBean" with RESULT_OK. Closing or pressing back finishes without
 * setting a result.
 */
package com.mirilia.views.activity.gold;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.mirilia.activity.R;
import com.mirilia.model.gold.ConvertBean;
import com.mirilia.views.activity.base.MangerActivity;
import com.mirilia.views.adapters.gold.GoldConvertAdapter;

import java.io.Serializable;
import java.util.List;

public class ChooseWalletActivity extends MangerActivity {
    private ImageView closeButton;
    private RecyclerView recyclerView;

    private GoldConvertAdapter adapter;
    private List<ConvertBean> wallets;

    public static void start(Activity context, int requestcCode, List<ConvertBean> source) {
        Intent intent = new Intent(context, ChooseWalletActivity.class);
        Bundle bundle = new Bundle();
        // The list object must itself implement Serializable, such as an ArrayList, or this cast
        // throws ClassCastException.
        bundle.putSerializable("list", (Serializable) source);
        intent.putExtras(bundle);
        context.startActivityForResult(intent, requestcCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getExtras is non-null only when the screen is launched through start, which always puts
        // the list bundle.
        wallets = (List<ConvertBean>) getIntent().getExtras().getSerializable("list");
        initViews();
        initListeners();
    }

    private void initViews() {
        setContentView(R.layout.activity_gold_choose_wallet);
        // Called after setContentView so the window spans the full width but takes only as much
        // height as its content needs.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        closeButton = (ImageView) findViewById(R.id.iv_choose_wallet);
        recyclerView = (RecyclerView) findViewById(R.id.rc_choose_wallet);
    }

    private void initListeners() {
        adapter = new GoldConvertAdapter(wallets);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        adapter.setOnItemClickListener(new GoldConvertAdapter.OnConvertClickListener() {

            @Override
            public void onItemClick(int position) {
                Intent data = new Intent();
                Bundle bundle = new Bundle();
                // position indexes the same wallets list that was handed to the adapter, so the
                // returned bean is the one that was tapped.
                bundle.putSerializable("ConvertBean", (Serializable) wallets.get(position));
                data.putExtras(bundle);
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        finish();
    }

}
