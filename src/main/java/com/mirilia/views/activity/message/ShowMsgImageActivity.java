/*
 * Shows the pictures exchanged with one friend as a swipeable full-screen pager, opened at the
 * picture the caller named. onCreate reads the picName and friendUid extras and starts
 * PicUrlLoadTask, which queries MessageDbService off the UI thread and turns each stored url into
 * its original-size url. It then posts the list to loadHandler, which finds the start page and
 * builds the ImagePagerAdapter and page indicator. A long press opens SavePicMenuDialog, and
 * saving copies the image from ImageLoader's disk cache, with saveHandler reporting the result and
 * storing the photo record. onDestroy evicts the shown urls from the memory cache.
 */
package com.mirilia.views.activity.message;

import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.mirilia.activity.R;
import com.mirilia.application.AppApplication;
import com.mirilia.constant.CSConstants;
import com.mirilia.model.feed.FeedDateInfo;
import com.mirilia.provider.MessageDbService;
import com.mirilia.provider.FeedPhotoProvider;
import com.mirilia.utils.AppUtils;
import com.mirilia.utils.FileNameUtils;
import com.mirilia.utils.ImageDisplayUtils;
import com.mirilia.utils.ValidationUtils;
import com.mirilia.utils.log.LogHelper;
import com.mirilia.views.activity.base.BaseImageLoadActivity;
import com.mirilia.views.adapters.feed.ImagePagerAdapter;
import com.mirilia.views.common.dialog.SavePicMenuDialog;
import com.mirilia.views.common.pager.HackyViewPager;
import com.mirilia.views.common.util.ToastUtils;
import com.mirilia.views.custom_views.PageControlView;
import com.mirilia.webservice.task.AddressBookDoc;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 信息图片展示
 */
public class ShowMsgImageActivity extends BaseImageLoadActivity implements
        ViewPager.OnPageChangeListener, ImagePagerAdapter.OnLongPressListener
{
    protected File                      cacheDir;
    /**
     * The shared ImageLoader singleton, used in onDestroy to reach its memory cache.
     */
    private ImageLoader                 imageLoader3        = ImageLoader.getInstance();
    protected PageControlView           pageControl;

    private com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator imageCache;
    protected AppApplication            app;

    private ImagePagerAdapter           picAdapter;

    private ViewPager                   viewPager;

    // 数据库的图片路径
    private MessageDbService     picProvider;

    /**
     * Set to an empty list in onCreate, filled by PicUrlLoadTask, then reassigned from the message
     * in loadHandler, which carries that same list; ViewPager positions index into it.
     */
    private ArrayList<String>           picUrls             = null;
    /**
     * 当前查看图片的index
     */
    protected int                       currentIndex        = -1;
    /**
     * Read from the application in onCreate; it supplies the uid that scopes picProvider and is
     * also passed to the pager adapter.
     */
    private AddressBookDoc            addressBookDoc      = null;
    private SavePicMenuDialog           saveDialog;
    private final int                   initialIndex        = 0;
    private String                      picName;                                                      // 所点击的图片url
    /**
     * Set by savePicture for the photo being copied; saveHandler stores it on success (what 1) and
     * drops it on failure (what 2).
     */
    private FeedDateInfo                pendingSavePic      = null;

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);

        setContentView(R.layout.image_view_pager);
        this.addressBookDoc = AppApplication.getInstance(this).getAddressBookDoc();
        this.app = (AppApplication) this.getApplication();

        // The message store is opened for the logged-in uid, so addressBookDoc has to be read
        // first.
        picProvider = MessageDbService.getInstance(addressBookDoc.getCurrentUid(), this);

        picName = getIntent().getStringExtra("picName");
        // Falls back to 0 when the caller sent no friendUid extra.
        int friendUid = getIntent().getIntExtra("friendUid", 0);
        LogHelper.logDebug("ShowMsgImageActivity", "picName " + picName + " friendUid " + friendUid);
        viewPager = (HackyViewPager) findViewById(R.id.view_pager);
        pageControl = (PageControlView) findViewById(R.id.pageControl);

        // The list must exist before the task starts, because handlePicUrls appends to it.
        picUrls = new ArrayList<String>();
        new PicUrlLoadTask(friendUid).execute();
    }

    /**
     * doInBackground runs the database query off the UI thread; onPostExecute runs back on the UI
     * thread and passes the rows to handlePicUrls.
     */
    class PicUrlLoadTask extends AsyncTask<Void, Void, ArrayList<String>>
    {
        private int friendUid = 0;

        public PicUrlLoadTask(int friendUid) {
            super();
            this.friendUid = friendUid;
        }

        protected synchronized ArrayList<String> loadPicUrls(Void... params) {
            return picProvider.getFileUrlsByUid(friendUid);
        }

        @Override
        protected void onPostExecute(ArrayList<String> result) {
            handlePicUrls(result);
        }

        @Override
        protected ArrayList<String> doInBackground(Void... params) {
            return loadPicUrls(params);
        }

        /**
         * Maps each stored url through ImageDisplayUtils.getOriginalUrl into picUrls and posts
         * that list to loadHandler as what 0. If ValidationUtils.isEmpty rejects the result, it
         * only logs, and the pager never gets an adapter.
         */
        protected void handlePicUrls(ArrayList<String> result) {
            super.onPostExecute(result);
            if (!ValidationUtils.isEmpty(result)) {
                for (int i = 0; i < result.size(); i++) {
                    String original_url = ImageDisplayUtils.getOriginalUrl(result.get(i));
                    picUrls.add(original_url);
                }
                // Sending a message rather than building the pager here moves the setup to a later
                // turn of the looper that loadHandler is bound to.
                Message message = loadHandler.obtainMessage();

                message.obj = picUrls;
                message.what = 0;
                loadHandler.sendMessage(message);
                LogHelper.logDebug("ShowMsgImageActivity", picUrls.toString());
            } else {
                LogHelper.logDebug("ShowMsgImageActivity", "empty pic list");
            }
        }
    }

    /**
     * Created in a field initializer, so it is bound to the looper of the thread that constructs
     * the activity.
     */
    protected Handler loadHandler = new MyHandler();

    /**
     * Handles only what 0: it finds the page to open, then wires the adapter, the page listener
     * and the indicator.
     */
    class MyHandler extends Handler
    {
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:

                    picUrls = (ArrayList<String>) msg.obj;
                    if (!ValidationUtils.isEmpty(picUrls)) {
                        // currentIndex rises from -1 once per url and stops at the first url equal
                        // to picName. For [a, b, c] with picName b it ends at 1. When nothing
                        // matches it ends at the last index, and it stays -1 only for an empty
                        // list.
                        for (int i = 0; i < picUrls.size(); i++) {
                            currentIndex++;
                            String url = picUrls.get(i);
                            if (url.equals(picName)) {
                                break;
                            }
                        }
                    }

                    // With -1 the adapter and its long-press listener are never set, so the save
                    // dialog, and with it savePicture, cannot be reached until a list has loaded.
                    if (-1 != currentIndex) {
                        picAdapter = new ImagePagerAdapter(ShowMsgImageActivity.this, picUrls, addressBookDoc);
                        picAdapter.setLongPressListener(ShowMsgImageActivity.this);
                        viewPager.setAdapter(picAdapter);
                        viewPager.setCurrentItem(currentIndex);
                        viewPager.setOnPageChangeListener(ShowMsgImageActivity.this);
                        // The indicator gets the page count first, then the start page; after
                        // that, onPageSelected keeps it in step.
                        pageControl.setPageSum(picUrls.size());
                        pageControl.updateIndicators(currentIndex);
                        imageCache = new Md5FileNameGenerator();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onPageScrollStateChanged(int index) {
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    /**
     * Keeps the dot indicator on the page the user swiped to.
     */
    @Override
    public void onPageSelected(int index) {
        pageControl.updateIndicators(index);
    }

    /**
     * Receives save outcomes. what 1 is success, and msg.obj is appended to the success toast.
     * what 2 is failure, which savePicture also sends itself on a cache miss. Every message clears
     * CSConstants.isSaveFeedPhoto, which savePicture set.
     */
    protected Handler saveHandler = new Handler()
                                  {
                                      @Override
                                      public void handleMessage(Message msg) {
                                          super.handleMessage(msg);
                                          CSConstants.isSaveFeedPhoto = false;
                                          int bottomToastHeight = (int) getResources().getDimension(
                                                  R.dimen.bottom_toast_h);
                                          switch (msg.what) {
                                              case 1:
                                                  if (pendingSavePic != null) {
                                                      new FeedPhotoProvider(ShowMsgImageActivity.this).savePic(pendingSavePic);
                                                      pendingSavePic = null;
                                                  }
                                                  String str = getString(R.string.save_picture_success)
                                                          + msg.obj;
                                                  ToastUtils.showToastAt(ShowMsgImageActivity.this, str
                                                          , 80, 0,
                                                          bottomToastHeight);
                                                  break;
                                              case 2:
                                                  pendingSavePic = null;
                                                  ToastUtils.showToastAt(ShowMsgImageActivity.this,
                                                          getString(R.string.str_common_error),
                                                          80, 0,
                                                          bottomToastHeight);
                                                  break;
                                              default:
                                                  break;
                                          }
                                      }
                                  };

    /**
     * Copies the image on the current page from ImageLoader's disk cache into the
     * mirilia_feed_photos directory. It does not fetch the image, so it fails when the image is
     * not cached yet.
     */
    public void savePicture() {

        CSConstants.isSaveFeedPhoto = true;
        // The pager position maps straight into picUrls because the adapter was built from that
        // list.
        int index = viewPager.getCurrentItem();
        String imgUrl = picUrls.get(index);
        int uid = AppUtils.loadAccount(this).getUid();

        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");

        Date date = new Date();
        String createDate = format.format(date);
        String name = AppUtils.generateUniqueName(uid);
        String fileName = name + ".jpg";
        // The saved name is the String hash of the generated name, followed by .jpg again;
        // hashCode can be negative, so the name may start with a minus sign.
        fileName = fileName.hashCode() + ".jpg";
        // The record is written by saveHandler once the copy reports success.
        pendingSavePic = new FeedDateInfo(String.valueOf(uid), fileName, createDate);

        File dirPath = AppUtils.getIndexedDir(this, "mirilia_feed_photos");
        File cachedFile = com.nostra13.universalimageloader.utils.DiskCacheUtils.findInCache(imgUrl,
                ImageLoader.getInstance().getDiskCache());
        // A cache miss goes through saveHandler too, so the flag and pendingSavePic are cleared
        // the same way as after a failed copy.
        if (cachedFile == null) {
            saveHandler.sendEmptyMessage(2);
            return;
        }
        String originPath = cachedFile.getAbsolutePath();
        LogHelper.logDebug("ShowMsgImageActivity", "originPath is "+originPath+" dir.getAbsolutePath() "+ dirPath.getAbsolutePath()+" savedName is "+fileName+"\n imageUri:"+imgUrl);
        // saveHandler is passed along so that copyFile can report its result through what 1 or
        // what 2.
        FileNameUtils.copyFile(originPath,dirPath, fileName, saveHandler);

        // Runs right after copyFile returns.
        AppUtils.scanExternalStorage(this);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // An undefined orientation is rewritten as portrait on the passed Configuration before the
        // base class sees it.
        if (newConfig.orientation == newConfig.ORIENTATION_UNDEFINED) {
            newConfig.orientation = newConfig.ORIENTATION_PORTRAIT;
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onDestroy() {
        // Drops the memory-cache entries of every url in the list, so the decoded pictures are not
        // kept after the activity ends.
        if (picUrls != null && picUrls.size() > 0) {
            for (int i = 0; i < picUrls.size(); i++) {
                MemoryCacheUtils.removeFromCache(picUrls.get(i), imageLoader3.getMemoryCache());
            }
        }

        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A repeat count of 0 limits this to the first key-down of a press, so holding back
        // finishes once.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            finish();
            overridePendingTransition(0, R.anim.msg_pic_dismiss_anim);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void finish() {
        // Setting the dismiss animation here gives every finish path, not only the back key, the
        // same exit transition.
        super.finish();
        overridePendingTransition(0, R.anim.msg_pic_dismiss_anim);
    }

    /**
     * Saving starts the copy before closing the dialog; cancel only closes it.
     */
    private View.OnClickListener dialogClickListener = new View.OnClickListener()
                                                {
                                                    @Override
                                                    public void onClick(View v) {
                                                        switch (v.getId()) {
                                                            case R.id.cancel_button:
                                                                saveDialog.dismiss();
                                                                break;
                                                            case R.id.save_picture_button:
                                                                savePicture();
                                                                saveDialog.dismiss();
                                                                break;
                                                            default:
                                                                break;
                                                        }
                                                    }
                                                };

    @Override
    public void onLongPress() {
        // One dialog is created on the first long press and reused after that.
        if (saveDialog == null) {
            saveDialog = new SavePicMenuDialog(this, dialogClickListener);
        }
        saveDialog.show();
    }
}
