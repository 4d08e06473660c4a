package com.mirilia.views.activity.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.mirilia.activity.R;

import org.junit.Test;

/** Finding people, their profiles, following them and friend requests (part P4) */
public class ContactsTest extends ContactsTestBase {

    /** Me tab, the people one follows, the add button: the find-by-ID screen */
    private Activity findScreen() throws Exception {
        Activity following = open(meTab(10001), R.id.following_layout);
        return open(following, R.id.contacts_add);
    }

    @Test
    public void aUserFoundByMiriliaIdIsFollowedFromTheProfile() throws Exception {
        Activity find = findScreen();
        type(find, R.id.precisionfindID_edit, "8800003");
        Activity profile = open(find, R.id.precisionfind_btn);
        assertEquals(ContactsInfoActivity.class, profile.getClass());
        waitForText(profile, "Carol Reed");
        assertTrue(texts(profile).contains("Add friend"));

        click(profile, "Add friend");
        waitFor(() -> server.state().user(10001).friends.contains(10003), 10000);
        // Carol has not followed back: Alice follows her, and the profile counts one follower
        waitForText(profile, "1");
        assertTrue(texts(profile).contains("Follow"));
    }

    @Test
    public void anEmptyOrUnknownIdFindsNoOne() throws Exception {
        Activity find = findScreen();
        find.findViewById(R.id.precisionfind_btn).performClick();
        assertEquals("Enter a Mirilia ID to search.", toast());
        type(find, R.id.precisionfindID_edit, "8800999");
        find.findViewById(R.id.precisionfind_btn).performClick();
        waitFor(() -> "No user has this Mirilia ID.".equals(toast()), 10000);
    }
}
