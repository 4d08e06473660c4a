/*
 * Tests finding users by Mirilia ID, following and unfollowing them, friend requests and visitors
 * on the Messages tab, blocking, reporting and recommendations. User 10001 is signed in; 10002 to
 * 10004 are the other users, and server.state() is changed directly through ContactCommands and
 * HomeCommands before or during a test. Outcomes are checked both on screen and in the server's
 * records, such as friends lists, blocks and reports. rowOf finds a list row by its text, tapRow
 * waits for that row and taps it, and openTabRow makes the Messages tab reload before tapping one
 * of its rows.
 */
package com.mirilia.views.activity.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.mirilia.activity.R;
import com.mirilia.standin.ContactCommands;
import com.mirilia.standin.HomeCommands;
import com.mirilia.standin.ServerState;
import com.mirilia.provider.NoticeDao;
import com.mirilia.provider.VisitDBService;
import com.mirilia.views.activity.BlackListActivity;
import com.mirilia.views.activity.message.SendMsgContactActivity;
import com.mirilia.constant.CSConstants;
import com.mirilia.model.contacts.SimpleContact;
import com.mirilia.service.sync.ContactSyncThread;
import com.mirilia.webservice.task.AddressBookDoc;

import org.junit.Test;

import java.lang.reflect.Field;

/** Finding people, their profiles, following them and friend requests */
public class ContactsTest extends ContactsTestBase {

    /** Me tab, the people one follows, the add button: the find-by-ID screen */
    private Activity findScreen() throws Exception {
        // meTab(10001) starts the home as user 10001 on the me tab; open taps the id and returns
        // the activity started next.
        Activity following = open(meTab(10001), R.id.following_layout);
        return open(following, R.id.contacts_add);
    }

    @Test
    public void aUserFoundByMiriliaIdIsFollowedFromTheProfile() throws Exception {
        Activity find = findScreen();
        // 8800003 is the Mirilia ID that finds user 10003's profile.
        type(find, R.id.precisionfindID_edit, "8800003");
        Activity profile = open(find, R.id.precisionfind_btn);
        assertEquals(ContactsInfoActivity.class, profile.getClass());
        waitForText(profile, "Carol Reed");
        assertTrue(texts(profile).contains("Add friend"));

        click(profile, "Add friend");
        // Adding the friend changes the server record, and the test waits for it there before
        // checking the profile.
        waitFor(() -> server.state().user(10001).friends.contains(10003), 10000);
        // Carol has not followed back: Alice follows her, and the profile counts one follower
        waitForText(profile, "1");
        assertTrue(texts(profile).contains("Follow"));
    }

    @Test
    public void anEmptyOrUnknownIdFindsNoOne() throws Exception {
        Activity find = findScreen();
        // An empty field gives a toast at once; an unknown ID gives one only after the server
        // answers.
        find.findViewById(R.id.precisionfind_btn).performClick();
        assertEquals("Enter a Mirilia ID to search.", toast());
        type(find, R.id.precisionfindID_edit, "8800999");
        find.findViewById(R.id.precisionfind_btn).performClick();
        waitFor(() -> "No user has this Mirilia ID.".equals(toast()), 10000);
    }

    /** The row of a list that shows the text, tapped */
    private void tapRow(ListView list, String text) {
        // On a timeout the error names the rows and all texts on screen, to show what the list
        // held.
        try {
            waitFor(() -> rowOf(list, text) >= 0, 10000);
        } catch (AssertionError e) {
            throw new AssertionError("no row " + text + " in " + texts(list) + " of " + texts(list.getRootView()), e);
        }
        // rowOf counts among the laid-out children, so the first visible position is added to get
        // the adapter position: child 2 with first visible 5 taps item 7.
        tapItem(list, rowOf(list, text) + list.getFirstVisiblePosition());
    }

    private static int rowOf(ListView list, String text) {
        // Only rows now laid out are searched; a row scrolled out of view gives -1.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) {
                return i;
            }
        }
        return -1;
    }

    /** Carol follows Alice and asks her to follow back */
    private ServerState carolAsksAlice() {
        ServerState state = server.state();
        // A follow from 10003 to 10001 with a message, which the app shows as a friend request.
        ContactCommands.follow(state, state.user(10003), state.user(10001), "Hi Alice, Carol here");
        return state;
    }

    /**
     * Alice begins a new message and leaves it: the Messages tab loads again, and its row opens a
     * screen
     */
    private Activity openTabRow(Activity main, String row, Class<?> screen) throws Exception {
        // Opening and leaving a new message makes the Messages tab load again, which is when it
        // shows the rows fetched in the meantime.
        main.findViewById(R.id.new_message_textview).performClick();
        Activity newMessage = next(main);
        assertEquals(SendMsgContactActivity.class, newMessage.getClass());
        newMessage.findViewById(R.id.back_button).performClick();
        back(newMessage, main);
        tapRow(main.findViewById(R.id.ListViewBody), row);
        Activity opened = shows(main);
        assertEquals(screen, opened.getClass());
        return opened;
    }

    @Test
    public void aFriendRequestOnTheMessagesTabIsAnsweredByFollowingBack() throws Exception {
        ServerState state = carolAsksAlice();
        FragmentActivity main = startHome(10001);
        openTab(main, R.id.main_tab_message);
        // the notification service fetches the request; the tab shows it when it loads again
        runNotificationService();
        // The request's notice is stored locally before the tab can show its row.
        waitFor(() -> NoticeDao.getInstance(10001, app).countType0() > 0, 15000);
        Activity requests = openTabRow(main, "Friend requests", FriendsRequisitionActivity.class);
        waitForText(requests, "Carol Reed");
        click(requests, "Follow back");
        // Follow back is checked on the server, then the request row must leave the screen.
        waitFor(() -> state.user(10001).friends.contains(10003), 10000);
        waitFor(() -> !texts(requests).contains("Carol Reed"), 10000);
    }

    @Test
    public void theFollowersAreSearchedByName() throws Exception {
        // After the follow, user 10003 is a follower, listed beside 10002.
        carolAsksAlice();
        Activity followers = open(meTab(10001), R.id.follower_layout);
        waitForText(followers, "Carol Reed");
        assertTrue(texts(followers).contains("Bob Stone"));
        type(followers, R.id.autocomplete_edit, "car");
        // Typing "car" filters the list by name, so 10002's row disappears.
        waitFor(() -> !texts(followers).contains("Bob Stone"), 5000);
        tapRow(followers.findViewById(R.id.lv_friendlist), "Carol Reed");
        Activity carol = shows(followers);
        assertEquals(ContactsInfoActivity.class, carol.getClass());
        waitForText(carol, "Carol Reed");
    }

    @Test
    public void theFollowedAreSearchedAndOneIsUnfollowed() throws Exception {
        Activity following = open(meTab(10001), R.id.following_layout);
        ListView list = following.findViewById(R.id.firendslist);
        // A name no one has empties the list; typing "bob" brings 10002's row back.
        type(following, R.id.autocomplete_edit, "zed");
        waitFor(() -> !texts(following).contains("Bob Stone"), 5000);
        type(following, R.id.autocomplete_edit, "bob");
        waitForText(following, "Bob Stone");
        // Unfollow is offered by a long press on the row, then in a dialog.
        list.getChildAt(rowOf(list, "Bob Stone")).performLongClick();
        tapInDialog("Unfollow");
        waitFor(() -> !server.state().user(10001).friends.contains(10002), 10000);
        waitFor(() -> !texts(following).contains("Bob Stone"), 10000);
    }

    @Test
    public void theFollowedListsHeaderOffersNoUnfollow() throws Exception {
        Activity following = open(meTab(10001), R.id.following_layout);
        ListView list = following.findViewById(R.id.firendslist);
        waitFor(() -> rowOf(list, "Bob Stone") >= 0, 10000);
        // the row above the people is no one: a long press on it offers nothing to unfollow
        assertFalse(list.getChildAt(0).performLongClick());
        assertTrue(server.state().user(10001).friends.contains(10002));
    }

    @Test
    public void aFriendsProfileShowsTheirCountsAndDetails() throws Exception {
        ServerState state = server.state();
        // Sign is set on the server before the profile loads, so it shows on the profile and on
        // its details.
        state.user(10002).profile.addProperty("Sign", "Coffee first");
        Activity following = open(meTab(10001), R.id.following_layout);
        tapRow(following.findViewById(R.id.firendslist), "Bob Stone");
        Activity bob = shows(following);
        waitForText(bob, "Coffee first");
        // Bob follows one (Alice) and is followed by one (Alice)
        assertEquals(2, texts(bob).stream().filter("1"::equals).count());
        Activity details = open(bob, R.id.ll_to_more);
        assertEquals(UserDetailActivity.class, details.getClass());
        assertTrue(texts(details).contains("Coffee first"));
    }

    @Test
    public void visitorsOfTheProfileShowOnTheMessagesTab() throws Exception {
        // The recorded visit makes 10003 a visitor of 10001, as the visitor list shows.
        HomeCommands.shopping(server.state()).recordVisit(10001, 10003);
        FragmentActivity main = startHome(10001);
        openTab(main, R.id.main_tab_message);
        // the tab asks who visited, and shows them when it loads again
        waitFor(() -> VisitDBService.getInstance(10001, app).getVisitCount() > 0, 10000);
        waitForText(openTabRow(main, "Visitors", VisitorListActivity.class), "Carol Reed");
    }

    @Test
    public void aBlockedUserIsListedInTheSettingsAndUnblocked() throws Exception {
        FragmentActivity main = meTab(10001);
        Activity following = open(main, R.id.following_layout);
        tapRow(following.findViewById(R.id.firendslist), "Bob Stone");
        Activity bob = shows(following);
        // The profile's menu offers Block; blocking closes the profile, and the block is checked
        // on the server.
        bob.findViewById(R.id.edit_textview).performClick();
        tapInDialog("Block");
        waitFor(bob::isFinishing, 10000);
        assertTrue(ContactCommands.social(server.state()).blocks(10001, 10002));
        // Bob no longer follows Alice
        assertTrue(!server.state().user(10002).friends.contains(10001));

        // The settings icon on the me tab, then its blacklist row.
        Activity blocked = open(open(main, R.id.set_iv), R.id.blacklist_lay);
        assertEquals(BlackListActivity.class, blocked.getClass());
        ListView list = blocked.findViewById(R.id.blacklist_listview);
        waitFor(() -> rowOf(list, "Bob Stone") >= 0, 10000);
        // Removal is again a long press and a dialog choice, checked on the server and then on
        // screen.
        list.getChildAt(rowOf(list, "Bob Stone")).performLongClick();
        tapInDialog("Delete");
        waitFor(() -> !ContactCommands.social(server.state()).blocks(10001, 10002), 10000);
        waitFor(() -> !texts(blocked).contains("Bob Stone"), 10000);
    }

    @Test
    public void aReportedUserIsBlockedToo() throws Exception {
        Activity following = open(meTab(10001), R.id.following_layout);
        tapRow(following.findViewById(R.id.firendslist), "Bob Stone");
        Activity bob = shows(following);
        bob.findViewById(R.id.edit_textview).performClick();
        tapInDialog("Report");
        // Spam is stored as reason 0 in the report, against user 10002.
        tapInDialog("Spam");
        waitFor(bob::isFinishing, 10000);
        JsonObject report = ContactCommands.social(server.state()).reports.get(0);
        assertEquals(10002, report.get("AccusedUid").getAsInt());
        assertEquals(0, report.get("Reason").getAsInt());
        assertTrue(ContactCommands.social(server.state()).blocks(10001, 10002));
    }

    @Test
    public void whoBlockedAliceCannotBeFollowed() throws Exception {
        ServerState state = server.state();
        Activity find = findScreen();
        type(find, R.id.precisionfindID_edit, "8800003");
        Activity profile = open(find, R.id.precisionfind_btn);
        waitForText(profile, "Carol Reed");
        // meanwhile Carol blocks Alice
        ContactCommands.block(state, state.user(10003), state.user(10001));
        click(profile, "Add friend");
        // The button keeps its Add friend label, and the server adds no friend.
        waitForText(profile, "Add friend");
        assertTrue(!state.user(10001).friends.contains(10003));
    }

    @Test
    public void aRecommendedRowIsSelectedAfterAnotherWasFollowedFromItsProfile() throws Exception {
        ServerState state = server.state();
        ContactCommands.follow(state, state.user(10003), state.user(10001), "Hi Alice, Carol here");
        ContactCommands.follow(state, state.user(10004), state.user(10001), "Hi Alice, Dana here");
        FragmentActivity main = startHome(10001);
        // the notification service's contact sync stores the two as recommended to Alice
        waitFor(() -> !CSConstants.sessionId.isEmpty(), 10000);
        new ContactSyncThread(AddressBookDoc.getInstance(), app).run();
        // the recommendations (a screen nothing in the app starts)
        RecommendActivity recommend = (RecommendActivity) bringUp(new Intent(main, RecommendActivity.class));
        ListView list = recommend.findViewById(R.id.recommendlist);
        waitFor(() -> rowOf(list, "Carol Reed") >= 0 && rowOf(list, "Dana Park") >= 0, 10000);
        // The order of the two rows is not fixed, so the test works out which one is second.
        boolean carolFirst = rowOf(list, "Carol Reed") == 0;
        String second = carolFirst ? "Dana Park" : "Carol Reed";

        // Alice opens the first row's profile, follows them there, and comes back
        list.getChildAt(0).performClick();
        // Following from the profile adds the contact to the AddressBookDoc, which is what the
        // wait checks.
        Activity profile = shows(recommend);
        click(profile, "Add friend");
        waitFor(() -> AddressBookDoc.getInstance().getContactByUid(carolFirst ? 10003 : 10004) != null, 10000);
        profile.onBackPressed();
        back(profile, recommend);
        // the screen reloads its recommendations without the followed one, and keeps its rows
        waitFor(() -> recommend.recommendContacts.size() == 1, 10000);
        letRun();

        // After the reload, tapping the other contact's row must select that contact.
        tapItem(list, rowOf(list, second));
        // selectedContact is private, so it is read by reflection.
        Field selected = RecommendActivity.class.getDeclaredField("selectedContact");
        selected.setAccessible(true);
        assertEquals(second, ((SimpleContact) selected.get(recommend)).getName());
    }
}
