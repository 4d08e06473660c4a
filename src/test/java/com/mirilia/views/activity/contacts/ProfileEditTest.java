/*
 * Tests editing the signed-in user's own profile on the account settings screen, which opens from
 * the Me tab by tapping the name. Every test gets the screen through editor(), drives it with
 * typing, taps and dialog choices, and then checks either what server.state() holds for user 10001
 * or what the screen shows. The tests cover saving the name, sign line and relationship, refusing
 * a blank name, uploading a new picture, and a Facebook work import that fails.
 */
package com.mirilia.views.activity.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Environment;

import com.mirilia.activity.R;
import com.mirilia.standin.ServerState;

import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;

/** Editing one's own profile */
public class ProfileEditTest extends ContactsTestBase {

    /** Me tab, the user's name: the profile editor */
    private Activity editor() throws Exception {
        Activity main = meTab(10001);
        runNotificationService();
        Activity editor = open(main, R.id.name);
        // Checking the class here makes a wrong target fail at once, not later in a lookup by id.
        assertEquals(AccountSettingsActivity.class, editor.getClass());
        return editor;
    }

    @Test
    public void theNameLineAndRelationshipAreSaved() throws Exception {
        Activity editor = editor();
        assertTrue(texts(editor).contains("Alice Walker"));
        type(editor, R.id.lastName_edit, "Alice Walker-Reed");
        type(editor, R.id.option_edit, "Coffee first");
        click(editor, "Relationship");
        tapInDialog("Married");
        click(editor, "Save");
        // Saving is not immediate, and the editor finishes only after it saves, so the server is
        // read after this wait of up to 10000 ms.
        waitFor(editor::isFinishing, 10000);
        ServerState.User alice = server.state().user(10001);
        // The whole name is typed into the last-name box, so the first name may be empty: "" + " "
        // + "Alice Walker-Reed" trims to "Alice Walker-Reed".
        assertEquals("Alice Walker-Reed", (alice.firstName + " " + alice.lastName).trim());
        assertEquals("Coffee first", alice.profile.get("Sign").getAsString());
        // Choosing "Married" in the dialog is expected to store 4 under "Marriage".
        assertEquals(4, alice.profile.get("Marriage").getAsInt());
    }

    @Test
    public void aProfileWithoutNameIsNotSaved() throws Exception {
        Activity editor = editor();
        // A single space counts as no name, so the editor refuses it and the server keeps the
        // earlier last name "Walker".
        type(editor, R.id.lastName_edit, " ");
        click(editor, "Save");
        assertEquals("Enter your name.", toast());
        assertEquals("Walker", server.state().user(10001).lastName);
    }

    @Test
    public void aNewPictureIsUploadedAndBecomesTheProfilePicture() throws Exception {
        // The photo handed back by pickPhoto is written under the app's external files directory,
        // so storage is reported mounted before the editor opens.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Activity editor = editor();
        editor.findViewById(R.id.pic_imageView).performClick();
        tapInDialog("From gallery");
        pickPhoto(editor);
        Activity crop = next(editor);
        click(crop, "OK");
        // The crop screen's OK result goes back to the editor, which then starts the upload.
        resultTo(editor, crop);
        // headPic stays empty until the upload is done, and its new value must be a key of the
        // server's uploads.
        waitFor(() -> !server.state().user(10001).headPic.isEmpty(), 10000);
        String picture = server.state().user(10001).headPic;
        assertTrue(server.state().uploads().containsKey(picture));
    }

    @Test
    public void theFacebookImportOfWorkBringsNothingWithoutAFacebookLogin() throws Exception {
        Activity editor = editor();
        click(editor, "Work");
        Activity work = shows(editor);
        // the Facebook stand-in signs nobody in: its graph request fails, the screen says so and
        // hands back no work
        click(work, "Import from Facebook");
        waitFor(() -> dialogTexts().contains("Could not import from Facebook."), 10000);
        work.onBackPressed();
        resultTo(editor, work);
        // Leaving the work screen after the failed import must leave the editor's work line empty.
        assertEquals("", ((android.widget.TextView) editor.findViewById(R.id.work_textview)).getText().toString());
    }
}
