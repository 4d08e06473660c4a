/*
 * Runs the first guide screen of the login flow. Four entries open email registration, the
 * protocol page, ID login and mobile-number registration, while the Facebook entry drives a login
 * inside this fragment. That login is a chain of messages on authHandler: authorize with the
 * Facebook SDK, read profile fields from the Graph API into facebookRegisterInfo, log in to the
 * app server on a FacebookLoginTask worker, then build the local address book in LoginSyncTask and
 * open MainActivity. Alongside, the Facebook profile picture is downloaded, saved under
 * picFileName and uploaded. For a server contact without a head picture, the contact is saved with
 * that picture and a change-head feed is posted. The stages share loginRequest, loginResponse,
 * facebookRegisterInfo, headPicUrl and startTime as fields, and onActivityResult must forward to
 * callbackManager for the SDK callback to fire.
 */
package com.mirilia.views.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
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
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.mirilia.activity.R;
import com.mirilia.application.AppApplication;
import com.mirilia.constant.CSConstants;
import com.mirilia.holder.IdNameState;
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
import com.mirilia.utils.ContactNameHelper;
import com.mirilia.utils.ModelSwitchUtils;
import com.mirilia.utils.AppUtils;
import com.mirilia.utils.ValidationUtils;
import com.mirilia.utils.config.ConfigFlags;
import com.mirilia.utils.device.NetworkUtils;
import com.mirilia.utils.log.LogHelper;
import com.mirilia.utils.log.LogObj;
import com.mirilia.utils.log.LogReporter;
import com.mirilia.utils.text.SharedPrefs;
import com.mirilia.utils.text.StringUtils;
import com.mirilia.views.activity.MainActivity;
import com.mirilia.views.activity.login.AppProtocolActivity;
import com.mirilia.views.activity.login.EmailRegisterActivity;
import com.mirilia.views.activity.login.LoginInitializer;
import com.mirilia.views.activity.login.LoginMobileNubmerActivity;
import com.mirilia.views.activity.login.LoginMiriliaIdActivity;
import com.mirilia.views.common.dialog.MessageDialog;
import com.mirilia.views.common.util.ToastUtils;
import com.mirilia.webservice.AccountWebService;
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Suppresses the lint ValidFragment check, which flags the extra int constructor. A fragment
 * re-created by the system goes through the no-argument constructor, so there layoutId comes back
 * only through the arguments bundle.
 */
@SuppressLint("ValidFragment")
public class GuideZeroFragment extends Fragment {
    public static final int MODE_DEFAULT = 0;

    private static final String TAG = "GuideZeroFragment";
    /**
     * Host activity captured in onAttach and used for every intent, dialog and resource lookup.
     * The Facebook cancel and error callbacks may re-point it to its parent activity.
     */
    private Activity activity;
    private LinearLayout loginLayout;
    private LinearLayout registerLayout;
    private RelativeLayout facebookLayout;
    private LinearLayout protocolLayout;
    private RelativeLayout emailLayout;
    private TextView titleText;
    private TextView descriptionText;
	private TextView footerText;
    /**
     * Set only by the int constructor; newInstance also stores it in the arguments bundle under
     * "layoutId".
     */
    private int layoutId;
    /**
     * Created fresh on each Facebook authorize attempt and null before the first one, which is why
     * onActivityResult checks it.
     */
    private CallbackManager callbackManager;
    /**
     * Holds the most recent MessageDialog; each failure path replaces it.
     */
    private MessageDialog dialog;
    private HashMap<String, Object> actionParams;

    /**
     * Profile picture URL. onSuccess first sets it to the Facebook picture URL, and
     * picUploadHandler replaces it with the uploaded URL when the upload succeeds. After a
     * successful server login it is written to the account row.
     */
    private String headPicUrl;

    /**
     * Message codes for authHandler; each stage of the Facebook login posts the code of its next
     * stage.
     */
    private static final int MSG_AUTHORIZE = 1;
    private static final int MSG_AUTH_FAILED = 2;
    private static final int MSG_LOGIN_TASK = 3;
    private static final int MSG_OPEN_MAIN = 4;
    private static final int MSG_OPEN_SETUP = 5;
    private static final int MSG_TIMEOUT = 8;
    private static final int MSG_RESUME_LOGIN = 9;

    /**
     * Request sent to the server. onSuccess fills createTime, miriliaId and userId from the access
     * token, and FacebookLoginTask adds userName.
     */
    private AccountWebService.AccountData loginRequest = new AccountWebService.AccountData();
    /**
     * Server reply, assigned on the FacebookLoginTask worker thread and read afterwards on the
     * main thread in onPostExecute and in LoginSyncTask.
     */
    private ContactSyncRecord loginResponse;
    /**
     * Collects the Graph API profile in handleFacebookInfo before it goes out with the login
     * request.
     */
    private RegisterFacebookInfo facebookRegisterInfo = new RegisterFacebookInfo();

    private AccountWebService accountWebService;
    private AccountDBService accountProvider;
    private LoginInitializer loginHelper;
    private AddressBookDoc addressBookDoc;
    /**
     * Optional; every use is null-checked, so the fragment works without a loading indicator.
     */
    private LoadingListener listener;

    public interface LoadingListener{
        public void showLoading();
        public void hideLoading();
    }

    public LoadingListener getListener() {
        return listener;
    }

    public void setListener(LoadingListener listener) {
        this.listener = listener;
    }

    /**
     * Used when the system re-creates the fragment; on this path layoutId stays 0.
     */
    public GuideZeroFragment() {
    }

    public GuideZeroFragment(int layoutId) {
        this.layoutId = layoutId;
    }

    /**
     * Factory that sets layoutId directly and also in the arguments bundle.
     */
    public static GuideZeroFragment newInstance(int layoutId) {
        GuideZeroFragment fragment = new GuideZeroFragment(layoutId);
        Bundle args = new Bundle();
        args.putInt("layoutId", layoutId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        LogHelper.logDebug(TAG, "onAttach");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Creates a new web service each time the view is created and wires it to the shared
        // AccountDBService instance, so login results can be stored locally.
        accountWebService = new AccountWebService();
        accountProvider = AccountDBService.getInstance(activity.getApplicationContext());
        accountWebService.setAccountProvider(accountProvider);

        View view = inflater.inflate(R.layout.guide_zero, container, false);
        initViews(view);
        bindClickListeners();
        // Unless ConfigFlags reports the marker file, the ID-login and mobile-registration entries
        // are hidden, leaving the Facebook, email and protocol entries.
        if(!ConfigFlags.getMarkerFileExists()){
            loginLayout.setVisibility(View.GONE);
            registerLayout.setVisibility(View.GONE);
        }

        return view;
    }

    private void initViews(View v) {
        LinearLayout backgroundLayout = (LinearLayout)v.findViewById(R.id.sub_bottom_layout);
        // The bottom panel slides in over one second.
        Animation anim = AnimationUtils.loadAnimation(activity, R.anim.push_up_in);
        anim.setDuration(1000);
        backgroundLayout.startAnimation(anim);
        facebookLayout = (RelativeLayout)v.findViewById(R.id.facebook_lay);
        // Cached as the source name of the change-head feed built in headUpdateHandler.
        changeHeadText = getActivity().getResources().getString(R.string.change_head);
        registerLayout = (LinearLayout)v.findViewById(R.id.register_lay);
        loginLayout = (LinearLayout)v.findViewById(R.id.login_lay);
        protocolLayout = (LinearLayout)v.findViewById(R.id.login_msg);
        emailLayout = (RelativeLayout)v.findViewById(R.id.eamil_lay);
    }

    private void bindClickListeners() {
        // Every entry opens its screen with the same push_up_in and hold transition pair.
        emailLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent login_emali = new Intent(activity, EmailRegisterActivity.class);
                activity.startActivity(login_emali);
                activity.overridePendingTransition(R.anim.push_up_in,
                        R.anim.hold);
            }
        });

        protocolLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent protocalAction = new Intent(activity, AppProtocolActivity.class);
                protocalAction.putExtra("urlType", 1);
                activity.startActivity(protocalAction);
                activity.overridePendingTransition(R.anim.push_up_in,
                        R.anim.hold);
            }
        });

        loginLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent pfidLoginAction = new Intent(activity, LoginMiriliaIdActivity.class);
                activity.startActivity(pfidLoginAction);
                activity.overridePendingTransition(R.anim.push_up_in,
                        R.anim.hold);
            }
        });

        registerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent registerAction = new Intent(activity, LoginMobileNubmerActivity.class);
                activity.startActivity(registerAction);
                activity.overridePendingTransition(R.anim.push_up_in,
                        R.anim.hold);
            }
        });

        facebookLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Timing starts at the tap. startTime feeds the durations in the FacebookLoginTask
                // reports, and the same moment is also recorded in nanoseconds in
                // CSConstants.reg_startime.
                startTime = System.currentTimeMillis();
                CSConstants.reg_startime = System.nanoTime();

                // When offline, a connection-failure MessageDialog is constructed and the flow
                // stops before any SDK call.
                if (NetworkUtils.isNetworkConnected(activity.getApplicationContext()) == false)
                {
                    dialog = new MessageDialog(activity, activity.getResources().getString(R.string.LogOnManagerlogin), activity.getResources().getString(R.string.connection_fail));
                    return;
                }

                // Authorization is posted to authHandler instead of being run here, so it starts
                // from the handler's queue like the later stages.
                Message msg = authHandler.obtainMessage();
                msg.what = MSG_AUTHORIZE;
                authHandler.sendMessage(msg);
            }
        });
    }


    /**
     * Second stage after a successful server login. It builds the address book on a worker thread,
     * then persists the self contact, push timestamps and message configs before opening the main
     * screen.
     */
    private class LoginSyncTask extends AsyncTask{

        /**
         * Server timestamp from loginResponse, not the tap time; inside this task it shadows the
         * fragment's startTime.
         */
        private long startTime;
        public LoginSyncTask(long milliseconds){
            this.startTime = milliseconds;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return doLogin((String[])params);
        }

        @Override
        protected void onPostExecute(Object o) {
            handleLoginResult((Boolean)o);
        }

        /**
         * Runs on the worker thread, and the result of initAddressBook decides success.
         * addressBookDoc is fetched after the init so it reflects the book just built.
         */
        protected Boolean doLogin(String... params){

            loginHelper = new LoginInitializer(activity);
            boolean result = loginHelper.initAddressBook(false, true);
            addressBookDoc = AppApplication.getInstance(activity).getAddressBookDoc();
            return result;
        }

        /**
         * Main-thread completion. On failure it only posts MSG_AUTH_FAILED. On success the steps
         * below run in order, because each one reads the current contact chosen just before it.
         */
        protected void handleLoginResult(Boolean result){

            // The global progress dialog is dismissed on both outcomes.
            AppUtils.dismissDialog();

            if(result == true){
                // Stores the login token through ModelSwitchUtils before any database work.
                ModelSwitchUtils.saveFlag(activity, loginResponse.getToken());
                addressBookDoc = AppApplication.getInstance(activity).getAddressBookDoc();

                // With initialization 1, the server contact becomes the current one. Otherwise the
                // locally built current contact is kept and copied into CSConstants.contact.
                if(loginResponse.getContact().getInitialization() == 1) {
                    addressBookDoc.setCurrentContact(loginResponse.getContact());
                    CSConstants.contact = loginResponse.getContact();
                }
                else{
                    CSConstants.contact = addressBookDoc.getCurrentContact();
                }

                addressBookDoc.setReady (true);

                // The contact database is per user and keyed by the current uid, so it can only be
                // opened after the current contact is settled.
                ContactDbService cds = ContactDbService.getInstance(addressBookDoc.getCurrentUid(),
                        AppApplication.getInstance(activity));
                // The display name is computed first so the saved self row carries it.
                addressBookDoc.getCurrentContact().setFinalName(ContactNameHelper.getDisplayName(addressBookDoc.getCurrentContact(), false));
                cds.saveSelfContact(new DBContact(0,addressBookDoc.getCurrentContact()));
                addressBookDoc.notifyDataChanged();

                // The member time is set to the server timestamp passed into the task, then the
                // whole timestamp record is saved with id 0.
                addressBookDoc.getFriendTimesTamp().setMemberCTime(startTime);
                ServicePushTimesTampDBService.getInstance(addressBookDoc.getCurrentUid(), AppApplication.getInstance(activity))
                        .savePushTimes(new DBServicePushTimesTamp(0,addressBookDoc.getFriendTimesTamp()));

                addressBookDoc.setEnabled (true);
                // Configs are applied only when the reply carries a non-empty list.
                if(loginResponse.getConfig() != null) {
                    if (loginResponse.getConfig().getConfigs() != null && loginResponse.getConfig().getConfigs().size() != 0) {
                        MessageConfigDao mcd = MessageConfigDao.getInstance(addressBookDoc.getCurrentUid(),
                                AppApplication.getInstance(activity));
                        List<MessageConfig> messageConfigs = loginResponse.getConfig().getConfigs();
                        for (int i = 0; i < messageConfigs.size(); i++) {
                            // Deleting by id and then inserting with the same id replaces any
                            // stored config that has that id.
                            mcd.deleteById(messageConfigs.get(i).getId().intValue());
                            mcd.insert(new DBMessageConfig(messageConfigs.get(i).getId(), messageConfigs.get(i)));
                        }
                        // The config timestamp is updated and the record is saved again,
                        // overwriting the save made above.
                        addressBookDoc.getFriendTimesTamp().setConfigCTime(loginResponse.getConfig().getTimestamp());
                        ServicePushTimesTampDBService.getInstance(addressBookDoc.getCurrentUid(), AppApplication.getInstance(activity))
                                .savePushTimes(new DBServicePushTimesTamp(0, addressBookDoc.getFriendTimesTamp()));
                    }
                }
                // MSG_OPEN_MAIN reports the outcome and launches MainActivity.
                authHandler.sendEmptyMessage(MSG_OPEN_MAIN);
            }else{
                authHandler.sendEmptyMessage(MSG_AUTH_FAILED);
            }
        }

    }

    /**
     * Server login with the collected Facebook data; the label string in the reply selects the
     * outcome in handleLoginResponse.
     */
    private class FacebookLoginTask extends AsyncTask{
        @Override
        protected Object doInBackground(Object[] params) {
            return doFacebookLogin((String[])params);
        }

        @Override
        protected void onPostExecute(Object o) {
            handleLoginResponse((String)o);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }


        /**
         * Runs on the worker thread and blocks until loginWithFacebook returns. userName is the
         * subscriber id from TelephonyManager.
         */
        protected String doFacebookLogin(String... params){
            TelephonyManager tm = (TelephonyManager) activity.getSystemService (Context.TELEPHONY_SERVICE);
            loginRequest.userName = tm.getSubscriberId ();

            loginResponse = accountWebService.loginWithFacebook(loginRequest, 6, "", facebookRegisterInfo, getActivity());

            // The label is the result code. handleLoginResponse treats "1" as success, "0" as no
            // user and "4" as locked, and handles "socketTimeOutError" and "socketError"
            // separately; anything else counts as a generic failure.
            return loginResponse.getLabel();
        }

        protected void handleLoginResponse(String result){
             // On success the branch splits on whether the server contact already has a head
             // picture.
             if(result != null && result.equals("1")){

                 Contact contactFromServer = loginResponse.getContact();
                 // When the contact already has a head picture, it keeps it and receives the
                 // Facebook info plus the sessionId and accountId values filled from first_name
                 // and last_name.
                 if(contactFromServer != null && !StringUtils.isEmpty(contactFromServer.getHeadPic())){
                    LogHelper.logInfo(TAG, "登录成功且已经有该用户了  getHeadPic:" + contactFromServer.getHeadPic());
                     if (contactFromServer != null){
                         LogHelper.logDebug(TAG, "doc != null && contact  != null");
                         contactFromServer.setFacebookInfo(facebookRegisterInfo.getFacebookInfo());
                         contactFromServer.setFirstName(facebookRegisterInfo.getSessionId());
                         contactFromServer.setLastName(facebookRegisterInfo.getAccountId());

                         // addressBookDoc stays null until a LoginSyncTask has run in this
                         // fragment.
                         if (addressBookDoc != null) {
                             addressBookDoc.getCurrentContact().setFacebookInfo(facebookRegisterInfo.getFacebookInfo());
                         }
                     }

                     final Map<String, Object> action_result_params = new HashMap<String, Object>();
                     action_result_params.put("account", loginRequest.userId + "");
                     action_result_params.put("login_method", "facebook");
                     action_result_params.put("is_success", "succeed");
                     action_result_params.put("UID", contactFromServer.getUid()+"");
                     JSONObject jb = new JSONObject();
                     try {
                         jb.put("account",loginRequest.userId );
                         jb.put("login_method", "facebook");
                         jb.put("is_success", "succeed");
                         jb.put("fail_reason","");
                     } catch (JSONException e) {
                         e.printStackTrace();
                     }
                     // Report type 2000, status 1, with start, end and elapsed time measured from
                     // the Facebook tap. For example, a tap at 1000 ms and a reply at 4200 ms give
                     // Ttm 3200.
                     long endtime = System.currentTimeMillis ();
                     LogObj.LogDetail logDetail = new LogObj.LogDetail ();
                     logDetail.setRes (jb.toString ());
                     logDetail.setType (2000);
                     logDetail.setUid (contactFromServer.getUid ());
                     logDetail.setStartTime (startTime);
                     logDetail.setEtm (endtime);
                     logDetail.setTtm (endtime - startTime);
                     logDetail.setStatus (1);
                     LogReporter.report(activity, logDetail, logHandler);


                 }else {
                     if (contactFromServer != null){
                         LogHelper.logDebug(TAG, "doc != null && contact  != null");
                         contactFromServer.setFacebookInfo(facebookRegisterInfo.getFacebookInfo());
                     }
                     LogHelper.logInfo(TAG, "登录成功但没有该用户，下载图片再上传改头像并完成用户信息更新");

                     // When the contact has no head picture, it gets picFileName, the same name
                     // the downloaded Facebook picture was saved and uploaded under.
                     // SaveContactTask then reports to headUpdateHandler.
                     contactFromServer.setHeadPic(picFileName);
                     SaveContactTask task = new SaveContactTask(contactFromServer, headUpdateHandler);
                     task.start();
                 }
                 // Stores whichever headPicUrl is current: the uploaded URL if picUploadHandler
                 // already ran, otherwise the Facebook picture URL.
                 accountProvider.updateHeadPic(loginResponse.getContact().getUid(), headPicUrl);

                 // A position of 1 is stored as "true" under isHaveEmail; any other value is
                 // stored as "false".
                 SharedPrefs.putString(activity, "isHaveEmail",loginResponse.getPosition() == 1 ? "true": "false");

                 // The address book build continues with the server timestamp as the task's start
                 // time.
                 LoginSyncTask lst = new LoginSyncTask(loginResponse.getTimestamp());
                 lst.execute(new String[0]);
            }else if(result != null && result.equals("0")){
                 AppUtils.dismissDialog();
                if (listener != null){
                    listener.hideLoading();
                }
                 dialog = new MessageDialog(activity,
                        activity.getResources().getString(R.string.LogOnManagerlogin),
                        activity.getResources().getString(R.string.LogOnManagerNoUser));
				 final Map<String, Object> action_result_params = new HashMap<String, Object>();
                 action_result_params.put("account",loginRequest.userId + "");
                 action_result_params.put("login_method", "facebook");
                 action_result_params.put("is_success", "fail");

                 JSONObject jb2 = new JSONObject();
                 try {
                     jb2.put("account", loginRequest.userId);
                     jb2.put("login_method", "facebook");
                     jb2.put("is_success", "fail");
                     jb2.put("fail_reason","");

                 } catch (JSONException e) {
                     e.printStackTrace();
                 }
                 long endtime = System.currentTimeMillis ();
                 LogObj.LogDetail logDetail = new LogObj.LogDetail ();
                 logDetail.setRes (jb2.toString ());
                 logDetail.setType (2000);
                 logDetail.setUid (0);
                 logDetail.setStartTime (startTime);
                 logDetail.setEtm (endtime);
                 logDetail.setTtm (endtime - startTime);
                 logDetail.setStatus(0);

                 LogReporter.report(activity, logDetail, logHandler);


            } else if(result != null && "socketTimeOutError".equals (result)){
                 AppUtils.dismissDialog();
                if (listener != null){
                    listener.hideLoading();
                }

				// The timeout toast sits at the bottom, raised by the bottom_toast_h dimension.
				int height = (int) activity.getResources().getDimension(R.dimen.bottom_toast_h);
                ToastUtils.showToastAt(activity, activity.getResources().getString(R.string.connection_time_out), Gravity.BOTTOM, 0,height);
                final Map<String, Object> action_result_params = new HashMap<String, Object>();
                action_result_params.put("account",loginRequest.userId + "");
                action_result_params.put("login_method", "facebook");
                action_result_params.put("is_success", "fail");

            }else if (result != null && result.equals("socketError")){
                 AppUtils.dismissDialog();
                 // For socketError, NetworkUtils decides what to toast about connectivity.
                 NetworkUtils.checkNetworkOrToast(activity);
                if (listener != null){
                    listener.hideLoading();
                }
                final Map<String, Object> action_result_params = new HashMap<String, Object>();
                action_result_params.put("account",loginRequest.userId + "");
                action_result_params.put("login_method", "facebook");
                action_result_params.put("is_success", "fail");
           }else if (result != null && result.equals(String.valueOf(4))){
                 AppUtils.dismissDialog();
                if (listener != null){
                    listener.hideLoading();
                }
                dialog = new MessageDialog(activity,
                        activity.getResources().getString(R.string.LogOnManagerlogin),
                        activity.getResources().getString(R.string.login_account_locked));
				 final Map<String, Object> action_result_params = new HashMap<String, Object>();
                 action_result_params.put("account",loginRequest.userId + "");
                 action_result_params.put("login_method", "facebook");
                 action_result_params.put("is_success", "fail");
           } else {
                 AppUtils.dismissDialog();
                if (listener != null){
                    listener.hideLoading();
                }

                // Any other label, including null, is logged and shown as a generic login failure.
                LogHelper.logError(TAG, "Login failed! reason: " + result);
                dialog = new MessageDialog(activity,
                        activity.getResources().getString(R.string.LogOnManagerlogin),
                        activity.getResources().getString(R.string.LogOnManagerLoginFail));
				 final Map<String, Object> action_result_params = new HashMap<String, Object>();
                 action_result_params.put("account",loginRequest.userId + "");
                 action_result_params.put("login_method", "facebook");
                 action_result_params.put("is_success", "fail");
           }
        }
    }

    /**
     * Receives the UploadPictureThread result for the Facebook picture, where 0 is failure and 1
     * is success.
     */
    private Handler picUploadHandler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            super.handleMessage(msg);

            switch (msg.what) {
                case 0:
                    LogHelper.logInfo(TAG,"onLoadingComplete 头像上传失败");
                    break;

                case 1:
                    // The uploaded URL is read from the userInfoPicture preference. Only when it
                    // is non-empty does it replace headPicUrl, update the current contact, set
                    // isFaceBook to "1" and post IdNameState on the EventBus.
                    if(!TextUtils.isEmpty(SharedPrefs.getStringOrDefault(AppApplication.getInstance(), "userInfoPicture", ""))){
                        headPicUrl = SharedPrefs.getString2(AppApplication.getInstance(), "userInfoPicture");
                        AppApplication.getInstance (activity).getAddressBookDoc().getCurrentContact().setHeadPic(headPicUrl);
                        SharedPrefs.putString(AppApplication.getInstance(), "isFaceBook", "1");
                        org.greenrobot.eventbus.EventBus.getDefault().post(new IdNameState());
                    }

                    LogHelper.logInfo(TAG, "onLoadingComplete 头像上传成功");

                    break;
            }

        }
    };

    /**
     * Completion callback for LogReporter.report: on what 1 it calls onReportFinished, and it
     * skips the call once activity is null.
     */
    private Handler logHandler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            if(msg.what == 1 && activity != null ){
            LogReporter.onReportFinished(activity);
            }
        }};

    /**
     * State machine of the Facebook login, running on the thread that created the fragment; the
     * stages post their next step here.
     */
    private Handler authHandler = new Handler(){
        // Reused for the MainActivity launch.
        Intent intent = null;

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what){
                case MSG_AUTHORIZE:
                    // Any existing Facebook token is logged out first, so the login starts fresh.
                    if (AccessToken.getCurrentAccessToken() != null){
                        createLoginManager().logOut();
                    }
                    startFacebookAuthorize3();
                    break;
                // Shown when the Graph profile is missing or when the address book init fails.
                case MSG_AUTH_FAILED:
                    dialog = new MessageDialog(activity,
                            activity.getResources().getString(R.string.no_authentication_title),
                            activity.getResources().getString(R.string.no_authentication_text));
                    dialog.show();
                    if (listener != null){
                        listener.hideLoading();
                    }
                    break;
                case MSG_LOGIN_TASK:
                    new FacebookLoginTask().execute(new String[0]);
                    break;
                case MSG_OPEN_MAIN:
                    // Reports type 42 with status 1, then starts MainActivity and finishes the
                    // host activity.
                    LogObj.LogDetail logDetail = new LogObj.LogDetail();
                    logDetail.setUid(addressBookDoc.getCurrentUid());
                    logDetail.setType(42);
                    logDetail.setStatus(1);
                    LogReporter.report(GuideZeroFragment.this.getActivity(), logDetail, logHandler);

                    if (listener != null){
                        listener.hideLoading();
                    }
                    intent = new Intent(activity, MainActivity.class);
                    activity.startActivity(intent);
                    activity.finish();
                    break;
                // Reports type 42 with status 0 and checks the network, staying on this screen.
                case MSG_OPEN_SETUP:
                    LogObj.LogDetail logDetail2 = new LogObj.LogDetail();
                    logDetail2.setUid(addressBookDoc.getCurrentUid());
                    logDetail2.setType(42);
                    logDetail2.setStatus(0);

                    LogReporter.report(GuideZeroFragment.this.getActivity(), logDetail2, logHandler);
                    if (listener != null){
                        listener.hideLoading();
                    }
                    NetworkUtils.checkNetworkOrToast(activity);
                    break;
                // Arrives delayed from onSuccess; it shows loading and then fetches the profile.
                case MSG_RESUME_LOGIN:
                    if (listener != null){
                        listener.showLoading();
                    }
                    requestFacebookInfo();
                    break;
                // Timeout dialog with an empty title.
                case MSG_TIMEOUT:

                    dialog = new MessageDialog(
                                    activity,
                                    "",
                                    activity.getResources().getString(R.string.str_common_network_timeout));
                    dialog.show();
                    if (listener != null){
                        listener.hideLoading();
                    }
            }
        }
    };

    /**
     * Copies Graph fields into facebookRegisterInfo through its existing setters, then posts
     * MSG_LOGIN_TASK. A missing field leaves the value it had before.
     */
    private void handleFacebookInfo(JSONObject jsonObject){
        LogHelper.logDebug(TAG, "onFacebookInfoGot()");

        jsonObject.optString("id", "0");

        // The birthday arrives as MM/dd/yyyy and is stored as yyyy-MM-dd through setAvatarUrl; for
        // example, "07/04/1990" becomes "1990-07-04". If parsing fails, the stored value is left
        // unchanged.
        if(jsonObject.has("birthday")) {
            String facebookBirthDay = jsonObject.optString("birthday");
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM/dd/yyyy");
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

            Date date = null;
            try {
                date = simpleDateFormat.parse(facebookBirthDay);
                String dateStr = sdf.format(date);
                facebookRegisterInfo.setAvatarUrl(dateStr);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        if(jsonObject.has("first_name")) {
            String firstName = jsonObject.optString("first_name");
            LogHelper.logDebug(TAG, "firstName" + firstName);
            facebookRegisterInfo.setSessionId(firstName);
        }

        if(jsonObject.has("last_name")) {
            String lastName = jsonObject.optString("last_name");
            LogHelper.logDebug(TAG, "lastName" + lastName);
            facebookRegisterInfo.setAccountId(lastName);
        }

        // Only the exact string "male" maps to "0"; any other gender value maps to "1" and is
        // stored with setNickname. Without a gender field, nothing is stored.
        String sex = "1";
        if(jsonObject.has("gender")) {
            String tmpSex = jsonObject.optString("gender");
            sex = tmpSex.equals("male") ? "0" : "1";

            facebookRegisterInfo.setNickname(sex);
        }


        FacebookInfo fbInfo = new FacebookInfo();

        if(jsonObject.has("email")) {
            fbInfo.setEmail(jsonObject.optString("email"));
            LogHelper.logInfo(TAG, "解析  email：" +jsonObject.optString("email"));
        }

        // Work and education are parsed from the whole object and marked with setHide(1).
        if(jsonObject.has("work")) {
            FacebookInfo.Work facebookWork = FacebookInfo.parseFacebookWork(jsonObject);
            facebookWork.setHide(1);
            fbInfo.setWork(facebookWork);
        }
        if(jsonObject.has("education")) {
            FacebookInfo.School facebookSchool = FacebookInfo.parseFacebookShool(jsonObject);
            facebookSchool.setHide(1);
            fbInfo.setSchool(facebookSchool);
        }
        facebookRegisterInfo.setFacebookInfo(fbInfo);

        // Hands off to the server login through authHandler.
        authHandler.sendEmptyMessage(MSG_LOGIN_TASK);
    }

    /**
     * Built once per fragment instance, so the local file, the upload, the contact head picture,
     * the account avatar and the feed all share this one name.
     */
    private String picBaseName = AppUtils.buildPhotoNameBySize(10000,480,480);
    private String picFileName = picBaseName + ".jpg";
    File cacheFile = null;
    /**
     * Asks the Graph API for the current user with only the listed fields; the reply arrives
     * asynchronously in onCompleted.
     */
    private void requestFacebookInfo(){
        LogHelper.logDebug(TAG, "startRequestFacebookInfo()");

        Bundle parameters;
        GraphRequest request;
        String fields[] = {
                "email",
                "gender",
                "first_name",
                "work",
                "education",
                "birthday",
                "last_name",
        };

        request = GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject object, GraphResponse response) {
                LogHelper.logDebug(TAG, "GraphRequest.newMeRequest response.onCompleted() " + object+ "resp:" + response);
                // A null object means the profile couldn't be read, and the flow ends in
                // MSG_AUTH_FAILED.
                if (object == null) {
                    authHandler.sendEmptyMessage(MSG_AUTH_FAILED);
                    return;
                }
                handleFacebookInfo(object);
            }
        });
        parameters = new Bundle();

        // The fields go as one comma-separated value, such as "email,gender,first_name,...".
        parameters.putString("fields", TextUtils.join(",", fields));

        request.setParameters(parameters);
        request.executeAsync();
    }
    private String changeHeadText = "";
    /**
     * Result of SaveContactTask for a contact that had no head picture. On 1 it updates the
     * default account's avatar and posts a change-head feed.
     */
    private Handler headUpdateHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    LogHelper.logInfo(TAG, "用户信息更新 失败");
                    break;
                case 1:
                    LogHelper.logInfo(TAG, "用户信息更新 成功");

                    AccountDBService provider = AccountDBService.getInstance(activity);
                    Account account = provider.getDefaultAccount();
                    // The avatar is set to the shared picFileName and the account is saved before
                    // the feed is built.
                    account.setAvatar(picFileName);
                    provider.saveAccount(account);

                    Feed feed = new Feed();
                    // The account id goes in as source type, the account name as source id, the
                    // change_head text as source name, and "head" as location.
                    feed.setSourceType(account.getAccountId());
                    feed.setSourceId(account.getName());
                    feed.setSourceName(changeHeadText);
                    feed.setLocation("head");

                    LocationPoint mLocationPoint = null;
                    LocationDbService mLocationDbService = LocationDbService.getInstance(activity);
                    mLocationPoint = mLocationDbService.getGpsLocation();
                    // The GPS location is added only when it has a non-empty name, joined as
                    // latitude###longitude###name, with the address put in imageUrl.
                    if(mLocationPoint != null && !StringUtils.isEmpty(mLocationPoint.getName())) {
                        feed.setExtraInfo(mLocationPoint.getLatitude() + "###" + mLocationPoint.getLongitude() + "###"
                                + mLocationPoint.getName());
                        feed.setImageUrl(mLocationPoint.getAddress());
                    }
                    List<String> pictures = new ArrayList<String>();
                    pictures.add(picFileName);
                    if (!ValidationUtils.isEmpty(pictures)) {
                        feed.setPictureList(pictures);
                    }

                    // Uploads picFileName together with the feed and the yyyy-MM-dd HH:mm:ss date
                    // pattern, and reports to feedHandler.
                    FeedUploadTask changeHeadPicAndPushFeedThread = new FeedUploadTask(picFileName,feed,"yyyy-MM-dd HH:mm:ss",
                            feedHandler);
                    changeHeadPicAndPushFeedThread.start();
                    LogHelper.logInfo(TAG, "用户信息更新 成功 - changeHeadPicAndPushFeedThread.start()");

                    break;
            }
        }
    };

    /**
     * Only logs the feed result.
     */
    private Handler feedHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                    case 0:
                        LogHelper.logInfo(TAG,"用户信息更新 - 发送修改头像的feed 失败");
                        break;
                    case 1:
                        LogHelper.logInfo(TAG,"用户信息更新 - 发送修改头像的feed 成功");
                        break;
            }
        }
    };

    /**
     * The order here matters. A new CallbackManager is created and the read permissions
     * public_profile and user_friends are set, the login is launched from this fragment, and then
     * the callback is registered. The result arrives later through onActivityResult.
     */
    private void startFacebookAuthorize3() {
        LogHelper.logDebug(TAG, "startFacebookAuthorize()");

        String[] array = {"public_profile","user_friends"};
        List<String> mPermissions = new ArrayList<String>();
        Collections.addAll(mPermissions, array);

        callbackManager = CallbackManager.Factory.create();
        LoginManager loginManager = createLoginManager();
        // Marks the config as READ; it throws if publish permissions were already set on this
        // config.
        loginConfig.setReadPermissions(mPermissions);
        loginManager.logInWithReadPermissions(this, loginConfig.permissions);
        loginManager.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                LogHelper.logDebug(TAG, "FacebookCallback onSuccess:" + loginResult.getAccessToken().getUserId());
                AccessToken accessToken = loginResult.getAccessToken();
                // MSG_RESUME_LOGIN is queued 500 ms ahead, and the request fields and headPicUrl
                // below are filled in the meantime.
                authHandler.sendEmptyMessageDelayed(MSG_RESUME_LOGIN, 500);
                // The Facebook user id is also parsed into createTime with Long.parseLong.
                loginRequest.createTime = Long.parseLong(accessToken.getUserId());
                loginRequest.miriliaId = accessToken.getToken();
                loginRequest.userId = accessToken.getUserId();

                // The picture URL is formatted from the facebook_picture string resource with the
                // user id.
                headPicUrl = String.format(activity.getResources().getString(R.string.facebook_picture),accessToken.getUserId() );


                // Downloads the picture with Universal Image Loader while the profile fetch goes
                // on separately.
                com.nostra13.universalimageloader.core.ImageLoader.getInstance().loadImage(headPicUrl, new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        LogHelper.logInfo(TAG,"下载Facebook头像，onLoadingStarted");
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view,
                                                FailReason failReason) {
                        LogHelper.logInfo(TAG,"下载Facebook头像，onLoadingFailed");

                    }

                    @Override
                    public void onLoadingComplete(String imageUri, final View view,
                                                  Bitmap loadedImage) {

                        LogHelper.logInfo(TAG, "下载Facebook头像，onLoadingComplete");

                        File fbImageFile = null;
                        try{
                            fbImageFile = new File(AppApplication.getInstance(getActivity()).getTempDirectory().
                                    getAbsoluteFile(), picFileName);
                            // The picture is saved as a JPEG at quality 100 through a 32 KB buffer
                            // in the app temp directory, and the stream is closed even if
                            // compression throws.
                            BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(fbImageFile) , 32768);
                            try {
                                loadedImage.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                            } finally {
                                com.nostra13.universalimageloader.utils.IoUtils.closeSilently(bos);
                            }

                        }catch(Exception e){
                            e.printStackTrace();
                        }
                        // The upload runs on its own thread under picBaseName and reports to
                        // picUploadHandler.
                        UploadPictureThread uploadPictureThread = new UploadPictureThread(fbImageFile.getAbsolutePath(),picBaseName, picUploadHandler);
                        uploadPictureThread.start();
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        LogHelper.logInfo(TAG,"下载Facebook头像，onLoadingCancelled");
                        // Uploads from cacheFile only when that field is set.
                        if (cacheFile != null) {
                            UploadPictureThread uploadPictureThread = new UploadPictureThread(cacheFile.getAbsolutePath(),picBaseName, picUploadHandler);
                            uploadPictureThread.start();
                        }
                    }
                });


            }

            @Override
            public void onCancel() {
                LogHelper.logDebug(TAG, "onCancel()");
                // When the host sits inside a parent activity, the field moves to the parent
                // before the finishing check and any later use.
                if (activity instanceof Activity){
                    Activity activity = GuideZeroFragment.this.activity;
                    if (activity.getParent() != null){
                        GuideZeroFragment.this.activity = activity.getParent();
                    }
                }
                // Loading is hidden only while the host isn't finishing.
                if(listener != null && !activity.isFinishing() && listener != null){
                    listener.hideLoading();
                }

                final Map<String, Object> action_result_params = new HashMap<String, Object>();
                action_result_params.put("account", loginRequest.userId + "");
                action_result_params.put("login_method", "facebook");
                action_result_params.put("is_success", "fail");
            }

            @Override
            public void onError(FacebookException error) {
                LogHelper.logDebug(TAG, "onError()" + error.toString());
                error.printStackTrace();
                // Same host handling as onCancel, after the error has been logged and printed.
                if (activity instanceof Activity){
                    Activity activity = GuideZeroFragment.this.activity;
                    if (activity.getParent() != null){
                        GuideZeroFragment.this.activity = activity.getParent();
                    }
                }
                if(listener != null && !activity.isFinishing() && listener != null){
                    listener.hideLoading();
                }

                final Map<String, Object> action_result_params = new HashMap<String, Object>();
                action_result_params.put("account", loginRequest.userId + "");
                action_result_params.put("login_method", "facebook");
                action_result_params.put("is_success", "fail");
            }
        });
    }

    /**
     * The Facebook SDK result reaches the login callback only through this forward. Before the
     * first Facebook attempt, callbackManager is null and nothing is forwarded.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogHelper.logDebug(TAG, "onActivityResult()");

        super.onActivityResult(requestCode, resultCode, data);
        if (callbackManager != null){
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    // Holds audience, permissions and login behaviour for the Facebook login.
    static class FacebookLoginConfig{
        /**
         * Defaults are the friends audience, no permissions, no authorization type, and native
         * login with fallback.
         */
        private DefaultAudience audience = DefaultAudience.FRIENDS;
        private List<String> permissions = Collections.emptyList();
        private LoginAuthorizationType authType = null;
        private LoginBehavior behavior = LoginBehavior.NATIVE_WITH_FALLBACK;

        public void setAudience(DefaultAudience audience) {
            this.audience = audience;
        }

        public DefaultAudience getAudience() {
            return audience;
        }

        /**
         * Read and publish permissions exclude each other on one config: each setter throws once
         * the other type has been set.
         */
        public void setReadPermissions(List<String> permissions) {
            if (LoginAuthorizationType.PUBLISH.equals(authType)) {
                throw new UnsupportedOperationException(
                        "Cannot call setReadPermissions after setPublishPermissions " +
                                "has been called.");
            }
            this.permissions = permissions;
            authType = LoginAuthorizationType.READ;
        }

        public void setPublishPermissions(List<String> permissions) {
            if (LoginAuthorizationType.READ.equals(authType)) {
                throw new UnsupportedOperationException(
                        "Cannot call setPublishPermissions after setReadPermissions " +
                                "has been called.");
            }
            // Publish permissions must be non-empty, while read permissions have no such check.
            if (Utility.isNullOrEmpty(permissions)) {
                throw new IllegalArgumentException(
                        "Permissions for publish actions cannot be null or empty.");
            }
            this.permissions = permissions;
            authType = LoginAuthorizationType.PUBLISH;
        }

        List<String> getPermissions() {
            return permissions;
        }

        /**
         * After a reset either permission type may be set next; note that permissions becomes
         * null, not an empty list.
         */
        public void clearPermissions() {
            permissions = null;
            authType = null;
        }

        public void setBehavior(LoginBehavior behavior) {
            this.behavior = behavior;
        }

        public LoginBehavior getBehavior() {
            return behavior;
        }
    }

    /**
     * Time of the Facebook tap in milliseconds; FacebookLoginTask measures its report durations
     * from it.
     */
    long startTime;
    /**
     * One config per fragment; createLoginManager copies its audience and behavior onto the shared
     * LoginManager.
     */
    private FacebookLoginConfig loginConfig = new FacebookLoginConfig();

    /**
     * LoginManager is a singleton, so each call re-applies this fragment's audience and behavior
     * before use.
     */
    protected LoginManager createLoginManager() {
        LoginManager loginManager = LoginManager.getInstance();

        loginManager.setDefaultAudience(getDefaultAudience());
        loginManager.setLoginBehavior(getLoginBehavior());

        return loginManager;
    }

    /**
     * These setters change only the config; they take effect on the next createLoginManager call.
     */
    public void setDefaultAudience(DefaultAudience defaultAudience) {
        loginConfig.setAudience(defaultAudience);
    }

    public DefaultAudience getDefaultAudience() {
        return loginConfig.getAudience();
    }

    public void setLoginBehavior(LoginBehavior loginBehavior) {
        loginConfig.setBehavior(loginBehavior);
    }

    public LoginBehavior getLoginBehavior() {
        return loginConfig.getBehavior();
    }
}
