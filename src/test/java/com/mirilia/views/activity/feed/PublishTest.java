package com.mirilia.views.activity.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.mirilia.activity.R;
import com.mirilia.model.feed.Feed;
import com.mirilia.model.feed.TagBean;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;

public class PublishTest extends FeedTestBase {

    /** The phone's photo store: one photo in Pictures */
    public static class Gallery extends ContentProvider {
        static File photo;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor rows = new MatrixCursor(new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.BUCKET_ID,
                    MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_TAKEN});
            rows.addRow(new Object[]{1, 7, "Pictures", photo.getPath(), photo.lastModified()});
            return rows;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** A photo taken before, in the phone's gallery */
    private void photoOnPhone() throws Exception {
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File dir = new File(Environment.getExternalStorageDirectory(), "Pictures");
        dir.mkdirs();
        Gallery.photo = new File(dir, "pier.jpg");
        Bitmap picture = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.rgb(250, 140, 60));
        try (FileOutputStream out = new FileOutputStream(Gallery.photo)) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
    }

    @Test
    public void aPickedAndCroppedPhotoIsPostedAndViewed() throws Exception {
        photoOnPhone();
        Activity moments = openMoments();
        moments.findViewById(R.id.ll_push_feed_body).performClick();
        Activity compose = shows(moments);
        // the composer opens the photo picker, which shows the gallery's photo to crop
        Activity picker = next(compose);
        waitForText(picker, "Photos: 1");
        // the photo is in the cropper once the cropper's wait dialog has closed
        waitFor(() -> !org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing(), 10000);
        picker.findViewById(R.id.next).performClick();
        compose = resultTo(compose, picker);
        click(compose, "Send");
        // the moments come back with the post on top once it is sent
        Activity after = next(compose);
        // (the sent post shows at once, and with its id once the list is fetched again)
        waitFor(() -> posts(after).size() == 4 && !posts(after).contains(0L), 10000);
        Feed post = (Feed) feedList(after).getAdapter().getItem(1);
        String name = post.getPictureUrls().get(0);
        byte[] uploaded = server.state().uploads().get(name);
        assertEquals(0xFF, uploaded[0] & 0xFF);
        assertEquals(0xD8, uploaded[1] & 0xFF);

        // the post's thread shows the picture; a tap opens the viewer on it
        tapInRow(after, post.getFeedId(), R.id.comment_bg_layout);
        Activity thread = shows(after);
        thread.findViewById(R.id.comment_feed_picture).performClick();
        Activity viewer = shows(thread);
        // the viewer shows what the stand-in keeps
        assertTrue(viewer.getIntent().getStringArrayListExtra("picUrlList").get(0).endsWith("/img/" + name));
        ImageView shown = viewer.findViewById(com.facebook.R.id.image);
        waitFor(() -> shown.getDrawable() != null, 10000);
    }

    /** From the moments, the composer; it opens the photo picker first, which the user leaves */
    /** The tag panel's list once it shows the tags found for what is typed */
    private ListView tagsFound(String typed) throws Exception {
        Activity compose = composer();
        click(compose, "Show tags");
        ((EditText) compose.findViewById(R.id.edit_add_tag)).setText(typed);
        ListView found = compose.findViewById(R.id.lv_think_tags);
        waitFor(() -> found.getAdapter() != null && found.getAdapter().getCount() > 0, 10000);
        return found;
    }

    private Activity composer() throws Exception {
        Activity moments = openMoments();
        moments.findViewById(R.id.ll_push_feed_body).performClick();
        Activity compose = shows(moments);
        Activity picker = next(compose);
        picker.findViewById(R.id.back).performClick();
        return resultTo(compose, picker);
    }

    @Test
    public void aPostWithNothingInItIsNotSent() throws Exception {
        Activity compose = composer();
        click(compose, "Send");
        assertEquals("Can not be empty!", toast());
        assertTrue(!compose.isFinishing());
        // her newest post is still the one she had
        assertEquals("Lunch at the corner cafe", feeds().lastMessage(10001));
    }

    @Test
    public void theTagPanelFindsTagsAsTheyAreTyped() throws Exception {
        ListView found = tagsFound("oo");
        // the stand-in's tags holding the letters, each with the number of its posts
        TagBean food = (TagBean) found.getAdapter().getItem(0);
        TagBean books = (TagBean) found.getAdapter().getItem(1);
        assertEquals(2, found.getAdapter().getCount());
        assertEquals("food", food.getTagName());
        assertEquals(2, food.getTagId());
        assertEquals("books", books.getTagName());
        assertEquals(1, books.getTagId());
    }

    @Test
    public void aTagTypedWithItsHashFindsTheSameTags() throws Exception {
        ListView found = tagsFound("#oo");
        assertEquals(2, found.getAdapter().getCount());
        assertEquals("food", ((TagBean) found.getAdapter().getItem(0)).getTagName());
    }

    @Test
    public void theAppsTagsAreStrippedFromASentPost() throws Exception {
        Activity compose = composer();
        // the text box looks for tags in what is typed, at each letter
        type(compose, R.id.messageEditText, "Sunset <mirilia>at the pier</mirilia>");
        click(compose, "Send");
        waitFor(() -> !"Lunch at the corner cafe".equals(feeds().lastMessage(10001)), 10000);
        assertEquals("Sunset at the pier", feeds().lastMessage(10001));
    }
}
