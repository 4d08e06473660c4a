package com.mirilia.views.activity.paylater;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.mirilia.activity.R;
import com.mirilia.model.pay.CardBean;
import com.mirilia.views.activity.base.MangerActivity;
import com.mirilia.webservice.task2.QueryStatusTask;

import org.json.JSONObject;

/**
 * Pay-later application step after the friends were invited: the credit limit is worked out again
 * (SSN state 62). The screen polls the application state (QueryStatusTask) every 15 s and shows
 * the step given by "ssn_state" and then the outcome: 2 working out, 3 a limit was granted, 4 no
 * limit. On success it hands the card it was given ("bean") to the screen that pays
 * ("com.mirilia.card" with "card") and ends the application flow ("patlater_finish").
 */
public class PaylaterSSNCalculatActivity extends MangerActivity {
    private static final int MSG_POLL = 1001;
    private static final long POLL_DELAY = 15000L;

    private RelativeLayout loadingLayout, loadingSuccessLayout, loadingFailLayout;
    private Button successButton, failButton;
    private int ssnState = 2;
    private CardBean card;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paylater_ssn_calculat);
        ssnState = getIntent().getIntExtra("ssn_state", 2);
        card = (CardBean) getIntent().getSerializableExtra("bean");

        loadingLayout = (RelativeLayout) findViewById(R.id.loading_layout);
        loadingSuccessLayout = (RelativeLayout) findViewById(R.id.loading_success_layout);
        loadingFailLayout = (RelativeLayout) findViewById(R.id.loading_fail_layout);
        successButton = (Button) findViewById(R.id.success_button);
        failButton = (Button) findViewById(R.id.fail_button);
        successButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (card != null) {
                    Intent cardIntent = new Intent();
                    cardIntent.setAction("com.mirilia.card");
                    cardIntent.setPackage(getPackageName());
                    cardIntent.putExtra("card", card);
                    sendBroadcast(cardIntent);
                }
                Intent intent = new Intent();
                intent.setAction("patlater_finish");
                sendBroadcast(intent);
                finish();
            }
        });
        failButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        showStep();
        if (ssnState <= 2) {
            pollHandler.sendEmptyMessage(MSG_POLL);
        }
    }

    private void showStep() {
        loadingLayout.setVisibility(ssnState <= 2 ? View.VISIBLE : View.GONE);
        loadingSuccessLayout.setVisibility(ssnState == 3 ? View.VISIBLE : View.GONE);
        loadingFailLayout.setVisibility(ssnState == 4 ? View.VISIBLE : View.GONE);
    }

    /**
     * MSG_POLL asks for the state and queues the next ask; what 1 is QueryStatusTask's reply. A
     * granted state (2, 6, 21, 7) ends with success, a refused or still-low one (5, 61) with no
     * limit; 62 and the others keep the screen working out.
     */
    private Handler pollHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_POLL:
                    new QueryStatusTask(PaylaterSSNCalculatActivity.this, pollHandler).start();
                    pollHandler.sendEmptyMessageDelayed(MSG_POLL, POLL_DELAY);
                    break;
                case 1:
                    JSONObject data = (JSONObject) msg.obj;
                    switch (data.optInt("SsnState")) {
                        case 2:
                        case 6:
                        case 7:
                        case 21:
                            pollHandler.removeMessages(MSG_POLL);
                            ssnState = 3;
                            showStep();
                            break;
                        case 5:
                        case 61:
                            pollHandler.removeMessages(MSG_POLL);
                            ssnState = 4;
                            showStep();
                            break;
                    }
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        pollHandler.removeMessages(MSG_POLL);
        super.onDestroy();
    }
}
