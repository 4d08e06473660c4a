/*
 * Shows a payment-success page and polls the server for the paid order's coupon orders until they
 * settle, then replaces the payment flow with the order list and an order-detail screen.
 * startPaymentResult routes to this activity or to PaymentResultLinkActivity, depending on the
 * ticket's is_result_link flag. onCreate reads the extras, binds couponOrders to the list adapter
 * and sends the first query. CouponOrderCallback forwards each result or retry to handler, which
 * ignores messages once onDestroy sets destroyed. Every response either ends the flow or schedules
 * another query 5 seconds later. onResume and onPause time each visible span and report it as a
 * log record.
 */
package com.mirilia.views.activity.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mirilia.account.CustomerMovementManager;
import com.mirilia.activity.R;
import com.mirilia.application.AppApplication;
import com.mirilia.callback.RequestCallback;
import com.mirilia.callback.ResponseData;
import com.mirilia.constant.CSConstants;
import com.mirilia.message.util.DpUtils;
import com.mirilia.model.shop.Business;
import com.mirilia.model.shop.BusinessTicket;
import com.mirilia.model.shop.CouponOrder;
import com.mirilia.utils.ListUtils;
import com.mirilia.utils.ValidationUtils;
import com.mirilia.utils.log.LogHelper;
import com.mirilia.utils.log.LogObj;
import com.mirilia.utils.log.LogReporter;
import com.mirilia.views.activity.base.ActivityStack;
import com.mirilia.views.activity.base.BaseImageLoadActivity;
import com.mirilia.views.activity.mall.ProductOrderInfoActivity;
import com.mirilia.views.activity.order.CouponOrderListActivity;
import com.mirilia.views.activity.pay.payment.PayDialogActivity;
import com.mirilia.views.activity.recharge.RechargeOrderInfoActivity;
import com.mirilia.views.activity.shop.BusinessTickerDetailActivity;
import com.mirilia.views.activity.shop.OrderInfoActivity;
import com.mirilia.views.activity.shop.ShanhuiOrderInfoActivity;
import com.mirilia.views.activity.shop.YelpDetailActivity;
import com.mirilia.views.adapters.list.CouponOrderAdapter;
import com.mirilia.views.common.dialog2.LoadingDialog2;
import com.mirilia.views.common.util.ToastUtils;
import com.mirilia.webservice.shop.CouponOrderApi;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付结果页面
 */
public class PaymentResultActivity extends BaseImageLoadActivity
		implements RequestCallback{
	private static final String TAG = PaymentResultActivity.class.getSimpleName();
	private static final int MSG_UNUSED_1 = 1;

	private TextView tvTitle;
	private TextView tvSubtitle;
	private TextView tvAmount;
	private TextView backBtn;
	private LinearLayout llExtraContainer;
	private LinearLayout llCouponContainer;
	private LinearLayout llFooterContainer;
	private Business business;
	/**
	 * Replaced by the "orderid" extra whenever extras are present.
	 */
	private String orderId ="36937961478763041893";
	private int shanhuiId;
	private BusinessTicket businessTicket;
	/**
	 * Chooses the order-detail screen in openOrderInfo; a missing "type" extra makes it null,
	 * which falls to the default branch there.
	 */
	private String payType="";
	private List<CouponOrder> couponOrders;
	private int addressBookId;
	private LoadingDialog2 loadingDialog;
	private CouponOrderAdapter couponAdapter;
	private ListView lvCouponBody;
	/**
	 * onCreate defaults this to true when the extra is absent, so back then clears the payment
	 * pages and opens the order list.
	 */
	private boolean shouldToOrderList;

	/**
	 * Returns without doing anything when activity is null.
	 */
	public static void startPaymentResult(Activity activity, Business business, String orderId, String payType,BusinessTicket businessTicket, boolean shouldToOrderList) {
		if(activity == null)
			return;
		// Falls back to the business's first ticket, so the link-flag check and the extra have a
		// ticket to use.
		if(businessTicket == null && business!=null && !ListUtils.isEmpty(business.getTicketList()))
		{
			businessTicket = business.getTicketList().get(0);
		}
		Intent intent;
		// A flag value of exactly 1 selects the link variant; any other value, or no ticket at
		// all, opens this activity.
		if(businessTicket!=null&&businessTicket.getIs_result_link()==1){
			intent= new Intent(activity,PaymentResultLinkActivity.class);
		}else {
			intent= new Intent(activity,PaymentResultActivity.class);
		}
		intent.putExtra("business", business);
		intent.putExtra("orderid", orderId);
		intent.putExtra("type", payType);
		intent.putExtra("businessTicket", businessTicket);
        intent.putExtra("shouldToOrderList", shouldToOrderList);
		activity.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_payment_result);
		Bundle bundle = getIntent().getExtras();
		if(bundle != null) {
			business = (Business) bundle.getSerializable("business");
			orderId = bundle.getString("orderid");
			// startPaymentResult never sets "shanhui_id", so it stays 0 on that path; it is used
			// only as the gid in the onPause log.
			shanhuiId = bundle.getInt("shanhui_id",0);
			payType=bundle.getString("type");
			businessTicket = (BusinessTicket) bundle.getSerializable("businessTicket");
			shouldToOrderList = bundle.getBoolean("shouldToOrderList", true);

			// Repeats the first-ticket fallback for intents not built by startPaymentResult.
			if(businessTicket == null && business!=null && !ListUtils.isEmpty(business.getTicketList()))
			{
				businessTicket = business.getTicketList().get(0);
			}
		}
		addressBookId = AppApplication.getInstance(getApplicationContext()).getAddressBookDoc().getCurrentUid();
		backBtn = (TextView) findViewById(R.id.back_btn);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		//初始化物品列表
		lvCouponBody = (ListView) findViewById(R.id.lv_coupon_body);
		// The header is added before setAdapter, which older platform versions require.
		RelativeLayout llHeader	= (RelativeLayout) getLayoutInflater().inflate(R.layout.paymentresult_succ_headview, null);
		lvCouponBody.addHeaderView(llHeader);
		couponOrders = new ArrayList<CouponOrder>();
		// The adapter holds this same list instance; onCouponOrderGot2 refills it in place so
		// notifyDataSetChanged shows the new rows.
		couponAdapter = new CouponOrderAdapter(PaymentResultActivity.this, couponOrders, orderId, null);
		couponAdapter.setBusiness(business);
		lvCouponBody.setAdapter(couponAdapter);

        requestCouponOrders();

		String strUid = "" + CSConstants.contact.getUid();
		CustomerMovementManager.getInstance().queryOrders(strUid);
	}

	/**
	 * shareds is the ticket id as text (ticket 57 gives "57") or empty when there is no ticket.
	 */
	private void requestCouponOrders() {
		String shareds = "";
		if (businessTicket != null)
		{
			shareds = shareds + businessTicket.getId();
		}
		CouponOrderApi couponOrderPresenter = new CouponOrderApi(new CouponOrderCallback(PaymentResultActivity.this));
		couponOrderPresenter.loadBusinessCoupons(addressBookId, orderId, shareds, 1);
	}


	/**
	 * Holds the activity only weakly, so a pending request does not keep a closed page alive;
	 * every callback returns early once it has been collected. Network and parse errors schedule a
	 * retry in 5 seconds, and success posts the data to handler for processing on its thread.
	 */
	private static class CouponOrderCallback implements RequestCallback {
		WeakReference<PaymentResultActivity> activityRef;

		public CouponOrderCallback(PaymentResultActivity activity) {
			this.activityRef = new WeakReference<>(activity);
		}

		@Override
		public void onStart(int stype) {
		}

		@Override
		public void onNetErro(int stype) {
			LogHelper.logDebug(TAG, "CouponOrderPresenterResponse.onNetErro()");
			final PaymentResultActivity activity = activityRef.get();
			if (activity == null)
				return;
			activity.handler.sendEmptyMessageDelayed(WHAT_QUERY_COUPON_ORDER_DELAY, 5*1000);
		}

		@Override
		public void onDataParseErro(int stype) {
			LogHelper.logDebug(TAG, "CouponOrderPresenterResponse.onDataParseErro()");
			final PaymentResultActivity activity = activityRef.get();
			if (activity == null)
				return;
			activity.handler.sendEmptyMessageDelayed(WHAT_QUERY_COUPON_ORDER_DELAY, 5*1000);
		}

		@Override
		public void onSuccesful(int stype, final ResponseData<?> responseData) {
			LogHelper.logDebug(TAG, "CouponOrderPresenterResponse.onSuccesful()");
			final PaymentResultActivity activity = activityRef.get();
			if (activity == null)
				return;

			Message msg = activity.handler.obtainMessage(WHAT_COUPON_ORDER_GOT);
			msg.obj = responseData.getData();
			msg.sendToTarget();
		}
	}

	private boolean destroyed = false;

	/**
	 * Checking destroyed drops messages that arrive after onDestroy, including a
	 * WHAT_COUPON_ORDER_GOT message that removeMessages does not clear.
	 */
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			if (destroyed)
				return;
			if(WHAT_COUPON_ORDER_GOT == msg.what)
			{
				onCouponOrderGot2((List<CouponOrder>)(msg.obj));
			}
			else if(WHAT_QUERY_COUPON_ORDER_DELAY == msg.what)
			{
				requestCouponOrders();
			}
		}
	};

	private static final int WHAT_COUPON_ORDER_GOT = 2;
	private static final int WHAT_QUERY_COUPON_ORDER_DELAY = 3;

	/**
	 * Status 0 rows are kept as unused, and any status other than 1 clears bAllUsed. Statuses
	 * [0,1] keep one row, so polling goes on. [1,1] is all used, so detail opens with the share
	 * window. [2] keeps no rows and is not all used, so detail opens without it. An empty list
	 * leaves bAllUsed true. A null list returns with no retry, which stops polling.
	 */
	private void onCouponOrderGot2(List<CouponOrder> pOrderList)
	{
		boolean bAllUsed = true;
		LogHelper.logDebug(TAG, "onCouponOrderGot()");

		if(null == pOrderList)
		{
			LogHelper.logDebug(TAG, "onCouponOrderGot() pOrderList == null");
			return;
		}


		// Cleared and refilled in place, never reassigned, so the adapter's reference stays valid.
		couponOrders.clear();
		for(CouponOrder coupon : pOrderList)
		{
			// A null element returns mid-loop: the list stays partly filled, the adapter is not
			// notified and no retry is scheduled.
			if(null == coupon)
				return;

			if(coupon.getStatus() == 0)  // 状态为0即未使用，加入列表
			{
				couponOrders.add(coupon);
			}
			if(coupon.getStatus() != 1)  // 状态不为1即不是全部使用
			{
				bAllUsed = false;
			}
		}
		couponAdapter.notifyDataSetChanged();

		LogHelper.logDebug(TAG, "onCouponOrderGot() size:" + couponOrders.size() + " bAllUsed:" + bAllUsed);

		if(bAllUsed)
		{
			// The order list is started before the detail screen so the detail ends up on top;
			// finish then removes this page.
			clearPaymentPages();
			openCouponOrderList();
			openOrderInfo(true);
			finish();
		}
		else if (couponOrders.size() == 0) {
			clearPaymentPages();
			openCouponOrderList();
			openOrderInfo(false);
			finish();
		}
		else
		{

			LogHelper.logDebug(TAG, "send msg WHAT_QUERY_COUPON_ORDER_DELAY delay 5*1000");
			handler.sendEmptyMessageDelayed(WHAT_QUERY_COUPON_ORDER_DELAY, 5*1000);
		}
	}
	
	private void openCouponOrderList()
	{
		Intent intent = new Intent(PaymentResultActivity.this, CouponOrderListActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_not_move);
	}
	
	// 查看order info
	private void openOrderInfo(boolean pIsShowShareWindow)
	{
		// Only "shanhui" ignores case; the other types must match exactly, and anything else opens
		// OrderInfoActivity.
		if("shanhui".equalsIgnoreCase(payType)) {
			Intent intent = new Intent(PaymentResultActivity.this, ShanhuiOrderInfoActivity.class);
			intent.putExtra("orderId", orderId);
			intent.putExtra("business", business);
			intent.putExtra("show_share_window", pIsShowShareWindow);
			intent.putExtra("payType", payType);
			startActivity(intent);

		}else if("ecommerce".equals(payType)){
			ProductOrderInfoActivity.startWithOrderIdAndPresent(this, orderId, true);
		}else if ("topup".equals(payType)) {
			RechargeOrderInfoActivity.start(this,orderId);
		}
		else {
			Intent intent = new Intent(PaymentResultActivity.this, OrderInfoActivity.class);
			intent.putExtra("orderId", orderId);
			intent.putExtra("business", business);
			intent.putExtra("show_share_window", pIsShowShareWindow);
			intent.putExtra("payType", payType);
			startActivity(intent);
		}
	}
	
	/**
	 * Removes the stored instances of the earlier payment-flow screens from ActivityStack, then
	 * broadcasts this action to any registered receivers.
	 */
	private void clearPaymentPages()
	{
		ActivityStack.getInstance().removeActivity(SubmitOrderActivity.currentActivity);
		ActivityStack.getInstance().removeActivity(PayDialogActivity.currentActivity);
		ActivityStack.getInstance().removeActivity(BusinessTickerDetailActivity.currentActivity);
		ActivityStack.getInstance().removeActivity(YelpDetailActivity.instance);
		Intent intent = new Intent("com.mirilia.CONTUNIEBUY");
		sendBroadcast(intent);
	}


	@Override
	public void onStart(int stype) {

	}

	@Override
	public void onNetErro(int stype) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ToastUtils.showToast(PaymentResultActivity.this, getResources().getString(R.string.connection_timeout));
				hideLoading();
			}
		});
	}

	@Override
	public void onDataParseErro(int stype) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ToastUtils.showToast(PaymentResultActivity.this, getResources().getString(R.string.connection_timeout));
				hideLoading();
			}
		});
	}

	/**
	 * Handles this activity's own RequestCallback results: the response list replaces couponOrders
	 * and is shown as coupon-code rows, and an empty result shows the timeout toast instead.
	 */
	@Override
	public void onSuccesful(int stype, final ResponseData<?> responseData) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				couponOrders = (List<CouponOrder>) responseData.getData();
				if (!ValidationUtils.isEmpty(couponOrders)) {
					showCouponNumbers();
					dataLoaded = true;
				} else {
					ToastUtils.showToast(PaymentResultActivity.this, getResources().getString(R.string.connection_timeout));
				}

				hideLoading();
			}
		});
	}

	// coupon layout
	private void showCouponNumbers(){
		LayoutInflater layoutInflater = (LayoutInflater)
				getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (!ListUtils.isEmpty(couponOrders)) {
			if(couponOrders.get(0).getStatus()==3){
				View view = layoutInflater.inflate(
						R.layout.couponnubmer_item, null);
				View v = view.findViewById(R.id.textview11);
				v.setVisibility(View.INVISIBLE);

				TextView tvNumber = (TextView) view
						.findViewById(R.id.tv_nubmer);
				tvNumber.setText(getResources().getString(R.string.waiting_distribution));

				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						DpUtils.dpToPx(PaymentResultActivity.this, 60.0F));


				if (llExtraContainer != null) {
					llExtraContainer.addView(view, layoutParams);
				}
			}else{
				for (int i = 0; i < couponOrders.size(); i++) {
					View view = layoutInflater.inflate(R.layout.couponnubmer_item, null);
					View v = view.findViewById(R.id.textview11);
					// The last row hides the textview11 view; with 3 coupons, rows 0 and 1 keep it
					// and row 2 hides it.
					if (i == couponOrders.size() - 1) {
						v.setVisibility(View.INVISIBLE);
					}

					TextView tvNumber = (TextView) view
							.findViewById(R.id.tv_nubmer);
					tvNumber.setText(String.format(getString(R.string.format_coupon),couponOrders.get(i).getCoupon_code()));
					int height = DpUtils.dpToPx(PaymentResultActivity.this, 60.0F); // 60 dp

					LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							height);

					if(llExtraContainer!=null) {
						llExtraContainer.addView(view,layoutParams);
					}
				}
			}

		}
	}

	private void showLoading(){
		loadingDialog.show();
	}

	private void hideLoading(){
		loadingDialog.dismiss();
	}

	@Override
	public void onBackPressed(){
        if (shouldToOrderList) {
            clearPaymentPages();
            openCouponOrderList();
        }
		super.onBackPressed();
	}

	@Override
	protected void onDestroy()
	{
		// The flag is set first so a queued result is ignored; removeMessages drops any pending
		// retry so polling stops.
		destroyed = true;
		this.handler.removeMessages(WHAT_QUERY_COUPON_ORDER_DELAY);
		super.onDestroy();
	}

	/**
	 * Set when the activity is constructed and reset in onResume, so each onPause reports only the
	 * latest visible span.
	 */
	long startTime = System.currentTimeMillis();
	@Override
	protected void onPause() {
		super.onPause();
		long endTime = System.currentTimeMillis();
		LogObj.LogDetail log = new LogObj.LogDetail();
		log.setActid(120);
		log.setUid(CSConstants.contact.getUid());
		JSONObject json = new JSONObject();
		try {
			if(business != null){
				json.put("bid",business.getBusinessId());
			}else{
				json.put("bid","");
			}

			// gid prefers a positive shanhuiId, then the ticket id, then an empty string; with
			// shanhuiId 0 and ticket 57 it is "57".
			if(shanhuiId > 0){
				json.put("gid",""+shanhuiId);
			}else{
				if(businessTicket != null) {
					json.put("gid", "" + businessTicket.getId());
				}else{
					json.put("gid","");
				}
			}

			// This page always reports the payment as successful.
			json.put("pay_result",true);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		log.setOther(json.toString());
		log.setTtm(endTime - startTime);
		log.setStm(startTime);
		log.setEtm(endTime);
		LogReporter.report(getApplicationContext(), log);
	}

	@Override
	protected void onResume() {
		super.onResume();
		startTime = System.currentTimeMillis();
	}

	/**
	 * Set to true only after onSuccesful receives a non-empty list.
	 */
	boolean dataLoaded = false;

}
