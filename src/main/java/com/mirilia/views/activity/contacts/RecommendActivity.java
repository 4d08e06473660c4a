/*
 * Shows a list of recommended contacts and fills it in two background stages. Each resume starts a
 * thread that reads recommendation rows from the store and marks them read. That thread also
 * deletes rows whose user is already in the address book and collects the rest, along with their
 * uids. It then posts to a main-thread handler, which starts a network task for those uids unless
 * an earlier fetch succeeded. The task's result handler logs timing and status, and on success
 * passes the list and the returned contact map to the adapter.
 */
package com.mirilia.views.activity.contacts;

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
import com.mirilia.model.contacts.Contact;
import com.mirilia.model.contacts.SimpleContact;
import com.mirilia.model.location.LocationPoint;
import com.mirilia.provider.DBSimpleContact;
import com.mirilia.provider.LocationDbService;
import com.mirilia.provider.RecommendDbService;
import com.mirilia.utils.AppUtils;
import com.mirilia.utils.log.LogHelper;
import com.mirilia.utils.log.LogObj;
import com.mirilia.utils.log.LogReporter;
import com.mirilia.views.activity.base.BaseImageLoadActivity;
import com.mirilia.views.adapters.contacts.ContactListAdapter2;
import com.mirilia.webservice.task.AddressBookDoc;
import com.mirilia.webservice.task.GetMessagesByIdsThread;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RecommendActivity extends BaseImageLoadActivity {

	private RecommendDbService contactStore;
	private List<DBSimpleContact> dbContacts;
	public List<SimpleContact> recommendContacts;
	
	/**
	 * Both message codes are constant variables, which lets them serve as case labels in the
	 * handler's switch.
	 */
	private final int loadDoneWhat = 200;
	private final int recommendWhat = 300;
	
	private ListView recommendlist = null;
	private TextView backButton = null;
	
	private SimpleContact selectedContact;
	
	private ContactListAdapter2 adapter = null;
	private AddressBookDoc addressBookDoc = null;
	
	/**
	 * Replaced by the map the fetch task delivers on success, then handed to the adapter.
	 */
	private HashMap<Integer, Contact> contactMap = new HashMap<Integer, Contact>();
	/**
	 * Filled by the loader thread and passed as-is to the fetch task.
	 */
	private ArrayList<Integer> uids = new ArrayList<Integer>();
	private RecommendResultHandler resultHandler;
	private GetMessagesByIdsThread recommendTask;
	private ContactLoaderThread loadThread;
	/**
	 * Set when scrolling stops; in this class it is only logged.
	 */
	private int firstVisiblePosition;
	private TextView titleView;
	// creation time in seconds
	private int createTimeSeconds = (int) (System.currentTimeMillis() / 1000L);
	
	/**
	 * Runs off the main thread, so the store queries and deletes do not block the UI. It publishes
	 * its results through fields that the main-thread handler reads after the posted messages
	 * arrive.
	 */
	class ContactLoaderThread extends Thread{
		public void run(){
			dbContacts = contactStore.getRecommendList();
			recommendContacts = new ArrayList<SimpleContact>();
			// Marks every row read before filtering, so rows deleted below are marked too.
			contactStore.markAllRead();
			//if the uid is in the addressbook, delete the data from the recommendDB
			for(int i=0; i<dbContacts.size(); i++){
				// A non-null result means the user is already in the address book, so the
				// recommendation is dropped from the store rather than shown.
				Contact uid = addressBookDoc.getContactByUid(dbContacts.get(i).getUserId());
				if(uid != null){
					contactStore.deleteByUid(dbContacts.get(i).getUserId());
				}else {
					recommendContacts.add(dbContacts.get(i).getContact());
					// The uid is narrowed to int to fit the Integer list the fetch task takes.
					uids.add((int) dbContacts.get(i).getContact().getUid());
				}
			}
			// Both messages are sent only after the loop, so the handler always sees the finished
			// uid list.
			messageHandler.sendEmptyMessage(loadDoneWhat);
			messageHandler.sendEmptyMessage(recommendWhat);
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recommendfriends);
		addressBookDoc = AppApplication.getInstance(this).getAddressBookDoc();
		// The recommendation store is opened for the signed-in user's uid.
		contactStore = RecommendDbService.getInstance(addressBookDoc.getCurrentUid(), this);
		recommendlist = (ListView) this.findViewById(R.id.recommendlist);

	    backButton = (TextView) this.findViewById(R.id.back_btn);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
		});
        LocationPoint loc = LocationDbService.getInstance(AppApplication.getInstance(getApplicationContext())).getGpsLocation();
        recommendContacts = new ArrayList<SimpleContact>();
        // The adapter starts over an empty list and gets its data later through updateContacts in
        // the result handler.
        adapter = new ContactListAdapter2(RecommendActivity.this, recommendContacts, loc);
        recommendlist.setAdapter(adapter);
		recommendlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Reads the row the adapter shows, not the field the loader thread replaces on every resume.
				selectedContact = adapter.getContactAt(position);
			}
		});
        recommendlist.setOnScrollListener(new ScrollStateListener());
	}
	
	@Override
	public void onResume() {
		//start thread for loading data 
		loadThread = new ContactLoaderThread();
		loadThread.start();
		super.onResume();
	}
	@Override
	public void onPause() {
		super.onPause();
	}
	
	/**
	 * Joins first and last name with a space, treating null as empty. If both are missing, the
	 * text is just " ", so it falls back to the user id: a contact with id 42 and no names gives
	 * "42".
	 */
	public static String getContactName(SimpleContact contact){
		StringBuffer sb = new StringBuffer();
		sb.append(contact.getFirstName()== null?"":contact.getFirstName())
				.append(" ").append(contact.getLastName()==null?"":contact.getLastName());
		return " ".equals(sb.toString()) ? "" + contact.getUserId() : sb.toString();
	}
	/**
	 * Created during construction on the main thread, so its messages run there.
	 */
	private Handler messageHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case loadDoneWhat:
				break;
			case recommendWhat:
				// After one successful fetch, later resumes skip the network call.
				if(!recommendLoaded){
					resultHandler = new RecommendResultHandler();
					// Resets the start time so the logged duration covers only this fetch.
					startTimeMillis = System.currentTimeMillis();
					recommendTask = new GetMessagesByIdsThread(uids, resultHandler);
					recommendTask.start();
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	long startTimeMillis = System.currentTimeMillis();
	/**
	 * Becomes true only on a successful result, so a failed fetch is retried on the next resume.
	 */
	private boolean recommendLoaded = false;
	private class RecommendResultHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			LogObj.LogDetail logDetail = new LogObj.LogDetail();
			logDetail.setUid(addressBookDoc.getCurrentUid());
			logDetail.setActid(21); // recommend action
			long current_timeMillis = System.currentTimeMillis();
			logDetail.setStartTime(startTimeMillis);
			logDetail.setEtm(current_timeMillis);
			// Elapsed milliseconds: a start of 1000 and an end of 1350 log 350.
			logDetail.setTtm(current_timeMillis-startTimeMillis);
			switch (msg.what) {
			case 0://Failed
				// Failure is logged with status 2 and success with status 1.
				logDetail.setStatus(2);
				LogReporter.report(RecommendActivity.this, logDetail);
				break;
			case 1:
				LocationPoint loc = LocationDbService.getInstance(AppApplication.getInstance(getApplicationContext())).getGpsLocation();
				// Unchecked cast: the task is expected to send a map keyed by Integer for message
				// code 1.
				contactMap = (HashMap<Integer, Contact>) msg.obj;
				
				// School badges are loaded into the map before the adapter receives it.
				AppUtils.loadSchoolBadges(contactMap, RecommendActivity.this);
				
				adapter.updateContacts(recommendContacts, contactMap, loc);
				recommendLoaded = true;
				logDetail.setStatus(1);
				LogReporter.report(RecommendActivity.this, logDetail);
				break;
			default:
				break;
			}
		}
	}
	
	private class ScrollStateListener implements AbsListView.OnScrollListener {
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Records the position only once the list comes to rest, not on every scroll frame.
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					firstVisiblePosition = recommendlist.getFirstVisiblePosition();
					LogHelper.logError("free", "onScrollStateChanged  getFirstVisiblePosition " + firstVisiblePosition);
			}
		}
	}
	
    @Override
    public void onBackPressed() {
        // Uses the same slide-out animation as the on-screen back button.
        finish();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        super.onBackPressed();
    }
}
