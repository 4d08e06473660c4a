/*
 * Runs the wallet top-up screen: the user types an amount in the current currency, the screen
 * checks it against minPay, and a payment dialog opens. The result of each dialog comes back
 * through onActivityResult, which branches three ways: to WeChat or Alipay through PayRequests, to
 * card payment behind a password, or to another method-selection round. Password success, a card
 * broadcast, or a success EventBus event all end in submitTopUp. submitTopUp posts a TOPUPWALLET
 * JSON request on a worker thread and sends the outcome to payResultHandler on the main thread.
 * onClick must run first, because it sets amount and orderId, and every later step reads those
 * fields.
 */
package com.mirilia.views.activity.gold;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mirilia.activity.R;
import com.mirilia.account.CardManager;
import com.mirilia.account.PasswordManager;
import com.mirilia.api.HttpClient2;
import com.mirilia.application.AppApplication;
import com.mirilia.callback.HttpCallback;
import com.mirilia.callback.RequestCallback;
import com.mirilia.callback.ResponseData;
import com.mirilia.constant.ManifestConstant;
import com.mirilia.handler.PayResultHandler;
import com.mirilia.holder.IdNameExtraBean;
import com.mirilia.holder.IdNameRemarkBean;
import com.mirilia.model.base.BaseRequestBean;
import com.mirilia.model.base.BaseResponseBean;
import com.mirilia.model.common.CommonDataBean;
import com.mirilia.model.gold.TopupWalletReqBean;
import com.mirilia.model.gold.TopupWalletResBean;
import com.mirilia.model.pay.CardBean;
import com.mirilia.utils.KeyboardUtils;
import com.mirilia.utils.ThreadUtils;
import com.mirilia.utils.TimestampHolder;
import com.mirilia.utils.config.DomainCache;
import com.mirilia.utils.device.NetworkUtils;
import com.mirilia.utils.log.LogHelper;
import com.mirilia.utils.pay.PayRequests;
import com.mirilia.utils.text.SharedPrefs;
import com.mirilia.views.activity.base.MangerActivity;
import com.mirilia.views.activity.pay.payment.PayDialogActivity;
import com.mirilia.views.activity.pay.payment.SelectPaymentDialogActivity;
import com.mirilia.views.activity.wallet.CollectionActivity;
import com.mirilia.views.common.dialog.ConfirmDialog2;
import com.mirilia.views.common.dialog2.DialogUtil;
import com.mirilia.views.common.dialog2.LoadingDialog3;
import com.mirilia.views.common.dialog2.LoadingDialog5;
import com.mirilia.views.common.toolbar.AppToolbar;
import com.mirilia.views.common.util.ToastUtils;
import com.mirilia.webservice.home.PasswordService;

import java.io.IOException;
import java.lang.reflect.Type;

import okhttp3.Request;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TopUpActivity extends MangerActivity implements
		View.OnClickListener, RequestCallback, PasswordManager.PasswordListener, DialogUtil.DialogActionListener {
	private static final String TAG = TopUpActivity.class.getSimpleName();
	public final static int REQUEST_CODE_COUNTRY = 0;
	private final static int REQUEST_CODE_UNUSED = 1;

	private AppToolbar toolbar;
	private EditText amountInput;
	private Button nextButton;
	private TextView currencyText;
	private String country, currencySymbols, currencyUnit, minPay, cachedOrderId;
	private double amount;
	private int userId;

	private LinearLayout receiveCryptoLayout, receiveFiatLayout, privateKeyLayout;

	private LoadingDialog5 toastHelper;
	private LoadingDialog3 loadingDialog;

	private final int MSG_DISMISS = 0;
	private final int MSG_SHOW = 1;
	private final int MSG_FINISH = 2;

	private final int REQUEST_CODE_PAY = 101;

	private PayResultHandler payHelper;

	/**
	 * Reacts to the "com.mirilia.card" broadcast. A card extra makes it show the loading dialog,
	 * select payment index 1 and submit the top-up directly, the same way a verified password
	 * would; an intent without a card is ignored.
	 */
	private BroadcastReceiver cardReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.mirilia.card")) {
				CardBean card = (CardBean) intent.getSerializableExtra("card");
				if (card != null) {
					uiHandler.sendEmptyMessage(MSG_SHOW);
					CardManager.getInstance().setSelectedIndex(1);
					onPwdVerifiedSucc(null);
				}
			}
		}
	};

	/**
	 * Built with the no-argument Handler, so it is bound to the looper of the thread that creates
	 * the activity, the main thread. Callers use MSG_SHOW, MSG_DISMISS and MSG_FINISH to toggle
	 * the loading dialog or close the screen without touching views themselves.
	 */
	private Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			super.handleMessage(message);
			switch (message.what) {
				case MSG_SHOW:
					loadingDialog.show();
					break;

				case MSG_DISMISS:
					loadingDialog.dismiss();
					break;

				case MSG_FINISH:
					finish();
					break;

			}

		}
	};

	/**
	 * The bundle keys written here must match the ones onCreate reads, or country, currency and
	 * minPay arrive as null; a null minPay would make the later Double.parseDouble in onClick
	 * throw.
	 */
	public static void start(@NonNull Activity activity, String country, String currencyUnit, String currencySymbols, String minPay, @NonNull int requestCode) {
		Intent intent = new Intent(activity, TopUpActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("GoldCountry", country);
		bundle.putString("GoldCurrencyUnit", currencyUnit);
		bundle.putString("GoldCurrencySymbols", currencySymbols);
		bundle.putString("minPay", minPay);
		intent.putExtras(bundle);
		activity.startActivityForResult(intent, requestCode);
		activity.overridePendingTransition(R.anim.push_left_in,
				R.anim.push_not_move);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gold_topup);
		// Registered here and unregistered in onDestroy, so onAliEvent and onWechartEvent only
		// fire while this activity exists.
		EventBus.getDefault().register(this);

		Intent intent = getIntent();
		country = intent.getStringExtra("GoldCountry");
		currencyUnit = intent.getStringExtra("GoldCurrencyUnit");
		currencySymbols = intent.getStringExtra("GoldCurrencySymbols");
		minPay = intent.getStringExtra("minPay");
		userId = AppApplication.getInstance(this).getAddressBookDoc().getCurrentUid();

		// initViews must run before the network check, because it creates toastHelper, which the
		// offline branch uses.
		initViews();
		if (NetworkUtils.isNetworkConnected(this)) {
			KeyboardUtils.showKeyboard(amountInput, this);
		} else {
			toastHelper.showError(R.string.str_common_network_fail);
		}

		IntentFilter filter = new IntentFilter();
		filter.addAction("com.mirilia.card");
		// The receiver requires the sender to hold the inner-broadcast permission, so only
		// broadcasts from holders of that permission reach cardReceiver.
		registerReceiver(cardReceiver, filter, ManifestConstant.PERMISSION_INNER_BROADCAST, null);
	}

	private void initViews() {
		receiveCryptoLayout = (LinearLayout) findViewById(R.id.layout_gold_ay_receive_crypto);
		receiveFiatLayout = (LinearLayout) findViewById(R.id.layout_gold_ay_receive_fiat);
		privateKeyLayout = (LinearLayout) findViewById(R.id.layout_gold_ay_private_key);

		privateKeyLayout.setOnClickListener(this);
		receiveCryptoLayout.setOnClickListener(this);
		receiveFiatLayout.setOnClickListener(this);

		toolbar = (AppToolbar) findViewById(R.id.toolbar_gold_ay_topup_amount);
		toolbar.getTitleView().setText(R.string.str_gold_title_top_up);
		toolbar.setToolbarListener(new AppToolbar.ToolbarListener() {
			@Override
			public void onBackClick() {
				finish();
			}

			@Override
			public void onRightClick() {
				CountryActivity.start(TopUpActivity.this, country, REQUEST_CODE_COUNTRY);
			}

			@Override
			public void onTitleClick() {
			}
		});
		currencyText = (TextView) findViewById(R.id.tv_gold_ay_topup_currency);
		currencyText.setText(currencySymbols);
		amountInput = (EditText) findViewById(R.id.edit_gold_ay_topup_money);
		amountInput.requestFocus();
		amountInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String str = s.toString();
				// Keeps at most two decimals. ".5" starts with the dot and is replaced by "0."
				// with the cursor at 2. "12.345" has its dot at 2, which is less than 6-3=3, so it
				// becomes "12.34" with the cursor at 5. setText re-enters this watcher, but
				// "12.34" (2 < 2 is false) passes unchanged, so the recursion stops.
				if (str.contains(".") && str.indexOf(".") == 0) {
					amountInput.setText("0.");
					amountInput.setSelection(2);
				} else if (str.contains(".")) {
					if (str.indexOf(".") < str.length() - 3) {
						amountInput.setText(str.substring(0, str.indexOf(".") + 3));
						amountInput.setSelection(str.indexOf(".") + 3);
					}
				}
			}
		});
		nextButton = (Button) findViewById(R.id.btn_gold_ay_topup_next);
		nextButton.setOnClickListener(this);
		toastHelper = new LoadingDialog5(this);
		loadingDialog = new LoadingDialog3(this);
		// The matching removeListener is in onDestroy; the manager keeps this activity as its
		// listener until then.
		PasswordManager.getInstance().addListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Gives payment flows an order id even before the first Next tap; onClick still replaces
		// it on every tap.
		if (orderId == null) {
			orderId = generateOrderId();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		LogHelper.logDebug(TAG, "onActivityResult() requestCode:" + requestCode + " resultCode:" + resultCode);
		// Only RESULT_OK results are handled; cancelled dialogs fall through and leave the screen
		// as it was.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
				case REQUEST_CODE_COUNTRY: { // 切换国家
					String country = data.getStringExtra("GoldCountry");
					String currencyUnit = data.getStringExtra("GoldCurrencyUnit");
					String currencySymbols = data.getStringExtra("GoldCurrencySymbols");
					if (!TextUtils.isEmpty(country)) {
						this.country = country;
						this.currencyUnit = currencyUnit;
						this.currencySymbols = currencySymbols;
						currencyText.setText(this.currencySymbols);
						// The new country and currency are also saved to the "App_Gold" prefs file
						// under the same keys the start intent uses.
						SharedPrefs.putStringToFile(this, "GoldCountry", country, "App_Gold");
						SharedPrefs.putStringToFile(this, "GoldCurrencyUnit", currencyUnit, "App_Gold");
						SharedPrefs.putStringToFile(this, "GoldCurrencySymbols", currencySymbols, "App_Gold");
					}
					break;
				}
				case REQUEST_CODE_PAY: // 输入支付密码
					// A null data intent ends handling here, so no payment step starts.
					if(data == null) {
						return;
					}

					if (data.getBooleanExtra("to_select_pay_type", false) && country != null) {
						// 去选择支付方式
						if (data.getBooleanExtra("toWechatPay", false)) {
							Intent intent = new Intent();
							intent.putExtra("paytype", 5);
							onActivityResult(1413, Activity.RESULT_OK, intent);
							return;
						}

						// Opens method selection with paytype 11 preselected; its result comes
						// back under request code 1413.
						SelectPaymentDialogActivity.startPayment(this, 1413, currencySymbols, currencyUnit, amount, false,
								new int[]{11}, false, CardManager.getInstance().getDefaultCard(this, "" + userId), "temporary");
					} else { // 从银行卡回来
						CardBean newCard = (CardBean) data.getSerializableExtra("newCardAdded");
						// A newly added card skips password entry and goes straight to submitTopUp
						// behind the loading dialog.
						if (newCard != null) { // 是新加卡的回调
							uiHandler.sendEmptyMessage(MSG_SHOW);
							onPwdVerifiedSucc(null);
							return;
						}

						String pwd = data.getStringExtra("pwd");
						if(!TextUtils.isEmpty(pwd)) {
							uiHandler.sendEmptyMessage(MSG_SHOW);
							// Shows the loading dialog before handing the password to
							// PasswordManager; this activity is registered as its listener in
							// initViews.
							PasswordManager.getInstance().setPassword(pwd, "pay", "temporary", 1);
							return;
						}
						//其他所有情况都不处理，等于取消支付
					}
					break;
				case 1413:
					// When the extra is missing, paytype defaults to 1, which goes to the card
					// branch below.
					int paytype = data.getIntExtra("paytype", 1);
					CardManager.getInstance().setSelectedIndex(paytype); // 更新当前支付方式
					if (paytype == 5) {
						// payHelper is created once and reused, with only its pay type switched
						// between WeChat and Alipay on later choices.
						if (payHelper == null) {
							payHelper = new PayResultHandler(TopUpActivity.this, PayResultHandler.PAY_TYPE_WECHAT);
						} else {
							payHelper.setPayType(PayResultHandler.PAY_TYPE_WECHAT);
						}
						// The amount is sent as the double's string form, so 100 becomes "100.0"
						// and 12.5 becomes "12.5".
						PayRequests.wechatPay(TopUpActivity.this, payHelper, orderId, amount + "", "Demo-test", 9);
					} else if (paytype == 2) {
						if (payHelper == null) {
							payHelper = new PayResultHandler(TopUpActivity.this, PayResultHandler.PAY_TYPE_ALIPAY);
						} else {
							payHelper.setPayType(PayResultHandler.PAY_TYPE_ALIPAY);
						}
						PayRequests.aliPay(TopUpActivity.this, payHelper, orderId, amount + "", "test");
					} else { // 银行卡回调
                        if (country != null) {
                            // Any other paytype reopens the payment dialog with that type, and its
                            // result comes back through REQUEST_CODE_PAY again.
                            PayDialogActivity.startPayDialog(this, REQUEST_CODE_PAY, currencySymbols, currencyUnit, amount, paytype);
                        }
                    }
					break;
			}
		}
	}

	private String generateOrderId() {
		// Concatenates the uid and the current millisecond count. For example, uid 42 at millis
		// 123456 gives "42123456"; two calls in the same millisecond give the same id.
		return userId + "" + System.currentTimeMillis();
   }

	@Override
	public void onStart(int requestCode) {
	}

	@Override
	public void onNetErro(int requestCode) {
		if (requestCode == NETWORK_ERROR_CODE){
			loadingDialog.dismiss();
			ToastUtils.showToast(this, R.string.str_common_network_fail);
		}
	}

	@Override
	public void onDataParseErro(int requestCode) {
		if (requestCode == NETWORK_ERROR_CODE){
			loadingDialog.dismiss();
			ToastUtils.showToast(this, R.string.data_parse_erro);
		}
	}

	@Override
	public void onSuccesful(int requestCode, ResponseData<?> result) {
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters the EventBus, the password listener and the card receiver, undoing the
		// registrations made in onCreate and initViews.
		EventBus.getDefault().unregister(this);
		PasswordManager.getInstance().removeListener(this);

		unregisterReceiver(cardReceiver);
	}

	@Override
	public void onPwdVerifiedSucc(PasswordService.PayEvidenceResult payEvidence) {
		// 验证密码后，跳API充值
		submitTopUp();
	}

	private String orderId;
	/**
	 * Builds the request envelope with the single command TOPUPWALLET, so commandNum is 1. It
	 * takes customerId from the default card, an empty token, the current orderId and
	 * currencyUnit. The JSON is serialized on the calling thread; only the HTTP post runs on the
	 * ThreadUtils worker.
	 */
	private void submitTopUp(){
		BaseRequestBean<TopupWalletReqBean> bean = new BaseRequestBean<>();
		bean.setCommandOrder(new String[]{"TOPUPWALLET"});
		bean.setCommandNum(bean.getCommandOrder().length);
		bean.setCommand(new TopupWalletReqBean());

		TopupWalletReqBean.TopupWallet control = bean.getCommand().new TopupWallet();
		// Expects CardManager to return a non-null default card; getCustomerId is called on it
		// without a check.
		CardBean card = CardManager.getInstance().getDefaultCard(this, userId + "");
		control.setUid("" + userId);
		control.setAmount(amount + "");
		control.setCustomerId(card.getCustomerId());
		control.setToken("");
		control.setOrder_id(orderId);
		control.setUnit(currencyUnit);

		bean.getCommand().setTOPUPWALLET(control);

		Gson gson = new Gson();
		final String json = gson.toJson(bean);

		ThreadUtils.execute(new Runnable() {
			@Override
			public void run() {
				HttpClient2.post(TopUpActivity.this,
						DomainCache.getActiveDomain().getApiUrl().toString(),
						json, new HttpCallback(){
							@Override
							public void onSuccess(String response) {
								// The callbacks may run off the main thread, so every outcome is
								// passed to payResultHandler as a message instead of touching
								// views here.
								Type responseType = new TypeToken<BaseResponseBean<TopupWalletResBean>>() {}.getType();
								Gson gson = new Gson();
								topupResponse = gson.fromJson(response, responseType);

								if(topupResponse != null) {
									// A positive unixTime from the server updates the shared
									// TimestampHolder before the result is checked.
									if(topupResponse.getUnixTime() > 0){
										TimestampHolder.setTimestamp(topupResponse.getUnixTime());
									}

									// A result of 1 is sent as message 1 (success). Any other
									// result sends message 0, carrying the server's Message and
									// Msg texts in a bundle.
									if(topupResponse.getCommand().getTOPUPWALLET().getResult() == 1) {
										payResultHandler.sendEmptyMessage(topupResponse.getCommand().getTOPUPWALLET().getResult());
									}else{ // 返回失败
										Message msg = payResultHandler.obtainMessage();
										msg.what = 0;
										Bundle data = new Bundle();
										data.putString("Message", topupResponse.getCommand().getTOPUPWALLET().getMessage());
										data.putString("Msg", topupResponse.getCommand().getTOPUPWALLET().getMsg());
										msg.setData(data);
										payResultHandler.sendMessage(msg);
									}
								} else {
									// An unparseable or empty response sends message 0 with no
									// bundle.
									payResultHandler.sendEmptyMessage(0);
								}
							}

							@Override
							public void onStart2() {
								// onStart2 and onFailure2 also send message 0.
								payResultHandler.sendEmptyMessage(0);
							}

							@Override
							public void onFailure2(Request request, IOException e) {
								payResultHandler.sendEmptyMessage(0);
							}
						});
			}
		});

	}

	private final int NETWORK_ERROR_CODE = 302;

	private BaseResponseBean<TopupWalletResBean> topupResponse;

	/**
	 * Handles the outcomes sent by submitTopUp. Message 1 dismisses the loading dialog, returns
	 * RESULT_OK and finishes. Message 0 dismisses the loading dialog and reports the failure. Any
	 * other value goes to the default Handler.
	 */
	private final Handler payResultHandler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			switch(message.what) {
				case 1:
					loadingDialog.dismiss();
					Intent intent = new Intent();
					TopUpActivity.this.setResult(Activity.RESULT_OK, intent);
					finish();
					break;
				case 0:
					loadingDialog.dismiss();
					// peekData returns null for empty messages, so a bare 0 shows the
					// "RESULT_FAIL" toast; a bundle instead yields the server text, with Message
					// preferred over Msg.
					Bundle data = message.peekData();
					if(data != null) {
						String msg = data.getString("Message");
						if(msg == null) {
							msg = data.getString("Msg");
						}

						if(!TextUtils.isEmpty(msg)) {
							// Builds a ConfirmDialog2 holding the server text, whose OK button
							// dismisses it; blank text skips the dialog.
							final ConfirmDialog2 dialog2 = new ConfirmDialog2(TopUpActivity.this, "", msg, true, false);
							dialog2.setOkButton(getString(R.string.to_switch), new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									dialog2.dismiss();
								}
							});
						}
					} else {
						Toast.makeText(TopUpActivity.this, "RESULT_FAIL", Toast.LENGTH_LONG).show();
					}
					break;
				default:
					super.handleMessage(message);
					break;
			}
		}
	};

	@Override
	public void onError(String msg) {
		// Errors can arrive from PasswordManager, so the loading dialog is dismissed through
		// uiHandler rather than directly.
		uiHandler.sendEmptyMessage(MSG_DISMISS);
		ToastUtils.showToast(this, msg);
	}

	@Override
	public void onPwdVerifiedFailed(PasswordService.PayEvidenceResult payEvidence) {
		uiHandler.sendEmptyMessage(MSG_DISMISS);
		if(payEvidence != null) {
			// The error count from payEvidence goes to the wrong-password dialog, with this
			// activity receiving its actions; a null payEvidence only dismisses loading.
			DialogUtil.showWrongPasswordDialog(this, payEvidence.errorNum, this);
		}
	}

	@Override
	public void onPayConfirmed() {
		// Retries by replaying the Next tap, which makes a fresh orderId and reopens the payment
		// dialog.
		nextButton.performClick();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_gold_ay_topup_next:
				// Each Next tap makes a new orderId, even when validation then rejects the amount.
				orderId = generateOrderId();
				String amountStr = amountInput.getText().toString().trim();
				// "0." (what a leading dot becomes) parses to 0.0 and is rejected here. For
				// example, with minPay "10", 9.99 gets the minimum-recharge toast, while 10 opens
				// the payment dialog with paytype 11.
				if(TextUtils.isEmpty(amountStr) || Double.valueOf(amountStr) <= 0) {
					ToastUtils.showToast(this, R.string.amount_is_wrong);
					return;
				}

				amount = Double.valueOf(amountStr);
				if(amount >= Double.parseDouble(minPay)) {
					PayDialogActivity.startPayDialog(this, REQUEST_CODE_PAY, currencySymbols, currencyUnit, amount, 11);
				} else {
					ToastUtils.showToast(this, getString(R.string.str_gold_minimum_recharge));
				}
				break;
			// The other three taps open the fiat collection, crypto receive and key import
			// screens, each with the same slide-in animation.
			case R.id.layout_gold_ay_receive_fiat:
				startActivity(new Intent(this, CollectionActivity.class));
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_not_move);
				break;
			case R.id.layout_gold_ay_receive_crypto:
				startActivity(new Intent(this, ReceiveActivity.class));
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_not_move);
				break;
			case R.id.layout_gold_ay_private_key:
				startActivity(new Intent(this, ImportActivity.class));
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_not_move);
				break;
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onAliEvent(IdNameRemarkBean event) {
		// Id 1 attaches payHelper using the event name; 9000 submits the top-up and toasts
		// "success". Ids 0, 6001 and -5 dismiss loading with their own toasts. Any other id is
		// ignored, because there is no default branch.
		switch (event.getId()) {
			case 1:
				PayRequests.attachHandler(TopUpActivity.this, payHelper, event.getName());
				break;
			case 9000:
				submitTopUp();
				ToastUtils.showToast(TopUpActivity.this, "success");
				break;
			case 0:
				loadingDialog.dismiss();
				ToastUtils.showToast(TopUpActivity.this, "system error");
				break;
			case 6001:
				loadingDialog.dismiss();
				ToastUtils.showToast(TopUpActivity.this, "cancel");
				break;
			case -5:
				loadingDialog.dismiss();
				ToastUtils.showToast(TopUpActivity.this, "error");
				break;

		}

	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onWechartEvent(IdNameExtraBean event) {
		// Ids -2, -1 and 0 dismiss loading with a retry message; 10 shows loading and submits the
		// top-up; 123 toasts the event name. Id 1 passes the extra, cast to CommonDataBean, to
		// PayRequests. Any other id toasts the code and name.
		switch (event.getId()) {
			case -2:
				loadingDialog.dismiss();
				ToastUtils.showToast(TopUpActivity.this, "支付取消,请重新支付");
				ToastUtils.showToast(this, "errCode::" + event.getId() + " Msg::" + event.getName());
				break;
			case -1:
				loadingDialog.dismiss();
				ToastUtils.showToast(TopUpActivity.this, "支付失败,请重新支付");
				ToastUtils.showToast(this, "errCode::" + event.getId() + " Msg::" + event.getName());
				break;
			case 10:
				uiHandler.sendEmptyMessage(MSG_SHOW);
				submitTopUp();
				ToastUtils.showToast(this, "errCode::" + event.getId() + " Msg::" + event.getName());
				break;
			case 123:
				loadingDialog.dismiss();
				ToastUtils.showToast(TopUpActivity.this, event.getName());
				break;
			case 0:
				loadingDialog.dismiss();
				ToastUtils.showToast(TopUpActivity.this, "支付失败,请重新支付");
				break;
			case 1:
				PayRequests.handleCommonData(TopUpActivity.this, (CommonDataBean) event.getExtra());
				break;
			default:
				ToastUtils.showToast(this, "errCode::" + event.getId() + " Msg::" + event.getName());
				break;
		}
	}

}
