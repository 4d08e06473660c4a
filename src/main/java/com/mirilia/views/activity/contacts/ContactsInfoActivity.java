/*
 * Shows a contact's profile on top of FriendsInfoActivity and drives the add, unfollow and delete
 * actions from its single friend-operation button. onCreate picks the button's label and icon from
 * the inherited contact's state. showDeleteFriendDialog chooses one of three flows from that same
 * state and starts a background task whose reply comes back as a Message to one of the inner
 * Handler classes. Each handler treats what == 0 as failure and what == 1 as success, then brings
 * the in-memory address book, the local contact database and the button into line with the result.
 * The contact, contactId, friendId and startTimeMillis fields are shared between the click code
 * and these handlers.
 */
package com.mirilia.views.activity.contacts;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.mirilia.activity.R;
import com.mirilia.application.AppApplication;
import com.mirilia.model.contacts.Contact;
import com.mirilia.model.jsonentity.ContactRange;
import com.mirilia.provider.ContactDbService;
import com.mirilia.provider.DBContact;
import com.mirilia.provider.RecommendDbService;
import com.mirilia.provider.StrangerFeedDBService;
import com.mirilia.utils.AppUtils;
import com.mirilia.utils.FeedSyncStarter;
import com.mirilia.utils.log.LogObj.LogDetail;
import com.mirilia.utils.log.LogReporter;
import com.mirilia.views.common.dialog.ConfirmDialog2;
import com.mirilia.views.common.util.ToastUtils;
import com.mirilia.views.custom_views.BlackListChecker;
import com.mirilia.webservice.task.CheckIdsTask;
import com.mirilia.webservice.task.SyncContactsThread;

import java.util.ArrayList;
import java.util.List;

/**
 * 联系人详情页面.
 *
 */
public class ContactsInfoActivity extends FriendsInfoActivity {

  /**
   * 添加好友.
   */
  protected AddFriendHandler addFriendHandler;

  /**
   * Creation time in whole seconds since the epoch, narrowed to int.
   */
  private int startTimeSec = (int) (System.currentTimeMillis() / 1000);

  /**
   * Start of the current add-friend request. It is reset just before SyncContactsThread starts so
   * AddFriendHandler can log the round trip. For example, a start of 1000 ms and a reply at 1450
   * ms give a ttm of 450.
   */
  long startTimeMillis = System.currentTimeMillis();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // For a contact that is not yet a confirmed friend, the button reads follow if the address
    // book already holds this uid. Otherwise it offers to add, and a utp of 3 gets the
    // official-account wording instead of the person wording.
    if (!contact.isSureFriend()) {
      if (addressBookDoc.getContactByUid((long) contactId) != null) {
        friendOpTextView.setText(getResources().getString(R.string.follow));
        friendOpImageView.setImageResource(R.drawable.followfriend_bg);
      } else {
        if (contact.getUtp()==3){
          friendOpTextView.setText(R.string.add_offical_account);
        }else {
          friendOpTextView.setText(R.string.person_addfriend);
        }

        friendOpImageView.setImageResource(R.drawable.ic_addfriend_bg);
      }
    }else if(contact.isSureFriend()) {
      friendOpTextView.setText(R.string.friend);
      friendOpImageView.setImageResource(R.drawable.friend);
    }else {
      friendOpTextView.setText(R.string.person_addfriend);
      friendOpImageView.setImageResource(R.drawable.ic_addfriend_bg);
    }

  }

  /**
   * Despite its name, this handles the friend-op button in every state. Confirmed friends get a
   * delete confirmation and followed contacts get an unfollow confirmation. Anyone else is added
   * directly, with no dialog.
   */
  @Override
  protected void showDeleteFriendDialog() {
      if (contact.isSureFriend()) {
          final String title = getString(R.string.friend);
          final String message = getString(R.string.del_friend_toast) + " " + contact.getFinalName() + " ?";
          final String okStr = getResources().getString(R.string.ok);
          final ConfirmDialog2 dialog = new ConfirmDialog2(this,title, message, false,
                  false);
          dialog.setOkButton(okStr, new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                  dialog.dismiss();

                  // When this activity is embedded in a parent, the progress dialog is attached to
                  // the parent instead.
                  Activity activity = getParent() == null ? ContactsInfoActivity.this
                          : getParent();

                  // The dialog stays up until DeleteFriendHandler calls AppUtils.dismissDialog,
                  // which it does for every reply code.
                  AppUtils.showProgressDialog("", getString(R.string.saveinfo),
                          activity);//显示一个进度条

                  // CheckIdsTask takes an array of ids; here it holds only this contact's id, and
                  // the result is delivered to DeleteFriendHandler.
                  int[] id = new int[1];
                  id[0] = contactId;

                  CheckIdsTask out = new CheckIdsTask(addressBookDoc.getCurrentUid(), id,
                          new DeleteFriendHandler());
                  out.start();

                  // 回馈日志
                  final LogDetail log_detail_1 = new LogDetail();
                  log_detail_1.setActid(1);
                  log_detail_1.setUid(addressBookDoc.getCurrentUid());
                  log_detail_1.setTuid(contact.getUid());
                  log_detail_1.setTtm(0L);
                  // Start and end are both stamped at the click, with ttm 0, so this entry records
                  // the action rather than how long the delete takes.
                  log_detail_1.setStartTime(System.currentTimeMillis());
                  log_detail_1.setEtm(System.currentTimeMillis());
                  log_detail_1.setActid(75);
                  LogReporter.report(ContactsInfoActivity.this, log_detail_1);
              }
          });
          dialog.setCancelButton(getResources().getString(R.string.str_common_cancel), new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                  dialog.dismiss();
              }
          });
      } else if (contact.isFriend()) {
          final String title = getString(R.string.friend);
          final String message = getString(R.string.unfollow) + " " + contact.getFinalName() + " ?";
          final String okStr = getResources().getString(R.string.ok);
          final ConfirmDialog2 confirmDialog2 = new ConfirmDialog2(this,title, message, false,
                  false);
          confirmDialog2.setOkButton(okStr, new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                  confirmDialog2.dismiss();
                  int[] id = new int[1];
                  id[0] = contactId;

                  CheckIdsTask out = new CheckIdsTask(addressBookDoc.getCurrentUid(), id,
                          new UnfollowHandler());
                  out.start();
              }
          });

          confirmDialog2.setCancelButton(getResources().getString(R.string.str_common_cancel), new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                  confirmDialog2.dismiss();
              }

          });
      } else {
          // When BlackListChecker reports this uid as blocked, nothing is sent and the button is
          // left unchanged.
          boolean blocked = new BlackListChecker(addressBookDoc.getCurrentUid(), contactId, this).isBlocked();
          if (blocked) {
              return;
          }
          // SyncContactsThread receives a one-element list holding a bare Contact that carries
          // only the uid and the allow-feed flag.
          final List<Contact> contacts = new ArrayList<Contact>();
          final Contact friend =new Contact();

          friend.setAllowFeed(true);//设置同意关注
          friend.setUid(contactId);//设置联系人的uid
          contacts.add(friend);
          addFriendHandler = new AddFriendHandler();
          startTimeMillis = System.currentTimeMillis();

          // The button switches to follow before any reply arrives. AddFriendHandler reverts it on
          // failure or recomputes it from the server status on success.
          friendOpTextView.setText(getResources().getString(R.string.follow));
          friendOpImageView.setImageResource(R.drawable.followfriend_bg);
          final SyncContactsThread out = new SyncContactsThread(addressBookDoc.getCurrentUid(), "",
                  contacts, addressBookDoc, addFriendHandler);
          out.start();

          // 添加好友的日志
          final LogDetail logDetail = new LogDetail();
          logDetail.setUid(addressBookDoc.getCurrentUid());
          logDetail.setActid(22);
          logDetail.setActid(1);

          // timeend在请求返回再记录
          LogReporter.report(this, logDetail);
      }
  }

  /**
   * 添加好友.
   *
   */
  private class AddFriendHandler extends Handler {

    com.mirilia.views.common.toast.FaceToast errorDialog = null;

    /**
     * One timing log is built for every reply: start is startTimeMillis, end is now, and ttm is
     * their difference. tuid is read from friendId before case 1 updates it.
     */
    @Override
    public void handleMessage(Message msg) {
      final LogDetail logDetail = new LogDetail();
      logDetail.setUid(addressBookDoc.getCurrentUid());
      logDetail.setActid(53);
      logDetail.setTuid((int) friendId);

      long currentTimeMillis = System.currentTimeMillis();

      logDetail.setStartTime(startTimeMillis);

      logDetail.setEtm(currentTimeMillis);

      logDetail.setTtm(currentTimeMillis - startTimeMillis);
      switch (msg.what) {
        // Failure undoes the follow label that showDeleteFriendDialog set ahead of the reply.
        case 0: {
          friendOpTextView.setText(R.string.person_addfriend);
          friendOpImageView.setImageResource(R.drawable.ic_addfriend_bg);

          errorDialog = new com.mirilia.views.common.toast.FaceToast(ContactsInfoActivity.this, 2,
                  getResources().getString(R.string.add_friend_fail));
          errorDialog.show();

          // 添加好友失败的日志
          logDetail.setActid(2);
          LogReporter.report(ContactsInfoActivity.this, logDetail);
          break;
        }
        case 1: {
          // On success, msg.obj is a ContactRange. Only its first contact is read, to copy the
          // server's status and friend id onto the contact shown here.
          ContactRange cr = (ContactRange) msg.obj;
          ContactDbService contactDb=ContactDbService.getInstance(addressBookDoc.getCurrentUid(), AppApplication.getInstance(ContactsInfoActivity.this));
          final List<Contact>contacts =cr.getContacts();

          // A null or empty list skips all local updates. The data-changed notification, the
          // success log and the dialog dismissal below still run.
          if (contact != null&&contacts!=null&&contacts.size()!=0)
          {
            contact.setStatus(contacts.get(0).getStatus());
            contact.setFriendId(contacts.get(0).getFriendId());

            addressBookDoc.addContact(contact, true, true);

            friendId=contacts.get(0).getFriendId();
            if (contact !=null)
            {
                  // 数据库中有就更新,没有就保存一个
             if (!contactDb.hasNormalContact(contact.getUid()))
              {
                   contactDb.saveContact(new DBContact(contact.getUid(), contact));
              }
             else
              {
                   contactDb.updateContact(new DBContact(contact.getUid(),contact));
               }

             RecommendDbService recommendDb= RecommendDbService.getInstance(addressBookDoc.getCurrentUid(),ContactsInfoActivity.this);

              //将新的朋友加入删除的缓存
             recommendDb.expireByUserId(contact.getUserId());
             // Once the relationship is confirmed, stored stranger feeds from this uid are deleted
             // and a feed sync is started.
             if (contact.isSureFriend())
             {
               StrangerFeedDBService strangerfeeddb = StrangerFeedDBService.getInstance(addressBookDoc.getCurrentUid(),
                               AppApplication.getInstance(AppApplication
                               .getInstance(ContactsInfoActivity.this)));

               strangerfeeddb.deleteFeedsByUid(contact.getUid());

                new FeedSyncStarter(ContactsInfoActivity.this,addressBookDoc
                 .getCurrentUid()).startFeedSync();
              }

            // The button is recomputed from the status the server just returned, using the same
            // rules as onCreate.
            if (!contact.isSureFriend())
              {
                if (addressBookDoc.getContactByUid((long) contactId) != null)
                {
                  friendOpTextView.setText(getResources().getString(R.string.follow));
                  friendOpImageView.setImageResource(R.drawable.followfriend_bg);
                  friendOpTextView.postInvalidate();
                }
                else
                {
                  if (contact.getUtp()==3){
                    friendOpTextView.setText(R.string.add_offical_account);
                  }else {
                    friendOpTextView.setText(R.string.person_addfriend);
                  }
                  friendOpImageView.setImageResource(R.drawable.ic_addfriend_bg);
                }
              }
            else
              {
                if (contact.isSureFriend())
                {
                  friendOpTextView.setText(R.string.friend);
                  friendOpImageView.setImageResource(R.drawable.friend);
                }
                else
                {
                  if (contact.getUtp()==3){
                    friendOpTextView.setText(R.string.add_offical_account);
                  }else {
                    friendOpTextView.setText(R.string.person_addfriend);
                  }
                  friendOpImageView.setImageResource(R.drawable.ic_addfriend_bg);
                }
              }

            // 刷新朋友界面
            contactFragment.increaseFansCount();
            }
          }

          // This runs for every success reply, even when no contact came back.
          addressBookDoc.notifyDataChanged();

          logDetail.setActid(1);
          LogReporter.report(ContactsInfoActivity.this, logDetail);
          break;
        }
        default:
          break;
      }
      // This is reached for every message code, closing the progress dialog that AppUtils holds.
      AppUtils.dismissDialog();
    }
  }

  /**
   * 删除好友.
   *
   */
  private class DeleteFriendHandler extends Handler {

    /**
     * Failure only shows a toast. Success removes the contact from the in-memory address book and
     * from its database row, then closes the page. The progress dialog opened before the request
     * is dismissed in every case.
     */
    @Override
    public void handleMessage(Message msg) {
      switch (msg.what) {
        case 0: {
          ToastUtils.showToast(ContactsInfoActivity.this, getResources().getString(
                      R.string.del_friend_failure));
          break;
        }
        case 1: {
          addressBookDoc.removeContact(contact, false);

          ContactDbService contactDb=ContactDbService.getInstance(addressBookDoc.getCurrentUid(), AppApplication.getInstance(ContactsInfoActivity.this));
          contactDb.deleteContact(contact.getUid());

          finish();
          break;
        }
        default:
          break;
      }
      AppUtils.dismissDialog();
    }
  }

  /**
   * 取消关注.
   *
   */
  class UnfollowClickListener implements View.OnClickListener {

    /**
     * Any open friendListAdapter popup is dismissed first. Only the unfollow_btn id then sends the
     * request, with no confirmation dialog; other ids do nothing.
     */
    @Override
    public void onClick(View v) {
      // 如果底部状态框显示的时候，则dismiss掉
      if (friendListAdapter != null && friendListAdapter.isShowing()) {
        friendListAdapter.dismiss();
      }

      switch (v.getId()) {
        case R.id.unfollow_btn:
          int[] id = new int[1];
          id[0] = contactId;//得到选择的ID

          CheckIdsTask out = new CheckIdsTask(addressBookDoc.getCurrentUid(), id, new UnfollowHandler());
          out.start();
          break;
        default:
          break;
      }
    }
  }

  /**
   * 确定取消关注.
   *
   */
  private class UnfollowHandler extends Handler {

    /**
     * Success repeats DeleteFriendHandler's removal but keeps the page open. The button returns to
     * its add state, the status is set to 2 and the fan count drops by one. No AppUtils dialog is
     * dismissed here because neither unfollow path opens one.
     */
    @Override
    public void handleMessage(Message msg) {
      switch (msg.what) {
        case 0:
          ToastUtils.showToast(ContactsInfoActivity.this, getResources().getString(
                  R.string.del_friend_failure));
          break;
        case 1:
          addressBookDoc.removeContact(contact, false);

          ContactDbService contactDb1 = ContactDbService.getInstance(addressBookDoc.getCurrentUid(), AppApplication.getInstance(ContactsInfoActivity.this));
          contactDb1.deleteContact(contact.getUid());

          if (contact.getUtp()==3){
            friendOpTextView.setText(R.string.add_offical_account);
          }else {
            friendOpTextView.setText(R.string.person_addfriend);
          }
          friendOpImageView.setImageResource(R.drawable.ic_addfriend_bg);

          // 更换成添加好友
          contact.setStatus(2);
          contactFragment.decreaseFansCount();
          break;

        default:
          break;
      }
      // This runs for every reply code.
      if (friendListAdapter != null && friendListAdapter.isShowing()) {
        friendListAdapter.dismiss();
      }
    }
  }

}
