/*
 * Opens the profile screen that fits a user id. The signed-in user gets the account page, and a
 * confirmed friend found in the address book gets the friend page. Anyone else gets a stranger
 * page built from the name, head picture and gender passed in. setUtp and setFrom must be called
 * before openContactPage for their values to be used. A nested confirm dialog sends a one-contact
 * allow-feed update on a SyncContactsThread, and ResultHandler then stores the returned contact,
 * expires its recommendation entry and, for friends, drops stranger feeds and starts a feed sync.
 */
package com.mirilia.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.mirilia.activity.R;
import com.mirilia.application.AppApplication;
import com.mirilia.model.contacts.Contact;
import com.mirilia.model.jsonentity.ContactRange;
import com.mirilia.provider.ContactDbService;
import com.mirilia.provider.DBContact;
import com.mirilia.provider.RecommendDbService;
import com.mirilia.provider.StrangerFeedDBService;
import com.mirilia.views.activity.contacts.AccountInfoActivity;
import com.mirilia.views.activity.contacts.ContactsInfoActivity;
import com.mirilia.views.activity.contacts.FriendsInfoActivity;
import com.mirilia.views.common.dialog.CommonDialog;
import com.mirilia.views.common.util.ToastUtils;
import com.mirilia.webservice.task.AddressBookDoc;
import com.mirilia.webservice.task.SyncContactsThread;

import java.util.ArrayList;
import java.util.List;

public class ContactOpener {

	private int userId;
	private Activity activity;
	private AddressBookDoc addressBookDoc;
	/**
	 * -444 means "no override": openContactPage copies utp onto the contact only when the value
	 * differs from this.
	 */
	private int utp = -444;
	private String headPic;
	private String name = "****";
	/**
	 * Stays -1 when the four-argument constructor is used.
	 */
	private int gender = -1;
	/**
	 * Passed unchanged as the "from" extra to the friend and stranger pages, and is 0 until
	 * setFrom is called.
	 */
	private int from ;//从 那里进入好友详情页面

	public ContactOpener(Activity activity, int userId, String name, String headPic) {
		super();
		this.userId = userId;
		this.activity = activity;
		// The address book is resolved once here. openContactPage and ResultHandler both read this
		// same instance.
		this.addressBookDoc = AppApplication.getInstance(activity).getAddressBookDoc();
		this.name = name;
		this.headPic = headPic;
	}

	public ContactOpener(Activity activity, int userId, String name, String headPic, int gender) {
		super();
		this.userId = userId;
		this.activity = activity;
		this.addressBookDoc = AppApplication.getInstance(activity).getAddressBookDoc();
		this.name = name;
		this.headPic = headPic;
		this.gender = gender;
	}

	public void setUtp(int utp) {
		this.utp = utp;
	}

	public void openContactPage() {
		// The own-id check comes first, so the signed-in user never reaches the contact lookup.
		if (addressBookDoc.isCurrentUid(this.userId)) {
			Intent i = new Intent(activity, AccountInfoActivity.class);
			this.activity.startActivity(i);
			// When this activity is embedded in a parent activity, the slide-in transition is set
			// on the parent instead.
			if (activity.getParent() != null) {
				activity.getParent().overridePendingTransition(R.anim.push_left_in, R.anim.push_not_move);
			} else {
				activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_not_move);
			}
		} else {
			Contact c = addressBookDoc.getContactByUid((long) this.userId);

			// A contact that is found but is not a confirmed friend takes the stranger branch,
			// just like one that is not found.
			if (c != null && c.isSureFriend()) {// 是好友
				if (utp != -444) {// 需要重置对方的utp
					c.setUtp(this.utp);
				}
 
				Intent i = new Intent(activity, FriendsInfoActivity.class);
				i.putExtra("id", c.getUid());
				i.putExtra("isStranger", false);
				i.putExtra("from", from);

				this.activity.startActivity(i);
				if (activity.getParent() != null) {
					activity.getParent().overridePendingTransition(R.anim.push_left_in, R.anim.push_not_move);
				} else {
					activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_not_move);
				}
			} else {
				// The stranger page receives a Contact object rather than looking one up, so one
				// is built here from the constructor data.
				Contact crtC = new Contact();
				crtC.setUid(this.userId);
				crtC.setHeadPic(this.headPic);
				crtC.setFinalName(this.name);
				crtC.setGender(gender);
				if (utp != -444) {// 需要重置对方的utp
					crtC.setUtp(this.utp);
				}
				Intent it = new Intent(activity, ContactsInfoActivity.class);
				Bundle b = new Bundle();
				b.putSerializable("id", crtC.getUid());
				b.putSerializable("contact", crtC);
				b.putString("name", this.name);
				b.putString("headpic", this.headPic);
				b.putBoolean("isStranger", true);
				// "from" goes on the intent directly while the other values go in the bundle.
				// putExtras merges the bundle into the same extras, so the page reads every key
				// the same way.
				it.putExtra("from", from);

				it.putExtras(b);
				this.activity.startActivity(it);
				if (activity.getParent() != null) {
					activity.getParent().overridePendingTransition(R.anim.push_left_in, R.anim.push_not_move);
				} else {
					activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_not_move);
				}
			}
		}
	}

	public int getFrom() {
		return from;
	}

	public void setFrom(int from) {
		this.from = from;
	}

	/**
	 * The no-argument Handler binds to the looper of the thread that creates it, which is the
	 * dialog's confirm thread. A message with what 1 carries a ContactRange and what 0 means
	 * failure.
	 */
	private class ResultHandler extends Handler {

		public ResultHandler() {
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					ContactRange range = (ContactRange) msg.obj;

					final ContactDbService cdb = ContactDbService.getInstance(addressBookDoc.getCurrentUid(), AppApplication.getInstance(activity.getApplicationContext()));

					List<Contact> crList = range.getContacts();
					if (crList != null) {
						// Only the first returned contact is used. A non-null but empty list
						// throws IndexOutOfBoundsException here.
						Contact tmp_c = crList.get(0);

						Contact c = addressBookDoc.addContact(tmp_c, true, true);

						// A null result from addContact skips the database write, the
						// recommendation expiry and the feed work.
						if (c != null) {
							// 保存到数据库
							if (!cdb.hasNormalContact(c.getUid())) {// 没找到
								cdb.saveContact(new DBContact(c.getUid(), c));
							} else {
								cdb.updateContact(new DBContact(c.getUid(), c));
							}
							RecommendDbService.getInstance(addressBookDoc.getCurrentUid(), activity).expireByUserId(c.getUserId());
							if (c.isSureFriend()) {
								// 删除陌生人动态
								StrangerFeedDBService.getInstance(addressBookDoc.getCurrentUid(), AppApplication.getInstance(AppApplication.getInstance(activity.getApplicationContext()))).deleteFeedsByUid(
										c.getUid());

								// 同步添加好友动态
								new FeedSyncStarter(activity, addressBookDoc.getCurrentUid()).startFeedSync();
							}
						}
					}
					break;
				case 0:
					ToastUtils.showToast(activity, activity.getString(R.string.add_friend_fail));
					break;
			}
			// Runs for every message code, including unknown ones, so the progress dialog opened
			// in onConfirm is closed.
			AppUtils.dismissDialog();
		}
	}

	private class AllowFeedDialog extends CommonDialog {

		public AllowFeedDialog(Context context) {
			super(context);
		}

		@Override
		public void onConfirm() {
			dismiss();// 隐藏对话框

			// 显示等待框
			AppUtils.showProgressDialog("", activity.getResources().getString(R.string.saveinfo), activity);
			// The request carries a single partial Contact with only uid and allowFeed set.
			List<Contact> cl = new ArrayList<Contact>();
			Contact c = new Contact();
			c.setAllowFeed(true);
			c.setUid(userId);
			cl.add(c);

			// 调用接口
			ResultHandler handler = new ResultHandler();
			// The thread reports back through the handler, whose result codes are handled in
			// handleMessage.
			SyncContactsThread scthread = new SyncContactsThread(addressBookDoc.getCurrentUid(), "", cl, addressBookDoc, handler);
			scthread.start();
		}

	}
}
