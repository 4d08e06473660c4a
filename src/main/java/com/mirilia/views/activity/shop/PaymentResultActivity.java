/*
 * Shows whether a payment succeeded, decided only by whether the intent carried a non-empty
 * "order_num" extra. On success it shows the paid amount from "amount_pay" and the order number,
 * and the action row opens the coupon order list. On failure those two lines are hidden and the
 * action row just closes the screen. The back arrow and the Back key close the screen with the
 * same slide-out animation.
 */
package com.mirilia.views.activity.shop;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mirilia.activity.R;
import com.mirilia.utils.text.StringUtils;
import com.mirilia.views.activity.base.MangerActivity;
import com.mirilia.views.activity.order.CouponOrderListActivity;

/**
 * 支付状态界面
 */
public class PaymentResultActivity extends MangerActivity {
	private TextView backView;
	private RelativeLayout doLayout;
	private ImageView resultImage;
	private TextView resultText;
	private TextView doText;
	private TextView amountText;
	private TextView orderNumText;
	
	private String orderNum;
	private String amountPay;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.payment_result_activity);
        initViews();
    }
    
    private void initViews(){
    	// The extras are read before the views they fill. amountPay is shown exactly as given,
    	// with no formatting.
    	orderNum = getIntent().getStringExtra("order_num");
    	amountPay = getIntent().getStringExtra("amount_pay");
    	backView = (TextView) findViewById(R.id.tv_back);
    	doLayout = (RelativeLayout) findViewById(R.id.rl_do);
    	resultImage = (ImageView) findViewById(R.id.img_result);
    	resultText = (TextView) findViewById(R.id.tv_result);
    	doText = (TextView) findViewById(R.id.tv_do);
    	amountText = (TextView) findViewById(R.id.tv_amount_pay);
    	orderNumText = (TextView) findViewById(R.id.tv_order_num);
    	
    	// A non-empty order number alone selects the success layout; the amount is not checked.
    	if (!StringUtils.isEmpty(orderNum)) {
    		//支付成功
    		resultImage.setImageResource(R.drawable.pay_succ);
    		resultText.setText(R.string.payment_succeeded);
    		doText.setText(R.string.order_request);
    		amountText.setText(getResources().getString(R.string.amount_pay) + " " + amountPay);
    		orderNumText.setText(getResources().getString(R.string.order_num) + " " + orderNum);
		}else {
			//支付失败
	    	resultImage.setImageResource(R.drawable.pay_fail);
	    	resultText.setText(R.string.payment_fail);
	    	doText.setText(R.string.pay_retry);
	    	amountText.setVisibility(View.GONE);
	    	orderNumText.setVisibility(View.GONE);
		}
    	
    	backView.setOnClickListener(clickListener);
    	doLayout.setOnClickListener(clickListener);
    }
    
	/**
	 * A single listener handles the back arrow and the action row, chosen by view id. It checks
	 * orderNum again so that the action matches the result shown.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tv_back:
				finish();
				overridePendingTransition(R.anim.push_not_move, R.anim.push_right_out);
				break;
			case R.id.rl_do:
				if(!StringUtils.isEmpty(orderNum)) {
					Intent intent = new Intent();
					intent.setClass(PaymentResultActivity.this, CouponOrderListActivity.class);
					// Opens the order list without flags, unlike the result screen's button, and
					// finish keeps this screen from reappearing on Back.
					startActivity(intent);
					finish();
					overridePendingTransition(R.anim.push_left_in, R.anim.push_not_move);
				}else {
					finish();
					overridePendingTransition(R.anim.push_not_move, R.anim.push_right_out);
				}
				break;
			default:
				break;
			}
		}
	};
    
    /**
     * Calls the default back handling and then finish with the same slide-out animation as the
     * back arrow.
     */
    public void onBackPressed(){
    	super.onBackPressed();
    	finish();
    	overridePendingTransition(R.anim.push_not_move, R.anim.push_right_out);
	}

}
