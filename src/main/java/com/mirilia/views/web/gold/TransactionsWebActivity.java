package com.mirilia.views.web.gold;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.mirilia.activity.R;
import com.mirilia.utils.config.DomainCache;
import com.mirilia.views.web.WebViewActivity;

/**
 * 钱包交易记录：the wallet's transactions web page (balance details, top-ups, withdrawals), shown in
 * the app's web screen. The "name" extra, when given, is the title (a notification passes the
 * withdrawal status); otherwise the page's own title is shown.
 */
public class TransactionsWebActivity extends WebViewActivity {

    public static void startActivity(Activity activity) {
        activity.startActivity(new Intent(activity, TransactionsWebActivity.class));
        activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_not_move);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The web screen reads the page from the "url" extra.
        if (getIntent().getStringExtra("url") == null) {
            getIntent().putExtra("url", DomainCache.getActiveDomain().getWebBaseUrl() + "?s=auth/wallet/transactions");
        }
        super.onCreate(savedInstanceState);
    }
}
