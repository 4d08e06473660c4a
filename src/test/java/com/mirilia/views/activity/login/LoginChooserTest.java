/*
 * Drives the login choosers through the helpers of LoginTestBase: each test brings up a chooser
 * (the install-time one or the older one), clicks an entry by its label, follows the screen that
 * click started with next(), and then checks that screen, the account AppUtils.loadAccount reads
 * back, or what the test server recorded. The ID login path is shared through idLogin. The
 * expected account ids assume the server maps ID 8800001 to account 10001.
 */
package com.mirilia.views.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.TextView;

import com.mirilia.activity.R;
import com.mirilia.constant.CSConstants;
import com.mirilia.model.Domain;
import com.mirilia.utils.AppUtils;
import com.mirilia.utils.config.DomainCache;
import com.mirilia.views.activity.MainActivity;
import com.mirilia.views.common.dialog.FacebookLoadingDialog;
import com.smart.httplibrary.net.HttpClientManager;

import org.junit.Test;

import okhttp3.Request;
import okhttp3.Response;

/** The ways in offered by the login choosers: ID login, Facebook, the terms and the agreement */
public class LoginChooserTest extends LoginTestBase {

    /**
     * The ID login screen, reached from the older chooser; it returns the activity the click
     * started, so callers type into it directly.
     */
    private Activity idLogin() throws Exception {
        Activity chooser = olderChooser();
        click(chooser, "Log in with your ID and password");
        return next(chooser);
    }

    @Test
    public void loggingInWithTheIdAndPasswordOpensTheMainScreen() throws Exception {
        // Expects the account stored after login to be 10001, the one the server holds for ID
        // 8800001 and this password.
        assertEquals(MainActivity.class, logInWithId(idLogin(), "8800001", "alice-pass").getClass());
        assertEquals(10001, AppUtils.loadAccount(app).getAccountId());
    }

    @Test
    public void loggingInWorksWhenTheDomainListNamesPlainHttp() throws Exception {
        // the domain list names the server's plain http address
        Domain plain = serverDomain();
        // The active domain is switched to http on the server's plain port before logging in, so
        // the login request goes over plain http instead of the domain's usual scheme.
        plain.setScheme("http");
        plain.setPort(String.valueOf(server.httpPort()));
        DomainCache.setActiveDomain(plain);
        assertEquals(MainActivity.class, logInWithId(idLogin(), "8800001", "alice-pass").getClass());
        assertEquals(10001, AppUtils.loadAccount(app).getAccountId());
    }

    @Test
    public void facebookSignsNobodyInAndTheChooserStays() throws Exception {
        Activity chooser = chooser();
        click(chooser, "Continue with Facebook");
        waitFor(() -> true, 1000);
        assertNull(shadowOf(chooser).getNextStartedActivity());
        // Passes when the last dialog is not the loading dialog, or is one but is no longer
        // showing; a loading dialog left open fails the test.
        assertTrue(!(dialog() instanceof FacebookLoadingDialog) || !dialog().isShowing());
        assertNull(AppUtils.loadAccount(app));
        // The chooser still shows its sign-up entry, which shows it was not replaced by another
        // screen.
        assertTrue(texts(chooser).contains("Sign up with email"));
    }

    @Test
    public void theTermsOfUseOpenFromTheChooser() throws Exception {
        Activity chooser = chooser();
        click(chooser, "By signing up you accept the terms of use");
        Activity terms = next(chooser);
        assertEquals(AppProtocolActivity.class, terms.getClass());
        WebView page = terms.findViewById(R.id.service_center_webview);
        // Reached from the chooser, the terms screen loads this fixed page, unlike the last test,
        // where the same activity started with a bare intent loads a page from the server's base
        // URL.
        assertEquals("https://www.app-site.example/Mobile/Index/ServiceAgreement.html", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void theUserAgreementOpensFromThePhoneSignUp() throws Exception {
        Activity chooser = olderChooser();
        click(chooser, "Sign up with phone number");
        Activity number = next(chooser);
        TextView line = number.findViewById(R.id.agree_register_textview);
        assertEquals("By signing up you accept the user agreement", line.getText().toString());
        ((Spanned) line.getText()).getSpans(0, line.length(), ClickableSpan.class)[0].onClick(line);
        Activity agreement = next(number);
        assertEquals(AgreementActivity.class, agreement.getClass());
        click(agreement, "Accept");
        // Accepting only finishes the agreement screen and starts nothing new.
        assertTrue(agreement.isFinishing());
    }

    @Test
    public void theTermsPageOfTheDomainIsServedByTheServer() throws Exception {
        // Started with an intent that has no extras, so the page URL is built from the server's
        // base URL and the default language.
        Activity terms = bringUp(new Intent(app, AppProtocolActivity.class));
        String url = shadowOf((WebView) terms.findViewById(R.id.service_center_webview)).getLastLoadedUrl();
        assertEquals(server.baseUrl() + "web_app.php?m=App&Language=" + CSConstants.defaultLanguage + "&a=terms", url);
        // Fetches the loaded URL with the app's own HTTP client, so the request uses the same
        // client settings; try-with-resources closes the response.
        try (Response page = HttpClientManager.getInstance().getClient().newCall(new Request.Builder().url(url).build()).execute()) {
            assertEquals(200, page.code());
            assertTrue(page.body().string().contains("<h1>Terms of Service</h1>"));
        }
    }

    @Test
    public void anEmptyIdOrPasswordIsCaughtBeforeLoggingIn() throws Exception {
        Activity login = idLogin();
        // Only the ID is typed; the password field stays empty.
        type(login, R.id.usr, "8800001");
        click(login, "Log in");
        waitForDialog("Enter your ID and your password.");
        assertNull(AppUtils.loadAccount(app));
        // A session uid of 0 for the app's session id means the server recorded no login for this
        // session.
        assertEquals(0, server.state().sessionUid(CSConstants.sessionId));
    }
}
