/*
 * Shows the status of a refund for an order, optionally limited to one coupon code. onCreate reads
 * "orderid" and an optional "coupon_code" from the intent and requests the refund details through
 * CouponOrderApi with request code 11. The reply arrives through the RequestCallback methods,
 * which switch to the UI thread. onSuccesful fills the card line, the deadline, the coupon rows,
 * the total and a two-step progress display from the returned Order. onResume and onPause mark the
 * start and end of each visit and report the time spent.
 */
package com.mirilia.views.activity.shop;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirilia.activity.R;
import com.mirilia.application.AppApplication;
import com.mirilia.constant.CSConstants;
import com.mirilia.callback.RequestCallback;
import com.mirilia.callback.ResponseData;
import com.mirilia.model.shop.BusinessTicket;
import com.mirilia.model.shop.CouponOrder;
import com.mirilia.model.shop.Order;
import com.mirilia.utils.AppUtils;
import com.mirilia.utils.ValidationUtils;
import com.mirilia.utils.text.StringUtils;
import com.mirilia.utils.log.LogObj;
import com.mirilia.utils.log.LogReporter;
import com.mirilia.views.activity.base.MangerActivity;
import com.mirilia.views.activity.order.CouponOrderListActivity;
import com.mirilia.views.common.util.ToastUtils;
import com.mirilia.webservice.shop.CouponOrderApi;
import com.mirilia.webservice.task.AddressBookDoc;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 申请退款结果
 */
public class OrderRefundResultActivity extends MangerActivity implements View.OnClickListener,RequestCallback {
	private Activity activity = this;
	private TextView backView;
	private TextView showText;
	private TextView totalMoneyView;
	private TextView numText;
	private TextView timeText;
	private LinearLayout numLayout;
	
	private LinearLayout numsLayout;
	private ImageView stepImage1;
	private TextView stepShowText1;
	private TextView stepOtherText1;
	private TextView stepTimeText1;
	private ImageView stepImage2;
	private TextView stepShowText2;
	private TextView stepOtherText2;
	private TextView stepTimeText2;
	private Button backOrdersButton;
	
	private AddressBookDoc addressBookDoc;
	private int userId;
	private String orderId;
	/**
	 * Overwritten in onCreate by the "coupon_code" intent extra.
	 */
	private String couponCode = "";
	
	private final int requestCode = 11;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_refund_result);
        addressBookDoc = AppApplication.getInstance(this).getAddressBookDoc();
        userId = addressBookDoc.getCurrentUid();
        initViews();
        
        orderId = getIntent().getStringExtra("orderid");
        couponCode = getIntent().getStringExtra("coupon_code");
        // Both branches make the same call; when no coupon code is given, an empty string is
        // passed instead. With no order id, no request is made and the screen keeps its layout
        // defaults.
        if(!StringUtils.isEmpty(orderId) && StringUtils.isEmpty(couponCode)){
        	CouponOrderApi OrderApi = new CouponOrderApi(this);
			OrderApi.loadRefundDetail(userId, orderId, "", requestCode);
        }else if(!StringUtils.isEmpty(orderId) && !StringUtils.isEmpty(couponCode)){
        	CouponOrderApi OrderApi = new CouponOrderApi(this);
			OrderApi.loadRefundDetail(userId, orderId, couponCode, requestCode);
        }
    }
    
    private void initViews(){
    	backView = (TextView) findViewById(R.id.tv_back);
    	backView.setOnClickListener(this);
    	
    	showText = (TextView)findViewById(R.id.tv_show);
    	totalMoneyView = (TextView)findViewById(R.id.tv_total_money);
    	numText = (TextView)findViewById(R.id.tv_num);
    	timeText = (TextView)findViewById(R.id.tv_time);
    	numLayout = (LinearLayout)findViewById(R.id.ll_num);
    	
    	numsLayout = (LinearLayout)findViewById(R.id.ll_nums);
    	stepImage1 = (ImageView)findViewById(R.id.img_liu_01);
    	stepShowText1 = (TextView)findViewById(R.id.tv_liu_01show);
    	stepOtherText1 = (TextView)findViewById(R.id.tv_liu_01other);
    	stepTimeText1 = (TextView)findViewById(R.id.tv_liu_01time);
    	
    	stepImage2 = (ImageView)findViewById(R.id.img_liu_02);
    	stepShowText2 = (TextView)findViewById(R.id.tv_liu_02show);
    	stepOtherText2 = (TextView)findViewById(R.id.tv_liu_02other);
    	stepTimeText2 = (TextView)findViewById(R.id.tv_liu_02time);
    	
    	backOrdersButton = (Button)findViewById(R.id.btn_back_myorders);
    	// Hidden here, and nothing shown in this class makes it visible again.
    	backOrdersButton.setVisibility(View.GONE);
    	backOrdersButton.setOnClickListener(this);
    	
    }
    
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_back:
			OrderRefundResultActivity.this.finish();
			overridePendingTransition(R.anim.push_not_move, R.anim.push_right_out);
			break;
		case R.id.btn_back_myorders:
			Intent intent = new Intent(activity, CouponOrderListActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);//不压栈销毁当前Activity的所有上层Activity栈 
			startActivity(intent);
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_not_move);
			break;
			
		default:
			break;
		}
		
	}
	
	/**
	 * Builds a read-only coupon row from the same layout the refund form uses, with the check
	 * image hidden and slightly smaller text.
	 */
	private View createCouponView(String couponCode){
		View selectView = getLayoutInflater().inflate(R.layout.coupon_refound_select_item, null);
		TextView numText = (TextView) selectView.findViewById(R.id.tv_serial_number);
		TextView numView = (TextView) selectView.findViewById(R.id.tv_number);
		numView.setTextSize(14);
		ImageView imgView=(ImageView) selectView.findViewById(R.id.img_tag);
		
		numText.setText(getString(R.string.code) + " ");
		numView.setText(couponCode);
		imgView.setVisibility(View.GONE);
		
		return selectView;
	}

	@Override
	public void onStart(int requestCode) {
	}

	@Override
	public void onNetErro(final int requestCode) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(requestCode == 11){
					ToastUtils.showToast(activity, getString(R.string.str_common_network_fail));
				}
			}
		});
	}

	@Override
	public void onDataParseErro(final int requestCode) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(requestCode == 11){
					ToastUtils.showToast(activity, R.string.data_parse_erro);
				}
			}
		});
	}

	@Override
	public void onSuccesful(final int requestCode, final ResponseData<?> response) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(requestCode == 11){
					// The reply data is cast to Order. If it is null, the screen is left
					// untouched.
					Order refundOrder = (Order)response.getData();
					if(refundOrder != null){
						SimpleDateFormat smt = new SimpleDateFormat("dd.MM.yyyy");
						// The card line is shown only when the last four digits are present and
						// are not the literal text "null" in any letter case; otherwise the whole
						// row is hidden.
						if(!TextUtils.isEmpty(refundOrder.getCredit_last4()) && !"null".equals(refundOrder.getCredit_last4().toLowerCase())){
							numText.setText(getString(R.string.credit_card)+"(****"+refundOrder.getCredit_last4()+")");
						}else{
							numLayout.setVisibility(View.GONE);
						}
						// The refund deadline is the order date plus 7 days in milliseconds
						// (604,800,000). order_date is used here directly as milliseconds, while
						// the refund timestamps below are multiplied by 1000.
						timeText.setText(getString(R.string.order_refund_before_date, smt.format(new Date(refundOrder.getOrder_date() + 7*24*60*60*1000L))));
						
						// Cleared first so that a repeated reply does not duplicate the rows.
						numsLayout.removeAllViews();
						List<CouponOrder> couponOrderList = refundOrder.getCouponList();
						if(!ValidationUtils.isEmpty(couponOrderList)){
							for (int i = 0; i < couponOrderList.size(); i++) {
								numsLayout.addView(createCouponView(couponOrderList.get(i).getCoupon_code()));
							}
							
							// The total is the first coupon's act price divided by 100, times the
							// number of coupons: 1250 with 3 coupons gives 12.5 × 3 = 37.5. The
							// currency comes from the first coupon's ticket, and with no ticket
							// the total is left unset.
							BusinessTicket businessTicket = couponOrderList.get(0).getCoupon();
							if(businessTicket != null){
								Log.i("tv_total_money", "size="+couponOrderList.size() + "; Act_price=" + couponOrderList.get(0).getAct_price()/100.0F);
								totalMoneyView.setText(businessTicket.getShow_currency()+ AppUtils.formatTwoDecimals(couponOrderList.get(0).getAct_price()/100.0F*couponOrderList.size()));
							}
						}
						
						int refundState = refundOrder.getOrder_state();
						SimpleDateFormat smt2 = new SimpleDateFormat("dd.MM.yyyy, HH:mm");
						// State 4 shows step one as under review, timed at the apply time. States
						// 5 and 6 display the same: step one approved at the review time and step
						// two marked as sent. Any other state keeps the layout defaults.
						switch (refundState) {
						case 4:
							
							showText.setText(R.string.under_review);
							stepShowText1.setText( getString(R.string.under_review)+"...");
							if(!ValidationUtils.isEmpty(couponOrderList)){
								// The refund timestamps are in seconds, so they are multiplied by
								// 1000 for Date.
								stepTimeText1.setText( smt2.format(new Date(couponOrderList.get(0).getRefund_apply()*1000L)));
							}
							break;
						case 5:
						case 6:
							showText.setText(R.string.refund_sent);
							stepShowText1.setText(R.string.refund_approved);
							if(!ValidationUtils.isEmpty(couponOrderList)){
								stepTimeText1.setText( smt2.format(new Date(couponOrderList.get(0).getRefund_review()*1000L)));
							}
							stepImage2.setImageResource(R.drawable.ic_order_check);
							stepShowText2.setText(R.string.refund_sent);
							stepShowText2.setTextColor(getResources().getColor(R.color.title_bar_color));
							stepOtherText2.setTextColor(getResources().getColor(R.color.order_505050));
							// Step two shows no time of its own.
							stepTimeText2.setText("");
							stepTimeText2.setTextColor(getResources().getColor(R.color.order_505050));
							
							break;
						default:
							break;
						}
						
					}
				}
			}
		});
	}
	
	
    @Override
    public void onBackPressed() {
    	super.onBackPressed();
    	OrderRefundResultActivity.this.finish();
    	overridePendingTransition(R.anim.push_not_move, R.anim.push_right_out);
    }
    
    /**开始统计打点周期**/
	long pageStartTime = System.currentTimeMillis();

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		
		//统计在该页面停留时间
		long pageEndTime = System.currentTimeMillis();
		
		LogObj.LogDetail detail = new LogObj.LogDetail();
		detail.setActid(127); //优惠券退款结果
		detail.setUid(CSConstants.contact.getUid());
		// The dwell time is the end time minus the most recent onResume time.
		detail.setTtm(pageEndTime - pageStartTime);
		detail.setStartTime(pageStartTime);
		detail.setEtm(pageEndTime);
		LogReporter.report(getApplicationContext(),detail);
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		pageStartTime = System.currentTimeMillis();
	}

}
