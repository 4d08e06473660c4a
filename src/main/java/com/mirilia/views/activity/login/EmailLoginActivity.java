package com.mirilia.views.activity.login;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.internal.LoginAuthorizationType;
import com.facebook.internal.Utility;
import com.facebook.login.DefaultAudience;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.IoUtils;
import com.mirilia.activity.R;
import com.mirilia.application.AppApplication;
import com.mirilia.holder.IdNameItem;
import com.mirilia.holder.IdNameState;
import com.mirilia.constant.CSConstants;
import com.mirilia.model.Account;
import com.mirilia.model.contacts.Contact;
import com.mirilia.model.contacts.FacebookInfo;
import com.mirilia.model.contacts.RegisterFacebookInfo;
import com.mirilia.model.feed.Feed;
import com.mirilia.model.jsonentity.ContactSyncRecord;
import com.mirilia.model.location.LocationPoint;
import com.mirilia.provider.AccountDBService;
import com.mirilia.provider.ContactDbService;
import com.mirilia.provider.DBContact;
import com.mirilia.provider.DBMessageConfig;
import com.mirilia.provider.DBServicePushTimesTamp;
import com.mirilia.provider.LocationDbService;
import com.mirilia.provider.MessageConfig;
import com.mirilia.provider.MessageConfigDao;
import com.mirilia.provider.ServicePushTimesTampDBService;
import com.mirilia.utils.AppUtils;
import com.mirilia.utils.ValidationUtils;
import com.mirilia.utils.ModelSwitchUtils;
import com.mirilia.utils.ContactNameHelper;
import com.mirilia.utils.device.DeviceUtils;
import com.mirilia.utils.device.NetworkUtils;
import com.mirilia.utils.crypto.PasswordEncoder;
import com.mirilia.utils.log.LogHelper;
import com.mirilia.utils.log.LogObj.LogDetail;
import com.mirilia.utils.log.LogReporter;
import com.mirilia.utils.text.SharedPrefs;
import com.mirilia.utils.text.StringUtils;
import com.mirilia.views.activity.LoginManager2;
import com.mirilia.views.activity.base.MangerActivity;
import com.mirilia.views.common.dialog.DynaCodeDialog;
import com.mirilia.views.common.dialog.FacebookLoadingDialog;
import com.mirilia.views.common.dialog.MessageDialog;
import com.mirilia.views.common.dialog2.LoadingIndicator;
import com.mirilia.views.common.share.ShareHelper;
import com.mirilia.views.common.util.ToastUtils;
import com.mirilia.webservice.AccountWebService;
import com.mirilia.webservice.AccountWebService.AccountData;
import com.mirilia.webservice.ContactWebService;
import com.mirilia.webservice.task.AddressBookDoc;
import com.mirilia.webservice.task.FeedUploadTask;
import com.mirilia.webservice.task.SaveContactTask;
import com.mirilia.webservice.task.UploadPictureThread;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also acts as the click listener for ClickableLinkSpan instances, whose clicks open the
 * forgot-password screen. It is registered with EventBus from onCreate until onDestroy.
 */
public class EmailLoginActivity extends MangerActivity implements
		OnClickListener {

	/**
	 * Message codes for loginHandler; it also handles the bare codes 0, 3, 6 and 1000.
	 * MSG_FACEBOOK_LOGIN starts authorization, MSG_REQUEST_FACEBOOK_INFO asks Graph for the
	 * profile, MSG_SHOW_LOGIN sends the server login and MSG_SHOW_NOTICE closes the screen after a
	 * Facebook login.
	 */
	private static final int MSG_FACEBOOK_LOGIN = 100;
	private static final int MSG_REQUEST_FACEBOOK_INFO = 9;
	private static final int MSG_SHOW_LOGIN = 30;
	private static final int MSG_SHOW_NOTICE = 4;

	/**
	 * Accepts a local part of letters, digits, underscores and plus signs, optionally split by
	 * single hyphens, pipes or dots, then an @, then one or more domain labels each followed by a
	 * dot, then a final part of two or more letters. A name with no dot after the @ fails, as does
	 * one whose local part starts with a dot.
	 */
	public static final String EMAIL_PATTERN = "^[a-z0-9A-Z_+]+([-|\\.][a-z0-9A-Z_+]+)*@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";
	public static final String NUMBER_PATTERN = "^[-\\\\+]?([0-9]+\\\\.?)?[0-9]+$";
	private static final String TAG = EmailLoginActivity.class.getSimpleName();

	private MessageDialog messageDialog;
	private TextView forgotPasswordView;
	/**
	 * Set when a login starts (login button, Facebook row or check-code confirm) and subtracted
	 * from the current time in every login report. It is a boxed Long, so it must be set before
	 * any report is built.
	 */
	private Long loginStartTime;
	private RelativeLayout facebookLayout;
	/**
	 * Starts as the Facebook picture URL built in the login callback and is replaced by the stored
	 * userInfoPicture value once the avatar upload succeeds; handleFacebookLoginResult writes
	 * whichever value it holds at that moment to the account database.
	 */
	private String headPicUrl;
	private LoginProgressListener progressListener;
	/**
	 * Server answer to the Facebook login, written by FacebookLoginTask on its worker thread and
	 * read afterwards by its result handler and by ProfileLoadTask.
	 */
	private ContactSyncRecord loginResponse;
	private FacebookLoadingDialog progressDialog;
	private CallbackManager callbackManager;
	private LoadingIndicator loadingHelper;
	private LinearLayout loadingLayout;
	private TextView userHintView;
	private TextView usernameView;
	private TextView pwdHintView;
	private TextView passwordView;
	private ImageView cancelView;
	private TextView createAccountView;
	private Button loginButton;
	/**
	 * Server answer to the email login; PostLoginTask reads its token, contact and configs, and
	 * the check-code dialog takes the session id for a new picture from it.
	 */
	private ContactSyncRecord emailLoginResponse;
	private AccountWebService accountWebService;
	private AccountDBService accountDatabase;
	private AddressBookDoc addressBookDoc;
	/**
	 * Last validated account name and password with all spaces removed; the check-code dialog
	 * reuses them to retry the same login.
	 */
	private String email = "";
	private String password = "";
	/**
	 * One request object reused across email attempts; requestEmailLogin rewrites its userId,
	 * password, userName and email fields on each try.
	 */
	private AccountData loginRequest = new AccountData();
	/**
	 * Check code typed into the dialog, empty when there is none. requestEmailLogin sends it once
	 * and then clears it, so a later attempt not started from the dialog sends an empty code.
	 */
	private String dynamicCode = "";
	private final int statusOk = 0;
	private final int timeoutMillis = 1000;
	private final int maxRetryCount = 3;
	private final int maxLoginAttempts = 6;
	private final int pageSize = 20;
	private final int itemLimit = 10;
	public final int STATE_IDLE = 0;
	private LoginInitializer loginHelper = null;
	/**
	 * Filled from the Facebook access token in the login callback and given the device id in
	 * requestFacebookLogin before it goes to the server; its userId also labels each Facebook
	 * login report.
	 */
	private AccountData facebookRequest = new AccountData();
	/**
	 * Computed once per activity. This base name, and avatarFileName with .jpg added, is used for
	 * the saved picture file, the upload, the contact's head picture, the account avatar and the
	 * feed picture, so they all refer to one image.
	 */
	private String avatarTempName = AppUtils.buildPhotoNameBySize(10000, 480, 480);
	private String avatarFileName = avatarTempName + ".jpg";
	File tempFile = null;
	/**
	 * Filled by onFacebookInfoGot from the Graph profile and sent with the Facebook login;
	 * handleFacebookLoginResult copies its names and work and school info onto the returned
	 * contact.
	 */
	private RegisterFacebookInfo facebookInfo = new RegisterFacebookInfo();
	private String feedSourceName = "";

	/**
	 * Main-thread dispatcher for the login steps. Every message first hides the loading overlay,
	 * so a step that still needs the overlay must show it again.
	 */
	private Handler loginHandler = new Handler() {
		Intent intent = null;

		@Override
		public void handleMessage(Message msg) {
			LogHelper.logDebug(TAG, "msg.what = " + msg.what);
			super.handleMessage(msg);
			hideLoading();
			switch (msg.what) {
			case 0:
				// The check-code picture is no longer needed after a successful email login;
				// recycling frees its pixels, and nulling the shared static field keeps anything
				// from drawing the recycled bitmap.
				if (AccountWebService.checkCodeBitmap != null) {
					AccountWebService.checkCodeBitmap.recycle();
					AccountWebService.checkCodeBitmap = null;
				}

				if (StringUtils.isEmpty(addressBookDoc.getCurrentContact()
						.getHeadPic())
						|| StringUtils.isEmpty(addressBookDoc
								.getCurrentContact().getFinalName())
						|| addressBookDoc.getCurrentContact().getBirthDate() == null
						|| -1 == addressBookDoc.getCurrentContact().getGender()
						|| -1 != addressBookDoc.getCurrentContact()
								.getEmployment()) {
				}
				// Case 0 ends the email route: the login listener held by LoginManager2 is told of
				// success and the screen closes.
				LoginManager2.getInstance().getListener().loginSuccess(true);
				finish();
				break;
			// Cases 3 and 6 only open a progress dialog through AppUtils with a saving or app-info
			// message.
			case 3:
				AppUtils.showProgressDialog("", getString(R.string.saveinfo),
						EmailLoginActivity.this);
				break;
			// Ends the Facebook route after ProfileLoadTask succeeded: a detail log is reported
			// for the current uid, the progress dialog closes, success is signalled, and sharing
			// is switched back on before the share helper is released.
			case MSG_SHOW_NOTICE: {
				LogDetail log_detail_mani = new LogDetail();
				log_detail_mani.setUid(addressBookDoc.getCurrentUid());
				log_detail_mani.setActid(42);
				log_detail_mani.setStatus(1);
				LogReporter.reportDetail(EmailLoginActivity.this,
						log_detail_mani, facebookLogHandler);
				if (progressListener != null) {
					progressListener.hideProgress();
				}
				LoginManager2.getInstance().getListener().loginSuccess(true);
				finish();
				ShareHelper.setShareActive(EmailLoginActivity.this, true);
				ShareHelper.getInstance().release();
				break;
			}
			case 6:
				AppUtils.showProgressDialog("", getString(R.string.getapkinfo),
						EmailLoginActivity.this);
				break;
			// Posted 500 ms after Facebook authorization succeeds. The progress dialog shown here
			// is hidden by case 1000, by MSG_SHOW_NOTICE or by a failure branch of
			// handleFacebookLoginResult.
			case MSG_REQUEST_FACEBOOK_INFO:
				if (progressListener != null) {
					progressListener.showProgress();
				}
				requestFacebookInfo();
				break;
			// Posted by onFacebookInfoGot once facebookInfo is filled, so the server login carries
			// the profile data.
			case MSG_SHOW_LOGIN:
				new FacebookLoginTask().execute();
				break;
			case MSG_FACEBOOK_LOGIN:
				// log out of any previous session before authorizing again
				if (AccessToken.getCurrentAccessToken() != null) {
					getLoginManager().logOut();
				}
				startFacebookAuthorize();
				break;
			// 1000 is posted when the Facebook profile request fails, or when the address book fails
			// to load after a server login success.
			case 1000:
				if (progressListener != null) {
					progressListener.hideProgress();
				}
				messageDialog = new MessageDialog(EmailLoginActivity.this,
						getString(R.string.no_authentication_title),
						getString(R.string.no_authentication_text));
				break;
			default:
				break;
			}
		}
	};

	private FacebookLoginConfig facebookConfig = new FacebookLoginConfig();

	boolean loading = false;

	/**
	 * Passed to every LogReporter.reportDetail call in this activity; a 1 makes the reporter flush
	 * its stored logs, and other codes are ignored.
	 */
	private Handler facebookLogHandler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			switch (msg.what) {
			case 0:
				break;
			case 1:
				LogReporter.flushLogs(EmailLoginActivity.this);
				break;
			}
		}
	};

	/**
	 * Receives the result of UploadPictureThread. Case 1 reads the picture URL stored under
	 * userInfoPicture in shared preferences; only when it is non-empty does it become headPicUrl
	 * and the current contact's head picture, with isFaceBook set to 1 and an IdNameState event
	 * posted so subscribers refresh.
	 */
	private Handler avatarUploadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				LogHelper.logInfo(TAG, "onLoadingComplete 头像上传失败");
				break;
			case 1:
				if (!TextUtils.isEmpty(SharedPrefs.getStringOrDefault(AppApplication.getInstance(),
						"userInfoPicture", ""))) {
					headPicUrl = SharedPrefs.getString2(AppApplication.getInstance(),
							"userInfoPicture");
					AppApplication.getInstance(EmailLoginActivity.this)
					.getAddressBookDoc().getCurrentContact()
					.setHeadPic(headPicUrl);

					SharedPrefs.putString(AppApplication.getInstance(), "isFaceBook",
							"1");
					//刷新数据
					EventBus.getDefault().post(new IdNameState());
				}
				LogHelper.logInfo(TAG, "onLoadingComplete 头像上传成功");
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Receives the result of SaveContactTask for a Facebook user who had no head picture. On case
	 * 1 the default account's avatar becomes avatarFileName, and a feed item about the new head
	 * picture is uploaded by FeedUploadTask, which reports to feedPushHandler.
	 */
	private Handler profileUpdateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				LogHelper.logInfo(TAG, "用户信息更新 失败");
				break;
			case 1:
				LogHelper.logInfo(TAG, "用户信息更新 成功");
				AccountDBService accountDatabase = AccountDBService
						.getInstance(EmailLoginActivity.this);
				final Account defaultAccount = accountDatabase
						.getDefaultAccount();
				defaultAccount.setAvatar(avatarFileName);
				accountDatabase.saveAccount(defaultAccount);

				Feed feed = new Feed();
				feed.setSourceType(defaultAccount.getAccountId());
				feed.setSourceId(defaultAccount.getName());
				feed.setSourceName(feedSourceName);
				feed.setLocation("head");

				LocationPoint point = LocationDbService.getInstance(
						EmailLoginActivity.this).getGpsLocation();
				// Location data is attached only when a GPS point with a non-empty name is stored.
				// For latitude 1.5, longitude 2.5 and name Park the extra info is
				// 1.5###2.5###Park, and the point's address is passed to setImageUrl.
				if (point != null && !StringUtils.isEmpty(point.getName())) {
					feed.setExtraInfo(point.getLatitude() + "###"
							+ point.getLongitude() + "###" + point.getName());
					feed.setImageUrl(point.getAddress());
				}

				List<String> pictures = new ArrayList<String>();
				pictures.add(avatarFileName);
				if (!ValidationUtils.isEmpty(pictures))
					feed.setPictureList(pictures);
				FeedUploadTask feedUploadTask = new FeedUploadTask(
						avatarFileName, feed, "yyyy-MM-dd HH:mm:ss", feedPushHandler);
				feedUploadTask.start();
				LogHelper.logInfo(TAG, "用户信息更新 成功 - changeHeadPicAndPushFeedThread.start()");
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Only logs the outcome of the head-picture feed upload, 0 for failure and 1 for success.
	 */
	private Handler feedPushHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				LogHelper.logInfo(TAG, "用户信息更新 - 发送修改头像的feed 失败");
				break;
			case 1:
				LogHelper.logInfo(TAG, "用户信息更新 - 发送修改头像的feed 成功");
				break;
			default:
				break;
			}
		}
	};

	public LoginProgressListener getProgressListener() {
		return progressListener;
	}

	public void setProgressListener(LoginProgressListener listener) {
		this.progressListener = listener;
	}

	/**
	 * The account service gets its database provider before any task can call it, and the views
	 * must be found by initViews before bindClickListeners attaches listeners to them.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_email);
		loginHelper = new LoginInitializer(this);
		accountWebService = new AccountWebService();
		accountDatabase = AccountDBService.getInstance(getApplicationContext());
		accountWebService.setAccountProvider(accountDatabase);
		EventBus.getDefault().register(this);
		initViews();
		bindClickListeners();

		setProgressListener(new LoginProgressListener() {

			@Override
			public void showProgress() {
				// Each showProgress call builds a new non-cancelable dialog and hideProgress
				// dismisses the last one built; both leave the dialog alone once the activity is
				// finishing, so no window is shown or dismissed for a closing screen.
				progressDialog = new FacebookLoadingDialog(EmailLoginActivity.this);
				progressDialog.setCancelable(false);
				if(!isFinishing()){
					progressDialog.show();
				}

			}

			@Override
			public void hideProgress() {
				if(!isFinishing() && progressDialog != null){
					progressDialog.dismiss();
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Sharing is switched off while this screen is in front; the cancel button and
		// MSG_SHOW_NOTICE switch it back on and release the helper.
		ShareHelper.setShareActive(this, false);
		ShareHelper.getInstance().resume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// EventBus keeps a reference to each registered subscriber, so without this a destroyed
		// activity would stay reachable and keep receiving IdNameItem events.
		EventBus.getDefault().unregister(this);
	}

	private void bindClickListeners() {
		cancelView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Cancel closes the screen and restores sharing, the same way the Facebook success
				// path does.
				finish();
				ShareHelper.setShareActive(EmailLoginActivity.this, true);
				ShareHelper.getInstance().release();
			}
		});

		usernameView.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The hint label above each field is visible only while that field holds text; the
				// password watcher below does the same for its hint.
				if (s.length() > 0) {
					userHintView.setVisibility(View.VISIBLE);
				} else {
					userHintView.setVisibility(View.GONE);
				}
			}
		});

		passwordView.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.length() > 0) {
					pwdHintView.setVisibility(View.VISIBLE);
				} else {
					pwdHintView.setVisibility(View.GONE);
				}
			}
		});
		//go to register
		createAccountView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// Opening registration also finishes this screen, so going back from registration
				// does not return here.
				Intent intent=new Intent(EmailLoginActivity.this, EmailRegisterActivity.class);
				startActivity(intent);
				finish();
			}
		});

		loginButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Checks run in order: the name must be non-blank, then, with all spaces removed,
				// match the email or the numeric pattern; the password, also stripped of spaces,
				// needs at least 6 characters. For example ab cd ef becomes abcdef and passes,
				// while abc de becomes abcde and fails. Every failure shows the same check-input
				// dialog.
				if (!TextUtils.isEmpty(usernameView.getText().toString()
						.trim())) {
					email = usernameView.getText().toString().replaceAll(" ","");
					if ((!isValidEmail(email)) && (!isNumeric(email))) {
						messageDialog = new MessageDialog(
								EmailLoginActivity.this,
								getString(R.string.prompt_oops),
								getString(R.string.LogOnManagerCheckInputEmail));
					}else {
						if (!TextUtils.isEmpty(passwordView.getText().toString()
								.trim()) && passwordView.getText().toString().replaceAll(" ","").length() > 5) {
							password = passwordView.getText().toString().replaceAll(" ","");
							// The overlay stays until handleEmailLoginResult hides it on failure,
							// or until the post-login step hides it on success.
							showLoading();
							loginStartTime = System.currentTimeMillis();
							new EmailLoginTask(email, password).execute();
						}else {
							messageDialog = new MessageDialog(
									EmailLoginActivity.this,
									getString(R.string.prompt_oops),
									getString(R.string.LogOnManagerCheckInputEmail));
						}
					}
				}else {
					messageDialog = new MessageDialog(EmailLoginActivity.this,
							getString(R.string.prompt_oops),
							getString(R.string.LogOnManagerCheckInputEmail));
				}
			}
		});
	}

	/**
	 * Finds the views and wires the Facebook and forgot-password rows; bindClickListeners attaches
	 * the remaining listeners later and relies on the fields set here.
	 */
	private void initViews() {
		// login with Facebook
		facebookLayout = (RelativeLayout)findViewById(R.id.facebook_lay);
		facebookLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The start time is taken before the network check, and authorization is deferred
				// through loginHandler as MSG_FACEBOOK_LOGIN instead of running inside the click.
				loginStartTime = System.currentTimeMillis();
				CSConstants.reg_startime = System.nanoTime();
				if (!NetworkUtils.isNetworkConnected(getApplicationContext())) {
					messageDialog = new MessageDialog(EmailLoginActivity.this,
							getResources().getString(
									R.string.LogOnManagerlogin),
							getResources().getString(
									R.string.connection_fail));
				} else {
					Message msg = loginHandler
							.obtainMessage();
					msg.what = MSG_FACEBOOK_LOGIN;
					loginHandler.sendMessage(msg);
				}
			}
		});
		forgotPasswordView = (TextView)findViewById(R.id.ForgetPwd);

		forgotPasswordView.setText("Forgot Password");
		
		forgotPasswordView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(EmailLoginActivity.this, ForgetVerifyEmailActivity.class);
				startActivity(intent);
			}
		});
		
		loadingHelper = new LoadingIndicator(this);
		loadingLayout = (LinearLayout) findViewById(R.id.ll_loading);
		loginButton = (Button)findViewById(R.id.login);
		createAccountView = (TextView)findViewById(R.id.create_account_tv);
		cancelView = (ImageView)findViewById(R.id.logon_cancle_textview);
		pwdHintView = (TextView)findViewById(R.id.pwd_hint_view);
		passwordView = (TextView)findViewById(R.id.pwd);
		// The password input type hides the characters; setting the typeface afterwards keeps the
		// default font, because a password input type can switch the field to a monospace font.
		passwordView.setInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_VARIATION_PASSWORD);
		passwordView.setTypeface(Typeface.DEFAULT);
		userHintView = (TextView)findViewById(R.id.user_hint_tv);
		usernameView = (TextView)findViewById(R.id.usr);
	}

	public boolean isValidEmail(String emailString) {
		return Pattern.matches(EMAIL_PATTERN, emailString);
	}

	public boolean isNumeric(String str) {
		return Pattern.matches(NUMBER_PATTERN, str);
	}

	/**
	 * ClickableLinkSpan instances created in setAgreementSpan forward their clicks here, so either
	 * link opens the forgot-password screen.
	 */
	@Override
	public void onClick(View v) {
		startActivity(new Intent(this, ForgetVerifyEmailActivity.class));

	}

	/**
	 * LoginManager is a shared singleton, so the audience and behavior held in facebookConfig are
	 * applied on every call before it is used.
	 */
	protected LoginManager getLoginManager() {
		LoginManager manager = LoginManager.getInstance();

		// audience
		manager.setDefaultAudience(this.getDefaultAudience());

		// login behavior
		manager.setLoginBehavior(this.getLoginBehavior());
		return manager;
	}

	public void setDefaultAudience(DefaultAudience defaultAudience) {
		this.facebookConfig.setAudience(defaultAudience);
	}

	public DefaultAudience getDefaultAudience() {
		return this.facebookConfig.getAudience();
	}

	public void setLoginBehavior(LoginBehavior loginBehavior) {
		this.facebookConfig.setBehavior(loginBehavior);
	}

	public LoginBehavior getLoginBehavior() {
		return this.facebookConfig.getBehavior();
	}

	/**
	 * Shows nothing when the service holds no check-code picture. Confirming stores the typed code
	 * and reruns EmailLoginTask with the saved email and password; tapping the picture requests a
	 * new one using the session id from the last email login answer.
	 */
	private void showDynamicCodeDialog() {
		if (accountWebService.getCheckCodeBitmap() != null) {
			final DynaCodeDialog dialog = new DynaCodeDialog(this,
					getString(R.string.LogOnManagerloginTitle),
					getString(R.string.ok),
					accountWebService.getCheckCodeBitmap());
			dialog.setOnConfirmListener(new DynaCodeDialog.ConfirmListener() {

				@Override
				public void onConfirm(Context context) {
					dynamicCode = dialog.getCode();
					LogHelper.logDebug(TAG,
							"getdyn:"+dynamicCode);
					loginStartTime = System.currentTimeMillis();
					new EmailLoginTask(email, password).execute();
				}
			});
			dialog.setOnImageClickListener(new DynaCodeDialog.ImageClickListener() {

				@Override
				public void onImageClick(Context context) {
					dialog.refreshCode(accountWebService, emailLoginResponse.getAuthResult().sessionId);
				}
			});
			dialog.show();
		}

	}

	/**
	 * The loading flag mirrors the overlay; making the overlay layout clickable lets it take taps
	 * while shown, and hideLoading undoes both.
	 */
	public void showLoading() {
		loading = true;
		loadingHelper.show();
		loadingLayout.setClickable(true);
	}

	public void hideLoading() {
		loading = false;
		loadingHelper.hide();
		loadingLayout.setClickable(false);
	}

	/**
	 * Turns the first 3 and the last 12 characters of the string into two grey underlined links
	 * that call this activity's onClick. The string must have at least 12 characters, or the
	 * second setSpan gets a negative start and throws; for a 40-character string the spans cover 0
	 * to 3 and 28 to 40.
	 */
	private void setAgreementSpan(TextView view, String string) {
		SpannableStringBuilder style = new SpannableStringBuilder(string);
		for (int i = 0; i < 2; i++) {
			ClickableLinkSpan clickableLinkSpan = new ClickableLinkSpan(
					EmailLoginActivity.this);
			if (i == 0) {
				style.setSpan(clickableLinkSpan, 0, 3,
						Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			} else {

				style.setSpan(clickableLinkSpan, string.length() - 12,
						string.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			}

		}

		// Without LinkMovementMethod the spans are drawn but do not react to taps.
		view.setMovementMethod(LinkMovementMethod.getInstance());

		view.setText(style);
	}

	/**
	 * Asks for public_profile and user_friends as read permissions and records them in
	 * facebookConfig, which then refuses publish permissions. A new CallbackManager is created on
	 * each call, and onActivityResult forwards to the latest one.
	 */
	private void startFacebookAuthorize() {
		LogHelper.logDebug(TAG, "startFacebookAuthorize()");
		String[] split = new String[] {
				"public_profile", "user_friends"
		};
		ArrayList<String> permission = new ArrayList<String>();
		Collections.addAll(permission, split);

		this.callbackManager = CallbackManager.Factory.create();
		LoginManager manager = getLoginManager();
		this.facebookConfig.setReadPermissions(permission);
		manager.logInWithReadPermissions(this, facebookConfig.permissions);
		// Registering after the login call still works, because the login result arrives later
		// through onActivityResult on this same thread.
		manager.registerCallback(this.callbackManager,
				new FacebookCallback<LoginResult>() {
					@Override
					public void onSuccess(LoginResult loginResult) {
						handleLoginResult(loginResult);
					}

					// Starts two things from the token: a delayed MSG_REQUEST_FACEBOOK_INFO and a
					// download of the profile picture. The delayed message cannot run before this
					// method returns, since both run on the main thread, so facebookRequest is
					// filled in time.
					public void handleLoginResult(LoginResult result) {
						LogHelper.logDebug(TAG,
								"FacebookCallback onSuccess:"
										+ result.getAccessToken());
						AccessToken accesToken = result.getAccessToken();
						loginHandler.sendEmptyMessageDelayed(MSG_REQUEST_FACEBOOK_INFO,
								500);
						// The user id is stored both as a number in createTime and as text in
						// userId, and the token string goes into miriliaId; Long.parseLong throws
						// if the id is not numeric.
						facebookRequest.createTime = Long.parseLong(accesToken
								.getUserId());
						facebookRequest.miriliaId = accesToken.getToken();
						facebookRequest.userId = accesToken.getUserId();

						// The facebook_picture string resource is formatted with the user id to
						// give the picture URL that is downloaded below.
						headPicUrl = String.format(getResources().getString(R.string.facebook_picture), accesToken
								.getUserId());
						// download the Facebook picture, then upload it as the head picture
						ImageLoader
								.getInstance()
								.loadImage(
										headPicUrl,
										new ImageLoadingListener() {

											@Override
											public void onLoadingStarted(String imageUri,
													View view) {
												LogHelper
														.logInfo(
																TAG,
																"下载Facebook头像，onLoadingStarted");
											}

											@Override
											public void onLoadingFailed(String imageUri,
													View view,
													FailReason failreason) {
												LogHelper
														.logInfo(
																TAG,
																"下载Facebook头像，onLoadingFailed");
											}

											@Override
											public void onLoadingComplete(String imageUri,
													View view,
													Bitmap bitmap) {
												LogHelper
														.logInfo(
																TAG,
																"下载Facebook头像，onLoadingComplete");

												// The bitmap is written at JPEG quality 100 through
												// a 32 KB buffer into the app's temp directory under
												// avatarFileName, and the stream is closed even if
												// compress throws. On any exception the upload is
												// skipped; otherwise UploadPictureThread sends the
												// file and reports to avatarUploadHandler.
												File file = null;
												try {
													file = new File(
															AppApplication
																	.getInstance(
																			EmailLoginActivity.this)
																	.getTempDirectory()
																	.getAbsoluteFile(),
															avatarFileName);

													BufferedOutputStream os = new BufferedOutputStream(
															new FileOutputStream(
																	file),
															32 * 1024);
													try {
														bitmap.compress(
																Bitmap.CompressFormat.JPEG,
																100, os);
													} finally {
														IoUtils.closeSilently(os);
													}
												} catch (Exception e) {
													e
															.printStackTrace();
													return;
												}

												new UploadPictureThread(
														file.getAbsolutePath(),
														avatarTempName,
														avatarUploadHandler)
														.start();
											}

											@Override
											public void onLoadingCancelled(String imageUri,
													View view) {
												LogHelper
														.logInfo(
																TAG,
																"下载Facebook头像，onLoadingCancelled");
												// The upload here runs only when tempFile has been
												// set.
												if (tempFile != null)
												new UploadPictureThread(
														tempFile.getAbsolutePath(),
														avatarTempName,
														avatarUploadHandler)
														.start();
											}
										});
					}

					@Override
					public void onCancel() {
						LogHelper.logDebug(TAG, "onCancel()");
						// A cancelled authorization hides the progress dialog and reports a failed
						// facebook login with uid 0; if no earlier login set
						// facebookRequest.userId, the account value is the text null.
						if (progressListener != null && !isFinishing()
								&& progressListener != null) {
							progressListener.hideProgress();
						}
						Map<String, String> auth_params = new HashMap<String, String>();
						auth_params.put("account", ""+facebookRequest.userId);
						auth_params.put("login_method", "facebook");
						auth_params.put("is_success", "fail");

						JSONObject object = new JSONObject();
						try {
							object.put("account", ""+facebookRequest.userId);
							object.put("login_method", "facebook");
							object.put("is_success", "fail");
							object.put("fail_reason", "");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Each report records start and end times and their difference in
						// milliseconds; a start of 1000 and an end of 3500 give 2500.
						long en = System.currentTimeMillis();
						LogDetail log_detail_mani = new LogDetail();
						log_detail_mani.setRes(object.toString());
						log_detail_mani.setActid(2000);
						log_detail_mani.setUid(0);
						log_detail_mani.setStm(loginStartTime);
						log_detail_mani.setEtm(en);
						log_detail_mani.setTtm(en-loginStartTime);
						log_detail_mani.setStatus(4);
						LogReporter.reportDetail(EmailLoginActivity.this, log_detail_mani, facebookLogHandler);
					}

					@Override
					public void onError(FacebookException error) {
						// Handled like onCancel: the exception is printed, the dialog hidden and a
						// failed login reported with uid 0.
						LogHelper.logDebug(TAG,
								"onError()" + error.toString());
						error.printStackTrace();
						if (progressListener != null && !isFinishing()
								&& progressListener != null) {
							progressListener.hideProgress();
						}
						Map<String, String> auth_params = new HashMap<String, String>();
						auth_params.put("account", ""+facebookRequest.userId);
						auth_params.put("login_method", "facebook");
						auth_params.put("is_success", "fail");

						JSONObject object = new JSONObject();
						try {
							object.put("account", ""+facebookRequest.userId);
							object.put("login_method", "facebook");
							object.put("is_success", "fail");
							object.put("fail_reason", "");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						long en = System.currentTimeMillis();
						LogDetail log_detail_mani = new LogDetail();
						log_detail_mani.setRes(object.toString());
						log_detail_mani.setActid(2000);
						log_detail_mani.setUid(0);
						log_detail_mani.setStm(loginStartTime);
						log_detail_mani.setEtm(en);
						log_detail_mani.setTtm(en-loginStartTime);
						log_detail_mani.setStatus(4);
						LogReporter.reportDetail(EmailLoginActivity.this, log_detail_mani, facebookLogHandler);
					}
				});
	}

	/**
	 * Requests the current user's email, gender, first/last name, work,
	 * education and birthday from Facebook.
	 */
	private void requestFacebookInfo() {
		LogHelper.logDebug(TAG, "startRequestFacebookInfo()");
		String[] split = new String[] { 
				"email", "gender", "first_name", "work", "education", "birthday", "last_name" };
		GraphRequest request = GraphRequest.newMeRequest(
				AccessToken.getCurrentAccessToken(),
				new GraphRequest.GraphJSONObjectCallback() {
					@Override
					public void onCompleted(JSONObject object,
							GraphResponse response) {
						LogHelper
								.logDebug(
										TAG,
										"GraphRequest.newMeRequest response.onCompleted() "
												+ object + "resp:" + response);
						// A null profile object, as when the Graph request fails, posts 1000 so
						// the user sees an authentication dialog instead of the login continuing.
						if (object == null) {
							loginHandler.sendEmptyMessage(1000);
							return;
						}
						onFacebookInfoGot(object);
					}
				});

		Bundle params = new Bundle();
		// The seven field names are sent as one comma-separated fields parameter, so the answer
		// holds only those fields plus the id.
		params.putString("fields", TextUtils.join(",", split));
		request.setParameters(params);

		request.executeAsync();
	}

	private void onFacebookInfoGot(JSONObject response) {

		LogHelper.logDebug(TAG, "onFacebookInfoGot()");
		// Only keys present in the Graph answer are copied, so an absent key leaves whatever an
		// earlier login stored in facebookInfo; the work and school holder, in contrast, is new on
		// each call.
		response.optString("id", "0");
		if(response.has("birthday"))
		{
			String birthday=response.optString("birthday");
			try {
				// Graph birthdays arrive as MM/dd/yyyy and are stored as yyyy-MM-dd, so 03/15/1990
				// becomes 1990-03-15; a value in any other shape throws ParseException, which is
				// printed and leaves the field unchanged.
				Date date = new SimpleDateFormat("MM/dd/yyyy").parse(birthday);
				SimpleDateFormat matter2=new SimpleDateFormat("yyyy-MM-dd");
				facebookInfo.setAvatarUrl(matter2.format(date));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		if(response.has("first_name"))
		{
			String firstName=response.optString("first_name");
			LogHelper.logDebug(TAG, "firstName"+firstName);
			facebookInfo.setSessionId(firstName);
		}
		if(response.has("last_name"))
		{
			String lastName=response.optString("last_name");
			LogHelper.logDebug(TAG, "lastName"+lastName);
			facebookInfo.setAccountId(lastName);
		}
		if(response.has("gender"))
		{
			// Only the exact value male maps to 0; any other gender value, including an empty one,
			// maps to 1.
			String g="male".equals(response.optString("gender")) ? "0" : "1";
			facebookInfo.setNickname(g);
		}
		//works and educations
		FacebookInfo fb = new FacebookInfo();
		if(response.has("email"))
		{
			fb.setEmail(response.optString("email"));
			LogHelper.logInfo(TAG, "解析  email："+response.optString("email"));
		}
		if(response.has("work")){
			// Work and school entries are parsed from the whole response and given hide value 1
			// before being attached.
			FacebookInfo.Work work = FacebookInfo.parseFacebookWork(response);
			work.setHide(1);
			fb.setWork(work);
		}
		if(response.has("education")){
			FacebookInfo.School shool = FacebookInfo.parseFacebookShool(response);
			shool.setHide(1);
			fb.setSchool(shool);
		}
		facebookInfo.setFacebookInfo(fb);
		loginHandler.sendEmptyMessage(MSG_SHOW_LOGIN);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		LogHelper.logDebug(TAG, "onActivityResult()");
		super.onActivityResult(requestCode, resultCode, data);
		// Forwarding to the CallbackManager is what delivers the Facebook result to the callbacks
		// registered in startFacebookAuthorize; before the first authorization it is null and
		// results go no further.
		if (callbackManager != null) {
			callbackManager.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Any IdNameItem event on the bus closes this screen; it is delivered on the main thread.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void switchEvent(IdNameItem createdBook) {
		this.finish();
	}

	/**
	 * Second half of the Facebook route. memberCTime is the timestamp from the server's login
	 * answer and is saved as the member time with the push timestamps.
	 */
	private class ProfileLoadTask extends AsyncTask<String, Void, Boolean> {

		private long memberCTime;

		public ProfileLoadTask(long memberCTime) {
			this.memberCTime = memberCTime;
		}

		@Override
		protected Boolean doInBackground(String... params) {
			return loadProfile(params);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			onProfileLoaded(result);
		}

		/**
		 * Runs on a background thread: it replaces loginHelper, lets initAddressBook(false, true)
		 * load the address book, and then reads the filled document.
		 */
		protected Boolean loadProfile(String... params) {
			loginHelper = new LoginInitializer(EmailLoginActivity.this);
			boolean addressbookResult = loginHelper.initAddressBook(false, true);
			addressBookDoc = AppApplication.getInstance(EmailLoginActivity.this)
					.getAddressBookDoc();
			return addressbookResult;
		}

		protected void onProfileLoaded(Boolean result) {
			AppUtils.dismissDialog();
			if (result) { // Load profile OK
				ModelSwitchUtils.saveFlag(EmailLoginActivity.this,
						loginResponse.getToken());
				addressBookDoc = AppApplication.getInstance(
						EmailLoginActivity.this).getAddressBookDoc();
				// An initialization value of 1 makes the server's contact the current contact;
				// otherwise the locally loaded contact is kept and only copied to
				// CSConstants.contact.
				if (loginResponse.getContact().getInitialization() == 1) {
					addressBookDoc.setCurrentContact(loginResponse.getContact());
					CSConstants.contact = loginResponse.getContact();
				} else {
					CSConstants.contact = addressBookDoc.getCurrentContact();
				}
				addressBookDoc.setReady(true);
				ContactDbService contactDbService = ContactDbService.getInstance(addressBookDoc.getCurrentUid(), AppApplication.getInstance(EmailLoginActivity.this));
				// The display name is computed before the self contact is saved, so the stored row
				// carries it.
				addressBookDoc.getCurrentContact().setFinalName(ContactNameHelper.getDisplayName(addressBookDoc.getCurrentContact(), false));
				contactDbService.saveSelfContact(new DBContact(0, addressBookDoc.getCurrentContact()));
				addressBookDoc.notifyDataChanged();
				// 第一次登录从服务器获取的时间赋值

				addressBookDoc.getFriendTimesTamp().setMemberCTime(memberCTime);
				ServicePushTimesTampDBService.getInstance(
						addressBookDoc.getCurrentUid(),
						AppApplication.getInstance(EmailLoginActivity.this))
						.savePushTimes(
								new DBServicePushTimesTamp(0, addressBookDoc
										.getFriendTimesTamp()));

				addressBookDoc.setEnabled(true);
				// Message configs are written only when the answer holds a non-empty list. Each is
				// deleted by id and then inserted, so a config already stored under that id is
				// replaced rather than duplicated; the config timestamp is then saved with the
				// push timestamps.
				if(loginResponse.getConfig() != null && loginResponse.getConfig() .getConfigs() != null && loginResponse.getConfig().getConfigs().size()!= 0){
				MessageConfigDao messageConfigDao = MessageConfigDao
						.getInstance(addressBookDoc.getCurrentUid(),
								AppApplication
										.getInstance(EmailLoginActivity.this));

				List<MessageConfig> mcList = loginResponse.getConfig()
						.getConfigs();
				for (int i = 0; i < mcList.size(); i++) {
					messageConfigDao.deleteById(mcList.get(i).getId().intValue());
					DBMessageConfig dbm = new DBMessageConfig(mcList.get(i)
							.getId(), mcList.get(i));
					messageConfigDao.insert(dbm);
				}
				addressBookDoc.getFriendTimesTamp().setConfigCTime(
						loginResponse.getConfig().getTimestamp());
				ServicePushTimesTampDBService.getInstance(
						addressBookDoc.getCurrentUid(),
						AppApplication.getInstance(EmailLoginActivity.this))
						.savePushTimes(
								new DBServicePushTimesTamp(0, addressBookDoc
										.getFriendTimesTamp()));
				}
				// Success continues to MSG_SHOW_NOTICE, which closes the screen; failure posts
				// 1000, which shows the authentication dialog.
				loginHandler.sendEmptyMessage(MSG_SHOW_NOTICE);
			} else { // Load profile failed
				loginHandler.sendEmptyMessage(1000);
			}

		}

	}

	/**
	 * Sends the Facebook login to the server off the main thread and branches on the label string
	 * of the answer.
	 */
	private class FacebookLoginTask extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			return requestFacebookLogin(params);
		}

		@Override
		protected void onPostExecute(String result) {
			handleFacebookLoginResult(result);
		}

		/**
		 * Adds the Android id as userName, then calls loginWithFacebook with type 6 and the
		 * collected facebookInfo; the answer is kept in loginResponse for the steps that follow.
		 */
		protected String requestFacebookLogin(String... params) {
			TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			// 获取android设备唯一标识码
			String imei = DeviceUtils.getAndroidId(EmailLoginActivity.this);
			facebookRequest.userName = imei;
			loginResponse = accountWebService.loginWithFacebook(
					facebookRequest, 6, "", facebookInfo,
					EmailLoginActivity.this);
			return loginResponse.getLabel();
		}

		protected void handleFacebookLoginResult(String result) {
			// Labels handled: 1 success, 0 no such user, socketTimeOutError, socketError and 4 for
			// a locked account; anything else, null included, gets the generic failure dialog.
			// Every branch reports the attempt with action 2000 and status 4, and only success
			// carries the real uid.
			if (result != null && result.equals("1")) {

				/**
				 * A known contact comes back with a head picture; otherwise the
				 * downloaded Facebook picture becomes the head picture and the
				 * contact is saved.
				 */
				Contact contact = loginResponse.getContact();
				if (contact != null 
						&& !StringUtils.isEmpty(contact
								.getHeadPic())) {
					LogHelper.logInfo(TAG,
							"登录成功且已经有该用户了  getHeadPic:"
									+ contact.getHeadPic());
					// addressBookDoc is filled by ProfileLoadTask. Before that runs it is null
					// here, and only the contact gets the Facebook names and info.
					if (contact != null) {
						LogHelper.logDebug(TAG, "doc != null && contact  != null");
						contact.setFacebookInfo(facebookInfo.getFacebookInfo());
						contact.setFirstName(facebookInfo.getSessionId());
						contact.setLastName(facebookInfo.getAccountId());
						if (addressBookDoc != null) {
							addressBookDoc.getCurrentContact().setFacebookInfo(
									facebookInfo.getFacebookInfo()
								);
						}
					}
					Map<String, String> auth_params = new HashMap<String, String>();
					auth_params.put("account", ""+facebookRequest.userId);
					auth_params.put("login_method", "facebook");
					auth_params.put("is_success", "succeed");
					auth_params.put("UID", ""+contact.getUid());
					

					JSONObject object = new JSONObject();
					try {
						object.put("account", ""+facebookRequest.userId);
						object.put("login_method", "facebook");
						object.put("is_success", "succeed");
						object.put("fail_reason", "");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					long en = System.currentTimeMillis();
					LogDetail log_detail_mani = new LogDetail();
					log_detail_mani.setRes(object.toString());
					log_detail_mani.setActid(2000);
					log_detail_mani.setUid(loginResponse.getContact().getUid());
					log_detail_mani.setStm(loginStartTime);
					log_detail_mani.setEtm(en);
					log_detail_mani.setTtm(en-loginStartTime);
					log_detail_mani.setStatus(4);
					LogReporter.reportDetail(EmailLoginActivity.this, log_detail_mani, facebookLogHandler);
				} else {
					// A contact without a head picture is given avatarFileName, the name the
					// downloaded Facebook picture is uploaded under, and is saved by
					// SaveContactTask, which reports to profileUpdateHandler.
					if (contact != null) {
						LogHelper.logDebug(TAG, "doc != null && contact  != null");
						contact.setFacebookInfo(facebookInfo.getFacebookInfo());
					}
					LogHelper.logInfo(TAG,
							"登录成功但没有该用户，下载图片再上传改头像并完成用户信息更新");
					contact.setHeadPic(avatarFileName);
					new SaveContactTask(contact, profileUpdateHandler).start();
				}

				// Runs for both kinds of success; headPicUrl is the Facebook picture URL unless
				// the avatar upload has already replaced it.
				accountDatabase.updateHeadPic(
						loginResponse.getContact().getUid(), headPicUrl);

				// isHaveEmail is stored as the text true only when the answer's position is 1, and
				// as false otherwise.
				SharedPrefs.putString(EmailLoginActivity.this, "isHaveEmail",
						loginResponse.getPosition() == 1 ? "true" : "false");
				// ProfileLoadTask must start after loginResponse is set, since its result step
				// reads the token, contact and configs from it.
				new ProfileLoadTask(loginResponse.getTimestamp()).execute();
			} else if (result != null && result.equals("0")) {
				AppUtils.dismissDialog();
				if (progressListener != null) {
					progressListener.hideProgress();
				}
				messageDialog = new MessageDialog(EmailLoginActivity.this,
						getResources().getString(R.string.LogOnManagerlogin),
						getResources()
								.getString(R.string.LogOnManagerNoUser));
				Map<String, String> auth_params = new HashMap<String, String>();
				auth_params.put("account", ""+facebookRequest.userId);
				auth_params.put("login_method", "facebook");
				auth_params.put("is_success", "fail");
				

				JSONObject object = new JSONObject();
				try {
					object.put("account", ""+facebookRequest.userId);
					object.put("login_method", "facebook");
					object.put("is_success", "fail");
					object.put("fail_reason", "");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				long en = System.currentTimeMillis();
				LogDetail log_detail_mani = new LogDetail();
				log_detail_mani.setRes(object.toString());
				log_detail_mani.setActid(2000);
				log_detail_mani.setUid(0);
				log_detail_mani.setStm(loginStartTime);
				log_detail_mani.setEtm(en);
				log_detail_mani.setTtm(en-loginStartTime);
				log_detail_mani.setStatus(4);
				LogReporter.reportDetail(EmailLoginActivity.this, log_detail_mani, facebookLogHandler);
			} else if ((result != null)
					&& "socketTimeOutError".equals(result)) {
				AppUtils.dismissDialog();
				if (progressListener != null) {
					progressListener.hideProgress();
				}
				// The timeout toast sits at the bottom of the screen, lifted by the bottom_toast_h
				// dimension.
				int showTipTop = (int) getResources().getDimension(
						R.dimen.bottom_toast_h);
				ToastUtils.showToastAt(
						EmailLoginActivity.this,
						getResources().getString(R.string.connection_time_out),
						Gravity.BOTTOM, 0, showTipTop);
				Map<String, String> auth_params = new HashMap<String, String>();
				auth_params.put("account", ""+facebookRequest.userId);
				auth_params.put("login_method", "facebook");
				auth_params.put("is_success", "fail");
			
				JSONObject object = new JSONObject();
				try {
					object.put("account", ""+facebookRequest.userId);
					object.put("login_method", "facebook");
					object.put("is_success", "fail");
					object.put("fail_reason", "");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				long en = System.currentTimeMillis();
				LogDetail log_detail_mani = new LogDetail();
				log_detail_mani.setRes(object.toString());
				log_detail_mani.setActid(2000);
				log_detail_mani.setUid(0);
				log_detail_mani.setStm(loginStartTime);
				log_detail_mani.setEtm(en);
				log_detail_mani.setTtm(en-loginStartTime);
				log_detail_mani.setStatus(4);
				LogReporter.reportDetail(EmailLoginActivity.this, log_detail_mani, facebookLogHandler);
			} else if (result != null && result.equals("socketError")) {
				AppUtils.dismissDialog();
				NetworkUtils
						.checkNetworkOrToast(EmailLoginActivity.this);
				if (progressListener != null) {
					progressListener.hideProgress();
				}
				Map<String, String> auth_params = new HashMap<String, String>();
				auth_params.put("account", ""+facebookRequest.userId);
				auth_params.put("login_method", "facebook");
				auth_params.put("is_success", "fail");
				
				JSONObject object = new JSONObject();
				try {
					object.put("account", ""+facebookRequest.userId);
					object.put("login_method", "facebook");
					object.put("is_success", "fail");
					object.put("fail_reason", "");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				long en = System.currentTimeMillis();
				LogDetail log_detail_mani = new LogDetail();
				log_detail_mani.setRes(object.toString());
				log_detail_mani.setActid(2000);
				log_detail_mani.setUid(0);
				log_detail_mani.setStm(loginStartTime);
				log_detail_mani.setEtm(en);
				log_detail_mani.setTtm(en-loginStartTime);
				log_detail_mani.setStatus(4);
				LogReporter.reportDetail(EmailLoginActivity.this, log_detail_mani, facebookLogHandler);
			} else if (result != null
						&& result.equals(String.valueOf(4))) {

				AppUtils.dismissDialog();
				if (progressListener != null) {
					progressListener.hideProgress();
				}
				messageDialog = new MessageDialog(EmailLoginActivity.this,
						getResources().getString(R.string.LogOnManagerlogin),
						getResources().getString(
								R.string.login_account_locked));
				Map<String, String> auth_params = new HashMap<String, String>();
				auth_params.put("account", ""+facebookRequest.userId);
				auth_params.put("login_method", "facebook");
				auth_params.put("is_success", "fail");
				
				JSONObject object = new JSONObject();
				try {
					object.put("account", ""+facebookRequest.userId);
					object.put("login_method", "facebook");
					object.put("is_success", "fail");
					object.put("fail_reason", "");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				long en = System.currentTimeMillis();
				LogDetail log_detail_mani = new LogDetail();
				log_detail_mani.setRes(object.toString());
				log_detail_mani.setActid(2000);
				log_detail_mani.setUid(0);
				log_detail_mani.setStm(loginStartTime);
				log_detail_mani.setEtm(en);
				log_detail_mani.setTtm(en-loginStartTime);
				log_detail_mani.setStatus(4);
				LogReporter.reportDetail(EmailLoginActivity.this, log_detail_mani, facebookLogHandler);
			} else {
				AppUtils.dismissDialog();
				if (progressListener != null) {
					progressListener.hideProgress();
				}
				LogHelper.logError(TAG, "Login failed! reason: " + result);
				messageDialog = new MessageDialog(EmailLoginActivity.this,
						getResources().getString(R.string.LogOnManagerlogin),
						getResources().getString(R.string.LogOnManagerLoginFail));
				Map<String, String> auth_params = new HashMap<String, String>();
				auth_params.put("account", ""+facebookRequest.userId);
				auth_params.put("login_method", "facebook");
				auth_params.put("is_success", "fail");
				
				JSONObject object = new JSONObject();
				try {
					object.put("account", ""+facebookRequest.userId);
					object.put("login_method", "facebook");
					object.put("is_success", "fail");
					object.put("fail_reason", "");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				long en = System.currentTimeMillis();
				LogDetail log_detail_mani = new LogDetail();
				log_detail_mani.setRes(object.toString());
				log_detail_mani.setActid(2000);
				log_detail_mani.setUid(0);
				log_detail_mani.setStm(loginStartTime);
				log_detail_mani.setEtm(en);
				log_detail_mani.setTtm(en-loginStartTime);
				log_detail_mani.setStatus(4);
				LogReporter.reportDetail(EmailLoginActivity.this, log_detail_mani, facebookLogHandler);
			}

		}
	}

	/**
	 * Draws its text grey (#999999) and underlined with no background colour, and passes clicks to
	 * the listener given at construction; a null listener makes clicks do nothing.
	 */
	class ClickableLinkSpan extends ClickableSpan {
		private final OnClickListener listener;

		public ClickableLinkSpan(OnClickListener clickListener) {
			listener = clickListener;

		}

		@Override
		public void updateDrawState(TextPaint ds) {
			ds.setColor(Color.parseColor("#999999"));
			ds.setUnderlineText(true);
			ds.bgColor = 0;
		}

		@Override
		public void onClick(View widget) {
			if (listener != null) {
				listener.onClick(widget);
			}
		}
	}

	/**
	 * Holds the Facebook login settings: audience starts as FRIENDS, behavior as
	 * NATIVE_WITH_FALLBACK and permissions as an empty list. Read and publish permissions exclude
	 * each other: whichever setter runs first fixes the type, and the other then throws
	 * UnsupportedOperationException until clearPermissions resets both.
	 */
	static class FacebookLoginConfig {

		private DefaultAudience audience = DefaultAudience.FRIENDS;
		private List<String> permissions = Collections.emptyList();
		private LoginAuthorizationType authorizationType = null;
		private LoginBehavior behavior = LoginBehavior.NATIVE_WITH_FALLBACK;

		public void setAudience(DefaultAudience audience) {
			this.audience = audience;
		}

		public DefaultAudience getAudience() {
			return this.audience;
		}

		public void setReadPermissions(List<String> permissions) {
			if (LoginAuthorizationType.PUBLISH.equals(this.authorizationType)) {
				throw new UnsupportedOperationException(
						"Cannot call setReadPermissions after setPublishPermissions has been called.");
			} else {
				this.permissions = permissions;
				this.authorizationType = LoginAuthorizationType.READ;
			}
		}

		public void setPublishPermissions(List<String> permissions) {
			if (LoginAuthorizationType.READ.equals(this.authorizationType)) {
				throw new UnsupportedOperationException(
						"Cannot call setPublishPermissions after setReadPermissions has been called.");
			} else {
				// Publish permissions must be non-empty, while read permissions may be empty.
				if (Utility.isNullOrEmpty(permissions)) {
					throw new IllegalArgumentException(
							"Permissions for publish actions cannot be null or empty.");
				}
				this.permissions = permissions;
				this.authorizationType = LoginAuthorizationType.PUBLISH;
			}
		}

		List<String> getPermissions() {
			return this.permissions;
		}
		
		/**
		 * After this call getPermissions returns null rather than an empty list.
		 */
		public void clearPermissions() {
			this.permissions = null;
			this.authorizationType = null;
		}

		public void setBehavior(LoginBehavior behavior) {
			this.behavior = behavior;
		}

		public LoginBehavior getBehavior() {
			return this.behavior;
		}
	}

	/**
	 * Second half of the email route, run after the server accepted the credentials.
	 * initAddressBook(true, true) loads the address book in the background; on success the
	 * server's contact always becomes the current contact and the configs are stored as in
	 * ProfileLoadTask, then message 0 closes the screen.
	 */
	private class PostLoginTask extends AsyncTask<String, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		@Override
		protected Boolean doInBackground(String... params) {
			return loginLocally(params);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			onLocalLoginResult(result);
		}
		
		protected Boolean loginLocally(String... params) {
			return loginHelper.initAddressBook(true, true);
		}
		
		protected void onLocalLoginResult(Boolean result) {
			hideLoading();
			AppUtils.dismissDialog();
			if (result) { // Load profile OK
				ModelSwitchUtils.saveFlag(EmailLoginActivity.this,
						emailLoginResponse.getToken());
				addressBookDoc = AppApplication.getInstance(
						EmailLoginActivity.this).getAddressBookDoc();
				addressBookDoc.setCurrentContact(emailLoginResponse.getContact());
				addressBookDoc.setReady(true);
				CSConstants.contact = emailLoginResponse.getContact();
				
				ContactDbService contactDbService = ContactDbService.getInstance(addressBookDoc.getCurrentUid(), AppApplication.getInstance(EmailLoginActivity.this));
				addressBookDoc.getCurrentContact().setFinalName(ContactNameHelper.getDisplayName(addressBookDoc.getCurrentContact(), false));
				contactDbService.saveSelfContact(new DBContact(0, addressBookDoc.getCurrentContact()));
				addressBookDoc.notifyDataChanged();
				// 第一次登录从服务器获取的时间赋值

				addressBookDoc.getFriendTimesTamp().setMemberCTime(emailLoginResponse.getTimestamp());
				ServicePushTimesTampDBService.getInstance(
						addressBookDoc.getCurrentUid(),
						AppApplication.getInstance(EmailLoginActivity.this))
						.savePushTimes(
								new DBServicePushTimesTamp(0, addressBookDoc
										.getFriendTimesTamp()));

				addressBookDoc.setEnabled(true);
				if(emailLoginResponse.getConfig() != null && emailLoginResponse.getConfig() .getConfigs().size() != 0){
				MessageConfigDao messageConfigDao = MessageConfigDao
						.getInstance(addressBookDoc.getCurrentUid(),
								AppApplication
										.getInstance(EmailLoginActivity.this));

				List<MessageConfig> mcList = emailLoginResponse.getConfig()
						.getConfigs();
				for (int i = 0; i < mcList.size(); i++) {
					messageConfigDao.deleteById(mcList.get(i).getId().intValue());
					DBMessageConfig dbm = new DBMessageConfig(mcList.get(i)
							.getId(), mcList.get(i));
					messageConfigDao.insert(dbm);
				}
				addressBookDoc.getFriendTimesTamp().setConfigCTime(
						emailLoginResponse.getConfig().getTimestamp());
				ServicePushTimesTampDBService.getInstance(
						addressBookDoc.getCurrentUid(),
						AppApplication.getInstance(EmailLoginActivity.this))
						.savePushTimes(
								new DBServicePushTimesTamp(0, addressBookDoc
										.getFriendTimesTamp()));
				
				// After the configs are stored, the entry with id 9, if present, has its content
				// passed to ContactWebService.parseWeiboInfo.
				DBMessageConfig	mc = MessageConfigDao
						.getInstance(addressBookDoc.getCurrentUid(),
								AppApplication
										.getInstance(EmailLoginActivity.this))
						.getById(9);
				if(mc!=null){
					ContactWebService.parseWeiboInfo(mc.getConfig().getContent());
				}
				}
				
				loginHandler.sendEmptyMessage(0);
			} else { // Load profile failed
				// A failed load posts 1000, which shows the authentication dialog and leaves the
				// screen open.
				loginHandler.sendEmptyMessage(1000);
			}
		}
	}

	/**
	 * Its own email and password fields hold the credentials for this attempt, so a retry from the
	 * check-code dialog uses the values passed in when it was created.
	 */
	private class EmailLoginTask extends AsyncTask<String, Void, String> {

		private String password;
		private String email;

		public EmailLoginTask(String e, String p) {
			this.password = p;
			this.email = e;

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			return requestEmailLogin(params);
		}

		@Override
		protected void onPostExecute(String result) {
			handleEmailLoginResult(result);
		}

		/**
		 * The password is encoded with PasswordEncoder before sending, and the device id is sent
		 * only when a telephony service exists, else an empty string. The same service call as the
		 * Facebook route is used, with type 7 and a blank RegisterFacebookInfo.
		 */
		protected String requestEmailLogin(String... params) {
			loginRequest.userId = email;
			loginRequest.password = PasswordEncoder.encode(password);
			// 获取android设备唯一标识码
			String imei = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE) != null) ? DeviceUtils.getAndroidId(EmailLoginActivity.this)
					: "";
			loginRequest.userName = imei;
			// A pending check code travels in the email field and is cleared once used, so it is
			// sent on this attempt only.
			if (!"".equals(dynamicCode)) {
				loginRequest.email = dynamicCode;
				dynamicCode = "";
			} else {
				loginRequest.email = "";
			}
			emailLoginResponse = accountWebService.loginWithFacebook(
					loginRequest, 7, null, new RegisterFacebookInfo(),
					getApplicationContext());
			return emailLoginResponse.getLabel();
		}

		protected void handleEmailLoginResult(String result) {
			// Success keeps the loading overlay up; PostLoginTask hides it when the address book
			// load ends.
			if (result != null && result.equals("1")) {
			Map<String, String> auth_params = new HashMap<String, String>();
			auth_params.put("account", "" + email);
			auth_params.put("login_method", "Email");
			auth_params.put("is_success", "succeed");
			auth_params.put("UID", ""+ emailLoginResponse.getContact().getUid());
	
			JSONObject object = new JSONObject();
			try {
				object.put("account", email);
				object.put("login_method", "Email");
				object.put("is_success", "succeed");
				object.put("fail_reason", "");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			long en = System.currentTimeMillis();
			LogDetail log_detail_mani = new LogDetail();
			log_detail_mani.setRes(object.toString());
			log_detail_mani.setActid(2000);
			log_detail_mani.setUid(emailLoginResponse.getContact().getUid());
			log_detail_mani.setStm(loginStartTime);
			log_detail_mani.setEtm(en);
			log_detail_mani.setTtm(en - loginStartTime);
			log_detail_mani.setStatus(4);
			LogReporter.reportDetail(EmailLoginActivity.this,
					log_detail_mani, facebookLogHandler);
			new PostLoginTask().execute();

			} else if (result != null && result.equals("0")) {
				Map<String, String> auth_params = new HashMap<String, String>();
				auth_params.put("account", "" + email);
				auth_params.put("login_method", "Email");
				auth_params.put("is_success", "fail");
		
				JSONObject object = new JSONObject();
				try {
					object.put("account", email);
					object.put("login_method", "Email");
					object.put("is_success", "fail");
					object.put("fail_reason", "");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				long en = System.currentTimeMillis();
				LogDetail log_detail_mani = new LogDetail();
				log_detail_mani.setRes(object.toString());
				log_detail_mani.setActid(2000);
				log_detail_mani.setUid(0);
				log_detail_mani.setStm(loginStartTime);
				log_detail_mani.setEtm(en);
				log_detail_mani.setTtm(en - loginStartTime);
				log_detail_mani.setStatus(4);
				LogReporter.reportDetail(EmailLoginActivity.this,
						log_detail_mani, facebookLogHandler);
				// A 0 label means the server found no such user; the overlay and any AppUtils
				// dialog close before the message dialog opens.
				hideLoading();
				AppUtils.dismissDialog();

				messageDialog = new MessageDialog(
						EmailLoginActivity.this,
						getString(R.string.LogOnManager_login_failed),
						getString(R.string.LogOnManagerNoUser));

			} else if (result != null
					&& result.equals(AccountWebService.RESULT_PENDING)) {

				Map<String, String> auth_params = new HashMap<String, String>();
				auth_params.put("account", "" + email);
				auth_params.put("login_method", "Email");
				auth_params.put("is_success", "fail");
		
				JSONObject object = new JSONObject();
				try {
					object.put("account", email);
					object.put("login_method", "Email");
					object.put("is_success", "fail");
					object.put("fail_reason", "");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				long en = System.currentTimeMillis();
				LogDetail log_detail_mani = new LogDetail();
				log_detail_mani.setRes(object.toString());
				log_detail_mani.setActid(2000);
				log_detail_mani.setUid(0);
				log_detail_mani.setStm(loginStartTime);
				log_detail_mani.setEtm(en);
				log_detail_mani.setTtm(en - loginStartTime);
				log_detail_mani.setStatus(4);
				LogReporter.reportDetail(EmailLoginActivity.this,
						log_detail_mani, facebookLogHandler);
				// The pending answer is still reported as a failed attempt before the check-code
				// dialog opens.
				hideLoading();
				AppUtils.dismissDialog();
				// the server asks for a check code
				showDynamicCodeDialog();
			} else if ((result != null)
					&& "socketTimeOutError".equals(result)) {
				Map<String, String> auth_params = new HashMap<String, String>();
				auth_params.put("account", "" + email);
				auth_params.put("login_method", "Email");
				auth_params.put("is_success", "fail");
		
				JSONObject object = new JSONObject();
				try {
					object.put("account", email);
					object.put("login_method", "Email");
					object.put("is_success", "fail");
					object.put("fail_reason", "");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				long en = System.currentTimeMillis();
				LogDetail log_detail_mani = new LogDetail();
				log_detail_mani.setRes(object.toString());
				log_detail_mani.setActid(2000);
				log_detail_mani.setUid(0);
				log_detail_mani.setStm(loginStartTime);
				log_detail_mani.setEtm(en);
				log_detail_mani.setTtm(en - loginStartTime);
				log_detail_mani.setStatus(4);
				LogReporter.reportDetail(EmailLoginActivity.this,
						log_detail_mani, facebookLogHandler);
				hideLoading();
				AppUtils.dismissDialog();
				// Same bottom toast placement as the Facebook timeout branch.
				int showTipTop = (int) getResources().getDimension(
						R.dimen.bottom_toast_h);
				ToastUtils.showToastAt(
						EmailLoginActivity.this,
						getString(R.string.connection_time_out),
						Gravity.BOTTOM, 0, showTipTop);
			} else if ((result != null)
					&& result.equals("socketError")) {
				Map<String, String> auth_params = new HashMap<String, String>();
				auth_params.put("account", "" + email);
				auth_params.put("login_method", "Email");
				auth_params.put("is_success", "fail");
		
				JSONObject object = new JSONObject();
				try {
					object.put("account", email);
					object.put("login_method", "Email");
					object.put("is_success", "fail");
					object.put("fail_reason", "");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				long en = System.currentTimeMillis();
				LogDetail log_detail_mani = new LogDetail();
				log_detail_mani.setRes(object.toString());
				log_detail_mani.setActid(2000);
				log_detail_mani.setUid(0);
				log_detail_mani.setStm(loginStartTime);
				log_detail_mani.setEtm(en);
				log_detail_mani.setTtm(en - loginStartTime);
				log_detail_mani.setStatus(4);
				LogReporter.reportDetail(EmailLoginActivity.this,
						log_detail_mani, facebookLogHandler);
				hideLoading();
				AppUtils.dismissDialog();
				NetworkUtils
						.checkNetworkOrToast(EmailLoginActivity.this);
			} else {
				Map<String, String> auth_params = new HashMap<String, String>();
				auth_params.put("account", "" + email);
				auth_params.put("login_method", "Email");
				auth_params.put("is_success", "fail");
				
				JSONObject object = new JSONObject();
				try {
					object.put("account", email);
					object.put("login_method", "Email");
					object.put("is_success", "fail");
					object.put("fail_reason", "");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				long en = System.currentTimeMillis();
				LogDetail log_detail_mani = new LogDetail();
				log_detail_mani.setRes(object.toString());
				log_detail_mani.setActid(2000);
				log_detail_mani.setUid(0);
				log_detail_mani.setStm(loginStartTime);
				log_detail_mani.setEtm(en);
				log_detail_mani.setTtm(en - loginStartTime);
				log_detail_mani.setStatus(4);
				LogReporter.reportDetail(EmailLoginActivity.this,
						log_detail_mani, facebookLogHandler);

				hideLoading();
				AppUtils.dismissDialog();
				messageDialog = new MessageDialog(
						EmailLoginActivity.this,
						getString(R.string.LogOnManagerlogin),
						getString(R.string.LogOnManagerLoginFail));
			}
		}
	}

	/**
	 * Callback pair for the Facebook progress dialog; onCreate installs an implementation, and the
	 * login steps null-check it before each call.
	 */
	public interface LoginProgressListener {
		public void showProgress();

		public void hideProgress();
	}
}
