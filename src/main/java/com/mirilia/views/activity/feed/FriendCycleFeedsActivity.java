/*
 * Hosts a MomentsFragment declared in the layout and keeps this activity registered in
 * ActivityStack from onCreate until onDestroy. If the launch intent carries a serialized Feed
 * under "feed", the feed is handed to the fragment as a pending feed. The on-screen back button
 * and the system back key both finish the screen with the same right slide-out animation.
 */
package com.mirilia.views.activity.feed;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.mirilia.activity.R;
import com.mirilia.model.feed.Feed;
import com.mirilia.views.activity.base.ActivityStack;
import com.mirilia.views.activity.base.MangerFragmentActivity;
import com.mirilia.views.fragments.MomentsFragment;

public class FriendCycleFeedsActivity extends MangerFragmentActivity {
    private TextView backButton;
    private MomentsFragment feedsFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.friend_cycle_feeds_layout);
        // Registration here is paired with removeActivity in onDestroy, so the stack holds this
        // screen only while it exists.
        ActivityStack.getInstance().addActivity(this);
        backButton = (TextView) findViewById(R.id.back_btn);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.push_not_move, R.anim.push_right_out);
            }
        });
        // The fragment comes from the inflated layout, so this lookup depends on setContentView
        // having run above.
        feedsFragment = (MomentsFragment)getSupportFragmentManager().findFragmentById(R.id.fragment_feeds);
        Feed feed = (Feed) getIntent().getSerializableExtra("feed");
        // Without a "feed" extra the fragment is left as it is.
        if(feed != null) {
            feedsFragment.addPendingFeed(feed);
        }
    }

    @Override
    protected void onDestroy() {
        ActivityStack.getInstance().removeActivity(this);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        // overridePendingTransition takes effect only when it is called right after finish, so
        // this order is needed for the custom exit animation.
        overridePendingTransition(R.anim.push_not_move, R.anim.push_right_out);
    }
}
