/*
 * Hosts a web form for adding or editing a bank card and relays its outcome to native code.
 * onCreate binds and configures the views, reads the extras, then loadBankPage builds the edit URL
 * from the server address, card id and country name, syncs cookies and loads it. The page talks
 * back through BankJsInterface calls, navigation to the two custom-scheme fields caught in the
 * WebViewClient, and JavaScript alerts, and these post messages to messageHandler or
 * activityHandler so views are touched on the main thread. The toolbar's right button offers
 * unbinding, which calls the web service on a QueryThread and routes its Result through
 * WeakActivityHandler.
 */
package com.mirilia.views.web.gold;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.mirilia.activity.R;
import com.mirilia.application.AppApplication;
import com.mirilia.callback.CookieManager2;
import com.mirilia.callback.RequestCallback;
import com.mirilia.callback.ResponseData;
import com.mirilia.account.CardManager;
import com.mirilia.model.common.Country;
import com.mirilia.model.shop.Business;
import com.mirilia.utils.device.NetworkUtils;
import com.mirilia.utils.config.DomainCache;
import com.mirilia.utils.log.LogHelper;
import com.mirilia.views.activity.base.BaseImageLoadActivity;
import com.mirilia.views.common.dialog.CardMenuDialog;
import com.mirilia.views.common.dialog2.LoadingIndicator;
import com.mirilia.views.common.toolbar.AppToolbar;
import com.mirilia.views.common.util.ToastUtils;
import com.mirilia.views.web.WebViewActivity;
import com.mirilia.webservice.ProducerWebService;
import com.zhy.autolayout.AutoRelativeLayout;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * webview类
 */
public class EditBankCardWebActivity extends BaseImageLoadActivity implements View.OnClickListener, RequestCallback {
    private static final String TAG = "EditBankCardWebActivity";
    //页面消息
    private final int codeOne = 1, codeTwo = 2, codeThree = 3, codeFour = 4, codeFive = 5, codeSix = 6;

    //需要传入的参数：国家ID，是添加卡，还是编辑卡（需要传入卡ID，编辑时）

    private WebView webView;//网页视图
    private ImageView networkErrorIcon;
    //请求网络回调
    private static final int CODE_100 = 100;
    private static final int CODE_300 = 300;
    private static final int CODE_400 = 400;
    private static final int CODE_500 = 500;
    //网络出错
    private static final int CODE_600 = 600;
    /**
     * CODE_600 and CODE_700 are posted to activityHandler by the WebViewClient;
     * WeakActivityHandler's switch acts only on what values 0 and 1, and every message hides the
     * loading indicator.
     */
    private static final int CODE_700 = 700;

    /**
     * When empty, loadBankPage adds no id parameter; it is also the id sent by the unbind request.
     */
    private String debitId;
    private Handler activityHandler;
    /**
     * URLs starting with this prefix are not loaded; they are posted to activityHandler as
     * CODE_700 with the URL as obj.
     */
    private String bizUrlPrefix = "mirilia://passfeedbusiness.com";
    /**
     * Navigation to exactly this URL, ignoring case, posts what 1, which WeakActivityHandler turns
     * into exitPage.
     */
    private String closePageUrl = "mirilia://closepage";
    /**
     * Main-thread receiver for the codeOne to codeSix messages, posted mainly by BankJsInterface,
     * whose methods run off the UI thread.
     */
    private Handler messageHandler;
    private AppToolbar toolbar;
    /**
     * 0 when launched by startActivity; a non-zero value makes closeWebPage set RESULT_OK.
     */
    private int requestCode;
    private String countryName;
    /**
     * When non-null, its name takes precedence over countryName in loadBankPage.
     */
    private Country country;
    private ProgressBar progressBar;
    private CardMenuDialog disbindDialog;
    private LoadingIndicator loadingIndicator;
    private AutoRelativeLayout netErrorLayout;

    private AlertDialog alertDialog;
    private View netErrorView;
    private Business business;
    private ImageView errorImage;

    /**
     * Edit entry point: passes the card id and a Serializable Country; requestCode stays 0, so no
     * result is set on close.
     */
    public static void startActivity(
            Context context,
            String debitId /*确定编辑的卡*/,
            Country country /*国家ID*/) {
        Intent bankIntent = new Intent(context, EditBankCardWebActivity.class);
        bankIntent.putExtra("debitId", debitId);
        bankIntent.putExtra("country", country);
        context.startActivity(bankIntent);
    }

    /**
     * Result entry point: the request code is also put in the extras so the activity can read it
     * back and set a result.
     */
    public static void startActivityForResult(Activity activity, String CountryName,
                                              int requestCode) {
        Intent intent = new Intent(activity, EditBankCardWebActivity.class);
        intent.putExtra("countryName", CountryName);
        intent.putExtra("requestCode", requestCode);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gold_web_edit_bank_card);

        // initViews runs before the extras below are read, so code inside it sees requestCode 0;
        // the toolbar listener reads requestCode later, at click time.
        initViews();
        Intent intent = getIntent();
        debitId = intent.getStringExtra("debitId");
        country = (Country) intent.getSerializableExtra("country");
        countryName = intent.getStringExtra("countryName");
        requestCode = intent.getIntExtra("requestCode", 0);
        // Created without a Looper argument, so it binds to the thread running onCreate, the main
        // thread.
        messageHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {

                //注：关闭网页之前最好先设置setVisibility(View.GONE)，否则你在关闭页面了，他还停留。
                if (msg.what == codeOne) {
                    //关闭界面
                    webView.setVisibility(View.GONE);
                    // Hiding the WebView and emptying the decor view keeps the page off screen
                    // while closing; a failure here is only printed so closeWebPage still runs.
                    try {
                        ((ViewGroup) getWindow().getDecorView()).removeAllViews();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    closeWebPage();
                }
                if (msg.what == codeTwo) {
                    //进入网络错误界面
                    findViewById(R.id.activity_edit_receive_money_card__web_net_err_lyt).setVisibility(View.VISIBLE);
                }
                // obj is the BankResult built in setBank.
                if (msg.what == codeFour) {
                    //获取返回的结果界面
                    BankResult bankResult = (BankResult) msg.obj;
                    handleBankResult(bankResult);
                }
                if (msg.what == codeFive) {
                    //清除历史记录
                    webView.clearHistory();
                }
                // Closes through closeWebPage without the view cleanup done for codeOne.
                if (msg.what == codeSix) {
                    closeWebPage();
                }
            }
        };
        // Holds the activity only weakly, so a reply from QueryThread that arrives after the
        // activity is collected is dropped.
        activityHandler = new WeakActivityHandler(this);

        loadBankPage();
    }

    private void initViews() {
        networkErrorIcon = (ImageView) findViewById(R.id.error_image);
        Glide.with(this).load(Integer.valueOf(R.drawable.network_error_gif)).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(networkErrorIcon);
        errorImage = (ImageView) findViewById(R.id.iv_public_network_error_icon);
        // Both error views get the same GIF, since either may be revealed: netErrorLayout when
        // offline at load time, netErrorView on a main-frame load error.
        Glide.with(this).load(Integer.valueOf(R.drawable.network_error_gif)).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(errorImage);

        toolbar = (AppToolbar) findViewById(R.id.toolbar_activity_gold_edit_bank_card);
        if (requestCode == 5485) {
        }
        //返回和关闭
        toolbar.setToolbarListener(new AppToolbar.ToolbarListener() {
            @Override
            public void onBackClick() {
                onBackPressed();
            }

            @Override
            public void onRightClick() {
                // Unbinding is offered for every requestCode except 5485; the dialog is created on
                // first use and reused.
                if (requestCode != 5485) {
                    if (disbindDialog == null) {
                        disbindDialog = new CardMenuDialog(EditBankCardWebActivity.this, new DisbindClickListener());
                    }
                    disbindDialog.show();
                }
            }

            @Override
            public void onTitleClick() {

            }
        });

        progressBar = (ProgressBar) findViewById(R.id.web_progress_bar);


        netErrorView = findViewById(R.id.ic_public_network_error);
        netErrorLayout = (AutoRelativeLayout) findViewById(R.id.activity_edit_receive_money_card__web_net_err_lyt);

        webView = (WebView) findViewById(R.id.activity_edit_receive_money_card_web_webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);

        //设置userAgent
        WebViewActivity.setWebViewMiriliaAgent(webView);

        final BankJsInterface jsInterFace = new BankJsInterface(this);//核心代码addJavascriptInterface中的Object，即BankJsInterface实例对象
        webView.addJavascriptInterface(jsInterFace, "JSInterface");//安卓java代码和js代码交互用到了这段代码

        //需要先重写WebViewClient方法即同一窗口加载，不写其事件不会被调用
        webView.setWebViewClient(new WebViewClient() {
            //如果使用WebViewClient，主体会启动一个专门的应用管理浏览，如果不指定WebViewClient的话，默认会启动调用系统管理浏览。

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                //检查网络
                boolean isNetConnected = NetworkUtils.isNetworkConnected(EditBankCardWebActivity.this);
                // Connectivity is checked at every page start; offline, CODE_600 is posted and
                // super is skipped.
                if (!isNetConnected) {
                    activityHandler.sendEmptyMessage(CODE_600);
                    return;
                }

                // The same prefix test as shouldOverrideUrlLoading; a match is posted with the URL
                // as obj and super is skipped.
                if (!TextUtils.isEmpty(url) && url.startsWith(bizUrlPrefix)) {
                    Message handleResultMsg = activityHandler.obtainMessage(CODE_700);
                    handleResultMsg.obj = url;
                    handleResultMsg.sendToTarget();
                    return;
                } else {
                    super.onPageStarted(view, url, favicon);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true cancels the WebView's own load: empty and ordinary URLs return
                // false and load normally, while prefix URLs and closePageUrl return true after
                // posting their message.
                boolean rxToMsg = true;

                if (TextUtils.isEmpty(url)) {
                    rxToMsg = false;
                    return rxToMsg;
                }

                //不加载相关的网址，而是发送消息
                if (url.startsWith(bizUrlPrefix)) {
                    Message handleResultMsg = activityHandler.obtainMessage(CODE_700);
                    handleResultMsg.obj = url;
                    handleResultMsg.sendToTarget();
                    return rxToMsg;
                }

                //点击Back回到原生界面
                if (closePageUrl.equalsIgnoreCase(url)) {
                    activityHandler.sendEmptyMessage(1);
                } else {
                    rxToMsg = false;
                }

                return rxToMsg;
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);

                // Besides revealing netErrorView, the WebView is hidden, and onProgressChanged
                // will not show it again while netErrorView is visible.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && request.isForMainFrame()) {
                    int errorCode = error.getErrorCode();
                    if (errorCode == -2 || errorCode == -6 || errorCode == -8) {
                        netErrorView.setVisibility(View.VISIBLE);
                        webView.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);

                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    if (errorCode == -2 || errorCode == -6 || errorCode == -8) {
                        netErrorView.setVisibility(View.VISIBLE);
                        webView.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
                showOnReceivedSslErrorDialog(webView, sslErrorHandler, sslError);
            }
        });

        loadingIndicator = new LoadingIndicator(this);
        //网页加载设置的，即javascript分析
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // The toolbar title follows the loaded page's title.
                toolbar.getTitleView().setText(title);
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                LogHelper.logDebug(TAG, "onJsAlert::" + message);

                // Replaces the default alert with a dialog titled "Error"; OK calls
                // result.confirm() to resume the page's script, and returning true tells the
                // WebView the alert is handled.
                AlertDialog.Builder builder = new AlertDialog.Builder(EditBankCardWebActivity.this);
                builder.setTitle("Error");
                builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        result.confirm();
                    }
                });
                builder.setMessage(message);
                AlertDialog alertDialog = builder.create();
                // Not cancelable, so the only way out is OK, which always completes the JsResult.
                alertDialog.setCancelable(false);
                alertDialog.setCanceledOnTouchOutside(false);
                alertDialog.show();
                return true;
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The indicator is shown on every progress update and hidden only when progress
                // reaches 100.
                if (loadingIndicator != null) {
                    loadingIndicator.show();
                }

                //加载进度
                progressBar.setProgress(newProgress);
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                    if (loadingIndicator != null) {
                        loadingIndicator.hide();
                    }

                    // At 100 the WebView is made visible again unless a main-frame error left
                    // netErrorView showing.
                    if (webView != null && netErrorView.getVisibility() != View.VISIBLE) {
                        webView.setVisibility(View.VISIBLE);
                    }
                }
                super.onProgressChanged(view, newProgress);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Walks back through web history first; only with no history left does it close the page.
        if (webView.canGoBack()) {
            //回退返回上一页面
            webView.goBack();
        } else {
            closeWebPage();
        }
    }

    /**
     * Logs the result code; every posted BankResult, whatever its value, triggers a reload of
     * wallets and debit cards.
     */
    private void handleBankResult(BankResult bankResult) {
        //可参考试试EventBus或者MVP框架
        LogHelper.logDebug(TAG, "onJsInterface():" + bankResult.result);
        if (bankResult != null) {
            CardManager.getInstance().pullWallets();
            CardManager.getInstance().pullDebitCards();
        }
    }

    /**
     * Nulls webView after destroying it so onDestroy skips a second destroy, sets RESULT_OK only
     * for result launches, then closes through super.onBackPressed, bypassing the overridden back
     * handling.
     */
    private void closeWebPage() {
        if (webView != null) {
            webView.stopLoading();
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }

        if (requestCode != 0) {
            setResult(RESULT_OK);
        }

        super.onBackPressed();
    }

    private void loadBankPage() {
        AppApplication.getInstance(this).getAddressBookDoc().getCurrentUid();

        // Example: a Country named "Kenya" wins over countryName; with debitId "7" the URL becomes
        // <server>?s=/auth/bank/edit&id=7&country=Kenya, appended without encoding.
        String countryNameTemp = countryName;
        if (country != null) {
            countryNameTemp = country.getName();
        }
        String bankUrl = DomainCache.getActiveDomain().getServerUrl() + "?s=/auth/bank/edit";
        if (!TextUtils.isEmpty(debitId)) {
            bankUrl += "&id=" + debitId;
        }
        if (!TextUtils.isEmpty(countryNameTemp)) {
            bankUrl += "&country=" + countryNameTemp;
        }

        LogHelper.logDebug(TAG, bankUrl);

        boolean isNetConnected = NetworkUtils.isNetworkConnected(this);
        if (isNetConnected) {
            // Cookies are synced for bankUrl before loadUrl so the first request carries them.
            WebViewActivity.synchronousWebCookies(this, bankUrl, CookieManager2.buildCookieString());
            webView.loadUrl(bankUrl);
        } else {
            // Offline at start the page is never loaded; only netErrorLayout is shown.
            showNetErrorLayout();
        }
    }

    private void showNetErrorLayout() {
        netErrorLayout.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onDestroy() {

        // Already null if closeWebPage destroyed it.
        if (webView != null) {
            webView.stopLoading();
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }

        super.onDestroy();
    }

    @Override
    public void onStart(int code) {

    }

    /**
     * Network and parse failures from RequestCallback only hide the indicator.
     */
    @Override
    public void onNetErro(int code) {
        hideLoadingDialog();
    }

    private void hideLoadingDialog() {
        // Wrapped in runOnUiThread so it can be called from any thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (loadingIndicator != null) {
                    loadingIndicator.hide();
                }
            }
        });
    }

    @Override
    public void onDataParseErro(int code) {
        hideLoadingDialog();
    }

    @Override
    public void onSuccesful(int code, ResponseData<?> responseData) {

    }

    @Override
    public void onClick(View v) {
        v.getId();
    }

    /**
     * 进行卡解绑相关的操作
     * 通过接口解绑当前银行卡，并把结果发送给activityHandler
     */
    private void requestBankInfo() {
        // Called from QueryThread, off the main thread; the Result field becomes the message's
        // what, so 0 shows an error tip, 1 exits, and other values only hide the indicator. optInt
        // gives 0 when Result is missing.
        JSONObject result = ProducerWebService.removeUserDebit2(this, debitId);
        int resultId = result.optInt("Result");
        Message message = activityHandler.obtainMessage(resultId);
        message.obj = result;
        message.sendToTarget();
    }

    //异步处理线程
    class QueryThread extends Thread {
        @Override
        public void run() {
            requestBankInfo();
        }
    }

    //对应删除
    private static class WeakActivityHandler extends Handler {
        private WeakReference<EditBankCardWebActivity> activityRef;

        public WeakActivityHandler(EditBankCardWebActivity editBankCardWebActivity) {
            activityRef = new WeakReference<EditBankCardWebActivity>(editBankCardWebActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            // Drops the message if the activity is gone; otherwise the indicator is hidden before
            // any branch.
            EditBankCardWebActivity reference = activityRef.get();
            if (reference != null) {
                reference.hideLoadingDialog();

                switch (msg.what) {
                    case 0:
                        JSONObject result = (JSONObject) msg.obj;
                        //判断错误代码100，则显示有关联的账号，无法删除
                        reference.showErrorTip(result);
                        break;
                    case 1:
                        reference.exitPage();
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Only ErrorCode 100 shows a toast; any other code shows nothing further.
     */
    private void showErrorTip(JSONObject result) {
        if (result != null) {
            final int errcode = result.optInt("ErrorCode");
            if (errcode == 100) { // 卡绑定子业务，无法删除
                ToastUtils.showToast(this, R.string.disbind_tip_100);
            }
        }
    }

    /**
     * Finishes first, then asks CardManager to reload debit cards and wallets.
     */
    private void exitPage() {
        finish();
        CardManager.getInstance().pullDebitCards();
        CardManager.getInstance().pullWallets();
    }

    //处理解除卡
    class DisbindClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch (id) {
                case R.id.disbind_button:
                    disbindDialog.dismiss();

                    // Unbinding starts only when online; offline, the dialog closes and nothing
                    // else happens.
                    boolean isNetConnected = NetworkUtils.isNetworkConnected(EditBankCardWebActivity.this);
                    if (isNetConnected) {
                        if (loadingIndicator != null) {
                            loadingIndicator.show();
                        }
                        new QueryThread().start();
                    }
                    break;
                case R.id.cancel_button:
                    disbindDialog.dismiss();
                    break;
            }
        }
    }

    //和JS臭味方面进行交互
    private class BankResult {
        /**
         * The only field read back, filled by setBank.
         */
        int result;
    }

    /**
     * Registered as "JSInterface"; its methods run on a WebView thread, so each posts to
     * messageHandler instead of touching views. The stored context is not read by the methods
     * shown.
     */
    public class BankJsInterface {
        Context context;

        /**
         * Instantiate the interface and set the context
         */
        BankJsInterface(Context c) {
            context = c;
        }

        @JavascriptInterface
        public void showDialogOne(String arg) {
            LogHelper.logDebug(TAG, "showDialogOne() " + arg);
        }

        /**
         * 网页回传银行卡设置结果，这里只解析其中的result字段
         *
         * @param arg
         */
        @JavascriptInterface
        public void setBank(String arg) {
            LogHelper.logDebug(TAG, "setBank()" + arg);

            if (!TextUtils.isEmpty(arg)) {
                try {
                    // The whole string is lower-cased first, so "Result" or "RESULT" also matches
                    // "result"; a missing key gives 0, and malformed JSON is only printed with no
                    // message sent.
                    JSONObject response = new JSONObject(arg.toLowerCase());//example:{"result":0}
                    BankResult bankResult = new BankResult();
                    bankResult.result = response.optInt("result");
                    Message handleResultMsg = messageHandler.obtainMessage(codeFour);
                    handleResultMsg.obj = bankResult;
                    handleResultMsg.sendToTarget();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Posted as codeFive so WebView.clearHistory runs on the main thread.
         */
        @JavascriptInterface
        public void clearHistory() {
            //清除历史信息
            messageHandler.obtainMessage(codeFive).sendToTarget();
        }

        /**
         * Posted as codeSix, which ends in closeWebPage.
         */
        @JavascriptInterface
        public void closePage() {
            //关闭页面
            messageHandler.obtainMessage(codeSix).sendToTarget();
        }
    }
}
