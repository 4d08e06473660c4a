/*
 * Shows the current user's blocked contacts and lets the user open or unblock each one. Every
 * onResume starts LoadBlockListTask, which fetches the list on a worker thread and posts it to
 * handler as what 1 when it has entries and what 0 otherwise. handler then fills BlacklistAdapter
 * or shows the empty hint, and dismisses the progress dialog. A long press can start
 * ArrayResultTask, whose result reaches DeleteResultHandler, which drops the row locally and from
 * MiriliaApplication's block data. The adapter, listView and addressBookDoc are used by all these
 * paths, so they must be set in onCreate before any load or click.
 */
package com.mirilia.views.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.mirilia.activity.R;
import com.mirilia.application.AppApplication;
import com.mirilia.application.MiriliaApplication;
import com.mirilia.provider.BlockContact;
import com.mirilia.utils.AppUtils;
import com.mirilia.utils.ContactOpener;
import com.mirilia.utils.ValidationUtils;
import com.mirilia.views.activity.base.BaseImageLoadActivity;
import com.mirilia.views.adapters.emoticons.ActionListAdapter;
import com.mirilia.views.adapters.feed.BlacklistAdapter;
import com.mirilia.views.common.util.ToastUtils;
import com.mirilia.webservice.ContactWebService;
import com.mirilia.webservice.task.AddressBookDoc;
import com.mirilia.webservice.task.ArrayResultTask;

import java.util.ArrayList;
import java.util.List;

/**
 * Screen for blocked contacts
 */
public class BlackListActivity extends BaseImageLoadActivity {
	/**
	 * Supplies the current user id for both the blacklist load and the delete request.
	 */
	protected AddressBookDoc addressBookDoc;
	private ListView listView;
	protected BlacklistAdapter blackListAdapter;
	private TextView guideTextA;
	private TextView guideTextB;
	private ImageView guideImage;
	private LinearLayout emptyLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.black_list);

		addressBookDoc = AppApplication.getInstance(this).getAddressBookDoc();
		TextView button = (TextView) findViewById(R.id.back_button);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				// The slide animation is applied right after finish so the screen leaves toward
				// the right.
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
		});

		guideTextA = (TextView) findViewById(R.id.guide_a_textview);
		guideTextB = (TextView) findViewById(R.id.guide_b_textview);
		guideImage = (ImageView) findViewById(R.id.guide_a_img);
		// The guide image and empty layout start hidden; the empty layout is shown only by a what
		// 0 load result or by a delete success on an already empty list.
		guideImage.setVisibility(View.GONE);
		emptyLayout = (LinearLayout) findViewById(R.id.empty_layout);
		emptyLayout.setVisibility(View.GONE);
		guideTextA.setText(R.string.black_empty_hint1);
		guideTextB.setText(R.string.black_empty_hint2);

		listView = (ListView) findViewById(R.id.blacklist_listview);
		listView.setOnItemClickListener(new BlockItemClickListener());
		listView.setOnItemLongClickListener(new BlockItemLongClickListener());
		// The adapter is not attached here; handler attaches it when the first load result
		// arrives.
		blackListAdapter = new BlacklistAdapter(this);
		
		 // The first load result, handled in handler, dismisses this dialog.
		 AppUtils.showProgressDialog("", this.getString(R.string.handle_requesting), this);

	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so coming back to this screen fetches the list from the server
		// again.
		new LoadBlockListTask().execute();
	}

	protected Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {

			case 1:
				List<BlockContact> contactList = (List<BlockContact>) msg.obj;
				// The adapter data is replaced only when none is set yet or the count changed;
				// with 3 rows shown and 3 contacts fetched on resume, the rows already shown are
				// kept.
				if (blackListAdapter.getContacts() == null
						|| blackListAdapter.getContacts().size() != contactList.size()) {
					blackListAdapter.setContacts(contactList);
					listView.setAdapter(blackListAdapter);
				}
				emptyLayout.setVisibility(View.GONE);
				AppUtils.dismissDialog();
				break;

			case 0:
				// An empty result clears the rows and shows the empty hint instead.
				blackListAdapter.setContacts(new ArrayList<BlockContact>());
				listView.setAdapter(blackListAdapter);
				emptyLayout.setVisibility(View.VISIBLE);
				 AppUtils.dismissDialog();
				break;

			}
		}
	};

	class LoadBlockListTask extends AsyncTask<Void, Void, List<BlockContact>> {

		@Override
		protected void onPreExecute() {

			super.onPreExecute();
		}

		@Override
		protected List<BlockContact> doInBackground(Void... params) {
			return loadBlockContacts(params);
		}

		@Override
		protected void onPostExecute(List<BlockContact> mContacts) {

			showBlockContacts(mContacts);
		}

		/**
		 * Blocking web-service call for the current uid, run from doInBackground; its getBlocked
		 * list is what onPostExecute receives.
		 */
		protected synchronized List<BlockContact> loadBlockContacts(Void... params) {
			int uid = addressBookDoc.getCurrentUid();
			return ContactWebService.getBlackList(uid, 0).getBlocked();
		}

		protected void showBlockContacts(List<BlockContact> mContacts) {
			super.onPostExecute(mContacts);
			Message msg = handler.obtainMessage();

			// A list with entries goes out as what 1 with the list attached; anything else is sent
			// as what 0 with no object.
			if (!ValidationUtils.isEmpty(mContacts)) {
				msg.what = 1;
				msg.obj = mContacts;
			} else {
					msg.what = 0;
			}
			handler.sendMessage(msg);
		}
	}

	private class BlockItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The row is looked up in the adapter by its position, so it follows whatever list
			// setContacts last stored.
			BlockContact blockContact = (BlockContact) blackListAdapter.getItem(position);
			new ContactOpener(BlackListActivity.this, blockContact.getStatus(), blockContact.getPhone(), blockContact.getName())
					.openContactPage();
		}
	}

	private class BlockItemLongClickListener implements AdapterView.OnItemLongClickListener {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
			Log.d("OnBlockItemClick", "onItemLongClick");

			final BlockContact contact = (BlockContact) blackListAdapter.getItem(position);
			String strdelete = getResources().getString(R.string.str_common_delete);
			String strcancel = getResources().getString(R.string.str_common_cancel);

			// The dialog shows two actions from string resources: index 0 deletes, and index 1,
			// cancel, only closes the dialog.
			AlertDialog alertdialog = new AlertDialog.Builder(BlackListActivity.this).setAdapter(
					new ActionListAdapter(new String[] { strdelete, strcancel }, BlackListActivity.this),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							switch (which) {
							case 0:
								AppUtils.showProgressDialog("", BlackListActivity.this.getString(R.string.handle_requesting),
										BlackListActivity.this);
								int uid = addressBookDoc.getCurrentUid();
								// The contact's status value is the id sent for deletion. It is
								// the same value removed from MiriliaApplication on success and
								// passed first to ContactOpener.
								int[] ids = { contact.getStatus() };

								// The row position is passed to the task together with the handler
								// that later receives the result.
								ArrayResultTask task = new ArrayResultTask(uid, ids, position, new DeleteResultHandler());
								task.start();
								break;
							default:
								break;
							}

							// The dialog closes for either choice; a started delete carries on in
							// the task.
							dialog.dismiss();

						}
					}).show();

			if (alertdialog.getListView() != null) {
				alertdialog.getListView().setSelector(R.drawable.sl_list_selector_bg_even);
			}

			// Returning true consumes the long press, so onItemClick is not also fired for it.
			return true;
		}
	}

	private class DeleteResultHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// msg.obj is used as the row index into the adapter's list; a value of 2, for
				// example, removes the third row and its block entry.
				int j = (Integer) msg.obj;
				List<BlockContact> dataCols = blackListAdapter.getContacts();
				if (!ValidationUtils.isEmpty(dataCols)) {
					// The block entry is removed by the same status value that was sent for
					// deletion, before the row itself is dropped.
					MiriliaApplication.delBlockById(dataCols.get(j).getStatus());
					dataCols.remove(j);
					blackListAdapter.setContacts(dataCols);
					blackListAdapter.notifyDataSetChanged();
					listView.setSelection(j);
					if (ValidationUtils.isEmpty(dataCols)) {
						// Removing the last remaining row closes the screen rather than showing
						// the empty hint.
						finish();
					}
				} else {
					// Reached only when the list was already empty as the success arrived; the
					// empty hint is shown and the success toast still follows.
					emptyLayout.setVisibility(View.VISIBLE);
				}
				 AppUtils.dismissDialog();
				ToastUtils.showToast(BlackListActivity.this, getResources().getString(R.string.handle_success));
				break;
			case 0:
				 AppUtils.dismissDialog();
				ToastUtils.showToast(BlackListActivity.this, getResources().getString(R.string.handle_failed));
				break;
			default:
				break;
			}
		}
	}
}
