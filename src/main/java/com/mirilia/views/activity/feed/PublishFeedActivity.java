/*
 * Handles the back key on the feed publishing screen: with the tag panel open it closes the panel
 * and its keyboard and consumes the key, otherwise it calls discardAndExit before the default
 * handling.
 */
package com.mirilia.views.activity.feed;

import android.view.KeyEvent;

public class PublishFeedActivity extends PublishFeedBaseActivity {
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if(isTagPanelOpen)
            {
                tagFragment.hideKeyboard();
                hideTagPanel();
                return true;
            }
            else
            {
                // The key is not consumed here, so after discardAndExit it still goes to the
                // superclass handler.
                discardAndExit();
            }
        }

        return super.onKeyDown(keyCode,event);
    }
}
