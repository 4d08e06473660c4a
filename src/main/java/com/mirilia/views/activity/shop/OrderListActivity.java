/*
 * Order menu screen: two entries open the coupon order list and the hotel order list, and a back
 * entry closes the screen. The time the screen stays in the foreground is measured from onResume
 * to onPause and reported through LogReporter under action id 121 with the current contact's uid.
 */
package com.mirilia.views.activity.shop;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.mirilia.activity.R;
import com.mirilia.constant.CSConstants;
import com.mirilia.utils.log.LogObj;
import com.mirilia.utils.log.LogReporter;
import com.mirilia.views.activity.base.MangerActivity;
import com.mirilia.views.activity.order.CouponOrderListActivity;
import com.mirilia.views.activity.ota.HotelOrderListActivity;

public class OrderListActivity extends MangerActivity implements View.OnClickListener {

    /**
     * Set when the activity is created and reset in every onResume, so each onPause reports only
     * the most recent visible stretch.
     */
    long startTime = System.currentTimeMillis();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lctivity_orderlist);
        findViewById(R.id.order_ota_layout).setOnClickListener(this);
        findViewById(R.id.order_layout).setOnClickListener(this);
        findViewById(R.id.tv_back).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.order_layout:
                Intent intent = new Intent(OrderListActivity.this,
                        CouponOrderListActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.push_left_in,
                        R.anim.push_not_move);
                break;
            case R.id.order_ota_layout:
                // Reuses the intent variable declared in the previous case, which is possible
                // because all cases share one switch scope.
                intent = new Intent(OrderListActivity.this, HotelOrderListActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.push_left_in,
                        R.anim.push_not_move);
                break;
            case R.id.tv_back:
                finish();
                break;

            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Duration is end minus start in milliseconds; for example, a start of 1500 and an end of
        // 4500 give 3000.
        long endTime = System.currentTimeMillis();
        LogObj.LogDetail logDetail = new LogObj.LogDetail();
        logDetail.setActid(121);
        // Reads the uid from CSConstants.contact, so a contact must already be set whenever this
        // screen pauses.
        logDetail.setUid(CSConstants.contact.getUid());
        logDetail.setTtm(endTime - startTime);
        logDetail.setStm(startTime);
        logDetail.setEtm(endTime);
        LogReporter.report(getApplicationContext(), logDetail);
    }

    @Override
    protected void onResume() {
        super.onResume();
        startTime = System.currentTimeMillis();
    }
}
