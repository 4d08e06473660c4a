package com.mirilia.views.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;

import com.mirilia.activity.R;
import com.mirilia.utils.ContactOpener;
import com.mirilia.views.activity.contacts.AccountSettingsActivity;
import com.mirilia.views.activity.contacts.ContactsInfoActivity;
import com.mirilia.views.activity.contacts.FollowersActivity;
import com.mirilia.views.activity.contacts.FollowingActivity;
import com.mirilia.views.activity.message.MessageDetailActivity;
import com.mirilia.views.activity.message.SendMsgContactActivity;
import com.mirilia.views.common.listeners.MessageStarter;

import org.junit.Test;

/** P4: the contacts and chat screens start the way the app starts them and show */
public class P4ScreensTest extends ScreensTestBase {

    @Test
    public void contactAndChatScreensStart() throws Exception {
        Activity main = startApp();
        click(main, "Me");
        assertEquals(FollowingActivity.class, open(main, R.id.following_layout).getClass());
        assertEquals(FollowersActivity.class, open(main, R.id.follower_layout).getClass());
        Activity settings = open(main, R.id.name);
        assertEquals(AccountSettingsActivity.class, settings.getClass());
        assertTrue(texts(settings).contains("Alice Walker"));

        // someone's profile, as a name in a list opens it
        new ContactOpener(main, 10003, "Carol Reed", "").openContactPage();
        FragmentActivity profile = (FragmentActivity) shows(main);
        assertEquals(ContactsInfoActivity.class, profile.getClass());
        assertTrue(profile.getSupportFragmentManager().findFragmentById(R.id.ll_body).isResumed());

        click(main, "Messages");
        assertEquals(SendMsgContactActivity.class, open(main, R.id.new_message_textview).getClass());
        // a chat with a friend, as a contact's message button opens it
        new MessageStarter(main, "10002", "Bob Stone", "", true).onClick(null);
        Activity chat = shows(main);
        assertEquals(MessageDetailActivity.class, chat.getClass());
        assertTrue(texts(chat).contains("Bob Stone"));
    }
}
