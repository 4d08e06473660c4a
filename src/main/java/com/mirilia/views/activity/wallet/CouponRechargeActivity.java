/*
 * Shows a card-voucher screen with two tabs, voucher and recharge. The voucher tab forwards the
 * InvitationEvent received under the "Event" extra to YelpCouponActivity, and the recharge tab
 * opens IPointRechargeActivity with no extras.
 */
package com.mirilia.views.activity.wallet;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.mirilia.activity.R;
import com.mirilia.model.shop.InvitationEvent;
import com.mirilia.views.activity.base.MangerActivity;
import com.mirilia.views.activity.recharge.IPointRechargeActivity;
import com.mirilia.views.activity.shop.YelpCouponActivity;
import com.mirilia.views.common.toolbar.TitleBar;

public class CouponRechargeActivity extends MangerActivity{

	private TitleBar toolbar;
	/**
	 * Stays null when the launching intent has no "Event" extra, and that null is then forwarded
	 * unchanged by the voucher tab.
	 */
	private InvitationEvent event = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_coupon_recharge);
		initViews();	
		// Read after initViews, which is fine because the listener reads this field only when a
		// tab is tapped, not when it is registered.
		event = (InvitationEvent) this.getIntent().getSerializableExtra("Event");
	}
	
	private void initViews(){
		toolbar = new TitleBar(this, false);
		toolbar.setTitle(R.string.card_voucher);
		findViewById(R.id.ll_voucher_tab).setOnClickListener(tabClickListener);
		findViewById(R.id.ll_recharge_tab).setOnClickListener(tabClickListener);
	}
	
	/**
	 * One listener serves both tabs and picks the target screen by the clicked view's id; ids
	 * other than the two tabs do nothing.
	 */
	View.OnClickListener tabClickListener = new View.OnClickListener() {
	    @Override
	    public void onClick(View v) {
	        switch (v.getId()) {
	        case R.id.ll_voucher_tab:
				Intent intent =new Intent(CouponRechargeActivity.this,YelpCouponActivity.class);
				intent.putExtra("Event", event);
				startActivity(intent);
				// Slides the new screen in from the left while this one stays still.
				overridePendingTransition(R.anim.push_left_in, R.anim.push_not_move);
	        	break;
	        case R.id.ll_recharge_tab:
				Intent intent2 = new Intent(CouponRechargeActivity.this, IPointRechargeActivity.class);
				startActivity(intent2);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_not_move);
	        	break;
	        }
	    }
	};
	
}
