/*
 * Shows a static screen from the activity_preferentialregulation layout whose only behaviour is
 * closing when the iv_back view is tapped. onCreate inflates the layout, looks up that view, runs
 * an empty data step, then attaches the shared click listener, so the lookup has to come before
 * the listener is set.
 */
package com.mirilia.views.activity.shop;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.mirilia.activity.R;
import com.mirilia.views.activity.base.BaseImageLoadActivity;

/**
 * <优惠条件>
 */
public class PreferentialregulationActivity extends BaseImageLoadActivity {
    private TextView backView;

    BackClickListener backListener = new BackClickListener();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preferentialregulation);
        initViews();
        initData();
        setupListeners();
    }

    private void setupListeners() {
        // 返回按钮监听
        backView.setOnClickListener(backListener);
    }

    private void initData() {
    }

    private void initViews() {
        backView = (TextView) findViewById(R.id.iv_back);
    }

    class BackClickListener implements View.OnClickListener{

        @Override
        public void onClick(View view) {
            // Dispatches on the view id, so this listener finishes the screen only for iv_back and
            // ignores any other view it might be attached to.
            switch (view.getId()) {
                case R.id.iv_back:
                    finish();
                    break;
            }
        }
    }
}
