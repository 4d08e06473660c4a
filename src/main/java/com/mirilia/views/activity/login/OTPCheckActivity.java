/*
 * Runs the emailed one-time-code step of an email sign-in, from checking the typed code through to
 * the signed-in state. Submitting the code starts a verification thread that reports to
 * verifyHandler; on success an EmailLoginTask performs the account login off the main thread, and
 * a label of "1" starts a SyncDataTask that loads the address book and stores the contact, push
 * timestamps and message configs before messageHandler notifies the login listener and closes the
 * screen. The "Resend OTP" link goes through ClickableLinkSpan into onClick, is limited to one
 * send per minute, and reports to resendHandler. loginResult, dynamicCode and sendTime are shared
 * across these steps. The loading flag blocks Back until a step ends.
 */
package com.mirilia.views.activity.login;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirilia.activity.R;
import com.mirilia.application.AppApplication;
import com.mirilia.holder.IdNameItem;
import com.mirilia.constant.CSConstants;
import com.mirilia.me.utils.StatusBarUtils;
import com.mirilia.model.contacts.RegisterFacebookInfo;
import com.mirilia.model.jsonentity.ContactSyncRecord;
import com.mirilia.provider.AccountDBService;
import com.mirilia.provider.DBContact;
import com.mirilia.provider.DBMessageConfig;
import com.mirilia.provider.DBServicePushTimesTamp;
import com.mirilia.provider.MessageConfig;
import com.mirilia.provider.MessageConfigDao;
import com.mirilia.provider.ServicePushTimesTampDBService;
import com.mirilia.provider.ContactDbService;
import com.mirilia.utils.ContactNameHelper;
import com.mirilia.utils.ModelSwitchUtils;
import com.mirilia.utils.AnalyticsLogger;
import com.mirilia.utils.AppUtils;
import com.mirilia.utils.device.DeviceUtils;
import com.mirilia.utils.device.NetworkUtils;
import com.mirilia.utils.crypto.PasswordEncoder;
import com.mirilia.utils.log.LogHelper;
import com.mirilia.utils.log.LogObj;
import com.mirilia.utils.log.LogReporter;
import com.mirilia.utils.text.StringUtils;
import com.mirilia.views.activity.LoginManager2;
import com.mirilia.views.activity.base.MangerActivity;
import com.mirilia.views.common.dialog.DynaCodeDialog;
import com.mirilia.views.common.dialog.MessageDialog;
import com.mirilia.views.common.dialog2.LoadingIndicator;
import com.mirilia.views.common.share.ShareHelper;
import com.mirilia.views.common.util.ByteArrayTransformer;
import com.mirilia.views.common.util.ToastUtils;
import com.mirilia.webservice.AccountWebService;
import com.mirilia.webservice.ContactWebService;
import com.mirilia.webservice.task.AddressBookDoc;
import com.mirilia.webservice.task2.SubmitQuadTask;
import com.mirilia.webservice.task2.VerifyOtpThread;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity itself is the click listener given to ClickableLinkSpan, so taps on the resend link
 * arrive in onClick below.
 */
public class OTPCheckActivity extends MangerActivity implements View.OnClickListener {

    private static final String TAG = OTPCheckActivity.class.getSimpleName();
    /**
     * Overwritten in onCreate from the intent extras; getStringExtra returns null for a missing
     * extra, so these can become null rather than keep the "" defaults.
     */
    private String userName = "", email = "", password = "", firstName = "";
    private LoadingIndicator loadingView;
    private LinearLayout loadingLayout;
    private EditText otpInput;
    /**
     * Cleared when resendHandler gets code 2, and nothing here sets it back, so resends stay
     * disabled for the life of this activity.
     */
    private boolean canResend = true;
    /**
     * Holds the typed code with every space character removed, for example "12 34" becomes "1234".
     */
    private String otpCode = "";
    private Button submitButton;
    private ImageView backButton;
    private TextView emailHintView;
    private TextView resendView;
    private SpannableString resendSpan;
    private LinearLayout sendSuccessLayout;
    private TextView errorView;
    private View otpLine;
    private AccountWebService accountService;
    /**
     * One request object reused by every login attempt; requestLogin overwrites all four fields it
     * uses each time.
     */
    private AccountWebService.AccountData loginRequest = new AccountWebService.AccountData();
    /**
     * Written on the AsyncTask background thread in requestLogin and read later on the main thread
     * by handleLoginResult, SyncDataTask, the captcha refresh and the success path.
     */
    private ContactSyncRecord loginResult;
    /**
     * Captcha text typed into the dialog; requestLogin sends it once and then resets it to "", so
     * only the next attempt carries it.
     */
    private String dynamicCode = "";
    /**
     * Set right before each EmailLoginTask is started, in both places that start one;
     * handleLoginResult subtracts it from the receipt time to report the elapsed time.
     */
    private Long sendTime;
    private AccountDBService accountDatabase;

    private MessageDialog alertDialog;

    /**
     * Shared message codes: 0 means failure and 1 means success in resendHandler and
     * verifyHandler, while in messageHandler 1 selects the failed-sync dialog.
     */
    private final int STATUS_NONE = 0;
    private final int STATUS_ONE = 1;

    /**
     * Cases in messageHandler that show a progress dialog with the save or package-info text.
     */
    private final int WAIT_MESSAGE = 3;
    private final int GET_APK_INFO = 6;

    private final int CODE_LIMIT = 20;
    private final int CODE_MAX_LENGTH = 10;

    /**
     * Equals the 0 that SyncDataTask sends on success, which selects the success branch of
     * messageHandler.
     */
    public final int MSG_DEFAULT = 0;
    private AddressBookDoc contactBook;

    /**
     * Created in onCreate; SyncDataTask calls it to initialize the address book after login.
     */
    private LoginInitializer loginHelper = null;

    /**
     * Set by showLoading and cleared by hideLoading; onBackPressed ignores Back while it is true.
     */
    boolean loading;
    /**
     * Starts at 0, so the first resend always passes the one-minute check in onClick.
     */
    private long lastSendTime = 0;

    /**
     * 发送OTP
     */
    private Handler resendHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Whatever the outcome, the overlay shown by onClick is removed first, so every code
            // path leaves the screen usable.
            super.handleMessage(msg);
            hideLoading();
            // Codes come from SubmitQuadTask: 0 is a failure whose JSON "Message" is toasted, 1 is
            // a send that worked, and 2 and 3 are the limits named in their toasts.
            switch (msg.what) {
                case STATUS_NONE:
                    // For code 0, msg.obj must be a JSONObject; optString returns "" when the
                    // "Message" key is absent, so the toast can be blank.
                    JSONObject sr = (JSONObject) msg.obj;
                    String failMessage = sr.optString("Message");
                    ToastUtils.showToast(OTPCheckActivity.this, failMessage);
                    errorView.setVisibility(View.GONE);
                    sendSuccessLayout.setVisibility(View.GONE);
                    break;
                case STATUS_ONE:
                    // The success note reuses the error TextView, recolored dark gray so it does
                    // not read as an error.
                    errorView.setText("A new code has been sent to your email.");
                    errorView.setTextColor(Color.parseColor("#333333"));
                    errorView.setVisibility(View.VISIBLE);
                    sendSuccessLayout.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    // Server-side attempt limit: further taps on the link now do nothing.
                    canResend = false;
                    ToastUtils.showToast(OTPCheckActivity.this, " Resend failed, maximum attempts reached.");
                    break;
                case 3:
                    // Server-side wait, separate from the local one-minute check in onClick; both
                    // show the same toast text.
                    ToastUtils.showToast(OTPCheckActivity.this, " Please wait 1 minute to try again.");
                    errorView.setVisibility(View.GONE);
                    break;
            }
        }
    };

    /**
     * 校验OTP
     */
    private Handler verifyHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only a failure hides the overlay here; on success it stays up through login and sync
            // until messageHandler hides it.
            switch (msg.what) {
                case STATUS_NONE:
                    hideLoading();
                    JSONObject sr = (JSONObject) msg.obj;
                    // The server text is shown under the input and also passed to the analytics
                    // call as the failure reason.
                    String failMessage = sr.optString("Message");
                    errorView.setText(failMessage);
                    AnalyticsLogger.logLoginMap(OTPCheckActivity.this, email, "Email", "fail", failMessage, "");
                    errorView.setTextColor(Color.parseColor("#e44445"));
                    errorView.setVisibility(View.VISIBLE);
                    // The input underline turns red together with the red error text; the success
                    // case resets it to gray.
                    otpLine.setBackgroundColor(Color.parseColor("#e44445"));
                    break;
                case STATUS_ONE: {
                    JSONObject j = (JSONObject) msg.obj;
                    // The Uid from the verify response is used only for the analytics record; the
                    // login itself uses email and password.
                    String uid = j.optString("Uid");
                    AnalyticsLogger.logLoginMap(OTPCheckActivity.this, email, "Email", "succeed", "", uid);
                    otpLine.setBackgroundColor(Color.parseColor("#cccccc"));

                    // Timing starts just before the login request, so the reported time covers
                    // only the login and not the verify call.
                    sendTime = System.currentTimeMillis();
                    new EmailLoginTask(email, password).execute();
                    break;
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otp_check);

        StatusBarUtils.setTranslucent(this, true);
        StatusBarUtils.initStatusBar(this);
        StatusBarUtils.setStatusBarTextColor(this, getResources().getColor(R.color.c_txt_333333));

        // Name, email, password and first name must come in through these extras; each one is
        // later sent with the verify and login requests.
        Intent intent = getIntent();
        userName = intent.getStringExtra("name");
        email = intent.getStringExtra("email");
        password = intent.getStringExtra("password");

        firstName = intent.getStringExtra("firstName");

        // Helpers are built and the account service is given its database before initViews and
        // setListeners run, so any button tap finds them ready.
        loginHelper = new LoginInitializer(this);
        accountService = new AccountWebService();
        accountDatabase = AccountDBService.getInstance(getApplicationContext());
        accountService.setAccountProvider(accountDatabase);

        // 视图
        initViews();
        // 监听
        setListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Sharing is turned off while this screen is in front and turned back on in onDestroy.
        ShareHelper.setShareActive(this, false);
        ShareHelper.getInstance().resume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with onResume: sharing is re-enabled and the share helper released when the screen
        // is destroyed.
        ShareHelper.setShareActive(this, true);
        ShareHelper.getInstance().release();
    }

    private void setListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back arrow closes the screen without the loading check that onBackPressed
                // applies.
                finish();
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Empty or whitespace-only input is ignored without any message.
                if (!TextUtils.isEmpty(otpInput.getText().toString().trim())) {
                    // Only plain spaces are stripped; the trim in the check above is not applied
                    // to the value sent.
                    otpCode = otpInput.getText().toString().replaceAll(" ", "");
                    // The email's bytes are Base64 encoded; Base64.DEFAULT wraps output every 76
                    // characters and ends it with a newline, so all newlines are removed to get a
                    // single-line value.
                    String emailContent = new String(Base64.encode(ByteArrayTransformer.toBytes(email), Base64.DEFAULT))
                            .replaceAll("\n", "");

                    // Offline: only a toast, and no loading overlay is shown.
                    if (NetworkUtils.isNetworkConnected(OTPCheckActivity.this)) {
                        showLoading();
                        // The thread gets the encoded password and the cleaned code and posts its
                        // result to verifyHandler, which continues the login on the main thread.
                        VerifyOtpThread thread = new VerifyOtpThread(OTPCheckActivity.this, verifyHandler, userName,
                                email, PasswordEncoder.encode(password), otpCode, emailContent, firstName);
                        thread.start();
                    } else {
                        ToastUtils.showToast(OTPCheckActivity.this, R.string.str_common_network_fail);
                    }
                }
            }
        });
    }

    private void initViews() {
        emailHintView = findViewById(R.id.qq_tv);
        // The email is put into the hint through the format string resource.
        emailHintView.setText(String.format(getResources().getString(R.string.email_otp), email));
        otpLine = findViewById(R.id.otp_line);
        loadingView = new LoadingIndicator(this);
        // The overlay layout's clickable flag is toggled by showLoading and hideLoading.
        loadingLayout = findViewById(R.id.ll_loading);
        otpInput = findViewById(R.id.otp_edittext);
        submitButton = findViewById(R.id.email_register_button);
        backButton = findViewById(R.id.back_iv);
        sendSuccessLayout = findViewById(R.id.send_success_layout);
        errorView = findViewById(R.id.otp_error_tv);
        resendView = findViewById(R.id.resend_otp_tv);

        // The span covers the whole "Resend OTP" text and uses this activity as its listener, so a
        // tap anywhere on it reaches onClick.
        resendSpan = new SpannableString("Resend OTP");
        resendSpan.setSpan(new ClickableLinkSpan(OTPCheckActivity.this), 0, resendSpan.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        resendView.setText(resendSpan);
        // Without LinkMovementMethod the TextView would not deliver taps to the ClickableSpan.
        resendView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public void onClick(View view) {
        // The id is that of the widget handed in by ClickableLinkSpan, which is resendView with id
        // resend_otp_tv.
        switch (view.getId()) {
            case R.id.resend_otp_tv:
                // Once canResend is false, taps are ignored silently.
                if (canResend) {
                    long nowMillis = System.currentTimeMillis();
                    long lastMillis = lastSendTime;
                    // The window is strictly more than 60 s: after a send at time t, a tap at t+30
                    // s gives t-30000 > t, false, so the wait toast shows; a tap at t+61 s passes.
                    // Exactly 60 s still fails.
                    if (nowMillis - 60 * 1000L > lastMillis) {
                        showLoading();
                        // The time is stamped before the request finishes, so a failed send still
                        // starts the one-minute wait and a fast second tap is blocked.
                        lastSendTime = System.currentTimeMillis();
                        // Results arrive in resendHandler.
                        SubmitQuadTask e = new SubmitQuadTask(OTPCheckActivity.this, resendHandler, email, "0", userName);
                        e.start();
                    } else {
                        ToastUtils.showToast(OTPCheckActivity.this, " Please wait 1 minute to try again.");
                    }
                }
                break;
            default:
                break;
        }
    }

    public void showLoading() {
        loading = true;
        loadingView.show();
        // With the overlay layout clickable, it takes the taps that land on it while loading.
        loadingLayout.setClickable(true);
    }

    public void hideLoading() {
        loading = false;
        loadingView.hide();
        loadingLayout.setClickable(false);
    }

    private void showCaptchaDialog() {
        // Without a captcha image from the previous login no dialog opens, and since the caller
        // already hid the overlay the user is simply back on the code screen.
        if (accountService.getCheckCodeBitmap() == null) {
            return;
        }
        final DynaCodeDialog dialog = new DynaCodeDialog(OTPCheckActivity.this, getString(R.string.LogOnManagerloginTitle),
                getString(R.string.ok), accountService.getCheckCodeBitmap());
        dialog.setOnConfirmListener(new DynaCodeDialog.ConfirmListener() {
            @Override
            public void onConfirm(Context context) {
                // The code is stored for requestLogin, which sends it with the retry and then
                // clears it.
                dynamicCode = dialog.getCode();

                LogHelper.logDebug(TAG, "getdyn:" + dynamicCode);
                sendTime = System.currentTimeMillis();
                // Retries the login with the same email and password; the result goes back through
                // handleLoginResult, so a wrong code can bring the dialog back again.
                new EmailLoginTask(email, password).execute();
            }

        });
        dialog.setOnImageClickListener(new DynaCodeDialog.ImageClickListener() {
            @Override
            public void onImageClick(Context context) {
                // This needs loginResult from the earlier login that opened this dialog.
                dialog.refreshCode(accountService, loginResult.getAuthResult().sessionId);

            }

        });
        dialog.show();
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while a verify, login or sync step is running.
        if (!loading) {
            super.onBackPressed();
        }
    }

    private class EmailLoginTask extends AsyncTask<String, Integer, String> {
        /**
         * These fields shadow the activity's email and password, so the task uses the values given
         * at construction.
         */
        private String password;
        private String email;

        public EmailLoginTask(String email, String password) {
            this.password = password;
            this.email = email;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            // The login runs on the background thread; the String it returns is the label that
            // onPostExecute branches on.
            return requestLogin(params);
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the main thread, so the UI work in handleLoginResult is allowed there.
            handleLoginResult(result);
        }

        protected String requestLogin(String... params) {
            // The shared request object is filled from the task's own email and password.
            loginRequest.userId = email;
            loginRequest.password = PasswordEncoder.encode(password);
            String withNonMac = "";
            // The Android ID is used only when the telephony service exists; otherwise an empty
            // string is sent in this field.
            if (null != (TelephonyManager) getSystemService(TELEPHONY_SERVICE)) {
                withNonMac = DeviceUtils.getAndroidId(OTPCheckActivity.this);
            }
            loginRequest.userName = withNonMac;
            // The captcha code travels in the request's email field and is cleared after use;
            // without a new dialog entry the next attempt sends "".
            if (!"".equals(dynamicCode)) {
                loginRequest.email = dynamicCode;
                dynamicCode = "";
            } else {
                loginRequest.email = "";
            }
            // The result is kept in the shared field because the success path and the captcha
            // refresh read it later.
            loginResult = accountService.loginWithFacebook(loginRequest, 7, null, new RegisterFacebookInfo(),
                    getApplicationContext());
            // Labels handled next: "1", "0", RESULT_PENDING, "socketTimeOutError", "socketError",
            // and anything else including null.
            return loginResult.getLabel();
        }

        protected void handleLoginResult(String result) {
            // Every branch sends one timing report with the same action id and type; only this
            // success branch sets the real uid, the others send 0.
            if (result != null && result.equals("1")) {
                JSONObject paramsObject = new JSONObject();
                try {
                    paramsObject.put("account", email);
                    paramsObject.put("login_method", "Email");
                    paramsObject.put("is_success", "succeed");
                    paramsObject.put("fail_reason", "");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                long recepitTime = System.currentTimeMillis();
                LogObj.LogDetail logDetail = new LogObj.LogDetail();
                logDetail.setRes(paramsObject.toString());
                logDetail.setActid(2000);
                logDetail.setUid(loginResult.getContact().getUid());
                logDetail.setStartTime(sendTime);
                logDetail.setEtm(recepitTime);
                // Elapsed time is receipt minus sendTime, for example a start at 1000 and a
                // receipt at 1850 reports 850 ms.
                logDetail.setTtm(recepitTime - sendTime);
                logDetail.setType(4);
                // logHandler gets the report result and uploads pending logs when it reports 1.
                LogReporter.report(OTPCheckActivity.this, logDetail, logHandler);
                // The overlay is left showing on success; SyncDataTask and then messageHandler end
                // it.
                new SyncDataTask().execute();
            } else if (result != null && result.equals("0")) {

                JSONObject paramsObject = new JSONObject();
                try {
                    paramsObject.put("account", email);
                    paramsObject.put("login_method", "Email");
                    paramsObject.put("is_success", "fail");
                    paramsObject.put("fail_reason", "");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                long recepitTime = System.currentTimeMillis();
                LogObj.LogDetail logDetail = new LogObj.LogDetail();
                logDetail.setRes(paramsObject.toString());
                logDetail.setActid(2000);
                logDetail.setUid(0);
                logDetail.setStartTime(sendTime);
                logDetail.setEtm(recepitTime);
                logDetail.setTtm(recepitTime - sendTime);
                logDetail.setType(4);
                LogReporter.report(OTPCheckActivity.this, logDetail, logHandler);

                // Failure paths hide the overlay and any app-wide dialog before their own
                // feedback.
                hideLoading();
                AppUtils.dismissDialog();
                // Built with the no-user text for the "0" label.
                alertDialog = new MessageDialog(OTPCheckActivity.this, getString(R.string.LogOnManager_login_failed),
                        getString(R.string.LogOnManagerNoUser));
            } else if (result != null && result.equals(AccountWebService.RESULT_PENDING)) {
                Map<String, String> map = new HashMap<>();
                map.put("account", email + "");
                map.put("login_method", "Email");
                map.put("is_success", "fail");

                JSONObject paramsObject = new JSONObject();
                try {
                    paramsObject.put("account", email);
                    paramsObject.put("login_method", "Email");
                    paramsObject.put("is_success", "fail");
                    paramsObject.put("fail_reason", "");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                long recepitTime = System.currentTimeMillis();
                LogObj.LogDetail logDetail = new LogObj.LogDetail();
                logDetail.setRes(paramsObject.toString());
                logDetail.setActid(2000);
                logDetail.setUid(0);
                logDetail.setStartTime(sendTime);
                logDetail.setEtm(recepitTime);
                logDetail.setTtm(recepitTime - sendTime);
                logDetail.setType(4);
                LogReporter.report(OTPCheckActivity.this, logDetail, logHandler);

                hideLoading();
                AppUtils.dismissDialog();
                // RESULT_PENDING asks for a captcha; confirming the dialog starts a new
                // EmailLoginTask.
                showCaptchaDialog();
            } else if (result != null && "socketTimeOutError".equals(result)) {
                Map<String, String> map = new HashMap<>();
                map.put("account", email + "");
                map.put("login_method", "Email");
                map.put("is_success", "fail");

                JSONObject paramsObject = new JSONObject();
                try {
                    paramsObject.put("account", email);
                    paramsObject.put("login_method", "Email");
                    paramsObject.put("is_success", "fail");
                    paramsObject.put("fail_reason", "");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                long recepitTime = System.currentTimeMillis();
                LogObj.LogDetail logDetail = new LogObj.LogDetail();
                logDetail.setRes(paramsObject.toString());
                logDetail.setActid(2000);
                logDetail.setUid(0);
                logDetail.setStartTime(sendTime);
                logDetail.setEtm(recepitTime);
                logDetail.setTtm(recepitTime - sendTime);
                logDetail.setType(4);
                LogReporter.report(OTPCheckActivity.this, logDetail, logHandler);

                hideLoading();
                AppUtils.dismissDialog();
                // The toast is placed at the bottom and raised by the bottom_toast_h dimension.
                int adjustUpY = (int) getResources().getDimension(R.dimen.bottom_toast_h);
                ToastUtils.showToastAt(OTPCheckActivity.this, getString(R.string.connection_time_out), Gravity.BOTTOM, 0, adjustUpY);
            } else if (result != null && result.equals("socketError")) {
                Map<String, String> map = new HashMap<>();
                map.put("account", email + "");
                map.put("login_method", "Email");
                map.put("is_success", "fail");

                JSONObject paramsObject = new JSONObject();
                try {
                    paramsObject.put("account", email);
                    paramsObject.put("login_method", "Email");
                    paramsObject.put("is_success", "fail");
                    paramsObject.put("fail_reason", "");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                long recepitTime = System.currentTimeMillis();
                LogObj.LogDetail logDetail = new LogObj.LogDetail();
                logDetail.setRes(paramsObject.toString());
                logDetail.setActid(2000);
                logDetail.setUid(0);
                logDetail.setStartTime(sendTime);
                logDetail.setEtm(recepitTime);
                logDetail.setTtm(recepitTime - sendTime);
                logDetail.setType(4);
                LogReporter.report(OTPCheckActivity.this, logDetail, logHandler);

                hideLoading();
                AppUtils.dismissDialog();
                // Connection errors go to the shared network check, which shows its own toast.
                NetworkUtils.checkNetworkOrToast(OTPCheckActivity.this);
            } else {
                Map<String, String> map = new HashMap<>();
                map.put("account", email + "");
                map.put("login_method", "Email");
                map.put("is_success", "fail");

                JSONObject paramsObject = new JSONObject();
                try {
                    paramsObject.put("account", email);
                    paramsObject.put("login_method", "Email");
                    paramsObject.put("is_success", "fail");
                    paramsObject.put("fail_reason", "");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                long recepitTime = System.currentTimeMillis();
                LogObj.LogDetail logDetail = new LogObj.LogDetail();
                logDetail.setRes(paramsObject.toString());
                logDetail.setActid(2000);
                logDetail.setUid(0);
                logDetail.setStartTime(sendTime);
                logDetail.setEtm(recepitTime);
                logDetail.setTtm(recepitTime - sendTime);
                logDetail.setType(4);
                LogReporter.report(OTPCheckActivity.this, logDetail, logHandler);

                hideLoading();
                AppUtils.dismissDialog();
                // Any other label, null included, gets the generic login-failed dialog.
                alertDialog = new MessageDialog(OTPCheckActivity.this, getString(R.string.LogOnManagerlogin),
                        getString(R.string.LogOnManagerLoginFail));
            }
        }
    }

    Handler logHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Only result 1 triggers an upload; other results are ignored.
            if (msg.what == 1) {
                LogReporter.upload(OTPCheckActivity.this);
            }
        }
    };

    private class SyncDataTask extends AsyncTask<String, Integer, Boolean> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            return loginInBackground(params);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            onLoginResult(result);
        }

        protected Boolean loginInBackground(String... params) {
            // Runs on the background thread; the Boolean decides between the success path and the
            // no-authentication dialog.
            return loginHelper.initAddressBook(true, true);
        }

        protected void onLoginResult(Boolean result) {
            // Closes any app-wide progress dialog before the result is used.
            AppUtils.dismissDialog();
            if (result) {
                // The login token is stored before the contact is set up.
                ModelSwitchUtils.saveFlag(OTPCheckActivity.this, loginResult.getToken());
                contactBook = AppApplication.getInstance(OTPCheckActivity.this).getAddressBookDoc();
                // The logged-in contact becomes current and the address book is marked ready; the
                // static CSConstants.contact gets the same contact.
                contactBook.setCurrentContact(loginResult.getContact());
                // 设置为正在可以使用
                contactBook.setReady(true);
                // 为静态的contact赋值
                CSConstants.contact = loginResult.getContact();
                // 保存联系人
                ContactDbService contactDb = ContactDbService.getInstance(contactBook.getCurrentUid(), AppApplication.getInstance(OTPCheckActivity.this));

                // The display name is computed first, so the saved self-contact row already
                // contains it.
                contactBook.getCurrentContact().setFinalName(ContactNameHelper.getDisplayName(contactBook.getCurrentContact(), false));
                // The self contact is stored in a per-user database picked by the current uid.
                contactDb.saveSelfContact(new DBContact(0, contactBook.getCurrentContact()));
                contactBook.notifyDataChanged();
                // 保存推送的时间
                contactBook.getFriendTimesTamp().setMemberCTime(loginResult.getTimestamp());
                // 保存推送的时间
                ServicePushTimesTampDBService.getInstance(contactBook.getCurrentUid(), AppApplication.getInstance(OTPCheckActivity.this))
                        .savePushTimes(new DBServicePushTimesTamp(0, contactBook.getFriendTimesTamp()));
                // 修改可用状态
                contactBook.setEnabled(true);

                // Configs are stored only when the result has a non-empty list; otherwise this
                // block is skipped.
                if (null != loginResult.getConfig() && loginResult.getConfig().getConfigList().size() != 0) {
                    MessageConfigDao configProvider = MessageConfigDao.getInstance(contactBook.getCurrentUid(),
                            AppApplication.getInstance(OTPCheckActivity.this));
                    // 保存配置信息
                    List<MessageConfig> configList = loginResult.getConfig().getConfigList();
                    // Each config is deleted by id and then inserted, so a repeat login replaces
                    // rows instead of adding duplicates.
                    for (int i = 0; i < configList.size(); i++) {
                        // 删除旧配置信息
                        configProvider.deleteById(configList.get(i).getId().intValue());
                        // 插入新配置信息
                        configProvider.insert(new DBMessageConfig(configList.get(i).getId(), configList.get(i)));
                    }
                    // 保存配置信息的推送时间
                    contactBook.getFriendTimesTamp().setConfigCTime(loginResult.getConfig().getTimestamp());
                    // 保存推送的时间
                    ServicePushTimesTampDBService.getInstance(contactBook.getCurrentUid(), AppApplication.getInstance(OTPCheckActivity.this))
                            .savePushTimes(new DBServicePushTimesTamp(0, contactBook.getFriendTimesTamp()));
                    // After saving, the entry with id 9 is read back and, if it exists, its
                    // content is passed to ContactWebService.parseWeiboInfo.
                    DBMessageConfig entity = MessageConfigDao.getInstance(contactBook.getCurrentUid(), AppApplication.getInstance(OTPCheckActivity.this))
                            .getById(9);
                    if (entity != null) {
                        ContactWebService.parseWeiboInfo(entity.getConfig().getContent());
                    }
                }
                // 0 leads to the success branch (MSG_DEFAULT); 1 leads to the no-authentication
                // dialog (STATUS_ONE).
                messageHandler.sendEmptyMessage(0);
            } else {
                messageHandler.sendEmptyMessage(1);
            }
        }
    }

    Handler messageHandler = new Handler() {
        Intent intent = null;

        @Override
        public void handleMessage(Message msg) {
            LogHelper.logDebug(TAG, "msg.what = " + msg.what);
            super.handleMessage(msg);
            // Every message hides the overlay, which ends the loading started when the code was
            // submitted.
            hideLoading();
            switch (msg.what) {
                case MSG_DEFAULT:
                    // The static captcha bitmap is recycled and cleared so its memory is released
                    // and a later login does not reuse it.
                    if (AccountWebService.checkCodeBitmap != null) {
                        AccountWebService.checkCodeBitmap.recycle();
                        AccountWebService.checkCodeBitmap = null;
                    }
                    if (StringUtils.isEmpty(contactBook.getCurrentContact().getHeadPic())
                            || StringUtils.isEmpty(contactBook.getCurrentContact().getFinalName()) || contactBook.getCurrentContact().getBirthDate() == null
                            || -1 == contactBook.getCurrentContact().getGender() || -1 != contactBook.getCurrentContact().getEmployment()) {
                    }
                    // The login listener is told of success and an IdNameItem event is posted
                    // before this screen closes.
                    LoginManager2.getInstance().getListener().loginSuccess(true);
                    EventBus.getDefault().post(new IdNameItem());
                    finish();
                    // The slide animation applies to the close started by finish just above.
                    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

                    break;
                case STATUS_ONE:
                    // Shown when the address book setup after login returned false.
                    alertDialog = new MessageDialog(OTPCheckActivity.this, getString(R.string.no_authentication_title), getString(R.string.no_authentication_text));
                    break;
                case WAIT_MESSAGE:
                    AppUtils.showProgressDialog("", getString(R.string.saveinfo), OTPCheckActivity.this);
                    break;
                case GET_APK_INFO:
                    AppUtils.showProgressDialog("", getString(R.string.getapkinfo), OTPCheckActivity.this);
                    break;

                default:
                    break;
            }
        }

    };

    /**
     * Forwards span taps to a View.OnClickListener and styles the link text.
     */
    class ClickableLinkSpan extends ClickableSpan {
        private final View.OnClickListener listener;

        public ClickableLinkSpan(View.OnClickListener listener) {
            this.listener = listener;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // The link is drawn in dark gray, underlined, on a white background.
            ds.setColor(Color.parseColor("#333333"));
            ds.setUnderlineText(true);
            ds.bgColor = Color.WHITE;
        }

        @Override
        public void onClick(View widget) {
            // With a null listener, taps on the span do nothing.
            if (listener != null) {
                listener.onClick(widget);
            }
        }
    }
}
