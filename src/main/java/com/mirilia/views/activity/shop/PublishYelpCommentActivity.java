/*
 * Screen where the user writes a business comment with an optional photo, place and tags, and
 * posts it as a feed. sendFeed checks the input, starts PublishFeedTask and finishes the screen at
 * once. The task uploads each photo, calls FeedWebService.addFeedWithOther, and on failure stores
 * the feed as unsent. uiHandler turns result codes and notification ids from background work back
 * into view changes. CharCountWatcher keeps the remaining-character counter and the mentioned tag
 * list in step with the text. The static feedSending flag is shared by every instance, so a second
 * screen cannot send while a task runs.
 */
package com.mirilia.views.activity.shop;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.mirilia.activity.R;
import com.mirilia.application.AppApplication;
import com.mirilia.callback.HttpUrlConnectionHelper;
import com.mirilia.constant.CSConstants;
import com.mirilia.model.Account;
import com.mirilia.model.contacts.Contact;
import com.mirilia.model.feed.Feed;
import com.mirilia.model.feed.PoiItem;
import com.mirilia.model.feed.StringPair;
import com.mirilia.model.feed.TagBean;
import com.mirilia.model.feed.UnSendFeedInfo;
import com.mirilia.model.feed.UploadFileInfo;
import com.mirilia.model.location.LocationPoint;
import com.mirilia.provider.FeedTextDbService;
import com.mirilia.provider.LocationDbService;
import com.mirilia.provider.SendFeedTimeDBService;
import com.mirilia.provider.TagsDBService;
import com.mirilia.provider.UnSendFeedDBService;
import com.mirilia.utils.AppUtils;
import com.mirilia.utils.ExpressionUtil;
import com.mirilia.utils.ValidationUtils;
import com.mirilia.utils.log.LogHelper;
import com.mirilia.utils.log.LogObj;
import com.mirilia.utils.log.LogReporter;
import com.mirilia.utils.text.StringUtils;
import com.mirilia.views.activity.base.BaseCropActivity;
import com.mirilia.views.activity.contacts.ContactSelectCallback;
import com.mirilia.views.activity.crop.CropPhotoActivity;
import com.mirilia.views.activity.feed.AtContactActivity;
import com.mirilia.views.activity.feed.PoiSearchActivity;
import com.mirilia.views.activity.feed.PushFeedShowImageActivity;
import com.mirilia.views.common.dialog.ActionDialog;
import com.mirilia.views.common.dialog.ClearFeedsDialog;
import com.mirilia.views.common.dialog.CommonDialog;
import com.mirilia.views.common.dialog.ConfirmDialog2;
import com.mirilia.views.common.util.ToastUtils;
import com.mirilia.views.custom_views.DrawerMenu;
import com.mirilia.views.fragments.AddTagsFragment;
import com.mirilia.webservice.FeedWebService;
import com.mirilia.webservice.task.AddressBookDoc;
import com.soundcloud.android.crop.Crop;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PublishYelpCommentActivity extends BaseCropActivity implements ContactSelectCallback, DrawerMenu.DismissListener {
	public static final int NOTIFICATION_ID = 9162;

	private TextView sendButton;
	private ScrollView scrollView;
	private TextView sendingTextView;
	private ProgressBar sendingProgress;
	private EditText messageEdit;

	private View grayOverlay;
	private RelativeLayout titleLayout;
	private TextView titleView;
	private TextView backButton;// 返回button
	private TextView newFeedTitleView;
	private ImageView alertView;
	private ImageView previewView;

	/**
	 * Request codes that let onActivityResult tell a place-search result from a photo-preview
	 * result; both must differ from Crop.REQUEST_CROP, which the base class handles.
	 */
	private final int poiRequestCode = 0x000d;
	private final int previewRequestCode = 0x000e;

	/**
	 * Values of the "mode" extra. mode stays 0 when the intent has no extras, which matches
	 * neither value.
	 */
	public static final int MODE_SHARE = 1;
	public static final int MODE_EDIT = 2;

	private NotificationManager notificationManager;

	private ImageView clearMsgView;
	private TextView remnantsView;
	/**
	 * Character budget read from the max_char_cnt resource, then reduced by the business tag. For
	 * tag text "Coffee Shop" the tag becomes "#CoffeeShop", so the budget drops by 10 + 1 = 11.
	 */
	private int maxCharCount;
	private Button poiButton;
	private LocationPoint location;
	AddTagsFragment tagFragment;
	ArrayList<TagBean> selectedTags;
	private AddressBookDoc addressBook = null;
	/**
	 * Size limit in bytes, 3 * 1024 * 1024 = 3,145,728, compared with the summed sizes of all
	 * selected photos in checkPhotoLimits.
	 */
	private final int maxPicSize = 3 * 1024 * 1024;
	/**
	 * Count limit. checkPhotoLimits refuses a new photo once this many are already selected.
	 */
	private final int maxPicCount = 5;
	private int mode;
	private PoiItem poi;
	private TextView showTagsView;
	/**
	 * mentionText is passed to AppUtils.initShareString in the task; topicText receives the key of
	 * the pair returned there and becomes the feed tag.
	 */
	private String mentionText = "";
	private String topicText = "";
	private TextView tv_yelp_tag;

	/**
	 * Byte totals filled in by PublishFeedTask: the photo sizes are added up, and the text bytes
	 * are taken from the final content.
	 */
	private int photoBytes = 0;
	private int textBytes = 0;
	/**
	 * publishStartTime is the base for the durations in the type-67 log reports; resumeTime is the
	 * base for the type-65 report written in onPause.
	 */
	private long publishStartTime;
	private long resumeTime;


	// 传给服务器的参数
	private String businessId;
	private String pfType;
	private String str;

	protected List<Contact> contacts = new ArrayList<Contact>();
	private int soundId;
	private SoundPool soundPool;
	/**
	 * Set to true in sendFeed once a send actually starts.
	 */
	private boolean publishing;

	/**
	 * Notification ids. onPostExecute cancels the sending id at once, then posts message 7
	 * carrying the sent or failed id so that notification is cancelled two seconds later.
	 */
	private final int NOTIFY_ID_SENDING = 2000000;
	private final int NOTIFY_ID_SENT = 2000001;
	private final int NOTIFY_ID_FAILED = 2000002;

	private ClearFeedsDialog popupMenu;
	private ConfirmDialog2 dialog;
	/**
	 * Static, so the flag spans all instances of this screen. PublishFeedTask sets it in
	 * doInBackground and clears it in onPostExecute; sendFeed refuses to start while it is set,
	 * and onResume skips onResult.
	 */
	private static boolean feedSending = false;
	private Feed feed;
	private ActionDialog actionSheet;

	BackgroundColorSpan highlightSpan;

	/**
	 * Main-thread handler for results from background work. Codes 1000, 1001 and 1002 show a toast
	 * and then restore the idle title state, and code 3 only restores that state. Code 7 cancels
	 * the notification whose id is in msg.obj. Codes without a case are ignored.
	 */
	Handler uiHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 1000:
					ToastUtils.showToastAt(PublishYelpCommentActivity.this,
							PublishYelpCommentActivity.this.getString(R.string.no_photo),
							Gravity.TOP, 0, 90);
					resetSendingState();

					break;
				case 1001:
					ToastUtils.showToastAt(PublishYelpCommentActivity.this,
							PublishYelpCommentActivity.this.getString(R.string.upload_photo_fail),
							Gravity.TOP, 0, 90);
					resetSendingState();

					break;
				case 1002:
					ToastUtils.showToastAt(PublishYelpCommentActivity.this,
							PublishYelpCommentActivity.this.getString(R.string.str_common_network_time_out),
							Gravity.TOP, 0, 90);
					resetSendingState();

					break;

				case 3:
					resetSendingState();
					break;

				case 7:
					// msg.obj must hold an Integer notification id. The manager is cleared after
					// use, and onPostExecute fetches it again before posting each message 7.
					int id = (Integer) msg.obj;
					notificationManager.cancel(id);
					notificationManager = null;
					// Only the sent notification triggers the broadcast, so the feed list reloads
					// after a successful post.
					if (NOTIFY_ID_SENT == id) {
						sendBroadcast(new Intent("android.intent.action.refreshFeedList"));
					}
					break;
			}

		}

	};

	private ArrayList<String> mentionedUsers = new ArrayList<String>();

	private Handler emptyHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	};

	/**
	 * Whatever the message code, it makes the place button visible. onResult posts to this
	 * handler.
	 */
	private Handler contactsHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			poiButton.setVisibility(View.VISIBLE);
		}
	};

	/**
	 * Returns the title bar to its idle look: the title and the alert icon are shown, and the
	 * sending text and progress bar are hidden.
	 */
	private void resetSendingState() {
		newFeedTitleView.setVisibility(View.VISIBLE);
		sendingTextView.setVisibility(View.INVISIBLE);
		sendingProgress.setVisibility(View.INVISIBLE);
		alertView.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		LogHelper.logDebug("PublishFeedBaseActivity", "onCreate ");
		setContentView(R.layout.publish_yelpcomment_activity);
		highlightSpan = new BackgroundColorSpan(Color.WHITE);

		// Global flag that stays true until PublishFeedTask.onPostExecute clears it.
		CSConstants.isPublishFeed = true;
		addressBook = AppApplication.getInstance(this).getAddressBookDoc();
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		initViews();

		Bundle bundle = getIntent().getExtras();
		// The "uid" extra is a decimal string. It is parsed as an int for the current-user check
		// and as a long for the lookup, so a non-numeric value throws NumberFormatException here.
		if (bundle != null){
			String uid = bundle.getString("uid");
			if (!StringUtils.isEmpty(uid)) {
				Contact ctt = null;
				if (addressBook.isCurrentUid(Integer.parseInt(uid))) {
					ctt = addressBook.getCurrentContact();
				} else {
					ctt = addressBook.getContactByUid(Long.parseLong(uid));
				}

				if (ctt != null) {
					// The chosen contact goes into AtContactActivity's static selectedContacts
					// list, which is shared with that screen.
					AtContactActivity.selectedContacts.add(ctt);
				}
			}
			mode = getIntent().getIntExtra("mode", 0);

		}

		// Starts location updates and reads the stored GPS point at once. The result can be null,
		// in which case the task loads it again before building the feed.
		AppApplication.getInstance(this).startLocation();
		location = loadLocation();

		// Crop success and cancel are only logged; photo results come through onCropResult.
		setCropListener(new CropListener() {

			@Override
			public void onSuccess() {
				LogHelper.logDebug("PublishFeedBaseActivity", "success ");

			}

			@Override
			public void onCancel() {
				LogHelper.logDebug("PublishFeedBaseActivity", "canceled ");

			}
		});

	}

	private void initViews() {
		maxCharCount = getResources().getInteger(R.integer.max_char_cnt);
		final MainClickListener mainListener = new MainClickListener();
		titleLayout = (RelativeLayout) findViewById(R.id.title_lay);
		titleLayout.setOnClickListener(mainListener);
		backButton = (TextView) findViewById(R.id.back_btn);
		backButton.setOnClickListener(mainListener);
		newFeedTitleView = (TextView) findViewById(R.id.newFeedTitleTV);
		businessId = this.getIntent().getStringExtra("");
		pfType = this.getIntent().getStringExtra("");
		str = this.getIntent().getStringExtra("");
		tv_yelp_tag = (TextView) findViewById(R.id.tv_yelp_tag);
		// When a business tag is present it is shown with its spaces removed and a '#' in front,
		// and its length plus one for the '#' is taken from the text budget.
		if(!StringUtils.isEmpty(str)){
			tv_yelp_tag.setVisibility(View.VISIBLE);
			tv_yelp_tag.setText("#"+str.replace(" ", ""));
			maxCharCount -= str.replace(" ", "").length() + 1;
		}else{
			tv_yelp_tag.setVisibility(View.GONE);
		}
		messageEdit = (EditText) findViewById(R.id.messageEditText);
		// The watcher is attached before any text is set, so every later change, including
		// restores and tag appends, updates the counter.
		final CharCountWatcher watcher = new CharCountWatcher();
		messageEdit.addTextChangedListener(watcher);
		messageEdit.setHint(R.string.publish_yelp_comment_hint);

		titleView = (TextView)findViewById(R.id.tv_title);
		titleView.setText(R.string.publish_yelp_comment_title);

		sendButton = (TextView) findViewById(R.id.sendmessageButton);
		sendButton.setOnClickListener(mainListener);


		sendingTextView = (TextView) findViewById(R.id.sendingTextView);
		sendingProgress = (ProgressBar) findViewById(R.id.sendingprogressbar);
		alertView = (ImageView) findViewById(R.id.alert_imgview);
		alertView.setOnClickListener(mainListener);

		previewView = (ImageView) findViewById(R.id.preview_imageview);
		// With no photos, opens CropPhotoActivity; its result arrives in onCropResult through the
		// base crop flow. With photos, opens the preview with every path and index 0; the paths
		// deleted there come back in onActivityResult.
		previewView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hideKeyboard();

				// 为空进入图片选择器
				if (uploadFiles != null && uploadFiles.size() == 0) {
					Intent intent = new Intent(PublishYelpCommentActivity.this, CropPhotoActivity.class);
					startActivityForResult(intent, Crop.REQUEST_CROP);
					overridePendingTransition(R.anim.push_left_in,
							R.anim.push_left_out);

				} else if (uploadFiles.size() > 0) {
					// 不为空进入预览
					ArrayList<String> list = new ArrayList<String>();

					if (uploadFiles != null) {
						for (int i = 0; i < uploadFiles.size(); i++) {
							list.add(uploadFiles.get(i).getPath());
						}
					}

					if (uploadFiles == null || uploadFiles.size() == 0) {
						return;
					}

					Intent intent = new Intent(PublishYelpCommentActivity.this, PushFeedShowImageActivity.class);
					intent.putStringArrayListExtra("picUrlList", list);
					intent.putExtra("selectedIndex", 0);
					startActivityForResult(intent, previewRequestCode);
				}
			}
		});

		poiButton = (Button) findViewById(R.id.poi_button);
		poiButton.setOnClickListener(mainListener);

		showTagsView = (TextView) findViewById(R.id.tv_show_tags);
		showTagsView.setOnClickListener(mainListener);
		showTagsView.setMovementMethod(new ScrollingMovementMethod());

		scrollView = (ScrollView) findViewById(R.id.mScrollView);


		// Returning true consumes every touch, so the ScrollView's own touch handling never runs.
		// A finger lift focuses the edit text and toggles the keyboard.
		scrollView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_UP:

						focusInput();
						AppUtils.toggleKeyboard(PublishYelpCommentActivity.this);
						break;

					default:
						break;
				}
				return true;
			}
		});

		remnantsView = (TextView) findViewById(R.id.remnants_textview);
		clearMsgView = (ImageView) findViewById(R.id.clearMsgImg);
		clearMsgView.setOnClickListener(mainListener);
		clearMsgView.setVisibility(View.GONE);
		remnantsView.setVisibility(View.VISIBLE);
		// Initial counter shows the full budget with a leading plus, the same format
		// CharCountWatcher uses for non-negative values.
		remnantsView.setText("+" + maxCharCount);
		grayOverlay = findViewById(R.id.v_gray);
		// Tapping the overlay that covers the screen while the keyboard is up hides the keyboard.
		grayOverlay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager)getSystemService(
						Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(messageEdit.getWindowToken(), 0);
			}
		});

		final View rootView = findViewById(R.id.activityRoot);
		// The height difference between the window's root view and the activity root is used as
		// the keyboard height. Above 100 px, the overlay shows and the send button reads OK, which
		// then only hides the keyboard. In tag mode neither branch runs, so the picker keeps its
		// own button text.
		rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {

				int heightDiff = rootView.getRootView().getHeight() - rootView.getHeight();
				if (heightDiff > 100 && !tagMode) { // if more than 100 pixels, its probably a keyboard...
					grayOverlay.setVisibility(View.VISIBLE);
					sendButton.setText(R.string.ok);
				} else if (heightDiff <= 100 && !tagMode) {
					grayOverlay.setVisibility(View.GONE);
					sendButton.setText(R.string.str_common_send);
				}
			}
		});

	}

	/**
	 * Checks run in a fixed order: pfType is numeric, no send is running, the text or the photos
	 * are non-empty, and the text fits the budget. Each failing check shows a toast and returns
	 * before the send button is disabled.
	 */
	private void sendFeed() {

		try{
			// The parsed value is discarded. The check exists because doInBackground and
			// onPostExecute parse pfType again without guarding.
			Integer.parseInt(pfType);
		}catch (NumberFormatException e){
			e.printStackTrace();
			ToastUtils.showToast(PublishYelpCommentActivity.this, "The data format of illegal");
			return;
		}

		if (feedSending) {
			int toast_h = (int) getResources().getDimension(R.dimen.bottom_toast_h);
			ToastUtils.showToastAt(PublishYelpCommentActivity.this,
					getString(R.string.feed_is_sending_flag), Gravity.BOTTOM,
					0, toast_h);
			return;
		}

		String msg = StringUtils.trimLeft(messageEdit.getText().toString());
		// The text counts as empty only when it is blank after trimming and no photo is selected.
		// A photo alone is enough to send.
		if (msg.trim().length() == 0 && uploadFiles.size() == 0) {
			int toast_h = (int) getResources().getDimension(R.dimen.bottom_toast_h);
			ToastUtils.showToastAt(PublishYelpCommentActivity.this,
					getString(R.string.empty_feed_err), Gravity.BOTTOM,
					0, toast_h);
			return;
		}

		// The budget is compared with the raw char count, not with calcDisplayLength. For example,
		// a budget of 140 rejects a 141-character message.
		if (maxCharCount < msg.length()) {
			int toast_h = (int) getResources().getDimension(R.dimen.bottom_toast_h);
			ToastUtils.showToastAt(PublishYelpCommentActivity.this,
					getString(R.string.max_char_cnt_hint, maxCharCount),
					Gravity.BOTTOM, 0, toast_h);
			return;
		}
		if (AppUtils.isSoundEnabled(PublishYelpCommentActivity.this)) {
			// The pool is created once per screen, but the sound is loaded on every send. Each
			// call also replaces the load listener.
			if (null == soundPool) {
				soundPool = new SoundPool(10, AudioManager.STREAM_SYSTEM, 10);
			}
			soundId = soundPool.load(PublishYelpCommentActivity.this,
					R.raw.send_feed_sound, 0);
			soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {

				@Override
				public void onLoadComplete(SoundPool soundPool, int sampleId,
				                           int status) {
					AudioManager mgr = (AudioManager) getSystemService(AUDIO_SERVICE);
					// Volume is the ring-stream level divided by 8. A ring level of 4 gives 0.5
					// for both channels, applied to the stream id returned by play.
					float volume = mgr.getStreamVolume(AudioManager.STREAM_RING) / 8.0F;
					soundPool.setVolume(soundPool.play(soundId, 1f, 1f, 0, 0, 1f), volume, volume);

				}

			});
		}

		sendButton.setEnabled(false);
		publishing = true;
		publishStartTime = System.currentTimeMillis();

		// The task starts and then the screen finishes at once. The task keeps running and still
		// reads this instance's views and fields, and onPostExecute calls finish again.
		new PublishFeedTask().execute();
		finish();
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

	}

	/**
	 * True while the tag picker is shown. It changes what the back and send buttons do and stops
	 * the keyboard listener from relabelling the send button.
	 */
	boolean tagMode = false;

	/**
	 * Disables the tag and place views so they cannot be tapped again. It adds the fragment the
	 * first time and only shows it afterwards, then hides the keyboard and focuses the fragment's
	 * input.
	 */
	protected void showTagPicker() {
		tagMode = true;

		showTagsView.setClickable(false);
		poiButton.setClickable(false);
		FragmentTransaction transaction = getFragmentManager()
				.beginTransaction();
		transaction.setCustomAnimations(R.animator.fragment_slide_down_enter, 0);
		if (tagFragment == null) {
			tagFragment = new AddTagsFragment();
			transaction.add(R.id.ll_fragmer_body, tagFragment);
		} else {
			transaction.show(tagFragment);
		}
		transaction.commit();
		hideKeyboard();

		sendButton.setText(getString(R.string.primary_done));
		titleView.setText(getString(R.string.add_feed_tags));
		tagFragment.setInputFocus(true);
	}


	/**
	 * Hides the fragment and appends each confirmed tag name, each followed by a space, to the
	 * message. For example, tags "a" and "b" add "a b ". tagFragment must already exist; both
	 * callers run only in tag mode, which showTagPicker sets after creating it.
	 */
	protected void hideTagPicker() {
		tagMode = false;
		showTagsView.setClickable(true);
		poiButton.setClickable(true);

		FragmentTransaction transaction = getFragmentManager()
				.beginTransaction();
		transaction.setCustomAnimations(0, R.animator.fragment_slide_down_exit);
		if (tagFragment != null) {
			transaction.hide(tagFragment);
			selectedTags = tagFragment.getConfirmedTags();

			// 显示在messageEdit中
			if (selectedTags != null && !selectedTags.isEmpty()) {
				StringBuffer stringBuffer = new StringBuffer();
				for (int i = 0; i < selectedTags.size(); i++) {
					stringBuffer.append(selectedTags.get(i).getTagName() + " ");

				}
				// setText fires CharCountWatcher, so the counter and mentionedUsers are updated
				// with the appended tags.
				messageEdit.setText(messageEdit.getText().toString() + stringBuffer);
				Editable etext = messageEdit.getText();
				int position = etext.length();
				if (position > 0) {
					// Puts the cursor after the appended tags.
					Selection.setSelection(etext, position);
				}
			}

		}
		transaction.commit();

		sendButton.setText(getString(R.string.sending));
		titleView.setText(getString(R.string.publish_yelp_comment_title));
		tagFragment.hideKeyboard();
	}

	/**
	 * Needs mounted external storage and room under the photo limits. The camera output goes to
	 * cropped.jpg in the app temp directory, and the result arrives through the base crop flow.
	 */
	private void takePhoto() {
		if (!com.mirilia.utils.device.StorageUtils.isExternalStorageMounted()) {
			int bottomOffset = (int) getResources().getDimension(R.dimen.bottom_toast_h);
			ToastUtils.showToastAt(this, getString(R.string.no_sdcard), Gravity.TOP, 0, bottomOffset);
			return;
		}

		hideKeyboard();
		// check limits before pick photo
		if (checkPhotoLimits()) {
			return;
		}

		Crop.takePicture(this, new File(AppApplication.getInstance(getApplicationContext())
				.getTempDirectory().getAbsoluteFile(), "cropped.jpg"));

	}

	/**
	 * Same storage and limit checks as takePhoto, then opens the system picker through Crop.
	 */
	private void pickPhotoFromGallery() {
		if (!com.mirilia.utils.device.StorageUtils.isExternalStorageMounted()) {
			int bottomOffset = (int) getResources().getDimension(R.dimen.bottom_toast_h);
			ToastUtils.showToastAt(this, getString(R.string.no_sdcard), Gravity.TOP, 0, bottomOffset);
			return;
		}

		hideKeyboard();
		// check limits before pick photo
		if (checkPhotoLimits()) {
			return;
		}

		Crop.pickImage(this);

	}

	private LocationPoint loadLocation() {
		return LocationDbService.getInstance(this).getGpsLocation();
	}

	/**
	 * When there is text or a photo, builds a confirm dialog whose OK button exits and deletes the
	 * files listed directly in the temp directory. Without either, it does the same at once with
	 * no dialog.
	 */
	public void confirmExit() {

		if ((messageEdit.getText().toString().length() > 0)
				|| (!ValidationUtils.isEmpty(uploadFiles) && uploadFiles
				.size() > 0)) {

			String title = getString(R.string.publish_yelp_dialog_title);
			String content = getString(R.string.publish_yelp_dialog_msg);
			String yesButtonText = getResources().getString(R.string.ok);
			dialog = new ConfirmDialog2(PublishYelpCommentActivity.this, title, content, false, false);
			dialog.setOkButton(yesButtonText, new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					hideKeyboard();

					exitWithAnimation();
					File temp = CropPhotoActivity.getMiriliaTempDir();
					if (temp != null && temp.isDirectory()) {
						LogHelper.logInfo("ADD_NEW_FEED_SUCCESSFUL", "temp.isDirectory");
						File[] files = temp.listFiles();
						if (files != null && files.length > 0) {
							for (int i = 0; i < files.length; i++) {
								LogHelper.logInfo("ADD_NEW_FEED_SUCCESSFUL", "files[i].delete");
								files[i].delete();
							}
						}
					}

				}
			});
			String cancel_fast_login_text = getResources().getString(R.string.str_common_cancel);
			dialog.setCancelButton(cancel_fast_login_text, new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});

		} else {
			hideKeyboard();

			exitWithAnimation();
			File temp = CropPhotoActivity.getMiriliaTempDir();
			if (temp != null && temp.isDirectory()) {
				LogHelper.logInfo("ADD_NEW_FEED_SUCCESSFUL", "temp.isDirectory");
				File[] files = temp.listFiles();
				if (files != null && files.length > 0) {
					for (int i = 0; i < files.length; i++) {
						LogHelper.logInfo("ADD_NEW_FEED_SUCCESSFUL", "files[i].delete");
						files[i].delete();
					}
				}
			}


		}
	}

	private void hideKeyboard() {
		((InputMethodManager) this.getSystemService(Activity.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(messageEdit.getWindowToken(), 0);
	}

	/**
	 * Finishes with the right-push animation and sets the global feed-list refresh flag to 0.
	 */
	private void exitWithAnimation() {
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		AppApplication.FEED_LIST_REFRESH_FLAG = 0;
	}

	/**
	 * Shows a toast and returns true when the selected photos exceed the size or count limit.
	 */
	public boolean checkPhotoLimits() {
		boolean exceeded = false;
		long totalSize = 0;
		if (!ValidationUtils.isEmpty(uploadFiles)) {
			for (UploadFileInfo fileInfo : uploadFiles) {
				totalSize = fileInfo.getSize() + totalSize;
			}
		}
		if (maxPicSize < totalSize) {
			int bottomOffset = (int) getResources().getDimension(R.dimen.bottom_toast_h);
			ToastUtils.showToastAt(this, getString(R.string.pic_max_upload_size_err), Gravity.TOP, 0, bottomOffset);
			exceeded = true;
		} else if (maxPicCount <= uploadFiles.size()) {
			int bottomOffset = (int) getResources().getDimension(R.dimen.bottom_toast_h);
			ToastUtils.showToastAt(this, getString(R.string.pic_max_upload_cnt_err), Gravity.TOP, 0, bottomOffset);
			exceeded = true;
		}
		return exceeded;
	}

	/**
	 * One listener shared by the title bar, the back, send, alert, place, tag and clear views,
	 * dispatching on the view id.
	 */
	private class MainClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.back_btn:

					// Back has a fixed order of precedence: an open keyboard is closed first, then
					// the tag picker is closed with its unconfirmed selections discarded, and only
					// then is the exit confirmed.
					if (grayOverlay.getVisibility() == View.VISIBLE) {
						InputMethodManager imm = (InputMethodManager)getSystemService(
								Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(messageEdit.getWindowToken(), 0);
					} else if (tagMode) {
						tagFragment.removeSelectedTagViews();
						hideTagPicker();

					} else {
						confirmExit();
					}
					break;
				// Deletes each selected photo file from disk, then empties the list so the preview
				// falls back to the placeholder.
				case R.id.clear_photos_button:
					if(!ValidationUtils.isEmpty(uploadFiles)){
						for(UploadFileInfo uploadFileInfo : uploadFiles){
							AppUtils.deleteRecursive(uploadFileInfo.getPath());
						}
						uploadFiles.clear();
						refreshPhotoPreview(uploadFiles);
					}
					break;
				case R.id.take_photos_button:
					takePhoto();
					break;
				case R.id.insert_photos_button:
					pickPhotoFromGallery();
					break;
				case R.id.clearMsgImg:
					String etMsg = messageEdit.getText().toString().trim();
					// Clearing is skipped when the text is only whitespace.
					if (!StringUtils.isEmpty(etMsg)) {
						hideKeyboard();

						messageEdit.setText("");
						clearMsgView.setVisibility(View.GONE);
					}
					break;
				case R.id.poi_button:
					Intent intent = new Intent(PublishYelpCommentActivity.this, PoiSearchActivity.class);
					// The current place name is passed as "selectStr" so the search can preselect
					// it; an empty string is passed when no place is chosen.
					if(poi == null){
						intent.putExtra("selectStr", "");
					}else{
						intent.putExtra("selectStr", poi.getName());
					}
					startActivityForResult(intent, poiRequestCode);
					break;
				case R.id.sendmessageButton:
					if (grayOverlay.getVisibility() == View.VISIBLE) {
						InputMethodManager imm = (InputMethodManager)getSystemService(
								Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(messageEdit.getWindowToken(), 0);
					} else if (tagMode) {
						hideTagPicker();
						tagFragment.clearTags();

					} else {
						// 如果文字和图片都没有时提示：不能为空!并且不能进行下一步
						if (ValidationUtils.isEmpty(uploadFiles)
								&& messageEdit.getText().toString().trim().length() == 0) {
							int bottomOffset = (int) getResources().getDimension(R.dimen.bottom_toast_h);
							ToastUtils.showToastAt(PublishYelpCommentActivity.this, "Can not be empty!", Gravity.BOTTOM, 0, bottomOffset);
						} else {


							// A type-64 event with zero duration is reported before sendFeed, so
							// it is logged even when sendFeed then rejects the input.
							long currentTime = System.currentTimeMillis();
							LogObj.LogDetail logDetail = new LogObj.LogDetail();
							logDetail.setType(64);
							logDetail.setUid(addressBook.getCurrentUid());
							logDetail.setTtm(0L);
							logDetail.setStartTime(currentTime);
							logDetail.setEtm(currentTime);
							logDetail.setStatus(1);
							LogReporter.report(PublishYelpCommentActivity.this, logDetail);

							sendFeed();
						}
					}
					break;
				case R.id.alert_imgview:
					// Hides the alert icon and shows a menu with a two-line message and Try again
					// and Cancel items. When the menu closes, onDismiss re-enables the send
					// button.
					alertView.setVisibility(View.INVISIBLE);

					String text = getResources().getString(R.string.sendFeedErrorOptionL1);
					String text1 = getResources().getString(R.string.sendFeedErrorOptionL2);
					String text2 = text + System.getProperty("line.separator") + text1;

					DrawerMenu drawerMenu = new DrawerMenu(PublishYelpCommentActivity.this, text2);
					drawerMenu.setBackgroundStyle(0);
					drawerMenu.setDismissListener(PublishYelpCommentActivity.this);
					drawerMenu.addItem(PublishYelpCommentActivity.this.getResources().getString(R.string.tryAgain), new ErrorDialogListener());
					drawerMenu.addItem(PublishYelpCommentActivity.this.getResources().getString(R.string.str_common_cancel), new ErrorDialogListener());
					drawerMenu.show();

					break;
				case R.id.tv_show_tags:
					// Ignored while the picker is already open.
					if(tagMode){
						break;
					}
					showTagPicker();
					break;
				default:
					break;
			}
		}

	}

	private void refreshPhotoPreview(List<UploadFileInfo> draftPicList) {
		if (!ValidationUtils.isEmpty(draftPicList)) {
			imageLoader.displayImage("file://" + draftPicList.get(0).getPath(), previewView);
		} else {
			previewView.setImageResource(R.drawable.ic_addfeedpic);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case poiRequestCode:
				// A null place in the result resets the button to its insert-place label. Any
				// exception while reading the extras is logged and leaves the previous place.
				if (data != null) {
					try {
						poi = (PoiItem) data.getExtras().getParcelable("");
						if (poi != null) {
							poiButton.setText(poi.getName());
						} else {
							poiButton.setText(getResources().getString(R.string.insertpoi));
						}
					} catch (Exception e) {
						e.printStackTrace();
						LogHelper.logError("", "Unexpected error");
					}
				}
				break;
			case previewRequestCode:
				try {
					if (data != null) {
						ArrayList<String> deletedPaths = data.getExtras().getStringArrayList("");
						// Each returned path is matched, by equal strings, to the first photo with
						// that path. Matches are collected first and removed in one removeAll so
						// the list is not changed while it is being searched. For example, two
						// selected paths with one returned remove one entry.
						if (deletedPaths != null && deletedPaths.size() > 0) {
							List<UploadFileInfo> removedFiles = new ArrayList<UploadFileInfo>();
							for (int i = 0; i < deletedPaths.size(); i++) {
								for (int j = 0; j < uploadFiles.size(); j++) {
									if (uploadFiles.get(j).getPath().equals(deletedPaths.get(i))) {
										removedFiles.add(uploadFiles.get(j));
										break;
									}
								}
							}
							uploadFiles.removeAll(removedFiles);
							refreshPhotoPreview(uploadFiles);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					LogHelper.logError("", "Unexpected error");
				}
				break;
			default:
				break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A showing dialog consumes any key and is dismissed. Back closes the tag picker or
		// confirms exit, and other keys go to the superclass.
		boolean handled = true;
		if (AppUtils.isDialogShowing()) {
			AppUtils.dismissDialog();
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (tagMode) {
				tagFragment.removeSelectedTagViews();
				hideTagPicker();
			} else {
				confirmExit();
			}
		} else if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			confirmExit();
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	/**
	 * Called when the error DrawerMenu closes, so sending can be tried again.
	 */
	@Override
	public void onDismiss() {
		sendButton.setEnabled(true);
	}

	/**
	 * Keeps the current text as the feed draft, or deletes the stored drafts of that type when the
	 * text is empty.
	 */
	private void saveLastFeed() {
		if (!StringUtils.isEmpty(messageEdit.getText().toString())) {
			FeedTextDbService.getInstance(addressBook.getCurrentUid(), this)
					.saveText("", messageEdit.getText().toString(), CSConstants.TEXT_TYPE_FEED);
		} else {
			FeedTextDbService.getInstance(addressBook.getCurrentUid(), this).deleteTextsByType(CSConstants.TEXT_TYPE_FEED);
		}
	}

	/**
	 * Stores the feed in the current user's unsent-feed table.
	 */
	private void saveUnsentFeed(UnSendFeedInfo unSendFeedInfo) {
		UnSendFeedDBService.getInstance(addressBook.getCurrentUid(), this).saveUnsendFeed(unSendFeedInfo);
	}

	/**
	 * Counts ASCII characters as half a character and everything else as one, rounded.
	 */
	public static int calcDisplayLength(CharSequence text) {
		// Only chars 1 to 126 count as half. For example, "ab" plus one CJK char gives 0.5 + 0.5 +
		// 1 = 2, and "abc" gives 1.5, which Math.round turns into 2. The NUL and DEL chars count
		// as full.
		double length = 0.0;
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c > '\0' && c < '\u007f') {
				length += 0.5;
			} else {
				length += 1.0;
			}
		}
		return (int) Math.round(length);
	}

	/**
	 * Dispatches on the selected item's label text, compared with resource strings. Try again
	 * resends, Cancel does nothing, the clear-text label empties the message, and any other label
	 * re-enables the send button.
	 */
	public class ErrorDialogListener implements DrawerMenu.MenuItemListener {

		@Override
		public void onSelected(String text, int position) {

			Resources resources = PublishYelpCommentActivity.this.getResources();

			if (resources.getString(R.string.cleartext).equals(text)) {

				messageEdit.setText("");

			} else if (resources.getString(R.string.tryAgain).equals(text)) {
				sendFeed();
			} else if (resources.getString(R.string.str_common_cancel).equals(text)) {
			} else {
				sendButton.setEnabled(true);
			}

		}

	}

	@Override
	protected void onCropResult(int resultCode, Intent result) {
		if (resultCode == RESULT_OK) {
			LogHelper.logError("free", "result " + Crop.getOutput(result).toString());

			UploadFileInfo uploadFileInfo = new UploadFileInfo();
			String name = AppUtils.buildPhotoNameBySize(
					addressBook.getCurrentContact().getUid(), 480, 480);

			String uploadFileName = name + ".jpg";

			File tempFilePath = null;

			FileInputStream in = null;
			BufferedOutputStream out = null;
			try {
				tempFilePath = new File(AppApplication.getInstance(getApplicationContext())
						.getTempDirectory().getAbsoluteFile(), uploadFileName);
				out = new BufferedOutputStream(
						new FileOutputStream(tempFilePath),
						32 * 1024);
				File file = new File(new URI(Crop.getOutput(result).toString()));

				in = new FileInputStream(file);
				com.nostra13.universalimageloader.utils.IoUtils.copyStream(in, out, null);

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				com.nostra13.universalimageloader.utils.IoUtils.closeSilently(out);
				com.nostra13.universalimageloader.utils.IoUtils.readAndCloseStream(in);
			}

			// A copied file replaces the whole list, so each successful crop leaves exactly one
			// photo. The byte length is narrowed to int for setSize.
			if (tempFilePath != null && tempFilePath.exists()) {
				uploadFileInfo.setTitle(name);
				uploadFileInfo.setFileName(uploadFileName);
				uploadFileInfo.setPath(tempFilePath.getAbsolutePath());
				uploadFileInfo.setSize((int) tempFilePath.length());
				uploadFiles.clear();
				uploadFiles.add(uploadFileInfo);
				refreshPhotoPreview(uploadFiles);
			} else {
				// When no file was written, the list is emptied and the crop error, if any, is
				// shown as a toast.
				uploadFiles.clear();
				refreshPhotoPreview(uploadFiles);
				if (result != null) {
					Throwable e = Crop.getError(result);
					if (e != null) {
						Toast.makeText(this, e.getMessage(),
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		} else if (resultCode == Crop.RESULT_ERROR) {
			if (result != null) {
				Throwable e = Crop.getError(result);
				if (e != null) {
					Toast.makeText(this, e.getMessage(),
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (MODE_SHARE == mode) {
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Records the start of the visible period for the type-65 report. onResult, which reveals
		// the place button, is skipped while a send is running.
		long currentTime = System.currentTimeMillis();
		resumeTime = currentTime;
		if (!feedSending) {
			onResult();
		}

	}

	protected void focusInput() {
		// Makes the edit text focusable both ways and requests focus; the scroll-view touch
		// handler calls this before toggling the keyboard.
		messageEdit.setFocusable(true);
		messageEdit.requestFocus();
		messageEdit.setFocusableInTouchMode(true);
	}

	@Override
	protected void onPause() {
		super.onPause();

		hideKeyboard();
		long currentTime = System.currentTimeMillis();
		LogObj.LogDetail logDetail = new LogObj.LogDetail();
		logDetail.setType(65);
		logDetail.setUid(addressBook.getCurrentUid());
		// ttm is the time the screen stayed visible since the last onResume.
		logDetail.setTtm(currentTime - resumeTime);
		logDetail.setStartTime(resumeTime);
		logDetail.setEtm(currentTime);
		logDetail.setStatus(1);
		LogReporter.report(PublishYelpCommentActivity.this, logDetail);

		LogHelper.logDebug("PublishFeedBaseActivity", "onPause ");
	}

	@Override
	protected void onStop() {
		super.onStop();
		LogHelper.logDebug("PublishFeedBaseActivity", "onStop ");
	}

	@Override
	protected void onDestroy() {
		if (!publishing) {
		}
		// Frees the sound pool, then dismisses the confirm or restore dialog so it is not left
		// attached to a finished screen.
		if (null != soundPool) {
			soundPool.release();
			soundPool.stop(soundId);
		}
		if (popupMenu != null) {
			popupMenu = null;
		}
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}

		super.onDestroy();
		LogHelper.logDebug("PublishFeedBaseActivity", "onDestroy ");
	}

	/**
	 * Runs the whole send off the main thread: it clears the draft, builds the Feed, broadcasts
	 * it, uploads the photos in order, calls the web service and returns a code that onPostExecute
	 * acts on. 2000 means sent, 1000 a photo file missing, 1001 an upload failed and 1002 a failed
	 * web call.
	 */
	class PublishFeedTask extends AsyncTask<Void, Void, Integer> {

		private int checkCode;
		private boolean uploadOK = false;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(Void... params) {
			// The saved draft is deleted before anything is sent, so it is gone even when the send
			// fails.
			FeedTextDbService.getInstance(addressBook.getCurrentUid(),
					PublishYelpCommentActivity.this).deleteTextsByType(CSConstants.TEXT_TYPE_FEED);
			feedSending = true;


			// A per-send check code from the hash of the current millisecond string, made
			// non-negative with Math.abs. It is sent to the server and kept with any unsent copy.
			checkCode = String.valueOf(System.currentTimeMillis()).hashCode();
			checkCode = Math.abs(checkCode);


			for (UploadFileInfo image : uploadFiles) {
				photoBytes += image.getSize();
			}
			// Trims the text and replaces line separators with spaces. replaceAll treats the
			// separator string as a regular expression.
			String content = messageEdit.getText().toString().trim()
					.replaceAll(System.getProperty("line.separator"), " ");

			String tempStr = AppUtils.stripMiriliaTags(content);

			// The pair's key becomes the feed tag, and its value is appended to the text with the
			// tags stripped out.
			StringPair stringPair = AppUtils.initShareString(mentionText, contacts);
			topicText = stringPair.getKey();
			content = tempStr + stringPair.getValue();

			// getBytes uses the platform default charset, so textBytes is the encoded size, not
			// the char count.
			textBytes = content.getBytes().length;

			Message msg = new Message();
			msg.what = 4;
			msg.obj = photoBytes + textBytes;
			uiHandler.sendMessage(msg);

			// get upload files
			List<String> fileNames = new ArrayList<String>();
			for (UploadFileInfo fileInfo : uploadFiles) {
				fileNames.add(fileInfo.getFileName());
			}



			feed = new Feed();
			// With photos, the feed gets all their file names, and videoUrl gets the first name
			// followed by a comma.
			if(!ValidationUtils.isEmpty(fileNames)) {
				feed.setPictureList(fileNames);
				feed.setVideoUrl(fileNames.get(0) + ",");
			}
			Account account = AppUtils.loadAccount(PublishYelpCommentActivity.this);
			feed.setNickname(account.getAccountId());
			feed.setSourceId(account.getName());
			feed.setSourceName(content);
			feed.setContent(showTagsView.getText().toString().trim());
			StringBuilder builder = new StringBuilder();
			// With a business tag, sourceName gets "#tag " in front. The final content is that tag
			// plus each mentioned user, each followed by a space. For example, "Coffee Shop" and
			// the mention "@a" give "#CoffeeShop @a ".
			if(!StringUtils.isEmpty(str)){
				builder.append("#" + str.replace(" ", "") + " ");
				feed.setSourceName("#" + str.replace(" ", "") + " " + content);
			}
			//mention
			if(!ValidationUtils.isEmpty(mentionedUsers)){
				for(int i = 0; i < mentionedUsers.size(); i++){
					builder.append(mentionedUsers.get(i) + " ");
				}
			}
			feed.setContent(builder.toString());

			feed.setLocation("business");//商家
			if(!StringUtils.isEmpty(topicText)){
				feed.setTag(topicText);
			}
			if(location == null){
				location = loadLocation();
			}
			if (location != null) {
				String lat = location.getLatitude();
				String lon = location.getLongitude();
				String datetime = location.getName();
				// extraInfo packs latitude, longitude and the point's name joined by "###", and
				// imageUrl carries the address.
				String info = lat + "###" + lon + "###" + datetime;
				feed.setExtraInfo(info);
				feed.setImageUrl(location.getAddress());
			}
			if (poi != null) {
				feed.setCoverUrl(poi.getName());
			}

			// The broadcast goes out before any upload or web call, so receivers get the feed
			// whatever the outcome.
			Intent i = new Intent("com.mirilia.ACTION.ADD_NEW_FEED");
			i.putExtra("feed", feed);
			i.putExtra("needSelect",true);
			sendBroadcast(i);

			if(!ValidationUtils.isEmpty(mentionedUsers)){

				TagsDBService service = TagsDBService.getInstance(PublishYelpCommentActivity.this);
				// Each mentioned tag's usage count goes up by one in the local tags table.
				for(int j = 0; j < mentionedUsers.size(); j++){
					service.addTagUsage(mentionedUsers.get(j), 1);
				}
			}
			String uploadFilePath;
			for (UploadFileInfo uploadFileInfo : uploadFiles) {
				String fileNameWithSuffix = uploadFileInfo.getTitle();
				LogHelper.logDebug("PublishTask", "upload " + fileNameWithSuffix);
				uploadFilePath = uploadFileInfo.getPath();
				// Photos upload in list order. A missing file returns 1000 and a failed upload
				// returns 1001, so the remaining photos are skipped and the web call never
				// happens.
				if (!new File(uploadFilePath).exists()) {
					LogHelper.logDebug("", "file:" + uploadFilePath);
					return 1000;
				}
				LogHelper.logDebug("fileNameWithSuffix", "fileNameWithSuffix is " + fileNameWithSuffix
						+ " uploadFilePath is " + uploadFilePath);


				uploadOK = HttpUrlConnectionHelper.uploadFileWithFlags(uploadFilePath, fileNameWithSuffix, uiHandler, "");
				if (!uploadOK) {
					long currentTime = System.currentTimeMillis();
					LogObj.LogDetail logDetail = new LogObj.LogDetail();
					logDetail.setType(67);
					logDetail.setUid(addressBook.getCurrentUid());
					logDetail.setTtm(currentTime - publishStartTime);
					logDetail.setStartTime(publishStartTime);
					logDetail.setEtm(currentTime);
					logDetail.setStatus(1);
					LogReporter.report(PublishYelpCommentActivity.this, logDetail);

					return 1001;
				}
			}

			String s = FeedWebService.addFeedWithOther(feed, checkCode, PublishYelpCommentActivity.this, businessId,
					Integer.parseInt(pfType));
			// Any reply other than "socketError" or "Error" counts as success. Every exit from
			// here reports a type-67 event timed from publishStartTime.
			if (!"socketError".equals(s) && !"Error".equals(s)) {

				// Feed sent successfully!
				msg = new Message();
				msg.what = 5;
				msg.obj = textBytes;
				uiHandler.sendMessage(msg);

				long currentTime = System.currentTimeMillis();
				LogObj.LogDetail logDetail = new LogObj.LogDetail();
				logDetail.setType(67);
				logDetail.setUid(addressBook.getCurrentUid());
				logDetail.setTtm(currentTime - publishStartTime);
				logDetail.setStartTime(publishStartTime);
				logDetail.setEtm(currentTime);
				logDetail.setStatus(1);
				LogReporter.report(PublishYelpCommentActivity.this, logDetail);

				return 2000;
			} else {
				long currentTime = System.currentTimeMillis();
				LogObj.LogDetail logDetail = new LogObj.LogDetail();
				logDetail.setType(67);
				logDetail.setUid(addressBook.getCurrentUid());
				logDetail.setTtm(currentTime - publishStartTime);
				logDetail.setStartTime(publishStartTime);
				logDetail.setEtm(currentTime);
				logDetail.setStatus(1);
				LogReporter.report(PublishYelpCommentActivity.this, logDetail);

				return 1002;
			}
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);

			AppUtils.dismissDialog();
			CSConstants.isPublishFeed = false;
			notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.cancel(NOTIFY_ID_SENDING);
			switch (result) {
				// 发送成功
				case 2000:
					Message msg2 = new Message();
					msg2.what = 7;
					msg2.obj = NOTIFY_ID_SENT;
					uiHandler.sendMessageDelayed(msg2, 2000);
					mentionText = "";
					finish();
					break;
				default:
					LogHelper.logDebug("PublishTask", "PublishTask 1");


					// On any failure code, the feed, ids, check code and photo list are saved as
					// an unsent feed. If businessId or pfType fails to parse, the exception is
					// caught and the saved entry lacks those fields.
					UnSendFeedInfo unSendFeedInfo = new UnSendFeedInfo();
					unSendFeedInfo.setFeed(feed);
					try {

						unSendFeedInfo.setBusinessId(Integer.parseInt(businessId));
						unSendFeedInfo.setPfType(Integer.parseInt(pfType));
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
					unSendFeedInfo.setCheckCode(checkCode);
					unSendFeedInfo.setUploadFileInfoList(uploadFiles);

					saveUnsentFeed(unSendFeedInfo);
					Message msg3 = new Message();
					msg3.what = 7;
					msg3.obj = NOTIFY_ID_FAILED;
					uiHandler.sendMessageDelayed(msg3, 2000);

					break;
			}

			// The send time is recorded and the screen state is reset whatever the result.
			// feedSending is cleared last, so another send can start.
			SendFeedTimeDBService.getInstance(addressBook.getCurrentUid(), PublishYelpCommentActivity.this)
					.saveSendTime(addressBook.getCurrentUid(), System.currentTimeMillis());

			uploadFiles.clear();
			messageEdit.setText("");
			hideKeyboard();
			feedSending = false;
		}

	}

	@Override
	public void onResult(Object... params) {
		contactsHandler.sendEmptyMessage(100);
	}

	/**
	 * Recomputes the remaining budget from the raw text length on every change. For example, a
	 * budget of 140 and 150 chars shows "-10" in red, while 100 chars shows "+40" in the normal
	 * color.
	 */
	class CharCountWatcher implements TextWatcher {

		private boolean tagScanEnabled = true;

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
		                              int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
		                          int count) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			int realLen = maxCharCount;
			if(s.length() != 0){
				realLen = maxCharCount - s.toString().length();
				// The clear icon is shown on any non-empty text; clearing paths hide it
				// themselves.
				clearMsgView.setVisibility(View.VISIBLE);
			}
			remnantsView.setVisibility(View.VISIBLE);
			if (realLen < 0) {
				remnantsView.setText("" + realLen);
			} else {
				remnantsView.setText("+" + realLen);

			}

			if (realLen >= 0) {

				remnantsView.setTextColor(getResources().getColor(R.color.new_feed_text_color));
			} else {
				remnantsView.setTextColor(Color.RED);
			}
			// Over budget, the cursor is kept at the end of the text.
			if (messageEdit.getText().toString().length() > maxCharCount) {
				messageEdit.setSelection(messageEdit.getText().toString().length());
			}

			if (tagScanEnabled) {
				SpannableString input = new SpannableString(messageEdit.getText().toString());
				// mentionedUsers is rebuilt from the whole text on each change, so tags deleted
				// from the text drop out of the list too.
				mentionedUsers = extractTags(PublishYelpCommentActivity.this, input);
			}
		}
	}

	/**
	 * Scans the text for tag matches. Flag 2 is Pattern.CASE_INSENSITIVE. Each match is run
	 * through ExpressionUtil and searched with a second pattern: a hit at index 0 or 1 drops the
	 * match, a later hit cuts the group at that index. Groups up to 51 trimmed chars are kept.
	 */
	private ArrayList<String> extractTags(Activity activity, SpannableString str) {
		ArrayList atList = new ArrayList();
		Matcher matcher = Pattern.compile("", 2).matcher(str);
		int count = str.length();
		boolean isTruncate;
		for (int i = 0; i < count && matcher.find(i); ) {
			String group = matcher.group();
			LogHelper.logInfo("tagKey", group + "");
			SpannableString spannableString = ExpressionUtil.getInstance().buildSpannable(this,
					ExpressionUtil.getInstance().getCode(group), "");
			Pattern pat = Pattern.compile("", 2);
			SpannableStringBuilder style = new SpannableStringBuilder();
			style.append(spannableString.toString());
			Matcher mat = pat.matcher(style);
			if (mat.find()) {
				if (mat.start() <= 1) {
					isTruncate = true;
				} else {
					isTruncate = false;
					group = group.substring(0, mat.start());
				}
			} else {
				isTruncate = false;
			}
			// The next search starts at least one char later, so the loop always moves forward
			// even for an empty or shortened group.
			i = Math.max(i + 1, matcher.start() + group.trim().length());
			if(!isTruncate){
				if (group.trim().length() <= 51) {
					atList.add(group);
					LogHelper.logInfo("tagKey",
							"" + str.subSequence(matcher.start(), i) + "|e; matcher.start()=" + matcher.start() + "; end=" + i);
				}
			}
		}

		return atList;
	}

	/**
	 * Handles the clear-feed popup: cancel only dismisses it, while clear empties the text and
	 * hides the clear icon before dismissing.
	 */
	class ClearFeedClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.cancel_button:
					popupMenu.dismiss();
					break;
				case R.id.clear_feed_button:
					messageEdit.setText("");
					clearMsgView.setVisibility(View.GONE);
					popupMenu.dismiss();
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Checks for a saved draft in the background, then offers to restore it on the main thread.
	 */
	class LoadLastFeedTask extends AsyncTask<Void, Void, Boolean> {

		public LoadLastFeedTask() {

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			return loadLastFeed();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			showRestoreDialog(result);
		}

		protected synchronized Boolean loadLastFeed(Void... nul) {
			FeedTextDbService service = FeedTextDbService.getInstance(addressBook.getCurrentUid(),
					PublishYelpCommentActivity.this);
			return service.hasText("", CSConstants.TEXT_TYPE_FEED);
		}

		protected void showRestoreDialog(Boolean result) {
			super.onPostExecute(result);
			boolean restore = result;
			// The restore dialog is built only when a draft exists and no other confirm dialog is
			// held, so it does not replace the exit dialog.
			if (restore && dialog == null) {
				restore(restore);
			}

		}

		private void restore(boolean restore) {
			String title = getString(R.string.prompt);
			String content = getString(R.string.load_last_feed);
			String yesButtonText = getResources().getString(R.string.ok);
			dialog = new ConfirmDialog2(PublishYelpCommentActivity.this, title, content, false, false);
			dialog.setOkButton(yesButtonText, new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
					FeedTextDbService service = FeedTextDbService.getInstance(addressBook.getCurrentUid(),
							PublishYelpCommentActivity.this);
					// OK loads the stored draft into the edit text and puts the cursor at its end.
					String text = service.getText("", CSConstants.TEXT_TYPE_FEED);
					messageEdit.setText(text);
					messageEdit.requestFocus();
					messageEdit.setSelection(text.length());

				}
			});
			String cancel_fast_login_text = getResources().getString(R.string.str_common_cancel);
			dialog.setCancelButton(cancel_fast_login_text, new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();

				}
			});
		}
	}

	/**
	 * Draws link text in the comment blue on a white background, taken from the kankan.wheel
	 * resources, without an underline. Its click does nothing.
	 */
	class BlueLinkSpan extends ClickableSpan {
		@Override
		public void updateDrawState(TextPaint ds) {
			ds.setColor(getResources().getColor(R.color.comment_blue));
			ds.bgColor = getResources().getColor(kankan.wheel.R.color.white);
			ds.setUnderlineText(false);
		}

		@Override
		public void onClick(View widget) {
		}
	}

	/**
	 * One onClick(View) satisfies both ClickableSpan and View.OnClickListener, because the
	 * signatures match. Span clicks are forwarded to the wrapped listener.
	 */
	class WrappedClickSpan extends BlueLinkSpan implements View.OnClickListener {

		private final View.OnClickListener listener;

		public WrappedClickSpan(View.OnClickListener listener) {
			this.listener = listener;
		}

		@Override
		public void onClick(View v) {
			listener.onClick(v);
		}

	}

	class PhotoChoiceListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Any showing sheet is dismissed first, then the camera, gallery or cancel action
			// runs.
			if (actionSheet != null && actionSheet.isShowing()) {
				actionSheet.dismiss();
			}
			switch (v.getId()) {
				case R.id.cancel_button:
					actionSheet.dismiss();
					break;
				case R.id.take_photo_button:
					takePhoto();
					break;
				case R.id.from_gallery_button:
					pickPhotoFromGallery();
					break;
				default:
					break;
			}

		}

	}

	/**
	 * onConfirm calls super.dismiss directly, so the overridden dismiss, which also clears the
	 * photos and text, runs only when the dialog is dismissed some other way. Both paths exit the
	 * screen.
	 */
	class ClearFeedDialog extends CommonDialog {

		public ClearFeedDialog(Context context, int theme, String title,
		                       String content) {
			super(context, theme);
			showMessage(title, content);
		}

		@Override
		public void onConfirm() {
			exitWithAnimation();
			super.dismiss();
		}

		@Override
		public void dismiss() {
			uploadFiles.clear();
			messageEdit.setText("");
			exitWithAnimation();
			super.dismiss();
		}
	}

}
