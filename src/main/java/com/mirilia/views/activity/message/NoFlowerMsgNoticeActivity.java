package com.mirilia.views.activity.message;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.mirilia.activity.R;
import com.mirilia.application.AppApplication;
import com.mirilia.model.message.PsMessage;
import com.mirilia.provider.ContactDbService;
import com.mirilia.provider.MessageDbService;
import com.mirilia.views.activity.base.MangerActivity;
import com.mirilia.views.adapters.emoticons.MessageAdapter;
import com.mirilia.views.common.dialog.ConfirmDialog2;
import com.mirilia.views.common.util.ToastUtils;
import com.mirilia.utils.log.LogHelper;
import com.mirilia.webservice.task.AddressBookDoc;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Lists message threads with the unread total in the title. Uids found in the notice cache are
 * left out.
 */
public class NoFlowerMsgNoticeActivity extends MangerActivity {
	private final Activity activity = this;
	private final String logTag = NoFlowerMsgNoticeActivity.class
			.getSimpleName();
	private ListView listView;
	private MessageAdapter adapter;
	private TextView backView;
	private TextView titleView;
	private TextView ignoreUnreadView;

	private MessageDbService messageDao;
	private ContactDbService noticeCacheDao;
	/**
	 * LoadMessagesTask replaces this list on a background thread. The adapter was built with the
	 * first list, so handler case 1 passes the current one to adapter.update.
	 */
	public List<PsMessage> messages = new ArrayList<PsMessage>();
	private ConcurrentHashMap<Integer, Integer> unreadCounts = new ConcurrentHashMap<Integer, Integer>();
	private List<Integer> ignoredUids = new ArrayList<Integer>();
	private AddressBookDoc addressBookDoc = null;
	private int userId = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.msg_notice_noflower);

		addressBookDoc = AppApplication.getInstance(this).getAddressBookDoc();
		userId = addressBookDoc.getCurrentUid();
		messageDao = MessageDbService.getInstance(userId, this);
		noticeCacheDao = ContactDbService.getInstance(userId, this);
		initViews();
	}

	protected void onResume() {
		super.onResume();
		// Reloads each time the screen comes to the front, so the list reflects changes made while
		// it was away.
		new LoadMessagesTask().execute();
	}

	private void initViews() {
		backView = (TextView) findViewById(R.id.tv_msg_back);
		titleView = (TextView) findViewById(R.id.tv_msg_title);
		ignoreUnreadView = (TextView) findViewById(R.id.tv_ignore_the_unread);
		listView = (ListView) findViewById(R.id.lv_msg_noflower);
		adapter = new MessageAdapter(activity, messages, unreadCounts,
				ignoredUids);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (messages != null && messages.size() != 0 && position >= 0
						&& position < messages.size()) {
					Intent intent = new Intent(activity,
							MessageDetailActivity.class);
					intent.putExtra("uid",
							String.valueOf(messages.get(position).getUid()));
					intent.putExtra("name", messages.get(position).getName());
					intent.putExtra("headpic", messages.get(position)
							.getHeadPic());
					startActivity(intent);
					overridePendingTransition(R.anim.push_left_in,
							R.anim.push_left_out);
				}
			}
		});

		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {
				String sender = ((PsMessage) listView.getAdapter().getItem(
						position)).getName();
				String delete = getResources().getString(R.string.deletemessage);
				String cancel = getResources().getString(R.string.str_common_cancel);
				new AlertDialog.Builder(activity)
						.setTitle(sender)
						.setItems(new String[] { delete, cancel },
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// Index 0 is delete and 1 is cancel, matching the order of
										// the array given to setItems.
										switch (which) {
										case 0:
											PsMessage message = (PsMessage) listView
													.getAdapter().getItem(
															position);
											// Deletes every stored message for that uid and then
											// drops the row locally. what=1 redraws the list and
											// recounts unread.
											messageDao.deleteByUid(Long
													.valueOf(message.getUid()));
											messages.remove(message);

											Message msg = handler
													.obtainMessage();
											msg.what = 1;
											handler.sendMessage(msg);
											break;
										case 1:
											break;
										}
										dialog.dismiss();
									}
								}).show();
				return true;
			}
		});

		backView.setOnClickListener(clickListener);
		ignoreUnreadView.setOnClickListener(clickListener);
	}

	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tv_msg_back:
				finish();
				break;
			case R.id.tv_ignore_the_unread:
				if (messages != null && messages.size() > 0) {
					String content = activity
							.getString(R.string.ignore_the_unread);
					String ok = activity
							.getString(R.string.ignore_the_unread_show);
					String cancel = getResources().getString(R.string.ok);
					final ConfirmDialog2 dialog = new ConfirmDialog2(activity,
							content, ok, false, false);
					dialog.show();
					dialog.setOkButton(cancel, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							// Stays disabled until handler case 0 runs, so a second mark-all pass
							// can't start while one is still running.
							ignoreUnreadView.setClickable(false);
							new Thread(new Runnable() {
								@Override
								public void run() {
									// Runs off the UI thread. unreadCounts is a ConcurrentHashMap
									// because this thread writes it while the UI thread may read
									// it.
									for (int i = 0; i < messages.size(); i++) {
										messageDao.markReadByUid(messages.get(i).getUid());
										unreadCounts.put(
												messages.get(i).getUid(), 0);
									}
									// Goes through the handler so the view updates happen on the
									// main thread.
									Message msg = new Message();
									msg.what = 0;
									handler.sendMessage(msg);
								}
							}).start();
						}
					});
					dialog.setCancelButton(
							getResources().getString(R.string.str_common_ignore),
							new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									dialog.dismiss();
								}
							});
				}
				break;
			default:
				break;
			}
		}
	};

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Runs after mark-all. It passes an empty map as the third adapter argument and hides
			// the ignore button.
			case 0:
				adapter.update(messages, unreadCounts,
						new HashMap<Integer, Integer>());
				titleView.setText(getString(R.string.msg_call));
				ignoreUnreadView.setClickable(true);
				ignoreUnreadView.setVisibility(View.GONE);
				break;
			// Runs after a load or delete. The title shows the unread total as "(n)". An empty
			// list shows a toast instead.
			case 1:
				if (messages != null && messages.size() > 0) {
					adapter.update(messages, unreadCounts, null);

					int unreadCount = countUnread();
					if (unreadCount == 0) {
						titleView.setText(getString(R.string.msg_call));
						ignoreUnreadView.setVisibility(View.GONE);
					} else {
						titleView.setText(getString(R.string.msg_call) + "("
								+ unreadCount + ")");
						ignoreUnreadView.setVisibility(View.VISIBLE);
					}
				} else {
					ToastUtils.showToast(activity, R.string.info_empty);
					ignoreUnreadView.setVisibility(View.GONE);
				}
				break;
			}
		}
	};

	/**
	 * Sums the counts for every key, e.g. {5:2, 9:0, 12:3} gives 5.
	 */
	private int countUnread() {
		int count = 0;
		if (unreadCounts != null) {
			Iterator<Integer> it = unreadCounts.keySet().iterator();
			while (it.hasNext()) {
				Integer uidCount = unreadCounts.get(it.next());
				count += uidCount;
			}
		}
		return count;
	}

	class LoadMessagesTask extends AsyncTask<Void, Void, Object> {
		@Override
		protected Object doInBackground(Void... params) {
			// The uid 0 rows are dropped before the query, which is given unreadCounts and ignoredUids.
			messageDao.deleteSystemMessages();
			messages = messageDao.getConversations(unreadCounts, ignoredUids);
			if (messages != null && messages.size() > 0) {
				List<PsMessage> removeList = new ArrayList<PsMessage>();
				// Matches are collected first and removed afterwards, so the list isn't changed
				// while it is being indexed.
				for (int i = 0; i < messages.size(); i++) {
					if (noticeCacheDao.hasContact(messages.get(i).getUid())) {
						LogHelper
								.logInfo(logTag, "cash - " + messages.get(i).getUid());
						removeList.add(messages.get(i));
						unreadCounts.remove(messages.get(i).getUid());
						// Integer.valueOf makes this List.remove(Object). A plain int would call
						// remove(int index) instead.
						ignoredUids.remove(Integer.valueOf(messages.get(i).getUid()));
					}
				}
				if (removeList.size() > 0) {
					messages.removeAll(removeList);
				}
			}
			return messages;
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			// Notifies only when a list came back. A null result leaves the screen as it was.
			if (messages != null) {
				Message msg = handler.obtainMessage();
				msg.what = 1;
				handler.sendMessage(msg);
			}
		}
	}
}
