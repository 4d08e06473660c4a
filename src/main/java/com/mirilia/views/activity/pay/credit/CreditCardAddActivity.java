package com.mirilia.views.activity.pay.credit;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mirilia.account.CardManager;
import com.mirilia.account.DeclineReasonManager;
import com.mirilia.activity.R;
import com.mirilia.api.HttpClient2;
import com.mirilia.application.AppApplication;
import com.mirilia.callback.HttpCallback;
import com.mirilia.model.StringPair;
import com.mirilia.model.jsonentity.AddCreditCardResult;
import com.mirilia.model.mall.GoodsAddrBean;
import com.mirilia.model.pay.CardBean;
import com.mirilia.model.stripe.StripeTokenReqBean;
import com.mirilia.model.stripe.StripeTokenResBean;
import com.mirilia.model.stripe.StripeUtil;
import com.mirilia.me.utils.StatusBarUtils;
import com.mirilia.paylater.adapter.ZoneAdapter;
import com.mirilia.utils.AnalyticsLogger;
import com.mirilia.utils.ThreadUtils;
import com.mirilia.utils.BrowseHistoryRecorder;
import com.mirilia.utils.device.NetworkUtils;
import com.mirilia.utils.device.ScreenUtils;
import com.mirilia.utils.codec.Base64Util;
import com.mirilia.utils.log.LogHelper;
import com.mirilia.utils.text.DateUtils;
import com.mirilia.utils.text.SharedPrefs;
import com.mirilia.utils.text.StringUtils;
import com.mirilia.utils.version.AppUtils;
import com.mirilia.views.activity.base.MangerActivity;
import com.mirilia.views.activity.pay.pwd.PayPwdActivity;
import com.mirilia.views.activity.paylater.PaylaterSuccessActivity;
import com.mirilia.views.common.dialog2.DialogHelper;
import com.mirilia.views.common.dialog2.LoadingDialog4;
import com.mirilia.views.common.dialog2.LoadingIndicator;
import com.mirilia.views.common.util.ToastUtils;
import com.mirilia.webservice.task.AddCreditCardThread;
import com.mirilia.webservice.task.GetAppConfigThread;
import com.mirilia.webservice.task.GetUserInfoThread;
import com.mirilia.webservice.task2.CheckItemTask;
import com.mirilia.webservice.task2.LoginTask;
import com.stripe.android.model.Card;

import io.card.payment.CardIOActivity;
import io.card.payment.CreditCard;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import okhttp3.Request;
import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements TextWatcher only for the email field, which bindViews registers with the activity
 * itself, and ZoneAdapter's listener so a state picked in the bottom dialog lands in mStateEdit.
 */
public class CreditCardAddActivity extends MangerActivity implements TextWatcher, ZoneAdapter.OnZoneClickListener {
	/**
	 * Message codes understood by mLoadingHandler; the WebView callbacks and the JS bridge post
	 * them so every visibility change happens on the UI thread.
	 */
	private static final int STATE_WEB_READY = 3;
	private static final int STATE_LOAD_ERROR = 2;
	private static final int STATE_PAGE_ERROR = 4;
	private static final int STATE_PAGE_START = 5;
	/**
	 * Static, so a value written by one instance is seen by later ones. onPageStarted resets it and
	 * the network-error callbacks set it. onPageFinished reveals the page unless it holds STATE_LOAD_ERROR.
	 */
	private static int sWebLoadError = STATE_PAGE_ERROR;
	/**
	 * Plain show and hide requests for the loading dialog, sent by the JS bridge and by
	 * goToPayNext after it opens the PIN screen.
	 */
	private static final int STATE_SHOW_LOADING = 10;
	private static final int STATE_HIDE_LOADING = 11;

	/**
	 * Compared with msg.arg2 in mZoneHandler to recognise the reply that carries the list of
	 * states.
	 */
	public static final int GET_ZONE = 200;

	/**
	 * Key of the int extra copied into mRequestCode; goToPayNext and mPayHandler branch on it.
	 */
	public static final String KEY_INTENT_FROM = "from";
	public static final String KEY_OLD_PWD = "old_pwd";

	/**
	 * Values of the "from" extra; goToPayNext treats GG_PAY_FIRST and GG_ADD_FIRST by opening the
	 * PIN screen, and GG_PAY and GG_ADD by submitting the card at once.
	 */
	public static final int GG_PAY_FIRST = 131411;
	public static final int GG_PAY = 131412;
	public static final int GG_ADD_FIRST = 131413;
	public static final int GG_ADD = 131414;

	public static final int GG_DEBIT_CARD = 131419;
	public static final String KEY_PAY_EVIDENCE_TYPE = "payEvidenceType";
	public static final String REGEX_EMAIL = "^[a-z0-9A-Z_+]+([-|\\.][a-z0-9A-Z_+]+)*@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";

	/**
	 * Copied from the "from" extra in onCreate; Bundle.getInt yields 0 when the key is absent, and
	 * 0 matches no case in goToPayNext or in mPayHandler's success branch.
	 */
	public int mRequestCode = 0;
	/**
	 * Passed to AddCreditCardThread; it stays empty unless the caller supplied the old_pwd extra.
	 */
	public String mPwd = "";
	/**
	 * Assigned in onCreate and used only by initWebView, which records it in browsing history and
	 * loads it.
	 */
	private String mCardBindUrl;

	private NestedScrollView mScrollView;
	private ImageView mNetworkErrorIcon;
	private DialogHelper mDialogHelper;
	private LoadingDialog4 mLoadingDialog;
	private RelativeLayout mAllowLayout;
	private RelativeLayout mLine1Layout;
	private RelativeLayout mLine2Layout;
	private RelativeLayout mStateLayout;
	private RelativeLayout mCountryLayout;
	private RelativeLayout mAddressLayout;
	private RelativeLayout mCityLayout;
	private RelativeLayout mZipLayout;
	private RelativeLayout mCityZipLayout;
	private ImageView mAllowIcon;
	private TextView mAddressDetailTv;
	String mTitleName;
	private LoadingIndicator mLoadingHelper;
	private Dialog mZoneDialog;
	private ZoneAdapter mZoneAdapter;
	private View mZoneDialogView;
	private RecyclerView mZoneList;
	private ImageButton mZoneCloseButton;
	private EditText mAddressEdit;
	private EditText mLine2Edit;
	private EditText mCityEdit;
	private EditText mZipEdit;
	private TextView mAddressHintTv;
	private TextView mLine2HintTv;
	private TextView mCityHintTv;
	private TextView mZipHintTv;
	private TextView mStateHintTv;
	private TextView mStateEdit;
	private RelativeLayout mCardLayout;
	private RelativeLayout mDateLayout;
	private RelativeLayout mCvcLayout;
	private RelativeLayout mFirstNameLayout;
	private RelativeLayout mLastNameLayout;
	private RelativeLayout mMiddleNameLayout;
	private TextView mTitleTv;
	private TextView mCardNumberStatusTv;
	private TextView mCardNumberHintTv;
	private TextView mDateStatusTv;
	private TextView mDateHintTv;
	private TextView mCvcHintTv;
	private TextView mFirstNameHintTv;
	private TextView mLastNameHintTv;
	private TextView mMiddleNameHintTv;
	/**
	 * Set from the server reply in mPayHandler's GG_ADD branch; mLinkHandler later broadcasts it
	 * and passes its id to LoginTask, so it must be set before CheckItemTask reports back.
	 */
	CardBean mCard;
	private ImageView mBackIv;
	private RelativeLayout mTitleLayout;
	private TextView mScanTv;
	private EditText mCardNumberEdit;
	private EditText mDateEdit;
	private EditText mCvcEdit;
	private EditText mFirstNameEdit;
	private EditText mLastNameEdit;
	private Activity mActivity;
	private LinearLayout mSaveLayout;
	private LinearLayout mServiceTelLayout;
	private RelativeLayout mScanLayout;
	private LinearLayout mLoadingLayout;
	/**
	 * Current account id from the application; used as the key for the default card and sent with
	 * AddCreditCardThread.
	 */
	private int mUserId;
	private String mPayEvidenceType;
	private GoodsAddrBean mAddress;
	private Button mSaveButton;
	private EditText mEmailEdit;
	private WebView mWebView;
	private ProgressBar mWebProgress;
	private View mNetworkErrorView;
	/**
	 * Closes the screen on any "com.mirilia.card" broadcast, including the ones this activity
	 * sends after a card is added; registered in onCreate and unregistered in onDestroy.
	 */
	private BroadcastReceiver mCardReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.mirilia.card")) {
				finish();
			}
		}
	};
	/**
	 * "1" selects the native form, any other value the web page; onCreate overwrites this default
	 * from SharedPrefs, which itself falls back to "2".
	 */
	private String mModule = "2";
	/**
	 * mPaylater and mIsCashier come from the intent extras, default 0, and only steer what happens
	 * after the server accepts a GG_ADD card.
	 */
	private int mPaylater = 0;
	private int mIsCashier = 0;

	/**
	 * Shared error sink for validation and network failures: msg.obj must be a String, and the
	 * loading dialog is hidden before the toast, so every submit that fails through here clears
	 * the spinner. Created on the main thread, it lets the background HTTP callbacks reach the UI.
	 */
	private Handler mErrorHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			mLoadingDialog.hide();
			ToastUtils.showToast(mActivity, (String) msg.obj);
		}
	};

	/**
	 * Receives the GetAppConfigThread reply in the native mode; only what 1 with a "Result" of 1
	 * is acted on, when the "list_info" object becomes a GoodsAddrBean and prefills email and
	 * billing address.
	 */
	private Handler mAddressHandler = new Handler() {
		public void handleMessage(Message msg) {
			mLoadingDialog.hide();
			switch (msg.what) {
			case 1:
				// 获取json_
				JSONObject jsonObject_ = (JSONObject) msg.obj;
				// 取得返回结果码
				int nResult = jsonObject_.optInt("Result");
				// 判断返回码
				switch (nResult) {
				case 1:
					Gson gson = new Gson();
					mAddress = gson.fromJson(jsonObject_.optJSONObject("list_info").toString(),
							new TypeToken<GoodsAddrBean>() {
							}.getType());
					// Each setText fires that field's watchers, so updateSaveButton runs once per
					// field and the state watcher rebuilds the summary before the zip is filled
					// in; the block below then replaces that summary.
					mEmailEdit.setText(
							TextUtils.isEmpty(mAddress.getEmail()) ? "" : mAddress.getEmail());
					mCityEdit.setText(mAddress.getCity());
					mAddressEdit.setText(mAddress.getAddress1());
					mLine2Edit.setText(mAddress.getAddress2());
					mStateEdit.setText(mAddress.getState());
					mZipEdit.setText(mAddress.getZipcode());
					// The explicit summary is written only when the saved address has a state,
					// e.g. "1 Main St Apt 2, Springfield, IL, 62701 United States"; without a
					// state, the summary left by the watchers stands.
					if (!TextUtils.isEmpty(mAddress.getState())) {
						mAddressDetailTv
								.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
						mAddressDetailTv
								.setText(mAddressEdit.getText().toString().trim() + " "
										+ mLine2Edit.getText().toString().trim() + ", "
										+ mCityEdit.getText().toString().trim() + ", "
										+ mStateEdit.getText().toString().trim() + ", "
										+ mZipEdit.getText().toString().trim()
										+ " United States");
					}
					break;
				case 0:
				default:
					break;
				}
				break;
			}
		}
	};
	/**
	 * Result of AddCreditCardThread: -1 is a network failure, 0 a decline, 1 acceptance; analytics
	 * records "2" for failure and "1" for success.
	 */
	private Handler mPayHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case -1:
				mLoadingDialog.hide();
				ToastUtils.showToast(mActivity, R.string.str_common_network_fail);
				break;
			case 0:
				AnalyticsLogger.logAddCardResult(CreditCardAddActivity.this, "2");
				mLoadingDialog.hide();
				AddCreditCardResult result = (AddCreditCardResult) msg.obj;
				String code = result.getMessage();
				String message = "";
				String tip = "";
				// The reply's message is treated as a decline code and mapped to a text and a
				// next-step tip; an empty code or an unknown code falls back to the generic
				// linked-fail text with the call-issuer tip.
				if (!TextUtils.isEmpty(code)) {
					message = DeclineReasonManager.getInstance()
							.getDeclineMessage(mActivity, code);
					tip = DeclineReasonManager.getInstance()
							.getDeclineNextTip(mActivity, code);
				}
				if (TextUtils.isEmpty(message)) {
					message = getResources().getString(R.string.linked_fail);
					tip = getResources().getString(R.string.call_issuer);

				}
				showErrorDialog(message, tip);
				break;
			case 1:
				AnalyticsLogger.logAddCardResult(CreditCardAddActivity.this, "1");
				// Only GG_PAY and GG_ADD submit through AddCreditCardThread, so they are the only
				// request codes that reach this branch.
				switch (mRequestCode) {
				case GG_PAY:
					// The accepted card becomes the user's default and joins the cached list; the
					// broadcast carries it to listeners, after which the card list is refreshed.
					CardBean card = ((AddCreditCardResult) msg.obj).getCard();
					CardManager.getInstance().saveDefaultCardId(CreditCardAddActivity.this,
							"" + mUserId, card.getId());
					CardManager.getInstance().addCard(card);
					Intent intent = new Intent();
					intent.setAction("com.mirilia.card");
					intent.setPackage(getPackageName());
					intent.putExtra("card", card);
					sendBroadcast(intent);
					finish();
					CardManager.getInstance().pullCreditCards();
					break;
				case GG_ADD:
					mCard = ((AddCreditCardResult) msg.obj).getCard();
					CardManager.getInstance().saveDefaultCardId(CreditCardAddActivity.this,
							"" + mUserId, mCard.getId());
					CardManager.getInstance().addCard(mCard);
					// Cashier modes 1 and 2 go on to CheckItemTask only for paylater 1 with a
					// non-empty cached card list; otherwise the card is returned to the caller.
					if (mIsCashier == 1 || mIsCashier == 2) {
						if (mPaylater == 1
								&& CardManager.getInstance().getCards() != null
								&& CardManager.getInstance().getCards().size() > 0) {
							new CheckItemTask(CreditCardAddActivity.this, mLinkHandler,
									mCard.getId()).start();
							CardManager.getInstance().pullCreditCards();
						} else {
							mLoadingDialog.hide();
							Intent intent3 = new Intent();
							intent3.setAction("com.mirilia.card");
							intent3.setPackage(getPackageName());
							intent3.putExtra("card", mCard);
							sendBroadcast(intent3);
							finish();
							CardManager.getInstance().pullCreditCards();
						}
					} else {
						// Outside cashier modes 1 and 2, a paylater value of 0 returns the card to
						// the caller; any other value runs CheckItemTask, whose answer goes to
						// mLinkHandler.
						if (mPaylater == 0 || mIsCashier == 1) {
							Intent intent2 = new Intent();
							intent2.setAction("com.mirilia.card");
							intent2.setPackage(getPackageName());
							intent2.putExtra("card", mCard);
							sendBroadcast(intent2);
							finish();
							CardManager.getInstance().pullCreditCards();
						} else {
							new CheckItemTask(CreditCardAddActivity.this, mLinkHandler,
									mCard.getId()).start();
						}
					}
					break;
				}
				break;
			}
		}
	};
	/**
	 * Answer of CheckItemTask: hides the progress overlay first, shows the server "Message" on 0,
	 * and on 1 either returns mCard to a cashier caller or starts LoginTask with mode "7" and the
	 * card id, reporting to mPaylaterHandler.
	 */
	private Handler mLinkHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			hideProgress();
			switch (msg.what) {
			case 0:
				JSONObject json = (JSONObject) msg.obj;
				String message = json.optString("Message");
				ToastUtils.showToast(CreditCardAddActivity.this, message);
				break;
			case 1:
				if (mIsCashier == 1 || mIsCashier == 2) {
					Intent intent2 = new Intent();
					intent2.setAction("com.mirilia.card");
					intent2.setPackage(getPackageName());
					intent2.putExtra("card", mCard);
					sendBroadcast(intent2);
					finish();
				} else {
					new LoginTask(CreditCardAddActivity.this, mPaylaterHandler, "7",
							mCard.getId()).start();
				}
				break;
			}
		};
	};
	/**
	 * Pre-authorization result: 0 shows a fixed failure toast, 1 starts LoginTask in mode "7" with
	 * an empty card id so mPaylaterHandler completes the flow.
	 */
	private Handler mPreAuthHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				ToastUtils.showToast(CreditCardAddActivity.this, "Pre-authorization failed");

				break;
			case 1:
				new LoginTask(CreditCardAddActivity.this, mPaylaterHandler, "7", "").start();
				break;
			}
		};
	};
	/**
	 * Final step of the paylater flow: on 1 it sends the card broadcast without a card extra,
	 * sends "patlater_finish", opens the success screen and closes this one; other codes are
	 * ignored.
	 */
	private Handler mPaylaterHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				Intent intent = new Intent();
				intent.setAction("com.mirilia.card");
				sendBroadcast(intent);
				Intent intent1 = new Intent();
				intent1.setAction("patlater_finish");
				sendBroadcast(intent1);
				Intent intent4 = new Intent(CreditCardAddActivity.this, PaylaterSuccessActivity.class);
				startActivity(intent4);
				finish();
				break;
			}
		};
	};
	/**
	 * Set by showProgress and cleared by hideProgress; while true, onBackPressed ignores the back
	 * key and the title-bar arrow.
	 */
	boolean mLoading = false;
	/**
	 * Single place where the WebView, the error view and the loading dialog change visibility;
	 * STATE_PAGE_START hides both views until the page either finishes or fails.
	 */
	private Handler mLoadingHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case STATE_WEB_READY:
				mWebView.setVisibility(View.VISIBLE);
				mNetworkErrorView.setVisibility(View.GONE);
				mLoadingDialog.hide();
				break;
			// Both error codes show the network-error view; STATE_PAGE_ERROR is also the neutral
			// value of sWebLoadError, but onPageFinished never posts it.
			case STATE_LOAD_ERROR:
			case STATE_PAGE_ERROR:
				mWebView.setVisibility(View.GONE);
				mLoadingDialog.hide();
				mNetworkErrorView.setVisibility(View.VISIBLE);
				break;
			case STATE_HIDE_LOADING:
				mLoadingDialog.hide();
				break;
			case STATE_SHOW_LOADING:
				mLoadingDialog.show();
				break;
			case STATE_PAGE_START:
				mWebView.setVisibility(View.GONE);
				mNetworkErrorView.setVisibility(View.GONE);
				mLoadingDialog.show();
				break;
			}
		}
	};
	/**
	 * Answer of GetUserInfoThread started with "223": on success with arg2 GET_ZONE, each "List"
	 * entry becomes a StringPair of zone_id and name for the state picker.
	 */
	private Handler mZoneHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case -1:
				hideProgress();
				ToastUtils.showToast(CreditCardAddActivity.this, R.string.str_common_network_fail);
				break;
			case 1:
				hideProgress();
				switch (msg.arg2) {
				case GET_ZONE:
					hideProgress();
					JSONObject obj = (JSONObject) msg.obj;
					try {
						List<StringPair> zones = new ArrayList<StringPair>();
						JSONArray array = obj.getJSONArray("List");
						for (int i = 0; i < array.length(); i++) {
							StringPair zone = new StringPair();
							JSONObject object = array.getJSONObject(i);
							zone.setFirst(object.optString("zone_id"));
							zone.setSecond(object.optString("name"));
							zones.add(zone);
						}
						mZoneAdapter.setZones(zones);

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;
			case 0:
				hideProgress();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The status bar is made translucent and white with dark icons; the fullscreen layout flag
		// is why bindViews pushes the title bar down by the status-bar height.
		setContentView(R.layout.fragment_pay_add_credit_card);
		AnalyticsLogger.logRawEvent(this, 3002);
		StatusBarUtils.setTranslucent(this);
		StatusBarUtils.setColor(this, Color.parseColor("#ffffff"));
		getWindow().getDecorView()
				.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.mirilia.card");
		// Any "com.mirilia.card" broadcast closes this screen, including those sent from here.
		// The receiver is unregistered in onDestroy.
		registerReceiver(mCardReceiver, intentFilter);

		// The bind page address is fixed here; initWebView is the only reader.
		mCardBindUrl = "https://app.wallet.example:443/web.php?s=/auth/card/bindcard";

		mUserId = AppApplication.getInstance(getApplicationContext()).getAddressBookDoc().getCurrentUid();

		mActivity = this;

		// Read before bindViews, which shows either the form or the WebView based on this value.
		mModule = SharedPrefs.getStringOrDefault(this, "Module", "2");
		mPaylater = getIntent().getIntExtra("paylater", 0);
		mIsCashier = getIntent().getIntExtra("isCashier", 0);
		// Missing source is logged as "2".
		String source = getIntent().getStringExtra("add_card_source");
		if (source == null)
			source = "2";
		AnalyticsLogger.logAddCardSource(this, source);
		Bundle bundle = getIntent().getExtras();
		if (null != bundle) {
			// These reads happen before bindViews because it uses mTitleName for the title bar.
			mRequestCode = bundle.getInt(KEY_INTENT_FROM);
			mPayEvidenceType = bundle.getString(KEY_PAY_EVIDENCE_TYPE);
			if (bundle.containsKey(KEY_OLD_PWD)) {
				mPwd = bundle.getString(KEY_OLD_PWD);
			}
			mTitleName = bundle.getString("titlename");
		}

		// bindListeners assumes the form views that bindViews bound in the native mode.
		bindViews();
		bindListeners();
		// The native mode prefills the address and loads the state list in parallel; the web mode
		// loads the bind page only if a network is present.
		if (mModule.equals("1")) {
			new GetAppConfigThread(this, mAddressHandler).start();
			new GetUserInfoThread(this, "223", mZoneHandler).start();
		} else {
			loadContent();
		}
	}

	/**
	 * Without a connection the error view is shown and initWebView is not called, so the WebView
	 * is never configured or loaded in that case.
	 */
	private void loadContent() {
		if (NetworkUtils.isNetworkConnected(this)) {
			initWebView();
		} else {
			mNetworkErrorView.setVisibility(View.VISIBLE);
			mWebView.setVisibility(View.GONE);
		}
	}

	private void bindViews() {
		mTitleTv = (TextView) findViewById(R.id.title_tv);
		mBackIv = (ImageView) findViewById(R.id.back_iv);
		mBackIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AnalyticsLogger.logRawEvent(CreditCardAddActivity.this, 3007);

				onBackPressed();
			}
		});
		mTitleLayout = (RelativeLayout) findViewById(R.id.title_layout);
		// Pushes the title bar below the status bar, since the window is laid out fullscreen.
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mTitleLayout.getLayoutParams();
		lp.topMargin = ScreenUtils.getStatusBarHeight(this);
		mTitleLayout.setLayoutParams(lp);
		mCardLayout = (RelativeLayout) findViewById(R.id.card_layout);
		mDateLayout = (RelativeLayout) findViewById(R.id.date_layout);
		mCvcLayout = (RelativeLayout) findViewById(R.id.cvc_layout);
		RelativeLayout.LayoutParams dlp = (RelativeLayout.LayoutParams) mDateLayout.getLayoutParams();
		// Date and CVC share the screen width minus 36dp in the ratio 186:100; on a 1080px screen
		// at density 3 the free width is 972px, giving 632px for the date and 339px for the CVC.
		dlp.width = (int) ((ScreenUtils.getScreenWidth(this) - ScreenUtils.dpToPx(this, 36.0F)) / 286.0F * 186.0F);
		RelativeLayout.LayoutParams clp = (RelativeLayout.LayoutParams) mCvcLayout.getLayoutParams();
		clp.width = (int) ((ScreenUtils.getScreenWidth(this) - ScreenUtils.dpToPx(this, 36.0F)) / 286.0F * 100.0F);
		mCvcLayout.setLayoutParams(clp);
		mDateLayout.setLayoutParams(dlp);
		mFirstNameLayout = (RelativeLayout) findViewById(R.id.first_layout);
		mLastNameLayout = (RelativeLayout) findViewById(R.id.last_layout);
		mMiddleNameLayout = (RelativeLayout) findViewById(R.id.middle_layout);
		/********
		 * 添加美国州对话框
		 *********************/
		mZoneDialog = new Dialog(this, R.style.MyDialog);
		mZoneDialogView = View.inflate(this, R.layout.dialog_paylater_link_account, null);
		mZoneList = (RecyclerView) mZoneDialogView.findViewById(R.id.recyclerview);
		// Starts with a null list; mZoneHandler fills it when the zone reply arrives, and
		// showZoneDialog refreshes it on every opening.
		mZoneAdapter = new ZoneAdapter(this, null);
		mZoneList.setLayoutManager(new LinearLayoutManager(this));
		mZoneList.setAdapter(mZoneAdapter);
		mZoneAdapter.setListener(this);
		mZoneCloseButton = (ImageButton) mZoneDialogView.findViewById(R.id.colse_tax_tv);
		mZoneDialog.setContentView(mZoneDialogView);
		/********** 添加美国州对话框 ********************/
		mAddressDetailTv = (TextView) findViewById(R.id.address_detail_tv);
		mAllowIcon = (ImageView) findViewById(R.id.allow_iv);
		mZipLayout = (RelativeLayout) findViewById(R.id.zip_code_layout);
		mCityLayout = (RelativeLayout) findViewById(R.id.city_layout);
		RelativeLayout.LayoutParams zlp = (RelativeLayout.LayoutParams) mCityLayout.getLayoutParams();
		// City and zip each take half of the screen width minus 65dp, e.g. (1080 - 195) / 2 =
		// 442px at density 3.
		zlp.width = (int) ((ScreenUtils.getScreenWidth(this) - ScreenUtils.dpToPx(this, 65.0F)) / 2.0F);
		RelativeLayout.LayoutParams zzlp = (RelativeLayout.LayoutParams) mZipLayout.getLayoutParams();
		zzlp.width = (int) ((ScreenUtils.getScreenWidth(this) - ScreenUtils.dpToPx(this, 65.0F)) / 2.0F);
		mZipLayout.setLayoutParams(zzlp);
		mCityLayout.setLayoutParams(zlp);
		mAddressLayout = (RelativeLayout) findViewById(R.id.address_layout);
		mAddressHintTv = (TextView) findViewById(R.id.address_edittext_hint_tv);
		mLine2HintTv = (TextView) findViewById(R.id.line2_edittext_hint_tv);
		mCityHintTv = (TextView) findViewById(R.id.city_hint_tv);
		mZipHintTv = (TextView) findViewById(R.id.zip_code_hint_tv);
		mStateHintTv = (TextView) findViewById(R.id.state_edittext_hint_tv);
		mStateEdit = (TextView) findViewById(R.id.state_edittext);
		mAddressEdit = (EditText) findViewById(R.id.address_edittext);
		mLine2Edit = (EditText) findViewById(R.id.line2_edittext);
		mCityEdit = (EditText) findViewById(R.id.city_edittext);
		mZipEdit = (EditText) findViewById(R.id.zip_code_edittext);
		mAllowLayout = (RelativeLayout) findViewById(R.id.allow_layout);
		mLine1Layout = (RelativeLayout) findViewById(R.id.line1_layout);
		mLine2Layout = (RelativeLayout) findViewById(R.id.line2_layout);
		mStateLayout = (RelativeLayout) findViewById(R.id.state_layout);
		mCountryLayout = (RelativeLayout) findViewById(R.id.country_layout);
		mCityZipLayout = (RelativeLayout) findViewById(R.id.city_zip_layout);
		mAllowLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (mLine1Layout.getVisibility() == View.VISIBLE) {
					mAddressLayout.setFocusable(true);
					mAddressLayout.setFocusableInTouchMode(true);
					mAddressLayout.requestFocus();
					mLine1Layout.setVisibility(View.GONE);
					mLine2Layout.setVisibility(View.GONE);
					mStateLayout.setVisibility(View.GONE);
					mCityZipLayout.setVisibility(View.GONE);
					mCountryLayout.setVisibility(View.GONE);
				} else {
					mAddressEdit.setFocusable(true);
					mAddressEdit.setFocusableInTouchMode(true);
					mAddressEdit.requestFocus();
					mLine1Layout.setVisibility(View.VISIBLE);
					mLine2Layout.setVisibility(View.VISIBLE);
					mStateLayout.setVisibility(View.VISIBLE);
					mCityZipLayout.setVisibility(View.VISIBLE);
					mCountryLayout.setVisibility(View.VISIBLE);
				}
				// This runs after the toggle, so the arrow it picks reflects the new visibility.
				updateAddressSummary();
			}
		});
		mMiddleNameHintTv = (TextView) findViewById(R.id.middle_name_hint_tv);
		mLastNameHintTv = (TextView) findViewById(R.id.last_name_hint_tv);
		mFirstNameHintTv = (TextView) findViewById(R.id.text_first_hint_view);
		mCvcHintTv = (TextView) findViewById(R.id.cvc_hint_tv);
		mDateHintTv = (TextView) findViewById(R.id.date_hint_tv);
		mDateStatusTv = (TextView) findViewById(R.id.date_status_tv);
		mCardNumberHintTv = (TextView) findViewById(R.id.card_number_hint_view);
		mCardNumberStatusTv = (TextView) findViewById(R.id.cardnumber_status_tv);
		mDialogHelper = new DialogHelper(this);
		mLoadingDialog = new LoadingDialog4(this);

		mScrollView = (NestedScrollView) findViewById(R.id.scrollview);
		mNetworkErrorView = findViewById(R.id.layout_mall_ay_shop_addr_network_error);
		mNetworkErrorIcon = (ImageView) findViewById(R.id.iv_public_network_error_icon);
		Glide.with(this).load(Integer.valueOf(R.drawable.network_error_gif)).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE)
				.into(mNetworkErrorIcon);
		mWebView = (WebView) findViewById(R.id.webview);
		mWebProgress = (ProgressBar) findViewById(R.id.progress_bar_mall_shop_addr_add);
		mLoadingHelper = new LoadingIndicator(this);
		mLoadingLayout = (LinearLayout) findViewById(R.id.ll_loading);

		// Card, name and email fields, the save controls and the scan entry are bound only in the
		// native mode; in the web mode they stay null and bindListeners skips them.
		if (mModule.equals("1")) {
			mScrollView.setVisibility(View.VISIBLE);
			mWebView.setVisibility(View.GONE);
			mWebProgress.setVisibility(View.GONE);

			mSaveButton = (Button) findViewById(R.id.save_button);
			mCardNumberEdit = (EditText) findViewById(R.id.cardedit);
			mDateEdit = (EditText) findViewById(R.id.dateedit);
			mCvcEdit = (EditText) findViewById(R.id.cvcedit);
			mFirstNameEdit = (EditText) findViewById(R.id.edit_pay_fragment_add_card_first_name);
			mLastNameEdit = (EditText) findViewById(R.id.edit_pay_fragment_add_card_last_name);
			mEmailEdit = (EditText) findViewById(R.id.edit_pay_fragment_add_card_email);
			mEmailEdit.addTextChangedListener(this);
			mLastNameEdit.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					// Each field follows the same pattern: a floating hint label and bold text
					// while it holds any character, then a recount of the required fields.
					if (s.length() > 0) {
						mLastNameHintTv.setVisibility(View.VISIBLE);
						mLastNameEdit.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
					} else {
						mLastNameHintTv.setVisibility(View.GONE);
						mLastNameEdit.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
					}
					updateSaveButton();
				}
			});

			mFirstNameEdit.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {

				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {
					if (s.length() > 0) {
						mFirstNameHintTv.setVisibility(View.VISIBLE);
						mFirstNameEdit.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
					} else {
						mFirstNameHintTv.setVisibility(View.GONE);
						mFirstNameEdit.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
					}
					updateSaveButton();
				}
			});
			mScanTv = (TextView) findViewById(R.id.tv_activity_pay_add_card_scan);
			mScanLayout = (RelativeLayout) findViewById(R.id.layout_activity_pay_add_card_scan);

			mServiceTelLayout = (LinearLayout) findViewById(R.id.tv_service_tel_lyt);
			mSaveLayout = (LinearLayout) findViewById(R.id.save_btn);
			// Both save controls start disabled; updateSaveButton turns them on once every
			// required field holds text.
			mSaveLayout.setEnabled(false);
			mSaveButton.setEnabled(false);
			// The customer-service phone row appears only for users AppUtils classifies as Hong
			// Kong users.
			if (AppUtils.isHongKongUser(getApplication())) {
				mServiceTelLayout.setVisibility(View.VISIBLE);
			} else {
				mServiceTelLayout.setVisibility(View.GONE);
			}
		} else {
			mScrollView.setVisibility(View.GONE);
			mWebView.setVisibility(View.VISIBLE);
			mWebProgress.setVisibility(View.VISIBLE);
		}

		// A "titlename" extra overrides the default title.
		if (mTitleName != null) {
			mTitleTv.setText(mTitleName);
		} else {
			mTitleTv.setText("Add Credit/Debit Card");
		}

		/****************************/
		mAddressEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.length() > 0) {
					mAddressHintTv.setVisibility(View.VISIBLE);
					mAddressEdit.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
				} else {
					mAddressHintTv.setVisibility(View.GONE);
					mAddressEdit.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
				}
				updateSaveButton();
			}
		});

		mLine2Edit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.length() > 0) {
					mLine2HintTv.setVisibility(View.VISIBLE);
					mLine2Edit.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
				} else {
					mLine2HintTv.setVisibility(View.GONE);
					mLine2Edit.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
				}
				updateSaveButton();
			}
		});

		mCityEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.length() > 0) {
					mCityHintTv.setVisibility(View.VISIBLE);
					mCityEdit.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
				} else {
					mCityHintTv.setVisibility(View.GONE);
					mCityEdit.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
				}
				updateSaveButton();
			}
		});

		mZipEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.length() > 0) {
					mZipHintTv.setVisibility(View.VISIBLE);
					mZipEdit.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
				} else {
					mZipHintTv.setVisibility(View.GONE);
					mZipEdit.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
				}
				updateSaveButton();
			}
		});

		// mStateEdit gets a second watcher further down; both run on each change, and only this
		// one recounts the required fields.
		mStateEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.length() > 0) {
					mStateHintTv.setVisibility(View.VISIBLE);
					mStateEdit.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
				} else {
					mStateHintTv.setVisibility(View.GONE);
					mStateEdit.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
				}
				updateSaveButton();
			}
		});

		/****************************/
		mAddressEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					mLine1Layout.setBackground(getResources()
							.getDrawable(R.drawable.paylater_edittext_select_bgc));
					mAddressLayout.setBackground(getResources()
							.getDrawable(R.drawable.paylater_edittext_select_bgc));
				} else {
					mLine1Layout.setBackground(
							getResources().getDrawable(R.drawable.paylater_edittext_bgc));
					mAddressLayout.setBackground(
							getResources().getDrawable(R.drawable.paylater_edittext_bgc));
				}
			}
		});

		mLine2Edit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					mLine2Layout.setBackground(getResources()
							.getDrawable(R.drawable.paylater_edittext_select_bgc));
					mAddressLayout.setBackground(getResources()
							.getDrawable(R.drawable.paylater_edittext_select_bgc));
				} else {
					mLine2Layout.setBackground(
							getResources().getDrawable(R.drawable.paylater_edittext_bgc));
					mAddressLayout.setBackground(
							getResources().getDrawable(R.drawable.paylater_edittext_bgc));
				}
			}
		});

		mCityEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					mCityLayout.setBackground(getResources()
							.getDrawable(R.drawable.paylater_edittext_select_bgc));
					mAddressLayout.setBackground(getResources()
							.getDrawable(R.drawable.paylater_edittext_select_bgc));
				} else {
					mCityLayout.setBackground(
							getResources().getDrawable(R.drawable.paylater_edittext_bgc));
					mAddressLayout.setBackground(
							getResources().getDrawable(R.drawable.paylater_edittext_bgc));
				}
			}
		});

		mZipEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					mZipLayout.setBackground(getResources()
							.getDrawable(R.drawable.paylater_edittext_select_bgc));
					mAddressLayout.setBackground(getResources()
							.getDrawable(R.drawable.paylater_edittext_select_bgc));
				} else {
					mZipLayout.setBackground(
							getResources().getDrawable(R.drawable.paylater_edittext_bgc));
					mAddressLayout.setBackground(
							getResources().getDrawable(R.drawable.paylater_edittext_bgc));
				}
			}
		});

		// Tapping the state row or the state text opens the picker and focuses mStateEdit so its
		// highlight applies while the dialog is open.
		mStateLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showZoneDialog();
				mStateEdit.setFocusable(true);
				mStateEdit.setFocusableInTouchMode(true);
				mStateEdit.requestFocus();
			}
		});

		mStateEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					mStateLayout.setBackground(getResources()
							.getDrawable(R.drawable.paylater_edittext_select_bgc));
					mAddressLayout.setBackground(getResources()
							.getDrawable(R.drawable.paylater_edittext_select_bgc));
				} else {
					mStateLayout.setBackground(
							getResources().getDrawable(R.drawable.paylater_edittext_bgc));
					mAddressLayout.setBackground(
							getResources().getDrawable(R.drawable.paylater_edittext_bgc));
				}
			}
		});

		mStateEdit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showZoneDialog();
				mStateEdit.setFocusable(true);
				mStateEdit.setFocusableInTouchMode(true);
				mStateEdit.requestFocus();
			}
		});

		// Second state watcher: rebuilds the collapsed summary on each change, which is how a
		// state picked in the dialog shows up in the header.
		mStateEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				updateAddressSummary();
				if (s.length() > 0) {
					mStateHintTv.setVisibility(View.VISIBLE);
					mStateEdit.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
				} else {
					mStateHintTv.setVisibility(View.GONE);
					mStateEdit.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
				}
			}
		});

		// The container itself gets focus when the address rows are collapsed, so it carries its
		// own highlight.
		mAddressLayout.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					mAddressLayout.setBackground(getResources()
							.getDrawable(R.drawable.paylater_edittext_select_bgc));
				} else {
					mAddressLayout.setBackground(
							getResources().getDrawable(R.drawable.paylater_edittext_bgc));
				}
			}
		});
	}

	/**
	 * Everything here belongs to the native form, whose views exist only when mModule is "1".
	 */
	private void bindListeners() {

		if (mModule.equals("1")) {
			mServiceTelLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AppUtils.dialPhone(CreditCardAddActivity.this,
							getString(R.string.service_tel));
				}
			});

			mSaveButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Both save controls share this path: bail out offline, otherwise show the
					// loading dialog first; each validation failure in submitCard hides it again.
					if (!NetworkUtils.isNetworkConnected(mActivity)) {
						ToastUtils.showToast(mActivity,
								R.string.str_common_network_fail);
						return;
					}
					mLoadingDialog.show();
					submitCard();
				}
			});
			mSaveLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (!NetworkUtils.isNetworkConnected(mActivity)) {
						ToastUtils.showToast(mActivity,
								R.string.str_common_network_fail);
						return;
					}
					mLoadingDialog.show();
					submitCard();
				}
			});

			// 开始监听
			mCardNumberEdit.addTextChangedListener(new CardNumberWatcher());

			// The card, date, CVC and name fields each highlight their own row while focused.
			mCardNumberEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (hasFocus) {
						mCardLayout
								.setBackground(getResources().getDrawable(R.drawable.paylater_edittext_select_bgc));
					} else {
						mCardLayout
								.setBackground(getResources().getDrawable(R.drawable.paylater_edittext_bgc));
					}
				}
			});

			mDateEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (hasFocus) {
						mDateLayout
								.setBackground(getResources().getDrawable(R.drawable.paylater_edittext_select_bgc));
					} else {
						mDateLayout
								.setBackground(getResources().getDrawable(R.drawable.paylater_edittext_bgc));
					}
				}
			});

			mCvcEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (hasFocus) {
						mCvcLayout.setBackground(
								getResources().getDrawable(R.drawable.paylater_edittext_select_bgc));
					} else {
						mCvcLayout.setBackground(
								getResources().getDrawable(R.drawable.paylater_edittext_bgc));
					}
				}
			});

			mFirstNameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (hasFocus) {
						mFirstNameLayout.setBackground(getResources()
								.getDrawable(R.drawable.paylater_edittext_select_bgc));
					} else {
						mFirstNameLayout.setBackground(
								getResources().getDrawable(R.drawable.paylater_edittext_bgc));
					}
				}
			});

			mLastNameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (hasFocus) {
						mLastNameLayout.setBackground(getResources()
								.getDrawable(R.drawable.paylater_edittext_select_bgc));
					} else {
						mLastNameLayout.setBackground(
								getResources().getDrawable(R.drawable.paylater_edittext_bgc));
					}
				}
			});

			// The email field's focus styles mMiddleNameLayout, and its hint is mMiddleNameHintTv
			// in afterTextChanged below.
			mEmailEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (hasFocus) {
						mMiddleNameLayout.setBackground(getResources()
								.getDrawable(R.drawable.paylater_edittext_select_bgc));
					} else {
						mMiddleNameLayout.setBackground(
								getResources().getDrawable(R.drawable.paylater_edittext_bgc));
					}
				}
			});

			mDateEdit.addTextChangedListener(new TextWatcher() {
				int mBeforeLength = 0, mAfterLength = 0;
				String mPrevText;
				boolean mChanged = false;

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					mAfterLength = s.length();
					if (mAfterLength != mBeforeLength && mAfterLength >= 1 && !mChanged) {
						mChanged = true;
					} else {
						mChanged = false;
					}
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {
					// The text before the edit is kept so afterTextChanged can tell growth from
					// deletion and hand the old value to the formatter.
					mBeforeLength = s.length();
					mPrevText = s.toString();
				}

				@Override
				public void afterTextChanged(Editable s) {
					String str = s.toString();
					if (str.length() > 0) {
						mDateHintTv.setVisibility(View.VISIBLE);
						mDateStatusTv.setVisibility(View.GONE);
						mDateEdit.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
					} else {
						mDateHintTv.setVisibility(View.GONE);
						mDateStatusTv.setVisibility(View.VISIBLE);
						mDateEdit.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
					}
					// Only edits that lengthen the text are reformatted by
					// DateUtils.formatExpiryInput, so deleting never reinserts separators; setText
					// re-enters this watcher, and the nested pass reformats again only if the
					// formatted text is longer than what it replaced.
					if (str.length() > mPrevText.length()) {
						mDateEdit.setText(
								DateUtils.formatExpiryInput(s.toString(), mPrevText));
						mDateEdit.setSelection(mDateEdit.getText().toString().length());
					}
					updateSaveButton();
				}
			});
			mDateEdit.setOnKeyListener(new View.OnKeyListener() {

				@Override
				public boolean onKey(View view, int keyCode, KeyEvent event) {
					// On a delete key press with text ending in "/", every slash is stripped
					// first, so "12/" becomes "12"; returning false leaves the key to the field's
					// normal handling as well.
					if (keyCode == KeyEvent.KEYCODE_DEL) {
						// 这里是监听到输入的是删除键
						if (mDateEdit.getText().toString().endsWith("/")) {
							mDateEdit.setText(
									mDateEdit.getText().toString().replace("/", ""));
							mDateEdit.setSelection(mDateEdit.getText().toString().length());
						}
						mDateEdit.requestFocus();
					}
					return false;
				}
			});
			mCvcEdit.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					if (s.length() > 0) {
						mCvcHintTv.setVisibility(View.VISIBLE);
						mCvcEdit.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
					} else {
						mCvcHintTv.setVisibility(View.GONE);
						mCvcEdit.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
					}
					updateSaveButton();
				}
			});

			mScanLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// The scanner must capture the expiry but not CVV or postal code; its result
					// comes back in onActivityResult under REQUEST_CARD_SCAN.
					Intent scanIntent = new Intent(CreditCardAddActivity.this,
							CardIOActivity.class);

					scanIntent.putExtra("io.card.payment.requireExpiry", true);
					scanIntent.putExtra("io.card.payment.requireCVV", false);
					scanIntent.putExtra("io.card.payment.requirePostalCode", false);

					startActivityForResult(scanIntent, REQUEST_CARD_SCAN);
				}
			});
		}
	}

	/**
	 * Request code that onActivityResult checks before reading a scan result.
	 */
	private static final int REQUEST_CARD_SCAN = 9;

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	/**
	 * Registered only on mEmailEdit, so these callbacks style the email field and its hint label.
	 */
	@Override
	public void afterTextChanged(Editable s) {
		if (s.length() > 0) {
			mMiddleNameHintTv.setVisibility(View.VISIBLE);
			mEmailEdit.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		} else {
			mMiddleNameHintTv.setVisibility(View.GONE);
			mEmailEdit.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
		}
		updateSaveButton();
	}

	/**
	 * Groups the card number into blocks of four digits separated by spaces and keeps the cursor
	 * in place. beforeTextChanged clears the buffer and counts the old spaces, onTextChanged
	 * copies the new text into the buffer and decides whether to format, and afterTextChanged
	 * rebuilds the spacing and writes it back.
	 */
	class CardNumberWatcher implements TextWatcher {
		int mLastLength = 0, mCurrentLength = 0;
		boolean mFormatting = false;
		int mCursorPos = 0;
		private char[] mDigits;
		private StringBuffer mBuffer = new StringBuffer();
		int mSpaceCount = 0;

		@Override
		public void afterTextChanged(Editable s) {
			if (s.length() > 0) {
				mCardNumberHintTv.setVisibility(View.VISIBLE);
				mCardNumberStatusTv.setVisibility(View.GONE);
				mCardNumberEdit.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			} else {
				mCardNumberStatusTv.setVisibility(View.VISIBLE);
				mCardNumberHintTv.setVisibility(View.GONE);
				mCardNumberEdit.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
			}
			// setText below re-enters all three callbacks while mFormatting is still true, so the
			// nested onTextChanged clears it and the nested afterTextChanged skips formatting,
			// which ends the recursion.
			if (mFormatting) {
				mCursorPos = mCardNumberEdit.getSelectionEnd(); // 记录此时光标所在位置
				// 首先清除所有的空格，然后重建
				int i = 0;
				while (i < mBuffer.length()) {
					if (mBuffer.charAt(i) == ' ') { // 找到所有空格
						mBuffer.deleteCharAt(i); // 删除
					} else { // 查找下一个字符
						i++;
					}
				}
				// 逢五加空格
				int count = 0;
				for (int j = 0; j < mBuffer.length(); j++) {
					// A space goes at every index where j % 5 == 4, and the buffer grows as it is
					// scanned; "12345" becomes "1234 5", and 20 digits become "1234 5678 9012 3456
					// 7890", exactly the 24-character cap applied in onTextChanged.
					if (j % 5 == 4) {
						mBuffer.insert(j, ' ');
						count++;
					}
				}
				// The cursor moves right by the number of spaces added, e.g. typing the fifth
				// digit of "1234" (no old spaces, one new) moves it from 5 to 6, past the new
				// space.
				if (count > mSpaceCount) {
					mCursorPos = mCursorPos + (count - mSpaceCount); // 计算光标最新位置
				}
				mDigits = new char[mBuffer.length()];
				mBuffer.getChars(0, mBuffer.length(), mDigits, 0);
				String newStr = mBuffer.toString();
				if (mCursorPos > newStr.length()) {
					mCursorPos = newStr.length(); // 不能大于文字长度
				} else if (mCursorPos < 0) {
					mCursorPos = 0;
				}
				mCardNumberEdit.setText(newStr);
				Selection.setSelection(mCardNumberEdit.getText(), mCursorPos); // 将光标移动到之前位置
				mFormatting = false;
			}
			updateSaveButton();
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			mLastLength = s.length(); // 取得改变前的长度
			if (mBuffer.length() > 0) {
				mBuffer.delete(0, mBuffer.length()); // 清空，重新检索新的空格分布
			}
			mSpaceCount = 0; // 同时统计出空格数量
			for (int i = 0; i < s.length(); i++) {
				if (s.charAt(i) == ' ') {
					mSpaceCount++;
				}
			}
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			mCurrentLength = s.length();
			// Text of 25 characters or more is cut to its first 24 before formatting.
			if (s.length() >= 25) {
				mBuffer.append(s.toString().substring(0, 24));
			} else {
				mBuffer.append(s.toString());
			}
			// 为格式化做准备
			if (mCurrentLength != mLastLength && mCurrentLength > 3 && !mFormatting) {
				mFormatting = true;
			} else {
				mFormatting = false;
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// A scan result fills the card number and, when valid, the expiry. resultCode 100 only
		// refreshes the save button.
		if (requestCode == REQUEST_CARD_SCAN && data != null
				&& data.hasExtra(CardIOActivity.EXTRA_SCAN_RESULT)) {
			CreditCard scanResult = data.getParcelableExtra(CardIOActivity.EXTRA_SCAN_RESULT);
			mCardNumberEdit.setText(scanResult.cardNumber);
			if (scanResult.isExpiryValid()) {
				// The expiry is written as two-digit month and year, e.g. month 3 of 2027 becomes
				// "03/27", which submitCard later splits on "/".
				mDateEdit.setText(String.format("%02d/%02d", scanResult.expiryMonth,
						scanResult.expiryYear % 100));
			}
		}
		if (resultCode == 100) {
			updateSaveButton();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate.
		unregisterReceiver(mCardReceiver);
	}

	private void showErrorDialog(String message, String tip) {
		// Reported as a toast with the tip on a second line, not as a dialog.
		ToastUtils.showToast(mActivity, message + " \n" + tip);
	}

	public void showProgress() {
		// Blocks back navigation through onBackPressed while the overlay is showing.
		mLoading = true;
		mLoadingHelper.show();
		mLoadingLayout.setClickable(true);
	}

	public void hideProgress() {
		mLoading = false;
		mLoadingHelper.hide();
		mLoadingLayout.setClickable(false);
	}

	public boolean isEmail(String email) {
		// Pattern.matches requires the whole string to match, so trailing text after a valid
		// address fails.
		return Pattern.matches(REGEX_EMAIL, email);
	}

	private void goToPayNext(CardBean card, String token) {
		// The two _FIRST codes pass card and token to the PIN screen, which continues there, and
		// hide the loading dialog; GG_PAY and GG_ADD submit straight away with mPwd and let
		// mPayHandler handle the answer; any other request code does nothing.
		switch (mRequestCode) {
		case GG_PAY_FIRST:
			Intent intent = new Intent(this, PayPwdActivity.class);
			intent.putExtra(PayPwdActivity.EXTRA_ACTION_TYPE_TAG, PayPwdActivity.MODE_CREATE_PIN);
			intent.putExtra("card", card);
			intent.putExtra("token", token);
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_not_move);
			mLoadingHandler.sendEmptyMessage(STATE_HIDE_LOADING);
			break;
		case GG_PAY:
			new AddCreditCardThread(mUserId + "", token, card, mPwd, "addcredit", "", true,
					mPayHandler, getApplicationContext()).start();
			break;
		case GG_ADD_FIRST:
			Intent it = new Intent(this, PayPwdActivity.class);
			it.putExtra(PayPwdActivity.EXTRA_ACTION_TYPE_TAG, PayPwdActivity.MODE_CREATE_PIN);
			it.putExtra("card", card);
			it.putExtra("token", token);
			it.putExtra("paylater", mPaylater);
			it.putExtra("isCashier", mIsCashier);
			startActivity(it);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_not_move);
			mLoadingHandler.sendEmptyMessage(STATE_HIDE_LOADING);
			break;
		case GG_ADD:
			new AddCreditCardThread(mUserId + "", token, card, mPwd, "addcredit", "", true,
					mPayHandler, getApplicationContext()).start();
			break;
		}
	}

	public void getCountry() {
		ThreadUtils.runOnBackground(new Runnable() {

			@Override
			public void run() {
			}
		});
	}

	private class EmptyLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

		@Override
		public void onGlobalLayout() {
		}
	}

	private void updateSaveButton() {
		if (!StringUtils.isEmpty(mDateEdit.getText().toString())
				&& !StringUtils.isEmpty(mCardNumberEdit.getText().toString())
				&& !StringUtils.isEmpty(mCvcEdit.getText().toString())
				&& !StringUtils.isEmpty(mEmailEdit.getText().toString())
				&& !StringUtils.isEmpty(mAddressEdit.getText().toString())
				&& !StringUtils.isEmpty(mCityEdit.getText().toString())
				&& !StringUtils.isEmpty(mZipEdit.getText().toString())
				&& !StringUtils.isEmpty(mStateEdit.getText().toString())
				&& !StringUtils.isEmpty(mFirstNameEdit.getText().toString())
				&& !StringUtils.isEmpty(mLastNameEdit.getText().toString())) {
			mSaveLayout.setEnabled(true);
			mSaveButton.setEnabled(true);
		} else {
			mSaveLayout.setEnabled(false);
			mSaveButton.setEnabled(false);
		}
	}

	private void submitCard() {
		final String cardNum = mCardNumberEdit.getText().toString();
		final String cvcCode = mCvcEdit.getText().toString();
		// 过期时间字符串处理获得月和年
		final int expireMonth;
		final int expireYear;
		try {
			// Expiry is read as "MM/YY": "03/27" gives month 3 and year 27, while text without a
			// slash or with non-digits lands in the catch and reports an invalid expiry.
			expireMonth = Integer.parseInt(mDateEdit.getText().toString().split("/")[0]);
			expireYear = Integer.parseInt(mDateEdit.getText().toString().split("/")[1]);
		} catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
			Message message = mErrorHandler.obtainMessage();
			message.obj = getString(R.string.card_validateexpirydate);
			mErrorHandler.sendMessage(message);
			return;
		}

		Card card = new Card(cardNum, expireMonth, expireYear, cvcCode);

			if (TextUtils.isEmpty(mFirstNameEdit.getText().toString())
					|| TextUtils.isEmpty(mLastNameEdit.getText().toString())) {
				Message message = mErrorHandler.obtainMessage();
				message.obj = getString(R.string.str_card_validate_name);
				mErrorHandler.sendMessage(message);
			} else if (TextUtils.isEmpty(mEmailEdit.getText().toString().trim())) {
				Message message = mErrorHandler.obtainMessage();
				message.obj = getString(R.string.str_email_is_empty);
				mErrorHandler.sendMessage(message);
			} else if (!isEmail(mEmailEdit.getText().toString())) {
				Message message = mErrorHandler.obtainMessage();
				message.obj = getString(R.string.str_enter_valid_email);
				mErrorHandler.sendMessage(message);
			} else if (TextUtils.isEmpty(mAddressEdit.getText().toString().trim())
					|| mAddressEdit.getText().toString().trim().length() < 3) {
				mLoadingDialog.hide();
				ToastUtils.showToast(this, "Address Line 1 must be between 3 and 128 characters.");
			} else if (!TextUtils.isEmpty(mLine2Edit.getText().toString().trim())
					&& mLine2Edit.getText().toString().trim().length() < 3) {
				mLoadingDialog.hide();
				ToastUtils.showToast(this, "Address Line 2 Format Error.");
			} else if (TextUtils.isEmpty(mCityEdit.getText().toString().trim())
					|| mCityEdit.getText().toString().trim().length() < 2) {
				mLoadingDialog.hide();
				ToastUtils.showToast(this, "City must be between 2 to 128 characters.");
			} else if (TextUtils.isEmpty(mZipEdit.getText().toString().trim())
					|| mZipEdit.getText().toString().trim().length() < 5) {
				mLoadingDialog.hide();
				ToastUtils.showToast(this, "Zip Code must be 5 characters.");
			} else if (TextUtils.isEmpty(mStateEdit.getText().toString().trim())) {
				mLoadingDialog.hide();
				ToastUtils.showToast(this, "Please select a region/state.");
			} else if (card.validateCard()) {
				AnalyticsLogger.logCardEvent(this, 3004,
						cardNum.substring(cardNum.length() - 4, cardNum.length()));
				// Year and month travel as strings, together with the card type derived by the
				// Stripe model.
				final StripeTokenReqBean req = new StripeTokenReqBean(cardNum, "" + expireYear,
						"" + expireMonth, cvcCode, card.getType());
				req.setFirstName("" + mFirstNameEdit.getText().toString());
				req.setLastName("" + mLastNameEdit.getText().toString());
				requestStripeToken(req);
			} else if (!card.validateNumber()) {
				Message message = mErrorHandler.obtainMessage();
				message.obj = getString(R.string.card_validatenumber);
				mErrorHandler.sendMessage(message);
			} else if (!card.validateExpiryDate()) {
				Message message = mErrorHandler.obtainMessage();
				message.obj = getString(R.string.card_validateexpirydate);
				mErrorHandler.sendMessage(message);
			} else if (!card.validateCVC()) {
				Message message = mErrorHandler.obtainMessage();
				message.obj = getString(R.string.card_validatecvc);
				mErrorHandler.sendMessage(message);
			} else {
				Message message = mErrorHandler.obtainMessage();
				message.obj = getString(R.string.card_other);
				mErrorHandler.sendMessage(message);
			}
	}

	private void requestStripeToken(final StripeTokenReqBean tokenReq) {
		// Runs off the UI thread; results come back through mErrorHandler or through goToPayNext.
		ThreadUtils.runOnBackground(new Runnable() {
			@Override
			public void run() {
				// 加密银行卡信息
				String additionalEncode = "";
				String stripeCardEncode = "";
				try {
					// Number, CVC and expiry go into one JSON object encoded by StripeUtil; name,
					// billing address and email go into a separate "additional" object that is
					// Base64-encoded.
					JSONObject obj = new JSONObject();
					obj.putOpt("card_number", tokenReq.getCard_number());
					obj.putOpt("cvc", tokenReq.getCvc());
					obj.putOpt("expire_month", tokenReq.getExpire_month());
					obj.putOpt("expire_year", tokenReq.getExpire_year());
					stripeCardEncode = StripeUtil.stripeCardJsonEncode(mActivity, obj.toString());
					JSONObject holder = new JSONObject();
					// The holder name is sent as "last first", and BillingAdd is nested as a JSON
					// string rather than an object.
					holder.putOpt("cardHolder", tokenReq.getLastName() + " " + tokenReq.getFirstName());
					JSONObject bodAdd = new JSONObject();
					bodAdd.putOpt("add2", mLine2Edit.getText().toString().trim());
					bodAdd.putOpt("add1", mAddressEdit.getText().toString().trim());
					bodAdd.putOpt("state", mStateEdit.getText().toString().trim());
					bodAdd.putOpt("city", mCityEdit.getText().toString().trim());
					bodAdd.putOpt("country", "United States");
					bodAdd.putOpt("zipcode", mZipEdit.getText().toString().trim());
					holder.putOpt("BillingAdd", bodAdd.toString());
					holder.putOpt("MailAdd", mEmailEdit.getText().toString());
					LogHelper.logDebug("stripeCardEncode", holder.toString());
					additionalEncode = Base64Util.encode(holder.toString().getBytes());
				} catch (Exception e) {
					e.printStackTrace();
				}
				LogHelper.logDebug("stripeCardEncode", stripeCardEncode);

				FormBody formBody = new FormBody.Builder()
						.add("card", stripeCardEncode)
						// RSA加密后的银行卡信息
						.add("platform", "android")
						// 平台信息
						.add("additional", additionalEncode)
						// 加密后附加信息
						.build();
				HttpClient2.post(
						CreditCardAddActivity.this,
						"https://gw.wallet.example/pay/getToken",
						formBody,
						new HttpCallback() {

							@Override
							public void onSuccess(String res) {
								try {
									Type type = new TypeToken<StripeTokenResBean>() {
									}.getType();
									StripeTokenResBean stripeTokenResBean = new Gson()
											.fromJson(res, type);
									// A "Result" of 1 means a token was issued; the CardBean is
									// then built locally from the form plus the reply's card_type.
									if (stripeTokenResBean.getResult() == 1) {
										String cardNumber = String.format(
												mActivity.getString(R.string.format_card),
												tokenReq.getCard_number().substring(
														tokenReq.getCard_number().length() - 4,
														tokenReq.getCard_number().length()));
										String formatDate = String.format(
												mActivity.getString(R.string.format_date),
												"" + tokenReq.getExpire_month(),
												"" + tokenReq.getExpire_year());
										JSONObject json = new JSONObject(res);
										CardBean card = new CardBean();
										card.setCardType(json.optString("card_type"));
										card.setFirstName(mFirstNameEdit.getText().toString());
										card.setLastName(mLastNameEdit.getText().toString());
										card.setCardNum(cardNumber);
										card.setDate(formatDate);
										card.setPlatform("Stripe");
										card.setBrand(tokenReq.getType());
										card.setCardEnd4(tokenReq.getCard_number()
												.substring(tokenReq.getCard_number().length() - 4,
														tokenReq.getCard_number().length()));
										card.setEmail(mEmailEdit.getText().toString());
										card.setBillingAddress(mAddressEdit
												.getText()
												.toString()
												.trim()
												+ "|"
												+ mLine2Edit.getText().toString().trim()
												+ "|"
												+ mCityEdit.getText().toString().trim()
												+ "|"
												+ mStateEdit.getText().toString().trim()
												+ "|"
												+ mZipEdit.getText().toString().trim()
												+ "|United States");
										// Number, typed expiry and CVC are joined with "#" before
										// StripeUtil encodes them into the card's cardEn field.
										String rsabeforeencrypt = tokenReq.getCard_number()
												+ "#" + mDateEdit.getText().toString() + "#"
												+ tokenReq.getCvc();
										String cardEncode = StripeUtil.stripeCardEncode(mActivity, rsabeforeencrypt);
										card.setCardEn(cardEncode);
										goToPayNext(card, stripeTokenResBean.getToken());
									} else {
										// 记录银行卡上传结果--失败
										AnalyticsLogger.logAddCardResult(
												CreditCardAddActivity.this, "2");
										Message message = mErrorHandler.obtainMessage();
										message.obj = stripeTokenResBean.getError();
										mErrorHandler.sendMessage(message);
									}
								} catch (Exception e) {
									// 记录银行卡上传结果--失败
									AnalyticsLogger.logAddCardResult(CreditCardAddActivity.this,
											"2");
									Message message = mErrorHandler.obtainMessage();
									message.obj = e.getMessage();
									mErrorHandler.sendMessage(message);
								}
							}

							@Override
							public void onStart2() {
								Message message = mErrorHandler.obtainMessage();
								message.obj = getString(R.string.str_common_network_fail);
								mErrorHandler.sendMessage(message);
							}

							@Override
							public void onFailure2(Request request, IOException e) {
								Message message = mErrorHandler.obtainMessage();
								message.obj = e.getMessage();
								mErrorHandler.sendMessage(message);
							}
						});
			}
		});
	}

	/**
	 * Exposed to the bind page as "wx". WebView calls these methods on its own background thread,
	 * so they post to mLoadingHandler for UI changes.
	 */
	public class JsBridge {
		@JavascriptInterface
		public void actionFromJsWithParam(String content) {
			LogHelper.logTrace("js调用传递参数：Content::" + content);
			JSONObject json = null;
			try {
				json = new JSONObject(content);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// The page supplies a complete card: fields are copied from the JSON keys, the last
			// four come from "Num", cardEn stays empty, and "token" goes with the card into
			// goToPayNext.
			CardBean card = new CardBean();
			card.setCardType(json.optString("CardType"));
			card.setFirstName(json.optString("FirstName"));
			card.setLastName(json.optString("LastName"));
			card.setCardNum(json.optString("Num"));
			card.setDate(json.optString("ExpiryDate"));
			card.setPlatform(json.optString("platform"));
			card.setBrand(json.optString("Brand"));
			String cardNo = json.optString("Num");
			card.setCardEnd4(cardNo.substring(cardNo.length() - 4, cardNo.length()));
			card.setEmail(json.optString("Email"));
			card.setBillingAddress(json.optString("BillingAddress"));
			card.setCardEn("");
			goToPayNext(card, json.optString("token"));
		}

		@JavascriptInterface
		public void showLoading(String content) {
			LogHelper.logTrace("js调用传递参数：Content::" + content);
			mLoadingHandler.sendEmptyMessage(STATE_SHOW_LOADING);
		}

		@JavascriptInterface
		public void hideLoading(String content) {
			LogHelper.logTrace("js调用传递参数：Content::" + content);
			mLoadingHandler.sendEmptyMessage(STATE_HIDE_LOADING);
			ToastUtils.showToast(CreditCardAddActivity.this, content);
		}
	}

	private String wrapText(TextView textView) {
		// Inserts manual line breaks so each line fits the view's width without its padding. Lines
		// that already fit are copied whole; longer ones are measured one character at a time.
		String text = textView.getText().toString();
		Paint paint = textView.getPaint();
		float viewWidth = textView.getWidth() - textView.getPaddingLeft() - textView.getPaddingRight();
		String[] lines = text.replaceAll("\r", "").split("\n");
		StringBuilder builder = new StringBuilder();
		for (String line : lines) {
			if (paint.measureText(line) <= viewWidth) {
				// 如果整行宽度在控件可用宽度之内，就不处理了
				builder.append(line);
			} else {
				// 如果整行宽度超过控件可用宽度，则按字符测量，在超过可用宽度的前一个字符处手动换行
				float lineWidth = 0;
				for (int index = 0; index != line.length(); ++index) {
					char c = line.charAt(index);
					lineWidth += paint.measureText(String.valueOf(c));
					// On overflow a newline is added, the width resets and the index steps back so
					// the same character starts the next line; with 30px characters in 100px,
					// "abcd" becomes "abc\nd".
					if (lineWidth <= viewWidth) {
						builder.append(c);
					} else {
						builder.append("\n");
						lineWidth = 0;
						--index;
					}
				}
			}
			builder.append("\n");
		}

		// 把结尾多余的\n去掉
		if (!text.endsWith("\n")) {
			builder.deleteCharAt(builder.length() - 1);
		}

		return builder.toString();
	}

	private void initWebView() {
		// JavaScript must be on for the page to reach JsBridge.
		mWebView.getSettings().setJavaScriptEnabled(true);
		// 设置此属性，可任意比例缩放。大视图模式
		mWebView.getSettings().setUseWideViewPort(true);
		mWebView.getSettings().setBuiltInZoomControls(true);
		// 隐藏滚动条
		mWebView.setVerticalScrollBarEnabled(false);
		mWebView.setHorizontalScrollBarEnabled(false);
		mWebView.getSettings().setDefaultTextEncodingName("UTF-8");
		mWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
		mWebView.addJavascriptInterface(new JsBridge(), "wx");

		mWebView.setWebViewClient(new WebViewClient() {

			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// Each new page starts neutral: only a later network error can keep it hidden when
				// it finishes.
				sWebLoadError = STATE_PAGE_ERROR;
				mLoadingHandler.sendEmptyMessage(STATE_PAGE_START);
			};

			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// A page that finished after a main-frame network error stays hidden, since the
				// error view was already shown when the error arrived.
				if (sWebLoadError != STATE_LOAD_ERROR) {
					mLoadingHandler.sendEmptyMessage(STATE_WEB_READY);
				}
			}

			public void onReceivedError(WebView view, WebResourceRequest request,
					WebResourceError error) {
				super.onReceivedError(view, request, error);
				// The request-based callback acts only from API 23 and only for the main frame; of
				// the error codes, only host lookup, connect and timeout failures mark the load as
				// failed, so other errors still let the page show.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && request.isForMainFrame()) {
					int code = error.getErrorCode();
					switch (code) {
					case ERROR_HOST_LOOKUP:
					case ERROR_CONNECT:
					case ERROR_TIMEOUT:
						sWebLoadError = STATE_LOAD_ERROR;
						mLoadingHandler.sendEmptyMessage(STATE_LOAD_ERROR);
						break;
					}
				}
			}

			public void onReceivedError(WebView view, int errorCode, String description,
					String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				// The older callback acts only below API 23, so a failure is not handled twice on
				// newer devices.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
					switch (errorCode) {
					case ERROR_HOST_LOOKUP:
					case ERROR_CONNECT:
					case ERROR_TIMEOUT:
						sWebLoadError = STATE_LOAD_ERROR;
						mLoadingHandler.sendEmptyMessage(STATE_LOAD_ERROR);
						break;
					}

				}
			}

			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler,
					SslError error) {
				// Handling is left to showOnReceivedSslErrorDialog, inherited from MangerActivity.
				showOnReceivedSslErrorDialog(view, handler, error);
			}
		});
		mWebView.setWebChromeClient(new WebChromeClient() {

			@Override
			public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
				// Alerts are confirmed at once without showing anything, so the page script
				// continues immediately.
				result.confirm();
				return true;
			}

			@Override
			public void onProgressChanged(WebView view, int newProgress) {

				// The top progress bar hides at 100 and shows the current value otherwise.
				if (newProgress == 100) {
					mWebProgress.setVisibility(View.GONE);
				} else {
					mWebProgress.setVisibility(View.VISIBLE);
					mWebProgress.setProgress(newProgress);
				}
				super.onProgressChanged(view, newProgress);
			}
		});
		BrowseHistoryRecorder.record(this, mCardBindUrl);
		mWebView.loadUrl(mCardBindUrl);
	}

	@Override
	public void onBackPressed() {
		// 如果切换中则无法关闭此页面
		if (!mLoading) {
			// The back arrow in the title bar also routes here, so it too is ignored while
			// mLoading is set.
			super.onBackPressed();
		}
	}

	@Override
	public void onZoneItemClick(StringPair zone) {
		// Only the state name is used; the zone id is dropped. The setText fires both state
		// watchers, refreshing the save button and the summary.
		mStateEdit.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		mStateEdit.setText(zone.getSecond());
		mZoneDialog.dismiss();
	}

	private void updateAddressSummary() {
		String summary = "";
		if (!TextUtils.isEmpty(mAddressEdit.getText().toString().trim())) {
			summary = mAddressEdit.getText().toString().trim();
		}
		if (!TextUtils.isEmpty(mLine2Edit.getText().toString().trim())) {
			if (TextUtils.isEmpty(summary)) {
				summary = mLine2Edit.getText().toString().trim() + ", ";
			} else {
				summary = summary + " " + mLine2Edit.getText().toString().trim() + ", ";
			}
		} else {
			if (!TextUtils.isEmpty(summary)) {
				summary = summary + ", ";
			}
		}
		if (!TextUtils.isEmpty(mCityEdit.getText().toString().trim())) {
			summary = summary + mCityEdit.getText().toString().trim() + ", ";
		}
		if (!TextUtils.isEmpty(mStateEdit.getText().toString().trim())) {
			summary = summary + mStateEdit.getText().toString().trim() + ", ";
		}
		if (!TextUtils.isEmpty(mZipEdit.getText().toString().trim())) {
			summary = summary + mZipEdit.getText().toString().trim() + ", ";
		}
		// With every part empty, the header text is left as it was; only its style and a grey
		// arrow change. The arrow points up while the rows are expanded and down when collapsed.
		if (TextUtils.isEmpty(summary.trim())) {
			mAddressDetailTv.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
			if (mLine1Layout.getVisibility() == View.VISIBLE) {
				mAllowIcon.setBackground(getResources().getDrawable(R.drawable.up_grey));
			} else {
				mAllowIcon.setBackground(getResources().getDrawable(R.drawable.down_grey));
			}
		} else {
			mAddressDetailTv.setText(summary.trim());
			mAddressDetailTv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			if (mLine1Layout.getVisibility() == View.VISIBLE) {
				mAllowIcon.setBackground(getResources().getDrawable(R.drawable.up_black));
			} else {
				mAllowIcon.setBackground(getResources().getDrawable(R.drawable.down_black));
			}
		}
	}

	private void showZoneDialog() {
		// The dialog is laid out as a full-width sheet at the bottom with its own animation.
		Window window = mZoneDialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.bill_bottom_menu_animStyle); // 添加动画
		window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.WRAP_CONTENT);
		mZoneDialog.show();
		// Refreshing after show lets zones that arrived after bindViews appear; the close listener
		// is reattached on every opening.
		mZoneAdapter.notifyDataSetChanged();
		mZoneDialog.findViewById(R.id.colse_tax_tv).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mZoneDialog.dismiss();
			}
		});
	}
}
