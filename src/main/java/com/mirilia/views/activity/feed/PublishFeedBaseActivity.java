/*
 * Runs the screen for composing and posting a new feed. On creation it opens the photo crop
 * screen, copies the cropped image into the app temp directory as the only upload, and may offer
 * to reload a stored text draft. A text watcher updates the remaining-character count and
 * re-extracts tag names into tagNames on each edit, while the tag panel, place picker and contact
 * picker add to the text and fields. sendFeed checks the input, builds a Feed from text, tags,
 * location and place, starts PublishFeedTask and finishes the screen. The task uploads each file,
 * then posts the feed, and saves it as unsent when any step fails; the static isSending flag
 * blocks a second send until onPublished clears it.
 */
package com.mirilia.views.activity.feed;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.mirilia.utils.log.LogObj;
import com.mirilia.utils.log.LogHelper;
import com.mirilia.utils.log.LogReporter;
import com.mirilia.utils.text.StringUtils;
import com.mirilia.views.activity.base.BaseCropActivity;
import com.mirilia.views.activity.contacts.ContactSelectCallback;
import com.mirilia.views.activity.crop.CropPhotoActivity;
import com.mirilia.views.activity.message.SendMsgContactActivity;
import com.mirilia.views.common.dialog.ActionDialog;
import com.mirilia.views.common.dialog.ClearFeedsDialog;
import com.mirilia.views.common.dialog.CommonDialog;
import com.mirilia.views.common.dialog.ConfirmDialog2;
import com.mirilia.views.common.util.ToastUtils;
import com.mirilia.views.custom_views.DrawerMenu;
import com.mirilia.views.custom_views.tagview.TagClickListener;
import com.mirilia.views.custom_views.tagview.TagItem;
import com.mirilia.views.custom_views.tagview.TagView;
import com.mirilia.views.fragments.AddTagsFragment;
import com.mirilia.webservice.FeedWebService;
import com.mirilia.webservice.task.AddressBookDoc;

import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PublishFeedBaseActivity extends BaseCropActivity implements ContactSelectCallback,
		DrawerMenu.DismissListener {

	/**
	 * Checks off the UI thread whether a feed draft is stored for the current user, then asks on
	 * the UI thread whether to load it. It is started from onStart in MODE_LOAD_DRAFT, when
	 * cropping is cancelled and after a successful crop.
	 */
	class LoadDraftTask extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected Boolean doInBackground(Void ... params) {
			return queryDraft(params);
		}

		@Override
		protected void onPostExecute(Boolean hasText) {
			showDraftDialog(hasText);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		/**
		 * Uses an empty key and the feed text type, the same pair saveDraft writes and deletes, so
		 * the two must stay in step.
		 */
		protected synchronized Boolean queryDraft(Void[] params) {
			FeedTextDbService db = FeedTextDbService.getInstance(addressBookDoc.getCurrentUid(),
					PublishFeedBaseActivity.this);
			return db.hasText("", CSConstants.TEXT_TYPE_FEED);
		}

		protected void showDraftDialog(Boolean hasText) {
			super.onPostExecute(hasText);
			// The dialog is built at most once per activity: once draftDialog is set, later runs
			// of this task show nothing until onDestroy sets it back to null. The isFinishing
			// check keeps a dialog from being built for a screen that is already closing.
			if (hasText && draftDialog == null) {
				String dlgTitle = getString(R.string.prompt);
				String loadDraftConfirm = getString(R.string.load_last_feed);
				String confirmOkStr = getResources().getString(R.string.ok);
				if (!isFinishing()) {
					draftDialog = new ConfirmDialog2(PublishFeedBaseActivity.this, dlgTitle,
							loadDraftConfirm, false, false);
					draftDialog.setOkButton(confirmOkStr, new OnClickListener() {

						@Override
						public void onClick(View v) {
							draftDialog.dismiss();
							FeedTextDbService db = FeedTextDbService.getInstance(
									addressBookDoc.getCurrentUid(), PublishFeedBaseActivity.this);
							// The text is read again from the database at click time rather than
							// reusing the background check, and the cursor is placed after its
							// last character.
							String loadedText = db.getText("", CSConstants.TEXT_TYPE_FEED);
							messageEdit.setText(loadedText);
							messageEdit.requestFocus();
							messageEdit.setSelection(loadedText.length());
						}
					});
					String cancelText = getResources().getString(R.string.str_common_cancel);
					draftDialog.setCancelButton(cancelText, new OnClickListener() {

						@Override
						public void onClick(View v) {
							draftDialog.dismiss();
						}
					});
				}
			}
		}
	}

	/**
	 * Runs the upload and post in the background. checkCode is kept as a field so that onPublished
	 * stores the same code in the unsent record that was sent with the feed.
	 */
	class PublishFeedTask extends AsyncTask<Void, Void, Integer> {
		int checkCode;
		boolean uploadSucceeded = false;

		@Override
		protected Integer doInBackground(Void ... params) {
			return doPublish(params);
		}

		@Override
		protected void onPostExecute(Integer result) {
			onPublished(result);
		}

		/**
		 * Returns a status code: 1000 when a file to upload no longer exists, 1001 when an upload
		 * fails, 1002 when the post reports an error, and 2000 on success. The initial -1 is
		 * overwritten on every path.
		 */
		protected Integer doPublish(Void[] params) {
			int code = -1;
			// Derived from the hash of the current time in milliseconds as a decimal string, made
			// non-negative, so two sends in the same millisecond get the same code.
			checkCode = String.valueOf(System.currentTimeMillis()).hashCode();
			checkCode = Math.abs(checkCode);
			// Notify sending
			Message m = new Message();
			// Message 4 carries the total of uploaded image bytes and text bytes.
			m.what = 4;
			m.obj = PublishFeedBaseActivity.this.uploadBytes + textBytes;
			sendHandler.sendMessage(m);
			// The new feed is broadcast before any upload, so listeners receive it even if the
			// upload or post later fails.
			Intent intent = new Intent("com.mirilia.ACTION.ADD_NEW_FEED");
			intent.putExtra("feed", feed);
			intent.putExtra("needSelect", true);
			sendBroadcast(intent);
			// Tag usage counts rise by one per extracted tag before publishing, whatever the
			// outcome.
			if (!ValidationUtils.isEmpty(tagNames)) {
				TagsDBService db = TagsDBService.getInstance(PublishFeedBaseActivity.this);
				for (int i = 0; i < tagNames.size(); i++) {
					db.addTagUsage(tagNames.get(i), 1);
				}
			}

			// Files are handled in list order; the first missing file returns 1000 before any
			// later upload and before the post, and onPublished then saves the whole feed as
			// unsent.
			for (UploadFileInfo info : uploadFiles) {
				String fileNameWithSuffix = info.getTitle();
				LogHelper.logDebug("PublishTask", "upload " + fileNameWithSuffix);
				String uploadFilePath = info.getPath();
				if (!(new File(uploadFilePath)).exists()) {
					code = 1000;
					LogHelper.logDebug("", "file:" + uploadFilePath);
					return code;
				}
				LogHelper.logDebug("fileNameWithSuffix", "fileNameWithSuffix is "
						+ fileNameWithSuffix + " uploadFilePath is " + uploadFilePath);
				// Upload
				uploadSucceeded = HttpUrlConnectionHelper.uploadFileWithFlags(uploadFilePath,
						fileNameWithSuffix, sendHandler, "");

				// Failure is reported with action 67 and a duration since sendStartTime, which
				// sendFeed sets; for a start at 10000 ms and a failure at 12500 ms the duration is
				// 2500.
				if (!uploadSucceeded) {
					// One of uploads failed
					code = 1001;
					// Network logger log
					long currentTime = System.currentTimeMillis();
					LogObj.LogDetail d = new LogObj.LogDetail();
					d.setActid(67);
					d.setUid(addressBookDoc.getCurrentUid());
					d.setTtm(currentTime - sendStartTime);
					d.setStartTime(sendStartTime);
					d.setEtm(currentTime);
					d.setStatus(1);
					LogReporter.report(PublishFeedBaseActivity.this, d);
					return code;
				}
			}

			// publish feed
			String res = FeedWebService.addFeed(feed, checkCode, PublishFeedBaseActivity.this);

			// Only the exact strings socketError and Error count as failure; any other reply, null
			// included, falls to the success branch because equals on a literal returns false for
			// null.
			if ("socketError".equals(res) || "Error".equals(res)) {
				code = 1002;
				// Network logger log
				long currentTime = System.currentTimeMillis();
				LogObj.LogDetail d = new LogObj.LogDetail();
				d.setActid(67);
				d.setUid(addressBookDoc.getCurrentUid());
				d.setTtm(currentTime - sendStartTime);
				d.setStartTime(sendStartTime);
				d.setEtm(currentTime);
				d.setStatus(1);
				LogReporter.report(PublishFeedBaseActivity.this, d);
			} else {
				// Notify sent
				m = new Message();
				// Message 5 carries only the text byte count.
				m.what = 5;
				m.obj = PublishFeedBaseActivity.this.textBytes;
				sendHandler.sendMessage(m);
				code = 2000;
				// Network logger log
				long currentTime = System.currentTimeMillis();
				LogObj.LogDetail d = new LogObj.LogDetail();
				d.setActid(67);
				d.setUid(addressBookDoc.getCurrentUid());
				d.setTtm(currentTime - sendStartTime);
				d.setStartTime(sendStartTime);
				d.setEtm(currentTime);
				d.setStatus(1);
				LogReporter.report(PublishFeedBaseActivity.this, d);
			}
			return code;
		}

		/**
		 * Runs on the UI thread. The notification manager is fetched again because sendHandler
		 * sets the field to null after each cancel.
		 */
		protected void onPublished(Integer result) {
			super.onPostExecute(result);
			AppUtils.dismissDialog();
			CSConstants.isPublishFeed = false;
			notificationManager = (NotificationManager) PublishFeedBaseActivity.this
					.getSystemService(PublishFeedBaseActivity.this.NOTIFICATION_SERVICE);
			notificationManager.cancel(NOTIFY_SENDING_ID);
			// Any result other than 2000 stores the feed, its check code and the current upload
			// list as an unsent feed, then cancels the unsent notification after 2000 ms through
			// sendHandler.
			if (2000 != result) {
				LogHelper.logDebug("PublishTask", "PublishTask 1");
				// If publishing failed, save the feed info into UnsendFeed
				// table
				UnSendFeedInfo unsentFeed = new UnSendFeedInfo();
				unsentFeed.setFeed(feed);
				unsentFeed.setCheckCode(checkCode);
				unsentFeed.setUploadFileInfoList(uploadFiles);
				saveUnsentFeed(unsentFeed);
				Message m = new Message();
				m.what = 7;
				m.obj = NOTIFY_UNSENT_ID;
				PublishFeedBaseActivity.this.sendHandler.sendMessageDelayed(m, 2000);
			} else {
				Message m = new Message();
				m.what = 7;
				m.obj = NOTIFY_SENT_ID;
				PublishFeedBaseActivity.this.sendHandler.sendMessageDelayed(m, 2000);
				PublishFeedBaseActivity.this.atText = "";
				PublishFeedBaseActivity.this.finish();
            }
            // The send time is saved for the current user on both outcomes.
            SendFeedTimeDBService.getInstance(addressBookDoc.getCurrentUid(), PublishFeedBaseActivity.this).saveSendTime(addressBookDoc.getCurrentUid(), System.currentTimeMillis());
			uploadFiles.clear();
			messageEdit.setText("");
			hideKeyboard();
			// Clearing the static flag lets the next sendFeed and onResume run normally again.
			PublishFeedBaseActivity.isSending = false;
		}
	}

	/**
	 * Draws span text in the comment blue on a white background without underline; a click does
	 * nothing.
	 */
	class PlainLinkSpan extends ClickableSpan {

		@Override
		public void onClick(View widget) {
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			ds.setColor(getResources().getColor(R.color.comment_blue));
			ds.bgColor = getResources().getColor(kankan.wheel.R.color.white);
			ds.setUnderlineText(false);
		}
	}

	/**
	 * Forwards span clicks to the given view listener.
	 */
	class DelegatingClickSpan extends PlainLinkSpan implements
			View.OnClickListener {

		private final View.OnClickListener delegate;

		public DelegatingClickSpan(View.OnClickListener delegate) {
			this.delegate = delegate;
		}

		@Override
		public void onClick(View widget) {
			delegate.onClick(widget);
		}
	}

	/**
	 * Handles the buttons of cancelDialog, which must be set before any click arrives. The clear
	 * branch hides the clear button itself, since the text watcher only shows it and never hides
	 * it.
	 */
	class ClearFeedClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.cancel_button:
				cancelDialog.dismiss();
				break;
			case R.id.clear_feed_button:
				messageEdit.setText("");
				clearButton.setVisibility(View.GONE);
				cancelDialog.dismiss();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Confirm keeps the current text in feedText and closes; dismiss discards uploads and text
	 * first. onConfirm calls the parent dismiss directly, so confirming does not run the clearing
	 * in this class's dismiss.
	 */
	class ExitConfirmDialog extends CommonDialog {

		public ExitConfirmDialog(Context mContext, int theme, String title, String message) {
			super(mContext, theme);
			showMessage(title, message);
		}

		@Override
		public void onConfirm() {
			PublishFeedBaseActivity.this.feedText = messageEdit.getText().toString();
			exitActivity();
			super.dismiss();
		}

		@Override
		public void dismiss() {
			uploadFiles.clear();
			messageEdit.setText("");
			PublishFeedBaseActivity.this.feedText = "";
			exitActivity();
			super.dismiss();
		}
	}
	/**
	 * Notification ID, NOTIFY_SENDING_ID
	 */
	private static final int NOTIFY_SENDING_ID = 2000000;
	/**
	 * Notification ID, NOTIFY_SENT_ID, used after sent successfully
	 */
	private static final int NOTIFY_SENT_ID = 2000001;
	/**
	 * Notification ID, NOTIFY_UNSENT_ID, used after sent fail.
	 */
	private static final int NOTIFY_UNSENT_ID = 2000002;
	/**
	 * Broadcast by sendFeed right after the publish task starts.
	 */
	public static final String PUBLISH_FEED_ACTION = "com.mirilia.broadcastreceiverregister"
			+ ".PublishFeed";
	/**
	 * onStart compares mode with MODE_LOAD_DRAFT; when the start intent has no extras mode stays
	 * 0, which matches neither value.
	 */
	public static final int MODE_LOAD_DRAFT = 1;
	public static final int MODE_NEW_FEED = 2;
	public static final int REQUEST_CODE_PUBLISH = 9162;
	private static final int REQUEST_CODE_POI = 13;
	private static final int REQUEST_CODE_PHOTO_PREVIEW = 14;
	/**
	 * 3 MiB, that is 3145728 bytes, the most the current uploads may total before another image is
	 * refused.
	 */
	private static final int MAX_UPLOAD_BYTES = 3 * 1024 * 1024;

	private static final int MAX_UPLOAD_COUNT = 5;

	/**
	 * Static, so every instance of this screen sees a send still running from an earlier instance.
	 */
	private static boolean isSending = false;

	private TextView titleText;

	private TextView backButton;
	private RelativeLayout titleLayout;
	private ImageView previewImage;
	private ImageView clearButton;
	private TextView remnantsText;
	private TextView sendButton;
	private EditText messageEdit;
	private View grayMask;
	/**
	 * Menu choices
	 */
	private ActionDialog photoChooserDialog;
	private AddressBookDoc addressBookDoc = null;
	private Button poiButton;
	private LocationPoint locationInfo;
	ArrayList<TagBean> selectedTags;
	/**
	 * Set by sendFeed so that onDestroy does not save the sent text as a draft.
	 */
	private boolean isFeedSent;
	private SoundPool soundPool;
	private int sendSoundId;
	/**
	 * @ contacts text appended to the feed text
	 */
	private String atText = "";
	/**
	 * Mention contacts string
	 */
	private String mentionText = "";
	private ConfirmDialog2 draftDialog;
	private ClearFeedsDialog cancelDialog;

	private NotificationManager notificationManager;
	private Feed feed;
	private TextView tagsText;
	private String feedText;
	/**
	 * Summed from file sizes in sendFeed and sent with message 4 together with textBytes.
	 */
	private int uploadBytes = 0;
	private int textBytes = 0;
	protected List<Contact> selectedContacts = new ArrayList<Contact>();
	/**
	 * Used to send different kind of message to main UI thread
	 */
	Handler sendHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Case 7 carries a notification id in msg.obj; it cancels that notification, drops the
			// manager reference, and only the sent id triggers the feed list refresh broadcast.
			switch (msg.what) {
			case 7: {
				int msgId = (Integer) msg.obj;
				notificationManager.cancel(msgId);
				notificationManager = null;
				if (NOTIFY_SENT_ID == msgId) {
					sendBroadcast(new Intent("android.intent.action.refreshFeedList"));
				}

				break;
			}
			}
		}
	};
	private TagView recommendTagView;
	private TextView tagsLabel;
	private ScrollView scrollView;
	AddTagsFragment tagFragment;
	private TextView sendingText;
	private ProgressBar sendingProgress;
	private ImageView alertImage;
	/**
	 * Read from the start intent in onCreate.
	 */
	private int mode;
	private PoiItem poiItem;
	/**
	 * Loaded from resources in initViews before any text watcher callback reads it.
	 */
	private int maxCharCount;
	/**
	 * Set in sendFeed and used by the publish task to compute report durations.
	 */
	private long sendStartTime;
	/**
	 * Set in onResume and used by onPause to report how long the screen was visible.
	 */
	private long resumeTime;
	BackgroundColorSpan highlightSpan;
	/**
	 * Replaced with a fresh list on every text change by the watcher.
	 */
	private ArrayList<String> tagNames = new ArrayList<String>();

	/**
	 * Counts characters 1 to 126 as half a character and all others, including 0 and 127, as one,
	 * then rounds half up. For example "abc" gives 1.5 and returns 2, "ab" plus one non-ASCII
	 * character gives 2, and empty text gives 0.
	 */
	public static int countWeightedLength(CharSequence text) {
		double textLength = 0;
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c > 0 && c < 127) {
				textLength += 0.5;
			} else {
				textLength += 1;
			}
		}
		return (int) Math.round(textLength);
	}

	/**
	 * Hides the sending text and progress bar and shows the alert icon, whose click opens the send
	 * error menu.
	 */
	private void resetSendingState() {
		sendingText.setVisibility(View.INVISIBLE);
		sendingProgress.setVisibility(View.INVISIBLE);
		alertImage.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogHelper.logDebug("PublishFeedBaseActivity", "onCreate ");
		setContentView(R.layout.publish_feed_activity);

		highlightSpan = new BackgroundColorSpan(Color.WHITE);
		// The global flag stays true until onPublished clears it.
		CSConstants.isPublishFeed = true;
		addressBookDoc = AppApplication.getInstance(this).getAddressBookDoc();
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

		initViews();

		Bundle bundle = getIntent().getExtras();

		if (bundle != null) {

			// The uid extra must be a number that fits an int for the current-user check;
			// otherwise parseInt throws. The found contact goes into the picker's static list so
			// that appendSelectedContacts in onResume adds it.
			String uid = bundle.getString("uid");

			if (!StringUtils.isEmpty(uid)) {

				Contact contact;
				if (addressBookDoc.isCurrentUid(Integer.parseInt(uid))) {
					contact = addressBookDoc.getCurrentContact();
				} else {
					contact = addressBookDoc.getContactByUid(Long.parseLong(uid));
				}
				if (contact != null) AtContactActivity.selectedContacts.add(contact);

			}

			// Read only when extras exist.
			mode = getIntent().getIntExtra("mode", 0);
		}

		AppApplication.getInstance(this).startLocation();

		locationInfo = loadLocation();

		// A cancelled crop still offers the stored draft; a successful crop offers it from
		// onCropResult.
		setCropListener(new CropListener(){

			@Override
			public void onCancel() {
				LogHelper.logDebug("PublishFeedBaseActivity", "canceled ");
				// canceled
				new LoadDraftTask().execute();
			}

			@Override
			public void onSuccess() {
				LogHelper.logDebug("PublishFeedBaseActivity", "success ");
			}});

		// The crop screen opens at once on creation; its result is handled in onCropResult.
		Intent i = new Intent(this, CropPhotoActivity.class);
		startActivityForResult(i, com.soundcloud.android.crop.Crop.REQUEST_CROP);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	/**
	 * A dialog tracked by AppUtils takes any key first. Back without repeat only finishes, so temp
	 * files stay and onDestroy saves the text as a draft.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (AppUtils.isDialogShowing()) {
			AppUtils.dismissDialog();
			return true;
		}
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void initViews() {
		// Read first because the remaining-count label below shows it.
		maxCharCount = getResources().getInteger(R.integer.max_char_cnt);
		MainClickListener mainClickListener = new MainClickListener();

		titleLayout = (RelativeLayout) findViewById(R.id.title_lay);
		titleLayout.setOnClickListener(mainClickListener);
		backButton = (TextView) findViewById(R.id.back_btn);
		backButton.setOnClickListener(mainClickListener);
		messageEdit = (EditText) findViewById(R.id.messageEditText);

		TagTextWatcher editWatcher = new TagTextWatcher();
		messageEdit.addTextChangedListener(editWatcher);

		titleText = (TextView) findViewById(R.id.tv_title);

		sendButton = (TextView) findViewById(R.id.sendmessageButton);
		sendButton.setOnClickListener(mainClickListener);

		sendingText = (TextView) findViewById(R.id.sendingTextView);
		sendingProgress = (ProgressBar) findViewById(R.id.sendingprogressbar);
		alertImage = (ImageView) findViewById(R.id.alert_imgview);
		alertImage.setOnClickListener(mainClickListener);
		previewImage = (ImageView) findViewById(R.id.preview_imageview);
		// With no upload the crop screen opens again; otherwise the preview screen gets every
		// upload path starting at index 0 and returns paths to remove through
		// REQUEST_CODE_PHOTO_PREVIEW.
		previewImage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				hideKeyboard();
				
				if (uploadFiles != null) {
					
					if (uploadFiles.size() == 0) {
						Intent i = new Intent(PublishFeedBaseActivity.this, CropPhotoActivity.class);
						startActivityForResult(i, com.soundcloud.android.crop.Crop.REQUEST_CROP);
						overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					} else if (uploadFiles.size() > 0) {
						
						ArrayList<String> picUrlList = new ArrayList<String>();
						
						int selectedIndex = 0;
						
						if (uploadFiles != null) {
							
							for (int i = 0; i < uploadFiles.size(); i++) {
								String picUrl = uploadFiles.get(i).getPath();
								picUrlList.add(picUrl);
							}
							
						}
						
						if (uploadFiles != null && uploadFiles.size() != 0) {
							Intent intent = new Intent(PublishFeedBaseActivity.this, PushFeedShowImageActivity.class);
							intent.putStringArrayListExtra("picUrlList", picUrlList);
							intent.putExtra("selectedIndex", selectedIndex);

							PublishFeedBaseActivity.this.startActivityForResult(intent, REQUEST_CODE_PHOTO_PREVIEW);
						}

					}

				}

			}
		});

		poiButton = (Button) findViewById(R.id.poi_button);
		poiButton.setOnClickListener(mainClickListener);

		tagsText = (TextView) findViewById(R.id.tv_show_tags);
		tagsText.setOnClickListener(mainClickListener);

		tagsText.setMovementMethod(new ScrollingMovementMethod());

		scrollView = (ScrollView) findViewById(R.id.mScrollView);

		// Returning true consumes every touch, so the scroll view's own touch handling never runs;
		// releasing a touch focuses the input and toggles the keyboard.
		scrollView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {

				switch (motionEvent.getAction()) {

				case MotionEvent.ACTION_UP:
					focusInput();
					AppUtils.toggleKeyboard(PublishFeedBaseActivity.this);
					break;

				default:
					break;
				}

				return true;
			}
		});

		remnantsText = (TextView) findViewById(R.id.remnants_textview);
		clearButton = (ImageView) findViewById(R.id.clearMsgImg);
		clearButton.setOnClickListener(mainClickListener);
		clearButton.setVisibility(View.GONE);

		remnantsText.setVisibility(View.VISIBLE);
		remnantsText.setText("+" + maxCharCount);

		grayMask = findViewById(R.id.v_gray);
		// Tapping the mask shown over the screen while the keyboard is up hides the keyboard.
		grayMask.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(messageEdit.getWindowToken(), 0);

			}
		});

		final View activityRoot = findViewById(R.id.activityRoot);
		ViewTreeObserver vto = activityRoot.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {

				// A root view taller than the activity root by over 100 pixels is taken as an open
				// keyboard, which shows the mask and labels the send button OK. Both branches are
				// skipped while the tag panel is open so its Done label stays.
				int heightDiff = activityRoot.getRootView().getHeight() - activityRoot.getHeight();

				if (heightDiff > 100 && !isTagPanelOpen) { // if more than 100
															// pixels, its
															// probably a
															// keyboard...

					grayMask.setVisibility(View.VISIBLE);

					sendButton.setText(R.string.ok);

				} else if (heightDiff <= 100 && !isTagPanelOpen) {
					grayMask.setVisibility(View.GONE);

					sendButton.setText(R.string.str_common_send);
				}
			}
		});

		tagsLabel = (TextView) findViewById(R.id.tv_tags);
		recommendTagView = (TagView) findViewById(R.id.tagview_recommend_tag);

		// recommended tag style

		recommendTagView.setHorizontalSpacing(6f);
		recommendTagView.setVerticalSpacing(6f);
		recommendTagView.setLineSpacing(6f);
		recommendTagView.setItemPaddingVertical(3f);
		recommendTagView.setItemPaddingHorizontal(6f);
		recommendTagView.setItemMargin(3f);

		recommendTagView.setOnTagClickListener(new TagClickListener() {
			@Override
			public void onTagClick(TagItem tag, int position) {
				// Appends the tag and a space only when text plus tag is at most 500 characters;
				// 495 plus a five-character tag passes, a six-character tag does not. The space is
				// not counted.
				if ((messageEdit.getText().toString().length()
						+ tag.text.length()) <= 500) {
					messageEdit.setText(messageEdit.getText().toString() + tag.text
							+ " ");

					Editable etext = messageEdit.getText();

					if (etext.length() > 0) {
						// Move to the end if possible
						Selection.setSelection(etext, etext.length());
					}
				}
			}
		});

		// Each non-empty string in the stored set becomes a fixed, non-deletable recommended tag;
		// an empty set hides both the label and the tag view.
		SharedPreferences preferences = getSharedPreferences("popTags", Context.MODE_PRIVATE);
		HashSet<String> tagStrings = (HashSet<String>) preferences.getStringSet("popTags", new HashSet<String>());

		if (tagStrings != null && tagStrings.size() > 0) {

			if (recommendTagView.getTags() != null || recommendTagView.getTags().size() != 0) {
				recommendTagView.getTags().removeAll(recommendTagView.getTags());
			}

			Iterator it = tagStrings.iterator();
			while(it.hasNext()) {

				String tagString = (String) it.next();

				if (!TextUtils.isEmpty(tagString)) {
					TagItem mTagItem = new TagItem(tagString);
					mTagItem.deletable = false;
					mTagItem.cornerRadius = 4;
					mTagItem.textSize = 13f;
					mTagItem.backgroundColor = Color.parseColor("");
					mTagItem.borderColor = Color.parseColor("");
					mTagItem.textColor = Color.parseColor("");
					recommendTagView.addTag(mTagItem);
				}
			}

			recommendTagView.refresh();
		} else {

			tagsLabel.setVisibility(View.GONE);
			recommendTagView.setVisibility(View.GONE);
		}

	}

	/**
	 * Makes the input focusable again and gives it focus.
	 */
	protected void focusInput() {
		messageEdit.setFocusable(true);
		messageEdit.requestFocus();
		messageEdit.setFocusableInTouchMode(true);
	}

	/**
	 * Reports action 65 with the time since onResume as its duration.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		hideKeyboard();
		long publishFeedTime = System.currentTimeMillis();
		LogObj.LogDetail d = new LogObj.LogDetail();
		d.setActid(65);
		d.setUid(addressBookDoc.getCurrentUid());
		d.setTtm(publishFeedTime - resumeTime);
		d.setStartTime(resumeTime);
		d.setEtm(publishFeedTime);
		d.setStatus(1);
		LogReporter.report(PublishFeedBaseActivity.this, d);
		LogHelper.logDebug("PublishFeedBaseActivity", "onPause ");
	}

	/**
	 * Unsent text is saved as a draft, or removed when empty, before the dialogs are released.
	 */
	@Override
	protected void onDestroy() {
		if (!isFeedSent) {
			saveDraft();
		}
		if (soundPool != null) {
			soundPool.release();
			soundPool.stop(sendSoundId);
		}

		if (cancelDialog != null) {
			cancelDialog = null;
		}

		if (draftDialog != null) {
			draftDialog.dismiss();
			draftDialog = null;
		}
		super.onDestroy();
		LogHelper.logDebug("PublishFeedBaseActivity", "onDestroy ");
	}

	/**
	 * Skipped while a send runs. Otherwise it merges contacts picked on the contact screen and
	 * shows the send button through sendButtonHandler.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		resumeTime = System.currentTimeMillis();

		if (!isSending) {
			appendSelectedContacts();
			LogHelper.logDebug("PublishFeedBaseActivity",
					"onResume feedText is " + feedText + " uploadFileInfoList.size "
							+ uploadFiles.size());
			onResult();
		}
	}

	/**
	 * Runs on every start, so returning to the screen in draft mode checks the draft again, though
	 * the dialog is built only once.
	 */
	protected void onStart() {
		super.onStart();
		if (MODE_LOAD_DRAFT == this.mode) {
			new LoadDraftTask().execute();
		}
	}

	protected void onStop() {
		super.onStop();
		LogHelper.logDebug("PublishFeedBaseActivity", "onStop ");
	}

	/**
	 * Closing the send error menu enables the send button again.
	 */
	@Override
	public void onDismiss() {
		sendButton.setEnabled(true);
	}

	/**
	 * Non-empty text overwrites the draft under the empty key; empty text deletes every stored
	 * feed draft for the user.
	 */
	private void saveDraft() {
		if (!StringUtils.isEmpty(messageEdit.getText().toString())) {
			FeedTextDbService db = FeedTextDbService.getInstance(addressBookDoc.getCurrentUid(), this);
			db.saveText("", messageEdit.getText().toString(), CSConstants.TEXT_TYPE_FEED);
		} else {
			FeedTextDbService db = FeedTextDbService.getInstance(addressBookDoc.getCurrentUid(), this);
			db.deleteTextsByType(CSConstants.TEXT_TYPE_FEED);
		}
	}

	private void saveUnsentFeed(UnSendFeedInfo unsentFeed) {
		UnSendFeedDBService db = UnSendFeedDBService.getInstance(addressBookDoc.getCurrentUid(),
				this);
		db.saveUnsendFeed(unsentFeed);
	}

	/**
	 * Only the first upload is shown, as a file URI; an empty list restores the add-picture icon.
	 */
	private void updatePreviewImage(List<UploadFileInfo> uploadFileInfoList) {
		if (!ValidationUtils.isEmpty(uploadFileInfoList)) {
			imageLoader.displayImage("file://" + uploadFileInfoList.get(0).getPath(),
					previewImage);
		} else {
			previewImage.setImageResource(R.drawable.ic_addfeedpic);
		}
	}
	/**
	 * Scans the text from index i, stopping when no further match exists. Each match is converted
	 * to an expression span and tested again; a second match starting at index 0 or 1 drops the
	 * tag, a later one cuts the tag at that index. end is at least i plus 1, so a match at 10
	 * whose trimmed length is 0 moves the scan to 11. Tags whose trimmed length exceeds 51 are not
	 * added.
	 */
	private ArrayList<String> extractTags(Activity act, SpannableString text) {
		ArrayList<String> tags = new ArrayList<String>();
		Pattern pattern = Pattern.compile("", Pattern.CASE_INSENSITIVE);
		Matcher matcher = pattern.matcher(text);
		int end = 0;
		for (int i = 0; i < text.length(); i = end) {
			if (matcher.find(i)) {
				String tagKey = matcher.group();

				LogHelper.logInfo("tagKey", tagKey+"");

				SpannableString spannableEmoji = ExpressionUtil.getInstance().buildSpannable(this,
						ExpressionUtil.getInstance().toExpressionKey(tagKey), "");
				Pattern emojiP = Pattern.compile("", Pattern.CASE_INSENSITIVE);
				SpannableStringBuilder sb = new SpannableStringBuilder();
		        sb.append(spannableEmoji.toString());
				Matcher emojiM = emojiP.matcher(sb);
				boolean emoMatches = false;
				if(emojiM.find()){

					if(emojiM.start() <= 1){
						emoMatches = true;
					}else{
						tagKey = tagKey.substring(0, emojiM.start());
					}

				}
				end = Math.max(i + 1, matcher.start() + tagKey.trim().length());
				if(!emoMatches && tagKey.trim().length()<=51){
					tags.add(tagKey);
					LogHelper.logInfo("tagKey", ""+text.subSequence(matcher.start(), end) + "|e; matcher.start()="+matcher.start()+"; end="+end);
				}
			} else {
				break;
			}
		}

		return tags;
	}
	/**
	 * Without mounted external storage a toast appears at the top and nothing opens. The camera
	 * writes to cropped.jpg in the temp directory, but only while the upload limits allow another
	 * image.
	 */
	private void takePhoto() {
		if (!(com.mirilia.utils.device.StorageUtils.isExternalStorageMounted())) {
			int bottom = (int) getResources().getDimension(R.dimen.bottom_toast_h);
			ToastUtils.showToastAt(this, getString(R.string.no_sdcard), Gravity.TOP, 0, bottom);
			return;
		}
		hideKeyboard();
		if (!exceedsUploadLimit()) {
			com.soundcloud.android.crop.Crop.takePicture(PublishFeedBaseActivity.this, new File(AppApplication
					.getInstance(getApplicationContext()).getTempDirectory().getAbsoluteFile(),
					"cropped.jpg"));
		}
	}

	/**
	 * Same storage and limit checks as takePhoto before the gallery picker opens.
	 */
	private void pickFromGallery() {
		if (!(com.mirilia.utils.device.StorageUtils.isExternalStorageMounted())) {
			int bottom = (int) getResources().getDimension(R.dimen.bottom_toast_h);
			ToastUtils.showToastAt(this, getString(R.string.no_sdcard), Gravity.TOP, 0, bottom);
			return;
		}
		hideKeyboard();
		if (!exceedsUploadLimit()) {
			com.soundcloud.android.crop.Crop.pickImage(PublishFeedBaseActivity.this);
		}
	}
	
	/**
	 * Returns the last stored GPS location, which may be null; sendFeed tries again when it is.
	 */
	private LocationPoint loadLocation() {
		return LocationDbService.getInstance(PublishFeedBaseActivity.this).getGpsLocation();
	}

	/**
	 * Keeps the text in feedText, closes the screen, then deletes each file listed directly inside
	 * the crop temp directory; onDestroy still saves the text as a draft since nothing was sent.
	 */
	public void discardAndExit() {
		feedText = messageEdit.getText().toString();
		hideKeyboard();
		exitActivity();
		File temp = CropPhotoActivity.getMiriliaTempDir();
		if (temp != null && temp.isDirectory()) {
			/* Delete all file in the directory */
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

	private void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(messageEdit.getWindowToken(), 0);
	}

	/**
	 * Resets the global feed list refresh flag to 0 after finishing.
	 */
	private void exitActivity() {
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		/* Reset FEED_LIST_REFRESH_FLAG */
		AppApplication.FEED_LIST_REFRESH_FLAG = 0;
	}

	/**
	 * The byte total is checked before the count, so only one toast shows. The count test uses at
	 * least 5 because it runs before a new image is added: with five images a sixth is refused.
	 * Bytes must exceed 3145728 to refuse, so four files totalling 3000000 bytes pass.
	 */
	public boolean exceedsUploadLimit() {
		boolean flag = false;
		int mUploadBytes = 0;
		if (!ValidationUtils.isEmpty(uploadFiles)) {
			for (UploadFileInfo info : uploadFiles) {
				mUploadBytes += info.getSize();
			}
		}

		if (PublishFeedBaseActivity.MAX_UPLOAD_BYTES < mUploadBytes) {
			int bottom = (int) getResources().getDimension(R.dimen.bottom_toast_h);
			ToastUtils.showToastAt(this, getString(R.string.pic_max_upload_size_err), Gravity.TOP, 0,
					bottom);
			flag = true;
		} else if (PublishFeedBaseActivity.MAX_UPLOAD_COUNT <= uploadFiles.size()) {
			int bottom = (int) getResources().getDimension(R.dimen.bottom_toast_h);
			ToastUtils.showToastAt(this, getString(R.string.pic_max_upload_cnt_err), Gravity.TOP, 0,
					bottom);
			flag = true;
		}
		return flag;
	}

	/**
	 * Passes this class's simple name; picked contacts come back through the picker's static list,
	 * read in onResume.
	 */
	public void openContactPicker() {
		Intent intent = new Intent(PublishFeedBaseActivity.this, AtContactActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("CLSNAME", this.getClass().getSimpleName());
		bundle.putInt("num", CSConstants.REGISTER_USER);
		bundle.putInt("from_type", 1);
		intent.putExtras(bundle);
		startActivity(intent);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The parent runs first so it can handle requests this method does not match.
		super.onActivityResult(requestCode, resultCode, data);
		try {
			switch (requestCode) {
			case REQUEST_CODE_POI: {
				if (data != null) {

					if (data != null) {
						Bundle bundle = data.getExtras();
						// A missing place resets the button to the insert-place label.
						poiItem = (PoiItem) bundle.getParcelable("");
						if (poiItem != null) {
							poiButton.setText(poiItem.getName());
						} else {
							poiButton.setText(getResources().getString(R.string.insertpoi));
						}
					}

				}

				break;
			}
			case REQUEST_CODE_PHOTO_PREVIEW:
				if (data != null) {
					Bundle bundle = data.getExtras();
					// The returned list holds paths to remove; for each path the first upload with
					// an equal path is removed, and the preview updates. Any exception here is
					// logged and swallowed.
					ArrayList<String> picUrls = bundle.getStringArrayList("");
					if (picUrls != null && picUrls.size() > 0) {
						ArrayList<UploadFileInfo> deleteList = new ArrayList<UploadFileInfo>();
						for (int k = 0; k < picUrls.size(); k++) {
							for (int i = 0; i < uploadFiles.size(); i++) {
								if (uploadFiles.get(i).getPath().equals(picUrls.get(k))) {
									deleteList.add(uploadFiles.get(i));
									break;
								}
							}
						}

						uploadFiles.removeAll(deleteList);
						updatePreviewImage(uploadFiles);
					}
				}
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
			LogHelper.logError("", "Unexpected error");
		}
	}

	/**
	 * Posts message 100; sendButtonHandler ignores the code and just shows the send button.
	 */
	@Override
	public void onResult(Object... result) {
		sendButtonHandler.sendEmptyMessage(100);
	}

	/**
	 * Adds each newly picked contact once. Only the first contact ever added gets the " — Share
	 * with " prefix, because selectedContacts grows inside the loop: picking A then B from empty
	 * gives " — Share with A,B". The static list is cleared so the next onResume adds nothing
	 * twice.
	 */
	public void appendSelectedContacts() {
		StringBuffer contactNamesBuffer = new StringBuffer("");
		int size = AtContactActivity.selectedContacts.size();

		for (int i = 0; i < size; i++) {

			Contact c = AtContactActivity.selectedContacts.get(i);

			if (!selectedContacts.contains(c)) {

				if (ValidationUtils.isEmpty(selectedContacts)) {

					contactNamesBuffer.append(" — Share with " + c.getFinalName());
				} else {
					contactNamesBuffer.append("," + c.getFinalName());
				}

				selectedContacts.add(c);
			}

		}

		atText += contactNamesBuffer.toString();
		AtContactActivity.selectedContacts.clear();
	}

	/**
	 * The flag is set first so the layout listener leaves the send label alone; tag and place
	 * clicks are disabled until hideTagPanel. The fragment is created on first use and only shown
	 * afterwards.
	 */
	protected void showTagPanel() {
		isTagPanelOpen = true;
		tagsText.setClickable(false);
		poiButton.setClickable(false);
		FragmentTransaction transaction = getFragmentManager().beginTransaction();
		transaction.setCustomAnimations(R.animator.fragment_slide_down_enter, 0);
		if (tagFragment == null) {
			tagFragment = new AddTagsFragment();
			transaction.add(R.id.ll_fragmer_body, tagFragment);
		} else {
			transaction.show(tagFragment);
		}
		transaction.commit();
		hideKeyboard();
		sendButton.setText("Done");
		titleText.setText(getString(R.string.add_feed_tags));

		tagFragment.setInputFocus(true);
	}
	 /**
	  * Appends each confirmed tag name followed by a space to the text and moves the cursor to the
	  * end. tagFragment must already exist, since its keyboard is hidden at the end.
	  */
	 protected void hideTagPanel() {
		isTagPanelOpen = false;
		tagsText.setClickable(true);
		poiButton.setClickable(true);
		FragmentTransaction transaction = getFragmentManager().beginTransaction();
		transaction.setCustomAnimations(0, R.animator.fragment_slide_down_exit);
		if (tagFragment != null) {
			transaction.hide(tagFragment);
			selectedTags = tagFragment.getConfirmedTags();
			if (selectedTags != null && !selectedTags.isEmpty()) {
				StringBuffer tagString = new StringBuffer(); 
				for(int i = 0; i < selectedTags.size(); i++){
					tagString.append(selectedTags.get(i).getTagName()+" ");
				}
				messageEdit.setText(messageEdit.getText().toString()
						+ tagString);
				Editable etext = messageEdit.getText();

				if (etext.length() > 0) {
					// Move to the end if possible
					Selection.setSelection(etext, etext.length());
				}
			}
		}
		transaction.commit();
		sendButton.setText(getString(R.string.sending));
		titleText.setText(getString(R.string.new_feed_title));
		tagFragment.hideKeyboard();
	}

	boolean isTagPanelOpen = false;
	private Handler sendButtonHandler = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			sendButton.setVisibility(View.VISIBLE);
		}
	};

	/**
	 * Order matters: the sending guard, the empty check and the length check all return before any
	 * state changes. The length check uses plain length, so with a limit of 140, 141 characters
	 * are refused.
	 */
	private void sendFeed() {
		if (isSending) {
			int bottom = (int) getResources().getDimension(R.dimen.bottom_toast_h);
			ToastUtils.showToastAt(this, getString(R.string.feed_is_sending_flag), Gravity.BOTTOM,
					0, bottom);
			return;
		}
		String land_content = messageEdit.getText().toString();
		land_content = StringUtils.trimLeft(land_content);

		if (land_content.trim().length() == 0 && uploadFiles.size() == 0) {
			int bottom = (int) getResources().getDimension(R.dimen.bottom_toast_h);
			ToastUtils.showToastAt(this, getString(R.string.empty_feed_err), Gravity.BOTTOM, 0,
					bottom);
			return;
		}

		if (maxCharCount < land_content.length()) {
			int bottom = (int) getResources().getDimension(R.dimen.bottom_toast_h);
			ToastUtils.showToastAt(this,
					getString(R.string.max_char_cnt_hint, this.maxCharCount), Gravity.BOTTOM, 0,
					bottom);
			return;
		}

		if (AppUtils.isSoundEnabled(this)) {
			if (null == soundPool) {
				soundPool = new SoundPool(10, AudioManager.STREAM_SYSTEM, 10);
			}
			sendSoundId = soundPool.load(this, R.raw.send_feed_sound, 0);
			soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
				@Override
				public void onLoadComplete(SoundPool sp, int sampleId, int status) {
					AudioManager am = (AudioManager) getSystemService(AUDIO_SERVICE);
					// Volume is the ring stream level divided by 8, so level 4 gives 0.5; play
					// returns a stream id that setVolume then adjusts.
					float volume = am.getStreamVolume(AudioManager.STREAM_RING) / 8.0f;
					sp.setVolume(sp.play(sendSoundId, 1, 1, 0, 0, 1), volume, volume);
				}
			});
		}
		// From here the send is committed: the button is disabled, the draft deleted and the
		// static flag set before the task starts.
		sendButton.setEnabled(false);

		isFeedSent = true;

		sendStartTime = System.currentTimeMillis();

		FeedTextDbService db = FeedTextDbService.getInstance(addressBookDoc.getCurrentUid(), this);
		db.deleteTextsByType(CSConstants.TEXT_TYPE_FEED);

		PublishFeedBaseActivity.isSending = true;

		for (UploadFileInfo info : uploadFiles) {
			uploadBytes += info.getSize();
		}

		String subject = messageEdit.getText().toString().trim();

		// replace line feeds with spaces
		subject = subject.replaceAll(System.getProperty("line.separator"), " ");

		// Tags are stripped from the posted content; textBytes counts its bytes in the platform
		// default charset.
		land_content = AppUtils.stripMiriliaTags(land_content);

		// The pair's key becomes mentionText, stored as the feed tag when non-empty.
		StringPair pair = AppUtils.initShareString(atText, selectedContacts);

		mentionText = pair.getKey();

		String sharedContent = land_content + pair.getValue();

		textBytes = land_content.getBytes().length;
		List<String> pictures = new ArrayList<String>();
		for (UploadFileInfo info : uploadFiles) {
			pictures.add(info.getFileName());
		}

		feed = new Feed();

		// Pictures are listed by file name; the first name followed by a comma is also stored
		// through setVideoUrl.
		if (!ValidationUtils.isEmpty(pictures)) {
			feed.setPictureList(pictures);

			feed.setVideoUrl(pictures.get(0) + ",");

		}

		Account user = AppUtils.loadAccount(this);
		feed.setSourceType(user.getAccountId());
		feed.setSourceId(user.getName());
		feed.setSourceName(land_content);
		// setContent runs twice; the value kept is the tag names from tagNames, each followed by a
		// space.
		feed.setContent(tagsText.getText().toString().trim());
		StringBuilder tagSb = new StringBuilder();
		if(!ValidationUtils.isEmpty(tagNames)){
			for (int i = 0; i < tagNames.size(); i++) {
				tagSb.append(tagNames.get(i)+" ");
			}
		}
		feed.setContent(tagSb.toString());
		if (!StringUtils.isEmpty(mentionText)) {
			feed.setTag(mentionText);
		}
		if (locationInfo == null) {
			locationInfo = loadLocation();
		}
		// Latitude, longitude and city are joined with ###, so "1.5", "2.5" and "X" give
		// "1.5###2.5###X".
		if (locationInfo != null) {

			String latitudeStr = locationInfo.getLatitude();
			String longitudeStr = locationInfo.getLongitude();
			String cityStr = locationInfo.getCity();
			feed.setExtraInfo(latitudeStr + "###" + longitudeStr + "###" + cityStr);

			feed.setImageUrl(locationInfo.getAddress());
		}

		if (poiItem != null) {
			feed.setCoverUrl(poiItem.getName());
		}
		Intent intent = getIntent();
		// An intent extra tag equal to 11 also opens the friend feed screen with the new feed
		// before publishing starts.
		if(intent.getIntExtra("tag", -1) == 11){
			Intent a_intent = new Intent(PublishFeedBaseActivity.this,FriendCycleFeedsActivity.class);
			a_intent.putExtra("feed", feed);
			startActivity(a_intent);
		}
		// The task starts and the screen finishes at once; the task keeps using this instance's
		// fields after finish.
		new PublishFeedTask().execute();
		sendBroadcast(new Intent(PUBLISH_FEED_ACTION));
		finish();
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	/**
	 * Back and send share one order: an open keyboard is closed first, then an open tag panel is
	 * closed, and only then does the normal action run.
	 */
	class MainClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			
			switch (v.getId()) {
			case R.id.alert_imgview:
				alertImage.setVisibility(View.INVISIBLE);
				String errorL1 = getResources().getString(R.string.sendFeedErrorOptionL1);
				String errorL2 = getResources().getString(R.string.sendFeedErrorOptionL2);

				String errorLog = errorL1 + System.getProperty("line.separator") + errorL2;

				DrawerMenu sendErrorMenu = new DrawerMenu(PublishFeedBaseActivity.this, errorLog);
				sendErrorMenu.setBackgroundStyle(0);
				sendErrorMenu.setDismissListener(PublishFeedBaseActivity.this);
				String tryAgain = getResources().getString(R.string.tryAgain);
				String cancel = getResources().getString(R.string.str_common_cancel);
				sendErrorMenu.addItem(tryAgain, new DialogOptionListener());
				sendErrorMenu.addItem(cancel, new DialogOptionListener());

				sendErrorMenu.show();
				break;

			case R.id.clearMsgImg:
				if (!StringUtils.isEmpty(messageEdit.getText().toString().trim())) {
					hideKeyboard();
					messageEdit.setText("");
					clearButton.setVisibility(View.GONE);
				}
				break;

			case R.id.back_btn:
				if (grayMask.getVisibility() == View.VISIBLE) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(messageEdit.getWindowToken(), 0);
				} else if (isTagPanelOpen) {
					tagFragment.removeSelectedTagViews();
					hideTagPanel();
				} else {
					discardAndExit();
				}
				break;

			// In the tag panel branch hideTagPanel reads the confirmed tags before clearTags
			// empties them. A send is reported as action 64 with zero duration before sendFeed
			// runs.
			case R.id.sendmessageButton: {

				if (grayMask.getVisibility() == View.VISIBLE) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(messageEdit.getWindowToken(), 0);
				} else if (isTagPanelOpen) {
					hideTagPanel();
					tagFragment.clearTags();
				} else {

					if (ValidationUtils.isEmpty(uploadFiles)
							&& messageEdit.getText().toString().trim().length() == 0) {
						int bottom = (int) getResources()
								.getDimension(R.dimen.bottom_toast_h);
						ToastUtils.showToastAt(PublishFeedBaseActivity.this,"Can not be empty!", Gravity.BOTTOM,
								0, bottom);
						return;
					}

					long publishFeedTime = System.currentTimeMillis();
					LogObj.LogDetail d = new LogObj.LogDetail();
					d.setActid(64);
					d.setUid(addressBookDoc.getCurrentUid());
					d.setTtm(0L);
					d.setStartTime(publishFeedTime);
					d.setEtm(publishFeedTime);
					d.setStatus(1);
					LogReporter.report(PublishFeedBaseActivity.this, d);
					sendFeed();
				}

				break;
			}

			case R.id.take_photos_button:
				takePhoto();
				break;
			case R.id.insert_photos_button:
				pickFromGallery();
				break;
			// Deletes each upload's file and empties the list.
			case R.id.clear_photos_button:

				if (!ValidationUtils.isEmpty(uploadFiles)) {

					for (UploadFileInfo info : uploadFiles) {
						AppUtils.deleteRecursive(info.getPath());
					}

					uploadFiles.clear();
					updatePreviewImage(uploadFiles);
				}
				break;

			// The current place name, or an empty string, is passed so the search screen can show
			// the existing choice.
			case R.id.poi_button:
				Intent intent = new Intent(PublishFeedBaseActivity.this, PoiSearchActivity.class);
				if (poiItem == null) {
					intent.putExtra("selectStr", "");
				} else {
					intent.putExtra("selectStr", poiItem.getName());
				}

				startActivityForResult(intent, REQUEST_CODE_POI);

				break;

			case R.id.tv_show_tags:
				if (!isTagPanelOpen) {
					showTagPanel();
				}
				break;
            }
		}

	}

	/**
	 * Matches the chosen label text: clear text empties the input, try again resends, delete does
	 * nothing, and any other label, cancel included, enables the send button.
	 */
	public class DialogOptionListener implements DrawerMenu.MenuItemListener {
		@Override
		public void onSelected(String mztv, int pos) {
			Resources resources = getResources();
			String cleartextString = resources.getString(R.string.cleartext);
			if (cleartextString.equals(mztv)) {
				messageEdit.setText("");
			} else if (resources.getString(R.string.tryAgain).equals(mztv)) {
				sendFeed();
			} else if (resources.getString(R.string.str_common_delete).equals(mztv)) {

			} else {
				sendButton.setEnabled(true);
			}
		}
	}

	class TagTextWatcher implements TextWatcher {
		private boolean autoExtractTags = true;
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {//do nothing
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {//do nothing
		}

		@Override
		public void afterTextChanged(Editable editable) {
			// Remaining count is the limit minus the length: with a limit of 140, 100 characters
			// show "+40" and 150 show "-10" in red; empty text shows the full limit.
			int numCharLeft = maxCharCount;
			if (editable.length() != 0) {
				int presentLength = editable.toString().length();

				numCharLeft = maxCharCount - presentLength;
				clearButton.setVisibility(View.VISIBLE);

			} 

			remnantsText.setVisibility(View.VISIBLE);

			if (numCharLeft < 0) {
				remnantsText.setText(String.valueOf(numCharLeft));
			} else {
				remnantsText.setText("+" + String.valueOf(numCharLeft));
			}

			if (numCharLeft >= 0) {
				remnantsText.setTextColor(getResources().getColor(R.color.new_feed_text_color));
			} else {

				remnantsText.setTextColor(Color.RED);

			}
			// Past the limit the cursor is moved to the end of the text.
			if (messageEdit.getText().toString().length() > maxCharCount) {
				// Move cursor to the end
				messageEdit.setSelection(messageEdit.getText().toString().length());
			}
			if(autoExtractTags){
				// tagNames is rebuilt from the whole text on every edit, so sendFeed always uses
				// the latest extraction.
				SpannableString string = new SpannableString(messageEdit.getText().toString());
				tagNames = extractTags(PublishFeedBaseActivity.this, string);
			}
		}
	}

	protected class ContactPickClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {

			Intent intent = new Intent(PublishFeedBaseActivity.this, SendMsgContactActivity.class);

			Bundle bundle = new Bundle();
			// Here getClass refers to this listener, so the passed name is the listener's simple
			// name rather than the activity's.
			bundle.putString("CLSNAME", this.getClass().getSimpleName());
			bundle.putInt("num", CSConstants.REGISTER_USER);
			bundle.putInt("from_type", 1);
			intent.putExtras(bundle);
			startActivity(intent);

		}
	}

	class PhotoChooserClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {

			// The chooser closes before either action starts.
			if (photoChooserDialog != null && photoChooserDialog.isShowing()) {
				photoChooserDialog.dismiss();
			}

			switch (v.getId()) {

			case R.id.take_photo_button:
				takePhoto();

				break;

			case R.id.from_gallery_button:

				pickFromGallery();
				break;

			case R.id.cancel_button:

				photoChooserDialog.dismiss();

				break;

			}
		}

	}

	@Override
	protected void onCropResult(int resultCode, Intent result) {

		// On success the cropped output is copied into the temp directory under a name built from
		// the user id and 480 by 480, with a 32 KiB buffer; the output stream closes in the inner
		// finally and the input in the outer one.
		if (resultCode == RESULT_OK) {
			LogHelper.logError("free", "result " + com.soundcloud.android.crop.Crop.getOutput(result).toString());

			UploadFileInfo info = new UploadFileInfo();
			String fileNameWithoutSuffix = AppUtils.buildPhotoNameBySize(addressBookDoc
					.getCurrentContact().getUid(), 480, 480);
			String fileNameWithSuffix = fileNameWithoutSuffix + ".jpg";

			File resultFile = null;
			FileInputStream input = null;
			BufferedOutputStream streamOut = null;

			try {
				resultFile = new File(AppApplication.getInstance(getApplicationContext())
						.getTempDirectory().getAbsoluteFile(), fileNameWithSuffix);
				streamOut = new BufferedOutputStream(new FileOutputStream(resultFile), 32 * 1024);
				try {
					File croppedImage = new File(new URI(com.soundcloud.android.crop.Crop.getOutput(result).toString()));
					input = new FileInputStream(croppedImage);
					com.nostra13.universalimageloader.utils.IoUtils.copyStream(input, streamOut, null);
				} finally {
					com.nostra13.universalimageloader.utils.IoUtils.closeSilently(streamOut);
				}

			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				com.nostra13.universalimageloader.utils.IoUtils.closeSilently((Closeable) input);
			}

			// An existing copy replaces the whole upload list with this one image, so this path
			// keeps a single photo, then the draft is offered. Otherwise the list is cleared and
			// the crop error shown. Other result codes do nothing here.
			if (resultFile != null && resultFile.exists()) {
				info.setTitle(fileNameWithoutSuffix);
				info.setFileName(fileNameWithSuffix);
				info.setPath(resultFile.getAbsolutePath());
				
				info.setSize((int) resultFile.length());
				uploadFiles.clear();
				uploadFiles.add(info);
				updatePreviewImage(uploadFiles);
				new LoadDraftTask().execute();
			} else {
				uploadFiles.clear();
				updatePreviewImage(uploadFiles);
				Toast.makeText(this, com.soundcloud.android.crop.Crop.getError(result).getMessage(),
						Toast.LENGTH_SHORT).show();
			}

		} else if (resultCode == com.soundcloud.android.crop.Crop.RESULT_ERROR) {
			Toast.makeText(this, com.soundcloud.android.crop.Crop.getError(result).getMessage(),
					Toast.LENGTH_SHORT).show();
		}

	}
}
