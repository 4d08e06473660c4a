/*
 * Shows a full-screen prompt whose every way out does the same three things. Tapping the exit
 * layout or button, lifting a finger on the activity itself, or pressing back finishes this
 * activity, broadcasts the android.intent.action.finish action and logs the user out through
 * LogoutHelper.
 */
package com.mirilia.views.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.mirilia.activity.R;
import com.mirilia.utils.LogoutHelper;
import com.mirilia.views.activity.base.MangerActivity;

public class UpdateVersionDialogActivity extends MangerActivity {

    private LinearLayout exitLayout;
    private Button exitButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.exit_dialog);

        exitLayout = (LinearLayout) findViewById(R.id.exit_layout);
        exitButton = (Button) findViewById(R.id.exit_btn);

        exitLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                Intent intent = new Intent();
                // Receivers registered for this action can close themselves; all four exit paths
                // send the same action string.
                intent.setAction("android.intent.action.finish");
                sendBroadcast(intent);
                
                LogoutHelper.logout(UpdateVersionDialogActivity.this);
            }
        });
        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();

                Intent intent = new Intent();
                intent.setAction("android.intent.action.finish");
                sendBroadcast(intent);
                
                LogoutHelper.logout(UpdateVersionDialogActivity.this);
            }
        });

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only ACTION_UP triggers the exit, so a tap counts once the finger lifts; returning true
        // consumes every touch that the child views leave to the activity.
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            finish();
            Intent intent = new Intent();
            intent.setAction("android.intent.action.finish");
            sendBroadcast(intent);

            LogoutHelper.logout(UpdateVersionDialogActivity.this);
        }
        return true;
    }

    /**
     * 处理返回键退出应用
     */
    @Override
    public void onBackPressed() {
        finish();

        Intent intent = new Intent();
        intent.setAction("android.intent.action.finish");
        sendBroadcast(intent);
        
        LogoutHelper.logout(UpdateVersionDialogActivity.this);
        super.onBackPressed();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
