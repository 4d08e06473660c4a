/*
 * Lets a user set a new password for an email account and then sign in with it. The save button
 * checks the two entries and starts an UpdateTripleTask with the email and verify code from the
 * launching intent and the encoded password; its reply arrives on resultHandler, which makes
 * changeLayout visible. The confirm button runs LoginTask off the main thread, and the result
 * string it returns picks a branch in onLoginResult that reports a timing log and then shows an
 * error, asks for a picture code and retries, or starts PostLoginTask. PostLoginTask fills the
 * address book and local databases from the login response and reports to syncHandler, which
 * finishes the activity on success. The loading flag, set by showLoading and cleared by
 * hideLoading, blocks the back key while these steps run.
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
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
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
import com.mirilia.holder.IdNameNode;
import com.mirilia.constant.CSConstants;
import com.mirilia.model.contacts.RegisterFacebookInfo;
import com.mirilia.model.jsonentity.ContactSyncRecord;
import com.mirilia.provider.AccountDBService;
import com.mirilia.provider.ContactDbService;
import com.mirilia.provider.DBContact;
import com.mirilia.provider.DBMessageConfig;
import com.mirilia.provider.DBServicePushTimesTamp;
import com.mirilia.provider.MessageConfig;
import com.mirilia.provider.MessageConfigDao;
import com.mirilia.provider.ServicePushTimesTampDBService;
import com.mirilia.utils.ContactNameHelper;
import com.mirilia.utils.ModelSwitchUtils;
import com.mirilia.utils.AnalyticsLogger;
import com.mirilia.utils.AppUtils;
import com.mirilia.utils.crypto.PasswordEncoder;
import com.mirilia.utils.device.DeviceUtils;
import com.mirilia.utils.device.NetworkUtils;
import com.mirilia.utils.log.LogObj;
import com.mirilia.utils.log.LogHelper;
import com.mirilia.utils.log.LogReporter;
import com.mirilia.utils.text.StringUtils;
import com.mirilia.views.activity.LoginManager2;
import com.mirilia.views.activity.base.MangerActivity;
import com.mirilia.views.common.dialog.DynaCodeDialog;
import com.mirilia.views.common.dialog.MessageDialog;
import com.mirilia.views.common.dialog2.LoadingIndicator;
import com.mirilia.views.common.share.ShareHelper;
import com.mirilia.views.common.util.ToastUtils;
import com.mirilia.webservice.AccountWebService;
import com.mirilia.webservice.ContactWebService;
import com.mirilia.webservice.task2.UpdateTripleTask;
import com.mirilia.webservice.task.AddressBookDoc;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen state lives in fields shared by the click handlers, the two AsyncTasks and the three
 * Handlers. The Handlers are built with the no-argument constructor while the activity is
 * constructed on the main thread, so they all deliver their messages on the main looper.
 */
public class MotifyEmailPasswordActivity extends MangerActivity {
    private static final String TAG = MotifyEmailPasswordActivity.class.getSimpleName();
    
    /**
     * Both come from the intent extras "code" and "email" in onCreate and are null when an extra
     * is missing. The email serves as the account id for both the update and the login, and
     * verifyCode goes unchanged to UpdateTripleTask.
     */
    private String verifyCode;
    private String email;
    private EditText passwordEditText;
    private LinearLayout passwordDeleteLayout,rePasswordDeleteLayout,changeLayout;
    private EditText rePasswordEditText;
    private TextView passwordHintView,rePasswordHintView,passwordErrorView;
    private Button saveButton,confirmButton;
    private View rePasswordLine;
    private ImageView backImageView;
    private LoadingIndicator loadingDialog;
    private LinearLayout loadingLayout;
    /**
     * Holds the plain new password once the save handler accepts it. The confirm button and the
     * picture-code retry both log in with this value, so until a save is accepted it is the empty
     * string.
     */
    private String password = "";
    private LoginInitializer loginHelper;
    private AddressBookDoc addressBookDoc;
    private AccountDBService database;
    private AccountWebService accountWebService;
    /**
     * One request object is reused by every LoginTask. requestLogin overwrites each field it sets
     * before sending, including email, which carries the picture code.
     */
    private AccountWebService.AccountData loginRequest = new AccountWebService.AccountData();
    /**
     * Written by LoginTask on its worker thread and read later on the main thread by
     * onLoginResult, PostLoginTask and the picture-code refresh. A newer login therefore replaces
     * the response those steps see.
     */
    private ContactSyncRecord loginResponse;
    private MessageDialog dialog;
    /**
     * One-shot picture code: the code dialog sets it, and the next requestLogin sends it once and
     * then resets it to empty.
     */
    private String dynamicCode = "";
    
    /**
     * MSG_DONE, MSG_SAVE_INFO and MSG_GET_APK_INFO select branches in syncHandler. MSG_SUCCESS,
     * declared below, selects its success branch.
     */
    private final int MSG_ERROR = 0,MSG_DONE = 1,MSG_SAVE_INFO = 3, MSG_GET_APK_INFO = 6;
    private final int DELAY_MEDIUM = 20;
    private final int DELAY_SHORT = 10;
    
    public final int MSG_SUCCESS = 0x0;
    /**
     * Login start time in milliseconds. Both places that start a LoginTask set it first, and
     * onLoginResult subtracts it from the finish time to get the logged duration, unboxing the
     * Long there.
     */
    private Long startTime;
    
    /**
     * Initialize activity state from intent data and web service.
     * @param  savedInstanceState  activity state from previous savings
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
       super.onCreate(savedInstanceState);
       setContentView(R.layout.activity_motify_password);
       
       // Missing extras leave these fields null, and they are passed on in that state.
       verifyCode = getIntent().getStringExtra("code");
       email = getIntent().getStringExtra("email");
       loginHelper = new LoginInitializer(this);
       accountWebService = new AccountWebService();
       database = AccountDBService.getInstance(getApplicationContext());

       // The web service gets the shared AccountDBService as its account provider here, before any
       // click can start a request.
       accountWebService.setAccountProvider(database);
       // Views must be bound before setListeners, because setListeners calls methods on the bound
       // views.
       bindViews();
       setListeners();
    }
    
    @Override
    protected void onResume() {
       super.onResume();
       // Sharing is switched off while this screen is in front and switched back on in onDestroy.
       // The shared helper is resumed here and released there.
       ShareHelper.setShareActive(this, false);
       ShareHelper.getInstance().resume();
    }
   
    @Override
    protected void onDestroy() {
       super.onDestroy();
       ShareHelper.setShareActive(this, true);
       ShareHelper.getInstance().release();
    }
    
    /**
     * Add UI listeners to view components.
     */
    private void setListeners() {
        backImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The clear button and hint of each field show only while the field has text. The clear
        // button goes INVISIBLE, so it keeps its space; the hint goes GONE and is removed from the
        // layout.
        passwordEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    passwordDeleteLayout.setVisibility(View.VISIBLE);
                    passwordHintView.setVisibility(View.VISIBLE);
                }else {
                    passwordDeleteLayout.setVisibility(View.INVISIBLE);
                    passwordHintView.setVisibility(View.GONE);
                }
            }
        });
        rePasswordEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    rePasswordDeleteLayout.setVisibility(View.VISIBLE);
                    rePasswordHintView.setVisibility(View.VISIBLE);
                }else {
                    rePasswordDeleteLayout.setVisibility(View.INVISIBLE);
                    rePasswordHintView.setVisibility(View.GONE);
                }
            }
        });
        // Emptying the field fires that field's watcher, which then hides this clear button and
        // the hint again.
        rePasswordDeleteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rePasswordEditText.setText("");
            }
        });
        passwordDeleteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                passwordEditText.setText("");
            }
        });
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The mismatch text is set at the start of every press, so a server message shown
                // earlier by resultHandler is replaced before any check runs.
                passwordErrorView.setText("The two passwords you entered do not match.");
                
                if (!TextUtils.isEmpty(passwordEditText.getText().toString().trim())) {
                    // Spaces are removed after trimming, so "  ab c12 3 " becomes "abc123" and
                    // meets the six-character minimum. Only the plain space character is removed.
                    // A blank first entry, or one shorter than six characters, ends the press with
                    // no error shown.
                    String password = passwordEditText.getText().toString().trim().replaceAll(" ", "");
                    if (password.length() >= 6) {
                        // A blank confirm entry shows the error text and sets the divider line to
                        // #e44445, the colour every failed check here uses.
                        if (TextUtils.isEmpty(rePasswordEditText.getText().toString().trim())) {
                            passwordErrorView.setVisibility(View.VISIBLE);
                            rePasswordLine.setBackgroundColor(Color.parseColor("#e44445"));
                        }else {
                            String myRePassword = rePasswordEditText.getText().toString().trim().replaceAll(" ", "");
                            if (myRePassword.length() >= 6) {
                                // The two cleaned strings must match exactly. On success the error
                                // is hidden and the line goes back to #cccccc.
                                if(password.equals(myRePassword)) {
                                    passwordErrorView.setVisibility(View.INVISIBLE);
                                    rePasswordLine.setBackgroundColor(Color.parseColor("#cccccc"));
                                    // Loading is shown before the task starts; resultHandler hides
                                    // it for any message the task sends back.
                                    showLoading();
                                    // The cleaned value is kept in plain form for the later login,
                                    // while the update request receives only the encoded form.
                                    MotifyEmailPasswordActivity.this.password = password;
                                    // The request carries the intent's email and verify code and
                                    // the encoded password, and replies to resultHandler.
                                    UpdateTripleTask updateTripleTask = new UpdateTripleTask(MotifyEmailPasswordActivity.this, resultHandler, email, PasswordEncoder.encode(password), verifyCode);
                                    updateTripleTask.start();
                                }else {
                                    passwordErrorView.setVisibility(View.VISIBLE);
                                    rePasswordLine.setBackgroundColor(Color.parseColor("#e44445"));
                                }
                            }else {
                                passwordErrorView.setVisibility(View.VISIBLE);
                                rePasswordLine.setBackgroundColor(Color.parseColor("#e44445"));
                            }
                        }
                    }
                }
            }
        });
        
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a connection only a toast is shown and loading stays hidden. With one,
                // startTime is set before the task, so the logged duration covers the whole
                // request.
                if (NetworkUtils.isNetworkConnected(MotifyEmailPasswordActivity.this)) {   
                    showLoading();
                    startTime = System.currentTimeMillis();
                    new LoginTask(email, password).execute();
                } else {
                    ToastUtils.showToast(MotifyEmailPasswordActivity.this, R.string.str_common_network_fail);
                }
                
            }
        });
    }
 
  
    /**
     * Handles replies from UpdateTripleTask. Loading is hidden first for every code. Code 1 makes
     * changeLayout visible and posts an IdNameNode on the default EventBus, code 0 shows the
     * server's error text, and any other code changes nothing else.
     */
    private Handler resultHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            hideLoading();
            switch (msg.what) {
                case 1:
                    changeLayout.setVisibility(View.VISIBLE);
                    IdNameNode node = new IdNameNode();
                    EventBus.getDefault().post(node);
                    break;
                case 0:
                    // msg.obj must be a JSONObject here. optString returns an empty string when
                    // "Message" is absent, so the error line then appears blank.
                    String errorMsg = ((JSONObject) msg.obj).optString("Message");
                    passwordErrorView.setText(errorMsg);
                    passwordErrorView.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
        };
    };

    private void bindViews() {
        confirmButton = (Button) findViewById(R.id.confirm_button);
        changeLayout = (LinearLayout) findViewById(R.id.change_layout);
        // The loading indicator is created here as well, so showLoading and hideLoading work only
        // after bindViews has run.
        loadingDialog = new LoadingIndicator(this);
        loadingLayout = (LinearLayout) findViewById(R.id.ll_loading);
        backImageView = (ImageView) findViewById(R.id.back_iv);
        passwordEditText = (EditText) findViewById(R.id.password_edittext);
        passwordDeleteLayout = (LinearLayout) findViewById(R.id.password_delete_layout);
        passwordHintView = (TextView) findViewById(R.id.password_hint_view);
        rePasswordHintView = (TextView) findViewById(R.id.re_password_hint_view);
        rePasswordEditText = (EditText) findViewById(R.id.re_password_edittext);
        rePasswordDeleteLayout = (LinearLayout) findViewById(R.id.re_password_delete_layout);
        passwordErrorView = (TextView) findViewById(R.id.password_error_tv);
        saveButton = (Button) findViewById(R.id.save_button);
        rePasswordLine = findViewById(R.id.re_password_line);
        
    }

    /**
     * True from showLoading until hideLoading. onBackPressed reads it to ignore the back key while
     * a request is running.
     */
    boolean loading = false;
    
    public void showLoading() {
        loading = true;
        loadingDialog.show();
        // The loading layout is made clickable only while loading, and hideLoading resets it.
        loadingLayout.setClickable(true);
        
    }

    public void hideLoading() {
        loading = false;
        loadingDialog.hide();
        loadingLayout.setClickable(false);
    }
    
    @Override
    public void onBackPressed() {
        // While loading, the back key does nothing, so the activity stays open until the running
        // task's reply is handled.
        if(!loading){
            super.onBackPressed();
        }
    }
    
    /**
     * Receives PostLoginTask's outcome, and also the progress codes 3 and 6. Loading is hidden
     * before any branch runs.
     */
    private Handler syncHandler = new Handler() {
        Intent intent = null;

        @Override
        public void handleMessage(Message msg) {
            LogHelper.logDebug(TAG, "msg.what = " + msg.what);
            super.handleMessage(msg);
            hideLoading();
            switch (msg.what) {
                case MSG_SUCCESS:
                    // The picture-code bitmap is a static field of AccountWebService. After a
                    // successful login it is recycled and the static reference is cleared.
                    if (AccountWebService.checkCodeBitmap != null) {
                        AccountWebService.checkCodeBitmap.recycle();
                        AccountWebService.checkCodeBitmap = null;
                    }
                    if(StringUtils.isEmpty((CharSequence) addressBookDoc.getCurrentContact().getHeadPic())||StringUtils.isEmpty((CharSequence) addressBookDoc.getCurrentContact().getFinalName())||addressBookDoc.getCurrentContact().getBirthDate()==null||-1==addressBookDoc.getCurrentContact().getGender()||-1!=addressBookDoc.getCurrentContact().getEmployment()){
                    }
                    // The listener held by LoginManager2 is told the login succeeded, an
                    // IdNameItem event is posted, and the activity closes with the push-left
                    // animations. The return skips the rest of the method.
                    LoginManager2.getInstance().getListener().loginSuccess(true);
                    EventBus.getDefault().post(new IdNameItem());
                    finish();
                    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    return;
                case MSG_DONE:
                    // A failed sync builds a MessageDialog with the no-authentication title and
                    // text and keeps it in dialog.
                    dialog = new MessageDialog(MotifyEmailPasswordActivity.this, getString(R.string.no_authentication_title), getString(R.string.no_authentication_text));
                    return;
                case MSG_SAVE_INFO:
                    // Codes 3 and 6 open an AppUtils progress dialog with the saveinfo or
                    // getapkinfo text respectively.
                    AppUtils.showProgressDialog("",getString(R.string.saveinfo),MotifyEmailPasswordActivity.this);
                    break;
                case MSG_GET_APK_INFO:
                    AppUtils.showProgressDialog("",getString(R.string.getapkinfo),MotifyEmailPasswordActivity.this);
                    break;
            }
        }
    };
    
    /**
     * This handler is passed to every LogReporter.report call. A message with what 1 starts
     * LogReporter.upload, and other codes are ignored.
     */
    private Handler logHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    LogReporter.upload(MotifyEmailPasswordActivity.this);
                    break;
            }
        }
    };
   
   /**
    * Runs one login off the main thread, with the email as member id and the plain password.
    * requestLogin runs in the background and onLoginResult runs on the main thread once it
    * finishes.
    */
   private class LoginTask extends AsyncTask<String, Integer, String> {
       private String password;
       private String memberId;

       @Override
       protected String doInBackground(String... params) {
           return requestLogin(params);
       }

       @Override
       protected void onPostExecute(String result) {
           onLoginResult(result);
       }

       public LoginTask(String memberId, String password) {
           this.password = password;
           this.memberId = memberId;
       }

       @Override
       protected void onPreExecute() {
           super.onPreExecute();
       }

       protected String requestLogin(String... params) {
           loginRequest.userId = memberId;

           // Only the password encoded by the same PasswordEncoder as the update request is sent.
           loginRequest.password = PasswordEncoder.encode(password);

           TelephonyManager telephonyManager = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE));
           // The Android id is sent as userName when a telephony service is present. When
           // getSystemService returns null, userName is the empty string.
           String deviceId = telephonyManager != null ? DeviceUtils.getAndroidId(MotifyEmailPasswordActivity.this) : "";
           loginRequest.userName = deviceId;

           // A pending picture code travels in the email field and is cleared at once, so it is
           // sent on exactly one attempt. Otherwise the field is set to empty, so a code left in
           // the reused request by an earlier attempt is not sent again.
           if (!"".equals(dynamicCode)) {
               loginRequest.email = dynamicCode;
               dynamicCode = "";
           } else {
               loginRequest.email = "";
           }
           // Blocking network call made with login type 7, a null argument and a new
           // RegisterFacebookInfo. Its label becomes the result string that onLoginResult branches
           // on.
           loginResponse = accountWebService.loginWithFacebook(loginRequest, 7, null, new RegisterFacebookInfo(), getApplicationContext());

           return loginResponse.getLabel();
       }

       protected void onLoginResult(String result) {
           // Every result except "1", null included, hides loading here. On "1", loading stays up
           // through PostLoginTask until syncHandler hides it.
           if (result == null || !result.equals("1")) {
               hideLoading();
           }
           if (result != null && result.equals("1")) {
               // Each branch reports the same event, action 2000 and type 4, whose JSON holds the
               // account, login method, outcome and an empty fail reason. Only the success branch
               // logs the contact's uid; every failure logs uid 0.
               JSONObject obj = new JSONObject();
               try {
                   obj.put("account", memberId);
                   obj.put("login_method", AnalyticsLogger.LOGIN_METHOD);
                   obj.put("is_success", AnalyticsLogger.SUCCESS);
                   obj.put("fail_reason", "");
               } catch (JSONException e) {
                   e.printStackTrace();
               }
               long time = System.currentTimeMillis();
               LogObj.LogDetail log = new LogObj.LogDetail();
               log.setRes(obj.toString());
               log.setActid(2000);
               log.setUid(loginResponse.getContact().getUid());
               log.setStartTime(startTime);
               log.setEtm(time);
               // The duration is finish time minus start time; for example, a start of 1000 and a
               // finish of 1450 give 450 ms.
               log.setTtm(time - startTime);
               log.setType(4);
               LogReporter.report(MotifyEmailPasswordActivity.this, log, logHandler);
                
                // Success moves on to PostLoginTask, which reads loginResponse from this login.
                new PostLoginTask().execute();

           } else if (result != null && result.equals("0")) {
               JSONObject obj = new JSONObject();
               try {
                   obj.put("account", memberId);
                   obj.put("login_method", AnalyticsLogger.LOGIN_METHOD);
                   obj.put("is_success", AnalyticsLogger.FAILURE);
                   obj.put("fail_reason", "");
               } catch (JSONException e) {
                   e.printStackTrace();
               }
               long time = System.currentTimeMillis();
               LogObj.LogDetail log = new LogObj.LogDetail();
               log.setRes(obj.toString());
               log.setActid(2000);
               log.setUid(0);
               log.setStartTime(startTime);
               log.setEtm(time);
               log.setTtm(time - startTime);
               log.setType(4);
               LogReporter.report(MotifyEmailPasswordActivity.this, log, logHandler);
               // After logging, any AppUtils progress dialog is dismissed and a login-failed
               // dialog with the no-user text is built.
               AppUtils.dismissDialog();
            dialog = new MessageDialog(MotifyEmailPasswordActivity.this, getString(R.string.LogOnManager_login_failed), getString(R.string.LogOnManagerNoUser));
               
           } else if (result != null && result.equals(AccountWebService.RESULT_PENDING)) {
               JSONObject obj = new JSONObject();
               try {
                   obj.put("account", memberId);
                   obj.put("login_method", AnalyticsLogger.LOGIN_METHOD);
                   obj.put("is_success", AnalyticsLogger.FAILURE);
                   obj.put("fail_reason", "");
               } catch (JSONException e) {
                   e.printStackTrace();
               }
               long time = System.currentTimeMillis();
               LogObj.LogDetail log = new LogObj.LogDetail();
               log.setRes(obj.toString());
               log.setActid(2000);
               log.setUid(0);
               log.setStartTime(startTime);
               log.setEtm(time);
               log.setTtm(time - startTime);
               log.setType(4);
               LogReporter.report(MotifyEmailPasswordActivity.this, log, logHandler);
               AppUtils.dismissDialog();
              showDynamicCodeDialog();
           } else if (result != null && "socketTimeOutError".equals(result)) {
               JSONObject obj = new JSONObject();
               try {
                   obj.put("account", memberId);
                   obj.put("login_method", AnalyticsLogger.LOGIN_METHOD);
                   obj.put("is_success", AnalyticsLogger.FAILURE);
                   obj.put("fail_reason", "");
               } catch (JSONException e) {
                   e.printStackTrace();
               }
               long time = System.currentTimeMillis();
               LogObj.LogDetail log = new LogObj.LogDetail();
               log.setRes(obj.toString());
               log.setActid(2000);
               log.setUid(0);
               log.setStartTime(startTime);
               log.setEtm(time);
               log.setTtm(time - startTime);
               log.setType(4);
               LogReporter.report(MotifyEmailPasswordActivity.this, log, logHandler);
               AppUtils.dismissDialog();
               int bottom_toast_h = (int) getResources().getDimension(R.dimen.bottom_toast_h);
               ToastUtils.showToastAt(MotifyEmailPasswordActivity.this, getString(R.string.connection_time_out), Gravity.BOTTOM, 0, bottom_toast_h);
               
           } else if (result != null && result.equals("socketError")) {
               JSONObject obj = new JSONObject();
               try {
                   obj.put("account", memberId);
                   obj.put("login_method", AnalyticsLogger.LOGIN_METHOD);
                   obj.put("is_success", AnalyticsLogger.FAILURE);
                   obj.put("fail_reason", "");
               } catch (JSONException e) {
                   e.printStackTrace();
               }
               long time = System.currentTimeMillis();
               LogObj.LogDetail log = new LogObj.LogDetail();
               log.setRes(obj.toString());
               log.setActid(2000);
               log.setUid(0);
               log.setStartTime(startTime);
               log.setEtm(time);
               log.setTtm(time - startTime);
               log.setType(4);
               LogReporter.report(MotifyEmailPasswordActivity.this, log, logHandler);
               AppUtils.dismissDialog();
               NetworkUtils.checkNetworkOrToast(MotifyEmailPasswordActivity.this);
               
           } else {
               JSONObject obj = new JSONObject();
               try {
                   obj.put("account", memberId);
                   obj.put("login_method", AnalyticsLogger.LOGIN_METHOD);
                   obj.put("is_success", AnalyticsLogger.FAILURE);
                   obj.put("fail_reason", "");
               } catch (JSONException e) {
                   e.printStackTrace();
               }
               long time = System.currentTimeMillis();
               LogObj.LogDetail log = new LogObj.LogDetail();
               log.setRes(obj.toString());
               log.setActid(2000);
               log.setUid(0);
               log.setStartTime(startTime);
               log.setEtm(time);
               log.setTtm(time - startTime);
               log.setType(4);
               LogReporter.report(MotifyEmailPasswordActivity.this, log, logHandler);
               AppUtils.dismissDialog();
              dialog = new MessageDialog(MotifyEmailPasswordActivity.this, getString(R.string.LogOnManagerlogin), getString(R.string.LogOnManagerLoginFail));
           }
       }
   }
   
   /**
    * Runs after a successful login. initAddressBook(true, true) runs in the background; then, on
    * the main thread, the login response is copied into the address book and local databases and
    * syncHandler is signalled.
    */
   private class PostLoginTask extends AsyncTask<String, Integer, Boolean> {

       @Override
       protected Boolean doInBackground(String... params) {
           return doSync(params);
       }

       @Override
       protected void onPostExecute(Boolean result) {
           onSyncFinished(result);
       }

       @Override
       protected void onPreExecute() {
           super.onPreExecute();
       }

       protected Boolean doSync(String... params) {
           return loginHelper.initAddressBook(true, true);
       }

       protected void onSyncFinished(Boolean success) {
           // The AppUtils dialog is dismissed on both outcomes before the result is checked.
           AppUtils.dismissDialog();
           if (success) {
               // The token is saved first. Then the response contact becomes the current contact,
               // the address book is marked ready and the contact is copied to CSConstants. The
               // per-uid services below are opened with getCurrentUid only after setCurrentContact
               // has run.
               ModelSwitchUtils.saveFlag(MotifyEmailPasswordActivity.this, loginResponse.getToken());
               addressBookDoc = AppApplication.getInstance(MotifyEmailPasswordActivity.this).getAddressBookDoc();
               addressBookDoc.setCurrentContact(loginResponse.getContact());
               addressBookDoc.setReady(true);
               CSConstants.contact = loginResponse.getContact();
               ContactDbService serviceHelper = ContactDbService.getInstance(addressBookDoc.getCurrentUid(), AppApplication.getInstance(MotifyEmailPasswordActivity.this));
               // The display name is worked out and stored as the final name before the self
               // contact is saved as row 0.
               addressBookDoc.getCurrentContact().setFinalName(ContactNameHelper.getDisplayName(addressBookDoc.getCurrentContact(), false));
               serviceHelper.saveSelfContact(new DBContact(0, addressBookDoc.getCurrentContact()));
               addressBookDoc.notifyDataChanged();
               // The member timestamp from the response is stored and saved as push-times row 0.
               // The same row is saved again below after the config time is set.
               addressBookDoc.getFriendTimesTamp().setMemberCTime(loginResponse.getTimestamp());
               ServicePushTimesTampDBService serviceDb = ServicePushTimesTampDBService.getInstance(addressBookDoc.getCurrentUid(), AppApplication.getInstance(MotifyEmailPasswordActivity.this));
               serviceDb.savePushTimes(new DBServicePushTimesTamp(Integer.valueOf(0), addressBookDoc.getFriendTimesTamp()));
               addressBookDoc.setEnabled(true);
               // Configs are handled only when present and non-empty. Each is replaced by deleting
               // its id and then inserting it, so when an id repeats, the later entry is the one
               // kept.
               if (loginResponse.getConfig() != null && loginResponse.getConfig().getConfigList().size() != 0) {
                   MessageConfigDao messageConfigDao = MessageConfigDao.getInstance(addressBookDoc.getCurrentUid(), AppApplication.getInstance(MotifyEmailPasswordActivity.this));
                   List<MessageConfig> configs = loginResponse.getConfig().getConfigList();
                   for (int i = 0; i < configs.size(); i++) {
                       messageConfigDao.deleteById(Integer.valueOf(configs.get(i).getId().intValue()));
                       messageConfigDao.insert(new DBMessageConfig(configs.get(i).getId(), configs.get(i)));
                   }
                   addressBookDoc.getFriendTimesTamp().setConfigCTime(loginResponse.getConfig().getTimestamp());
                   serviceDb = ServicePushTimesTampDBService.getInstance(addressBookDoc.getCurrentUid(), AppApplication.getInstance(MotifyEmailPasswordActivity.this));
                   serviceDb.savePushTimes(new DBServicePushTimesTamp(Integer.valueOf(0), addressBookDoc.getFriendTimesTamp()));
                   // Config id 9 is read back after the inserts and, if found, its content is
                   // passed to ContactWebService.parseWeiboInfo.
                   DBMessageConfig dbConfig = MessageConfigDao.getInstance(addressBookDoc.getCurrentUid(), AppApplication.getInstance(MotifyEmailPasswordActivity.this)).getById(Integer.valueOf(9));
                   if (dbConfig != null) {
                       ContactWebService.parseWeiboInfo(dbConfig.getConfig().getContent());
                   }
               }
               // syncHandler gets MSG_SUCCESS (0) after a successful sync and MSG_DONE (1)
               // otherwise.
               syncHandler.sendEmptyMessage(MSG_SUCCESS);
           } else {
               syncHandler.sendEmptyMessage(MSG_DONE);
           }
       }

   }
   
   
   private void showDynamicCodeDialog() {
    	// When the web service holds no code bitmap, no dialog appears, and since loading was
    	// already hidden, the user stays on this screen.
    	if (accountWebService.getCheckCodeBitmap() != null) {
    		final DynaCodeDialog dynaCodeDialog = new DynaCodeDialog(MotifyEmailPasswordActivity.this, getString(R.string.LogOnManagerloginTitle), getString(R.string.ok), accountWebService.getCheckCodeBitmap());
        	dynaCodeDialog.setOnConfirmListener(new DynaCodeDialog.ConfirmListener() {
    			@Override
    			public void onConfirm(Context context) {
    			    // The typed code is stored for requestLogin to send once. The retry reuses the
    			    // email and the stored password and restarts the timer.
    			    MotifyEmailPasswordActivity.this.dynamicCode = dynaCodeDialog.getCode();
                    LogHelper.logDebug(TAG, "getdyn:" + dynamicCode);
                    startTime = System.currentTimeMillis();
                    new LoginTask(email, password).execute();
    			}
    		});
        	dynaCodeDialog.setOnImageClickListener(new DynaCodeDialog.ImageClickListener() {
    			@Override
    			public void onImageClick(Context context) {
    				// Tapping the image asks for a fresh code, using the session id from the last
    				// login response's auth result.
    				dynaCodeDialog.refreshCode(accountWebService, loginResponse.getAuthResult().sessionId);
    			}
    		});
        	dynaCodeDialog.show();
    	}
    }
   
}
