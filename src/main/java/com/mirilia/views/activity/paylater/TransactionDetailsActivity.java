/*
 * Shows one record passed in through the intent on a details screen. start packs the bean under
 * the key "bean" and onCreate reads it back, finds the views, fills them and makes the toolbar
 * back button close the screen.
 */
package com.mirilia.views.activity.paylater;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.mirilia.activity.R;
import com.mirilia.model.paylater.CodePasswordRefillBean;
import com.mirilia.views.activity.base.MangerActivity;
import com.mirilia.views.common.toolbar.AppToolbar;

/**
 * 交易详情
 */

public class TransactionDetailsActivity extends MangerActivity {

    /**
     * onCreate reads the bean back with getSerializableExtra under the same "bean" key, so the two
     * keys must stay in step or bean arrives null.
     */
    public static void start(Context context, CodePasswordRefillBean item) {
        Intent starter = new Intent(context, TransactionDetailsActivity.class);
        starter.putExtra("bean", item);
        context.startActivity(starter);
    }

    private AppToolbar toolbar;
    private TextView transactionNoView;
    private TextView refillTimeView;
    private TextView balanceView;
    private TextView amountView;
    private TextView unitView;
    private CodePasswordRefillBean bean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transaction_details);
        bean = (CodePasswordRefillBean) getIntent().getSerializableExtra("bean");
        // initViews must run first because bindData and setupToolbar both use the view fields it
        // fills; a null bean only skips binding, and the toolbar still works.
        initViews();
        bindData();
        setupToolbar();
    }

    private void bindData() {
        // With no bean, every text view keeps whatever its layout shows.
        if (bean != null) {
            transactionNoView.setText(bean.getTransaction_no());
            refillTimeView.setText(bean.getRefill_time());
            // Balance and unit are joined by one space, so a balance of 12.5 with unit g shows
            // "12.5 g"; the unit also gets its own view below.
            balanceView.setText(bean.getBalance() + " " + bean.getUnit());
            amountView.setText(bean.getAmount());
            unitView.setText(bean.getUnit());
        }
    }

    private void setupToolbar() {
        toolbar.setToolbarListener(new AppToolbar.ToolbarListener() {
            @Override
            public void onBackClick() {
                finish();
            }

            @Override
            public void onRightClick() {

            }

            @Override
            public void onTitleClick() {

            }
        });
    }

    private void initViews() {
        transactionNoView = findViewById(R.id.id_tv);
        refillTimeView = findViewById(R.id.time_tv);
        balanceView = findViewById(R.id.banlance_tv);
        amountView = findViewById(R.id.money_tv);
        unitView = findViewById(R.id.money_unit_tv);
        toolbar = ((AppToolbar) findViewById(R.id.toolbar_gold_ay_assets_detail));
    }
}
