/*
 * Shows the user's wallet balance for one selected country and hosts the wallet web page alongside
 * it. On create it loads the wallet page into a WebView with a JavaScript bridge, and sends a
 * GETUSEROPENWALLETINFO request on a background thread. The response is parsed there and handed
 * back to the main thread through messageHandler, which fills the asset list and the balance text.
 * Country name, currency unit and symbol are shared state: they start as US values, change when
 * the country picker returns, and are then persisted. Returning from top-up or withdraw triggers a
 * pull-to-refresh that reloads both the balance and the web page.
 */
package com.mirilia.views.activity.gold;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mirilia.api.HttpClient2;
import com.mirilia.account.CardManager;
import com.mirilia.activity.R;
import com.mirilia.callback.CookieManager2;
import com.mirilia.callback.HttpCallback;
import com.mirilia.model.base.BaseRequestBean;
import com.mirilia.model.base.BaseResponseBean;
import com.mirilia.model.gold.BalanceBean;
import com.mirilia.model.gold.BalanceReqBean;
import com.mirilia.model.gold.BalanceResBean;
import com.mirilia.utils.ThreadUtils;
import com.mirilia.utils.TimestampHolder;
import com.mirilia.utils.config.DomainCache;
import com.mirilia.utils.device.NetworkUtils;
import com.mirilia.utils.text.SharedPrefs;
import com.mirilia.views.activity.base.MangerActivity;
import com.mirilia.views.adapters.gold.GoldAssetsAdapter;
import com.mirilia.views.common.dialog2.LoadingDialog2;
import com.mirilia.views.common.toolbar.AppToolbar;
import com.mirilia.views.web.WebViewActivity;
import com.mirilia.views.web.gold.TransactionsWebActivity;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

/**
 * 钱包的webView 承载页, 仅用于反馈App的余额
 */
public class WalletActivity extends MangerActivity implements View.OnClickListener {

    /**
     * Request code passed to TopUpActivity; a RESULT_OK with this code refreshes the balance and
     * pulls the card wallets again.
     */
    public static final int REQUEST_CODE_TOP_UP = 1;
    /**
     * Request code for the country picker; loadBalance passes the literal 0 to CountryActivity, so
     * it must stay equal to this value for the result to be recognised.
     */
    public static final int REQUEST_CODE_SELECT_COUNTRY = 0;

    private AppToolbar toolbar;
    private TextView titleView;
    private WebView webView;

    // 加载动画
    private RefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    // buttons
    private LinearLayout topUpButton, withdrawButton;
    private TextView moneyView, transactionsButton, decimalView;

    // request
    private final int withdrawRequestCode = 503;
    // 余额列表
    private List<BalanceBean> balanceList;
    // 余额适配器
    private GoldAssetsAdapter balanceAdapter;
    // 货币数据
    private String countryName, currencySymbol, currencyUnit;
    // 显示货币字样
    private TextView messageView;
    // 网络异常注意提示
    private View networkErrorView;
    // 加载gif
    private ImageView errorIconView;
    // 等待对话框
    private LoadingDialog2 loadingDialog;
    // 余额列表数据
    private BaseResponseBean<BalanceResBean> balanceResponse;
    // 被选择的余额对象
    private BalanceBean selectedBalance;
    /**
     * Holds this activity so that listeners and the click handler can start other screens with it
     * as the caller.
     */
    private Activity activity;

    private String tempText;

    /**
     * The setup order matters: initViews must run before initBalanceList, which needs
     * recyclerView, and initBalanceList before initListeners, which attaches a listener to
     * balanceAdapter.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            // On KitKat and later the status bar is made translucent, so the layout draws
            // underneath it.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.activity_gold_wallet);
        activity = this;
        // Default selection used until the country picker returns a different one; all three
        // values are non-empty, so the first loadBalance goes straight to the request.
        countryName = "United States";
        currencySymbol = "$";
        currencyUnit = "USD";

        initViews();
        initBalanceList();
        if (NetworkUtils.isNetworkConnected(this)) {
            // Flag 0 shows the blocking loading dialog for this first load.
            loadBalance(0);
        } else {
            // Without a connection no balance request is sent and the error view is shown,
            // although initViews has already started loading the web page.
            networkErrorView.setVisibility(View.VISIBLE);
        }
        initListeners();
    }

    private void initViews() {
        errorIconView = (ImageView) findViewById(R.id.iv_public_network_error_icon);
        // Loads the bundled network-error animation as a GIF into the error icon, caching the
        // source data on disk.
        Glide.with(this).load(Integer.valueOf(R.drawable.network_error_gif)).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(errorIconView);
        toolbar = (AppToolbar) findViewById(R.id.toolbar_gold_ay_home);
        decimalView = (TextView) findViewById(R.id.tv_glod_decimal_tv);
        networkErrorView = findViewById(R.id.ic_gold_ay_home_network_error);
        loadingDialog = new LoadingDialog2(this);
        refreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout_gold_ay_home);
        // Pull-to-refresh only: overscroll bouncing and load-more are turned off because the
        // balance is reloaded as a whole.
        refreshLayout.setEnableOverScrollDrag(false);
        refreshLayout.setEnableLoadMore(false);
        recyclerView = (RecyclerView) findViewById(R.id.rc_gold_ay_home);
        // Nested scrolling is off so the list scrolls together with its parent instead of on its
        // own.
        recyclerView.setNestedScrollingEnabled(false);
        titleView = (TextView) findViewById(R.id.tv_gold_ay_home_title);

        withdrawButton = (LinearLayout) findViewById(R.id.tv_gold_ay_home_withdraw);
        transactionsButton = (TextView) findViewById(R.id.tv_gold_ay_home_transactions);
        topUpButton = (LinearLayout) findViewById(R.id.tv_gold_ay_home_top_up);
        moneyView = (TextView) findViewById(R.id.tv_gold_ay_home_money);
        messageView = (TextView) findViewById(R.id.tv_gold_mes);

        webView = (WebView) findViewById(R.id.activity_transactions_web_webview);
        // JavaScript is enabled and WalletJsBridge is exposed to page scripts under the name
        // "jshook".
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new WalletJsBridge(), "jshook");
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true); // 缩放至屏幕的大小
        //设置User-Agent
        WebViewActivity.setWebViewMiriliaAgent(webView);

        // Runs last because it needs the configured webView and loadingDialog.
        initWebView();
    }


    // 初始化Web容器
    private void initWebView() {
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // The base callback is invoked only when the device is online and the URL is not
                // one of the app's business-scheme links.
                if (NetworkUtils.isNetworkConnected(WalletActivity.this) &&
                        (TextUtils.isEmpty(url) || !url.startsWith("exampleapp://business.example"))) {
                    super.onPageStarted(view, url, favicon);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 拦截处理 URL Scheme
                return (!TextUtils.isEmpty(url) && url.startsWith("exampleapp://business.example"))
                        || "exampleapp://closepage".equalsIgnoreCase(url);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
            }

            @Override
            public void onReceivedSslError(final WebView view, final SslErrorHandler handler, final SslError error) {
                // SSL errors are handed to showOnReceivedSslErrorDialog, which receives the
                // handler that decides whether loading continues.
                showOnReceivedSslErrorDialog(view, handler, error);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                // Returning true means the WebView shows no alert dialog of its own for page
                // alerts.
                return true;
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (loadingDialog != null && !loadingDialog.isShowing()) {
                }
                // At 100 percent progress the page is made visible.
                if (newProgress == 100) {
                    if (loadingDialog != null) {
                    }
                    if (webView != null) {
                        webView.setVisibility(View.VISIBLE);
                    }
                }
                super.onProgressChanged(view, newProgress);
            }
        });

        // Wallet page address: the active domain's web base URL plus the balance-list route as a
        // query string.
        String baseWalletUrl = DomainCache.getActiveDomain().getWebBaseUrl() + "?s=auth/wallet/balanceList";
        // Called with the cookie string from CookieManager2 before loadUrl, so whatever it sets up
        // for this URL is in place when the first request goes out.
        WebViewActivity.synchronousWebCookies(this, baseWalletUrl, CookieManager2.buildCookieString());
        webView.loadUrl(baseWalletUrl);
    }

    private void initListeners() {
        transactionsButton.setOnClickListener(this);
        withdrawButton.setOnClickListener(this);
        topUpButton.setOnClickListener(this);
        balanceAdapter.setOnItemClickListener(new GoldAssetsAdapter.OnAssetClickListener() {
            @Override
            public void onItemClick(int position) {
                // Opens the asset detail screen for the tapped row, passing that entry's country
                // and currency unit.
                AssetsActivity.start(WalletActivity.this,
                        balanceList.get(position).getCountry(), balanceList.get(position).getCurrency_unit());
            }
        });
        toolbar.setToolbarListener(new AppToolbar.ToolbarListener() {
            @Override
            public void onBackClick() {
                // Back first walks the page's history; the activity only finishes once the WebView
                // has nothing to go back to.
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                }
            }

            @Override
            public void onRightClick() {

            }

            @Override
            public void onTitleClick() {

            }
        });
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Flag 1 skips the loading dialog, since the refresh header already shows
                // progress; the web page is reloaded alongside the balance.
                loadBalance(1);
                webView.reload();
            }
        });
    }

    private void loadBalance(int dialogFlag) {
        // If any currency field is empty the user is sent to pick a country instead, and the
        // request is made later from onActivityResult.
        if (TextUtils.isEmpty(countryName) || TextUtils.isEmpty(currencySymbol) || TextUtils.isEmpty(currencyUnit)) {
            CountryActivity.start(this, countryName, 0);
        } else {
            // Only flag 0 shows the dialog; every result path through messageHandler dismisses it
            // again.
            if (dialogFlag == 0) {
                loadingDialog.show();
            }
            BaseRequestBean<BalanceReqBean> baseRequestBean = new BaseRequestBean<>();
            // The request names a single command in commandOrder, and commandNum is that array's
            // length, 1 here; the command body carries the selected country.
            String[] commandOrder = {"GETUSEROPENWALLETINFO"};
            baseRequestBean.setCommandOrder(commandOrder);
            baseRequestBean.setCommandNum(baseRequestBean.getCommandOrder().length);
            BalanceReqBean balanceReqBean = new BalanceReqBean();
            baseRequestBean.setCommand(balanceReqBean);
            BalanceReqBean.GetUserOpenWalletInfo getUserOpenWalletInfo = balanceReqBean.new GetUserOpenWalletInfo();
            getUserOpenWalletInfo.setCountry(countryName);
            baseRequestBean.getCommand().setGETUSEROPENWALLETINFO(getUserOpenWalletInfo);

            // The JSON is built on the calling thread, and only the HTTP post runs on the
            // ThreadUtils worker.
            final String requestJson = new Gson().toJson(baseRequestBean);
            ThreadUtils.execute(new Runnable() {
                @Override
                public void run() {
                    HttpClient2.post(WalletActivity.this, DomainCache.getActiveDomain().getApiUrl().toString(), requestJson, new HttpCallback() {
                        @Override
                        public void onSuccess(String response) {
                            try {
                                Type type = new TypeToken<BaseResponseBean<BalanceResBean>>() {
                                }.getType();
                                // Parsing happens off the main thread; any exception from parsing
                                // or from the nested getters is turned into message 0 below.
                                balanceResponse = new Gson().fromJson(response, type);
                                // The server's Unix time is recorded in TimestampHolder on every
                                // parsed response, whatever its result code.
                                TimestampHolder.setTimestamp(balanceResponse.getUnixTime());
                                if (balanceResponse.getCommand().getGETUSEROPENWALLETINFO().getResult() == 1) {
                                    final List<BalanceBean> contract = balanceResponse.getCommand().getGETUSEROPENWALLETINFO().getContract();
                                    // The list is replaced on the main thread because the adapter
                                    // reads it; this runnable is queued on messageHandler before
                                    // the result message, so the data is in place when
                                    // notifyDataSetChanged runs.
                                    messageHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            balanceList.clear();
                                            balanceList.addAll(contract);
                                        }
                                    });
                                }
                                // The server's result code becomes the message code: 1 runs the
                                // success branch, 0 the error branch, and any other value only
                                // dismisses the dialog.
                                messageHandler.sendEmptyMessage(balanceResponse.getCommand().getGETUSEROPENWALLETINFO().getResult());
                            } catch (Exception ex) {
                                messageHandler.sendEmptyMessage(0);
                            }
                        }

                        @Override
                        public void onStart2() {
                            // Sends message 0 as soon as the request starts, which runs
                            // messageHandler's 0 branch.
                            messageHandler.sendEmptyMessage(0);
                        }

                        @Override
                        public void onFailure2(Request request, IOException e) {
                            messageHandler.sendEmptyMessage(0);
                        }
                    });

                }
            });
        }
    }

    private void initBalanceList() {
        // The adapter keeps this same list instance, so later updates change its contents with
        // clear and addAll rather than assigning a new list.
        balanceList = new ArrayList<>();
        balanceAdapter = new GoldAssetsAdapter(balanceList);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(balanceAdapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_gold_ay_home_top_up:
                // Top-up is ignored until updateBalanceDisplay has found an entry for the selected
                // country; its minimum payment is passed on to the top-up screen.
                if (selectedBalance == null) {
                    break;
                }
                TopUpActivity.start(activity,
                        countryName, currencyUnit, currencySymbol, selectedBalance.getMin_pay(),
                        REQUEST_CODE_TOP_UP);
                break;
            case R.id.tv_gold_ay_home_transactions:
                TransactionsWebActivity.startActivity(this);
                break;
            case R.id.tv_gold_ay_home_withdraw:
                // Passes selectedBalance as it currently stands, which is null when no entry
                // matched the selected country.
                WithdrawActivity.start(activity, withdrawRequestCode, selectedBalance);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == Activity.RESULT_CANCELED){
            SharedPrefs.getStringFromFile(this, "GoldCountry", "", "App_Gold");
            SharedPrefs.getStringFromFile(this, "GoldCurrencyUnit", "", "App_Gold");
            SharedPrefs.getStringFromFile(this, "GoldCurrencySymbols", "", "App_Gold");
        }
        if (resultCode == Activity.RESULT_OK) {
            // Results are handled only for RESULT_OK; a picked country is applied only if its name
            // is non-empty.
            if (requestCode == REQUEST_CODE_SELECT_COUNTRY) {
                String gold_country = data.getStringExtra("GoldCountry");
                String gold_currencyUnit = data.getStringExtra("GoldCurrencyUnit");
                String gold_currencySymbols = data.getStringExtra("GoldCurrencySymbols");
                if (!TextUtils.isEmpty(gold_country)) {
                    countryName = gold_country;
                    currencyUnit = gold_currencyUnit;
                    currencySymbol = gold_currencySymbols;
                    toolbar.getTitleView().setText(countryName);
                    // The new selection is stored in the "App_Gold" preferences file under the
                    // same keys as the intent extras.
                    SharedPrefs.putStringToFile(this, "GoldCountry", gold_country, "App_Gold");
                    SharedPrefs.putStringToFile(this, "GoldCurrencyUnit", gold_currencyUnit, "App_Gold");
                    SharedPrefs.putStringToFile(this, "GoldCurrencySymbols", gold_currencySymbols, "App_Gold");
                    // With no response yet, the balance is fetched with the dialog; otherwise the
                    // display is recomputed from the cached response without a new request, so the
                    // asset list keeps its previous contents.
                    if (balanceResponse == null) {
                        loadBalance(0);
                    } else {
                        updateBalanceDisplay();
                    }
                }
            } else if (requestCode == REQUEST_CODE_TOP_UP) {
				// autoRefresh starts the refresh header and calls onRefresh, which reloads the
				// balance and the web page.
				refreshLayout.autoRefresh();
                // 充值成功刷新卡片
                CardManager.getInstance().pullWallets();
            }else if(requestCode == withdrawRequestCode) {
                refreshLayout.autoRefresh();
            }
        }
    }

    /**
     * Created during field initialisation on the main thread, so messages and posted runnables
     * from the network callbacks run on the UI thread in the order they were sent.
     */
    private Handler messageHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The dialog is dismissed for every message, including the refresh path, where it was
            // never shown.
            loadingDialog.dismiss();
            switch (msg.what) {
                case 0:
                    // The refresh is finished as failed and the network error view covers the
                    // content.
                    refreshLayout.finishRefresh(false);
                    networkErrorView.setVisibility(View.VISIBLE);
                    break;
                case 1:
                    networkErrorView.setVisibility(View.GONE);
                    // Text fields are updated before the list is notified; the list itself was
                    // already replaced by the runnable queued ahead of this message.
                    updateBalanceDisplay();
                    refreshLayout.finishRefresh(true);
                    balanceAdapter.notifyDataSetChanged();
                    break;
            }
        }
    };

    /**
     * Callers make sure balanceResponse is non-null: messageHandler sends 1 only after parsing,
     * and onActivityResult calls this method only when a response is cached.
     */
    private void updateBalanceDisplay() {

        String currencyMoney = "";
        String currencyUnit = "";
        String currencySymbols = "";
        // Scans getList for the first entry whose country equals countryName; without a match the
        // texts end up empty and selectedBalance keeps its previous value.
        if (balanceResponse.getCommand().getGETUSEROPENWALLETINFO().getList() != null &&
                balanceResponse.getCommand().getGETUSEROPENWALLETINFO().getList().size() > 0) {
            for (BalanceBean balance : balanceResponse.getCommand().getGETUSEROPENWALLETINFO().getList()) {
                if (balance.getCountry().equals(countryName)) {
                    if(!TextUtils.isEmpty(balance.getCurrency_symbols())){
                        currencySymbols = balance.getCurrency_symbols();
                    }
                    if(!TextUtils.isEmpty(balance.getMoney())){
                        currencyMoney = balance.getMoney();
                    }
                    if(!TextUtils.isEmpty(balance.getCurrency_unit())){
                        currencyUnit = balance.getCurrency_unit();
                    }
                    // The matching entry becomes the one used by top-up and withdraw, and its
                    // money is overwritten with the wallet amount.
                    selectedBalance = balance;
                    // 显示的余额取自钱包, 没有钱包时为 0
                    if (balanceResponse.getCommand().getGETUSEROPENWALLETINFO().getWallet() == null) {
                        currencyMoney = "0";
                    } else {
                        currencyMoney = balanceResponse.getCommand().getGETUSEROPENWALLETINFO().getWallet().getMoney();
                    }
                    selectedBalance.setMoney(currencyMoney);
                    break;
                }
            }
        }
        moneyView.setText(currencyMoney);
        messageView.setText(currencySymbols);

        // Empty or zero amounts hide the decimal part; other amounts are split at the first dot,
        // e.g. "1234.50" shows "1,234" with "50" in decimalView.
        if (TextUtils.isEmpty(currencyMoney) || Double.compare(Double.parseDouble(currencyMoney), new Double("0")) == 0) {
            decimalView.setVisibility(View.GONE);
            moneyView.setText(currencyMoney);
        } else {
            String[] s = currencyMoney.split("\\.");
            if (s.length > 1) {
                decimalView.setVisibility(View.VISIBLE);
                decimalView.setText(s[1]);
                // 对余额格式化添加每三个数字中间一个逗号
                moneyView.setText(formatThousands(s[0]));
            } else {
                decimalView.setVisibility(View.GONE);
                // 对余额格式化添加每三个数字中间一个逗号
                moneyView.setText(formatThousands(currencyMoney));
            }
        }
    }

    @Override
    protected void onDestroy() {
        // The WebView is stopped and destroyed before the base class tears down the activity.
        if (webView != null) {
            webView.stopLoading();
            webView.destroy();
        }
        super.onDestroy();
    }

    private String groupDigits(String str) {
        int size = str.length() % 3 == 0 ? str.length() / 3 : str.length() / 3 + 1;
        String formatNumber = "";
        for (int i = 0; i < size; i++) {
            int x = i + 1;
            if (i + 1 == size) {
                x = str.length();
            }
            if (i == 0) {
                formatNumber = formatNumber + str.substring(i, x);
            } else {
                formatNumber = formatNumber + "," + str.substring(i, x);
            }
        }
        return formatNumber;
    }

    /**
     * 格式化数字 结果为 123,456,789
     */
    private String formatThousands(String text) {
        //数字长度大于3则截取
        if (text.length() > 3) {
            // Builds the result from the right in groups of three: formatText collects the grouped
            // tail and newStr the part not yet grouped.
            String formatText = "";
            String newStr = "";
            // Number of groups, rounded up: 7 digits give 3 groups, 6 digits give 2.
            int size = text.length() % 3 == 0 ? text.length() / 3 : text.length() / 3 + 1;
            for (int i = 0; i < size; i++) {

                int temp = text.length() - i * 3;
                if (temp <= 0) {
                    return newStr + "," + formatText;

                } else {
                    if (i == 0) {
                        // First pass takes the last three characters, e.g. "1234567" gives
                        // formatText "567" and newStr "1234".
                        formatText = formatText + text.substring(text.length() - 3, text.length());
                        newStr = text.substring(0, text.length() - 3);
                    } else if (i >= 1) {
                        // Each later pass puts the three characters before temp, or all of them if
                        // fewer remain, in front of the tail: "1234567" goes "567", then
                        // "234,567", then "1,234,567".
                        formatText = (temp - 3 >= 0 ? text.substring(temp - 3, temp) : text.substring(0, temp)) + "," + formatText;
                        newStr = temp - 3 <= 0 ? text.substring(0, temp) : text.substring(0, temp - 3);
                    }
                }
            }
            return formatText;
        } else {
            // Text of three characters or fewer needs no separator and is returned unchanged.
            return text;
        }
    }

    /**
     * Methods marked with JavascriptInterface are callable from page scripts through the "jshook"
     * object registered in initViews.
     */
    public class WalletJsBridge {
        @JavascriptInterface
        public void javaMethod(String param) {
            String output_company_activity_end = DomainCache.getActiveDomain().getWebBaseUrl();
            // The parameter is appended directly to the web base URL, and the result is opened in
            // the web screen under the "url" extra.
            String mBaseUrl2 = output_company_activity_end+param;
            Intent intent=new Intent(WalletActivity.this,WebViewActivity.class);
            intent.putExtra("url",mBaseUrl2);
            startActivity(intent);
        }
        @JavascriptInterface
        public boolean isApp(){
            // Always true, so a page script can tell that it is running inside the app.
            return true;
        }
    }

}
