/*
 * Click listener that opens the message detail screen for one user. It passes the stored uid,
 * name, head picture and distance flag as extras, then requests a slide-in transition.
 */
package com.mirilia.views.common.listeners;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.mirilia.activity.R;
import com.mirilia.views.activity.message.MessageDetailActivity;

public class MessageStarter implements View.OnClickListener {
    private Activity activity;
    private String uid;
    private String name;
    private String headPic;
    /**
     * The initializer is overwritten by the constructor, so the value passed in always decides.
     */
    private boolean showDistance = true;

    public MessageStarter(Activity activity, String uid, String name, String headPic, boolean showDistance) {
        this.activity = activity;
        this.uid = uid;
        this.name = name;
        this.headPic = headPic;
        this.showDistance = showDistance;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, MessageDetailActivity.class);
        // These extra keys must match the ones MessageDetailActivity reads.
        intent.putExtra("uid", uid);
        intent.putExtra("name", name);
        intent.putExtra("headpic", headPic);
        intent.putExtra("showDistance", showDistance);
        activity.startActivity(intent);
        // When the activity is embedded in a parent activity, the transition is requested on the
        // parent; otherwise it is requested on this activity.
        if(activity.getParent() != null) {
            activity.getParent().overridePendingTransition(R.anim.push_left_in, R.anim.push_not_move);
        } else {
            activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_not_move);
        }
    }
}
