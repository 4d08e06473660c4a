/*
 * Holds the logged-in user's in-memory address book as one process-wide object, built by init and
 * dropped by release. The constructor sets up a per-user voice cache folder, starts the local
 * address book load, reads the saved push timestamps and the user's own stored record, and then
 * starts the notification and message services. Contacts sit in a copy-on-write list. addContact
 * inserts by last time, refreshContacts re-sorts with a time comparator, and the add and remove
 * methods can tell the registered DocListeners. Other members share flags, single-slot integer
 * queues, unread counts and device details with the rest of the app.
 */
package com.mirilia.webservice.task;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Environment;

import com.mirilia.activity.R;
import com.mirilia.application.AppApplication;
import com.mirilia.constant.CSConstants;
import com.mirilia.model.contacts.Contact;
import com.mirilia.model.contacts.ServicePushTimesTamp;
import com.mirilia.model.feed.UploadFileInfo;
import com.mirilia.model.jsonentity.KeywordList;
import com.mirilia.provider.ContactDbService;
import com.mirilia.provider.DBContact;
import com.mirilia.provider.DBServicePushTimesTamp;
import com.mirilia.provider.MessageDbService;
import com.mirilia.provider.ServicePushTimesTampDBService;
import com.mirilia.service.MessageService;
import com.mirilia.service.NotificationService;
import com.mirilia.service.sync.AddressBookLoadTask;
import com.mirilia.service.sync.UnreadFeedSyncTask;
import com.mirilia.utils.ContactNameHelper;
import com.mirilia.utils.ContactTimeComparator;
import com.mirilia.utils.ExpressionUtil;
import com.mirilia.utils.SortLetterUtil;
import com.mirilia.utils.ValidationUtils;
import com.mirilia.utils.version.AppUtils;
import com.mirilia.utils.log.LogFileHelper;
import com.mirilia.utils.log.LogHelper;
import com.mirilia.utils.device.StorageUtils;
import com.mirilia.views.activity.login.OthrerLoingDialogActivity;
import com.pinyin.PinyinUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class AddressBookDoc {
	
	public final static int CODE_0 = 0;
	public final static int CODE_1 = 1;
	public final static int CODE_2 = 2;
	public final static int CODE_3 = 3;
	public final static int CODE_5 = 5;
	
	public final static int CODE_7 = 7;
	public final static int CODE_8 = 8;
	
	public final static int CODE_9 = 9;
	public final static int CODE_10 = 10;
	
	public final static int CODE_11 = 11;
	public final static int CODE_12 = 12;
	public final static int CODE_13 = 13;
	public final static int CODE_14 = 14;
	public final static int CODE_15 = 15;
	public final static int CODE_16 = 16;
	
	public final static int CODE_226 = 226;

	
	/**
	 * Callbacks that notifyUidUpdate and notifyDataChanged call once for each registered listener,
	 * in the order the listeners were added, while the doc's lock is held.
	 */
	public static interface DocListener {
		public void onUidUpdate(int nId);

		public void onDataChanged();
	}
	
	private UploadFileInfo  uploadFileInfo ;
	
	
	/**
	 * The single shared doc. It is null before init and again after release.
	 */
	private static AddressBookDoc instance = null;
	
	private static String logTag = "AddressBookDoc";
	
	private com.mirilia.model.contacts.ContactExtra deviceInfo;
	
	private Context context;
	//登录完成之后的用户信息 
	private Contact currentContact; //当前用户
	/**
	 * Contacts in display order. sortContacts replaces this list rather than changing it, and
	 * release sets it to null, so a reference taken earlier can go stale.
	 */
	private CopyOnWriteArrayList<Contact> contacts;
	private ServicePushTimesTamp pushTimesTamp; // Push 刷新时间标志
	private ServicePushTimesTamp  friendTimesTamp; // 好友刷新时间标志
	private ConcurrentHashMap<Integer, Integer> uidMap;
	private ConcurrentHashMap<Long, Long> idTimeMap = new ConcurrentHashMap<Long, Long>();
	private List<Integer> syncedUids = Collections.synchronizedList(new ArrayList<Integer>());
	
	
	private com.mirilia.model.jsonentity.KeywordList jsonData;
	
	private boolean syncing = false;
	private boolean ready = false;	
	private boolean paused = false;
	/**
	 * Stays -1 until setCurrentStatus is called.
	 */
	private int currentStatus = -1;
	
	/**
	 * resumeServices sets this back to true.
	 */
	private boolean enabled = true;
	
	/**
	 * Relative path under external storage. The constructor appends the user's uid to it once.
	 */
	private String voiceCachePath = "mirilia/voicecache/";
	
	/**
	 * When external storage is not mounted this is the app's internal cache folder, which has no
	 * per-user subfolder.
	 */
	private File voiceCacheDir;
	
	/**
	 * There are fifteen queues, each holding one value, so an offer fails and a put blocks while a
	 * value is already waiting. release clears G through M only.
	 */
	private ArrayBlockingQueue<Integer> intQueueG =  new ArrayBlockingQueue<Integer>(1);
	private ArrayBlockingQueue<Integer> intQueueH =  new ArrayBlockingQueue<Integer>(1);
	private ArrayBlockingQueue<Integer> intQueueI =  new ArrayBlockingQueue<Integer>(1);
	private ArrayBlockingQueue<Integer> intQueueJ =  new ArrayBlockingQueue<Integer>(1);
	private ArrayBlockingQueue<Integer> intQueueK =  new ArrayBlockingQueue<Integer>(1);
	private ArrayBlockingQueue<Integer> intQueueL =  new ArrayBlockingQueue<Integer>(1);
	private ArrayBlockingQueue<Integer> intQueueM =  new ArrayBlockingQueue<Integer>(1);
	private ArrayBlockingQueue<Integer> intQueueN =  new ArrayBlockingQueue<Integer>(1);
	private ArrayBlockingQueue<Integer> intQueueO =  new ArrayBlockingQueue<Integer>(1);
	private ArrayBlockingQueue<Integer> intQueueP =  new ArrayBlockingQueue<Integer>(1);
	private ArrayBlockingQueue<Integer> intQueueQ =  new ArrayBlockingQueue<Integer>(1);
	private ArrayBlockingQueue<Integer> intQueueR =  new ArrayBlockingQueue<Integer>(1);
	private ArrayBlockingQueue<Integer> intQueueS =  new ArrayBlockingQueue<Integer>(1);
	private ArrayBlockingQueue<Integer> intQueueT =  new ArrayBlockingQueue<Integer>(1);
	private ArrayBlockingQueue<Integer> intQueueU =  new ArrayBlockingQueue<Integer>(1);
	
	/**
	 * A Vector, so adding and reading listeners is synchronized. addListener skips a listener that
	 * is already present.
	 */
	private Vector<DocListener> listeners = new Vector<DocListener>();
	
	/**
	 * Sets up the doc for the logged-in user and loads the locally stored data.
	 * 
	 * @param contact
	 * @param context
	 */
	private AddressBookDoc(Contact contact, Context context) {
		LogHelper.logDebug(logTag, "AddressBookDoc  contact" + contact.getUserId());
		this.currentContact = contact;
		this.context = context;
		this.contacts = new CopyOnWriteArrayList<Contact>();
		this.uidMap = new ConcurrentHashMap<Integer, Integer>();
		
		// The per-user folder keeps voice files of different accounts apart. For example, uid 42
		// gives "mirilia/voicecache/42" under external storage.
		voiceCachePath += contact.getUid();
		LogHelper.logDebug(logTag, "StorageUtils.storageState");
		// The folder is chosen before mkdirs, so the per-uid folder is created on external storage
		// only when that storage is mounted.
		if (StorageUtils.isExternalStorageMounted()){
			this.voiceCacheDir = new File(Environment.getExternalStorageDirectory(), voiceCachePath);
		}else{
			this.voiceCacheDir = this.context.getCacheDir();
		}
		
		LogHelper.logDebug(logTag, "voiceCacheFile.exists():" + voiceCacheDir.exists());
		// mkdirs also creates missing parent folders, such as mirilia and voicecache.
		if (!voiceCacheDir.exists()){
			voiceCacheDir.mkdirs();
		}
		
		LogHelper.logDebug(logTag, "new LoadLocalAddressBookThread()");
		// The load task is started before the databases below are read, and the constructor does
		// not wait for it.
		new AddressBookLoadTask(this, context).start();
		LogHelper.logDebug(logTag, "ContactDBService.getContactDBService()");
		ContactDbService dbService = ContactDbService.getInstance(contact.getUid(), context);
		LogHelper.logDebug(logTag, "ContactDBService.getContactDBService()");
		ServicePushTimesTampDBService pushTimesTampDBService = ServicePushTimesTampDBService.getInstance(contact.getUid(), context);
		LogHelper.logDebug(logTag, "ServicePushTimesTampDBService.getServicePushTimesTampDBService()");
		DBServicePushTimesTamp dbservicePushTimesTamp = 
				pushTimesTampDBService.getPushTimes();
		// If there is no push record, UnreadFeedSyncTask.lastFeedTime keeps its previous value.
		if (dbservicePushTimesTamp!=null) {
			LogHelper.logDebug(logTag, "dbServicePushTimesTamp getId():" + dbservicePushTimesTamp.getTimes().intValue());
			if(dbservicePushTimesTamp.getTimestamp()!=null){
				// The feed time is narrowed to int to fit the shared static field.
				UnreadFeedSyncTask.lastFeedTime = (int)dbservicePushTimesTamp.getTimestamp().getFeedCTime();
			}
		}else{
			LogHelper.logDebug(logTag, "dbServicePushTimesTamp == null ");
		}
		LogHelper.logDebug(logTag, "GetAdbookData   ");
		DBContact dbContact = dbService.getSelfDbContact();
		// When a stored self record exists, it replaces the contact passed to init and is also
		// published as CSConstants.contact.
		if (dbContact != null&&dbContact.getContact() != null) {
			
			this.currentContact = dbContact.getContact();
			CSConstants.contact = currentContact;
		}	
		
		// If no push times are stored, the friend timestamp starts as a new ServicePushTimesTamp.
		if (pushTimesTampDBService.hasPushTimes()) {
			setFriendTimesTamp(pushTimesTampDBService.getPushTimes()
					.getTimestamp());
		} else {
			setFriendTimesTamp(new ServicePushTimesTamp());
		}
		
		
		// Because forced is false, the face strings load only if they are not loaded yet.
		loadFaceItems(context, false);
		AppUtils.loadVersionCode(context);
		
		// Appends a record to the user's temp log file holding two action codes, the time and the
		// uid. A failure is printed and setup goes on.
		try {
			LogFileHelper.writeBinaryRecord(
					AppApplication.getInstance(this.context).getTempLogFile(
							contact.getUid()),
					(byte) CSConstants.ACTION_1,
					(byte) CSConstants.ACTION_3,
					(int) System.currentTimeMillis(),
					(short) 0,
					contact.getUid());
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The services start last, after the self contact and the timestamps are set.
		startServices();
	}
	
	/**
	 * Never builds the doc. It returns null until init succeeds and again after release.
	 */
	public synchronized static AddressBookDoc getInstance(){
		if (instance != null) {
			return instance;
		}
		return null;
	}
	
	/**
	 * Only the first successful call builds the doc. Later calls return the existing instance and
	 * ignore their arguments, even if they pass a different contact. A null contact or context, or
	 * an empty final name, throws before anything is built.
	 */
	public synchronized static AddressBookDoc init(Contact contact, Context context) throws Exception{
		if (instance == null) {
			LogFileHelper.logNumbered("AddressBookDoc", " getAddressBookDoc contact  " + contact +"    context "+context);
			if (contact == null || context ==null || contact.getFinalName()==null||"".equals(contact.getFinalName())) {
				LogFileHelper.logNumbered("AddressBookDoc", "contact or  context is  null AddressBookDoc init fail ");
				throw new Exception("contact or  context is  null AddressBookDoc init fail ");
			}
			LogHelper.logDebug(logTag, "AddressBookDoc "+  contact.getUid());
			
			instance = new AddressBookDoc(contact,context);
			
		}
		return instance;
	}
	
	/**
	 * Resets the stored chat user to 0, empties and drops the contact list, clears queues G to M
	 * and the uid map, removes the listeners, clears the singleton and stops both services.
	 * Afterwards this object's contact list is null, so its list methods must not be used again;
	 * get a new doc through init.
	 */
	public synchronized void release(){
		setCurrentChatUser(0);
		contacts.clear();
		
		contacts = null;
		intQueueG.clear();
		intQueueH.clear();
		intQueueI.clear();
		intQueueJ.clear();
		intQueueK.clear();
		intQueueL.clear();
		intQueueM.clear();
		uidMap.clear();
		if (listeners != null) {
			listeners.removeAllElements();
		}
		if (instance !=null) {
			instance = null;
		}	
		stopServices();
	}
	
	/**
	 * Static and synchronized on the class, so concurrent callers load the face array only once.
	 * Passing forced as true reloads it.
	 */
	public synchronized static void loadFaceItems(Context c, boolean forced){
		if (ExpressionUtil.d == null || forced) {
			ExpressionUtil.d = c.getResources().getStringArray(R.array.face_items);
		}
		
	}
	
	public Contact getCurrentContact() {
		return currentContact;
	}

	public void setCurrentContact(Contact currentContact) {
		this.currentContact = currentContact;
	}
	

	/**
	 * Returns 0 when no current contact is set.
	 */
	public int getCurrentUid() {
		return getCurrentContact() != null ? getCurrentContact().getUid() : 0;
	}
	public String getCurrentUserId() {
		return getCurrentContact() != null ? getCurrentContact().getUserId() : "";
	}
	
	
	/**
	 * Returns a snapshot, so callers can change it without touching the shared list.
	 */
	public List<Contact> getContactsCopy(){
		return new ArrayList<Contact>(contacts);
	}
	
	/**
	 * Keeps the list order and includes only contacts whose isSureFriend is true.
	 */
	public synchronized List<Contact> getSureFriends(){
		List<Contact> friends = new ArrayList<Contact>();
		Contact c;
		for (int i = 0; i < contacts.size(); i++) {
			c = contacts.get(i);
			if (c.isSureFriend()) {
				friends.add(c);
			}
		}
		return friends;
	}
	
	/**
	 * Joins the uids with commas and no trailing comma. For example, uids 5, 7 and 9 give "5,7,9",
	 * and an empty list gives an empty string.
	 */
	public synchronized String getUidsString() {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < contacts.size(); i++) {
			sb.append(contacts.get(i).getUid());
			if (i != contacts.size()-1) {
				sb.append(",");
			}
		}
		return sb.toString();
	}
	
	/**
	 * Scans the list in order and returns the first match, skipping null entries. A uid of 0 or
	 * below returns null at once.
	 */
	public synchronized Contact getContactByUid(long uid) {
		if (uid > 0) {
			Contact c;
			for (int i = 0; i < contacts.size(); i++) {
				c = contacts.get(i);
				if(c!=null&&c.getUid()==uid)
					return c;
			}
			return null;
		}else{
			return null;
		}
	}
	/**
	 * A null or empty userId returns null. Otherwise the method returns the first contact with an
	 * equal userId.
	 */
	public synchronized Contact getContactByUserId(String userId) {
		if (userId!=null && !"".equals(userId)) {
			Contact c;
			for (int i = 0; i < contacts.size(); i++) {
				c = contacts.get(i);
				if (c.getUserId()!=null && c.getUserId().equals(userId)) {
					return c;
				}
			}
			return null;
		}else{
			return null;
		}
	}
	
	
	/**
	 * First removes the equal object if it is present, then removes the first remaining entry with
	 * the same uid, so a different object for the same user also goes. Always returns true.
	 * Listeners hear of the change only when refreshContact is set.
	 */
	public synchronized boolean removeContact(Contact contact,
			boolean refreshContact) {
		if (contacts.contains(contact)) {
			contacts.remove(contact);
			LogHelper.logInfo(logTag, "shareContacts if delContact:" + contact.getFinalName());
		}
		for (int i = 0; i < contacts.size(); i++) {
			if (contacts.get(i).getUid() == contact.getUid()) {
				contacts.remove(i);
				LogHelper.logInfo(logTag, "shareContacts for delContact:" + contact.getFinalName());
				break;
			}
		}
		if(refreshContact){
			notifyDataChanged();
		}
		
		return true;
	}
	
	/**
	 * Removes at most the first contact with delUid, and returns true even when nothing matched.
	 */
	public synchronized boolean removeContactByUid(int delUid, boolean refreshContact) {
		int i;
		for (i = 0; i < contacts.size(); i++) {
			if (contacts.get(i).getUid() == delUid) {
				contacts.remove(i);
				break;
			}
		}
		if (refreshContact) {
			notifyDataChanged();
		}
		return true;
	}
	
	/**
	 * 添加联系人
	 */
	public synchronized Contact addContact(Contact contact, boolean isSort, boolean refreshContact) {
		// Dropping any equal entry first means that re-adding a contact moves it instead of adding
		// a duplicate.
		contacts.remove(contact);
		String name = ContactNameHelper.getDisplayName(contact, false);
		contact.setFinalName(name);
		// The sort name is the pinyin of the display name, or the name itself when the pinyin is
		// empty. The sort key is taken from that string.
		String sortString  =  PinyinUtil.getPinyin(context, name);
		if (sortString == null || "".equals(sortString)) {
			sortString = name;
		}
		contact.setPingYingSortName(sortString);
		contact.setSortKey(SortLetterUtil.getSortLetter(sortString));
        
        LogHelper.logInfo(logTag, "shareContacts add:" + contact.getFinalName());
        // Places the contact by its last time; see insertContactSorted.
        insertContactSorted(contacts,contact);
        if (refreshContact) {
        	notifyDataChanged();
        }
        
        return contact;
	}
	
	public synchronized void addListener(DocListener listener) {
		if (!listeners.contains(listener)){
			listeners.add(listener); 
		}
	}
	
	public synchronized void removeListener(DocListener listener) {
		if (listeners.contains(listener)){
			listeners.remove(listener);
		}
	}
	
	/**
	 * Calls each listener while holding this doc's lock, so a listener that blocks stalls every
	 * synchronized method here.
	 */
	public synchronized void notifyDataChanged() {
		for (int i = 0; i < listeners.size(); i++) {
			DocListener l = listeners.elementAt(i);
			if (l != null) {
				l.onDataChanged();
			}
		}
	}
	
	/**
	 * Passes the old uid to each listener's onUidUpdate.
	 */
	public synchronized void notifyUidUpdate(int oldUid) {
		for (int i = 0; i < listeners.size(); i++) {
			DocListener l = listeners.elementAt(i);
			if (l != null) {
				l.onUidUpdate(oldUid);
			}
		}
	}
	
	/**
	 * Empties the list without notifying listeners.
	 */
	public void clearContacts() {
		contacts.clear();
	}
	
    
	
	/**
	 * Walks the list, newest first, and stops at the first entry whose last time is strictly less
	 * than the new contact's. Entries with an equal time are passed over, so the new contact lands
	 * after them. For times 50, 30, 10 and a new 30, i ends at 2 and the list becomes 50, 30, new
	 * 30, 10. If every existing time is later, i equals the size and the contact is appended.
	 * Every last time must be non-null, because compareTo is called on it.
	 */
	public   CopyOnWriteArrayList<Contact> insertContactSorted(CopyOnWriteArrayList<Contact> contacts,Contact contact) {

		Long lastTime = contact.getLastTm();
		Long contactTime;
		int i;
		for (i = 0; i < contacts.size(); i++) {
			contactTime = contacts.get(i).getLastTm();
	
				if(contactTime.compareTo(lastTime)==0){
					if(contactTime.compareTo(lastTime)<0){
				    break;
				     }
				}else{
					if(contactTime.compareTo(lastTime)<0) {
					break;
				     }
				}
		
			
		}
		LogHelper.logDebug(logTag, "contacts i"+i);
		// Removing the contact after the index is found keeps it from appearing twice. The bound
		// check guards the add against an index past the end after that removal.
		contacts.remove(contact);
		if (i <= contacts.size()) {
			contacts.add(i, contact);
		}	
		
		 return contacts;
	}
	
	public  boolean isCurrentUid(int nUid) {
		return (this.currentContact != null) && (this.currentContact.getUid() == nUid);
	}
	
	/**
	 * Sorts a copy and swaps in a new list, so a list obtained earlier from getContacts keeps its
	 * old order. Every sort also sets the friend change time to -1.
	 */
	private synchronized void sortContacts() {
		ArrayList<Contact> list = new ArrayList<Contact>(contacts);
		Collections.sort(list, new ContactTimeComparator());
		contacts = new CopyOnWriteArrayList<Contact>(list);
		LogHelper.logDebug(logTag, "GetMapData end  ###################################");
		if (getFriendTimesTamp() != null) {
			getFriendTimesTamp().setFriendCTime(-1L);
		}
		
	}
	
	/**
	 * Re-sorts the list, then tells the listeners.
	 */
	public void refreshContacts() {
		sortContacts();
		notifyDataChanged();
    }
	
	
	
	/**
	 * Runs only while no other-login notice has been shown and the main activity is not the top
	 * task. openOtherLoginDialog then sets the flag that blocks repeat calls.
	 */
	public void notifyOtherLogin(){
		LogHelper.logError(logTag, "sendLoginNotification   "+CSConstants.otherOnline);
		if(CSConstants.otherOnline==false){
			if(!isAppOnTop()){
				openOtherLoginDialog();
			}
		}
		
		
	}
	
	//判断App是否在最前台
	private boolean isAppOnTop() {
		// 判断当前app是否处于前台
		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		// Asks only for the top task. A null or empty answer counts as not on top.
		List<ActivityManager.RunningTaskInfo> runningTasks = activityManager.getRunningTasks(1);
		if (runningTasks == null || runningTasks.isEmpty()) {
			return false;
		}

		ComponentName topActivity = runningTasks.get(0).topActivity;

		System.out.println("isTopActivity = + " + topActivity.getClassName());

		// 有可能是new=PackageName+ 某个Activity局部名
		boolean onTop = topActivity.getClassName().contains(mainActivityClassName);

		return onTop;
	}
	
	/**
	 * Starts the dialog in a new task because the context need not be an activity. It then stops
	 * both services and sets the exit and other-online flags.
	 */
	public void openOtherLoginDialog(){
		
		  Intent intent = new Intent(context,OthrerLoingDialogActivity.class);
		  intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		  context.startActivity(intent); 
		  stopServices();
		  CSConstants.exitSystem = true;
		  CSConstants.otherOnline = true;
	
	}

	public int getCurrentStatus() {
		return currentStatus;
	}

	public void setCurrentStatus(int currentStatus) {
		this.currentStatus = currentStatus;
	}

	/**
	 * The timestamp accessors are synchronized on the doc, so they share its lock with the list
	 * methods.
	 */
	public synchronized ServicePushTimesTamp getPushTimesTamp() {
		return pushTimesTamp;
	}

	public synchronized void setPushTimesTamp(ServicePushTimesTamp pushTimesTamp) {
		this.pushTimesTamp = pushTimesTamp;
	}

	public synchronized ServicePushTimesTamp getFriendTimesTamp() {
		return friendTimesTamp;
	}

	public synchronized void setFriendTimesTamp(
			ServicePushTimesTamp friendTimesTamp) {
		this.friendTimesTamp = friendTimesTamp;
	}
	
	/**
	 * isAppOnTop matches this name as a substring of the top activity's class name.
	 */
	private static String mainActivityClassName = "com.mirilia.views.activity.MainActivity";
	
	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public boolean getReady() {
		return ready;
	}

	public void setReady(boolean ready) {
		this.ready = ready;
	}

	public boolean getSyncing() {
		return syncing;
	}

	public void setSyncing(boolean syncing) {
		this.syncing = syncing;
	}

	/**
	 * Returns the live list, not a copy. The list changes with add, remove and clear, and
	 * sortContacts may replace it.
	 */
	public CopyOnWriteArrayList<Contact> getContacts() {
		return contacts;
	}

	public void setContacts(CopyOnWriteArrayList<Contact> values) {
		this.contacts = values;
	}

	/**
	 * The queue setters replace a queue outright, so code still holding the old queue will not see
	 * values put into the new one.
	 */
	public ArrayBlockingQueue<Integer> getIntQueueG() {
		return intQueueG;
	}

	public void setIntQueueG(ArrayBlockingQueue<Integer> queue) {
		this.intQueueG = queue;
	}

	public ArrayBlockingQueue<Integer> getIntQueueH() {
		return intQueueH;
	}

	public void setIntQueueH(ArrayBlockingQueue<Integer> queue) {
		this.intQueueH = queue;
	}
	
	public ArrayBlockingQueue<Integer> getIntQueueI() {
		return intQueueI;
	}

	public void setIntQueueI(ArrayBlockingQueue<Integer> queue) {
		this.intQueueI = queue;
	}

	public ArrayBlockingQueue<Integer> getIntQueueJ() {
		return intQueueJ;
	}

	public void setIntQueueJ(ArrayBlockingQueue<Integer> queue) {
		this.intQueueJ = queue;
	}

	public ArrayBlockingQueue<Integer> getIntQueueK() {
		return intQueueK;
	}

	public void setIntQueueK(ArrayBlockingQueue<Integer> queue) {
		this.intQueueK = queue;
	}

	public ArrayBlockingQueue<Integer> getIntQueueN() {
		return intQueueN;
	}

	public void setIntQueueN(ArrayBlockingQueue<Integer> queue) {
		this.intQueueN = queue;
	}

	public ArrayBlockingQueue<Integer> getIntQueueL() {
		return intQueueL;
	}

	public void setIntQueueL(ArrayBlockingQueue<Integer> queue) {
		this.intQueueL = queue;
	}

	public ArrayBlockingQueue<Integer> getIntQueueM() {
		return intQueueM;
	}

	public void setIntQueueM(ArrayBlockingQueue<Integer> queue) {
		this.intQueueM = queue;
	}

	public ArrayBlockingQueue<Integer> getIntQueueO() {
		return intQueueO;
	}

	public void setIntQueueO(ArrayBlockingQueue<Integer> queue) {
		this.intQueueO = queue;
	}

	public ArrayBlockingQueue<Integer> getIntQueueP() {
		return intQueueP;
	}

	public void setIntQueueP(ArrayBlockingQueue<Integer> queue) {
		this.intQueueP = queue;
	}

	public ArrayBlockingQueue<Integer> getIntQueueQ() {
		return intQueueQ;
	}

	public void setIntQueueQ(ArrayBlockingQueue<Integer> queue) {
		this.intQueueQ = queue;
	}

	public ArrayBlockingQueue<Integer> getIntQueueR() {
		return intQueueR;
	}

	public void setIntQueueR(ArrayBlockingQueue<Integer> queue) {
		this.intQueueR = queue;
	}

	public ArrayBlockingQueue<Integer> getIntQueueS() {
		return intQueueS;
	}

	public void setIntQueueS(ArrayBlockingQueue<Integer> queue) {
		this.intQueueS = queue;
	}

	public ArrayBlockingQueue<Integer> getIntQueueT() {
		return intQueueT;
	}

	public void setIntQueueT(ArrayBlockingQueue<Integer> queue) {
		this.intQueueT = queue;
	}
	public ConcurrentHashMap<Integer, Integer> getUidMap() {
		return uidMap;
	}

	public void setUidMap(ConcurrentHashMap<Integer, Integer> uidMap) {
		this.uidMap = uidMap;
	}

	public List<Integer> getSyncedUids() {
		return syncedUids;
	}

	public void setSyncedUids(List<Integer> syncedUids) {
		this.syncedUids = syncedUids;
	}

	public ArrayBlockingQueue<Integer> getIntQueueU() {
		return intQueueU;
	}

	public void setIntQueueU(ArrayBlockingQueue<Integer> queue) {
		this.intQueueU = queue;
	}

	public boolean getEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public File getVoiceCacheDir() {
		return voiceCacheDir;
	}

	public boolean getPaused() {
		return paused;
	}

	public void setPaused(boolean paused) {
		this.paused = paused;
	}

	public ConcurrentHashMap<Long, Long> getIdTimeMap() {
		return idTimeMap;
	}

	public void setIdTimeMap(ConcurrentHashMap<Long, Long> idTimeMap) {
		this.idTimeMap = idTimeMap;
	}
	
	/**
	 * Built on the first call from the device model, the OS release, the app version name and
	 * code, and the storage state, then cached. setDeviceInfo can replace it. The version code is
	 * narrowed to short.
	 */
	public synchronized com.mirilia.model.contacts.ContactExtra getDeviceInfo() {
		if(deviceInfo == null){
			deviceInfo = new com.mirilia.model.contacts.ContactExtra();
			deviceInfo.setExtraName(android.os.Build.MODEL);
			deviceInfo.setExtraValue("Android");
			deviceInfo.setExtraNote(android.os.Build.VERSION.RELEASE);
			deviceInfo.setExtraTag(getAppVersionName());
			deviceInfo.setExtraLevel((short)getAppVersionCode());
			deviceInfo.setExtraEnabled(StorageUtils.isExternalStorageMounted());
			
		}
		return deviceInfo;
	}
	

	public void setDeviceInfo(com.mirilia.model.contacts.ContactExtra deviceInfo) {
		this.deviceInfo = deviceInfo;
	}

	/**
	 * Returns null if the package lookup fails.
	 */
	private String getAppVersionName(){
		
		String versionName = null;
		try{
			versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		}catch(Exception e){
			e.printStackTrace();
		}
		return versionName;
		
	}
	
	/**
	 * Returns 0 if the package lookup fails.
	 */
	private int getAppVersionCode(){
		
		int versionCode = 0;
		try{
			versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		}catch(Exception e){
			e.printStackTrace();
		}
		return versionCode;
		
	}
	
	/**
	 * Starting a service that is already running only delivers another start, so repeated calls do
	 * not create a second instance.
	 */
	public void startServices() {
		Intent intent = new Intent();
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.setClass(context, NotificationService.class);

		context.startService(intent);

		Intent intent_msgService = new Intent();
		intent_msgService.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent_msgService.setClass(context, MessageService.class);

		context.startService(intent_msgService);
	}
	/**
	 * Stops the same two service classes that startServices starts. release and
	 * openOtherLoginDialog call this.
	 */
	public void stopServices() {
		Intent intent = new Intent();
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.setClass(context, NotificationService.class);
		context.stopService(intent);

		Intent intent_msgService = new Intent();
		intent_msgService.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent_msgService.setClass(context, MessageService.class);
		context.stopService(intent_msgService);
	}
	
	/**
	 * Sets enabled back to true before starting the services again.
	 */
	public void resumeServices() {
		enabled = true;
		startServices();
	}
	
	/**
	 * The counts come from the message database opened for the current uid, which is 0 when no
	 * user is set.
	 */
	public int getUnreadCount(){
		return MessageDbService.getInstance(getCurrentUid(),
				context).getUnreadCount();
	}
	public int getUnreadCountFor(int uid){
		return MessageDbService.getInstance(getCurrentUid(),
				this.context).getUnreadCountByUid((long) uid);
	}
	
	public int getTotalCount(){
		return MessageDbService.getInstance(getCurrentUid(),
				this.context).getMessageCount();
	}
	
	/**
	 * Stored in the private preferences file currentchat under the key user, so the value outlives
	 * the doc. 0 means no user and is the value release writes.
	 */
	public int getCurrentChatUser(){
		SharedPreferences shared = context.getSharedPreferences("currentchat",Context.MODE_PRIVATE);
		return shared.getInt("user", 0);
	}
	public void setCurrentChatUser(int user){
		SharedPreferences shared = context.getSharedPreferences("currentchat",Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = shared.edit();
		editor.putInt("user", user);
		// commit writes synchronously before returning.
		editor.commit();
	}
	
	public KeywordList getJsonData() {
		return jsonData;
	}

	public void setJsonData(KeywordList jsonData) {
		this.jsonData = jsonData;
	}
	
	/**
	 * Returns the contacts whose utp is not 3, in list order, as a newly built list.
	 */
	public ArrayList<Contact> getNonSpecialContacts(){
		ArrayList<Contact> nonSpecialContact = new ArrayList<Contact>();
		if (!ValidationUtils.isEmpty(this.contacts)) {
			for (int i = 0; i < this.contacts.size(); i++) {
				if (this.contacts.get(i).getUtp() != 3) {
					nonSpecialContact.add(this.contacts.get(i));
				}
			}
		}
		return nonSpecialContact;
	}
	/**
	 * Unlike getNonSpecialContacts, this returns null rather than an empty list when no contact
	 * has utp 3.
	 */
	public ArrayList<Contact> getSpecialContacts(){
		ArrayList<Contact> specialContact = null;
		if (!ValidationUtils.isEmpty(this.contacts)) {
			for (int i = 0; i < this.contacts.size(); i++) {
				Contact mContact = this.contacts.get(i);
				if (mContact!=null&&mContact.getUtp() == 3) {
					if (specialContact == null) {
						specialContact = new ArrayList<Contact>();
					}
					specialContact.add(this.contacts.get(i));
				}
			}
		}
		return specialContact;
	}
	
	/**
	 * Rebuilds the special list on every call, so the cost grows with the whole contact list.
	 */
	public boolean isSpecialContact(int uid){
		ArrayList<Contact> specialContacts = getSpecialContacts();
		if (!ValidationUtils.isEmpty(specialContacts)) {
			for (int i = 0; i < specialContacts.size(); i++) {
				if (uid == specialContacts.get(i).getUid()) {
					return true;
				}
			}
			return false;
		}else{
			return false;
		}
	}
}
