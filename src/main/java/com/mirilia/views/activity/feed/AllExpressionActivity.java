/*
 * Lists the users who reacted to a feed, received as a serialized "praiseList" of Praise, with
 * nickname and head picture. Anyone who is neither a contact nor the current user also gets an
 * add-friend control. onCreate collects the praise uids and starts GetContactsByIdsThread;
 * ContactsHandler receives its reply, copies contact gender and display name onto matching
 * praises, and only then creates the adapter, so the list stays empty until that message arrives.
 * The add control starts SyncContactsThread, whose AddFriendHandler saves the returned contact and
 * refreshes the rows. Rows open the contact page, and onPause reports the time spent on screen.
 */
package com.mirilia.views.activity.feed;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.mirilia.activity.R;
import com.mirilia.application.AppApplication;
import com.mirilia.model.contacts.Contact;
import com.mirilia.model.feed.Praise;
import com.mirilia.model.jsonentity.ContactRange;
import com.mirilia.provider.ContactDbService;
import com.mirilia.provider.DBContact;
import com.mirilia.provider.StrangerFeedDBService;
import com.mirilia.utils.ContactNameHelper;
import com.mirilia.utils.ImageDisplayUtils;
import com.mirilia.utils.ContactOpener;
import com.mirilia.utils.AppUtils;
import com.mirilia.utils.FeedSyncStarter;
import com.mirilia.utils.log.LogObj;
import com.mirilia.utils.log.LogHelper;
import com.mirilia.utils.log.LogReporter;
import com.mirilia.utils.ValidationUtils;
import com.mirilia.views.activity.base.BaseImageLoadActivity;
import com.mirilia.views.common.util.ToastUtils;
import com.mirilia.webservice.task.AddressBookDoc;
import com.mirilia.webservice.task.GetContactsByIdsThread;
import com.mirilia.webservice.task.SyncContactsThread;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AllExpressionActivity extends BaseImageLoadActivity {

	protected LinearLayout expressionLayout;

	protected int index;

	private ListView listView;

	protected AddressBookDoc addressBookDoc;

	protected int defaultCount = 4;

	private TextView leftButton;

	protected List<Praise> praises = new ArrayList<Praise>();

	private ExpressionAdapter adapter;

	private GetContactsByIdsThread contactsThread;

	private ContactsHandler contactsHandler;

	/**
	 * Set once the contact request starts, so the first onResume shows the loading dialog, which
	 * ContactsHandler dismisses.
	 */
	private boolean needLoading;

	/**
	 * Scroll position saved when the list comes to rest and restored in onResume.
	 */
	private int firstVisiblePosition;

	/**
	 * Time of the latest onResume, from which onPause measures how long the screen was shown.
	 */
	private long enterTime;

	private ArrayList<Integer> uids = new ArrayList<Integer>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.all_expression);
		try {
			// A thrown lookup leaves the field null, which takes the same finish path as a missing
			// document.
			addressBookDoc = AppApplication.getInstance(this).getAddressBookDoc();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		if (addressBookDoc == null) {
			finish();
		} else {
			leftButton = (TextView) findViewById(R.id.LeftImageButton);
			leftButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AllExpressionActivity.this.finish();
					overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
				}
			});
			TextView titleTextView = (TextView) findViewById(R.id.TitleTextView);
			String title = getResources().getString(R.string.expression_total);
			praises = (List<Praise>) getIntent().getSerializableExtra("praiseList");
			// The title format receives the praise count, so three praises fill its placeholder
			// with 3.
			titleTextView.setText(String.format(title, praises.size()));

			expressionLayout = (LinearLayout) findViewById(R.id.all_expression_layout);
			listView = (ListView) findViewById(R.id.expression_listview);
			listView.setOnScrollListener(new ScrollListener());
			int size = praises.size();
			// uids keeps the same order as praises, including duplicates, and is the request sent
			// to the contacts thread.
			for (int i = 0; i < size; i++) {
				uids.add(praises.get(i).getUid());
			}

			contactsHandler = new ContactsHandler();
			contactsThread = new GetContactsByIdsThread(uids, contactsHandler);
			contactsThread.start();
			needLoading = true;

		}
	}

	private class ScrollListener implements AbsListView.OnScrollListener {
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Only the idle state is recorded, so onResume returns to where scrolling last settled
			// rather than to a point mid-fling.
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				firstVisiblePosition = listView.getFirstVisiblePosition();
			}
		}
	}

	@Override
	protected void onResume() {
		listView.setSelection(firstVisiblePosition);
		super.onResume();
		// The flag is cleared right away so later resumes do not show the dialog again.
		if (needLoading) {
			AppUtils.showProgressDialog("", getResources().getString(R.string.str_common_loading), this);
			needLoading = false;
		}
		// Reset on every resume, so each pause report covers only the latest visible span.
		enterTime = System.currentTimeMillis();
	}

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		// A repeat count of 0 acts only on the first press of a held key, and returning true
		// consumes it.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			this.finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * save praise list
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// An empty list is not saved, so onRestoreInstanceState keeps whatever onCreate read from
		// the Intent.
		if (!ValidationUtils.isEmpty(praises)) {
			outState.putSerializable("praiseList", (Serializable) praises);
		}
	}

	/**
	 * restore praise list
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		if (savedInstanceState.containsKey("praiseList")) {
			praises = (List<Praise>) savedInstanceState.getSerializable("praiseList");
		}
	}

	@Override
	protected void onPause() {
		// Duration is now minus enterTime; entering at 10000 ms and pausing at 25000 ms reports
		// 15000 ms, with the start and end times attached.
		long currentTime = System.currentTimeMillis();
		LogObj.LogDetail logDetail = new LogObj.LogDetail();
		logDetail.setActid(68);
		logDetail.setUid(addressBookDoc.getCurrentUid());
		logDetail.setTtm(currentTime - enterTime);
		logDetail.setStartTime(enterTime);
		logDetail.setEtm(currentTime);
		logDetail.setNum(1);
		LogReporter.report(AllExpressionActivity.this, logDetail);
		super.onPause();
	}

	private class ExpressionAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// The adapter reads the live praises list, so data merged into it shows once the list
			// is redrawn.
			return praises.size();
		}

		@Override
		public Object getItem(int position) {
			return praises.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View child_view, ViewGroup parent) {
			ViewHolder holder;
			// Recycled rows reuse the views stored in their ViewHolder tag instead of inflating
			// again.
			if (child_view == null) {
				holder = new ViewHolder();
				child_view = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
						R.layout.expressions_child_list, null);
				holder.miriliaIdText = (TextView) child_view.findViewById(R.id.passfeedid_text);
				holder.headPicView = (ImageView) child_view.findViewById(R.id.headpic_imgview);
				holder.expressionView = (ImageView) child_view.findViewById(R.id.expression_imgview);
				holder.childLayout = (LinearLayout) child_view.findViewById(R.id.child_layout);
				holder.statusView = (TextView) child_view.findViewById(R.id.status_textview);
				child_view.setTag(holder);
			} else {
				holder = (ViewHolder) child_view.getTag();
			}
			LogHelper.logDebug("free", "num" + position);
			final Praise praise = praises.get(position);
			holder.miriliaIdText.setText(praise.getNickname());
			holder.childLayout.setVisibility(View.VISIBLE);
			holder.childLayout.setBackgroundResource(R.drawable.sl_list_selector_bg_even);

			imageLoader.displayImage(Contact.getHeadPicUrlPath(praise.getHeadPic()), holder.headPicView, ImageDisplayUtils.defaultHeadOptions);

			// Gender 1 uses the girl placeholder options; any other value uses the default
			// placeholder.
			if (praise.getGender() == 1) {
				imageLoader.displayImage(Contact.getHeadPicUrlPath(praise.getHeadPic()), holder.headPicView,
						ImageDisplayUtils.girlHeadDefaultOptions);
			} else {
				imageLoader.displayImage(Contact.getHeadPicUrlPath(praise.getHeadPic()), holder.headPicView,
						ImageDisplayUtils.defaultHeadOptions);
			}

			// The add control is hidden for existing contacts and for the current user. The
			// listener is also cleared because a recycled row could otherwise keep a listener from
			// another praise.
			if (addressBookDoc.getContactByUid((long) praise.getUid()) != null) {
				holder.statusView.setVisibility(View.GONE);
				holder.statusView.setOnClickListener(null);
			} else if (addressBookDoc.getCurrentContact().getUid() == praise.getUid()) {
				holder.statusView.setVisibility(View.GONE);
				holder.statusView.setOnClickListener(null);
			} else {
				holder.statusView.setVisibility(View.VISIBLE);
				holder.statusView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						AppUtils.showProgressDialog("",
								AllExpressionActivity.this.getResources().getString(R.string.addfriend),
								AllExpressionActivity.this);
						// The request carries one Contact with only the uid and allowFeed set.
						List<Contact> updateContacts = new ArrayList<Contact>();
						Contact updateContact = new Contact();
						updateContact.setAllowFeed(true);
						updateContact.setUid(praise.getUid());
						updateContacts.add(updateContact);
						AddFriendHandler appHandler = new AddFriendHandler();
						new SyncContactsThread(addressBookDoc.getCurrentUid(), "", updateContacts, addressBookDoc,
								appHandler).start();
					}
				}

				);
			}
			// The expression image is hidden in every row.
			holder.expressionView.setVisibility(View.GONE);
			holder.childLayout.setOnClickListener(new PraiseClickListener(praise));
			return child_view;
		}
	}

	private class ContactsHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			// The loading dialog is dismissed for any message before the switch runs.
			AppUtils.dismissDialog();
			switch (msg.what) {
				case 1: {
					// The map is keyed by uid; a praise without an entry keeps its own nickname
					// and type.
					HashMap<Integer, Contact> contacts = (HashMap<Integer, Contact>) msg.obj;
					Contact contact;
					for (int i = 0; i < praises.size(); i++) {
						Praise praise = praises.get(i);
						contact = contacts.get(praise.getUid());
						if (contact != null) {
							String name = ContactNameHelper.getDisplayName(contact, true);
							praise.setType(contact.getGender());
							praise.setExtra(name);
						}
					}
					break;
				}
			}
			// The adapter is created for every message code, including failures, so the list still
			// appears when no contact data came back.
			adapter = new ExpressionAdapter();
			listView.setAdapter(adapter);
		}
	}

	static class ViewHolder {
		TextView miriliaIdText;

		ImageView headPicView;

		ImageView expressionView;

		LinearLayout childLayout;

		TextView statusView;
	}

	private class AddFriendHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1: {
					// Only the first returned contact is used; it is added to AddressBookDoc and
					// then inserted in the contact database or updated there, depending on whether
					// a normal contact already exists.
					ContactRange contactRange = (ContactRange) msg.obj;
					ContactDbService contactDbService = ContactDbService.getInstance(
							addressBookDoc.getCurrentUid(), AppApplication.getInstance(AllExpressionActivity.this));
					List<Contact> updateContacts = contactRange.getContacts();
					if (!ValidationUtils.isEmpty(updateContacts)) {
						Contact updateContact = updateContacts.get(0);
						Contact contact = addressBookDoc.addContact(updateContact, true, true);
						if (contact != null) {
							if (!contactDbService.hasNormalContact(Integer.valueOf(contact.getUid()))) {
								DBContact dbContact = new DBContact(contact.getUid(), contact);
								contactDbService.saveContact(dbContact);
							} else {
								DBContact dbContact = new DBContact(contact.getUid(), contact);
								contactDbService.updateContact(dbContact);
							}
							// Once the contact is a confirmed friend, that user's stranger feeds
							// are deleted and a feed sync is started.
							if (contact.isSureFriend()) {
								StrangerFeedDBService
										.getInstance(
												addressBookDoc.getCurrentUid(),
												AppApplication
														.getInstance(AppApplication.getInstance(AllExpressionActivity.this)))
										.deleteFeedsByUid(contact.getUid());
								new FeedSyncStarter(AllExpressionActivity.this,
										addressBookDoc.getCurrentUid()).startFeedSync();
							}
						}

					}
					// Rows are rebuilt against the updated address book. This relies on
					// ContactsHandler having already set the adapter.
					adapter.notifyDataSetChanged();
					break;
				}
				case 0:
					ToastUtils.showToast(AllExpressionActivity.this, getString(R.string.add_friend_fail));
					break;
			}
			// The add-friend dialog is dismissed for every message code, whether the request
			// succeeded or failed.
			AppUtils.dismissDialog();
		}
	}

	private class PraiseClickListener implements View.OnClickListener {

		private Praise praise;

		private PraiseClickListener(Praise praise) {
			this.praise = praise;
		}

		@Override
		public void onClick(View v) {
			// Opens the reacting user's contact page with their uid and head picture and an empty
			// string argument.
			ContactOpener contactOpener = new ContactOpener(AllExpressionActivity.this,
					praise.getUid(), "", praise.getHeadPic());
			contactOpener.openContactPage();
		}
	}

}
