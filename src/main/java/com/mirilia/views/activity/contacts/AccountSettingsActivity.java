/*
 * Lets the signed-in user edit their own profile: display name, description, head picture,
 * relationship state, and the work, school and interest entries picked in separate sync screens.
 * The profile comes from the AddressBookDoc's current contact. Picker results land in the work,
 * school and likeList fields, and saveProfile copies them with the edited texts into a new Contact
 * sent by SaveContactTask. Its SaveInfoHandler then writes the confirmed values back into the
 * contact, the local database and CSConstants. A new head picture takes its own path: camera
 * permission, crop, upload by UploadPictureThread, then a feed post by FeedUploadTask, after which
 * ContactUpdateHandler stores the picture. Each background task reports to a Handler that treats
 * what 1 as success and what 0 as failure.
 */
package com.mirilia.views.activity.contacts;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mirilia.utils.device.StorageUtils;
import com.mirilia.activity.R;
import com.mirilia.application.AppApplication;
import com.mirilia.constant.CSConstants;
import com.mirilia.model.contacts.Contact;
import com.mirilia.model.contacts.FacebookInfo;
import com.mirilia.model.feed.Feed;
import com.mirilia.model.feed.UploadFileInfo;
import com.mirilia.model.jsonentity.ColorRgb;
import com.mirilia.model.location.LocationPoint;
import com.mirilia.provider.ContactDbService;
import com.mirilia.provider.DBContact;
import com.mirilia.provider.DBServicePushTimesTamp;
import com.mirilia.provider.LocationDbService;
import com.mirilia.provider.ServicePushTimesTampDBService;
import com.mirilia.utils.ContactNameHelper;
import com.mirilia.utils.ImageDisplayUtils;
import com.mirilia.utils.AppUtils;
import com.mirilia.utils.ValidationUtils;
import com.mirilia.utils.log.LogHelper;
import com.mirilia.utils.text.StringUtils;
import com.mirilia.views.activity.base.BaseCropActivity;
import com.mirilia.views.common.dialog.ActionDialog;
import com.mirilia.views.common.dialog.ProgressDialog2;
import com.mirilia.views.common.dialog.RetryDialog;
import com.mirilia.views.common.toast.FaceToast;
import com.mirilia.views.common.util.ToastUtils;
import com.mirilia.views.custom_views.FlowGroupView;
import com.mirilia.views.fragments.UserProfileFragment;
import com.mirilia.webservice.task.AddressBookDoc;
import com.mirilia.webservice.task.FeedUploadTask;
import com.mirilia.webservice.task.SaveContactTask;
import com.mirilia.webservice.task.UploadPictureThread;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 编辑个人信息
 */
public class AccountSettingsActivity extends BaseCropActivity implements pub.devrel.easypermissions.EasyPermissions.PermissionCallbacks{
	private static final int CAMERA_PERMISSION_REQUEST = 123;
	/**
	 * Request code for the app settings dialog shown after a permanent denial; onActivityResult
	 * has no case for it, so its result is ignored.
	 */
	private static final int SETTINGS_REQUEST = 125;
	private ProgressDialog2 progressDialog2;
	private EditText lastNameEdit = null;

	/**
	 * 选择头像的对话框
	 */
	private ActionDialog photoChoiceDialog;
	/**
	 * Shown instead of saving when the alert icon is visible after a failed save; it is created
	 * lazily and shares PhotoOptionClickListener, whose try-again button calls saveProfile.
	 */
	private RetryDialog retryDialog;
	/**
	 * 头像
	 */
	private ImageView headPicView = null;
	/**
	 * SaveInfoHandler makes this visible when a save fails; its visibility decides whether the
	 * save button saves at once or asks through retryDialog.
	 */
	private ImageView alertImageView = null;

	private EditText descriptionEdit;

	private TextView titleText;
	private TextView backButton = null;
	private TextView saveButton = null;

	/**
	 * Application-wide holder of the current contact; onCreate finishes the activity if it is
	 * null, since every save path writes back through it.
	 */
	private AddressBookDoc addressBookDoc = null;

	/**
	 * 返回更新后的联系人信息
	 */
	public static final int RESULT_SAVED = 100;
	/**
	 * Flag passed to FaceToast with the success message after a save.
	 */
	public static final int FLAG_SUCCESS = 1;

	/**
	 * Request code for sync work, school, interest
	 */
	public final static int REQUEST_WORK = 100;
	public final static int REQUEST_SCHOOL = 200;
	public final static int REQUEST_INTEREST = 300;


	//存放点赞信息
	private ArrayList<FacebookInfo.Like> likes = null;


	private TextView workText;
	private LinearLayout workLayout;

	private TextView educationText;
	private LinearLayout educationLayout;

	private TextView relationshipText;
	/**
	 * Entries of emotionstate_list, each read as a label, a comma, then a numeric code.
	 */
	private String[] emotionStates;
	/**
	 * The label part of each emotionStates entry, in the same order, used as the dialog's choices.
	 */
	private String[] emotionLabels;
	/**
	 * Numeric relationship code taken from the part after the comma; saveProfile sends it only
	 * when it is not 0.
	 */
	private int affectionState;
	private LinearLayout relationshipLayout;

	private FlowGroupView interestFlowGroup;
	private TextView interestText;
	private LinearLayout interestLayout;

	private SaveInfoHandler saveInfoHandler;
	private Contact contact;
	private FacebookInfo facebookInfo;
	/**
	 * School picked in FacebookSyncEducationActivity; it stays null until that screen returns one,
	 * and null means the contact's existing school is kept on save.
	 */
	private FacebookInfo.School school;
	/**
	 * Work picked in FacebookSyncWorkActivity; null until that screen returns one, and null keeps
	 * the contact's existing work on save.
	 */
	private FacebookInfo.Work work;

	/**
	 * Interests returned by FacebookSyncInterestActivity; null until it returns. Once set, saving
	 * uses it instead of the contact's like list, while likes keeps the list loaded at start.
	 */
	private ArrayList likeList;

	private HeadPicResultHandler headPicHandler;
	private UploadPictureThread uploadThread;
	/**
	 * Contact sent by the last saveProfile call; SaveInfoHandler copies several of its fields back
	 * into contact when the server confirms.
	 */
	private Contact editedContact;
	private ContactUpdateHandler contactUpdateHandler;





	/**
	 * Receives the UploadPictureThread result for a cropped head picture. On what 1 it deletes the
	 * local temp copy, builds a Feed announcing the change and broadcasts it so it can appear at
	 * once. It then starts FeedUploadTask, whose result goes to ContactUpdateHandler. On what 0 it
	 * only reports failure.
	 */
	private class HeadPicResultHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 1:
				AppUtils.dismissDialog();
				// onCropResult fills uploadFiles before this message can be handled, so an empty
				// list here means no upload was recorded.
				if (uploadFiles == null
						|| uploadFiles.size() == 0) {

					ToastUtils.showToast(AccountSettingsActivity.this,
									getString(R.string.set_headpic_fail));
					return;
				} else {

					AppUtils.showProgressDialog("",
							getString(R.string.saveinfo),
							AccountSettingsActivity.this);
				}
				// The temp copy is deleted once uploaded; only its file name is used from here on.
				File file = new File(uploadFiles.get(0).getPath());
				if (file.exists()) {
					file.delete();
				}
				contactUpdateHandler = new ContactUpdateHandler();
				Feed feed = new Feed();
				feed.setNickname(contact.getUid());
				feed.setSourceId(contact.getUserId());
				feed.setSourceName(getString(R.string.change_head));
				feed.setLocation("head");

				// When the last stored GPS point has a name, it is attached as
				// latitude###longitude###name in the extra info, with its address in the image URL
				// field.
				LocationPoint locationPoint = LocationDbService.getInstance(AccountSettingsActivity.this).getGpsLocation();
				if (locationPoint != null
						&& !StringUtils.isEmpty(locationPoint.getName())) {

					String location = locationPoint.getLatitude() + "###"
							+ locationPoint.getLongitude() + "###"
							+ locationPoint.getName();
					feed.setExtraInfo(location);
					feed.setImageUrl(locationPoint.getAddress());

				}
				List<String> pictures = new ArrayList<String>();
				pictures.add(uploadFiles.get(0).getFileName());

				if (!ValidationUtils.isEmpty(pictures)) {
					feed.setPictureList(pictures);
				}

				// Sent before the feed upload finishes and carries needSelect true, so
				// ADD_NEW_FEED listeners get the feed right away.
				Intent broadcast = new Intent(
						"com.mirilia.ACTION.ADD_NEW_FEED");
				broadcast.putExtra("feed", feed);
				broadcast.putExtra("needSelect", true);
				sendBroadcast(broadcast);

				// The outcome of this upload arrives at contactUpdateHandler, which is created
				// just above.
				new FeedUploadTask(uploadFiles.get(0).getFileName(), feed,
						getResources()
								.getString(R.string.date_ymd_hms),
						contactUpdateHandler).start();

				break;
			case 0:
				AppUtils.dismissDialog();
				ToastUtils.showToast(AccountSettingsActivity.this,
						getString(R.string.set_headpic_fail));
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Receives the FeedUploadTask result. On what 1, the new picture becomes the head picture and
	 * is appended to its list, and the view is reloaded (gender 1 uses the girl placeholder). The
	 * contact is then saved as the self contact, shared through CSConstants and announced with the
	 * com.mirilia.update broadcast. The activity stays open, and the progress dialog is dismissed
	 * for every what value.
	 */
	private class ContactUpdateHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 1: {
				if (uploadFiles != null && uploadFiles.size() != 0) {

					contact.setHeadPic(uploadFiles.get(0).getFileName());
					contact.addHeadPicToList(uploadFiles.get(0).getFileName());

				}

				if (contact.getGender() == 1) {

					imageLoader.displayImage(contact.getHeadPicUrlPath(),
							headPicView, ImageDisplayUtils.girlHeadDefaultOptions);

				} else {

					imageLoader.displayImage(contact.getHeadPicUrlPath(),
							headPicView, ImageDisplayUtils.defaultHeadOptions);

				}

				contact.setInitialization(1);
				addressBookDoc.setCurrentContact(contact);
				CSConstants.contact = contact;
				ContactDbService dbService = ContactDbService.getInstance(addressBookDoc.getCurrentUid(), AppApplication.getInstance(AccountSettingsActivity.this));
				// The display name is recomputed from the contact's fields before the self contact
				// row is written, so the stored final name matches ContactNameHelper.
				contact.setFinalName(ContactNameHelper.getDisplayName(contact, false));
		        dbService.saveSelfContact(new DBContact(0, contact));
				addressBookDoc.notifyDataChanged();
				Intent intent = new Intent("com.mirilia.update");
				sendBroadcast(intent);
				// The caller sees the same result code as after a full save.
				setResult(RESULT_SAVED);
				break;
			}
			case 0:

				ToastUtils.showToast(
						AccountSettingsActivity.this,
						getResources().getString(
								R.string.set_headpic_fail));
				break;
			default:
				break;
			}

			AppUtils.dismissDialog();
		}
	}

	/**
	 * Loads the current contact into the form and wires each row: the name and description edits,
	 * the head picture, the relationship dialog, and the work, school and interest rows, which go
	 * through navigationHandler.
	 */
	@Override
	public void onCreate(final Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.accountinfo_edit);

		AppApplication ctx = AppApplication.getInstance(AccountSettingsActivity.this);
		addressBookDoc = ctx.getAddressBookDoc();

		// Without the AddressBookDoc there is no contact to edit, and the rest of onCreate would
		// dereference it.
		if (addressBookDoc == null) {
			finish();
			return;
		}

		contact = addressBookDoc.getCurrentContact();
		facebookInfo = contact.getFacebookInfo();

		lastNameEdit = (EditText) findViewById(R.id.lastName_edit);
		// Limits the name to a weight of 21, where each character in the CJK range counts 3 and
		// any other counts 1. Example: seven such characters weigh 21 and stay, while an eighth
		// brings 24, so the text is cut back to the first seven. Twenty-one Latin letters fit, and
		// a twenty-second is cut.
		lastNameEdit.addTextChangedListener(new TextWatcher() {
			String chinesePattern = "[\u4e00-\u9fa5]";

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				int charlen = 0;
				for (int i = 0; i < lastNameEdit.length(); i++) {
					// Each character is matched on its own, so the flag is set only when that
					// single character lies in the range.
					Pattern pattern = Pattern.compile(chinesePattern);
					Matcher matcher = pattern
							.matcher(lastNameEdit.getText().toString()
									.subSequence(i, i + 1));
					boolean flag = false;
					while (matcher.find()) {
						flag = true;
					}
					if (flag) {
						charlen += 3;
					} else {
						charlen += 1;
					}
					LogHelper.logDebug("free", "charlen    " + charlen);
					if (charlen > 21) {
						String substring = lastNameEdit.getText().toString()
								.substring(0, i);
						// setText runs this watcher again for the shortened text, and the outer
						// loop then ends because i equals the new length.
						lastNameEdit.setText(substring);
						lastNameEdit.setSelection(substring.length());
					}
				}

			}
		});
		headPicView = (ImageView) findViewById(R.id.pic_imageView);
		alertImageView = (ImageView) findViewById(R.id.alert_imgview);

		titleText = (TextView) findViewById(R.id.title_text);
		descriptionEdit = (EditText) findViewById(R.id.option_edit);
		backButton = (TextView) findViewById(R.id.back_btn);
		backButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.push_not_move, R.anim.push_right_out);
			}
		});

		saveButton = (TextView) findViewById(R.id.save_btn);
		saveButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// A visible alert icon means the last save failed; the click then hides it and
				// offers a retry dialog instead of saving at once.
				if (alertImageView.getVisibility() == View.GONE) {
					alertImageView.setVisibility(View.GONE);
					saveProfile();
				} else {
					alertImageView.setVisibility(View.GONE);
					if (retryDialog == null) {
						retryDialog = new RetryDialog(AccountSettingsActivity.this, new PhotoOptionClickListener());
					}
					retryDialog.show();
				}

			}
		});

		headPicView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showPhotoPicker();
			}
		});

		lastNameEdit.setText(contact.getFinalName());

		// The stored picture is shown only when a head picture name exists; gender 1 gets the girl
		// placeholder options and any other value the default ones.
		if (contact.getHeadPic() != null
				&& !"".equals(contact.getHeadPic())) {
			if (contact.getGender() == 1) {
				imageLoader.displayImage(contact.getHeadPicUrlPath(), headPicView, ImageDisplayUtils.girlHeadDefaultOptions);
			} else {
				imageLoader.displayImage(contact.getHeadPicUrlPath(), headPicView, ImageDisplayUtils.defaultHeadOptions);
			}
		}

		descriptionEdit.setText(contact.getDescription().trim());

		workText = (TextView) findViewById(R.id.work_textview);
		workLayout = (LinearLayout) findViewById(R.id.work_lay);
		workLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Row clicks post 1001, 1000 or 1002 to navigationHandler instead of starting the
				// sync screens here.
				Message msg = navigationHandler.obtainMessage();
				msg.what = 1001;
				navigationHandler.sendMessage(msg);
			}
		});
		if (facebookInfo != null
				&& facebookInfo.getWork() != null
				&& !StringUtils.isEmpty(facebookInfo.getWork()
						.getEmployerName())) {
			workText.setText(UserProfileFragment.getWorkText(
					facebookInfo.getWork(), AccountSettingsActivity.this));
		}

		educationText = (TextView) findViewById(R.id.education_textview);
		educationLayout = (LinearLayout) findViewById(R.id.education_lay);
		educationLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Message msg = navigationHandler.obtainMessage();
				msg.what = 1000;
				navigationHandler.sendMessage(msg);
			}
		});
		if (facebookInfo != null
				&& facebookInfo.getSchool() != null
				&& !StringUtils.isEmpty(facebookInfo.getSchool().getName())) {
			educationText.setText(UserProfileFragment.getSchoolText(
					facebookInfo.getSchool(), AccountSettingsActivity.this));
		}


		relationshipText = (TextView) findViewById(R.id.relationship_textview);
		relationshipLayout = (LinearLayout) findViewById(R.id.relationship_lay);
		affectionState = contact.getAffectionState();

		emotionStates = getResources().getStringArray(R.array.emotionstate_list);
		emotionLabels = new String[emotionStates.length];

		// Keeps only the part before the comma of each entry.
		for (int i = 0, len = emotionLabels.length; i < len; i++) {
			emotionLabels[i] = emotionStates[i].split(",")[0];
		}

		// A stored code is shown by finding the entry whose part after the comma equals it; code 0
		// or no match leaves the text as laid out.
		if (affectionState != 0) {

			for (int i = 0; i < emotionStates.length; i++) {
				if (emotionStates[i].split(",")[1].equals(String
						.valueOf(affectionState))) {
					relationshipText.setText(emotionStates[i].split(",")[0]);
					break;
				}
			}
		}
		relationshipLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The current text picks the checked choice; -1 leaves none checked when the text
				// matches no label.
				int checkedItem = -1;
				for (int i = 0, len = emotionLabels.length; i < len; i++) {
					if (emotionLabels[i].equals(relationshipText.getText().toString())) {
						checkedItem = i;
						break;
					}
				}
				new AlertDialog.Builder(AccountSettingsActivity.this).setTitle(getResources().getString(R.string.affection_select)).setSingleChoiceItems(emotionLabels, checkedItem,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								relationshipText.setText(emotionLabels[which]);

								for (int i = 0, len = emotionStates.length; i < len; i++) {
									if (emotionStates[i].split(",")[0].equals(emotionLabels[which])) {
										// The chosen label is mapped back to its code, trimmed
										// before parsing; if two entries share a label, the first
										// one wins.
										affectionState = Integer.parseInt(emotionStates[i].split(",")[1].trim());
										break;
									}
								}
								dialog.dismiss();
							}
						}).show();
			}
		});


		interestFlowGroup = (FlowGroupView) findViewById(R.id.interest_flowgroupview);
		interestText = (TextView) findViewById(R.id.interest_textview);

		//点赞数据初始化与显示在空间上
		if (facebookInfo != null) {
			if (facebookInfo.getLikeList() != null) {
				// These likes only fill the flow group; saving uses likeList or, when that is
				// null, the contact's own list.
				likes = (ArrayList<FacebookInfo.Like>) facebookInfo.getLikeList();
			}
		}

		// With interests present, the placeholder text is hidden and one tag per like name is
		// added to the flow group; otherwise only the placeholder shows.
		if (likes != null && likes.size() != 0) {
			interestText.setVisibility(View.GONE);

			interestFlowGroup.setVisibility(View.VISIBLE);

			interestFlowGroup.removeAllViews();
			for (int i = 0; i < likes.size(); i++) {

				FlowGroupView.addTagView(AccountSettingsActivity.this, likes
								.get(i).getName(),
						interestFlowGroup);
			}
		} else {
			interestText.setVisibility(View.VISIBLE);
			interestFlowGroup.setVisibility(View.GONE);
		}


		interestLayout = (LinearLayout) findViewById(R.id.interest_lay);
		interestLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Message msg = navigationHandler.obtainMessage();
				msg.what = 1002;
				navigationHandler.sendMessage(msg);
			}
		});


	}

	// 1000: school, 1001: work, 1002: interests
	private Handler navigationHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			super.handleMessage(msg);

			Intent intent = null;

			switch (msg.what) {
			case 1000:
				intent = new Intent(AccountSettingsActivity.this,
						FacebookSyncEducationActivity.class);
				// Only a pick made earlier in this screen is passed, so the sync screen opens with
				// it; values loaded from the profile are not passed.
				if (school != null) {
					intent.putExtra("school", school);
				}
				startActivityForResult(intent, REQUEST_SCHOOL);
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
				break;
			case 1001:
				intent = new Intent(AccountSettingsActivity.this,
						FacebookSyncWorkActivity.class);
				if (work != null) {
					intent.putExtra("work", work);
				}
				startActivityForResult(intent, REQUEST_WORK);
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
				break;
			case 1002:
				intent = new Intent(AccountSettingsActivity.this,
						FacebookSyncInterestActivity.class);
				// Only a non-empty pick list is passed.
				if (likeList != null && likeList.size() != 0) {
					intent.putParcelableArrayListExtra("infoLikes", likeList);
				}

				startActivityForResult(intent, REQUEST_INTEREST);
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
				break;
			default:
				break;
			}

		}

	};


	/**
	 * Receives the SaveContactTask result. On what 1 the confirmed values go into the shared
	 * contact and its self contact row, the push timestamp is updated and stored, and the activity
	 * closes with RESULT_SAVED. On what 0 the alert icon is shown, so the next save click offers a
	 * retry. The progress dialog is dismissed for every what value.
	 */
	private class SaveInfoHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 1:
				// The task's payload is a ColorRgb; only its blue value is used, for the push
				// timestamp below.
				ColorRgb rgb = (ColorRgb) msg.obj;
				if (uploadFiles != null && uploadFiles.size() != 0) {

					contact.setHeadPic(uploadFiles.get(0).getFileName());
				}
				if (affectionState != -1) {
					contact.setAffectionState(affectionState);
				}
				contact.setDescription(descriptionEdit.getText().toString().trim());
				if (contact.getFacebookInfo() == null) {
					contact.setFacebookInfo(new FacebookInfo());
				}
				if (school != null) {
					contact.getFacebookInfo().setSchool(school);
				}
				if (work != null) {
					contact.getFacebookInfo().setWork(work);
				}
				if (likeList != null) {
					contact.getFacebookInfo().setLikeList(likeList);
				}
				// Employment, gender, school, education and looking-for states were copied from
				// contact in saveProfile, so they come back unchanged; the names carry the edited
				// text.
				contact.setEmployment(editedContact.getEmployment());
				contact.setGender(editedContact.getGender());
				contact.setSchool(editedContact.getSchool());
				contact.setEducationState(editedContact.getEducationState());
				contact.setLookingforState(editedContact.getLookingforState());
				contact.setFinalName(editedContact.getFinalName());
				contact.setFirstName(editedContact.getFirstName());
				contact.setLastName(editedContact.getLastName());
				contact.setInitialization(1);
				addressBookDoc.setCurrentContact(contact);
				CSConstants.contact = contact;
				ContactDbService dbService = ContactDbService.getInstance(addressBookDoc.getCurrentUid(), AppApplication.getInstance(AccountSettingsActivity.this));
				// The display name is derived from the names just set and replaces the final name
				// copied above before the row is written.
				contact.setFinalName(ContactNameHelper.getDisplayName(contact, false));
				dbService.saveSelfContact(new DBContact(0, contact));
				addressBookDoc.notifyDataChanged();
				// The blue value of the returned ColorRgb becomes the member change time, and the
				// push timestamps are then saved through ServicePushTimesTampDBService.
				addressBookDoc.getPushTimesTamp().setMemberCTime(rgb.getBlue());
				ServicePushTimesTampDBService.getInstance(addressBookDoc.getCurrentUid(), AppApplication.getInstance(AccountSettingsActivity.this)).savePushTimes(new DBServicePushTimesTamp(Integer.valueOf(0), addressBookDoc.getPushTimesTamp()));
				FaceToast toast = new FaceToast(AccountSettingsActivity.this, FLAG_SUCCESS, getResources().getString(R.string.info_edit_success));
				toast.show();
				// The caller learns of the save through RESULT_SAVED; because finish is called
				// only here, the screen closes only on success.
				setResult(RESULT_SAVED);
			    finish();
			    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				break;
			case 0:
				// On failure the form stays open and is marked, so the next save click goes
				// through retryDialog.
				alertImageView.setVisibility(View.VISIBLE);
				break;
			}

			AppUtils.dismissDialog();
		}
	}

	/**
	 * 保存
	 */
	private void saveProfile() {
		// 校验名字是否有输入
		if (StringUtils.isEmpty(lastNameEdit.getText().toString().trim())) {
			ToastUtils.showToast(
					AccountSettingsActivity.this,
					getResources().getString(R.string.nickname_must_toast));
			return;
		}
		// A blank name has already returned above, so the progress dialog and task start only for
		// a usable name.
		AppUtils.showProgressDialog("",
				getString(R.string.saveinfo), this);

		// A fresh Contact holds only what is sent; fields the form cannot edit are copied from
		// contact, so the server gets them unchanged.
		editedContact = new Contact();
		editedContact.setUid(contact.getUid());

		editedContact.setFinalName(lastNameEdit.getText().toString().trim());
		// the one name field is sent as the last name, as EDITMEMBERINFO sends it
		editedContact.setFirstName("");
		editedContact.setLastName(editedContact.getFinalName());
		editedContact.setDescription(descriptionEdit.getText().toString()
				.trim());

		// A head picture uploaded in this session is sent by its file name; otherwise the stored
		// one is kept.
		if (uploadFiles != null && uploadFiles.size() != 0) {
			editedContact.setHeadPic(uploadFiles.get(0).getFileName());
		} else {
			editedContact.setHeadPic(contact.getHeadPic());
		}

		// With a code of 0 no relationship state is set on the sent contact.
		if (affectionState != 0) {
			editedContact.setAffectionState(affectionState);
		}

		editedContact.setDietaryState(contact.getDietaryState());
		editedContact.setSmokeState(contact.getSmokeState());

		editedContact.setPetState(contact.getPetState());
		editedContact.setReligionState(contact.getReligionState());

		//保存fb提供的各个接口的数据，以更新本地缓存
		if (editedContact.getFacebookInfo() == null) {
			editedContact.setFacebookInfo(new FacebookInfo());
		}
		if (school != null) {
			editedContact.getFacebookInfo().setSchool(school);
		} else if (contact.getFacebookInfo() != null) {
			editedContact.getFacebookInfo().setSchool(
					contact.getFacebookInfo().getSchool());
		}
		if (work != null) {
			editedContact.getFacebookInfo().setWork(work);
		} else if (contact.getFacebookInfo() != null) {
			editedContact.getFacebookInfo().setWork(
					contact.getFacebookInfo().getWork());
		}
		if (likeList != null) {
			editedContact.getFacebookInfo().setLikeList(likeList);
		} else if (contact.getFacebookInfo() != null) {
			editedContact.getFacebookInfo().setLikeList(
					contact.getFacebookInfo().getLikeList());
		}

		editedContact.setEmployment(contact.getEmployment());
		editedContact.setGender(contact.getGender());
		editedContact.setSchool(contact.getSchool());
		editedContact.setEducationState(contact.getEducationState());
		editedContact.setLookingforState(contact.getLookingforState());

		// A new handler is made for each save; its result decides whether the screen closes.
		saveInfoHandler = new SaveInfoHandler();

		SaveContactTask saveTask = new SaveContactTask(editedContact,
				saveInfoHandler);
		saveTask.start();

	}

	/**
	 * Picks from the sync screens arrive here. The result code is not checked, so any returned
	 * Intent with extras replaces the stored pick, and a missing extra sets it to null. The row
	 * text changes only for a non-empty name.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

		super.onActivityResult(requestCode, resultCode, intent);

		Bundle bundle;
		switch (requestCode) {
		case REQUEST_WORK:
			if (intent == null) {
				break;
			}
			bundle = intent.getExtras();
			if (bundle != null) {
				work = (FacebookInfo.Work) bundle.get("work");
				if (work != null
						&& !StringUtils.isEmpty(work.getEmployerName())) {
					workText.setText(UserProfileFragment.getWorkText(work, AccountSettingsActivity.this));
				}
			}

			break;
		case REQUEST_SCHOOL:
			if (intent == null) {
				break;
			}
			bundle = intent.getExtras();
			if (bundle != null) {
				school = (FacebookInfo.School) bundle.get("school");
				if (school != null
						&& !StringUtils.isEmpty(school.getName())) {
					educationText.setText(UserProfileFragment.getSchoolText(school, AccountSettingsActivity.this));
				}
			}

			break;
		case REQUEST_INTEREST:
			if (intent == null) {
				break;
			}
			bundle = intent.getExtras();
			if (bundle != null) {

				// An empty returned list is still kept as the pick, so saving then stores an empty
				// like list.
				likeList = (ArrayList) bundle.get("infoLikes");
				if (likeList != null && likeList.size() != 0) {

					interestText.setVisibility(View.GONE);
					interestFlowGroup.setVisibility(View.VISIBLE);
					interestFlowGroup.removeAllViews();
					for (int i = 0; i < likeList.size(); i++) {

						FlowGroupView.addTagView(AccountSettingsActivity.this,
								((FacebookInfo.Like)likeList.get(i)).getName(),
								interestFlowGroup);
					}

				} else {
					// With no new interests, the flow group stays visible with the tags it already
					// shows if the profile had likes; otherwise the placeholder returns.
					if (likes != null && likes.size() != 0) {
						interestText.setVisibility(View.GONE);
						interestFlowGroup.setVisibility(View.VISIBLE);
					} else {
						interestText.setVisibility(View.VISIBLE);
						interestFlowGroup.setVisibility(View.GONE);
					}
				}

			}


			break;
		}




	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	/**
	 * The event is triggered when the back key is pressed. To eliminate the
	 * dialog
	 */
	@Override
	public void onBackPressed() {
		AppUtils.dismissDialog();
		super.onBackPressed();

	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

	}

	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {

		super.onSaveInstanceState(savedInstanceState);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Hanle for key down
	 * 
	 * @param keyCode
	 *            :the pressed key's code value
	 * @param event
	 * 
	 * @return if the event is handled
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumes the first back key press and finishes with the push_right_out exit; repeated
		// key events go to super.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {

			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			finish();
			overridePendingTransition(R.anim.push_not_move, R.anim.push_right_out);
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	
	/**
	 * Called with the crop screen's result. On success the cropped image is copied into the app
	 * temp directory under a name built from the uid and 480 by 480, and its size is recorded.
	 * UploadPictureThread is then started with HeadPicResultHandler, and the file becomes the only
	 * entry in uploadFiles.
	 */
	@Override
	protected void onCropResult(int resultCode, Intent result) {
		// Any result other than OK or RESULT_ERROR, such as a cancel, changes nothing.
		if (resultCode == RESULT_OK) {
			LogHelper.logError("free",
					"result " + com.soundcloud.android.crop.Crop.getOutput(result).toString());
			headPicHandler = new HeadPicResultHandler();
			UploadFileInfo info = new UploadFileInfo();
			String name = AppUtils.buildPhotoNameBySize(
					addressBookDoc.getCurrentContact().getUid(), 480, 480);
			String photoName = name + ".jpg";
			InputStream is = null;
			OutputStream os = null;

			// Any failure while creating or copying the file reports a failed head picture and
			// returns before an upload starts; finally still closes both streams.
			try {
				File file = new File(AppApplication.getInstance(getApplicationContext()).getTempDirectory()
						.getAbsoluteFile(), photoName);
				info.setTitle(name);
				info.setFileName(photoName);
				info.setPath(file.getAbsolutePath());

				os = new BufferedOutputStream(new FileOutputStream(file),
						32768);
				is = new FileInputStream(new File(new URI(com.soundcloud.android.crop.Crop
						.getOutput(result).toString())));

				com.nostra13.universalimageloader.utils.IoUtils.copyStream(is, os, null);
			} catch (Exception e) {
				e.printStackTrace();
				ToastUtils.showToast(AccountSettingsActivity.this,
						getString(R.string.set_headpic_fail));
				return;
			} finally {
				com.nostra13.universalimageloader.utils.IoUtils.closeSilently(os);
				com.nostra13.universalimageloader.utils.IoUtils.readAndCloseStream(is);
			}

			File copied = new File(info.getPath());
			// The size is the copied file's length in bytes, cast to int.
			info.setSize((int) copied.length());
			uploadThread = new UploadPictureThread(copied.getAbsolutePath(),
					name,
					headPicHandler);
			uploadThread.start();

			// Filling uploadFiles after start is enough, because headPicHandler was created on
			// this thread and handles its message only after this method returns.
			uploadFiles.clear();
			uploadFiles.add(info);
			AppUtils.showProgressDialog("",
					getString(R.string.set_headpic),
					AccountSettingsActivity.this);
		} else if (resultCode == com.soundcloud.android.crop.Crop.RESULT_ERROR) {
			// crop failed
			Toast.makeText(AccountSettingsActivity.this,
					com.soundcloud.android.crop.Crop.getError(result).getMessage(),
					Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * Swaps the full none text of the sync screens for its short form, ignoring case; null, empty
	 * and any other text come back unchanged.
	 */
	public static String simplifyNoneText(String original, Context context) {
		if (!StringUtils.isEmpty(original)
				&& original.equalsIgnoreCase(context.getResources().getString(
						R.string.facebook_sync_item_none))) {
			return context.getResources().getString(
					R.string.facebook_sync_item_none_simple);
		}

		return original;
	}


	/**
	 * Only a permanent denial opens the settings dialog with SETTINGS_REQUEST; after a plain
	 * denial nothing happens, and tapping the picture asks again.
	 */
	@Override
	public void onPermissionsDenied(int requestCode, List<String> perms) {
		// Some permissions have been denied
		if (pub.devrel.easypermissions.EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
			new pub.devrel.easypermissions.AppSettingsDialog.Builder(this, getString(R.string.rationale_ask_again))
					.setTitle(getString(R.string.title_settings_dialog))
					.setPositiveButton(getString(R.string.setting))
					.setNegativeButton(getString(R.string.str_common_cancel), null /* click listener */)
					.setRequestCode(SETTINGS_REQUEST)
					.build()
					.show();
		}
	}

	@Override
	public void onPermissionsGranted(int requestCode, List<String> perms) {
		// Once the camera request is granted, opens the same lazily created choice dialog that
		// showPhotoPicker uses.
		if (CAMERA_PERMISSION_REQUEST == requestCode)
		{
			if (photoChoiceDialog == null) {
				photoChoiceDialog = new ActionDialog(this, new PhotoOptionClickListener());
			}
			photoChoiceDialog.show();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Hands the outcome to EasyPermissions, which calls onPermissionsGranted or
		// onPermissionsDenied and the @AfterPermissionGranted method.
		pub.devrel.easypermissions.EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
	}
	/**
	 * Shows the picture source dialog when the camera permission is held; otherwise it asks with a
	 * rationale and returns, and the granted callback opens the dialog later.
	 */
	@pub.devrel.easypermissions.AfterPermissionGranted(CAMERA_PERMISSION_REQUEST)
	public void showPhotoPicker() {
		Context ctx = getApplicationContext();
		if (pub.devrel.easypermissions.EasyPermissions.hasPermissions(ctx, new String[]{Manifest.permission.CAMERA})) {
			if (photoChoiceDialog == null) {
				photoChoiceDialog = new ActionDialog(this, new PhotoOptionClickListener());
			}
			photoChoiceDialog.show();
		} else {
			pub.devrel.easypermissions.EasyPermissions.requestPermissions(this, getString(R.string.rationale_camera), CAMERA_PERMISSION_REQUEST, new String[]{Manifest.permission.CAMERA});
		}
	}
	/**
	 * Handles buttons of both photoChoiceDialog and retryDialog. It closes whichever is showing,
	 * then starts the gallery or camera crop flow, both of which need mounted external storage, or
	 * retries the save.
	 */
	class PhotoOptionClickListener implements android.view.View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (photoChoiceDialog != null && photoChoiceDialog.isShowing()) {
				photoChoiceDialog.dismiss();
			}

			if (retryDialog != null && retryDialog.isShowing()) {
				retryDialog.dismiss();
			}
			switch (v.getId()) {
			case R.id.from_gallery_button:
				if (StorageUtils.isExternalStorageMounted()) {
					com.soundcloud.android.crop.Crop.pickImage(AccountSettingsActivity.this);
				} else {
					ToastUtils.showToast(
							AccountSettingsActivity.this,
							getResources().getString(R.string.no_sdcard));
				}
				break;

			case R.id.take_photo_button:
				if (StorageUtils.isExternalStorageMounted()) {
					try {
						// The camera writes to cropped_cache.jpg in the temp directory; an
						// exception is only printed, leaving the dialog closed with no message.
						com.soundcloud.android.crop.Crop.takePicture(AccountSettingsActivity.this,
								new File(AppApplication.getInstance(getApplicationContext()).getTempDirectory()
										.getAbsoluteFile(), "cropped_cache.jpg"));
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					ToastUtils.showToast(
							AccountSettingsActivity.this,
							getResources().getString(R.string.no_sdcard));
				}
				break;

			case R.id.try_again_button:
				// Retry rebuilds editedContact from the current form, so edits made since the
				// failed save are included.
				saveProfile();
				break;
			default:
				break;
			}
		}
	}

}
