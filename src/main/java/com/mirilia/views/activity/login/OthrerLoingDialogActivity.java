/*
 * Shows a dialog-style screen from the exit_dialog layout whose only way out is to end the whole
 * session. A tap on the layout, a tap on the exit button, a touch the views leave unhandled, or
 * the back key each do the same four steps: finish every activity held by ActivityStack, broadcast
 * "android.intent.action.finish", log out through LogoutHelper and finish this screen. Only the
 * order of finishing this screen within those steps and the debug log tag differ between the
 * handlers.
 */
package com.mirilia.views.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;

import com.mirilia.activity.R;
import com.mirilia.utils.LogoutHelper;
import com.mirilia.utils.log.LogHelper;
import com.mirilia.views.activity.base.ActivityStack;
import com.mirilia.views.activity.base.MangerActivity;

public class OthrerLoingDialogActivity extends MangerActivity{
    private LinearLayout mLinearLayout;
    private Button mButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.exit_dialog);
        mLinearLayout = (LinearLayout) findViewById(R.id.exit_layout);
        mButton = (Button) findViewById(R.id.exit_btn);
        // The listener sits on the outer layout, so a tap on the layout area ends the session just
        // like the exit button does.
        mLinearLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                ActivityStack.getInstance().finishAll();
                Intent intent = new Intent();
                // PassWordSettingActivity sends this same custom action after a password change,
                // so any receiver registered for it reacts to both screens.
                intent.setAction("android.intent.action.finish");
                sendBroadcast(intent);
                LogoutHelper.logout(OthrerLoingDialogActivity.this);
                LogHelper.logDebug("ExitAppUtil","OthrerLoingDialogActivity layout exitApp");

            }
        });
        mButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                LogHelper.logDebug("ExitAppUtil","OthrerLoingDialogActivity exit_btn exitApp");
                ActivityStack.getInstance().finishAll();
                Intent intent = new Intent();
                intent.setAction("android.intent.action.finish");
                sendBroadcast(intent);
                LogoutHelper.logout(OthrerLoingDialogActivity.this);
                finish();
            }
        });
    }

    /**
     * Returns true for every event it receives, so the first touch event no child view consumes is
     * enough to end the session.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event){
        ActivityStack.getInstance().finishAll();
        Intent intent = new Intent();
        intent.setAction("android.intent.action.finish");
        sendBroadcast(intent);
        finish();
        LogoutHelper.logout(OthrerLoingDialogActivity.this);
        LogHelper.logDebug("ExitAppUtil","OthrerLoingDialogActivity onTouchEvent exitApp");
        return true;
    }
    @Override
    public void onBackPressed() {
        LogHelper.logDebug("ExitAppUtil","OthrerLoingDialogActivity onBackPressed exitApp");
        finish();
        ActivityStack.getInstance().finishAll();
        Intent intent = new Intent();
        intent.setAction("android.intent.action.finish");
        sendBroadcast(intent);
        LogoutHelper.logout(OthrerLoingDialogActivity.this);
        // Runs the default back handling only after the session has already been torn down above.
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
