/*
 * Shows a web page for picking or entering a shop address and returns the chosen ShopAddressBean
 * to the caller. onCreate builds the page URL from the active domain, the source extra and the
 * current uid, then initViews, initToolbar and loadContent set up the screen and, when online,
 * configure and load the WebView. WebViewClient callbacks and the JavaScript bridge post codes to
 * the handler, which switches between the loading indicator, the web view and the network-error
 * view on the main thread. When the page reports result 1 through the bridge, the address is saved
 * through MallDbUtil and handed back via setResult before the activity finishes.
 */
package com.mirilia.views.web.mall;

import android.app.Activity;
import android.app.AlertDialog;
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
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.mirilia.activity.R;
import com.mirilia.application.AppApplication;
import com.mirilia.database.MallDbUtil;
import com.mirilia.model.mall.ShopAddressBean;
import com.mirilia.utils.AnalyticsLogger;
import com.mirilia.utils.BrowseHistoryRecorder;
import com.mirilia.utils.text.SharedPrefs;
import com.mirilia.utils.text.StringUtils;
import com.mirilia.utils.config.DomainCache;
import com.mirilia.utils.device.NetworkUtils;
import com.mirilia.utils.log.LogHelper;
import com.mirilia.views.activity.base.MangerActivity;
import com.mirilia.views.common.dialog2.LoadingIndicator;
import com.mirilia.views.common.toolbar.AppToolbar;
import com.mirilia.views.common.util.ToastUtils;

import org.json.JSONObject;

public class ShopAddressWebActivity extends MangerActivity implements View.OnClickListener {

    private static final String TAG = ShopAddressWebActivity.class.getSimpleName();

    // OnActivityResult 返回数据 Bundle 键值
    public static final String KEY_BUNDLE_ADDR_BEAN = "addrBean";
    // Intent 来源键值对
    private static final String SOURCE_KEY = "source";


    // Handler 消息状态标识
    private static final int MSG_ERROR = 0;
    private static final int MSG_FINISH = 1;
    private static final int MSG_LOAD_ERROR = 2;
    private static final int MSG_SHOW_WEB = 3;
    private static final int MSG_PAGE_ERROR = 4;
    private static final int MSG_LOADING = 5;

    /**
     * Each page start resets it. Only the connection-error callbacks set it to MSG_LOAD_ERROR,
     * and while it holds that value onPageFinished does not reveal the web view.
     */
    private static int sLoadState = MSG_PAGE_ERROR;

    private AppToolbar toolbar;
    private View networkErrorView;
    private LoadingIndicator loadingView;
    private ProgressBar progressBar;
    private ImageView errorIconView;
    private WebView webView;

    /**
     * Built once in onCreate, then recorded in browse history and loaded by initWebView.
     */
    private String url;
    /**
     * Written by WebJsBridge from the page's JSON. An empty value makes the bean fall back to the
     * stored "ProductSource" value.
     */
    private String source;
    /**
     * Filled by WebJsBridge before MSG_FINISH is sent, then returned by the handler. The
     * back-press path returns null instead.
     */
    private ShopAddressBean addressBean;


    /**
     * 启动Activity
     */
    public static void startActivityForResult(Activity activity, int requestCode, String source) {

        // Does nothing when activity is null or source is empty, so an activity launched this way
        // always carries a non-empty source extra.
        if (activity != null && !TextUtils.isEmpty(source)) {

            Intent intent = new Intent(activity, ShopAddressWebActivity.class);
            intent.putExtra(SOURCE_KEY, source);

            activity.startActivityForResult(intent, requestCode);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mall_web_shop_address_add);

        // Get source from Bundle.
        String mSource = getIntent().getExtras().getString(SOURCE_KEY);
        // getExtras() is null when the intent carries no extras, so onCreate relies on being
        // launched with the source extra. Example: source "cart" and uid 42 give the base URL plus
        // "?s=/auth/ecommerce/getaddr&source=cart&uid=42". An empty source, or a uid of 0 or less,
        // leaves that parameter out.
        url = DomainCache.getActiveDomain().getBaseUrl() + "?s=/auth/ecommerce/getaddr";

        if (!StringUtils.isEmpty(mSource))
            url += "&source=" + mSource;

        int uid = AppApplication.getInstance(this).getAddressBookDoc().getCurrentUid();
        if (uid > 0)
            url += "&uid=" + uid;

        LogHelper.logSafely(url);

        // initViews must run first, because initToolbar and loadContent use the view fields it
        // assigns.
        initViews();
        initToolbar();
        loadContent();

    }

    @Override
    public void onClick(View v) {
        v.getId();
    }

    @Override
    public void onBackPressed() {
        // Back still reports RESULT_OK, but with a null bean under KEY_BUNDLE_ADDR_BEAN, so
        // callers tell a cancel from a pick by the bean, not by the result code.
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putSerializable(KEY_BUNDLE_ADDR_BEAN, null);
        intent.putExtras(bundle);
        setResult(Activity.RESULT_OK, intent);
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    // 加载数据
    private void loadContent() {

        // Connectivity is checked once at open. When offline, the WebView is never configured or
        // loaded and only the network-error view is shown.
        if (NetworkUtils.isNetworkConnected(this)) {
            initWebView();

        } else {
            networkErrorView.setVisibility(View.VISIBLE);
            webView.setVisibility(View.GONE);
        }
    }

    private void initViews() {
        errorIconView = (ImageView) findViewById(R.id.iv_public_network_error_icon);
        // Glide plays the animated network-error image in the error icon and caches the source
        // data on disk.
        com.bumptech.glide.Glide.with(this).load(R.drawable.network_error_gif).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(errorIconView);

        toolbar = (AppToolbar) findViewById(R.id.ic_activity_mall_shop_addr_add);
        webView = (WebView) findViewById(R.id.webview_mall_shop_addr_add);
        networkErrorView = findViewById(R.id.layout_mall_ay_shop_addr_network_error);
        loadingView = new LoadingIndicator(this, R.id.layout_mall_ay_shop_addr_network_loading);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar_mall_shop_addr_add);

    }

    private void initToolbar() {

        // The toolbar back button goes through onBackPressed, so it returns the same null-bean
        // result as the system back key. Right and title taps do nothing.
        toolbar.setToolbarListener(new AppToolbar.ToolbarListener() {
            @Override
            public void onBackClick() {
                onBackPressed();
            }

            @Override
            public void onRightClick() {

            }

            @Override
            public void onTitleClick() {

            }
        });

    }

    // 初始化WebView控件
    private void initWebView() {

        // JavaScript must be enabled for the page to reach the bridge registered below.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.getSettings().setDefaultTextEncodingName("UTF-8");
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);

        // Pages reach WebJsBridge as window.wx, for example wx.actionFromJsWithParam(id, content).
        webView.addJavascriptInterface(new WebJsBridge(), "wx");

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Clearing the error flag at each page start stops a failure on an earlier page
                // from keeping this one hidden. MSG_LOADING hides the web view and the error view
                // and shows the loading indicator until the page finishes or fails.
                sLoadState = MSG_PAGE_ERROR;
                handler.sendEmptyMessage(MSG_LOADING);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // onPageFinished also fires after a failed load, so the flag decides whether the
                // page is revealed or the error view stays.
                if (sLoadState != MSG_LOAD_ERROR)
                    handler.sendEmptyMessage(MSG_SHOW_WEB);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Only main-frame failures count, so a broken image or script does not replace a
                // loaded page with the error view. Only the host-lookup, connect and timeout codes
                // switch to the error view; any other error lets the page show.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && request.isForMainFrame()) {
                    int errorCode = error.getErrorCode();
                    if (errorCode == ERROR_HOST_LOOKUP || errorCode == ERROR_CONNECT || errorCode == ERROR_TIMEOUT) {
                        sLoadState = MSG_LOAD_ERROR;
                        handler.sendEmptyMessage(MSG_LOAD_ERROR);
                    }
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // This older overload acts only below API 23 (M), where the request-based overload
                // above is never called, so each failure is handled once on any version.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    if (errorCode == ERROR_HOST_LOOKUP || errorCode == ERROR_CONNECT || errorCode == ERROR_TIMEOUT) {
                        sLoadState = MSG_LOAD_ERROR;
                        handler.sendEmptyMessage(MSG_LOAD_ERROR);
                    }
                }
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                showOnReceivedSslErrorDialog(view, handler, error);
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {

                // The dialog cannot be dismissed except through OK, whose result.confirm() lets
                // the page's script continue. Returning true tells the WebView not to show its own
                // alert.
                AlertDialog.Builder builder = new AlertDialog.Builder(ShopAddressWebActivity.this, R.style.Base_Theme_AlertDialog_App_WebView);
                builder.setMessage(message);
                builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        result.confirm();
                    }
                });
                builder.setCancelable(false);
                builder.create().getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                builder.show();
                return true;
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100 the bar is hidden rather than filled; a later load shows it again.
                if (newProgress == 100)
                    progressBar.setVisibility(View.GONE);
                else {
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(newProgress);
                }

                super.onProgressChanged(view, newProgress);
            }
        });

        // The URL is recorded in browse history before the load starts.
        BrowseHistoryRecorder.record(this, url);
        webView.loadUrl(url);

    }

    // 与WebView中JavaScript交互通道
    public class WebJsBridge {

        /**
         * The page calls this through the "wx" bridge on a WebView thread, not the main thread, so
         * all UI work goes through handler. content is a JSON object: result 1 fills addressBean
         * from its fields, and any other result shows its "msg" text as a toast. Null or empty
         * content is ignored, and id is only logged.
         */
        @JavascriptInterface
        public void actionFromJsWithParam(String id, String content) {

            LogHelper.logSafely("js调用传递参数：" + "Content::" + content + " Url::" + id);

            try {
                if (content != null && !content.isEmpty()) {

                    JSONObject jsonObject = new JSONObject(content);
                    int result = jsonObject.optInt("result");

                    if (result == 1) {

                        // source is kept on the activity field; the bean uses it unless it is
                        // empty.
                        source = jsonObject.optString("source");

                        addressBean = new ShopAddressBean();
                        addressBean.setName(jsonObject.optString("name"));
                        addressBean.setFirst_name(jsonObject.optString("first_name"));
                        addressBean.setLast_name(jsonObject.optString("last_name"));
                        addressBean.setZipcode(jsonObject.optString("zipcode"));
                        addressBean.setPhone(jsonObject.optString("phone"));
                        addressBean.setCity(jsonObject.optString("city"));
                        addressBean.setUid(jsonObject.optInt("uid"));
                        addressBean.setAddr(jsonObject.optString("addr"));
                        addressBean.setObtain(jsonObject.optString("obtain"));
                        // Missing keys give empty strings for the text fields and 0 for uid and
                        // address_id, while optDouble gives NaN for postage and tax.
                        addressBean.setPostage((float) jsonObject.optDouble("postage"));
                        addressBean.setTax(jsonObject.optDouble("tax"));
                        addressBean.setState(jsonObject.optString("state"));
                        addressBean.setEmail(jsonObject.optString("email"));
                        addressBean.setAddress_id(jsonObject.optInt("address_id"));
                        if(TextUtils.isEmpty(source)) {
                            addressBean.setSource(SharedPrefs.getStringFromFile(ShopAddressWebActivity.this, "ProductSource", "", "App_Mall") + "");
                        }else{
                            addressBean.setSource(source);
                        }
						
                        // The existence check uses the uid and the stored "ProductSource" value
                        // rather than the bean's source, and picks updateAddress or insertAddress
                        // from that.
                        if (MallDbUtil.getInstance(ShopAddressWebActivity.this).isAddressExists(addressBean.getUid(),SharedPrefs.getStringFromFile(ShopAddressWebActivity.this, "ProductSource", "", "App_Mall")))
                            MallDbUtil.getInstance(ShopAddressWebActivity.this).updateAddress(addressBean);
                        else
                            MallDbUtil.getInstance(ShopAddressWebActivity.this).insertAddress(addressBean);
                        // addressBean is complete before this message is queued, so the handler
                        // returns the finished bean.
                        handler.sendEmptyMessage(MSG_FINISH);

                    } else {

                        String msg = jsonObject.optString("msg");
                        // obtainMessage ties the message to this handler. The text goes in the
                        // data bundle under "msg", which the MSG_ERROR case reads.
                        Message message = handler.obtainMessage();
                        Bundle bundle = new Bundle();
                        bundle.putString("msg", msg);
                        message.setData(bundle);
                        message.what = MSG_ERROR;

                        handler.sendMessage(message);

                    }
                }
            } catch (Exception e) {
                // A parse failure is only logged and no message reaches the handler, so the page
                // stays open with no feedback.
                LogHelper.logError(TAG, e.getMessage());
            }
        }

    }

    /**
     * The no-argument Handler binds to the looper of the thread that creates the activity, which
     * is the main thread, so its cases can change views. All UI changes from the WebView callbacks
     * and the bridge pass through it. MSG_LOAD_ERROR and MSG_PAGE_ERROR share the error layout.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            super.handleMessage(msg);

            switch (msg.what) {
                case MSG_ERROR:
                    // When the page's JSON had no msg, optString gives an empty string and the
                    // toast shows nothing useful.
                    ToastUtils.showToast(ShopAddressWebActivity.this, msg.getData().getString("msg"));
                    break;

                case MSG_FINISH:
                    // Logs an analytics event, returns addressBean under KEY_BUNDLE_ADDR_BEAN with
                    // RESULT_OK, and closes the screen.
                    AnalyticsLogger.logEmptyEvent(ShopAddressWebActivity.this);
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable(KEY_BUNDLE_ADDR_BEAN, addressBean);
                    intent.putExtras(bundle);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                    break;

                case MSG_SHOW_WEB:
                    webView.setVisibility(View.VISIBLE);
                    networkErrorView.setVisibility(View.GONE);
                    loadingView.hide();
                    break;

                case MSG_LOAD_ERROR:
                case MSG_PAGE_ERROR:
                    webView.setVisibility(View.GONE);
                    loadingView.hide();
                    networkErrorView.setVisibility(View.VISIBLE);
                    break;

                case MSG_LOADING:
                    webView.setVisibility(View.GONE);
                    networkErrorView.setVisibility(View.GONE);
                    loadingView.show();
                    break;
            }
        }
    };

}
