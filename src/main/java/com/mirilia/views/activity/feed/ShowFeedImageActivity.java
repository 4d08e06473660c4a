/*
 * Displays feed photos full screen in a swipeable, zoomable ViewSwitcher. Each page loads its full
 * image over the small copy, and the small copy is shown only when it is already on disk. onCreate
 * reads the full and small URL lists and the start index, starts a thread that reports the feed as
 * read, builds one page per URL and loads the start page. Further pages load when the switcher
 * reports them shown. A long press offers to save the current photo: saveImage copies the
 * disk-cached file, and saveHandler records it once the copy reports back.
 */
package com.mirilia.views.activity.feed;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.mirilia.activity.R;
import com.mirilia.application.AppApplication;
import com.mirilia.constant.CSConstants;
import com.mirilia.model.feed.FeedDateInfo;
import com.mirilia.provider.FeedPhotoProvider;
import com.mirilia.utils.AppUtils;
import com.mirilia.utils.FileNameUtils;
import com.mirilia.utils.ImageDisplayUtils;
import com.mirilia.utils.log.LogHelper;
import com.mirilia.views.activity.base.BaseImageLoadActivity;
import com.mirilia.views.common.dialog.SavePicMenuDialog;
import com.mirilia.views.common.util.ToastUtils;
import com.mirilia.views.custom_views.PageControlView;
import com.mirilia.views.custom_views.gallery.lib.ImageViewTouch;
import com.mirilia.views.custom_views.gallery.lib.ViewSwitcher;
import com.mirilia.webservice.FeedWebService;
import com.mirilia.webservice.task.AddressBookDoc;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ShowFeedImageActivity extends BaseImageLoadActivity {

	protected PageControlView pageControl;

	protected AppApplication app;
	protected File cacheDir;

	protected ViewSwitcher gallery;
	private SavePicMenuDialog saveDialog;
	private FileNameGenerator nameGenerator;
	/**
	 * The shared ImageLoader singleton, used both for display and for the memory-cache cleanup in
	 * onDestroy.
	 */
	private ImageLoader imageLoader2 = ImageLoader.getInstance();
	private ArrayList<String> picUrls = null;
	/**
	 * Parallel to picUrls by index; loadPage reads the same position from both lists, so both need
	 * the same length.
	 */
	private ArrayList<String> smallPicUrls = null;
	protected int currentIndex = 0;
	private AddressBookDoc addressBookDoc = null;
	/**
	 * Record built by saveImage before the copy starts and held until saveHandler learns the
	 * outcome: it is stored on success and dropped on failure.
	 */
	private FeedDateInfo pendingSavePic = null;
	/**
	 * Receives the copy result from FileNameUtils.copyFile: what 1 is success with msg.obj appended to
	 * the message text, what 2 is failure.
	 */
	protected Handler saveHandler = new Handler() {

		@Override
		public void handleMessage(android.os.Message msg) {

			super.handleMessage(msg);
			// Clears the saving flag set in saveImage for any message that arrives, whatever its
			// outcome.
			CSConstants.isSaveFeedPhoto = false;
			switch (msg.what) {
			case 1:
				// The photo record is stored only after the file copy has succeeded.
				if (pendingSavePic != null) {
					new FeedPhotoProvider(ShowFeedImageActivity.this).savePic(pendingSavePic);
					pendingSavePic = null;
				}
				// The toast is raised above the bottom edge by the bottom_toast_h dimension.
				int bottomOffset = (int) ShowFeedImageActivity.this.getResources()
						.getDimension(R.dimen.bottom_toast_h);
				String success_text = ShowFeedImageActivity.this.getString(
						R.string.save_picture_success)
						+ msg.obj;
				ToastUtils.showToastAt(ShowFeedImageActivity.this,
						success_text, Gravity.BOTTOM, 0, bottomOffset);
				break;
			case 2:
				pendingSavePic = null;
				int bottomFailOffset = (int) ShowFeedImageActivity.this.getResources()
						.getDimension(R.dimen.bottom_toast_h);
				ToastUtils.showToastAt(ShowFeedImageActivity.this,
						ShowFeedImageActivity.this.getString(R.string.str_common_error),
						Gravity.BOTTOM, 0, bottomFailOffset);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_feed_image);
		addressBookDoc = AppApplication.getInstance(this).getAddressBookDoc();
		app = (AppApplication) getApplication();

		picUrls = getIntent().getStringArrayListExtra("picUrlList");
		smallPicUrls = getIntent().getStringArrayListExtra("small_picUrlList");
		currentIndex = getIntent().getIntExtra("selectedIndex", 0);
		long feedId = getIntent().getLongExtra("feedId", 0);
		// Reports the feed as read on a separate thread; the activity neither waits for nor uses
		// its result, and feedId defaults to 0 when absent.
		new ReadFeedThread(addressBookDoc.getCurrentUid(), feedId).start();
		LogHelper.logDebug("ShowFeedImageActivity", "picUrlList is "
				+ picUrls.toString() + " and selectedIndex is " + currentIndex);
		gallery = (ViewSwitcher) findViewById(R.id.gallery);
		// setupGallery must run before setCurrentScreen and loadPage, because it adds the page
		// views that loadPage looks up by child index.
		setupGallery();

		pageControl = (PageControlView) findViewById(R.id.pageControl);

		gallery.setCurrentScreen(currentIndex);
		loadPage(currentIndex);
		pageControl.setPageSum(picUrls.size());
		pageControl.updateIndicators(currentIndex);
		nameGenerator = new Md5FileNameGenerator();
	}

	/**
	 * Configure the gallery
	 */
	private void setupGallery() {

		gallery.setOnScreenSwitchListener(new ViewSwitcher.OnScreenSwitchListener() {

			@Override
			public void onScreenSwitched(int page) {
				pageControl.updateIndicators(page);
			}
		});

		// A page's images are requested whenever the switcher reports it shown, so pages are
		// filled on demand rather than all at creation.
		gallery.setOnScreenShowListener(new ViewSwitcher.OnScreenShowListener() {

			@Override
			public void onScreenShow(int page) {
				loadPage(page);
			}
		});

		gallery.setOnScreenChangeListener(new ViewSwitcher.OnScreenChangeListener() {

			@Override
			public void onScreenChange(int page) {
			}
		});

		gallery.setOnLongPressListener(new ViewSwitcher.OnLongPressListener() {

			@Override
			public void onLongPress() {
				showSaveDialog();
			}
		});
		gallery.setOnSingleTapListener(new ViewSwitcher.OnSingleTapListener() {

			@Override
			public void onSingleTap() {
				closeActivity();
			}
		});
		// Add the appropriate amount of image view's
		for (int i = 0; i < picUrls.size(); i++) {
			addPageView(i);
		}
	}

	/**
	 * Add an ImageView to the galleryView
	 */
	private void addPageView(int index) {

		LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View pageView = inflater.inflate(R.layout.image_zoom, null);
		gallery.addView(pageView, index);
	}

	/**
	 * Load the actual bitmap into the page's image views
	 */
	private void loadPage(int pos) {
		// pos must be a valid child index; child pos holds the views for picUrls.get(pos) and
		// smallPicUrls.get(pos).
		View v = gallery.getChildAt(pos);
		ProgressBar progressBar = (ProgressBar) v.findViewById(R.id.progress);
		ImageViewTouch photo = (ImageViewTouch) v.findViewById(R.id.photo);
		ImageView df_image = (ImageView) v.findViewById(R.id.df_image);
		// The placeholder and the spinner are shown only while the zoomable photo has nothing
		// drawn yet.
		if(photo.getDrawable()==null){
			df_image.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.VISIBLE);
		}
		String url = picUrls.get(pos);
		LogHelper.logDebug("ZoomGallery", "url " + url);
		boolean isDownloaded = false;
		// The small image is shown in the placeholder only when the disk cache already has a file
		// for it.
		File smallFile = ImageLoader.getInstance().getDiskCache().get(smallPicUrls.get(pos));
		if (smallFile != null && smallFile.exists()) {
			isDownloaded = true;
		}
		if(isDownloaded)
		{
			imageLoader2.displayImage(smallPicUrls.get(pos),df_image,ImageDisplayUtils.exactlyOptions);
		}
		imageLoader2.displayImage(url, photo, ImageDisplayUtils.exactlyOptions, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {
				progressBar.setVisibility(View.VISIBLE);
				df_image.setVisibility(View.VISIBLE);
				LogHelper.logDebug("ZoomGallery", "onLoadingStarted");
			}

		
			@Override
			public void onLoadingFailed(String imageUri, View view,
					FailReason failReason) {
					switch (failReason.getType()) {
					case IO_ERROR:
						break;
					case DECODING_ERROR:
						break;
					case NETWORK_DENIED:
						break;
					case OUT_OF_MEMORY:
						break;
					case UNKNOWN:
						break;
					}
					// On failure the placeholder stays visible and a toast reports that the
					// download failed.
					progressBar.setVisibility(View.GONE);
					df_image.setVisibility(View.VISIBLE);
					int bottomOffset = (int) ShowFeedImageActivity.this.getResources()
							.getDimension(R.dimen.bottom_toast_h);
					ToastUtils.showToastAt(ShowFeedImageActivity.this, ShowFeedImageActivity.this.getString(R.string.download_picture_fail), Gravity.BOTTOM, 0, bottomOffset);
					LogHelper.logDebug("ZoomGallery", "onLoadingFailed");
				
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				progressBar.setVisibility(View.GONE);
				// INVISIBLE rather than GONE keeps the placeholder's layout space while the full
				// photo is shown.
				df_image.setVisibility(View.INVISIBLE);
				LogHelper.logDebug("ZoomGallery", "onLoadingComplete ");
				if (loadedImage != null) {
					// The page becomes clickable only after a bitmap has actually loaded.
					photo.setImageBitmapReset(loadedImage, 0, true);
					photo.setClickable(true);
					LogHelper.logDebug("ZoomGallery",
							"loadedImage !=  null ");
				}

			}
		});
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(0, R.anim.msg_pic_dismiss_anim);
		// Every finish, including those from closeActivity and the back key, plays the dismiss
		// animation and resets FEED_LIST_REFRESH_FLAG to 0.
		AppApplication.FEED_LIST_REFRESH_FLAG = 0;
	}

	public void saveImage() {
		// The flag stays set until saveHandler or the error branch below clears it.
		CSConstants.isSaveFeedPhoto = true;

		int currentPosition = gallery.getCurrentScreen();
		String uri = picUrls.get(currentPosition);
		int accountId = AppUtils.loadAccount(this).getAccountId();
		String dateStr = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		// The saved name is the hashCode of a generated unique name plus ".jpg", with ".jpg" added
		// again; a hash of 12345 gives 12345.jpg, and a negative hash gives a name such as
		// -12345.jpg.
		String uriHash = (AppUtils.generateUniqueName(accountId) + ".jpg")
				.hashCode()
				+ ".jpg";
		File outputDir = AppUtils.getIndexedDir(
				this, "mirilia_feed_photos");
		// Only an image already in the disk cache can be saved; when none is found, the error
		// branch shows a toast instead.
		File tempFile = DiskCacheUtils.findInCache(uri,
				ImageLoader.getInstance()
						.getDiskCache());
		if (tempFile != null) {
			String tempPath = tempFile.getAbsolutePath();

			LogHelper.logDebug("ShowFeedImageActivity", "originPath is "
					+ tempPath + " dir.getAbsolutePath() "
					+ outputDir.getAbsolutePath() + " savedName is " + uriHash
					+ "\n imageUri:" + uri);
			pendingSavePic = new FeedDateInfo(String
					.valueOf(accountId), uriHash, dateStr);
			// The copy result comes back through saveHandler, while the media scan is requested
			// right after the copy is started.
			FileNameUtils.copyFile(tempPath, outputDir, uriHash,saveHandler);
			AppUtils.scanExternalStorage(this);
		}else{
			CSConstants.isSaveFeedPhoto = false;
			int bottomOffset = (int) ShowFeedImageActivity.this.getResources()
					.getDimension(R.dimen.bottom_toast_h);
			ToastUtils.showToastAt(ShowFeedImageActivity.this,
					ShowFeedImageActivity.this.getString(R.string.str_common_error),
					Gravity.BOTTOM, 0, bottomOffset);
		}

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// An undefined orientation is treated as portrait before the framework handles the change.
		if (newConfig.orientation == Configuration.ORIENTATION_UNDEFINED) {
			newConfig.orientation = Configuration.ORIENTATION_PORTRAIT;
		}
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	protected void onDestroy() {

		// Evicts only the full-size URLs from the memory cache; the small images stay cached.
		if (picUrls != null && picUrls.size() > 0) {
			for (int i = 0; i < picUrls.size(); i++) {
				MemoryCacheUtils.removeFromCache(picUrls.get(i),
						imageLoader2.getMemoryCache());
			}
		}
		super.onDestroy();
	}

	public void showSaveDialog() {
		if (saveDialog == null) {
			// The dialog is created on the first long press and reused after that.
			saveDialog = new SavePicMenuDialog(this, dialogClickListener);
		}
		saveDialog.show();
	}

	private View.OnClickListener dialogClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.save_picture_button:
				saveImage();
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

	public void closeActivity() {
		ShowFeedImageActivity.this.finish();
		overridePendingTransition(0, R.anim.msg_pic_dismiss_anim);
	}

	/**
	 * Carries the user id and the feed id to FeedWebService.readFeed on its own thread.
	 */
	private class ReadFeedThread extends Thread {

		private int uid;
		private long feedId;

		public ReadFeedThread(int uid, long FeedId) {
			this.uid = uid;
			this.feedId = FeedId;
		}

		@Override
		public void run() {
			super.run();
			LogHelper.logDebug("ReadFeedThread", "uid " + uid + " feedId "
					+ feedId);
			FeedWebService.readFeed(uid, feedId);
		}
	}
	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The first back press closes the screen with the dismiss animation and is marked as
		// handled; repeats go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			ShowFeedImageActivity.this.finish();
			overridePendingTransition(0, R.anim.msg_pic_dismiss_anim);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
