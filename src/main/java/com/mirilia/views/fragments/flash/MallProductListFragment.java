package com.mirilia.views.fragments.flash;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.mirilia.activity.R;
import com.mirilia.callback.CookieManager2;
import com.mirilia.constant.CSConstants;
import com.mirilia.utils.BrowseHistoryRecorder;
import com.mirilia.views.fragments.BaseFragment;

public class MallProductListFragment extends BaseFragment
{
    private static final String TAG = "ProductListWebViewFragment";

    private static final String KEY_NAME = "name";
    private static final String KEY_URL = "url";

    private View rootView;

    private String name;
    private String url;

    private WebView webView;

    /**
     * name and url travel in the arguments bundle so onCreateView can read them back. Either may
     * be null.
     */
    static MallProductListFragment newInstance(String name, String url)
    {
        MallProductListFragment fragment = new MallProductListFragment();

        Bundle args = new Bundle();
        args.putString(KEY_NAME, name);
        args.putString(KEY_URL, url);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState)
    {
        // Without arguments, name and url keep their current values, which are null on a fresh
        // instance.
        Bundle args = getArguments();
        if (args != null)
        {
            name = args.getString(KEY_NAME);
            url = args.getString(KEY_URL);
        }

        rootView =
                inflater.inflate(R.layout.fragment_mall_product_list_webview, container, false);

        initWebView();

        return rootView;
    }

    /**
     * The settings are applied before loadUrl so the first page already runs with JavaScript and a
     * wide viewport. The visit is recorded before the load starts.
     */
    private void initWebView()
    {
        webView = (WebView) rootView.findViewById(R.id.webview_mall_product_list);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.setHorizontalScrollBarEnabled(true);
        webView.setVerticalScrollBarEnabled(false);
        webView.setWebViewClient(webViewClient);

        BrowseHistoryRecorder.record(getContext(), url);

        webView.loadUrl(url);
    }

    WebViewClient webViewClient = new WebViewClient()
    {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, final String url)
        {
            // Cookies are synced for the target URL, when it is on the same host as this page,
            // before it loads in the same view. Returning true tells the WebView that this load
            // was handled here.
            if (isSameHost(MallProductListFragment.this.url, url))
            {
                syncCookies(getActivity(), url, CookieManager2.buildCookieString());
            }
            view.loadUrl(url);
            return true;
        }
    };

    private static boolean isSameHost(String a, String b)
    {
        if (TextUtils.isEmpty(a) || TextUtils.isEmpty(b))
        {
            return false;
        }
        String hostA = Uri.parse(a).getHost();
        return hostA != null && hostA.equalsIgnoreCase(Uri.parse(b).getHost());
    }

    WebChromeClient webChromeClient = new WebChromeClient()
    {
        @Override
        public void onProgressChanged(WebView view, int newProgress)
        {
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title)
        {
            super.onReceivedTitle(view, title);
        }
    };

    // Webview with backend server session
    public static void syncCookies(Context context, String url, String cookie)
    {
        // A null or empty url returns before the cookie store is touched.
        if (TextUtils.isEmpty(url))
        {
            return;
        }

        CookieSyncManager.createInstance(context);
        StringBuilder b = new StringBuilder();
        CookieManager cm = CookieManager.getInstance();
        cm.setAcceptCookie(true);
        String origin_cookies = cm.getCookie(url);
        if (!TextUtils.isEmpty(origin_cookies))
        {
            // Rewrites the store. Each cookie for url is set again one by one, overwriting the
            // stored one of the same name, with any MIRILIA_APP entry replaced by the
            // current sessionId. For example, "a=1; MIRILIA_APP=x" comes back as a=1 and
            // MIRILIA_APP=<sessionId>, and b ends up as ";a=1;MIRILIA_APP=<sessionId>".
            String cook_list[] = origin_cookies.split(";");
            if (cook_list != null)
            {
                for (String ckitem : cook_list)
                {
                    String cktemp = null;
                    if (!TextUtils.isEmpty(ckitem))
                    {
                        cktemp = ckitem.trim();
                        // replace the session cookie with the current session id
                        if (cktemp.startsWith("MIRILIA_APP"))
                        {
                            cktemp = "MIRILIA_APP=" + CSConstants.sessionId;
                        }
                        b.append(";").append(cktemp);
                        cm.setCookie(url, cktemp);
                    }
                }
            }
        }

        // no session cookie found: set the given cookies or the current session
        if (TextUtils.isEmpty(b.toString()) || b.toString().indexOf("MIRILIA_APP") < 0)
        {
            // An empty cookie argument falls back to a single MIRILIA_APP pair. Otherwise each
            // ';'-separated part is set exactly as given, without trimming.
            String cookies = cookie;
            if (TextUtils.isEmpty(cookies))
            {
                cookies = "MIRILIA_APP=" + CSConstants.sessionId;
            }
            String sesstemp[] = cookies.split(";");
            for (String cookitem : sesstemp)
            {
                cm.setCookie(url, cookitem);
            }
        }

        // sync flushes the writes so that later WebView requests see them.
        CookieSyncManager.getInstance().sync();
        cm.getCookie(url);
    }
}
