/*
 * Shows a guide screen whose first text is formatted from the "title" extra, which is also shown
 * in the title bar. The left title button and the back key both close it with the same slide-out
 * animation.
 */
package com.mirilia.views.activity.contacts;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.mirilia.activity.R;
import com.mirilia.views.activity.base.BaseActivity;

public class FriendOperationGuideActivity extends BaseActivity {

    private TextView guideTextA;
    private TextView guideTextB;
    private String title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.friendoperationguide);
        // initData sets up the title bar before titleTextView is written, and title must be read
        // before initView formats it into the guide text.
        initData();
        Bundle bundle = this.getIntent().getExtras();
        if(bundle != null) {
            title = bundle.getString("title");
            titleTextView.setText(title);
        }
        initView();
    }

    @Override
    protected void initView() {
        guideTextA = (TextView) findViewById(R.id.guide_a_textview);
        guideTextB = (TextView) findViewById(R.id.guide_b_textview);

        guideTextA.setText(String.format(getResources().getString(R.string.friend_guide_a), title));
        leftTextView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.push_not_move , R.anim.push_right_out);
            }
        });
    }

    @Override
    protected void initData() {
        setTitleBar("", "");
    }

    @Override
    public void onBackPressed() {
        // Uses the same exit animation as the left title button.
        finish();
        overridePendingTransition(R.anim.push_not_move , R.anim.push_right_out);
        super.onBackPressed();
    }
}
