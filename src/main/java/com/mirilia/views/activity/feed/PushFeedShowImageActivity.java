/*
 * Shows a swipeable full-screen preview of local image paths passed in the starting intent, and
 * lets the user drop pictures from that list. The removed paths go back to the caller as the
 * "picList" result extra. onCreate reads the paths and the start index, or the saved state, and
 * hands the path list to an ImagePagerAdapter. A page listener keeps the indicator and title in
 * step with currentIndex. The delete handler moves the current path from picUrls to deletedPicUrls
 * and passes the same list back to the adapter. The back button, the back key and onBackPressed
 * all finish with RESULT_OK and the removed paths.
 */
package com.mirilia.views.activity.feed;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.mirilia.activity.R;
import com.mirilia.application.AppApplication;
import com.mirilia.utils.ImageDisplayUtils;
import com.mirilia.utils.device.ScreenUtils;
import com.mirilia.utils.log.LogHelper;
import com.mirilia.views.activity.base.BaseImageLoadActivity;
import com.mirilia.views.activity.crop.CropPhotoActivity;
import com.mirilia.views.custom_views.PageControlView;
import com.mirilia.webservice.task.AddressBookDoc;

import java.io.File;
import java.util.ArrayList;

/**
 * Pages are decoded by the inherited imageLoader field, which the inner adapter calls for each
 * page it builds.
 */
public class PushFeedShowImageActivity extends BaseImageLoadActivity {

    protected PageControlView pageControl;
    private TextView titleView;
    private TextView backButton;
    private TextView deleteButton;
    private AddressBookDoc addressBookDoc;
    private LinearLayout toolbarLayout;
    protected AppApplication app;
    protected File cacheDir;
    /**
     * Paths the user removed, in the order removed; this is the list put into the "picList" result
     * extra before the screen finishes.
     */
    private ArrayList<String> deletedPicUrls = new ArrayList<>();
    /**
     * Paths still shown; the adapter holds this same list object, so removals here affect its
     * count once notifyDataSetChanged runs.
     */
    private ArrayList<String> picUrls = null;
    /**
     * Index into picUrls of the page on screen; it is set from the intent, the saved state or a
     * page selection.
     */
    protected int currentIndex = 0;
    /**
     * Turns the plain paths in picUrls into file URIs for the image loader.
     */
    final String fileUriPrefix = "file://";
    private ViewPager galleryPager;
    /**
     * Bundle keys for the position, the remaining paths and the removed paths saved in
     * onSaveInstanceState and read back in onCreate.
     */
    private static final String positionKey = "STATE_POSITION";
    private static final String picsKey = "STATE_PIC_URLS";
    private static final String deletedKey = "STATE_DELETED_PIC_URLS";
    private ImagePagerAdapter pagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pushfeed_image);
        app = (AppApplication) getApplication();
        addressBookDoc = app.getAddressBookDoc();

        // The intent extras give the starting state; a saved bundle, when present, replaces the
        // path list, the removal list and the index.
        picUrls = getIntent().getStringArrayListExtra("picUrlList");
        // Starts empty on a fresh creation; a recreated instance restores the earlier removals.
        deletedPicUrls = new ArrayList<>();
        currentIndex = getIntent().getIntExtra("selectedIndex", 0);
        if (savedInstanceState != null) {
            picUrls = savedInstanceState.getStringArrayList(picsKey);
            deletedPicUrls = savedInstanceState.getStringArrayList(deletedKey);
            // Falls back to the intent index when the bundle has no saved position.
            currentIndex = savedInstanceState.getInt(positionKey, currentIndex);
        }

        // The adapter keeps a reference to picUrls rather than a copy, so the delete handler edits
        // the adapter's data directly.
        pagerAdapter = new ImagePagerAdapter(picUrls);
        galleryPager = (ViewPager) findViewById(R.id.gallery_viewpage);
        galleryPager.setAdapter(pagerAdapter);

        pageControl = (PageControlView) findViewById(R.id.pageControl);
        backButton = (TextView) findViewById(R.id.back_btn);
        deleteButton = (TextView) findViewById(R.id.delete_btn);
        titleView = (TextView) findViewById(R.id.title_txtview);
        // The title stays hidden even though its text is kept up to date below.
        titleView.setVisibility(View.GONE);
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The result is set even if nothing was removed, so the caller gets RESULT_OK with
                // a possibly empty list.
                Intent intent = new Intent();
                intent.putStringArrayListExtra("picList", deletedPicUrls);
                setResult(RESULT_OK, intent);
                finish();
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);

            }
        });
        deleteButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each delete tap first empties the top level of CropPhotoActivity's temp
                // directory, whichever picture is removed; a null directory or a null listing
                // skips this step.
                File temp = CropPhotoActivity
                        .getMiriliaTempDir();
                if (temp != null) {
                    if (temp.isDirectory()) {
                        LogHelper.logInfo(
                                "ADD_NEW_FEED_SUCCESSFUL",
                                "temp.isDirectory");
                        File[] files = temp.listFiles();
                        if (files != null && files.length > 0) {
                            for (int i = 0; i < files.length; i++) {
                                LogHelper.logInfo(
                                        "ADD_NEW_FEED_SUCCESSFUL",
                                        "files[i].delete");
                                files[i].delete();
                            }
                        }
                    }
                }
                
                // Moves the current path into the removal list; for example [a,b,c] at index 1
                // leaves [a,c], and deletedPicUrls gains b.
                if (picUrls != null && picUrls.size() != 0) {
                    deletedPicUrls.add(picUrls.get(currentIndex));
                    picUrls.remove(currentIndex);
                    // Removing the last remaining picture ends the screen at once, with the
                    // removals as its result.
                    if (picUrls.size() == 0) {
                        Intent intent = new Intent();
                        intent.putStringArrayListExtra("picList",
                                deletedPicUrls);
                        setResult(RESULT_OK, intent);
                        finish();
                    } else {

                        pageControl.setPageSum(picUrls.size());
                        // If the index still fits, the pager stays on it and now shows the next
                        // picture: [a,b,c] at index 1 becomes [a,c], and index 1 shows c. Deleting
                        // index 2 of [a,b,c] leaves index 2 out of range, so the pager moves to
                        // the new last page, 1.
                        if (currentIndex >= 0 && currentIndex < picUrls.size()) {
                            galleryPager.setCurrentItem(currentIndex);
                            pageControl.updateIndicators(currentIndex);
                            titleView.setText(String.format(getResources()
                                    .getString(R.string.pushfeedimage),
                                    currentIndex + 1, picUrls.size()));
                        } else {
                            galleryPager.setCurrentItem(picUrls.size() - 1);
                            pageControl.updateIndicators(picUrls.size() - 1);
                            titleView.setText(String.format(getResources()
                                    .getString(R.string.pushfeedimage),
                                    picUrls.size(), picUrls.size()));
                        }
                        // notifyDataSetChanged makes the pager ask getItemPosition again, and that
                        // returns POSITION_NONE, so every page is rebuilt from the shortened list.
                        pagerAdapter.updateData(picUrls);
                    }
                } else {
                    // Reached only when the list was null or already empty; the screen finishes
                    // with whatever was removed so far.
                    Intent intent = new Intent();
                    intent.putStringArrayListExtra("picList", deletedPicUrls);
                    setResult(RESULT_OK, intent);
                    finish();
                }

            }
        });
        toolbarLayout = (LinearLayout) findViewById(R.id.toolbar_lay);
        // Sets up the initial indicator and title; picUrls must be non-null here, so either the
        // intent or the saved state has to supply the list.
        pageControl.setPageSum(picUrls.size());
        galleryPager.setCurrentItem(currentIndex);
        pageControl.updateIndicators(currentIndex);
        titleView.setText(String.format(getResources().getString(R.string.pushfeedimage),
                 currentIndex + 1, picUrls.size()));

         // Tracking swipes in currentIndex makes the delete button remove the picture actually on
         // screen.
         galleryPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset,
                    int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                currentIndex = position;
                pageControl.updateIndicators(position);
                titleView.setText(String.format(getResources().getString(
                        R.string.pushfeedimage), currentIndex + 1, picUrls.size()));

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the pager's own current item rather than the currentIndex field.
        outState.putInt(positionKey, galleryPager.getCurrentItem());
        outState.putStringArrayList(picsKey, picUrls);
        outState.putStringArrayList(deletedKey, deletedPicUrls);
    }

    /**
     * Builds one page per path from the item_pager_image layout and loads it as a file URI; it
     * keeps no page state of its own.
     */
    private class ImagePagerAdapter extends PagerAdapter {

        private ArrayList<String> picUrls;
        private LayoutInflater inflater;

        ImagePagerAdapter(ArrayList<String> fileList) {
            this.picUrls = fileList;
            inflater = getLayoutInflater();
        }

        @Override
        public int getCount() {
            return picUrls.size();
        }

        @Override
        public Object instantiateItem(ViewGroup view, int position) {

            // attachToRoot is false because the page is added to the container explicitly at the
            // end of this method.
            View imageLayout = inflater.inflate(R.layout.item_pager_image, view, false);

            final ImageView imageView = (ImageView) imageLayout.findViewById(com.facebook.R.id.image);
            final ProgressBar progressBar = (ProgressBar) imageLayout.findViewById(R.id.loading);
            LogHelper.logInfo("imgUrl", toFileUri(picUrls.get(position)));
            // Loading is asynchronous, and the listener shows or hides this page's own progress
            // bar as it goes.
            imageLoader.displayImage(toFileUri(picUrls.get(position)), imageView, ImageDisplayUtils.exactlyOptions,
                    new SimpleImageLoadingListener() {

                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    progressBar.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    String message = null;
                    // Maps each failure type to a fixed English message for the toast.
                    switch (failReason.getType()) {
                        case IO_ERROR:
                            message = "Input/Output error";
                            break;
                        case DECODING_ERROR:
                            message = "Image can't be decoded";
                            break;
                        case NETWORK_DENIED:
                            message = "Downloads are denied";
                            break;
                        case OUT_OF_MEMORY:
                            message = "Out Of Memory error";
                            break;
                        case UNKNOWN:
                            message = "Unknown error";
                            break;
                    }
                    Toast.makeText(PushFeedShowImageActivity.this, message, Toast.LENGTH_SHORT).show();

                    progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    // On success the image view is stretched to the full screen width and height.
                    imageView.getLayoutParams().width = ScreenUtils.getScreenWidth(PushFeedShowImageActivity.this);
                    imageView.getLayoutParams().height = ScreenUtils.getScreenHeight(PushFeedShowImageActivity.this) ;
                    progressBar.setVisibility(View.GONE);
                }
            });
            // Inserts the page at child index 0 and returns the view itself as the page key, which
            // isViewFromObject matches by equality.
            view.addView(imageLayout, 0);
            return imageLayout;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view.equals(object);
        }

        /**
         * Pager state is neither saved nor restored here; the activity saves the paths and the
         * position itself.
         */
        @Override
        public void restoreState(Parcelable arg0, ClassLoader arg1) {

        }

        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void startUpdate(View arg0) {

        }

        @Override
        public int getItemPosition(Object object) {
            // Reporting every page as gone forces the pager to destroy and recreate all pages
            // after notifyDataSetChanged, which is how a deletion becomes visible.
            return POSITION_NONE;
        }

        /**
         * Replaces the image paths shown by the pager
         */
        public void updateData(ArrayList<String> data) {
            this.picUrls = data;
            notifyDataSetChanged();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The object is the view returned by instantiateItem, so it can be removed directly.
            container.removeView((View) object);
        }

        @Override
        public void finishUpdate(View arg0) {

        }
    }

    @Override
    public void onBackPressed() {
        // Sets the same removal result as the back button before finishing.
        Intent intent = new Intent();
        intent.putStringArrayListExtra("picList", deletedPicUrls);
        setResult(RESULT_OK, intent);
        finish();

        super.onBackPressed();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Handles only the first back-key event and ignores auto-repeats, returning true so the
        // key is marked as handled.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            Intent intent = new Intent();
            intent.putStringArrayListExtra("picList", deletedPicUrls);
            setResult(RESULT_OK, intent);
            finish();
            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private String toFileUri(String uri) {
        return fileUriPrefix + uri;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

}
