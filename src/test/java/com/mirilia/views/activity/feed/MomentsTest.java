/*
 * Tests the moments feed that user 10001 opens from the Me tab. Each test starts from
 * openMoments(), which waits for a non-empty list. New posts, comments and reactions go through
 * feeds() on the server state, either before the screen opens or while it is open. The tests cover
 * the friends-only, newest-first list, pull-to-refresh and paging, unregistering from the address
 * book, comments and replies, reactions and the list of who reacted, deleting, a song post with no
 * album, the user's own posts, and reacting after the app was in the background.
 */
package com.mirilia.views.activity.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ComponentCallbacks2;
import android.widget.EditText;
import android.widget.ListView;

import com.mirilia.activity.R;
import com.mirilia.application.AppApplication;
import com.mirilia.standin.ContactCommands;
import com.mirilia.views.fragments.MomentsFragment;
import com.mirilia.webservice.task.AddressBookDoc;
import com.stay.pull.lib.PullToRefreshListView;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

public class MomentsTest extends FeedTestBase {

    @Test
    public void theMomentsListTheFriendsPostsNewestFirstRefreshesAndPages() throws Exception {
        Activity moments = openMoments();
        // Alice's and her friend Bob's posts; Carol is no friend
        assertEquals(Arrays.asList(104L, 103L, 101L), posts(moments));

        // Bob writes 22 posts; a pull brings the newest 20
        long first = feeds().post(10002, "Post number 1");
        // The 21 further posts are taken to get the ids after first, so the newest is first + 21.
        for (int i = 2; i <= 22; i++) {
            feeds().post(10002, "Post number " + i);
        }
        pullDown(moments.findViewById(com.mirilia.activity.R.id.ListViewBody));
        // One pull brings a page of 20, first + 21 down to first + 2. That leaves first + 1 and
        // first for the next page.
        waitFor(() -> posts(moments).size() == 20 && posts(moments).get(0) == first + 21, 10000);

        // at the end of the list the next page comes: the older ones
        ListView list = feedList(moments);
        // A new page is asked for only by a finger gesture at the end of the list, so the last row
        // must be on screen before dragUp.
        list.setSelection(list.getCount() - 1);
        waitFor(() -> list.getLastVisiblePosition() == list.getCount() - 1, 5000);
        dragUp(list);
        waitFor(() -> posts(moments).size() == 25, 10000);
        // 25 = the 20 from the pull + Bob's 2 oldest + the 3 posts the list had at the start,
        // still newest first.
        assertEquals(Arrays.asList(first + 1, first, 104L, 103L, 101L), posts(moments).subList(20, 25));
    }

    @Test
    public void aPullThatBringsTheNewPostsClosesItsHeader() throws Exception {
        Activity moments = openMoments();
        long walk = feeds().post(10002, "Morning run");
        PullToRefreshListView pull = moments.findViewById(R.id.ListViewBody);
        pullDown(pull);
        waitFor(() -> posts(moments).get(0) == walk, 10000);
        // Even after the new post is on top, the pull header must stop refreshing.
        waitFor(() -> !pull.isRefreshing(), 5000);
    }

    @Test
    public void closedMomentsHearNoMoreOfTheAddressBook() throws Exception {
        Activity moments = openMoments();
        moments.findViewById(R.id.back_btn).performClick();
        back(moments, main);
        // AddressBookDoc keeps its listeners in a private field, so reflection is used to check
        // that no MomentsFragment is still registered once the screen is closed.
        java.lang.reflect.Field listeners = AddressBookDoc.class.getDeclaredField("listeners");
        listeners.setAccessible(true);
        assertTrue(((List<?>) listeners.get(AppApplication.getInstance(app).getAddressBookDoc())).stream()
                .noneMatch(l -> l instanceof MomentsFragment));
    }

    @Test
    public void aCommentAndAReplyGoToThePost() throws Exception {
        Activity moments = openMoments();
        tapInRow(moments, 104, R.id.comment_bg_layout);
        CommentActivity thread = (CommentActivity) shows(moments);
        waitForText(thread, "Which one should I read next?");
        assertTrue(texts(thread).contains("Finished reading a great novel"));
        // another's post can't be deleted
        assertTrue(!texts(thread).contains("Delete"));

        EditText box = thread.findViewById(R.id.comment_edit);
        box.setText("Loved it too");
        click(thread, "Send");
        // Two comments means the one already there plus Alice's.
        waitFor(() -> thread.comments.size() == 2, 10000);
        // Bob's comment answered
        tapItem(thread.findViewById(R.id.comment_list), 0);
        assertEquals("Reply to Bob Stone", box.getHint().toString());
        box.setText("Try the sequel");
        click(thread, "Send");
        waitFor(() -> thread.comments.size() == 3, 10000);

        // what the stand-in keeps comes back when the thread opens again
        CommentActivity again = (CommentActivity) bringUp(thread.getIntent());
        waitFor(() -> again.comments.size() == 3, 10000);
        com.mirilia.model.feed.Comment reply = again.comments.get(2);
        assertEquals("Loved it too", again.comments.get(1).getContent());
        // A plain comment has status 0, while the reply at index 2 carries Bob's uid 10002.
        assertEquals(0, again.comments.get(1).getStatus());
        // the answer names Bob, whose comment it answers
        assertEquals("Try the sequel", reply.getContent());
        assertEquals(10002, reply.getStatus());
    }

    @Test
    public void aReactionCountsAndListsWhoReacted() throws Exception {
        Activity moments = openMoments();
        // The reaction is tapped first, so the thread opened next already counts it.
        tapInRow(moments, 104, R.id.praise_bg_layout);
        tapInRow(moments, 104, R.id.comment_bg_layout);
        Activity thread = shows(moments);
        waitForText(thread, "1 reactions");
        click(thread, "1 reactions");
        Activity who = shows(thread);
        waitForText(who, "Alice Walker");
        assertTrue(texts(who).contains("1 reactions"));
    }

    @Test
    public void theAuthorDeletesHerPost() throws Exception {
        Activity moments = openMoments();
        tapInRow(moments, 103, R.id.comment_bg_layout);
        Activity thread = shows(moments);
        click(thread, "Delete");
        tapInDialog("Delete");
        waitFor(thread::isFinishing, 10000);
        waitFor(() -> !posts(moments).contains(103L), 10000);
        // Post 103 is Alice's only post here, so once it is deleted the server has no last message
        // for her.
        assertEquals(null, feeds().lastMessage(10001));
    }

    @Test
    public void aSharedSongWithNoRadioShowsInTheMoments() throws Exception {
        // Bob shares a song whose radio number (innerid) names no album
        feeds().post(10002, "music", "{\"sname\":\"Blue in Green\",\"innerid\":\"0\"}");
        // The post's content is JSON whose innerid "0" points to no album. It must still show the
        // song name.
        waitForText(openMoments(), "Blue in Green");
    }

    @Test
    public void theUsersOwnPostsOpenFromTheMoments() throws Exception {
        // This post is made before the moments open, so it is Alice's newest and lists above 103.
        long walk = feeds().post(10001, "Evening walk");
        Activity moments = openMoments();
        click(moments, "My posts");
        Activity own = shows(moments);
        ListView list = own.findViewById(R.id.friend_feed_listview);
        waitFor(() -> !posts(list).isEmpty(), 10000);
        assertEquals(Arrays.asList(walk, 103L), posts(list));
    }

    @Test
    public void aReactionAfterTheAppWasInTheBackgroundReachesTheAuthor() throws Exception {
        Activity moments = openMoments();
        // Alice reacts to her own lunch post, then leaves the app a while and comes back
        tapInRow(moments, 103, R.id.praise_bg_layout);
        // TRIM_MEMORY_UI_HIDDEN is what the app receives when its screens are no longer visible.
        app.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
        // her reaction to Bob's post reaches him
        tapInRow(moments, 104, R.id.praise_bg_layout);
        // Bob's notice time turns positive only once the server has recorded a notice for him.
        waitFor(() -> ContactCommands.noticeTime(server.state(), 10002) > 0, 10000);
    }
}
