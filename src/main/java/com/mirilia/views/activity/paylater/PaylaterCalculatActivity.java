/*
 * Shows a waiting screen while the user's plaid state is checked, then moves on according to that
 * state. onCreate reads the starting state from the launching intent, binds views and click
 * handlers, and shows the matching panel. While the state is 2 or lower, pollHandler loads the
 * profile after 30 seconds and then every 15 seconds. It stops when a reply reports state 3, which
 * opens PaylaterServiceAddActivity, or state 4, which shows the fail panel. The buttons can
 * instead send an order request, and finishHandler closes the screen when its reply arrives. Each
 * exit sends the "patlater_finish" broadcast first.
 */
package com.mirilia.views.activity.paylater;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.mirilia.activity.R;
import com.mirilia.views.activity.base.MangerActivity;
import com.mirilia.webservice.task2.LoadOrderTask;
import com.mirilia.webservice.task2.LoadProfileTask;

import org.json.JSONObject;

public class PaylaterCalculatActivity extends MangerActivity {
    private RelativeLayout loadingLayout,loadingSuccessLayout,loadingFailLayout;
    private ImageView loadingImage;
    private Button successButton,nextButton,failButton;
    /**
     * Current plaid state. It starts at 2 and is overwritten by the intent extra, by button clicks
     * (5 or 1) and by each profile reply. The handlers branch on whatever value it holds when a
     * reply arrives.
     */
    private int plaidState = 2;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paylater_calculat);
        this.plaidState = getIntent().getIntExtra("plaid_state", 2);

        bindViews();

        bindClicks();

        updateStepVisibility();

        // Polling only starts for states up to 2; a screen opened at 3 or 4 just shows its panel
        // and waits for a button.
        if(this.plaidState <= 2) {
            // Message 1001 triggers a profile load; the first is delayed 30 seconds, and each
            // later one is rescheduled 15 seconds after the previous.
            pollHandler.sendEmptyMessageDelayed(1001,
                    30000L);
        }

    }

    private void bindClicks() {
        this.successButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // State 5 is sent with the order request and is checked again by finishHandler,
                // where it selects opening PaylaterServiceAddActivity.
                plaidState = 5;
                new LoadOrderTask(PaylaterCalculatActivity.this, finishHandler, plaidState + "").start();

            }
        });

        this.nextButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Removes pending polls so no further profile load is scheduled after the screen
                // closes.
                pollHandler.removeMessages(1001);
                Intent intent = new Intent();
                intent.setAction("patlater_finish");
                sendBroadcast(intent);
                PaylaterCalculatActivity.this.finish();
            }
        });

        this.failButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // State 1 is sent with the order request; when the reply arrives, finishHandler
                // only broadcasts and closes the screen.
                plaidState = 1;
                new LoadOrderTask(PaylaterCalculatActivity.this, finishHandler, plaidState + "").start();
            }
        });
    }

    /**
     * Shows exactly one of the three panels for states 2, 3 and 4; any other value leaves the
     * panels as the layout defines them.
     */
    private void updateStepVisibility() {
        switch (this.plaidState){
            case 2:
                this.loadingLayout.setVisibility(View.VISIBLE);
                this.loadingSuccessLayout.setVisibility(View.GONE);
                this.loadingFailLayout.setVisibility(View.GONE);
                break;
            case 3:
                this.loadingLayout.setVisibility(View.GONE);
                this.loadingSuccessLayout.setVisibility(View.VISIBLE);
                this.loadingFailLayout.setVisibility(View.GONE);
                break;
            case 4:
                this.loadingLayout.setVisibility(View.GONE);
                this.loadingSuccessLayout.setVisibility(View.GONE);
                this.loadingFailLayout.setVisibility(View.VISIBLE);
                break;
        }
    }

    private void bindViews() {
        this.loadingImage = findViewById(R.id.paylater_loading_iv);
        this.successButton = findViewById(R.id.success_button);
        this.nextButton = findViewById(R.id.next_button);
        this.failButton = findViewById(R.id.fail_button);
        this.loadingFailLayout = findViewById(R.id.loading_fail_layout);
        this.loadingSuccessLayout = findViewById(R.id.loading_success_layout);
        this.loadingLayout = findViewById(R.id.loading_layout);
        // Plays the loading drawable as an animated GIF through Glide, caching its source data on
        // disk.
        com.bumptech.glide.Glide.with(this).load(Integer.valueOf(R.drawable.paylater_loading)).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(this.loadingImage);
    }

    /**
     * Handles the order request's reply: on message 1 it acts on the state the button set, and
     * other messages or states do nothing.
     */
    private Handler finishHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 1:
                    // Reads the field when the reply arrives, so a profile reply handled in
                    // between also decides which branch runs.
                    switch (plaidState){
                        case 1:
                            Intent intent = new Intent();
                            intent.setAction("patlater_finish");
                            sendBroadcast(intent);
                            PaylaterCalculatActivity.this.finish();
                            break;
                        case 5:
                            Intent intentAdd = new Intent();
                            intentAdd.setAction("patlater_finish");
                            sendBroadcast(intentAdd);
                            Intent intent1 = new Intent(PaylaterCalculatActivity.this,PaylaterServiceAddActivity.class);
                            startActivity(intent1);
                            PaylaterCalculatActivity.this.finish();
                            break;
                    }
                    break;
            }
        }
    };

    /**
     * Polls the plaid state (message 1001) and reacts to the loaded profile (message 1).
     */
    private Handler pollHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 1001:
                    // The task is given this same handler, and its result is read below as message
                    // 1 with a JSONObject in obj.
                    new LoadProfileTask(PaylaterCalculatActivity.this,pollHandler).start();
                    // Reschedules itself, so polling continues until pending 1001 messages are
                    // removed.
                    pollHandler.sendEmptyMessageDelayed(1001,15000L);
                    break;
                case 1:
                    JSONObject user = (JSONObject) msg.obj;
                    // optInt yields 0 when the key is missing, which matches neither case below
                    // and leaves polling running.
                    plaidState = user.optInt("PlaidState");
                    switch (plaidState) {
                        case 3:
                            // Cancels the next scheduled poll before leaving the screen.
                            pollHandler.removeMessages(1001);
                            Intent intent = new Intent();
                            intent.setAction("patlater_finish");
                            sendBroadcast(intent);
                            Intent intentAct = new Intent(PaylaterCalculatActivity.this, PaylaterServiceAddActivity.class);
                            startActivity(intentAct);
                            PaylaterCalculatActivity.this.finish();
                            break;
                        case 4:
                            pollHandler.removeMessages(1001);
                            // Switches panels directly rather than through updateStepVisibility,
                            // so the success panel's visibility is not touched.
                            loadingLayout.setVisibility(View.GONE);
                            loadingFailLayout.setVisibility(View.VISIBLE);
                            break;
                    }
                    break;
            }
        }
    };


    /**
     * disabled the back button event
     */
    @Override
    public void onBackPressed() {

    }


}
