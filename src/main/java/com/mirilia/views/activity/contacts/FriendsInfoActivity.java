/*
 * Shows one contact's profile in an embedded UserProfileFragment, with two actions below it: open
 * a chat with the contact, or delete them as a friend. The contact comes from the launching
 * intent. When the shared AddressBookDoc holds a contact for the given id, that copy replaces it.
 * Both actions pass the same blocking checks before they act. Deleting goes through a confirmation
 * dialog, a CheckIdsTask and DeleteFriendHandler, which on success removes the contact from memory
 * and the local database and closes the screen.
 */
package com.mirilia.views.activity.contacts;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mirilia.activity.R;
import com.mirilia.application.AppApplication;
import com.mirilia.application.MiriliaApplication;
import com.mirilia.model.contacts.Contact;
import com.mirilia.provider.ContactDbService;
import com.mirilia.utils.AppUtils;
import com.mirilia.utils.log.LogObj;
import com.mirilia.utils.log.LogReporter;
import com.mirilia.views.activity.base.BaseCropFragmentActivity;
import com.mirilia.views.common.dialog.ConfirmDialog2;
import com.mirilia.views.common.dialog.FriendListAdapter;
import com.mirilia.views.common.listeners.MessageStarter;
import com.mirilia.views.common.util.ToastUtils;
import com.mirilia.views.custom_views.BlackListChecker;
import com.mirilia.views.fragments.UserProfileFragment;
import com.mirilia.webservice.task.AddressBookDoc;
import com.mirilia.webservice.task.CheckIdsTask;

public class FriendsInfoActivity extends BaseCropFragmentActivity {
	protected UserProfileFragment        contactFragment;
	protected ImageView                  friendOpImageView;
	protected TextView                   friendOpTextView;
	/**
	 * Shared address book taken from the application in onCreate; it supplies the current user's
	 * uid, the contact lookup and the removal on delete.
	 */
	protected AddressBookDoc             addressBookDoc    = null;
	/**
	 * Value of the "id" extra; used as the lookup key into addressBookDoc, as the target uid in
	 * the chat log entry and as the single id sent to CheckIdsTask.
	 */
	protected int                        contactId         = 0;
    private LinearLayout                 sendMessageLayout;
    private LinearLayout                 friendOpLayout;
    protected FriendListAdapter		     friendListAdapter;
    protected Contact                    contact;
    protected long                       friendId;
    /**
     * Kept in a field so the OK and ignore listeners created in showDeleteFriendDialog can dismiss
     * the same dialog.
     */
    private ConfirmDialog2               confirmDialog;
    
    @Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.friend_info_activity);
       
        sendMessageLayout = (LinearLayout)findViewById(R.id.sendmessage_lay);
        friendOpLayout    = (LinearLayout)findViewById(R.id.friendop_lay);
        friendOpImageView = (ImageView)findViewById(R.id.friendop_imageview);
        friendOpTextView  = (TextView)findViewById(R.id.friendop_textview);
        
        sendMessageLayout.setOnClickListener(clickListener);
        friendOpLayout.setOnClickListener(clickListener);

        addressBookDoc = AppApplication.getInstance(this).getAddressBookDoc();
        Bundle bundle  = getIntent().getExtras();
        contact        = (Contact) bundle.getSerializable("contact");
        contactId      = bundle.getInt("id");

        // The address book copy wins over the serialized one when present, so later name edits and
        // the removal act on the object it holds.
        if (addressBookDoc.getContactByUid(contactId) != null) {
			contact = addressBookDoc.getContactByUid(contactId);
		}

        // When neither source yields a contact there is nothing to show, so the screen closes with
        // the same slide-right animation as the back key.
        if (contact == null) {
        	finish();
    		overridePendingTransition(R.anim.push_not_move, R.anim.push_right_out);
		} else {
			
			friendId = contact.getFriendId();
	        contactFragment = new UserProfileFragment();
	        
			if (contact != null) {
				contactFragment.setUser(contact, contact.getUid(), true);
				contactFragment.setListener(new UserProfileFragment.ProfileListener() {
					@Override
					public void onContactChanged(Contact contact) {
						// Keeps this activity's contact in step with name edits made in the
						// profile, so the delete dialog built later shows the current final name.
						FriendsInfoActivity.this.contact.setFinalName(contact.getFinalName());
					}

					@Override
					public void onCountChanged(int statusCode) {
						// A status of 0 means the account is banned
						if (statusCode == 0) {
							Toast.makeText(FriendsInfoActivity.this, R.string.account_banned, Toast.LENGTH_LONG)
														.show();
							sendMessageLayout.setVisibility(View.GONE);
							friendOpLayout.setVisibility(View.GONE);
						}

					}
				});
			}
	
	        // The profile fills ll_body; replace swaps out any fragment already there.
	        FragmentManager fragmentManager = getSupportFragmentManager();
	        FragmentTransaction transaction = fragmentManager.beginTransaction();
	        transaction.replace(R.id.ll_body, contactFragment);
	        transaction.commit();
		}
    }
    
    /**
     * Both actions run the same two gates in order: the BlackListChecker result, then
     * MiriliaApplication.hasBlocked. Either gate ends the click. Only the second shows a toast
     * here.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			switch (v.getId()) {
			
				case R.id.sendmessage_lay: {
					
					BlackListChecker blackListChecker = new BlackListChecker(addressBookDoc.getCurrentUid(),
															contact.getUid(), FriendsInfoActivity.this);
					if (blackListChecker.isBlocked()) {
						break;
					}
					
					if (MiriliaApplication.hasBlocked(contact.getUid())) {
						ToastUtils.showToast(FriendsInfoActivity.this, getString(com.mirilia.activity.R.string.friend_beblock));
						break;
					}
					
					// Start and end are both the click time and the duration is 0, so the entry
					// marks a single moment rather than a span.
					long clickTime = System.currentTimeMillis();
					LogObj.LogDetail detail = new LogObj.LogDetail();
					detail.setActid(51);
					detail.setUid(addressBookDoc.getCurrentUid());
					detail.setTuid(contactId);
					detail.setStartTime(clickTime);
					detail.setEtm(clickTime);
					detail.setTtm(0L);
					detail.setStatus(1);
					LogReporter.report(FriendsInfoActivity.this, detail);
					
					boolean fromFriendsInfo = true;
					// A contact whose utp is 3 opens the chat with fromFriendsInfo false; every
					// other value passes true.
					if (contact.getUtp() == 3) {
						fromFriendsInfo = false;
					}

					MessageStarter messageStarter = new MessageStarter(FriendsInfoActivity.this, String.valueOf(contact.getUid()),
												contact.getFinalName(), contact.getHeadPic(), fromFriendsInfo);
					messageStarter.onClick(v);
					
					break;
				}
				
				case R.id.friendop_lay: {
					
					BlackListChecker deleteFriendBlackListChecker = new BlackListChecker(addressBookDoc.getCurrentUid(),
												contact.getUid(), FriendsInfoActivity.this);
					if (deleteFriendBlackListChecker.isBlocked()) {
						break;
					}
					
					if (MiriliaApplication.hasBlocked(contact.getUid())) {
						ToastUtils.showToast(FriendsInfoActivity.this, getString(com.mirilia.activity.R.string.friend_beblock));
						break;
					}
					
					showDeleteFriendDialog();
					
					break;
				}
			}
		}
	};
    
	/**
	 * Builds the delete confirmation with the contact's current final name in the message: the
	 * del_friend_toast text, a space, the name, then " ?". OK starts the deletion; ignore only
	 * dismisses.
	 */
	protected void showDeleteFriendDialog() {
		String dialogTitle   = getString(R.string.del_friend_title);
		String dialogMessage = getString(R.string.del_friend_toast) + " " + contact.getFinalName() + " ?";
		String ok            = getResources().getString(R.string.ok);
		confirmDialog = new ConfirmDialog2(this, dialogTitle, dialogMessage, false, false);
		confirmDialog.setOkButton(ok, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				confirmDialog.dismiss();
				// When this activity runs inside a parent activity, the progress dialog is
				// attached to the parent instead.
				Activity context = getParent() == null ? FriendsInfoActivity.this : getParent();
				AppUtils.showProgressDialog("", getString(R.string.saveinfo), context);
				// CheckIdsTask takes an array, here holding only this contact's id; its outcome
				// arrives in a new DeleteFriendHandler on the main thread.
				int[] ids = { contactId };
				CheckIdsTask task = new CheckIdsTask(addressBookDoc.getCurrentUid(), ids, new DeleteFriendHandler());
				task.start();
				
				LogObj.LogDetail detail = new LogObj.LogDetail();
				detail.setStatus(1);
				detail.setUid(addressBookDoc.getCurrentUid());
				detail.setTuid(contact.getUid());
				detail.setTtm(0L);
				detail.setStartTime(System.currentTimeMillis());
				detail.setEtm(System.currentTimeMillis());
				detail.setActid(75);
				LogReporter.report(FriendsInfoActivity.this, detail);
			}
		});
		String ignore = getResources().getString(R.string.str_common_ignore);
		confirmDialog.setCancelButton(ignore, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				confirmDialog.dismiss();
			}
		});
	}
    
    /**
     * what 0 shows a failure toast. what 1 removes the contact from the address book and from the
     * current user's contact database, then closes the screen. The progress dialog is dismissed
     * for every what value, unknown ones included.
     */
    private class DeleteFriendHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
				case 0:
					ToastUtils.showToast(FriendsInfoActivity.this, getResources().getString(R.string.del_friend_failure));
					break;
	
				case 1:
					addressBookDoc.removeContact(contact, false);
					ContactDbService db = ContactDbService.getInstance(addressBookDoc.getCurrentUid(), AppApplication.getInstance(FriendsInfoActivity.this));
					db.deleteContact(contact.getUid());
					finish();
					break;
			}
			AppUtils.dismissDialog();
		}
	}

	/**
	 * Leaves with the slide-right animation used elsewhere on this screen.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
		overridePendingTransition(R.anim.push_not_move, R.anim.push_right_out);
	}

	/**
	 * Empty: crop results are not acted on in this activity.
	 */
	@Override
	protected void onCropResult(int callCode, Intent extra) {
		
	}
}
