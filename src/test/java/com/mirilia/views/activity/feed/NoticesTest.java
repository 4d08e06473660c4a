package com.mirilia.views.activity.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.widget.EditText;
import android.widget.ListView;

import com.mirilia.activity.R;
import com.mirilia.model.message.PsMessage;
import com.mirilia.provider.NoticeDao;
import com.mirilia.service.NotificationService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NoticesTest extends FeedTestBase {

    /** The notification the app posted */
    private Notification notification() {
        ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        waitFor(() -> !notifications.getAllNotifications().isEmpty(), 10000);
        return notifications.getAllNotifications().get(0);
    }

    /** Once the notice service has kept a notice, the user opens the notices from the Messages tab */
    private Activity openNotices() throws Exception {
        waitFor(() -> !NoticeDao.getInstance(10001, app).getRecentPromptNotices().isEmpty(), 10000);
        openTab(main, R.id.main_tab_message);
        waitForText(main, "Notices");
        ListView rows = main.findViewById(R.id.ListViewBody);
        for (int i = 0; i < rows.getCount(); i++) {
            if (((PsMessage) rows.getAdapter().getItem(i)).getMsgType() == 1) {
                tapItem(rows, i);
            }
        }
        return shows(main);
    }

    @Test
    public void aReactionShowsAsANoticeThatOpensThePost() throws Exception {
        // while Alice is away, Bob reacts to her lunch
        feeds().react(server.state(), 10002, 103, 5);
        startAs(10001);
        // the notice service fetched and kept it, and told the user
        notification();
        Activity notices = openNotices();
        assertTrue(texts(notices).containsAll(java.util.Arrays.asList("Bob Stone", "reacted to your post", "Lunch at the corner cafe")));
        tapItem(notices.findViewById(R.id.notice_listview), 0);
        Activity thread = shows(notices);
        waitForText(thread, "1 reactions");
        assertTrue(texts(thread).contains("Lunch at the corner cafe"));
    }

    @Test
    public void anAnswerToTheUsersCommentShowsAsANotice() throws Exception {
        // Alice comments on Bob's new post (the comment takes the id after the post's), Bob answers her
        long post = feeds().post(10002, "Lunch at noon?");
        feeds().comment(server.state(), 10001, post, "Count me in", 0);
        feeds().comment(server.state(), 10002, post, "See you there", post + 1);
        startAs(10001);
        // the answer's notice holds that one comment
        waitForText(openNotices(), "Bob Stone", "Commented Reply comment  See you there");
    }

    @Test
    public void aCommentsNotificationOpensTheCommentToAnswer() throws Exception {
        feeds().comment(server.state(), 10002, 103, "Looks tasty", 0);
        startAs(10001);
        Notification comment = notification();
        assertEquals("Bob Stone commented: Looks tasty", comment.tickerText.toString());

        // the tap opens the main screen, which hands the notice to the feed screen, which opens the thread
        Activity tapped = bringUp(shadowOf(comment.contentIntent).getSavedIntent());
        Activity thread = next(next(tapped));
        waitForText(thread, "Looks tasty");
        assertEquals("Reply to Bob Stone", ((EditText) thread.findViewById(R.id.comment_edit)).getHint().toString());
    }

    @Test
    public void theFeedScreenANoticeOpensWritesAPost() throws Exception {
        feeds().comment(server.state(), 10002, 103, "Looks tasty", 0);
        startAs(10001);
        Activity tapped = bringUp(shadowOf(notification().contentIntent).getSavedIntent());
        // the feed screen runs on its own, with no parent screen; back from the thread it opened
        Activity feed = next(tapped);
        next(feed).finish();
        click(feed, "Write feed");
        assertEquals(PublishFeedActivity.class.getName(), shadowOf(feed).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theNoticeServiceStartedWithNoOneSignedInEndsQuietly() throws Exception {
        // no one has signed in: the app opens the login chooser
        next(next(launch()));
        // the phone starts the sticky notice service again; an exception on any of its threads ends the app
        List<Throwable> crashes = Collections.synchronizedList(new ArrayList<>());
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            ServiceController<NotificationService> service = Robolectric.buildService(NotificationService.class).create().startCommand(0, 1);
            letRun();
            service.destroy();
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        assertEquals(Collections.emptyList(), crashes);
    }
}
