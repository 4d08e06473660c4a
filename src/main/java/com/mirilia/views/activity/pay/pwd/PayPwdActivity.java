/*
 * Collects a payment PIN on a grid input and runs one of three flows, picked by an Intent extra:
 * set a PIN while binding a card, create a PIN while binding a card, or change an existing PIN.
 * Each new PIN is typed twice; the first entry is kept in firstPwd, and the confirm button is
 * enabled only when the second entry matches it. Change mode first checks the old PIN with the
 * server through PasswordService, and replies come back to the RequestCallback methods keyed by
 * request id. Bind requests run on AddCreditCardThread and report to CardResultHandler. On
 * success, paylaterFlag and cashierFlag decide whether to broadcast and finish, or to chain
 * CheckItemTask and LoginTask through the Handler fields.
 */
package com.mirilia.views.activity.pay.pwd;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import com.jungly.gridpasswordview.GridPasswordView;
import com.mirilia.account.CardManager;
import com.mirilia.account.DeclineReasonManager;
import com.mirilia.activity.R;
import com.mirilia.application.AppApplication;
import com.mirilia.callback.RequestCallback;
import com.mirilia.callback.ResponseData;
import com.mirilia.model.jsonentity.AddCreditCardResult;
import com.mirilia.model.pay.CardBean;
import com.mirilia.utils.AnalyticsLogger;
import com.mirilia.utils.AppUtils;
import com.mirilia.utils.crypto.PasswordEncoder;
import com.mirilia.utils.text.StringUtils;
import com.mirilia.utils.version.ToastUtils;
import com.mirilia.views.activity.base.MangerActivity;
import com.mirilia.views.activity.pay.credit.CreditCardForgetActivity;
import com.mirilia.views.activity.paylater.PaylaterSuccessActivity;
import com.mirilia.views.common.dialog.CommonCenterDialog;
import com.mirilia.views.common.dialog.ConfirmDialog2;
import com.mirilia.views.common.dialog2.LoadingDialog2;
import com.mirilia.views.common.toolbar.AppToolbar;
import com.mirilia.webservice.home.PasswordService;
import com.mirilia.webservice.task.AddCreditCardThread;
import com.mirilia.webservice.task.AddressBookDoc;
import com.mirilia.webservice.task2.CheckItemTask;
import com.mirilia.webservice.task2.LoginTask;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

/**
 * 支付密码交互界面
 * 
 */
public class PayPwdActivity extends MangerActivity implements OnClickListener, RequestCallback {

	/** Intent中区分操作类型的Tag */
	public static final String EXTRA_ACTION_TYPE_TAG = "ACTION_TYPE_TAG";
	
	/** 设置密码 */
	public static final int MODE_SET_PWD = 131403;
	/** 修改密码*/
	public static final int MODE_MODIFY_PWD = 131404;
	/** 绑卡场景下创建pin */
	public static final int MODE_CREATE_PIN = 131405;

	/** 修改支付密码操作的请求 */
	public static final int REQUEST_SAVE_PWD_DONE = 131406;

	/**
	 * Bound in initViews; the toolbar title and the tips text change with the mode and with which
	 * entry step the user is on.
	 */
	private AppToolbar toolbar;
	private GridPasswordView passwordView;
	private TextView tipsView;
	private Button confirmButton;

	/**
	 * Shown before each request is sent and dismissed by the result callbacks and handlers.
	 */
	private LoadingDialog2 loadingDialog;

	/** 用户Uid */
	private int userId;

	/**
	 * Source of the current uid; when it is null, userId keeps its default 0 and that value goes
	 * out with every request.
	 */
	private AddressBookDoc addressBookDoc = null;

	/**
	 * Holds one of the three MODE_ constants; any other value leaves the title unset and makes
	 * onInputFinish and onClick do nothing.
	 */
	private int actionType;

	/** 第一次输入的密码 */
	private String firstPwd = "";
	/** 第二次输入的密码 */
	private String secondPwd = "";
	/** 这个用于存储待修改支付密码操作传输之前输入的原密码 */
	private String pendingPwd = "";

	/**支付凭证类型，默认临时pin*/
	private String evidenceType = "temporary";

	/** 密码请求 */
	private PasswordService pwdRequest;

	/**
	 * Card read from the Intent; successHandler and cardBindHandler broadcast this field, not the
	 * card returned in the bind result.
	 */
	private CardBean card;

	/**
	 * 0 selects the plain bind flow that broadcasts the card and finishes; any other value sends
	 * the paylater finish broadcast and chains CheckItemTask.
	 */
	private int paylaterFlag = 0;
	
	//控制cashier行为
	private int cashierFlag = 0;
	
	/**
	 * Reads the user and all Intent extras before initViews, because the views' text depends on
	 * actionType.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before content is set, so this call
		// must stay above setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_pay_pass_word);

		addressBookDoc = AppApplication.getInstance(getApplication()).getAddressBookDoc();
		pwdRequest = new PasswordService(this);

		if(addressBookDoc!=null){
			userId = addressBookDoc.getCurrentUid();
		}

		Intent intent = getIntent();
		// A missing extra falls back to set mode.
		actionType = intent.getIntExtra(EXTRA_ACTION_TYPE_TAG, MODE_SET_PWD);
		card = (CardBean) intent.getSerializableExtra("card");
		paylaterFlag = intent.getIntExtra("paylater", 0);

		cashierFlag = intent.getIntExtra("isCashier", cashierFlag);

		// An absent or empty extra keeps the "temporary" evidence type.
		String type = intent.getStringExtra("PayEvidenceType");
		if (!TextUtils.isEmpty(type)) {
			evidenceType = type;
		}

		// Views must exist before initListeners attaches listeners to them.
		initViews();
		initListeners();
	}

	private void initViews() {
		loadingDialog = new LoadingDialog2(this);

		toolbar = (AppToolbar) findViewById(R.id.toolbar_activity_pay_pwd);

		passwordView = (GridPasswordView) findViewById(R.id.v_activity_pay_pwd);
		passwordView.requestFocus();

		tipsView = (TextView) findViewById(R.id.tv_activity_pay_pwd_tips);
		confirmButton = (Button) findViewById(R.id.btn_activity_pay_pwd);
		confirmButton.setOnClickListener(this);
		// Hidden until the first full entry is stored, so nothing can be submitted after a single
		// entry.
		confirmButton.setVisibility(View.GONE);

		switch (actionType) {
			case MODE_SET_PWD:
				toolbar.getTitleView().setText(getString(R.string.forget_payment_password));
				tipsView.setText(getString(R.string.set_payment_password));
				break;
			case MODE_MODIFY_PWD: //修改密码
				toolbar.getTitleView().setText(getString(R.string.modify_payment_password));
				tipsView.setText(getString(R.string.enter_payment_password));
				break;
			case MODE_CREATE_PIN:
				// Create mode uses a literal title and no tip; on the second entry only the title
				// changes.
				toolbar.getTitleView().setText("Create New PIN");
				tipsView.setText("");
				break;
		}
	}

	private void initListeners() {
		toolbar.setToolbarListener(new AppToolbar.ToolbarListener() {
			@Override
			public void onBackClick() {
				// Routes the toolbar back arrow through onBackPressed so the change-mode leave
				// confirmation applies there too.
				PayPwdActivity.this.onBackPressed();
			}

			@Override
			public void onRightClick() {
				// unused here
			}

			@Override
			public void onTitleClick() {
				// unused here
			}
		});

		passwordView.setOnPasswordChangedListener(new GridPasswordView.OnPasswordChangedListener() {
			@Override
			public void onTextChanged(String arg0) {
				// Before the first entry is stored the button is hidden, so there is nothing to
				// disable.
				if (StringUtils.isEmpty(firstPwd))
					return;

				// If a matching second entry is edited down below six characters, the button is
				// disabled again; only onInputFinish with a matching entry enables it again.
				if (arg0.length() < 6) { // 小于指定位数，不能按下一步按钮
					confirmButton.setEnabled(false);
				}
			}

			@Override
			public void onInputFinish(String arg0) {
				// A small state machine keyed by which stored strings are still empty. Example in
				// set mode: "123456" is typed, stored in firstPwd and the grid is cleared; a
				// second "123456" enables confirm; a second "654321" clears both strings, hides
				// the button and restarts from the first entry.
				switch (actionType) {
					case MODE_SET_PWD:
						if (StringUtils.isEmpty(firstPwd)) { // 表示第一次
							firstPwd = arg0;
							confirmButton.setVisibility(View.VISIBLE);
							confirmButton.setEnabled(false);
							tipsView.setText(getString(R.string.fill_reconfirm));
							passwordView.clearPassword();
						} else { // 第二次
							secondPwd = arg0;
							if (firstPwd.equals(secondPwd)) {
								confirmButton.setEnabled(true);
							} else {
								firstPwd = "";
								secondPwd = "";
								passwordView.clearPassword();
								confirmButton.setVisibility(View.GONE);
								tipsView.setText(getString(R.string.set_payment_password));
								com.mirilia.views.common.util.ToastUtils.showToast(PayPwdActivity.this, R.string.two_password_erro);
							}
						}
						break;
					case MODE_MODIFY_PWD:
						// In change mode an empty pendingPwd means the grid holds the old PIN. It
						// is encoded and verified under request id MODE_MODIFY_PWD, and
						// onSuccesful handles the reply. pendingPwd stays set, so later entries go
						// to the new-PIN branch. It is cleared on network or parse errors and by
						// the wrong-PIN dialog's buttons.
						if (StringUtils.isEmpty(pendingPwd)) { // 表示输入原始密码
							pendingPwd = arg0; // 将原始密码缓存下来
							String outMac = encodePwd(pendingPwd);
							pwdRequest.verifyPayPassword(userId, outMac, "savepwd", "temporary", MODE_MODIFY_PWD, PayPwdActivity.this);
							loadingDialog.show();
							// Hides the keyboard while the check is in flight; a successful check
							// toggles it back in onSuccesful.
							hideKeyboard(PayPwdActivity.this);
						} else {
							if (StringUtils.isEmpty(firstPwd)) { // 输入新密码的第一次
								firstPwd = arg0;
								confirmButton.setVisibility(View.VISIBLE);
								confirmButton.setEnabled(false);
								tipsView.setText(getString(R.string.fill_reconfirm));
								passwordView.clearPassword();
							} else { // 第二次
								secondPwd = arg0;
								if (firstPwd.equals(secondPwd)) {
									confirmButton.setEnabled(true);
								} else {
									// A mismatch discards only the new PIN pair; pendingPwd is
									// kept, so the user re-enters the new PIN without checking the
									// old one again.
									firstPwd = "";
									secondPwd = "";
									passwordView.clearPassword();
									confirmButton.setVisibility(View.GONE);
									tipsView.setText(getString(R.string.set_payment_password));
									com.mirilia.views.common.util.ToastUtils.showToast(PayPwdActivity.this, R.string.two_password_erro);
								}
							}
						}
						break;
					case MODE_CREATE_PIN:
						if (StringUtils.isEmpty(firstPwd)) { // 表示第一次
							firstPwd = arg0;
							confirmButton.setVisibility(View.VISIBLE);
							confirmButton.setEnabled(false);
							toolbar.getTitleView().setText("Re-Enter PIN");
							passwordView.clearPassword();
						} else { // 第二次

							secondPwd = arg0;
							if (firstPwd.equals(secondPwd)) {
								confirmButton.setEnabled(true);
							} else {
								firstPwd = "";
								secondPwd = "";
								passwordView.clearPassword();
								confirmButton.setVisibility(View.GONE);
								tipsView.setText("");
								com.mirilia.views.common.util.ToastUtils.showToast(PayPwdActivity.this, "PIN incorrect. Please try again.");
							}
						}
						break;
				}
			}
		});
	}


	/**
	 * Returns the PasswordEncoder form of the given text; only the old-PIN check uses this helper,
	 * and onClick calls PasswordEncoder directly.
	 */
	private String encodePwd(String pendingPwd) {
		String outMac = PasswordEncoder.encode(pendingPwd);
		return outMac;
	}

	/**
	 * Reachable only after a matching second entry, so secondPwd equals firstPwd here. Set and
	 * create modes start AddCreditCardThread with the Intent's card and token and the action
	 * "setpwd", and the result arrives on a new CardResultHandler. Change mode calls
	 * setPayPassword under REQUEST_SAVE_PWD_DONE.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_activity_pay_pwd:
				if(actionType == MODE_SET_PWD) {
					String pwd = PasswordEncoder.encode(secondPwd);
					CardBean card = (CardBean) getIntent().getSerializableExtra("card");
					String token = getIntent().getStringExtra("token");
					new AddCreditCardThread(String.valueOf(userId),token, card, pwd,"setpwd", evidenceType, false,new CardResultHandler(this), this).start();
					loadingDialog.show();
					// Blocks repeat submissions until a result path makes the button clickable
					// again.
					confirmButton.setClickable(false);
				}
				else if (actionType == MODE_CREATE_PIN) {
						String pwd = PasswordEncoder.encode(secondPwd);
						card = (CardBean) getIntent().getSerializableExtra("card");
						String token = getIntent().getStringExtra("token");
						new AddCreditCardThread(String.valueOf(userId), token, card, pwd, "setpwd", evidenceType, false, new CardResultHandler(this), this).start();
						loadingDialog.show();
						confirmButton.setClickable(false);
				}
				else if (actionType == MODE_MODIFY_PWD) {
					String outMac = PasswordEncoder.encode(secondPwd);
					// Falls back to "temporary" when the evidence type is empty.
					pwdRequest.setPayPassword(userId, outMac, "savepwd",
							TextUtils.isEmpty(evidenceType) ? "temporary" : evidenceType,
							REQUEST_SAVE_PWD_DONE, this);
					loadingDialog.show();
					confirmButton.setClickable(false);
				}
				break;
		}
	}

	@Override
	public void onStart(int requestId) {

	}

	/**
	 * A failed save keeps both PIN entries, so pressing confirm retries the save. For any other
	 * request id, here the old-PIN check, pendingPwd is cleared so the next full entry is treated
	 * as the old PIN again.
	 */
	@Override
	public void onNetErro(int requestId) {
		loadingDialog.dismiss();
		confirmButton.setClickable(true);
		com.mirilia.views.common.util.ToastUtils.showToast(this, R.string.str_common_network_fail);
		switch (requestId) {
		case REQUEST_SAVE_PWD_DONE:

			break;

		default: // 清除缓存的原密码
			pendingPwd = "";
			break;
		}
	}

	/**
	 * Handled the same way as a network error, including clearing pendingPwd for the old-PIN
	 * check.
	 */
	@Override
	public void onDataParseErro(int requestId) {
		loadingDialog.dismiss();
		confirmButton.setClickable(true);
		com.mirilia.views.common.util.ToastUtils.showToast(this, R.string.str_common_network_fail);
		switch (requestId) {
		case REQUEST_SAVE_PWD_DONE:

			break;

		default:// 清除缓存的原密码
			pendingPwd = "";
			break;
		}
	}

	/**
	 * Dispatches by request id. A save with code 1 finishes the screen. An old-PIN check with code
	 * 1 prompts for the new PIN. Code 0 passes the server's error count to the wrong-PIN dialog.
	 * Any other code only dismisses the loading dialog.
	 */
	@Override
	public void onSuccesful(int requestId, ResponseData<?> res) {
		loadingDialog.dismiss();
		confirmButton.setClickable(true);
		switch (requestId) {
		case REQUEST_SAVE_PWD_DONE:
			// 修改密码成功后退出该界面
			if (res.getCode() == 1) {
				finish();
				overridePendingTransition(R.anim.push_not_move, R.anim.push_right_out);
			} else {
				com.mirilia.views.common.util.ToastUtils.showToast(this, "Failed to save the new PIN. Please try again.");
			}
			break;
		case MODE_MODIFY_PWD:
			if (res.getCode() == 1) {
				tipsView.setText("Please enter a new payment PIN");
				passwordView.clearPassword();
				AppUtils.toggleKeyboard(PayPwdActivity.this);
			} else if (res.getCode() == 0) {
				passwordView.clearPassword();
				// Assumes the old-PIN check reply carries a PayEvidenceResult payload.
				PasswordService.PayEvidenceResult result = (PasswordService.PayEvidenceResult) res.getData();
				notifyRemainingTries(result);
			}
			break;
		}
	}

	/**
	 * 处理绑卡请求结果
	 *
	 * @param msg
	 */
	private void handleAddCardResult(Message msg) {
		// msg.what is 1 for success, 0 for decline and -1 for a network failure. On success in
		// create mode, paylaterFlag 0 shows a toast, broadcasts the returned card and finishes;
		// other values continue through CheckItemTask to cardBindHandler. Set mode with
		// cashierFlag 1 always goes to CheckItemTask and also refreshes CardManager's card list;
		// otherwise it splits on paylaterFlag the same way.
		switch (msg.what) {
			case 1:
				// Analytics records "1" for a bind success and "2" for a decline.
				AnalyticsLogger.logAddCardResult(this, "1");
				if (actionType == MODE_CREATE_PIN) {
						if (paylaterFlag == 0) {
							ToastUtils.getInstance().showAddCardToast(this);
							Intent intent = new Intent();
							intent.setAction("com.mirilia.card");
							// setPackage limits delivery to receivers in this app.
							intent.setPackage(getPackageName());
							intent.putExtra("card", ((AddCreditCardResult) msg.obj).getCard());
							sendBroadcast(intent);

							finish();
							overridePendingTransition(R.anim.push_not_move, R.anim.push_right_out);
						} else {
							CardBean card = ((AddCreditCardResult) msg.obj).getCard();
							loadingDialog.dismiss();
							confirmButton.setClickable(true);
							Intent intent = new Intent();
							intent.setAction("patlater_finish");
							sendBroadcast(intent);

							CheckItemTask checkItemTask = new CheckItemTask(this, cardBindHandler, card.getId());
							checkItemTask.start();
						}
				} else if(actionType == MODE_SET_PWD){
					// 绑卡成功
					if (cashierFlag == 1) {
						loadingDialog.dismiss();
						confirmButton.setClickable(true);

						CardBean card = ((AddCreditCardResult) msg.obj).getCard();

						CheckItemTask checkItemTask = new CheckItemTask(this, cardBindHandler, card.getId());
						checkItemTask.start();
						CardManager.getInstance().pullCreditCards();
					} else {
						if (paylaterFlag == 0) {
							ToastUtils.getInstance().showAddCardToast(this);
							loadingDialog.dismiss();
							confirmButton.setClickable(true);
							Intent intent = new Intent();
							intent.setAction("com.mirilia.card");
							intent.setPackage(getPackageName());
							intent.putExtra("card", ((AddCreditCardResult) msg.obj).getCard());
							sendBroadcast(intent);
							finish();
							overridePendingTransition(R.anim.push_not_move, R.anim.push_right_out);
						} else {
							CardBean card = ((AddCreditCardResult) msg.obj).getCard();
							loadingDialog.dismiss();
							confirmButton.setClickable(true);
							Intent intent = new Intent();
							intent.setAction("patlater_finish");
							sendBroadcast(intent);

							CheckItemTask checkItemTask = new CheckItemTask(this, cardBindHandler, card.getId());
							checkItemTask.start();
						}
					}
				}
				break;
			case 0:
					AnalyticsLogger.logAddCardResult(this, "2");
					loadingDialog.dismiss();
					confirmButton.setClickable(true);
					// The server message is mapped to a decline text and a next-step hint. If it
					// is empty, or the mapping gives no text, generic link-failed and call-issuer
					// strings are used instead.
					String message = ((AddCreditCardResult) msg.obj).getMessage();
					String tips = "";
					String EorNextTip = "";
					if (!TextUtils.isEmpty(message)) {
						tips = DeclineReasonManager.getInstance().getDeclineMessage(this, message);
						EorNextTip = DeclineReasonManager.getInstance().getDeclineNextTip(this, message);
					}
					if (TextUtils.isEmpty(tips)) {
						tips = getResources().getString(R.string.linked_fail);
						EorNextTip = getResources().getString(R.string.call_issuer);
					}
					final CommonCenterDialog centerDialog = new CommonCenterDialog(this);
					// The dialog cannot be cancelled by touch or back; only its OK button closes
					// it, and that also finishes the activity.
					centerDialog.setCanceledOnTouchOutside(false);
					centerDialog.setCancelable(false);
					centerDialog.setMsgText(tips);
					centerDialog.setSecondMsgText(EorNextTip);
					centerDialog.setOkListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							centerDialog.dismiss();
							finish();
						}
					});
					centerDialog.show();
				break;
			// Re-enables the confirm button so the user can submit the same PIN again.
			case -1:
				loadingDialog.dismiss();
				confirmButton.setClickable(true);
				com.mirilia.views.common.util.ToastUtils.showToast(this, R.string.str_common_network_fail);
				break;
		}
	}

	/**
	 * A no-argument Handler binds to the looper of the thread building the activity, the main
	 * thread. what 1 starts LoginTask with "7" and an empty id and reports to successHandler; what
	 * 0 re-enables submission and shows a pre-authorization failure toast.
	 */
	private Handler preAuthHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 1:
					LoginTask loginTask = new LoginTask(PayPwdActivity.this, successHandler, "7", "");
					loginTask.start();
					break;
				case 0:
					loadingDialog.dismiss();
					confirmButton.setClickable(true);
					com.mirilia.views.common.util.ToastUtils.showToast(PayPwdActivity.this, "Pre-authorization failed");
					break;
			}
		}
	};

	/**
	 * On what 1, broadcasts the card field and the paylater finish action, opens
	 * PaylaterSuccessActivity and finishes. Other values are ignored and leave the loading dialog
	 * up.
	 */
	private Handler successHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 1:
					com.mirilia.utils.version.ToastUtils.getInstance().showAddCardToast(PayPwdActivity.this);
					loadingDialog.dismiss();
					confirmButton.setClickable(true);
					Intent intent = new Intent();
					intent.setAction("com.mirilia.card");
					intent.setPackage(PayPwdActivity.this.getPackageName());
					intent.putExtra("card", card);
					PayPwdActivity.this.sendBroadcast(intent);

					Intent intent1 = new Intent();
					intent1.setAction("patlater_finish");
					PayPwdActivity.this.sendBroadcast(intent1);

					Intent paylaterSuccess = new Intent(PayPwdActivity.this, PaylaterSuccessActivity.class);
					PayPwdActivity.this.startActivity(paylaterSuccess);
					PayPwdActivity.this.finish();
					break;
			}
		}
	};

	/**
	 * Receives CheckItemTask results. On what 1, cashierFlag 1 or 2 broadcasts the card and
	 * finishes; any other flag starts LoginTask with the card field's id, which continues in
	 * successHandler. On what 0, msg.obj must be a JSONObject, and its "Message" value is shown.
	 */
	private Handler cardBindHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 1:
					if (cashierFlag == 1 || cashierFlag == 2) {
						Intent intent = new Intent();
						intent.setAction("com.mirilia.card");
						intent.setPackage(PayPwdActivity.this.getPackageName());
						intent.putExtra("card", card);
						PayPwdActivity.this.sendBroadcast(intent);
						PayPwdActivity.this.finish();
					} else {
						LoginTask loginTask = new LoginTask(PayPwdActivity.this, successHandler, "7", card.getId());
						loginTask.start();
					}
					break;
				case 0:
					JSONObject object = (JSONObject) msg.obj;
					String tips = object.optString("Message");
					com.mirilia.views.common.util.ToastUtils.showToast(PayPwdActivity.this, tips);
					break;
			}
		}
	};

	/**
	 * Static and holding only a weak reference, so a running bind thread does not keep a closed
	 * activity alive; a reply that arrives after collection is dropped. It is built in onClick on
	 * the main thread, so handleAddCardResult runs on the UI thread.
	 */
	private static class CardResultHandler extends Handler {
		private WeakReference<PayPwdActivity> activityRef = null;

		public CardResultHandler(PayPwdActivity activity) {
			activityRef = new WeakReference<PayPwdActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			PayPwdActivity activity = activityRef.get();
			if (activity == null) {// 引用的activity已经被回收
				return;
			}
			activity.handleAddCardResult(msg);
		}
	}

	/**
	 * Created lazily on the first wrong-PIN reply and reused after that.
	 */
	private WrongPwdHandler wrongPwdHandler;

	/**
	 * Also skips a finishing activity, so no dialog is attached to a closing window.
	 */
	private static class WrongPwdHandler extends Handler {
		private WeakReference<PayPwdActivity> activityRef = null;

		public WrongPwdHandler(PayPwdActivity activity) {
			activityRef = new WeakReference<PayPwdActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			PayPwdActivity activity = activityRef.get();
			if (activity == null || activity.isFinishing()) {// 引用的activity已经被回收或正在结束
				return;
			}
			activity.showWrongPwdDialog(msg.arg1);
		}
	}

	/**
	 * Posts a message instead of showing the dialog at once, so the dialog opens after the current
	 * callback returns; arg1 carries the server's error count.
	 */
	private void notifyRemainingTries(PasswordService.PayEvidenceResult result) {
		if (wrongPwdHandler == null) {
			wrongPwdHandler = new WrongPwdHandler(this);
		}
		Message msg = wrongPwdHandler.obtainMessage(1);
		msg.arg1 = result.errorNum;
		msg.sendToTarget();
	}

	/**
	 * 显示密码错误对话框，argNum: 支付密码错误次数<br/>
	 * 错误次数小于5时提示剩余次数，否则提示已达上限
	 */
	private void showWrongPwdDialog(int argNum) {
		// At most five attempts are allowed. Example: errorNum 3 gives leftNum 2, which is
		// formatted into the retry text; errorNum 5 or more gives 0 or less and the limit dialog.
		int leftNum = 5 - argNum;
		if (leftNum > 0) {
			// 还有剩余次数
			String first = String.format(getString(R.string.wrong_payment_password_1), leftNum);
			final ConfirmDialog2 dialog = new ConfirmDialog2(this, "", first, false, true);
			dialog.setOkButton(getString(R.string.try_again), new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					// Clearing pendingPwd makes the next full entry be checked as the old PIN
					// again.
					pendingPwd = "";
				}
			});
			// The forgot-PIN button opens CreditCardForgetActivity only in change mode; in other
			// modes it just dismisses.
			dialog.setCancelButton(getString(R.string.forget_payment_password), new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					switch (actionType) {
						case MODE_MODIFY_PWD:
							Intent intent = new Intent(PayPwdActivity.this, CreditCardForgetActivity.class);
							intent.putExtra(CreditCardForgetActivity.KEY_INTENT_FROM, CreditCardForgetActivity.GG_CHECK);
							intent.putExtra("payEvidenceType", evidenceType);
							PayPwdActivity.this.startActivity(intent);
							PayPwdActivity.this.finish();
							PayPwdActivity.this.overridePendingTransition(R.anim.push_not_move, R.anim.push_right_out);
							break;
						default:
							break;
					}
				}
			});
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);
		} else {
			// 错误次数已达上限
			String second = getString(R.string.wrong_payment_password_2);
			final ConfirmDialog2 dialog = new ConfirmDialog2(this, "", second, false, true);
			// At the limit, closing clears pendingPwd and leaves the screen.
			dialog.setOkButton(getString(R.string.close), new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					pendingPwd = "";
					finish();
				}
			});
			dialog.setCancelButton(getString(R.string.forget_payment_password), new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					switch (actionType) {
						case MODE_MODIFY_PWD:
							Intent intent = new Intent(PayPwdActivity.this, CreditCardForgetActivity.class);
							intent.putExtra(CreditCardForgetActivity.KEY_INTENT_FROM, CreditCardForgetActivity.GG_CHECK);
							intent.putExtra("payEvidenceType", evidenceType);
							PayPwdActivity.this.startActivity(intent);
							PayPwdActivity.this.finish();
							PayPwdActivity.this.overridePendingTransition(R.anim.push_not_move, R.anim.push_right_out);
							break;
						default:
							break;
					}
				}
			});
			dialog.setDismissable(false, false);
		}

	}


	/** Hide Keyboard */
	private void hideKeyboard(Context mContext) {
		// Uses passwordView's window token, so it must not be called before initViews binds the
		// grid.
		InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(passwordView.getWindowToken(), 0);
	}

	@Override
	public void onBackPressed() {
		// Leaving MODE_MODIFY_PWD with digits already typed asks for confirmation
		// first. All other cases leave at once.
		if (MODE_MODIFY_PWD == actionType && !StringUtils.isEmpty(passwordView.getPassWord())) {
			// The button set through setCancelButton carries the OK label and leaves; the one set
			// through setOkButton carries the cancel label and only dismisses.
			final ConfirmDialog2 dialog = new ConfirmDialog2(this, "", getString(R.string.giveup_password), false, true);
			dialog.setCancelButton(getString(R.string.ok), new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					finish();
					overridePendingTransition(R.anim.push_not_move, R.anim.push_right_out);
				}
			});
			dialog.setOkButton(getString(R.string.str_common_cancel), new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
		} else {
			// Calling overridePendingTransition right after finish applies the slide-out animation
			// used on every exit from this screen.
			super.onBackPressed();
			finish();
			overridePendingTransition(R.anim.push_not_move, R.anim.push_right_out);
		}
	}
}
