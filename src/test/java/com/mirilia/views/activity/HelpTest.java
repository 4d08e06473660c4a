/*
 * Walks, through the SettingsTestBase helpers, from the home screen to the help center, the
 * service center and the debug screen. Each test checks either the texts a screen shows or the
 * extras of the intent a screen asks for. Outside pages are checked by the intent that asks for
 * them and are not loaded. The help center test visits each topic page in turn and returns by its
 * back button before opening the next one. The debug test first puts a marker file and a crash log
 * in external storage, then reaches the log list by tapping the version on About.
 */
package com.mirilia.views.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;

import com.mirilia.activity.R;
import com.mirilia.application.AppLogFileUtil;
import com.mirilia.debug.DebugActivity;
import com.mirilia.debug.LogDetailActivity;
import com.mirilia.views.activity.about.AboutMiriliaActivity;
import com.mirilia.views.activity.message.MessageDetailActivity;
import com.mirilia.views.activity.paylater.PaylaterDetailActivity;
import com.mirilia.views.activity.paylater.ServiceDetailActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

/** About, the help center and its pages, the service center */
public class HelpTest extends SettingsTestBase {

    @Test
    public void theHelpCenterOpensItsPagesAndItsLinks() throws Exception {
        FragmentActivity main = startHome();
        meTab(main);
        click(main, "Contact Us");
        click(dialogView(), "Help center");
        Activity help = next(main);
        // rows and says are parallel arrays: index i pairs a row label with a phrase its page must
        // contain, e.g. "Payments" with "You can pay with your balance".
        String[] rows = {"Order shipping", "Payments", "Returns and refunds"};
        String[] says = {"Orders ship from the shop", "You can pay with your balance", "Returned items are refunded"};
        for (int i = 0; i < rows.length; i++) {
            click(help, rows[i]);
            Activity page = next(help);
            // All texts of the page are joined with spaces, so a phrase is found wherever it sits
            // among the page's views; the assert message shows the whole text when it is missing.
            String text = String.join(" ", texts(page));
            assertTrue(text, text.contains(says[i]));
            page.findViewById(R.id.back_iv).performClick();
            // The help screen must be in front again, because the next loop step and the clicks
            // after the loop act on it.
            back(page, help);
        }
        click(help, "Privacy and terms");
        Activity legal = next(help);
        assertEquals(AboutMiriliaActivity.class, legal.getClass());
        // the legal pages and the service questions are at fixed outside addresses: asked for, not loaded
        click(legal, "Privacy policy");
        assertEquals("http://app.example/web_app.php?m=App&a=privacy_policy_app", asks(PaylaterDetailActivity.class).getStringExtra("url"));
        legal.findViewById(R.id.back_iv).performClick();
        back(legal, help);
        click(help, "Ask customer service");
        assertEquals("Customer Service", asks(ServiceDetailActivity.class).getStringExtra("title"));
    }

    @Test
    public void theServiceCenterShowsItsPageAndOpensTheServiceChat() throws Exception {
        FragmentActivity main = startHome();
        ServiceCenterActivity.start(main);
        Activity center = shows(main);
        String url = shadowOf((WebView) center.findViewById(R.id.service_center_webview)).getLastLoadedUrl();
        // A prefix match, so any parameters after Uid do not matter; page() then reads what the
        // web view holds.
        assertTrue(url, url.startsWith(server.baseUrl() + "web_app.php?m=App&a=serviceCenter&Uid=10001"));
        assertTrue(page(center, R.id.service_center_webview).contains("Service center"));
        center.findViewById(R.id.img_kefu_lyt_service_center).performClick();
        // Only the uid extra of the chat request is checked; the chat screen itself is not opened.
        assertEquals("3693782", asks(MessageDetailActivity.class).getStringExtra("uid"));
    }

    @Test
    public void withTheLogMarkerAboutOpensTheDebugScreenAndItsLogs() throws Exception {
        // the phone's storage holds the log marker, and the app writes its log there
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // createNewFile returns false when the file already exists, so this also fails if a marker
        // was left behind.
        assertTrue(new File(Environment.getExternalStorageDirectory(), ".pflog").createNewFile());
        // a crash the app logged before (as its crash handler does)
        AppLogFileUtil.saveCarshLogFile("main\njava.lang.IllegalStateException: a crash");
        Activity settings = settings(startHome());
        click(settings, "About");
        Activity about = next(settings);
        about.findViewById(R.id.inner_version).performClick();
        Activity debug = next(about);
        assertEquals(DebugActivity.class, debug.getClass());
        RecyclerView logs = findList(debug.getWindow().getDecorView());
        // The rows may be filled after the screen starts, so the test waits up to 5 s for the
        // first one before tapping it.
        waitFor(() -> logs.getChildCount() > 0, 5000);
        logs.getChildAt(0).performClick();
        Activity log = next(debug);
        assertEquals(LogDetailActivity.class, log.getClass());
        // Joined with newlines because the logged crash spans two lines; the message lists the
        // texts if the line is missing.
        assertTrue(texts(log).toString(), String.join("\n", texts(log)).contains("java.lang.IllegalStateException: a crash"));
    }

    /**
     * Depth first, in child order; returns the first RecyclerView found, or null when the tree has
     * none.
     */
    private static RecyclerView findList(View view) {
        if (view instanceof RecyclerView) {
            return (RecyclerView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = findList(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
