/*
 * Shows one coupon order: its number, coupon code, prices, date and state, a state-dependent
 * refund button, a shop block with distance, and a share button. onCreate takes the order, order
 * id and business from the intent and, when online, asks CouponOrderApi for fresh details. Every
 * detail callback posts to dataHandler, which binds the order and fills the shop block. For orders
 * in state 7, ShareInfoThread loads share data off the main thread and posts it to shareHandler,
 * which reveals the share button and can open the share pay-result screen once. Refund actions set
 * needRequestAgain, which makes onResume reload the order and is handed back to the caller when
 * the back button is pressed.
 */
package com.mirilia.views.activity.shop;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mirilia.activity.R;
import com.mirilia.application.AppApplication;
import com.mirilia.callback.RequestCallback;
import com.mirilia.callback.ResponseData;
import com.mirilia.constant.CSConstants;
import com.mirilia.constant.LocationConstant;
import com.mirilia.model.location.LocationPoint;
import com.mirilia.model.shop.Business;
import com.mirilia.model.shop.CouponOrder;
import com.mirilia.model.shop.Order;
import com.mirilia.provider.LocationDbService;
import com.mirilia.utils.AppUtils;
import com.mirilia.utils.GeoUtils;
import com.mirilia.utils.ValidationUtils;
import com.mirilia.utils.device.NetworkUtils;
import com.mirilia.utils.device.ScreenUtils;
import com.mirilia.utils.log.LogHelper;
import com.mirilia.utils.log.LogObj;
import com.mirilia.utils.log.LogReporter;
import com.mirilia.utils.text.StringUtils;
import com.mirilia.views.activity.SharePayResultDialogActivity;
import com.mirilia.views.activity.base.MangerActivity;
import com.mirilia.views.activity.message.MessageDetailActivity;
import com.mirilia.views.common.dialog.ConfirmDialog2;
import com.mirilia.views.common.dialog.RewardDialog;
import com.mirilia.webservice.ProducerWebService;
import com.mirilia.webservice.shop.CouponOrderApi;
import com.mirilia.webservice.task.AddressBookDoc;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class ShanhuiOrderInfoActivity extends MangerActivity implements View.OnClickListener, RequestCallback {
	private static final String TAG = "ShanhuiOrderInfoActivity";

	private static final int MSG_SHARE_INFO = 1;

	private TextView backText;
	private LinearLayout shopInfoLayout;
	private RelativeLayout shopBodyLayout;
	private ImageView callImage;
	private TextView couponCodeText;
	private TextView couponTimeText;
	private TextView totalText;
	private TextView reducePriceText;
	private TextView actPriceText;
	private TextView shopNameText;
	private TextView shopAddressText;
	private TextView payText;
	private TextView shanhuiCodeText;
	private TextView orderStateText;
	private TextView shopDistanceText;
	private ImageView shareButton;
	private TextView refundButton;
	private RewardDialog dialog;

	/**
	 * Reused buffer for the coupon codes sent with a cancel-refund request. It is cleared before
	 * each use, so it holds at most the first coupon's code.
	 */
	List<String> couponCodes;

	int state = 0;
	private Business business;
	private Order order;
	private String orderId;
	private ProducerWebService producerWebService;
	private JSONObject shareInfo;
	private String payType;
	/**
	 * Taken from the intent. When true, the share pay-result screen opens automatically as soon as
	 * valid share info arrives.
	 */
	private boolean showShareWindow;
	/**
	 * Set when the share pay-result screen is opened, so that share loads finishing later do not
	 * open it a second time. onResume clears it.
	 */
	private boolean shareShown;
	private AddressBookDoc addressBookDoc;
	private int addressBookId;
	private LocationDbService locationProvider;

	private int marginPx;
	/**
	 * Request codes let the shared RequestCallback methods tell a detail load apart from a
	 * cancel-refund call.
	 */
	private final int orderInfoRequestCode = 11;
	private final int refundRequestCode = 12;

	long createdTime = System.currentTimeMillis();
	/**
	 * Set when the user goes to a refund screen or cancels a refund. It triggers a detail reload
	 * in onResume and is returned to the caller on back.
	 */
	boolean needRequestAgain = false;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shanhui_order_detail);

		// The current uid from the address book identifies the user in every order request made
		// here.
		addressBookDoc = AppApplication.getInstance(this).getAddressBookDoc();
		addressBookId = addressBookDoc.getCurrentUid();
		marginPx = (int) ScreenUtils.dipToPx(this, 10.0F);

		locationProvider = LocationDbService.getInstance(this);
		order = (Order) getIntent().getSerializableExtra("order");
		orderId = getIntent().getStringExtra("orderId");
		business = (Business) getIntent().getSerializableExtra("business");
		// A caller may pass only an order, so the business falls back to the order's own business.
		if (business == null && order != null) {
			business = order.getBusiness();
		}

		initViews();
		// With no explicit order id, the order number of the passed order is used. If both are
		// missing, no request is sent and only the intent order is bound.
		if (StringUtils.isEmpty(orderId) && order != null) {
			orderId = order.getOrder_number();
		}
		// With a connection and an order id, the screen stays unbound until the detail response
		// (or its failure, which binds the order from the intent) reaches dataHandler. Otherwise
		// the order from the intent is bound directly, and no shop block or distance is filled in.
		if (NetworkUtils.isNetworkConnected(this) && !StringUtils.isEmpty(orderId)) {
			CouponOrderApi orderService = new CouponOrderApi(this);
			orderService.loadOrderDetail(addressBookId, orderId, orderInfoRequestCode);
		} else {
			bindOrder();
		}

		showShareWindow = getIntent().getBooleanExtra("show_share_window", false);
		if (showShareWindow) {
			payType = getIntent().getStringExtra("payType");
		}

		// Uses the intent order, so share loading can start for a used order before the detail
		// response comes back.
		int state = order != null ? order.getOrder_state() : 0;
		if (business != null && state == 7) {
			new ShareInfoThread(this).start();
		} else {
			LogHelper.logDebug(TAG, "onCreate() mBusiness == null");
		}

		// Runs after the share thread has been started. An empty pay type is replaced by "shanhui"
		// for the share request and the pay-result screen.
		if (TextUtils.isEmpty(payType)) {
			payType = "shanhui";
		}
	}

	/** Loads the share event info in the background and posts it to shareHandler. */
	private static class ShareInfoThread extends Thread {
		private WeakReference<ShanhuiOrderInfoActivity> activityRef = null;

		public ShareInfoThread(ShanhuiOrderInfoActivity activity) {
			activityRef = new WeakReference<ShanhuiOrderInfoActivity>(activity);
		}

		@Override
		public void run() {
			ShanhuiOrderInfoActivity activity = activityRef.get();
			// Every caller checks that business is non-null before starting the thread, because
			// activity.business is dereferenced below. The shareShown check skips the request once
			// the share screen has already been opened.
			if (activity != null && !activity.shareShown) {
				JSONObject shareInfoJson = ProducerWebService.getShareEventInfo(
						"0",
						1,
						"" + AppApplication.getInstance(activity).getAddressBookDoc().getCurrentUid(),
						activity.business.getBusinessId() + "",
						activity.orderId,
						"" + activity.payType);
				Message msg = activity.shareHandler.obtainMessage();
				msg.what = MSG_SHARE_INFO;
				msg.obj = shareInfoJson;
				msg.sendToTarget();
			}
		}
	}

	/**
	 * Created in a field initializer on the activity's thread, so messages from ShareInfoThread
	 * are handled there and can touch views.
	 */
	private Handler shareHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MSG_SHARE_INFO) {
				JSONObject shareInfoJson = (JSONObject) msg.obj;
				handleShareInfo(shareInfoJson);
			}
		}
	};

	private void handleShareInfo(JSONObject shareInfoJson) {
		// The button is hidden first, so a failed or empty reload also removes a button shown by
		// an earlier load.
		shareButton.setVisibility(View.GONE);
		if (shareInfoJson == null) {
			LogHelper.logDebug(TAG, "shareInfoJson == null");
			return;
		}

		JSONObject eventJson = shareInfoJson.optJSONObject("Event");
		// Share info counts only when it has an "Event" object with a non-empty url. Only then is
		// it stored for the share button to reuse.
		if (eventJson == null || TextUtils.isEmpty(eventJson.optString("url"))) {
			shareButton.setVisibility(View.GONE);
		} else {
			shareInfo = shareInfoJson;
			shareButton.setVisibility(View.VISIBLE);
			if (showShareWindow) {
				maybeShowSharePayResult(shareInfo);
			}
		}
	}

	private void maybeShowSharePayResult(JSONObject shareInfoJson) {
		// Guards against a double launch. When onCreate and dataHandler both start a share load
		// for a state 7 order, only the first result opens the screen.
		if (shareInfoJson != null && !shareShown) {
			shareShown = true;
			showSharePayResult(shareInfoJson);
		}
	}

	private void showSharePayResult(JSONObject shareInfoJson) {
		SharePayResultDialogActivity.start(this, payType, orderId, business, shareInfoJson.toString());
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Coming back from the share screen re-enables the share button path but turns off the
		// automatic popup for the rest of this activity's life.
		if (shareShown) {
			shareShown = false;
			showShareWindow = false;
		}
		// Runs on every resume, including the first. needRequestAgain starts as false, so
		// onCreate's own request is not sent twice.
		if (needRequestAgain && NetworkUtils.isNetworkConnected(this) && !StringUtils.isEmpty(orderId)) {
			CouponOrderApi orderService = new CouponOrderApi(this);
			orderService.loadOrderDetail(addressBookId, orderId, orderInfoRequestCode);
		}
	}

	private void initViews() {
		backText = (TextView) findViewById(R.id.tv_back);
		backText.setOnClickListener(this);

		shopInfoLayout = (LinearLayout) findViewById(R.id.ll_shop_info);

		shopBodyLayout = (RelativeLayout) findViewById(R.id.rl_shop_body);
		shopBodyLayout.setOnClickListener(this);

		callImage = (ImageView) findViewById(R.id.img_call);
		callImage.setOnClickListener(this);

		couponCodeText = (TextView) findViewById(R.id.tv_coupon_code);
		couponTimeText = (TextView) findViewById(R.id.tv_coupon_time);
		totalText = (TextView) findViewById(R.id.tv_total);
		actPriceText = (TextView) findViewById(R.id.tv_act_price);
		reducePriceText = (TextView) findViewById(R.id.tv_reduce_price);
		shopNameText = (TextView) findViewById(R.id.tv_shop_name);
		shopAddressText = (TextView) findViewById(R.id.tv_shop_address);
		payText = (TextView) findViewById(R.id.tv_pay);
		shanhuiCodeText = (TextView) findViewById(R.id.tv_shanhui_code);
		orderStateText = (TextView) findViewById(R.id.tv_order_state);
		shopDistanceText = (TextView) findViewById(R.id.tv_shop_distance);
		shareButton = (ImageView) findViewById(R.id.order_detail_share_btn);
		// The share and refund buttons start hidden. Share info and the order state decide later
		// whether they appear.
		shareButton.setVisibility(View.GONE);
		shareButton.setOnClickListener(this);

		refundButton = (TextView) findViewById(R.id.tv_refund);
		refundButton.setOnClickListener(this);
		refundButton.setVisibility(View.GONE);

		// Support chat entry point. It is wired to a listener but hidden.
		LinearLayout kefuLayout = (LinearLayout) findViewById(R.id.img_kefu_lyt);
		kefuLayout.setVisibility(View.GONE);
		kefuLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				MessageDetailActivity.openMiriliaServiceChat(ShanhuiOrderInfoActivity.this);
			}
		});
	}

	/**
	 * Can run more than once, from onCreate or from each dataHandler message. It overwrites the
	 * text views each time and does nothing when order is null.
	 */
	private void bindOrder() {

		if (order != null) {
			couponCodeText.setText(order.getOrder_number());
			if (!ValidationUtils.isEmpty(order.getCouponList()) && order.getCouponList().size() > 0)
				shanhuiCodeText.setText(order.getCouponList().get(0).getCoupon_code());
			// Prices are in cents and are divided by 100.0 before formatting. For example, sale
			// 1250 becomes 12.5 and act 1000 becomes 10.0. The currency is prefixed with no space
			// here, but with a space for actPriceText.
			totalText.setText(order.getCurrency() + AppUtils.formatTwoDecimals(order.getSale_price() / 100.0));
			actPriceText.setText(order.getCurrency() + " " + AppUtils.formatTwoDecimals(order.getAct_price() / 100.0));
			payText.setText(order.getCurrency() + AppUtils.formatTwoDecimals(order.getAct_price() / 100.0));
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM.dd.yyyy, HH:mm");
			// order_date is used as epoch milliseconds and shown as month.day.year, hour:minute.
			couponTimeText.setText(simpleDateFormat.format(new Date(order.getOrder_date())));


			// Saving equals sale minus act price, in cents. With the numbers above, (1250 - 1000)
			// / 100.0 = 2.5.
			reducePriceText.setText(order.getCurrency() + AppUtils.formatTwoDecimals((order.getSale_price() - order.getAct_price()) / 100.0));

			int state = order.getOrder_state();
			// Only states 7 and 3 change the state label. In other states the label keeps whatever
			// text it had.
			if (state == 7) {
				orderStateText.setText(getString(R.string.order_info_used));
				orderStateText.setTextColor(getResources().getColor(R.color.order_505050));
				// Starting a share load here means dataHandler's own start can run alongside it.
				// shareShown keeps the screen from opening twice.
				if (business != null) {
					new ShareInfoThread(this).start();
				} else {
					LogHelper.logDebug(TAG, "initData() mBusiness == null");
				}
			} else if (state == 3) {
				orderStateText.setText(getResources().getString(R.string.available));
			}
			updateRefundButton(state);

			CouponOrder couponOrder = null;
			if (order.getCouponList() != null && order.getCouponList().size() > 0) {
				couponOrder = order.getCouponList().get(0);
			}
			// Coupon status 11 or 9 on the first coupon changes the tip text to the refund string.
			if (couponOrder != null && (couponOrder.getStatus() == 11 || couponOrder.getStatus() == 9))
				((TextView) findViewById(R.id.shanhui_order_tip)).setText(getResources().getString(R.string.refund));
		}
	}

	/**
	 * State 3 offers a refund, state 4 a cancel of the refund, and state 5 the refund details.
	 * onClick routes each state to its own action. Any other state hides the button.
	 */
	private void updateRefundButton(int state) {
		switch (state) {
			case 3:
				refundButton.setVisibility(View.VISIBLE);
				refundButton.setBackgroundResource(R.drawable.sl_login_btn_bg);
				refundButton.setText(getString(R.string.refund));
				refundButton.setBackgroundResource(R.drawable.sl_login_btn_bg);
				break;
			case 4:
				refundButton.setVisibility(View.VISIBLE);
				refundButton.setBackgroundResource(R.drawable.sl_praise_layout_bg);
				refundButton.setText(getString(R.string.str_common_cancel));
				refundButton.setBackgroundResource(R.drawable.sl_login_btn_bg);
				break;
			case 5:
				refundButton.setVisibility(View.VISIBLE);
				refundButton.setBackgroundResource(R.drawable.sl_praise_layout_bg);
				refundButton.setText(getString(R.string.refund_detail));
				refundButton.setBackgroundResource(R.drawable.sl_login_btn_bg);
				break;
			default:
				refundButton.setVisibility(View.GONE);
				break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onStart(int requestCode) {

	}

	@Override
	public void onSuccesful(int requestCode, ResponseData<?> result) {
		// The current order is replaced only when the code is non-zero. Rebinding goes through
		// dataHandler either way, so a refused load still shows the order passed in.
		if (requestCode == orderInfoRequestCode) {
			if (result.getCode() != 0) {
				order = (Order) result.getData();
			}
			dataHandler.sendEmptyMessage(1);
		}
	}

	@Override
	public void onNetErro(int requestCode) {
		// A failed load still binds the intent order through dataHandler, so the screen is never
		// left empty when an order was passed in.
		if (requestCode == orderInfoRequestCode) dataHandler.sendEmptyMessage(1);
	}

	@Override
	public void onDataParseErro(int requestCode) {
		if (requestCode == orderInfoRequestCode) dataHandler.sendEmptyMessage(1);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.img_call:
				// The dial intent only opens the dialer with the shop number filled in. A shop
				// screen reached this way clears needRequestAgain.
				if (order != null && order.getBusiness() != null && !StringUtils.isEmpty(order.getBusiness().getTel())) {
					Uri uri = Uri.parse("tel:" + order.getBusiness().getTel());
					Intent i = new Intent(Intent.ACTION_DIAL, uri);
					startActivity(i);
					overridePendingTransition(R.anim.push_left_in, R.anim.push_not_move);
					needRequestAgain = false;
				}
				break;

			case R.id.order_detail_share_btn:
				// Reuses share info that was already loaded. Otherwise it starts a new load, whose
				// result opens the share screen only when showShareWindow is still set.
				if (shareInfo != null) {
					maybeShowSharePayResult(shareInfo);
				} else if (business != null) {
					new ShareInfoThread(ShanhuiOrderInfoActivity.this).start();
				} else {
					LogHelper.logDebug(TAG, "onClick() mBusiness == null");
				}
				break;

			case R.id.rl_shop_body:
				if (order != null && order.getBusiness() != null) {
					needRequestAgain = false;
					Intent intent1 = new Intent(ShanhuiOrderInfoActivity.this, YelpDetailActivity.class);
					intent1.putExtra("yelp", order.getBusiness());
					intent1.putExtra("BusinessId", order.getBusiness().getBusinessId());
					intent1.putExtra("PfType", order.getBusiness().getPfType());
					startActivity(intent1);
					overridePendingTransition(R.anim.push_left_in, R.anim.push_not_move);
				}

				break;

			case R.id.tv_back:
				Intent intent = new Intent();
				// Passes the reload flag back so the calling list can refresh after a refund
				// change.
				intent.putExtra("needRequestAgain", needRequestAgain);
				setResult(RESULT_OK, intent);
				finish();
				overridePendingTransition(R.anim.push_not_move, R.anim.push_right_out);
				break;

			case R.id.tv_refund:
				if (order != null) {
					switch (order.getOrder_state()) {
						case 3:
							Intent intent1 = new Intent(ShanhuiOrderInfoActivity.this, OrderRefundActivity.class);
							intent1.putExtra("order", order);
							startActivity(intent1);
							overridePendingTransition(R.anim.push_left_in, R.anim.push_not_move);
							// Marks the order for reload when this screen resumes after the refund
							// form.
							needRequestAgain = true;
							break;

						case 4:
							if (couponCodes == null) {
								couponCodes = new ArrayList<String>();
							}
							couponCodes.clear();
							List<CouponOrder> couponList = order.getCouponList();
							// Only the first coupon's code is sent. When there is no coupon or no
							// code, no confirmation dialog is built.
							if (!ValidationUtils.isEmpty(couponList)) {
								CouponOrder couponOrder = couponList.get(0);
								if (couponOrder != null) {
									couponCodes.add(couponOrder.getCoupon_code());
								}
							}
							if (!ValidationUtils.isEmpty(couponCodes)) {
								final String mTitle = getString(R.string.refund_cancel);
								final String mContent = getString(R.string.refund_cancel_this_order);
								final String mSureText = getResources().getString(R.string.ok);
								final ConfirmDialog2 confirmtDialog = new ConfirmDialog2(
										ShanhuiOrderInfoActivity.this, mTitle, mContent, false, false);
								confirmtDialog.setOkButton(mSureText, new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										confirmtDialog.dismiss();

										needRequestAgain = true;
										// Disabling the button stops repeat cancel requests while
										// the first one is pending.
										refundButton.setClickable(false);
										CouponOrderApi couponOrderApi = new CouponOrderApi(ShanhuiOrderInfoActivity.this);
										// The act price is sent as a float still in cents,
										// together with the collected coupon codes.
										couponOrderApi.cancelRefund(addressBookId, order.getOrder_number(), (float) order.getAct_price(), couponCodes, refundRequestCode);
									}
								});
								confirmtDialog.setCancelButton(getResources().getString(
										R.string.str_common_cancel),
										new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												confirmtDialog.dismiss();
											}
										});
							}
							break;
						case 5:
							Intent intentRefund = new Intent(ShanhuiOrderInfoActivity.this, OrderRefundResultActivity.class);
							intentRefund.putExtra("orderid", order.getOrder_number());
							startActivity(intentRefund);
							overridePendingTransition(R.anim.push_left_in, R.anim.push_not_move);
							needRequestAgain = false;
							break;
					}

					// One activity log entry (actid 126) is reported for each refund-button tap on
					// an order, whatever its state. Start and end are the same instant and ttm is
					// 0.
					long createdTime = System.currentTimeMillis();
					LogObj.LogDetail detail = new LogObj.LogDetail();
					detail.setActid(126);
					detail.setUid(CSConstants.contact.getUid());
					detail.setTtm(0L);
					detail.setStm(createdTime);
					detail.setEtm(createdTime);
					LogReporter.report(getApplicationContext(), detail);
				}
				break;

			default:
				break;
		}
	}

	/**
	 * Handles every detail-load outcome. It rebinds the order, takes the business from the order,
	 * may start a share load, then fills or hides the shop block.
	 */
	private Handler dataHandler = new Handler() {
		public void handleMessage(Message msg) {

			bindOrder();
			// When the loaded order carries no business, business becomes null here and the shop
			// block below is hidden.
			if (order != null)
				business = order.getBusiness();
			int state = order != null ? order.getOrder_state() : 0;
			if (business != null && state == 7) {
				new ShareInfoThread(ShanhuiOrderInfoActivity.this).start();
			} else {
				LogHelper.logDebug(TAG, "onCreate() mBusiness != null || order_stet != 7");
			}
			// Without a business location there is nothing to show, so the block is hidden and any
			// earlier distance text is cleared.
			if (business == null || TextUtils.isEmpty(business.getLocation())) {
				shopInfoLayout.setVisibility(View.GONE);
				shopDistanceText.setText("");
			} else {
				shopInfoLayout.setVisibility(View.VISIBLE);
				shopNameText.setText(business.getName());
				shopAddressText.setText(business.getLocation());

				LocationPoint lp = locationProvider.getGpsLocation();
				// Distance is shown only inside the located city, with a GPS fix and a shop
				// latitude. Otherwise the distance view keeps its previous text.
				if (LocationConstant.isInLocatedCity() && lp != null && business != null
						&& !StringUtils.isEmpty(business.getLat())) {
					try {
						DecimalFormat df = new DecimalFormat("##");
						// Coordinates are passed as longitude, then latitude, for the device and
						// then the shop. Double.valueOf throws on non-numeric strings, and the
						// catch below leaves the distance empty in that case.
						double distance = GeoUtils.greatCircleDistance(Double.valueOf(lp.getLongitude()),
								Double.valueOf(lp.getLatitude()),
								Double.valueOf(business.getLng()),
								Double.valueOf(business.getLat()));
						// Whole units from the "##" pattern. For example, 2345 m gives "2km",
						// 456.7 m gives "457m", 80 m gives "<100m", and exactly 1000 m gives
						// "1000m".
						if (distance > 1000) {
							String m = df.format(distance / 1000.0);
							shopDistanceText.setText(m + "km");
						} else if (distance < 100) {
							shopDistanceText.setText("<" + 100 + "m");
						} else {
							String m = df.format(distance);
							shopDistanceText.setText(m + "m");
						}
					} catch (Exception e) {
					}
				}
			}

		}
	};
}
