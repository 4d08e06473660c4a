/*
 * Lists friend-request, recommendation or other friend notices for the current user and pairs them
 * with the senders' contact details. Each onResume starts a NoticeLoadThread that reads and
 * deduplicates notices, then posts two messages to messageHandler on the main thread. The first
 * message refreshes the adapter once contacts are known; the second starts a one-time contact
 * fetch whose result reaches ContactFetchHandler. That handler fills the adapter and, when the
 * intent asks for it, sends an add-friend request whose result AddFriendHandler applies to the
 * address book, the local databases and the list.
 */
package com.mirilia.views.activity.contacts;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.mirilia.activity.R;
import com.mirilia.application.AppApplication;
import com.mirilia.constant.CSConstants;
import com.mirilia.model.contacts.Contact;
import com.mirilia.model.contacts.Notice;
import com.mirilia.model.jsonentity.ContactRange;
import com.mirilia.model.location.LocationPoint;
import com.mirilia.provider.ContactDbService;
import com.mirilia.provider.DBContact;
import com.mirilia.provider.DBNotice;
import com.mirilia.provider.LocationDbService;
import com.mirilia.provider.NoticeDao;
import com.mirilia.provider.StrangerFeedDBService;
import com.mirilia.utils.AppUtils;
import com.mirilia.utils.FeedSyncStarter;
import com.mirilia.utils.log.LogHelper;
import com.mirilia.utils.log.LogObj;
import com.mirilia.utils.log.LogReporter;
import com.mirilia.utils.text.StringUtils;
import com.mirilia.views.activity.MainActivity;
import com.mirilia.views.activity.base.BaseImageLoadActivity;
import com.mirilia.views.adapters.contacts.NoticeAdapter;
import com.mirilia.views.common.util.ToastUtils;
import com.mirilia.webservice.task.AddressBookDoc;
import com.mirilia.webservice.task.GetMessagesByIdsThread;
import com.mirilia.webservice.task.SyncContactsThread;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

public class FriendsRequisitionActivity extends BaseImageLoadActivity {
    /**
     * Values of the "notice_type" extra; any other value gets the generic title and the default
     * notice query.
     */
    final public static int TYPE_FRIEND_REQUEST = 0;
    final public static int TYPE_RECOMMEND = 1;
    /**
     * Message codes for messageHandler; NoticeLoadThread sends them in this order.
     */
    private final int msgNoticesLoaded = 200;
    private final int msgFetchContacts = 300;
    /**
     * Replaced wholesale by each NoticeLoadThread run; the adapter keeps the previous vector until
     * updateData is called.
     */
    public Vector<Notice> notices;
    private List<DBNotice> dbNotices;
    private Notice selectedNotice;
    private NoticeDao noticeDao;
    private int noticeType;
    private int scrollPosition;
    private Contact contact;
    private TextView backButton = null;
    private NoticeAdapter noticeAdapter = null;
    private ListView requisitionList = null;
    private AddressBookDoc addressBookDoc = null;
    /**
     * Sender uid to Contact, replaced by the fetch result in ContactFetchHandler.
     */
    private HashMap<Integer, Contact> contactMap = new HashMap<Integer, Contact>();
    /**
     * Sender uids with one entry per kept notice, rebuilt by each NoticeLoadThread run and passed
     * to the contact fetch.
     */
    private ArrayList<Integer> uidList = new ArrayList<Integer>();
    private TextView titleText;
    /**
     * Set only when a contact fetch succeeds. It gates both adapter refreshes and further fetches,
     * so a failed fetch is tried again on the next load.
     */
    private boolean contactsLoaded = false;
    private int startTimeSeconds = (int) (System.currentTimeMillis() / 1000);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.friendsrequisition);
        addressBookDoc = AppApplication.getInstance(this).getAddressBookDoc();
        noticeDao = NoticeDao.getInstance(addressBookDoc.getCurrentUid(), this);
        requisitionList = (ListView) this.findViewById(R.id.requisitionlist);
        backButton = (TextView) this.findViewById(R.id.back_btn);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backToMainIfFollowing();
                finish();
                overridePendingTransition(R.anim.push_not_move, R.anim.push_right_out);
            }

        });

        titleText = (TextView) findViewById(R.id.title_text);
        
        Bundle b = getIntent().getExtras();
        
        // With no extras, noticeType stays 0, so the friend-request query runs while the title
        // keeps its layout text.
        if (b != null) {
			noticeType = b.getInt("notice_type");
			
			switch (noticeType) {
			
				case TYPE_FRIEND_REQUEST:
					titleText.setText(getResources().getString(R.string.friend_request));
					break;
	
				case TYPE_RECOMMEND:
					titleText.setText(getResources().getString(R.string.recommend));
					break;

				default:	
					titleText.setText(getResources().getString(R.string.friend_notice));
					break;
			}
		}
        
        // Without a known last notice type, query the latest notice to decide whether to clear the notification
    	if (StringUtils.isEmpty(CSConstants.lastNoticeType)) {
    		// The fully qualified name picks the shared loader class rather than this activity's
    		// inner NoticeLoadThread; its result arrives in notificationHandler.
    		new com.mirilia.views.activity.NoticeLoadThread(notificationHandler, addressBookDoc.getCurrentUid(), this).start();
		} else {
			if ("friendApply".equals(CSConstants.lastNoticeType)) {
				NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
				// Same notification id as the one cancelled in notificationHandler.
				manager.cancel(10000012);
			}
		}
    	
        LocationPoint point = LocationDbService.getInstance(AppApplication.getInstance(this.getApplicationContext())).getGpsLocation();
        notices = new Vector<Notice>();
        noticeAdapter = new NoticeAdapter(this, notices, point);
        requisitionList.setAdapter(noticeAdapter);

        requisitionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                LogHelper.logError("free", "setBaseAdapter " + notices.size());
                // Only records the tapped notice; no other action is taken here.
                selectedNotice = notices.elementAt(position);
            }
        });
        requisitionList.setOnScrollListener(new ScrollPositionSaver());
    }

	/**
	 * Receives the latest notice from NoticeLoadThread; obj may be null. Only a "friendApply"
	 * notice cancels the notification.
	 */
	Handler notificationHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			DBNotice friendApplyNotice = (DBNotice) msg.obj;
			
			if (friendApplyNotice != null && "friendApply"
										.equals(friendApplyNotice.getNotice().getType())) {
				NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
				
				manager.cancel(10000012);
			}
		}
	};

    long resumeTime;

    @Override
    public void onResume() {
        super.onResume();
        // A new loader runs on every resume, so notices reread after returning to the screen
        // replace the earlier list.
        noticeLoadThread = new NoticeLoadThread();
        noticeLoadThread.start();
        resumeTime = System.currentTimeMillis();
    }

    @Override
    public void onStop() {
        super.onStop();
        LogHelper.logDebug("VisitorListActivity", "onStop()");
        // Reports time on screen since the last resume; for example, resume at 1000 ms and stop at
        // 4500 ms give a ttm of 3500.
        long stopTime = System.currentTimeMillis();
        LogObj.LogDetail detail = new LogObj.LogDetail();
        detail.setActid(58);
        detail.setUid(addressBookDoc.getCurrentUid());
        detail.setStartTime(resumeTime);
        detail.setEtm(stopTime);
        detail.setTtm(stopTime - resumeTime);
        detail.setStatus(1);
        LogReporter.report(this, detail);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Falls back to the sender id when no name is set or the name only repeats that id. With
     * fromUserId "u42", a name of null or "u42" returns "u42", while a name of "nick" returns
     * "nick".
     */
    public static String getDisplayName(Notice notice) {
        return (notice.getName() == null || notice.getName().equals(notice.getFromUserId())) ? notice.getFromUserId()
                : notice.getName();
    }

    private class ScrollPositionSaver implements AbsListView.OnScrollListener {
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Reads the position only when scrolling settles, not on every scroll event.
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                scrollPosition = requisitionList.getFirstVisiblePosition();
                LogHelper.logError("free", "onScrollStateChanged  getFirstVisiblePosition " + scrollPosition);
            }
        }
    }

    /**
     * Runs off the main thread. It loads notices of the chosen type, drops duplicates by
     * Notice.equals keeping the first, and then posts to messageHandler. The adapter sees the new
     * list once contacts have arrived in ContactFetchHandler.
     */
    class NoticeLoadThread extends Thread {

        public void run() {
            switch (noticeType) {
                case TYPE_FRIEND_REQUEST:
                    dbNotices = noticeDao.getType0NoticesAndPrune();
                    break;
                case TYPE_RECOMMEND:
                    dbNotices = noticeDao.getType2Notices();
                    break;
                default:
                    dbNotices = noticeDao.getType0Notices();
                    break;
            }
            // Runs after every query, whatever noticeType is.
            noticeDao.markType0Read();
            // New collections are built instead of clearing the old ones, so the adapter keeps
            // showing the old vector until the main thread hands it the new one.
            notices = new Vector<Notice>();
            uidList = new ArrayList<Integer>();
            for (int i = 0; i < dbNotices.size(); i++) {
                Notice notice = dbNotices.get(i).getNotice();
                LogHelper.logInfo("notices", "!notices.contains(dbn)=" + (!notices.contains(notice))
                        + "; uidList.contains=" + uidList.contains(Integer.valueOf(notice.getFromUid())) + "; i=" + i
                        + "; getFromUid=" + Integer.valueOf(notice.getFromUid()));
                // Notice.equals decides duplicates, so of two equal notices only the first is
                // kept, along with its sender uid. Two unequal notices from one sender both stay
                // and add that uid twice.
                if (!notices.contains(notice)) {
                    notices.add(notice);
                    uidList.add(Integer.valueOf(notice.getFromUid()));
                }
            }
            // The main thread handles these in order: refresh first, fetch second.
            messageHandler.sendEmptyMessage(msgNoticesLoaded);
            messageHandler.sendEmptyMessage(msgFetchContacts);
        }
    }

    private NoticeLoadThread noticeLoadThread;

    private GetMessagesByIdsThread fetchTask;
    private ContactFetchHandler fetchHandler;
    long loadStartTime;

    /**
     * Handles the GetMessagesByIdsThread result and logs it with actid 26 and the time since
     * loadStartTime. what 0 is logged with status 2, and what 1 carries a map from uid to Contact.
     * Other codes are neither applied nor logged.
     */
    private class ContactFetchHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            LogObj.LogDetail detail = new LogObj.LogDetail();
            detail.setUid(addressBookDoc.getCurrentUid());
            detail.setActid(26);
            long loadFinishTime = System.currentTimeMillis();
            detail.setStartTime(loadStartTime);
            detail.setEtm(loadFinishTime);
            detail.setTtm(loadFinishTime - loadStartTime);
            switch (msg.what) {
                case 0:
                    // 加载联系人失败
                    detail.setStatus(2);
                    LogReporter.report(FriendsRequisitionActivity.this, detail);
                    break;
                case 1:
                    LocationPoint point = LocationDbService.getInstance(AppApplication.getInstance(getApplicationContext())).getGpsLocation();
                    // From here the adapter is driven by this map; later notice reloads reuse it
                    // without fetching again.
                    contactMap = (HashMap<Integer, Contact>) msg.obj;
                    AppUtils.loadSchoolBadges(contactMap, FriendsRequisitionActivity.this);
                    noticeAdapter.updateData(notices, contactMap, point);
                    contactsLoaded = true;
                    // A pending add-friend request from the intent is sent after contacts are
                    // shown. Removing the extra keeps a later pass from sending it again.
                    if (getIntent().getBooleanExtra("add_friend", false)) {
                        Notice notice = (Notice) getIntent().getSerializableExtra("notice");
                        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                        // This request's notification uses the sender uid as its id; fromUid must
                        // parse as an int, or this throws NumberFormatException.
                        manager.cancel(Integer.parseInt(notice.getFromUid()));
                        List<Contact> list = new ArrayList<Contact>();
                        // The request carries a minimal contact with only the uid and allowFeed
                        // true set.
                        Contact contact = new Contact();
                        contact.setAllowFeed(true);
                        contact.setUid(Integer.parseInt(notice.getFromUid()));
                        list.add(contact);
                        SyncContactsThread requestThread = new SyncContactsThread(addressBookDoc.getCurrentUid(), "",
                                list, addressBookDoc, new AddFriendHandler(notice));
                        requestThread.start();
                        addFriendTime = System.currentTimeMillis();
                        getIntent().removeExtra("add_friend");
                    }
                    detail.setStatus(1);
                    LogReporter.report(FriendsRequisitionActivity.this, detail);
                    break;
                default:
                    break;
            }
        }

    }

    private long addFriendTime;

    /**
     * Applies the SyncContactsThread outcome, logged with actid 53 and the time since
     * addFriendTime. The progress dialog is dismissed after any what value.
     */
    private class AddFriendHandler extends Handler {
        private Notice notice;
        private ContactDbService contactDao;

        public AddFriendHandler(Notice notice) {
            this.notice = notice;
        }

        @Override
        public void handleMessage(Message msg) {
            LogObj.LogDetail detail = new LogObj.LogDetail();
            detail.setUid(addressBookDoc.getCurrentUid());
            detail.setActid(53);
            long addSucTime = System.currentTimeMillis();
            detail.setStartTime(addFriendTime);
            detail.setEtm(addSucTime);
            detail.setTtm(addSucTime - addFriendTime);
            switch (msg.what) {
                case 0:
                    // On what 0, a contact already held for the sender is deleted from the local
                    // database by friend id and its notice is taken off the list. The failure
                    // toast and status 0 follow whether or not such a contact was found.
                    Contact contact = addressBookDoc.getContactByUid(Long.parseLong(notice.getFromUid()));
                    if (contact != null) {
                        contactDao = ContactDbService.getInstance(addressBookDoc.getCurrentUid(),
                                AppApplication.getInstance(FriendsRequisitionActivity.this));
                        contactDao.deleteContact((int) contact.getFriendId());
                        noticeAdapter.removeNotice(notice);
                        // For a confirmed friend, the stranger feeds stored for that uid are
                        // deleted and a feed sync is started.
                        if (contact.isSureFriend()) {
                            StrangerFeedDBService strangerFeedDb = StrangerFeedDBService.getInstance(
                                    addressBookDoc.getCurrentUid(),
                                    AppApplication.getInstance(FriendsRequisitionActivity.this));
                            strangerFeedDb.deleteFeedsByUid(contact.getUid());
                            LogHelper.logDebug("AddStrangeFeedInfObj", "isSureFriend");
                            new FeedSyncStarter(FriendsRequisitionActivity.this, addressBookDoc.getCurrentUid())
                                    .startFeedSync();
                        }
                        noticeAdapter.notifyDataSetChanged();
                    }
                    ToastUtils.showToast(FriendsRequisitionActivity.this, getString(R.string.add_friend_fail));
                    detail.setStatus(0);
                    LogReporter.report(FriendsRequisitionActivity.this, detail);
                    break;
                case 1:
                    ContactRange r = (ContactRange) msg.obj;
                    contactDao = ContactDbService.getInstance(addressBookDoc.getCurrentUid(),
                            AppApplication.getInstance(FriendsRequisitionActivity.this));
                    // Only the first returned contact is used; an empty or null list still logs
                    // status 1.
                    List<Contact> list = r.getContacts();
                    if (list != null && list.size() > 0) {
                        contact = list.get(0);
                        // addContact returns the stored contact or null; null skips all local
                        // updates.
                        contact = addressBookDoc.addContact(contact, true, true);
                        if (contact != null) {
                            // Inserts when no normal contact row exists for the uid, otherwise
                            // updates it.
                            if (!contactDao.hasNormalContact(contact.getUid())) {
                                contactDao.saveContact(new DBContact(contact.getUid(), contact));
                            } else {
                                contactDao.updateContact(new DBContact(contact.getUid(), contact));
                            }
                            noticeAdapter.removeNotice(notice);
                            if (contact.isSureFriend()) {
                                StrangerFeedDBService strangerFeedDb = StrangerFeedDBService.getInstance(
                                        addressBookDoc.getCurrentUid(),
                                        AppApplication.getInstance(FriendsRequisitionActivity.this));
                                strangerFeedDb.deleteFeedsByUid(contact.getUid());
                                LogHelper.logDebug("AddStrangeFeedInfObj", "isSureFriend");
                                new FeedSyncStarter(FriendsRequisitionActivity.this, addressBookDoc.getCurrentUid())
                                        .startFeedSync();
                            }
                            noticeAdapter.notifyDataSetChanged();
                        }
                    }
                    detail.setStatus(1);
                    LogReporter.report(FriendsRequisitionActivity.this, detail);
                    break;
            }
            AppUtils.dismissDialog();
        }
    }

    private Handler messageHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case msgNoticesLoaded:
                    // Before the first successful fetch there are no contacts to pair with, so on
                    // the first load the refresh waits for ContactFetchHandler.
                    if (contactsLoaded) {
                        LocationPoint point = LocationDbService.getInstance(AppApplication.getInstance(getApplicationContext())).getGpsLocation();
                        noticeAdapter.updateData(notices, contactMap, point);
                    }
                    break;

                case msgFetchContacts:
                    // Contact details are fetched only once per activity instance
                    if (!contactsLoaded) {
                        fetchHandler = new ContactFetchHandler();
                        loadStartTime = System.currentTimeMillis();
                        // Fetches details for uidList as built by the run that posted this
                        // message.
                        fetchTask = new GetMessagesByIdsThread(uidList, fetchHandler);
                        fetchTask.start();
                    }
                    break;
                default:
                    super.handleMessage(msg);
            }
        };
    };

    /**
     * When the screen was opened from a following notification, MainActivity is started with the
     * same flag so leaving this screen lands there.
     */
    public void backToMainIfFollowing() {
        Intent intent = getIntent();
        boolean isFollowingNotification = intent.getBooleanExtra("following_notification", false);
        if (isFollowingNotification) {
            Intent mainIntent = new Intent(this, MainActivity.class);
            mainIntent.putExtra("following_notification", true);
            startActivity(mainIntent);
        }
    }

    @Override
    public void onBackPressed() {
        // Same exit path as the back button: an optional jump to MainActivity, then finish and the
        // slide-right animation.
        backToMainIfFollowing();
        finish();
        overridePendingTransition(R.anim.push_not_move, R.anim.push_right_out);
        super.onBackPressed();
    }

}
