/*
 * Lists the current user's notices of types 24, 29 and 30, fetched from the per-user NoticeDao in
 * onCreate, and then marks them read on a background thread. The query runs before the mark-read
 * thread starts, so the list shows the notices as they were before marking. An empty result shows
 * the error view instead of the list.
 */
package com.mirilia.views.activity.message;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.mirilia.activity.R;
import com.mirilia.application.AppApplication;
import com.mirilia.provider.DBNotice;
import com.mirilia.provider.NoticeDao;
import com.mirilia.views.activity.base.BaseImageLoadActivity;
import com.mirilia.views.adapters.emoticons.OrderNoticeAdapter;
import com.mirilia.webservice.task.AddressBookDoc;

import java.util.List;

public class OrderMessageNoticeActivity extends BaseImageLoadActivity {

	private TextView backButton;
	private List<DBNotice> notices;
	private OrderNoticeAdapter noticeAdapter;
	protected NoticeDao noticeDao;
	private LinearLayout errorView;

	private ListView orderListView;
	
	private AddressBookDoc addressBookDoc = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_message_notice);
		
		orderListView = (ListView) findViewById(R.id.order_listview);
		this.backButton = (TextView) findViewById(R.id.back_btn);
		errorView = (LinearLayout) findViewById(R.id.error);
		
		addressBookDoc = AppApplication.getInstance(OrderMessageNoticeActivity.this).getAddressBookDoc();
		// The DAO is scoped to the uid of the logged-in user, taken from the application-wide
		// AddressBookDoc.
		noticeDao = NoticeDao.getInstance(addressBookDoc.getCurrentUid(), this);
		notices = noticeDao.getType24_29_30Notices();
		
		setupViews();
		markNoticesRead();
	}

	private void placeholder() {
		
	}
	
	private void setupViews() {
		
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				OrderMessageNoticeActivity.this.finish();
				// Called after finish so that closing uses the right-out slide animation.
				overridePendingTransition(R.anim.push_not_move, R.anim.push_right_out);
			}
		});
		
		// Returning here leaves the list view without an adapter.
		if(notices.size() == 0) {
			errorView.setVisibility(View.VISIBLE);
			return;
		} else {
			noticeAdapter = new OrderNoticeAdapter(this, notices);
			orderListView.setAdapter(noticeAdapter);
		}
	}

	private void markNoticesRead() {

		// The database update runs off the UI thread, and the activity does not wait for it to
		// finish.
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (noticeDao != null) {
					noticeDao.markType24_29_30Read();
				}
			}
		}).start();
	}


	@Override
	public void onBackPressed() {
		super.onBackPressed();
		this.finish();
		this.overridePendingTransition(R.anim.push_not_move,R.anim.push_right_out);
	}
	
	
}
