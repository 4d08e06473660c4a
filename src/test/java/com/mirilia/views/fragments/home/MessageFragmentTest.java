/*
 * Tests the Messages tab against the test server for user 10001. Chats and notices wait on the
 * server before the app starts. The test then runs the service the tab or app started, and checks
 * what the tab shows and opens. Chats from users the phone keeps no contact of fold into one
 * summary row at the top. Order notices also fold into one summary, or post a notification when
 * only one order remains. The last test checks a drag badge on its own, outside any tab.
 */
package com.mirilia.views.fragments.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;

import com.mirilia.activity.R;
import com.mirilia.service.MessageService;
import com.mirilia.service.NotificationService;
import com.mirilia.standin.HomeCommands;
import com.mirilia.views.activity.message.MessageDetailActivity;
import com.mirilia.views.activity.message.NoFlowerMsgNoticeActivity;
import com.mirilia.views.activity.message.OrderMessageNoticeActivity;

import org.junit.Test;

public class MessageFragmentTest extends TabTestBase {

    @Test
    public void aChatThatCameShowsOnTheMessagesTabAndOpens() throws Exception {
        // Bob wrote while Alice was away
        server.chat().send(10002, 10001, (byte) 0, "{\"msg\":\"Lunch at noon?\",\"type\":\"0\",\"nickName\":\"Bob Stone\","
                + "\"UserId\":\"\",\"fileUrl\":\"\",\"fileLen\":0,\"profileUrl\":\"\",\"gener\":1}");
        FragmentActivity main = startHome();
        openTab(main, R.id.main_tab_message);
        // the tab starts the messaging service, which picks up what waited
        runStartedService(MessageService.class);
        // waitForText fails by listing every text on the screen, which shows what the row rendered
        // instead.
        waitForText(main, "Lunch at noon?");
        assertTrue(texts(main).contains("Bob Stone"));
        // the row's time is the server's msgId read as seconds: this year, not 1970
        String year = new java.text.SimpleDateFormat("yyyy-").format(new java.util.Date());
        assertTrue(texts(main).stream().anyMatch(t -> t.startsWith(year)));
        // The empty layout is hidden once any row is shown.
        assertEquals(View.GONE, main.findViewById(R.id.empty_layout).getVisibility());

        // row 0 sums up the chats of users the phone keeps no contact of (Bob too: the list of whom
        // Alice follows isn't stored on the phone)
        tapItem((ListView) main.findViewById(R.id.ListViewBody), 1);
        Intent chat = asks(MessageDetailActivity.class);
        // The chat screen receives the sender's id as a string under "uid".
        assertEquals("10002", chat.getStringExtra("uid"));
        // bringUp returns the started activity. Not finishing means it accepted the intent.
        assertTrue(!bringUp(chat).isFinishing());
    }

    @Test
    public void aStrangersChatsShowAsOneSummaryThatListsThem() throws Exception {
        // Dana, whom Alice doesn't follow, wrote
        server.chat().send(10004, 10001, (byte) 0, "{\"msg\":\"Hi, Dana here\",\"type\":\"0\",\"nickName\":\"Dana Park\"}");
        FragmentActivity main = startHome();
        openTab(main, R.id.main_tab_message);
        runStartedService(MessageService.class);
        // Texts in this order: the summary title, its count of one stranger, then Dana's name and
        // message.
        waitForText(main, "Messages from strangers", "1", "Dana Park", "Hi, Dana here");
        tapItem((ListView) main.findViewById(R.id.ListViewBody), 0);
        // The strangers' list is a screen of its own. The name and message are checked again
        // there, on the brought-up activity.
        waitForText(bringUp(asks(NoFlowerMsgNoticeActivity.class)), "Dana Park", "Hi, Dana here");
    }

    @Test
    public void theOrderNoticesShowAsOneSummaryThatOpensThem() throws Exception {
        FragmentActivity main = startHome();
        openTab(main, R.id.main_tab_message);
        // the notification service fetches the notices: one for each of the three orders
        runStartedService(NotificationService.class);
        // All three notices share the one summary row, which is row 0 here.
        waitForText(main, "Order messages");
        tapItem((ListView) main.findViewById(R.id.ListViewBody), 0);
        // each order: its shop, code and price
        Activity notices = bringUp(asks(OrderMessageNoticeActivity.class));
        // containsAll checks one order's shop, code and price anywhere on the screen, in any
        // order.
        assertTrue(texts(notices).containsAll(java.util.Arrays.asList("Hudson Coffee Bar", "S20240003", "20.00")));
    }

    @Test
    public void aSingleOrderNoticeShowsAsANotification() throws Exception {
        // Alice has one order, so the notification service fetches one order notice
        java.util.List<com.google.gson.JsonObject> orders = HomeCommands.shopping(server.state()).orders(10001);
        // Clearing subList(1, size) deletes all but the first order from the server's list in
        // place, before the app starts. The list needs at least one order, or subList(1, 0)
        // throws.
        orders.subList(1, orders.size()).clear();
        startHome();
        runStartedService(NotificationService.class);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notice is posted asynchronously. Robolectric's shadow manager is polled until a
        // notification with this id exists.
        waitFor(() -> shadowOf(manager).getNotification(10000014) != null, 10000);
        // The notification's text is the shop name of the one remaining order.
        assertEquals("Gadget Corner", shadowOf(manager).getNotification(10000014).extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void withNoChatsTheTabSaysWhereTheyWillShow() throws Exception {
        FragmentActivity main = startHome();
        openTab(main, R.id.main_tab_message);
        // User 10001 has no waiting chats here, so the empty layout turns visible once loading
        // ends.
        waitFor(() -> main.findViewById(R.id.empty_layout).getVisibility() == View.VISIBLE, 10000);
        assertTrue(texts(main).contains("No messages yet. Your chats and notices show here."));
    }

    @Test
    public void aBadgeTheFingerHoldsIsDraggedAndComesBackWhenLetGo() throws Exception {
        FragmentActivity main = startHome();
        // The badge is built directly and added as a 40 by 40 content view, apart from any tab.
        com.mirilia.views.custom_views.drop.WaterDrop badge = new com.mirilia.views.custom_views.drop.WaterDrop(main);
        main.addContentView(badge, new android.view.ViewGroup.LayoutParams(40, 40));
        letRun();
        // A press at (20, 20), the centre of the 40 by 40 box, hides the badge while the finger
        // holds it.
        badge.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 20, 20, 0));
        assertEquals(View.INVISIBLE, badge.getVisibility());
        // Lifting at the same point makes it visible again.
        badge.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 20, 20, 0));
        assertEquals(View.VISIBLE, badge.getVisibility());
    }
}
