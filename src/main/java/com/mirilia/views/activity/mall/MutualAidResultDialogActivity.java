/*
 * Full-screen result page with two buttons: the more icon returns RESULT_OK before going back, and
 * the back icon goes back without setting a result.
 */
package com.mirilia.views.activity.mall;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirilia.activity.R;
import com.mirilia.views.activity.base.MangerActivity;

public class MutualAidResultDialogActivity extends MangerActivity {

    private ImageView moreIv;
    private ImageView mutualAidImage;
    private TextView titleTv;
    private TextView tipsTv;
    private ImageView backIv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mall_mutual_aid_result);
        // Minus one is MATCH_PARENT, so the window fills the screen in both directions.
        getWindow().setLayout(-1, -1);

        bindViews();
    }


    private void bindViews() {
        moreIv = (ImageView) findViewById(R.id.more_iv);
        backIv = (ImageView) findViewById(R.id.back_iv);
        moreIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK);
                onBackPressed();
            }
        });
        backIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves the result unset, so the caller receives the Activity default.
                onBackPressed();
            }
        });
        mutualAidImage = (ImageView) findViewById(R.id.iv_activity_mall_mutual_aid);
        titleTv = (TextView) findViewById(R.id.tv_activity_mall_mutual_aid_title);
        tipsTv = (TextView) findViewById(R.id.tv_activity_mall_mutual_aid_tips);
    }

}
