/*
 * Lets the user choose which unused coupons of an order to refund and why, sends the refund
 * request, and opens the result screen when the request succeeds. onCreate reads the Order passed
 * in the intent and derives a price per coupon. It then adds one pre-checked row for each coupon
 * whose status is 0, and each row adds that price to the running total on screen. Six fixed reason
 * rows and a free-text field supply the reasons, and the submit button checks both sets before
 * calling CouponOrderApi with request code 11. The RequestCallback methods take the reply, move to
 * the UI thread, and either open OrderRefundResultActivity or show a toast.
 */
package com.mirilia.views.activity.shop;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mirilia.activity.R;
import com.mirilia.application.AppApplication;
import com.mirilia.callback.RequestCallback;
import com.mirilia.callback.ResponseData;
import com.mirilia.model.shop.CouponOrder;
import com.mirilia.model.shop.Order;
import com.mirilia.utils.ValidationUtils;
import com.mirilia.utils.text.StringUtils;
import com.mirilia.views.activity.base.MangerActivity;
import com.mirilia.views.common.util.ToastUtils;
import com.mirilia.webservice.shop.CouponOrderApi;
import com.mirilia.webservice.task.AddressBookDoc;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * 申请退款
 */
public class OrderRefundActivity extends MangerActivity implements View.OnClickListener,RequestCallback {
	/**
	 * Used as the Context inside anonymous listeners and Runnables, where `this` would refer to
	 * the inner object.
	 */
	private Activity activity = this;
	private final String tag = OrderRefundActivity.class.getSimpleName();
	private TextView backView;
	private LinearLayout selectBodyLayout;
	private TextView totalMoneyView;
	
	private RelativeLayout reasonLayout1;
	private TextView reasonText1;
	private ImageView reasonImage1;
	private RelativeLayout reasonLayout2;
	private TextView reasonText2;
	private ImageView reasonImage2;
	private RelativeLayout reasonLayout3;
	private TextView reasonText3;
	private ImageView reasonImage3;
	private RelativeLayout reasonLayout4;
	private TextView reasonText4;
	private ImageView reasonImage4;
	private RelativeLayout reasonLayout5;
	private TextView reasonText5;
	private ImageView reasonImage5;
	private RelativeLayout reasonLayout6;
	private TextView reasonText6;
	private ImageView reasonImage6;
	private EditText otherReasonEdit;
	private Button submitButton;
	
	private Order order;
	/**
	 * This default applies only when no coupon list came with the order, and then no rows are
	 * added, so it is never added to the total.
	 */
	private float unitPrice = 125.2f;
	/**
	 * Running sum of unitPrice over the checked coupon rows. addCouponItem and each row's click
	 * toggle keep it up to date, and it is shown only through updateTotal.
	 */
	private float totalAmount = 0;
	
	/**
	 * Maps each reason label to itself: the key drives the toggle lookup and the values are what
	 * gets sent.
	 */
	Map<String, String> selectedReasons = new HashMap<String, String>();
	/**
	 * Holds the checked coupon codes, each mapped to itself. It starts with every status-0 coupon
	 * because addCouponItem adds each new row as checked.
	 */
	Map<String, String> selectedCoupons = new HashMap<String, String>();
	
	/**
	 * Tags the refund request. The callbacks compare against the literal 11, so this field and
	 * those checks must change together.
	 */
	private final int requestCode = 11;
	private AddressBookDoc addressBookDoc;
	private int userId;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_refund);
        initViews();
        addressBookDoc = AppApplication.getInstance(this).getAddressBookDoc();
        // This user id is sent with the refund request on submit.
        userId = addressBookDoc.getCurrentUid();
        
		// Expects a Serializable Order under "order". If the order is null or its coupon list is
		// empty, no price is derived and no rows are built.
		order = (Order)getIntent().getSerializableExtra("order");
		if(order != null && !ValidationUtils.isEmpty(order.getCouponList())) {
			// The act price is divided by the coupon count times 100, so an act price of 30000
			// with 3 coupons gives 30000 / 300 = 100 per coupon. The same /100 is applied to the
			// act price at submit.
			unitPrice = (float)(order.getAct_price()/(order.getCouponList().size()*100));
			for (int i = 0; i < order.getCouponList().size(); i++) {
				CouponOrder couponOrder = order.getCouponList().get(i);
				// Only status-0 coupons get a row and can be chosen, but every coupon in the list
				// counts in the divisor above.
				if(couponOrder.getStatus() == 0){
					addCouponItem(couponOrder.getCoupon_code());
				}
			}
		}
    }
    
    private void initViews(){
    	backView = (TextView) findViewById(R.id.tv_back);
    	backView.setOnClickListener(this);
    
    	selectBodyLayout = (LinearLayout)findViewById(R.id.ll_select_body);
    	totalMoneyView = (TextView)findViewById(R.id.tv_total_money);
    	
    	reasonLayout1 = (RelativeLayout) findViewById(R.id.rl_because_01);
    	reasonLayout1.setOnClickListener(this);
    	reasonText1 = (TextView) findViewById(R.id.tv_01);
    	reasonImage1 = (ImageView) findViewById(R.id.img_01);
    	
    	reasonLayout2 = (RelativeLayout) findViewById(R.id.rl_because_02);
    	reasonLayout2.setOnClickListener(this);
    	reasonText2 = (TextView) findViewById(R.id.tv_02);
    	reasonImage2 = (ImageView) findViewById(R.id.img_02);
    	
    	reasonLayout3 = (RelativeLayout) findViewById(R.id.rl_because_03);
    	reasonLayout3.setOnClickListener(this);
    	reasonText3 = (TextView) findViewById(R.id.tv_03);
    	reasonImage3 = (ImageView) findViewById(R.id.img_03);
    	
    	reasonLayout4 = (RelativeLayout) findViewById(R.id.rl_because_04);
    	reasonLayout4.setOnClickListener(this);
    	reasonText4 = (TextView) findViewById(R.id.tv_04);
    	reasonImage4 = (ImageView) findViewById(R.id.img_04);
    	
    	reasonLayout5 = (RelativeLayout) findViewById(R.id.rl_because_05);
    	reasonLayout5.setOnClickListener(this);
    	reasonText5 = (TextView) findViewById(R.id.tv_05);
    	reasonImage5 = (ImageView) findViewById(R.id.img_05);
    	
    	reasonLayout6 = (RelativeLayout) findViewById(R.id.rl_because_06);
    	reasonLayout6.setOnClickListener(this);
    	reasonText6 = (TextView) findViewById(R.id.tv_06);
    	reasonImage6 = (ImageView) findViewById(R.id.img_06);
    	
    	otherReasonEdit = (EditText)findViewById(R.id.edt_other);
    	
    	submitButton = (Button) findViewById(R.id.btn_submit);
    	submitButton.setOnClickListener(this);
    }
    
    /**
     * Builds one coupon row that starts checked: the code goes into selectedCoupons and unitPrice
     * is added to the total. Each later tap flips both. For example, with unitPrice 100, two rows
     * show 200 and unchecking one shows 100.
     */
    private void addCouponItem(final String couponCode){
		View selectView = getLayoutInflater().inflate(R.layout.coupon_refound_select_item, null);
		TextView numText = (TextView) selectView.findViewById(R.id.tv_serial_number);
		final TextView numView = (TextView) selectView.findViewById(R.id.tv_number);
		numView.setTextSize(15);
		final ImageView imgView=(ImageView) selectView.findViewById(R.id.img_tag);
		
		numText.setText(getString(R.string.code) + "  ");
		numView.setText(couponCode);
		imgView.setImageResource(R.drawable.ic_order_check);
		// This must stay paired with the += below so the set and the total agree, because the
		// click handler uses containsKey to decide whether to add or subtract.
		selectedCoupons.put(couponCode, couponCode);
		totalAmount += unitPrice;
		updateTotal(totalAmount);
		
		selectView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(selectedCoupons.containsKey(couponCode)){
					selectedCoupons.remove(couponCode);
					totalAmount -= unitPrice;
					updateTotal(totalAmount);
					imgView.setImageResource(R.drawable.ic_order_uncheck);
				}else{
					selectedCoupons.put(couponCode, couponCode);
					totalAmount += unitPrice;
					updateTotal(totalAmount);
					imgView.setImageResource(R.drawable.ic_order_check);
				}
			}
		});
		// Rows are appended in the order of the order's coupon list.
		selectBodyLayout.addView(selectView);
	}
    
	/**
	 * Builds a BigDecimal from the exact binary value of the float, rounds half up to 2 places,
	 * and converts back to float. An accumulated 250.40001 becomes 250.4, and the float-to-string
	 * step drops trailing zeros, so it shows as "250.4" rather than "250.40". The order's currency
	 * is prefixed.
	 */
	private void updateTotal(float actTotalAmout) {
		BigDecimal b = new BigDecimal(actTotalAmout);
		float f2 = b.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
		totalMoneyView.setText(order.getCurrency() + f2);
	}

    
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_back:
			OrderRefundActivity.this.finish();
			overridePendingTransition(R.anim.push_not_move, R.anim.push_right_out);
			break;
		case R.id.rl_because_01:
			// Each reason row toggles the same way, keyed by its label text, and the check image
			// follows whether that label is in selectedReasons.
			if(selectedReasons.containsKey(reasonText1.getText().toString())){
				reasonImage1.setImageResource(R.drawable.ic_order_uncheck);
				selectedReasons.remove(reasonText1.getText().toString());
			}else{
				selectedReasons.put(reasonText1.getText().toString(), reasonText1.getText().toString());
				reasonImage1.setImageResource(R.drawable.ic_order_check);
			}
			break;
		case R.id.rl_because_02:
			if(selectedReasons.containsKey(reasonText2.getText().toString())){
				reasonImage2.setImageResource(R.drawable.ic_order_uncheck);
				selectedReasons.remove(reasonText2.getText().toString());
			}else{
				selectedReasons.put(reasonText2.getText().toString(), reasonText2.getText().toString());
				reasonImage2.setImageResource(R.drawable.ic_order_check);
			}
			break;
		case R.id.rl_because_03:
			if(selectedReasons.containsKey(reasonText3.getText().toString())){
				reasonImage3.setImageResource(R.drawable.ic_order_uncheck);
				selectedReasons.remove(reasonText3.getText().toString());
			}else{
				selectedReasons.put(reasonText3.getText().toString(), reasonText3.getText().toString());
				reasonImage3.setImageResource(R.drawable.ic_order_check);
			}
			break;
		case R.id.rl_because_04:
			if(selectedReasons.containsKey(reasonText4.getText().toString())){
				reasonImage4.setImageResource(R.drawable.ic_order_uncheck);
				selectedReasons.remove(reasonText4.getText().toString());
			}else{
				selectedReasons.put(reasonText4.getText().toString(), reasonText4.getText().toString());
				reasonImage4.setImageResource(R.drawable.ic_order_check);
			}
			break;
		case R.id.rl_because_05:
			if(selectedReasons.containsKey(reasonText5.getText().toString())){
				reasonImage5.setImageResource(R.drawable.ic_order_uncheck);
				selectedReasons.remove(reasonText5.getText().toString());
			}else{
				selectedReasons.put(reasonText5.getText().toString(), reasonText5.getText().toString());
				reasonImage5.setImageResource(R.drawable.ic_order_check);
			}
			break;
		case R.id.rl_because_06:
			if(selectedReasons.containsKey(reasonText6.getText().toString())){
				reasonImage6.setImageResource(R.drawable.ic_order_uncheck);
				selectedReasons.remove(reasonText6.getText().toString());
			}else{
				selectedReasons.put(reasonText6.getText().toString(), reasonText6.getText().toString());
				reasonImage6.setImageResource(R.drawable.ic_order_check);
			}
			break;
		case R.id.btn_submit:
			// Submission needs at least one checked coupon and at least one reason, either ticked
			// or typed. Typed text that is only whitespace counts as none because it is trimmed.
			if(selectedCoupons.isEmpty()){
				ToastUtils.showToast(activity, R.string.choose_refund);
				return;
			}
			
			String otherReason = otherReasonEdit.getText().toString().trim();
			if(StringUtils.isEmpty(otherReason) && selectedReasons.isEmpty()){
				ToastUtils.showToast(activity, R.string.refund_reason);
				return;
			}
			
			// These are live views backed by the maps, not copies.
			Collection<String> coupons = selectedCoupons.values();
			Collection<String> reasons = selectedReasons.values();
			
			// Typed text joins the selected reasons for this request only.
			if(!StringUtils.isEmpty(otherReason)){
				Map<String, String> allReasons = new HashMap<String, String>(selectedReasons);
				allReasons.put(otherReason, otherReason);
				reasons = allReasons.values();
			}
			CouponOrderApi OrderApi = new CouponOrderApi(this);
			// The amount sent is the whole order's act price divided by 100, not the checked total
			// shown on screen. The request code lets the callbacks pick out this reply.
			OrderApi.submitRefund(userId, order.getOrder_number(), (float)(order.getAct_price()/100.0), coupons, reasons, requestCode);
			
			// Logs the coupon codes and then the reasons, one per line. This runs right after the
			// request is sent, whatever the reply turns out to be.
			StringBuilder sb1 = new StringBuilder();
			for (String coupon : coupons) {
				sb1.append(coupon.toString()+"\n");
			}
			StringBuilder sb2 = new StringBuilder();
			for (String reason : reasons) {
				sb2.append(reason.toString()+"\n");
			}
			Log.i(tag, "request -> "+sb1.toString() + sb2.toString());
			break;
			
		default:
			break;
		}
		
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
					// Code 1 means the request was accepted. The order number is passed as
					// "orderid", which OrderRefundResultActivity reads to load the refund details,
					// and finish removes this form from the back stack. Any other code treats the
					// reply data as a String message and shows it.
					if(response.getCode() == 1){
						Intent intent = new Intent(activity, OrderRefundResultActivity.class);
						intent.putExtra("orderid", order.getOrder_number());
						startActivity(intent);
						overridePendingTransition(R.anim.push_left_in, R.anim.push_not_move);
						finish();
					}else{
						ToastUtils.showToast(activity, (String)response.getData());
					}
				}
			}
		});
	}
	
    /**
     * Calls the default back handling and then finish with the same slide-out animation as the
     * back arrow.
     */
    public void onBackPressed(){
    	super.onBackPressed();
    	OrderRefundActivity.this.finish();
    	overridePendingTransition(R.anim.push_not_move, R.anim.push_right_out);
	}

}
