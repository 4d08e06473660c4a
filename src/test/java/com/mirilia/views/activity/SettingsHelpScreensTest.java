package com.mirilia.views.activity;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.mirilia.AppTestBase;
import com.mirilia.views.activity.share.ShareReferFriendActivity;
import com.mirilia.views.web.WebViewActivity;
import com.mirilia.views.web.common.UniversalWebActivity;

import org.junit.Test;

/** P12: settings, about, help, share and web screens start as their starters start them */
public class SettingsHelpScreensTest extends AppTestBase {

    @Test
    public void settingsHelpShareAndWebScreensStart() throws Exception {
        storeAccount(10001);
        Activity main = bringUp(new Intent(app, MainActivity.class));
        main.startActivity(new Intent(main, SettingActivity.class));
        assertTrue(texts(shows(main)).contains("Log out"));
        main.startActivity(new Intent(main, AboutActivity.class));
        shows(main);
        main.startActivity(new Intent(main, CustomerServiceActivity.class));
        assertTrue(texts(shows(main)).contains("Returns and refunds"));
        ShareReferFriendActivity.launch(main);
        shows(main);
        main.startActivity(new Intent(main, WebViewActivity.class).putExtra("url", server.baseUrl()).putExtra("name", "Help"));
        shows(main);
        UniversalWebActivity.startActivity(main, "Terms", server.baseUrl(), 2);
        shows(main);
    }
}
