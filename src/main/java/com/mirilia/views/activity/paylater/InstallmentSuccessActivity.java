/*
 * Confirms a finished installment by showing the amount from the money extra and offering a share
 * button. The system back key and the toolbar back action do nothing. The toolbar's right action
 * is the only code here that finishes the activity. It first posts a PayMessageEvent on the
 * default EventBus and broadcasts fenqi_success, which closes CurrentBillsActivity.
 */
package com.mirilia.views.activity.paylater;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirilia.activity.R;
import com.mirilia.model.paylater.PayMessageEvent;
import com.mirilia.views.activity.base.MangerActivity;
import com.mirilia.views.activity.share.ShareReferFriendActivity;
import com.mirilia.views.common.toolbar.AppToolbar;

import org.greenrobot.eventbus.EventBus;

public class InstallmentSuccessActivity extends MangerActivity {
    private AppToolbar toolbar;
    private TextView moneyText;
    private String money = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_installment_success);
        // With no money extra this is null, and the concatenation in initViews then shows "$null".
        money = getIntent().getStringExtra("money");
        initViews();
        bindListeners();
    }

    private ImageView shareImage;

    private void bindListeners() {
        shareImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareReferFriendActivity.launch(InstallmentSuccessActivity.this);
            }
        });
        toolbar.setToolbarListener(new AppToolbar.ToolbarListener() {
            @Override
            public void onBackClick() {

            }

            @Override
            public void onRightClick() {
                // Notify listeners that the installment finished, then close the flow
                EventBus.getDefault().post(new PayMessageEvent());
                Intent intent = new Intent();
                intent.setAction("fenqi_success");
                sendBroadcast(intent);
                finish();
            }

            @Override
            public void onTitleClick() {

            }
        });
    }

    private void initViews() {
        toolbar = (AppToolbar) findViewById(R.id.toolbar_link);
        moneyText = (TextView) findViewById(R.id.fenqi_money_tv);
        moneyText.setText("$" + money);
        shareImage = (ImageView) findViewById(R.id.goto_share_iv);

    }

    @Override
    public void onBackPressed() {

    }
}
