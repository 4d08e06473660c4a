/*
 * Click listener that opens the expression list screen. It passes the stored praise list as a
 * Serializable extra and then requests a slide-in transition on the parent activity if there is
 * one, or else on this activity.
 */
package com.mirilia.views.common.listeners;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.mirilia.activity.R;
import com.mirilia.model.feed.Praise;
import com.mirilia.views.activity.feed.AllExpressionActivity;

import java.io.Serializable;
import java.util.List;

public class PraiseListClickListener implements View.OnClickListener {
    private Activity activity;
    private List<Praise> praises;

    public PraiseListClickListener(Activity activity, List<Praise> praises) {
        this.activity = activity;
        this.praises = praises;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(activity, AllExpressionActivity.class);
        // The cast requires the list object itself to be Serializable, such as an ArrayList, or it
        // throws ClassCastException. Its elements must also be serializable for the extra to be
        // delivered.
        intent.putExtra("praiseList",(Serializable)praises);
        activity.startActivity(intent);
        // An embedded activity requests the transition through its parent.
        if(activity.getParent() != null) {
            activity.getParent().overridePendingTransition(R.anim.push_left_in, R.anim.push_not_move);
        } else {
            activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_not_move);
        }
    }
}
