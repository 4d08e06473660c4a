/*
 * Runs a chat between user 10001, Alice in the app, and user 10002, Bob, whose messages the test
 * chat server sends over the socket. The tests cover texts, a notification, an old message
 * database, login answers, photos, voice and location. chatWithBob signs Alice in, opens Messages,
 * runs MessageService so the socket connects, and opens Bob from the list of people she follows.
 * sent waits for a message to 10002 whose content matches, and bobSays builds the JSON that Bob's
 * messages carry. The Microphone shadow makes each stopped recording leave fixed bytes in its
 * output file, which the voice test compares with the upload.
 */
package com.mirilia.views.activity.message;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.mirilia.activity.R;
import com.mirilia.message.connect.ConnectService;
import com.mirilia.message.util.ClientInfo;
import com.mirilia.service.MessageService;
import com.mirilia.standin.ChatServer;
import com.mirilia.views.activity.LocationActivity;
import com.mirilia.views.activity.contacts.ContactsTestBase;
import com.mirilia.views.custom_views.VolumeViewer;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.FileOutputStream;
import java.util.function.Predicate;

/** Chat: a conversation between Alice (the app) and Bob (the chat socket's other end) */
@Config(shadows = ChatTest.Microphone.class)
public class ChatTest extends ContactsTestBase {

    /** The phone's microphone: what it recorded is in the recorder's file when it stops */
    @Implements(MediaRecorder.class)
    public static class Microphone extends ShadowMediaRecorder {
        @Implementation
        @Override
        protected void stop() {
            super.stop();
            // The bytes are written after super.stop at the recorder's output path, so the file
            // the app uploads has known content.
            try (FileOutputStream out = new FileOutputStream(getOutputPath())) {
                out.write("#!AMR\n recorded speech".getBytes("US-ASCII"));
            } catch (java.io.IOException e) {
                // A failed write becomes an AssertionError, so the test fails instead of uploading
                // an empty file.
                throw new AssertionError(e);
            }
        }
    }

    /**
     * The JSON is put together by concatenation with no escaping, so msg and fileUrl must hold no
     * quote or backslash.
     */
    private static String bobSays(String type, String msg, String fileUrl) {
        return "{\"msg\":\"" + msg + "\",\"type\":\"" + type + "\",\"fileUrl\":\"" + fileUrl
                + "\",\"nickName\":\"Bob Stone\",\"UserId\":\"\",\"fileLen\":0,\"profileUrl\":\"\",\"gener\":0}";
    }

    /** Alice opens the Messages tab (the messaging service connects) and a chat with Bob, whom she follows */
    private Activity chatWithBob() throws Exception {
        FragmentActivity main = startHome(10001);
        openTab(main, R.id.main_tab_message);
        // The Messages tab starts MessageService; running it here is what connects the socket.
        runStartedService(MessageService.class);
        Activity following = open(main, R.id.img_myflower);
        // Position 1 of the following list opens the chat with Bob, which is checked to be
        // MessageDetailActivity.
        tapItem((ListView) following.findViewById(R.id.firendslist), 1);
        Activity chat = shows(following);
        assertEquals(MessageDetailActivity.class, chat.getClass());
        return chat;
    }

    /** What Alice sent to Bob that matches */
    private ChatServer.Message sent(Predicate<String> content) {
        // The wait allows up to 15 s for the message to reach the server before it is looked up.
        waitFor(() -> server.chat().messages().stream().anyMatch(m -> m.to == 10002 && content.test(m.content)), 15000);
        // The first message to 10002 that matches is returned, so a later message with the same
        // content is ignored.
        return server.chat().messages().stream().filter(m -> m.to == 10002 && content.test(m.content)).findFirst().get();
    }

    /** Taps an item (Photo, Camera, Location) of the chat's media panel */
    private void media(Activity chat, int position) {
        chat.findViewById(R.id.media_type_imgview).performClick();
        // The panel opens as the app's latest popup window, and its grid fills in asynchronously,
        // hence the wait for a child at the position.
        PopupWindow panel = shadowOf(app).getLatestPopupWindow();
        GridView grid = panel.getContentView().findViewById(R.id.media_gridview);
        waitFor(() -> grid.getChildCount() > position, 3000);
        grid.getChildAt(position).findViewById(R.id.item_imageview).performClick();
    }

    /** Taps the bubble of the chat's last message */
    private Activity openLast(Activity chat, int bubbleId) throws Exception {
        ListView list = chat.findViewById(R.id.pullToRefreshListView);
        waitFor(() -> {
            // Selecting the last item on each poll keeps scrolling until the newest row is laid
            // out and has the bubble.
            list.setSelection(list.getCount() - 1);
            return list.getChildCount() > 0 && list.getChildAt(list.getChildCount() - 1).findViewById(bubbleId) != null;
        }, 5000);
        list.getChildAt(list.getChildCount() - 1).findViewById(bubbleId).performClick();
        return shows(chat);
    }

    @Test
    public void aTextGoesToBobOverTheSocketAndHisAnswerShows() throws Exception {
        Activity chat = chatWithBob();
        type(chat, R.id.message_edittext, "Lunch at noon?");
        chat.findViewById(R.id.send_btn).performClick();
        // The regex takes the type field from the sent JSON; a text goes out as type "7".
        assertEquals("7", sent(c -> c.contains("Lunch at noon?")).content.replaceAll(".*\"type\":\"(\\d+)\".*", "$1"));
        waitForText(chat, "Sent");

        // send takes the sender, the receiver, a byte and the JSON content, here a type 7 text
        // from Bob.
        server.chat().send(10002, 10001, (byte) 0, bobSays("7", "Yes, see you there", ""));
        waitForText(chat, "Yes, see you there");
    }

    @Test
    public void aFaceCodeTooLongForANumberStaysTextInTheNotification() throws Exception {
        FragmentActivity main = startHome(10001);
        openTab(main, R.id.main_tab_message);
        runStartedService(MessageService.class);
        server.chat().send(10002, 10001, (byte) 0, bobSays("7", "Look </99999999999>", ""));
        NotificationManager notices = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        waitFor(() -> !shadowOf(notices).getAllNotifications().isEmpty(), 10000);
        // The notification's ticker must keep the face code as the text it came in.
        assertEquals("Look </99999999999>", shadowOf(notices).getAllNotifications().get(0).tickerText.toString());
    }

    @Test
    public void aMessageStoreOfAnOlderVersionIsRebuiltAndTheChatWorks() throws Exception {
        // Alice's messages as a version before 201 of the app stored them
        app.getDatabasePath("10001message.db").getParentFile().mkdirs();
        // A message table with three columns and user_version 200 is what the app finds on
        // opening; the chat must still send.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("10001message.db"), null);
        old.execSQL("CREATE TABLE message (id Integer primary key AUTOINCREMENT, uid Integer, recent text)");
        old.setVersion(200);
        old.close();
        Activity chat = chatWithBob();
        type(chat, R.id.message_edittext, "Lunch at noon?");
        chat.findViewById(R.id.send_btn).performClick();
        waitForText(chat, "Sent");
    }

    @Test
    public void aSecondChatLoginWaitsForItsOwnAnswer() throws Exception {
        startHome(10001);
        ConnectService connection = new ConnectService(new ClientInfo(10001, "Alice Walker"), null);
        // A login for 10001 is answered 1; the refused 10009 must get its own answer, 2, not the
        // earlier one.
        assertEquals(1, connection.sendAndWait(10001));
        // the server has no account 10009 and refuses it: the first login's answer doesn't count
        assertEquals(2, connection.sendAndWait(10009));
        connection.close2();
    }

    @Test
    public void anEmptyTextIsNotSent() throws Exception {
        Activity chat = chatWithBob();
        chat.findViewById(R.id.send_btn).performClick();
        assertEquals("Type a message first.", toast());
        // No message of type 0 reached the server for the empty send.
        assertTrue(server.chat().messages().stream().noneMatch(m -> m.type == 0));
    }

    @Test
    public void anotherAppsTransferBroadcastSendsBobNothing() throws Exception {
        Activity chat = chatWithBob();
        // The transfer action is broadcast as if by another app, with a message text.
        broadcastFromOtherApp(new Intent("com.mirilia.action.ACTION_MSG_TRANSFER").putExtra("msg", "Transferred $500"));
        // what Alice types goes out after it
        type(chat, R.id.message_edittext, "Lunch at noon?");
        chat.findViewById(R.id.send_btn).performClick();
        // Waiting until the later text arrives shows the socket works, so the transfer text's
        // absence is not just a delay.
        sent(c -> c.contains("Lunch at noon?"));
        assertTrue(server.chat().messages().stream().noneMatch(m -> m.content.contains("Transferred $500")));
    }

    @Test
    public void aPhotoIsUploadedAndSentAndBobsPhotoOpensLarge() throws Exception {
        // Picking a photo needs mounted external storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Activity chat = chatWithBob();
        // Position 0 of the media panel is Photo, and position 2 below is Location.
        media(chat, 0);
        pickPhoto(chat);
        Activity confirm = shows(chat);
        assertEquals(ConfirmationSendActivity.class, confirm.getClass());
        confirm.findViewById(R.id.send_btn).performClick();
        resultTo(chat, confirm);
        // The sent photo message carries its uploaded file's URL as fileUrl, which must be a key
        // in the server's uploads.
        String picture = sent(c -> c.contains("\"type\":\"1\"")).content.replaceAll(".*\"fileUrl\":\"([^\"]+)\".*", "$1");
        assertTrue(server.state().uploads().containsKey(picture));

        // Bob sends the picture back; Alice taps it and sees it large
        server.chat().send(10002, 10001, (byte) 0, bobSays("1", "", picture));
        // othersTextLayout is the bubble of a message from Bob.
        Activity viewer = openLast(chat, R.id.othersTextLayout);
        assertEquals(ShowMsgImageActivity.class, viewer.getClass());
        waitFor(() -> ((ViewPager) viewer.findViewById(R.id.view_pager)).getAdapter() != null, 5000);
        // the chat's two pictures, Alice's and Bob's
        assertEquals(2, ((ViewPager) viewer.findViewById(R.id.view_pager)).getAdapter().getCount());
    }

    @Test
    public void aVoiceMessageIsRecordedUploadedAndSent() throws Exception {
        Activity chat = chatWithBob();
        chat.findViewById(R.id.voicereader_imageview).performClick();
        View talk = chat.findViewById(R.id.voicereader_btn);
        assertEquals(View.VISIBLE, talk.getVisibility());
        long t = SystemClock.uptimeMillis();
        // After the down event, 600 ms of looper time lets the recording and its dialog start.
        talk.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
        // Alice speaks for more than two seconds
        Thread.sleep(2100);
        // The up event is stamped 2600 ms after the down, and the thread has really slept 2100 ms,
        // so both measures exceed two seconds.
        talk.dispatchTouchEvent(MotionEvent.obtain(t, t + 2600, MotionEvent.ACTION_UP, 10, 10, 0));
        String voice = sent(c -> c.contains("\"type\":\"2\"")).content.replaceAll(".*\"fileUrl\":\"([^\"]+)\".*", "$1");
        // The upload must hold exactly the bytes Microphone wrote when the recording stopped.
        assertArrayEquals("#!AMR\n recorded speech".getBytes("US-ASCII"), server.state().uploads().get(voice));
    }

    @Test
    public void aVoiceRecordingTheScreenTakesTheTouchFromStops() throws Exception {
        Activity chat = chatWithBob();
        chat.findViewById(R.id.voicereader_imageview).performClick();
        View talk = chat.findViewById(R.id.voicereader_btn);
        long t = SystemClock.uptimeMillis();
        talk.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
        // 600 ms after the press, the recording dialog is up.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // the recording dialog's volume bars stop moving; then the microphone hears Alice again
        VolumeViewer volume = ShadowDialog.getLatestDialog().findViewById(R.id.volume_viewer);
        volume.stop();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        // The invalidated flag is cleared after stop, so a later redraw can only come from
        // setVolume.
        shadowOf(volume).clearWasInvalidated();
        volume.setVolume(3);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        assertTrue("the bars are drawn again", shadowOf(volume).wasInvalidated());
        // the screen takes the touch (it cancels the gesture): the recording ends and its dialog goes
        talk.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_CANCEL, 10, 10, 0));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void thePlaceIsSentAndBobsPlaceOpensOnTheMap() throws Exception {
        Activity chat = chatWithBob();
        media(chat, 2);
        // A location goes out as type 4, with "latitude,longitude" as its msg.
        String place = sent(c -> c.contains("\"type\":\"4\"")).content.replaceAll(".*\"msg\":\"([^\"]+)\".*", "$1");
        assertTrue(place, place.matches("40\\.7\\d*,-73\\.9\\d*"));

        server.chat().send(10002, 10001, (byte) 0, bobSays("4", "40.7484,-73.9857", ""));
        Activity map = openLast(chat, R.id.othersTextLayout);
        assertEquals(LocationActivity.class, map.getClass());
        // The map screen gets the latitude parsed from Bob's text as a double extra.
        assertEquals(40.7484, map.getIntent().getDoubleExtra("latitude", 0), 1e-9);
    }
}
