/*
 * Shows the photo URLs passed in the intent as a swipeable pager, opening at the requested index,
 * with a page indicator updated from the pager's page-change callback. On creation a background
 * thread sends the feed read call for the current user and feed id; its result is not used. A long
 * press on a page opens a save menu. Saving copies the current page's disk-cached image into an
 * indexed photo directory under a new name. The handler then stores the pending date record and
 * shows a toast. On destroy every listed URL is evicted from the image loader's memory cache.
 */
package com.mirilia.views.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.mirilia.activity.R;
import com.mirilia.application.AppApplication;
import com.mirilia.constant.CSConstants;
import com.mirilia.model.feed.FeedDateInfo;
import com.mirilia.provider.FeedPhotoProvider;
import com.mirilia.utils.AppUtils;
import com.mirilia.utils.FileNameUtils;
import com.mirilia.utils.log.LogHelper;
import com.mirilia.views.activity.base.BaseImageLoadActivity;
import com.mirilia.views.adapters.feed.ImagePagerAdapter;
import com.mirilia.views.common.dialog.SavePicMenuDialog;
import com.mirilia.views.common.pager.HackyViewPager;
import com.mirilia.views.common.util.ToastUtils;
import com.mirilia.views.custom_views.PageControlView;
import com.mirilia.webservice.FeedWebService;
import com.mirilia.webservice.task.AddressBookDoc;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ImageViewPagerActivity extends BaseImageLoadActivity implements
        ViewPager.OnPageChangeListener, ImagePagerAdapter.OnLongPressListener {

    /**
     * The application instance.
     */
    protected AppApplication application;
    /**
     * Dot-style indicator sized to the number of URLs and moved in onPageSelected.
     */
    protected PageControlView pageControl;
    private ViewPager viewPager;
    private ImagePagerAdapter adapter;
    private SavePicMenuDialog saveDialog;
    /**
     * Taken from the application instance; supplies the current user id for the read call and is
     * handed to the pager adapter.
     */
    private AddressBookDoc addressBookDoc = null;

    /**
     * The photo urls.
     */
    private ArrayList<String> picUrls = null;

    /**
     * The selected index on the view pager.
     */
    protected int selectedIndex = 0;

    /*
     * The UI handler
     */
    private FeedDateInfo pendingSavePic = null;

    /**
     * Created with the no-argument constructor while the activity is built, so it runs on the main
     * thread and can touch views even when the copy reports from elsewhere.
     */
    protected Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Cleared on every message, including unknown codes, which ends the save started in
            // saveCurrentPhoto.
            CSConstants.isSaveFeedPhoto=false;
            switch (msg.what) {
                /*
                 * Show photo saved as message.
				 */
                case 1: {
                    // The record is stored at most once per save, because it is nulled right
                    // after; a second success message with nothing pending only shows the toast.
                    if (pendingSavePic != null) {
                        new FeedPhotoProvider(ImageViewPagerActivity.this).savePic(pendingSavePic);
                        pendingSavePic = null;
                    }
                    int bottom_toast_height = (int) getResources().getDimension(
                            R.dimen.bottom_toast_h);
                    String s = getString(R.string.save_picture_success);
                    // msg.obj is appended in its string form, so a success message without an
                    // object ends the toast with the text "null".
                    String toastText = s + msg.obj;
                    ToastUtils.showToastAt(ImageViewPagerActivity.this,
                            toastText, Gravity.BOTTOM, 0, bottom_toast_height);
                    break;
                }
                /*
                 * Show error message. 
				 */
                case 2: {
                    // Drops the record so a later success cannot store the date entry of a save
                    // that failed.
                    pendingSavePic = null;
                    int bottom_toast_height = (int) getResources().getDimension(
                            R.dimen.bottom_toast_h);
                    String toastText = getString(R.string.str_common_error);
                    ToastUtils.showToastAt(ImageViewPagerActivity.this,
                            toastText, Gravity.BOTTOM, 0, bottom_toast_height);
                    break;
                }
                default:
                    break;
            }
        }
    };


    /*
     * The save menu clicked event listener
     */
    private View.OnClickListener dialogClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Save runs before dismissing, so the dialog stays visible while saveCurrentPhoto
            // reads the current page and starts the copy.
            switch (v.getId()) {
                case R.id.save_picture_button:
                    saveCurrentPhoto();
                    saveDialog.dismiss();
                    break;
                case R.id.cancel_button:
                    saveDialog.dismiss();
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_view_pager);
        addressBookDoc = AppApplication.getInstance(this).getAddressBookDoc();
        application = ((AppApplication) getApplication());

        // The intent must carry this list, because its size is read below to size the indicator
        // and it backs the adapter and save lookups.
        picUrls = getIntent().getStringArrayListExtra("picUrlList");
        selectedIndex = getIntent().getIntExtra("selectedIndex", 0);
        // A missing feed id becomes 0 and is still sent to the read call.
        long feedId = getIntent().getLongExtra("feedId", 0);


        // Started before the views are set up and not joined or tracked.
        new ReadFeedThread(addressBookDoc.getCurrentUid(), feedId).start();

        viewPager = (HackyViewPager) findViewById(R.id.view_pager);
        pageControl = ((PageControlView) findViewById(R.id.pageControl));
        pageControl.setPageSum(picUrls.size());
        pageControl.updateIndicators(0);

        adapter = new ImagePagerAdapter(this, picUrls, addressBookDoc);

        adapter.setLongPressListener(this);
        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(this);
        // Opens on the requested photo instead of the first page.
        viewPager.setCurrentItem(selectedIndex);

        // Restores the lock flag written by onSaveInstanceState under the same key.
        if (savedInstanceState != null) {
            boolean isLocked = savedInstanceState.getBoolean(KEY_LOCKED, false);
            ((HackyViewPager) viewPager).setLocked(isLocked);
        }

        LogHelper.logDebug("ImageViewPagerActivity", "onCreate picUrlList " + picUrls);
    }

    /**
     * Shared key for writing and reading the pager lock flag across recreation.
     */
    private static final String KEY_LOCKED = "isLocked";

    /**
     * Check if the view pager is a HackyViewPager.
     */
    private boolean isPagerLocked() {
        // Reports only whether the pager is a HackyViewPager, not whether it is locked; the lock
        // value itself is read separately when saving.
        if (viewPager != null && viewPager instanceof HackyViewPager) {
            return true;
        }
        return false;
    }

    /**
     * Saves the lock state of the view pager.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (isPagerLocked()) {
            outState.putBoolean(KEY_LOCKED,
                    ((HackyViewPager) viewPager).isLocked());
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * Listen on the back key.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first press is handled, finishing with the dismiss animation; repeated key
        // events fall through to the superclass.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            finish();
            overridePendingTransition(0, R.anim.msg_pic_dismiss_anim);
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onDestroy() {
        // Frees the memory-cached bitmaps of these photos; disk copies stay, which the save path
        // relies on.
        if (picUrls != null && picUrls.size() > 0) {
            for (int i = 0; i < picUrls.size(); i++) {
                com.nostra13.universalimageloader.utils.MemoryCacheUtils.removeFromCache(picUrls.get(i), imageLoader.getMemoryCache());
            }
        }
        super.onDestroy();
    }

    /**
     * Required by the listener interface; scroll state is not tracked.
     */
    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * Updates the page indicator to the given page.
     */
    @Override
    public void onPageSelected(int currentScreen) {
        pageControl.updateIndicators(currentScreen);
    }

    @Override
    public void onLongPress() {
        // The dialog is built on the first long press and reused afterwards with the same click
        // listener.
        if (saveDialog == null)
            saveDialog = new SavePicMenuDialog(ImageViewPagerActivity.this, dialogClickListener);
        saveDialog.show();
    }

    /**
     * save the current photo.
     */
    public void saveCurrentPhoto() {
        // Global flag raised for the duration of a save; every handler message clears it,
        // including the early error path below.
        CSConstants.isSaveFeedPhoto = true;
        /* Get current screen index */
        int currentScreen = viewPager.getCurrentItem();
        LogHelper.logDebug("ImageViewPagerActivity", "currentScreen " + currentScreen);
        // The URL of the page showing now, used as the disk cache key.
        String uri = picUrls.get(currentScreen);

        int uid = AppUtils.loadAccount(this).getAccountId();
        String currentDate = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        String fileName = AppUtils.generateUniqueName(uid) + ".jpg";

        // The generated name is replaced by its hash code plus ".jpg"; a negative hash gives a
        // name starting with a minus sign, such as "-123.jpg".
        fileName = fileName.hashCode() + ".jpg";
        File dir = AppUtils.getIndexedDir(this, "mirilia_feed_photos");
        File cachedFile = com.nostra13.universalimageloader.utils.DiskCacheUtils.findInCache(uri,
                ImageLoader.getInstance().getDiskCache());
        // If the image was never cached to disk there is nothing to copy, so the error message is
        // posted and no record is prepared.
        if (cachedFile == null) {
            handler.sendEmptyMessage(2);
            return;
        }
        String originPath = cachedFile.getAbsolutePath();

        LogHelper.logDebug("ImageViewPagerActivity", "originPath is " + originPath + " dir.getAbsolutePath() " + dir.getAbsolutePath() + " savedName is " + fileName);
        // The outcome comes back through handler, which shows a toast for what 1 (saved) and what
        // 2 (error). On success it stores the date record under the same file name as the copy,
        // with today's date in yyyy-MM-dd form.
        pendingSavePic = new FeedDateInfo(String.valueOf(uid), fileName, currentDate);
        FileNameUtils.copyFile(originPath, dir, fileName,
                handler);
        // Asks the system to rescan storage so the new copy can show up in media listings.
        AppUtils.scanExternalStorage(this);
    }

    /**
     * Carries the user id and feed id into the background thread so the web call can run off the
     * main thread.
     */
    private class ReadFeedThread extends Thread {
        private int userId = 0;
        private long feedId;

        public ReadFeedThread(int uid, long feedId) {
            userId = uid;
            this.feedId = feedId;
        }

        @Override
        public void run() {
            // A Thread built without a Runnable does nothing in run, so this call has no effect
            // before the logging and web call.
            super.run();
            LogHelper.logDebug("ReadFeedThread", "uid " + userId + " feedId " + feedId);
            FeedWebService.readFeed(userId, feedId);
        }
    }

}
