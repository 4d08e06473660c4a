/*
 * Serves as the base screen for paging through images full-screen. Subclasses supply initViews,
 * which onCreate calls before looking up the gallery, along with initData and initListeners, and
 * they fill imagePaths. Every onResume rebuilds the adapter from imagePaths and restores the page
 * from selectedIndex, which the selection listener keeps in step with the page indicator. A long
 * press opens a save menu whose save button calls saveImage, which does nothing here; a subclass
 * that saves can send WHAT_SAVE_SUCCESS with the saved location in obj, or WHAT_SAVE_FAILURE, to
 * handler for the matching toast.
 */
package com.mirilia.views.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;

import com.mirilia.activity.R;
import com.mirilia.application.AppApplication;
import com.mirilia.constant.CSConstants;
import com.mirilia.utils.config.DomainCache;
import com.mirilia.utils.log.LogHelper;
import com.mirilia.utils.text.StringUtils;
import com.mirilia.views.activity.base.MangerActivity;
import com.mirilia.views.adapters.feed.ImageGalleryAdapter;
import com.mirilia.views.common.dialog.SavePicMenuDialog;
import com.mirilia.views.common.util.ToastUtils;
import com.mirilia.views.custom_views.PageControlView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public abstract class ShowImageBaseActivity extends MangerActivity {
    protected MyGallery gallery;

    /**
     * Static, so all instances share them; each onCreate overwrites them with the current default
     * display size.
     */
    public static int screenWidth;
    public static int screenHeight;

    protected int index = 0;
    protected ImageGalleryAdapter adapter;
    protected PageControlView pageControl;
    /**
     * The current page, kept up to date by PageChangeListener and reapplied in onResume.
     */
    protected int selectedIndex = 0;
    // 图片路径
    protected String imagePath;
    // 图片本地文件路径
    protected File imageFile;

    //保存图片handler装订flag
    protected static final int WHAT_SAVE_SUCCESS = 1;
    protected static final int WHAT_SAVE_FAILURE = 2;

    /**
     * Every message clears CSConstants.isSaveFeedPhoto, even one with a code other than the two
     * handled; the toasts sit at the bottom, raised by the bottom_toast_h dimension.
     */
    protected Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            CSConstants.isSaveFeedPhoto = false;
            int offsetY = (int) getResources().getDimension(R.dimen.bottom_toast_h);
            switch (msg.what) {
                case WHAT_SAVE_SUCCESS:
                    String toastStr = getString(R.string.save_picture_success);
                    // obj is appended as it stands, so a success message with a null obj shows the
                    // text followed by null.
                    toastStr += msg.obj;
                    ToastUtils.showToastAt(ShowImageBaseActivity.this, toastStr, Gravity.BOTTOM, 0, offsetY);
                    break;
                case WHAT_SAVE_FAILURE:
                    ToastUtils.showToastAt(ShowImageBaseActivity.this,
                            getString(R.string.str_common_error), Gravity.BOTTOM, 0, offsetY);
                    break;
            }
        }
    };

    protected List<String> imagePaths = new ArrayList<String>();
    private SavePicMenuDialog menuDialog;
    /**
     * Serves both buttons of the save menu; the save button dismisses the menu only after
     * saveImage returns.
     */
    private View.OnClickListener menuClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.cancel_button:
                    menuDialog.dismiss();
                    break;
                case R.id.save_picture_button:
                    saveImage();
                    menuDialog.dismiss();
                    break;
            }
        }
    };

    /**
     * Gives the gallery a reference to this activity; onCreate runs it once, right after the
     * gallery is found, and subclasses can override it to set up the gallery further.
     */
    protected void setupGallery() {
        gallery.setActivity(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.showimage);

        // 初始化view
        initViews();
        gallery = (MyGallery) findViewById(R.id.gallery);
        setupGallery();
        gallery.setVerticalFadingEdgeEnabled(false);
        gallery.setHorizontalFadingEdgeEnabled(false);

        @SuppressWarnings("deprecation")
        Display display = getWindow().getWindowManager().getDefaultDisplay();
        screenWidth = display.getWidth();
        screenHeight = display.getHeight();
        gallery.setOnItemSelectedListener(new PageChangeListener());
        gallery.setOnItemLongClickListener(new ItemLongClickListener());

        pageControl = (PageControlView) findViewById(R.id.pageControl);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The adapter is rebuilt on every resume so changes to imagePaths made meanwhile show up.
        // The position comes back from selectedIndex, which page changes keep current.
        adapter = new ImageGalleryAdapter(this, imagePaths, 0);
        gallery.setAdapter(adapter);
        gallery.setSelection(selectedIndex);
        pageControl.setPageSum(adapter.getCount());
        LogHelper.logDebug("PageControlView", "selectedIndex is  "
                + selectedIndex);
        pageControl.updateIndicators(selectedIndex);
    }

    class PageChangeListener implements AdapterView.OnItemSelectedListener {
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            selectedIndex = position;
            pageControl.updateIndicators(position);
            LogHelper.logDebug("ShowImageBaseActivity", "onScreenChange");
        }

        public void onNothingSelected(AdapterView<?> parent) {

        }
    }

    private class ItemLongClickListener implements AdapterView.OnItemLongClickListener {

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            // The menu is created on the first long press and reused after that; the pressed
            // position is not used. Returning true consumes the long press.
            if (menuDialog == null) {
                menuDialog = new SavePicMenuDialog(ShowImageBaseActivity.this, menuClickListener);
            }
            menuDialog.show();
            return true;
        }
    }

    public String getPageIndicatorText(int selectedIndex, int sum) {
        // Numeric addition happens before string concatenation, so index 0 of 5 yields 1, then the
        // of string, then 5.
        return selectedIndex + 1 + getResources().getString(R.string.of) + sum;
    }

    /**
     * 获取图片保存目录
     */
    public String getSaveDirectory() {
        String directory = "";
        return directory;
    }

    public abstract void initViews();

    public abstract void initData();

    public abstract void initListeners();

    // 子类继承实现下载保存图片
    public void saveImage() {
    }

    /**
     * 获与图片相关的缓存路径
     *
     */
    public String buildCachePath(String topPath, String imagePath) {
        // Returns an empty string when either part is empty. Otherwise the name under topPath is
        // the hashCode of the image URL built from the active domain, so one image path maps to
        // one name while that domain stays active; a negative hash gives a name starting with a
        // minus sign.
        if (StringUtils.isEmpty(topPath) || StringUtils.isEmpty(imagePath)) {
            return "";
        }
        StringBuilder builder = new StringBuilder(topPath).append("/");
        String url = DomainCache.getActiveDomain().getImageUrl().toString() + "/"
                + "/" + imagePath;
        builder.append(url.hashCode());
        return builder.toString();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first event of a back press resets the feed refresh flag; the key still goes to
        // super, so back keeps its normal effect.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            AppApplication.FEED_LIST_REFRESH_FLAG = 0;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Leaves a null or empty list as it is.
     */
    public void clearList(List list) {
        if (null == list || list.size() == 0) {
            return;
        }
        list.clear();
    }
}
