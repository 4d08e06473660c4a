/*
 * Shows the notice list limited to recent notices from strangers, reusing NoticeListActivity's
 * screen and update handler. loadNotices fills the inherited notices field from noticeStore.
 * refreshList reloads it, then posts message code 5 to updateHandler so the list can be updated
 * there.
 */
package com.mirilia.views.activity.feed;

import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;

import com.mirilia.activity.R;
import com.mirilia.provider.DBNotice;

import java.util.List;

public class StrangerNoticeListActivity extends NoticeListActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
    }

    @Override
    protected List<DBNotice> loadNotices() {
        notices = noticeStore.getRecentStrangerNotices();
        return notices;
    }

    @Override
    protected void refreshList() {
        loadNotices();
        Message message = updateHandler.obtainMessage();
        message.what = 5;
        updateHandler.sendMessage(message);
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first back press finishes the screen with a right-slide animation and is marked as
        // handled.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            StrangerNoticeListActivity.this.finish();
            overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
