/*
 * Runs the startup screen: it stores deep-link table parameters and deferred app-link data, sizes
 * the logo from the screen size, and starts domain refresh, upgrade service and a background login
 * check. Once dangerous permissions are granted (polled through MSG_PERMISSION_CHECK on API 23+),
 * startAppFlow shows a downloaded start picture for 3 s or moves straight on. proceedToForward
 * then posts MSG_FORWARD one second later, and forwardToMain opens MainActivity. While
 * UpgradeService reports a forced update, both steps set pendingForward instead, and onResume
 * retries them. All timed steps run on the main-thread handler, which onDestroy drains.
 */
package com.mirilia.views.activity.login;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.facebook.FacebookSdk;
import com.facebook.applinks.AppLinkData;
import com.mirilia.account.DeclineReasonManager;
import com.mirilia.account.LocationManager2;
import com.mirilia.activity.R;
import com.mirilia.application.AppApplication;
import com.mirilia.constant.CSConstants;
import com.mirilia.me.utils.StatusBarUtils;
import com.mirilia.model.Account;
import com.mirilia.model.Domain;
import com.mirilia.model.food.TableConstant;
import com.mirilia.model.jsonentity.DomainList;
import com.mirilia.provider.DomainDbService;
import com.mirilia.provider.FeedDbService;
import com.mirilia.provider.ResourceDBService;
import com.mirilia.service.UpgradeService;
import com.mirilia.utils.AppUtils;
import com.mirilia.utils.PingUtil;
import com.mirilia.utils.ThreadUtils;
import com.mirilia.utils.config.DomainCache;
import com.mirilia.utils.config.NetworkManager;
import com.mirilia.utils.log.LogHelper;
import com.mirilia.utils.text.SharedPrefs;
import com.mirilia.utils.text.StringUtils;
import com.mirilia.views.activity.MainActivity;
import com.mirilia.views.activity.base.MangerActivity;
import com.mirilia.views.common.dialog.FacebookLoadingDialog;
import com.mirilia.views.custom_views.ResourceInfo;
import com.mirilia.views.fragments.GuideZeroFragment;
import com.mirilia.webservice.task.AddressBookDoc;
import com.mirilia.webservice.task.CheckNoArgTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class FeedLoginAnim extends MangerActivity{
    private static final String TAG = "FeedLoginAnim";
    /**
     * Logo height in pixels, computed in onCreate and reused as the slide distance for the slogan
     * animation.
     */
    private int logoHeight;
    /**
     * The four message codes handled by handler; the constant values must stay distinct because
     * handleMessage dispatches on them.
     */
    private final int MSG_FORWARD = 1;
    private final int MSG_SLOGAN_ANIM = 2;
    private final int MSG_PERMISSION_CHECK = 3;
    private final int MSG_UPGRADE_CHECK = 4;
    private AppApplication app;
    private FacebookLoadingDialog progressDialog;
    private LoginInitializer loginManager;
    private Bitmap startPicBitmap;
    /**
     * Set by proceedToForward from hasLoggedInUser just before the forward is scheduled.
     */
    private boolean loggedIn = false;
    /**
     * Written on the main thread by StartupLoginTask.onLoginResult with the outcome of checkLogin,
     * and read by the timer task in the same class.
     */
    boolean loginSuccess;
    private DomainDbService domainProvider;
    private PermissionDialog permissionDialog;
    /**
     * True when a forward was blocked by a forced update; onResume consumes it and calls
     * proceedToForward again.
     */
    private boolean pendingForward;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Resets the stored selection position to 0 on every cold start of this screen.
        SharedPrefs.putInt(this, "rmsselectposition", 0);
        FacebookSdk.sdkInitialize(this);//FaceBook开发者 添加并在你可能从 Facebook 登录或应用邀请接收到一个深层次链接的每个 Activity 中调用该方法
        FacebookSdk.setIsDebugEnabled(true);
        setContentView(R.layout.feed_login_anim);

        // 获取启动图进入餐桌的参数
        Intent intent = getIntent();
        String action = intent.getAction();
        Uri data = intent.getData();

        if(Intent.ACTION_VIEW.equals(action) && data.toString().contains("mirilia://order")){
            TableConstant.setMerchantid(data.getQueryParameter("merchantid"));
            TableConstant.setRestaurantid(data.getQueryParameter("restaurantid"));
            TableConstant.setResttableid(data.getQueryParameter("resttableid"));
            TableConstant.setTableno(data.getQueryParameter("tableno"));
            SharedPrefs.putString(FeedLoginAnim.this, "foodTable",data.getQueryParameter("tableno"));
        }else{
            // Any other launch clears foodTable to an empty string, so an earlier table link does
            // not carry over.
            SharedPrefs.putString(FeedLoginAnim.this, "foodTable","");
        }
        System.out.println("H5------------------->data " + data);
        // The callback runs when the deferred app link is resolved; only a link with a target URI
        // stores its goodsId query value under product_Detail_goodsId.
        AppLinkData.fetchDeferredAppLinkData(this,
                new AppLinkData.CompletionHandler() {
                    @Override
                    public void onDeferredAppLinkDataFetched(AppLinkData appLinkData) {
                        if (appLinkData != null) {
                            android.net.Uri targetUri = appLinkData.getTargetUri();
                            if (targetUri != null) {
                                String goodsId =targetUri.getQueryParameter("goodsId");
                                SharedPrefs.putString(FeedLoginAnim.this, "product_Detail_goodsId", goodsId);
                            }
                        }
                    }
                });
        StatusBarUtils.applyStatusBar(this);
        DisplayMetrics dm = new DisplayMetrics();
        this.app = (AppApplication) getApplication();
        domainProvider = DomainDbService.getInstance(getApplicationContext());
        ((WindowManager) app.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
        CSConstants.height = dm.heightPixels;
        CSConstants.width = dm.widthPixels;
        // 修改logo
        ImageView logo = (ImageView) findViewById(R.id.start_Img);
        // Logo size is a fixed fraction of the screen, e.g. a 1080x1920 display gives height
        // (int)(0.04753521*1920)=91 and width (int)(0.6026667*1080)=650 pixels.
        logoHeight = (int) (0.04753521f * CSConstants.height);
        int logoWidth = (int) (0.6026667f * CSConstants.width);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(logoWidth, logoHeight);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        logo.setLayoutParams(lp);
        // open app after permissions checked
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // isPermissionsAllowed comes from the base activity; if anything is missing, the check
            // is re-run through the handler after 500 ms instead of starting the flow now.
            if (isPermissionsAllowed()) {
                startAppFlow();
            } else {
                handler.sendEmptyMessageDelayed(MSG_PERMISSION_CHECK, 500);
            }
        } else {
            // 打开启动图
            startAppFlow();
        }
        AppUtils.toggleSoundSwitch(this);
        SharedPreferences prefs = getSharedPreferences("HasDoKissOrLove", Context.MODE_PRIVATE);
        // First-run flag: it is set and committed before the feeds are cleared, so the clearing
        // happens at most once while this preference file exists.
        if (prefs.getBoolean("has", false) == false) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("has", true);
            editor.commit();
            final AppApplication app = AppApplication.getInstance(getApplication());
            final AddressBookDoc doc = app.getAddressBookDoc();
            if (doc != null) {
                final int uid = doc.getCurrentUid();
                if (uid > 0) {
                    // clear feeds
                    Thread t = new Thread(new Runnable() {

                        public void run() {
                            FeedDbService feedProvider = FeedDbService.getInstance(uid, getApplicationContext());
                            feedProvider.deleteAllFeeds();
                        }
                    });
                    t.start();
                }
            }
        }
        // 获取到的域名列表放在缓存中
        DomainCache.setDomains(domainProvider.getAllDomains());
        NetworkManager nm = NetworkManager.getInstance();
        if (nm != null) {
            nm.selectBestDomain();
        }
        // CheckNoArgTask reports back through upgradeHandler, which refreshes the domain table
        // when it gets a message with what 1.
        CheckNoArgTask task = new CheckNoArgTask(upgradeHandler);
        task.start();
        // 把分辨率存起来
        saveResolution(dm.widthPixels, dm.heightPixels);
        // 添加数据
        CSConstants.mccs = app.getResources().getStringArray(R.array.mcc_items);
        LogHelper.logDebug(TAG, "FeedLoginAnim  start app mark 6");
        loginManager = new LoginInitializer(this);
        LogHelper.logDebug(TAG, "FeedLoginAnim  start app mark 7");
        com.mirilia.utils.version.AppUtils.loadVersionCode(this);
        LogHelper.logDebug(TAG, "FeedLoginAnim  start app mark 9");

        // Passing a String[] keeps the varargs array's runtime type String[], which lets
        // doInBackground cast params back to String[].
        StartupLoginTask ais = new StartupLoginTask();
        ais.execute(new String[0]);
        LogHelper.logDebug(TAG, "FeedLoginAnim  start app mark 10");

        Intent serviceIntent = new Intent(this, UpgradeService.class);
        serviceIntent.putExtra("upgrade_mode", 2);
        serviceIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The force-update flag is reset before the service starts, so a value left over from an
        // earlier run cannot block forwardToMain; the service may set it again.
        UpgradeService.setForceUpdate(false);
        startService(serviceIntent);
        // The dialog is created up front so that showPermissionDialog normally finds it ready.
        createPermissionDialog();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The pending flag is cleared first; proceedToForward sets it again if still blocked.
        if (!UpgradeService.isForceUpdate() && pendingForward) {
            pendingForward = false;
            proceedToForward();
        }

        Intent intent = getIntent();
        String action = intent.getAction();
        if (Intent.ACTION_VIEW.equals(action)) {
            String data = intent.getData().toString();
            if (data.equals("mirilia://paylaterRepay")) {
                SharedPrefs.putBoolean(this, "paylaterRepay" , true);
            }
        } else {
            SharedPrefs.putBoolean(this, "paylaterRepay" , false);
        }
    }

    /**
     * Initialises logging, decline reasons and location, then waits 3 s when a start picture is
     * shown so it stays visible; otherwise it continues at once.
     */
    private void startAppFlow() {
        initComponents();
        if (showStartPicture()) {
            handler.sendEmptyMessageDelayed(MSG_UPGRADE_CHECK, 3000);
        } else {
            proceedToForward();
        }
    }

    private boolean hasLoggedInUser() {
        AppApplication app = AppApplication.getInstance(this);
        AddressBookDoc doc = app.getAddressBookDoc();
        // A user counts as logged in only when the address book exists and its current contact has
        // a uid above 0.
        return doc != null && doc.getCurrentContact() != null && doc.getCurrentContact().getUid() > 0;
    }

    private boolean showStartPicture() {
        boolean showed = false;
        // Resources are looked up with the current time in seconds, so only a start picture active
        // now is returned.
        long timestamp = System.currentTimeMillis() / 1000;
        ResourceDBService resourceProvider = ResourceDBService.getInstance(getApplicationContext());
        ResourceInfo resourceInfo = resourceProvider.getActiveResourceByType(CSConstants.RESOURCE_TYPE_START_PIC, timestamp);
        if (resourceInfo != null) {
            LogHelper.logDebug(TAG, "setBackgroud1 ");
            File dir = AppUtils.getMiriliaDir(this, "start_pic_dir");
            // The picture file is named after the resource id inside start_pic_dir; a missing or
            // zero-length file means the download is not finished, and the method returns false.
            File f = new File(dir, String.valueOf(resourceInfo.getResId()));
            LogHelper.logDebug(TAG, "path " + f.getAbsolutePath());
            if (!f.exists()) {
                // not downloaded yet
                showed = false;
            } else {
                long size = f.length();
                if (size > 0) {
                    LogHelper.logDebug(TAG, "setBackgroud2 ");
                    try {
                        InputStream is = new FileInputStream(f);
                        // The decoded bitmap is kept in a field so onDestroy can recycle it.
                        startPicBitmap = BitmapFactory.decodeStream(is, null, null);
                        try {
                            is.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        ImageView startPicView = (ImageView) findViewById(R.id.start_ad_img);
                        if (startPicView != null) {
                            startPicView.setImageBitmap(startPicBitmap);
                            View v = findViewById(R.id.start_Img_lyt);
                            // The logo layout is hidden so that only the start picture shows.
                            v.setVisibility(View.INVISIBLE);
                            showed = true;
                        } else {
                            showed = false;
                        }
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        showed = false;
                    }
                }

            }
        }
        return showed;
    }

    /**
     * Left empty so a partial grant triggers no action of its own; the flow continues through
     * onPermissionsChecked and onRequestPermissionsResult.
     */
    @Override
    protected void onNotAllPermissionsAllowed() {
    }

    protected void onPermissionsChecked() {
        // A non-null list from the base activity means some permissions are still missing and are
        // requested again; null means all are granted, and the permission dialog is closed before
        // the app flow starts.
        ArrayList<String> notAllowedDangerousPermissions = getNotAllowedPermissions();
        if (notAllowedDangerousPermissions != null) {
            requestNeededButNotAllowedPermissions(notAllowedDangerousPermissions);
        } else {

            if (permissionDialog != null && permissionDialog.isShowing()) {
                permissionDialog.dismiss();
            }
            // 打开启动图
            startAppFlow();
        }
    }

    /**
     * Opens the system application settings and finishes this screen, so the user comes back
     * through a fresh launch.
     */
    protected void openAppSettings() {
        Intent intent = new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
        startActivity(intent);
        finish();
    }

    private void showPermissionDialog(ArrayList<String> notAllowed) {
        // Recreates the dialog if needed and shows it only when it is not already showing, which
        // avoids stacking it on repeated denials.
        if (permissionDialog == null) {
            createPermissionDialog();
        }

        if (permissionDialog != null) {
            if (!permissionDialog.isShowing()) {
                permissionDialog.show();
            }
        }
    }

    private void createPermissionDialog() {
        permissionDialog = new PermissionDialog(this);
        // The dialog can't be dismissed by touch or back, so the user must choose allow or cancel.
        permissionDialog.setCanceledOnTouchOutside(false);
        permissionDialog.setCancelable(false);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request code 1 is handled here; if any result is PERMISSION_DENIED the dialog is shown,
        // otherwise onPermissionsChecked runs. Other codes go to the base class.
        switch (requestCode) {
            case 1:
                boolean granted = true;
                ArrayList<String> notGrantedPermissions = new ArrayList<String>();
                int i = 0;
                for (int grantResult : grantResults) {
                    if (grantResult == PackageManager.PERMISSION_DENIED) {
                        granted = false;
                        notGrantedPermissions.add(permissions[i]);
                        i++;
                    }
                }
                if (granted == false) {
                    showPermissionDialog(notGrantedPermissions);
                } else {
                    onPermissionsChecked();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    /**
     * A static nested class holding the activity through a WeakReference, so the dialog keeps no
     * strong reference to the activity and clicks do nothing once it is gone.
     */
    private static class PermissionDialog extends Dialog implements View.OnClickListener {

        private WeakReference<FeedLoginAnim> activityRef;

        public PermissionDialog(FeedLoginAnim activity) {
            super(activity, R.style.exit_dialog_style);
            activityRef = new WeakReference<FeedLoginAnim>(activity);
            setContentView(R.layout.request_permission_dialog_layout);
            findViewById(R.id.request_permission_cancel).setOnClickListener(this);
            findViewById(R.id.request_permission_allow).setOnClickListener(this);
            Window win = getWindow();
            WindowManager.LayoutParams lp = win.getAttributes();
            win.setBackgroundDrawableResource(R.color.translucent);
            // Widens the window to the full screen width with content height on a translucent
            // background.
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            win.setAttributes(lp);
        }

        @Override
        public void onClick(View v) {
            FeedLoginAnim activity = activityRef.get();

            if (activity != null) {
                int id = v.getId();
                // Allow sends the user to the app settings, and cancel finishes the activity; both
                // dismiss the dialog first.
                if (id == R.id.request_permission_allow) {
                    dismiss();
                    activity.openAppSettings();
                } else if (id == R.id.request_permission_cancel) {
                    dismiss();
                    activity.finish();
                }
            }
        }
    }

    /**
     * 保存分辨率
     *
     * @param x
     *            分辨率宽
     * @param y
     *            分辨率高
     */
    private void saveResolution(int x, int y) {
        // The resolution is written to the "mirilia" preferences under its own x and y keys, and
        // commit() writes synchronously.
        SharedPreferences sharedPre = getSharedPreferences("mirilia", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPre.edit();
        editor.putInt("resolution_ratio_x", x);
        editor.putInt("resolution_ratio_y", y);
        editor.commit();
    }

    /**
     * Created during construction on the main thread, so messages run on the UI thread; onDestroy
     * removes all pending messages so no delayed forward fires after destruction.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_FORWARD:
                    forwardToMain();
                    break;
                case MSG_SLOGAN_ANIM:
                    slideSlogan(msg.arg1, msg.arg2);
                    break;
                case MSG_PERMISSION_CHECK:
                    onPermissionsChecked();
                    break;
                case MSG_UPGRADE_CHECK:
                    proceedToForward();
                    break;
            }
        }
    };

    private void forwardToMain() {
        // Checked again at delivery time because the upgrade service can report a forced update
        // during the one-second delay; in that case onResume resumes the flow later.
        if (UpgradeService.isForceUpdate()) {
            pendingForward = true;
        } else {
            LogHelper.logDebug(TAG, "forward()");
            Intent intent = new Intent(FeedLoginAnim.this, MainActivity.class);
            startActivity(intent);
            finish();
            // The transition override is applied right after startActivity and finish so
            // MainActivity slides in from the right.
            overridePendingTransition(R.anim.push_right_in_faster, R.anim.push_right_out_faster);
        }
    }

    private void initComponents() {
        LogHelper.enableLogging(this);
        DeclineReasonManager.getInstance().init(this.getApplication());
        LocationManager2.getInstance().requestAddress();
    }

    private void proceedToForward() {
        // Also entered from onResume after pendingForward is cleared; if the update is still
        // forced, the flag is set again.
        if (UpgradeService.isForceUpdate()) {
            pendingForward = true;
        } else {
            loggedIn = hasLoggedInUser();
            startBackgroundTask();
            // The one-second delay gives the background schedule time to start before MainActivity
            // opens.
            handler.sendEmptyMessageDelayed(MSG_FORWARD, 1000);
        }
    }

    private void startBackgroundTask() {
        try {
            // Any exception while starting the scheduled background task is swallowed, so the
            // forward still gets posted.
            AppApplication application = ((AppApplication) getApplication());
            application.startScheduleBackgroundTask();
        } catch (Exception e) {
        }
    }

    /**
     * Adds the guide fragment at once and starts the slogan slide 550 ms later, with the logo
     * height passed as arg2.
     */
    private void showLoginAfterDelay() {
        gotoLogin2();
        Message m = handler.obtainMessage(MSG_SLOGAN_ANIM);
        m.arg1 = 0;
        m.arg2 = logoHeight;
        handler.sendMessageDelayed(m, 550);

    }

    private void slideSlogan(int dx, int dy) {
        LinearLayout slogan = (LinearLayout) findViewById(R.id.start_Slogan);
        ImageView logo = (ImageView) findViewById(R.id.start_Img);
        // Moves the slogan up by twice dy over 800 ms, e.g. dy=91 gives a 182-pixel rise;
        // setFillAfter keeps it at the end position.
        TranslateAnimation at = new TranslateAnimation(0, 0, 0, -dy * 2);
        at.setDuration(800);
        at.setFillAfter(true);
        slogan.startAnimation(at);
    }

    @SuppressLint("NewApi")
    private void gotoLogin2() {
        LogHelper.logDebug(TAG, "gotoLogin()");
        android.app.FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        GuideZeroFragment infoFragment = GuideZeroFragment.newInstance(R.layout.guide_zero);
        // The fragment drives the loading dialog through this listener; a new dialog is created
        // for each showLoading, and neither show nor dismiss runs while the activity is finishing.
        infoFragment.setListener(new GuideZeroFragment.LoadingListener() {

            @Override
            public void showLoading() {
                progressDialog = new FacebookLoadingDialog(FeedLoginAnim.this);
                progressDialog.setCancelable(false);
                if (!isFinishing()) {
                    progressDialog.show();
                }
            }

            @Override
            public void hideLoading() {
                if (!isFinishing()) {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                }
            }
        });
        if (!isFinishing() || !isDestroyed()) {
            ft.add(R.id.fragment_container, infoFragment);
            // commitAllowingStateLoss lets the add go through even after the state has been saved,
            // where commit() would throw.
            ft.commitAllowingStateLoss();
        }
    }

    @Override
    protected void onDestroy() {
        // The start picture bitmap is recycled only here, once the activity is being destroyed.
        if (startPicBitmap != null) {
            startPicBitmap.recycle();
            startPicBitmap = null;
            LogHelper.logDebug(TAG, "onDestroy 1");
        }
        LogHelper.logDebug(TAG, "onDestroy 2");
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private Handler upgradeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1: {
                    // msg.obj carries the DomainList from CheckNoArgTask; the database work runs
                    // in the background because it would block the UI thread.
                    final DomainList list = (DomainList) msg.obj;
                    ThreadUtils.runInBackground(new Runnable() {

                        @Override
                        public void run() {
                            // The table is only rewritten when the list reports a count of exactly
                            // 1. The cache is replaced first, then the table is emptied and
                            // refilled from the cache, and finally the speed test runs on the new
                            // nodes.
                            if (list != null && list.getCount() == 1) {

                                // 2.更新数据库
                                DomainCache.setDomains(list.getDomains());
                                domainProvider.deleteAllDomains();// 删除数据
                                for (int i = 0; i < DomainCache.getDomains().size(); i++) {
                                    domainProvider.saveDomain(DomainCache.getDomains().get(i));// 添加数据
                                }
                                // 3.节点网速测试
                                PingUtil.speedTest2(getApplicationContext());
                            }
                        }
                    });

                    break;
                }
            }
        }
    };

    private class StartupLoginTask extends AsyncTask<Object, Object, Object> {
        Account account = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Object... params) {
            // Runs on a worker thread; the String[] cast relies on execute being called with a
            // String[] in onCreate.
            Boolean ret = checkLogin((String[]) params);
            return ret;
        }

        @Override
        protected void onPostExecute(Object ret) {
            onLoginResult((Boolean) ret);
        }

        protected Boolean checkLogin(String... params) {
            LogHelper.logDebug(TAG, "FeedLoginAnim  start app mark 11");
            account = AppUtils.loadAccount(FeedLoginAnim.this);
            LogHelper.logDebug(TAG, "FeedLoginAnim  start app mark 12");
            // A stored account counts only with a nonzero id and a non-empty email, and even then
            // the result is whatever initAddressBook returns.
            boolean logon = (account != null && account.getAccountId() != 0 && !StringUtils.isEmpty(account.getEmail()));
            if (logon) {
                logon = loginManager.initAddressBook(true, false);
                LogHelper.logDebug(TAG, "FeedLoginAnim  start app mark 13");
            }
            return logon;
        }

        protected void onLoginResult(Boolean result) {
            // Runs on the main thread after doInBackground, so loginSuccess is written on the UI
            // thread.
            loginSuccess = result;
            final Timer timer = new Timer();
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    timer.cancel();
                    if (loginSuccess) {
                        handler.sendEmptyMessage(MSG_FORWARD);
                        LogHelper.logInfo(TAG, "FeedLoginAnim  start app mark 18 forward" + loginSuccess);
                    }
                }
            };
            timer.cancel();
        }
    }
}
