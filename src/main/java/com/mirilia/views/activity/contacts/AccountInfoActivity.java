/*
 * Shows the signed-in user's own profile in a UserProfileFragment and turns a cropped photo into a
 * new head picture. After cropping, the image is copied to a temp file and uploaded on an
 * UploadPictureThread. Its result reaches HeadPicUploadHandler, which posts a "head" feed through
 * FeedUploadTask and hands off to HeadPicFeedHandler. That last handler stores the new picture on
 * the contact, saves it and refreshes the fragment. A second chain, BackgroundUploadHandler then
 * StringCallTask then BackgroundFeedHandler, saves a background image the same way. Every handler
 * reads msg.what 0 as failure and 1 as success, and all stages share the inherited uploadFiles
 * list and the contact field.
 */
package com.mirilia.views.activity.contacts;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.widget.Toast;

import com.nostra13.universalimageloader.utils.IoUtils;
import com.mirilia.activity.R;
import com.mirilia.application.AppApplication;
import com.mirilia.constant.CSConstants;
import com.mirilia.model.contacts.Contact;
import com.mirilia.model.feed.Feed;
import com.mirilia.model.feed.UploadFileInfo;
import com.mirilia.model.location.LocationPoint;
import com.mirilia.provider.ContactDbService;
import com.mirilia.provider.DBContact;
import com.mirilia.provider.LocationDbService;
import com.mirilia.utils.ContactNameHelper;
import com.mirilia.utils.ImageDisplayUtils;
import com.mirilia.utils.AppUtils;
import com.mirilia.utils.ValidationUtils;
import com.mirilia.utils.log.LogHelper;
import com.mirilia.utils.text.StringUtils;
import com.mirilia.views.activity.base.BaseCropFragmentActivity;
import com.mirilia.views.common.util.ToastUtils;
import com.mirilia.views.fragments.UserProfileFragment;
import com.mirilia.webservice.task.AddressBookDoc;
import com.mirilia.webservice.task.FeedUploadTask;
import com.mirilia.webservice.task.StringCallTask;
import com.mirilia.webservice.task.UploadPictureThread;
import com.soundcloud.android.crop.Crop;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

/**
 * The current contact and the address book document are read once in onCreate, and every upload
 * handler changes that same contact object in place.
 */
public class AccountInfoActivity extends BaseCropFragmentActivity {
    //profile fragement
    protected Contact contact;
    /**
     * Kept so the feed handlers can push the updated contact into it and redraw the head image and
     * feed list.
     */
    private UserProfileFragment contactFragment;
    /**
     * Each handler field is given a new instance just before the task that posts to it is started.
     */
    private HeadPicUploadHandler headPicUploadHandler;
    private BackgroundUploadHandler backgroundUploadHandler;
    private BackgroundFeedHandler backgroundFeedHandler;
    private HeadPicFeedHandler headPicFeedHandler;
    //data
    protected AddressBookDoc addressBookDoc = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_info_activity);
        // The address book document is shared through the application object, and without it
        // nothing on this screen can be shown.
        addressBookDoc = AppApplication.getInstance(this).getAddressBookDoc();
        if (addressBookDoc == null) {
            finish();
            // Returning here stops the fragment from being built with a null document after finish
            // has been called.
            return;
        } else {
            contact = addressBookDoc.getCurrentContact();
        }

        contactFragment = new UserProfileFragment();
        // A null current contact still gets an empty fragment, just without a user set on it.
        if (contact != null)
            contactFragment.setUser(contact, contact.getUid(), true);
        android.support.v4.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Replace rather than add, so the profile fragment is the only child of ll_body.
        transaction.replace(R.id.ll_body, contactFragment);
        transaction.commit();

    }

    @Override
    protected void onCropResult(int resultCode, Intent intent) {
        // Only a successful crop starts an upload; RESULT_ERROR shows the crop library's message,
        // and any other code, such as a cancel, does nothing.
        if (resultCode == RESULT_OK) {
            LogHelper.logError("free", "result " + Crop.getOutput(intent).toString());

            headPicUploadHandler = new HeadPicUploadHandler();
            UploadFileInfo uploadFileInfo = new UploadFileInfo();
            // The upload name comes from the user's uid and the 480 by 480 size; ".jpg" is added
            // to it below to give the local file name.
            String imagePathName = AppUtils.buildPhotoNameBySize(addressBookDoc.getCurrentContact().getUid(), 480, 480);
            String fileName = imagePathName + ".jpg";
            FileInputStream in = null;
            try {
                // The cropped copy goes in the app's temp directory and is deleted once the upload
                // handler reports success.
                File file = new File(AppApplication.getInstance(getApplicationContext()).getTempDirectory().getAbsoluteFile(), fileName);
                uploadFileInfo.setTitle(imagePathName);
                uploadFileInfo.setFileName(fileName);
                uploadFileInfo.setPath(file.getAbsolutePath());

                //裁剪本地保存用的文件
                BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(file), 32 * 1024); //32Kb 的缓冲
                // The inner finally closes the output stream even when the copy fails, while the
                // input stream is closed by the outer finally.
                try {
                    // File(URI) accepts only a "file:" URI. Any other crop output throws, and the
                    // catch below reports it and stops.
                    File temp = new File(new URI(Crop.getOutput(intent).toString()));
                    in = new FileInputStream(temp);

                    // The copy goes through the 32 * 1024 = 32768 byte buffer of out, with no
                    // progress listener.
                    IoUtils.copyStream(in, out, null);
                } finally {
                    IoUtils.closeSilently(out);
                }
                // The length is read only after out has been closed, so the buffered bytes are
                // flushed to disk and counted.
                uploadFileInfo.setSize((int) file.length());

                //网络发送线程
                UploadPictureThread upThread = new UploadPictureThread(file.getAbsolutePath(), imagePathName, headPicUploadHandler);
                // The thread reports back through headPicUploadHandler, which runs on the main
                // thread.
                upThread.start();
            } catch (Exception e) {
                // On any failure the method returns before uploadFiles is touched and before a
                // progress dialog is shown.
                e.printStackTrace();
                ToastUtils.showToast(AccountInfoActivity.this, getString(R.string.set_headpic_fail));
                return;
            } finally {
                IoUtils.closeSilently(in);
            }
            // uploadFiles is reset to hold exactly this one file, because every handler later
            // reads index 0.
            uploadFiles.clear();
            uploadFiles.add(uploadFileInfo);
            // The dialog opened here is dismissed by whichever upload handler receives the result.
            AppUtils.showProgressDialog("", getString(R.string.set_headpic), this);
        } else if (resultCode == Crop.RESULT_ERROR) {
            // Crop.getError extracts the error the crop screen stored in the result intent.
            Toast.makeText(this, Crop.getError(intent).getMessage(), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Background chain step one: after the image upload succeeds, it deletes the local copy and
     * sends the file name to StringCallTask.
     */
    private class BackgroundUploadHandler extends Handler {
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 0://上传背景图失败
                    AppUtils.dismissDialog();
                    ToastUtils.showToast(AccountInfoActivity.this, getString(R.string.set_background_fail));
                    break;
                case 1: //图片上传成功
                    AppUtils.dismissDialog();
                    // If uploadFiles was emptied in the meantime, the step stops with a failure
                    // toast instead of reading index 0.
                    if (uploadFiles == null || uploadFiles.size() == 0) {
                        ToastUtils.showToast(AccountInfoActivity.this, getString(R.string.set_background_fail));
                        return;
                    }
                    AppUtils.showProgressDialog("", getString(R.string.saveinfo), AccountInfoActivity.this);
                    // The file has already been uploaded, so the local temp copy is removed before
                    // the next call.
                    File file = new File(uploadFiles.get(0).getPath());
                    if (file.exists()) {
                        file.delete();
                    }
                    backgroundFeedHandler = new BackgroundFeedHandler();
                    // The uploaded file name is sent for the current uid, and the reply goes to
                    // backgroundFeedHandler.
                    StringCallTask task = new StringCallTask(addressBookDoc.getCurrentUid(), uploadFiles.get(0).getFileName(), backgroundFeedHandler);
                    task.start();

                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Background chain step two: on success it stores the uploaded name as the contact's
     * background, then saves and redraws the profile.
     */
    private class BackgroundFeedHandler extends Handler {
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 0:
                    AppUtils.dismissDialog();
                    ToastUtils.showToast(AccountInfoActivity.this, getString(R.string.set_headpic_fail));
                    break;
                case 1:
                    AppUtils.dismissDialog();
                    if (uploadFiles == null || uploadFiles.size() == 0) {
                        ToastUtils.showToast(AccountInfoActivity.this, getString(R.string.set_headpic_fail));
                        return;
                    }
                    // The file name, not a full path, is what is stored on the contact.
                    contact.setBackGround(uploadFiles.get(0).getFileName());
                    addressBookDoc.setCurrentContact(contact);
                    CSConstants.contact = contact;
                    // The contact is written to the local database under the current uid and also
                    // published in CSConstants.contact, so every holder sees the same object.
                    ContactDbService.getInstance(addressBookDoc.getCurrentUid(), AppApplication.getInstance(AccountInfoActivity.this)).saveSelfContact(new DBContact(0, contact));
                    addressBookDoc.notifyDataChanged();
                    contactFragment.setUser(contact, contact.getUid(), true);
                    contactFragment.refreshUserInfo();
                    contactFragment.refreshInfoItems();
                default:
                    break;
            }
        }
    }

    /**
     * Head picture chain step one: after the image upload succeeds, it posts a "head" feed
     * carrying that image so the change appears in the feed list.
     */
    private class HeadPicUploadHandler extends Handler {
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 0://上传头像失败
                    AppUtils.dismissDialog();
                    ToastUtils.showToast(AccountInfoActivity.this, getString(R.string.set_headpic_fail));
                    break;
                case 1: //图片上传成功
                    AppUtils.dismissDialog();
                    if (uploadFiles == null || uploadFiles.size() == 0) {
                        ToastUtils.showToast(AccountInfoActivity.this, getString(R.string.set_headpic_fail));
                        return;
                    }
                    // A second dialog is opened for the feed post and dismissed only by
                    // HeadPicFeedHandler.
                    AppUtils.showProgressDialog("", getString(R.string.saveinfo), AccountInfoActivity.this);
                    File file = new File(uploadFiles.get(0).getPath());
                    if (file.exists()) {
                        file.delete();
                    }
                    headPicFeedHandler = new HeadPicFeedHandler();
                    Feed feed = new Feed();
                    feed.setUid(contact.getUid());
                    feed.setUserId(contact.getUserId());
                    feed.setContent(getString(R.string.change_head));
                    feed.setType("head");
                    // Location is added only when the stored GPS point has a non-empty name, for
                    // example latitude 31.2, longitude 121.5 and name "Park" give
                    // "31.2###121.5###Park".
                    LocationPoint point = LocationDbService.getInstance(AccountInfoActivity.this).getGpsLocation();
                    if (point != null) {
                        if (!StringUtils.isEmpty((CharSequence) point.getName())) {
                            StringBuilder sb = new StringBuilder();
                            sb.append(point.getLatitude()).append("###").append(point.getLongitude()).append("###").append(point.getName());
                            feed.setLocation(sb.toString());
                            feed.setAddress(point.getAddress());
                        }
                    }
                    List<String> images = new ArrayList<String>();
                    // The feed carries the uploaded file name as its only image.
                    images.add(uploadFiles.get(0).getFileName());
                    if (!ValidationUtils.isEmpty(images)) {
                        feed.setImages(images);
                    }
                    //发送头像
                    FeedUploadTask videofileuploadtask = new FeedUploadTask(uploadFiles.get(0).getFileName(), feed, getResources().getString(R.string.date_ymd_hms), headPicFeedHandler);
                    // The format string from R.string.date_ymd_hms is passed to the task together
                    // with the feed, and the result goes to headPicFeedHandler.
                    videofileuploadtask.start();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Head picture chain step two: on success it updates the contact's head picture, saves it and
     * redraws the head image and the feed list.
     */
    private class HeadPicFeedHandler extends Handler {
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 0://发送动态失败
                    ToastUtils.showToast(AccountInfoActivity.this, getString(R.string.set_headpic_fail));
                    break;
                case 1: //动态发送成功
                    // The broadcast tells any open feed list to reload so the new "head" feed
                    // shows up.
                    sendBroadcast(new Intent("android.intent.action.refreshFeedList"));
                    if (uploadFiles != null && uploadFiles.size() != 0) {
                        // The new name becomes the current head picture and is also added to the
                        // contact's head picture list.
                        contact.setHeadPic(uploadFiles.get(0).getFileName());
                        contact.addHeadPicToList(uploadFiles.get(0).getFileName());
                    }
                    contact.setInitialization(1);
                    // The display name is worked out again from the updated contact before it is
                    // saved.
                    contact.setFinalName(ContactNameHelper.getDisplayName(contact, false));
                    addressBookDoc.setCurrentContact(contact);
                    CSConstants.contact = contact;
                    // Saved and shared the same way as in BackgroundFeedHandler, so the database
                    // and CSConstants.contact stay in step with the fragment.
                    ContactDbService.getInstance(addressBookDoc.getCurrentUid(), AppApplication.getInstance(AccountInfoActivity.this)).saveSelfContact(new DBContact(0, contact));
                    addressBookDoc.notifyDataChanged();
                    contactFragment.setUser(contact, contact.getUid(), true);
                    // Gender 1 picks the girl default image options, and any other value picks the
                    // general default head options.
                    if (contact.getGender() == 1) {
                        imageLoader.displayImage(contact.getHeadPicUrlPath(), contactFragment.headImage, ImageDisplayUtils.girlHeadDefaultOptions);
                    } else {
                        imageLoader.displayImage(contact.getHeadPicUrlPath(), contactFragment.headImage, ImageDisplayUtils.defaultHeadOptions);
                    }
                    contactFragment.feedAdapter.notifyDataSetChanged();
                default:
                    break;
            }
            // Unlike the other handlers, this one dismisses the dialog after the switch, so it
            // closes for success, failure and unknown codes alike.
            AppUtils.dismissDialog();
        }
    }
}
