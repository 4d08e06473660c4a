/*
 * Lets the user import or refresh their school from Facebook and hands the result back to the
 * caller through setResult. onCreate takes a School from the "school" extra or, failing that, from
 * the current user's stored Facebook info, and sets the prompt and failure text according to
 * whether one was found. Tapping the Facebook row posts MSG_SHOW_PROGRESS and then issues an
 * asynchronous Graph API "me" request for the education field. Its callback posts MSG_SYNC_SUCCESS
 * or MSG_SYNC_FAILED to handler, which owns the progress dialog. The back label, the Back key and
 * a successful sync all finish with RESULT_OK and the current school.
 */
package com.mirilia.views.activity.contacts;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.mirilia.activity.R;
import com.mirilia.application.AppApplication;
import com.mirilia.model.contacts.Contact;
import com.mirilia.model.contacts.FacebookInfo;
import com.mirilia.utils.log.LogHelper;
import com.mirilia.views.activity.base.MangerActivity;
import com.mirilia.views.common.dialog.MessageDialog;

import java.util.ArrayList;

import org.json.JSONObject;

public class FacebookSyncEducationActivity extends MangerActivity {

	private static final String TAG = "FacebookSyncEducationActivity";
	/**
	 * 显示同步中
	 */
	private ProgressDialog progressDialog = null;
	/**
	 * Message codes for handler; they only need to differ from one another.
	 */
	private final int MSG_SHOW_PROGRESS = 1;
	/**
	 * 同步成功
	 */
	private final int MSG_SYNC_SUCCESS = 2;

	/**
	 * 同步失败
	 */
	private final int MSG_SYNC_FAILED = 3;

	private TextView backTextView;

	private LinearLayout fromFacebookLayout;

	private TextView infoTextView;

	/**
	 * The school to return. While it is null the screen uses the import wording rather than the
	 * update wording.
	 */
	private FacebookInfo.School school;

	/**
	 * Set in onCreate to match the import or update wording, and shown when MSG_SYNC_FAILED is
	 * handled.
	 */
	private String failMessage;

	/**
	 * When non-empty, MSG_SYNC_SUCCESS takes its first element as the school. The back label also
	 * returns the list as the facebookEducationList extra.
	 */
	private ArrayList educationList;

	/**
	 * 初始化一个界面.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.facebook_sync_education);


		Contact mySelf = AppApplication.getInstance(this).getAddressBookDoc()
				.getCurrentContact();

		Bundle bundle = this.getIntent().getExtras();
		// The caller's extra takes priority over the stored profile; if neither has a school, the
		// field stays null.
		if (bundle != null && bundle.getSerializable("school") != null) {
			this.school = (FacebookInfo.School) bundle.getSerializable("school");
		} else if (mySelf != null && mySelf.getFacebookInfo() != null) {
			this.school = mySelf.getFacebookInfo().getSchool();
		}

		backTextView = (TextView) findViewById(R.id.back_textview);
		backTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Only the back label also returns the education list. onBackPressed and a
				// successful sync return the school alone.
				FacebookSyncEducationActivity.this.setResult(RESULT_OK,
						new Intent().putExtra("school", school).
              putParcelableArrayListExtra("facebookEducationList",
                educationList));
				finish();
			}
		});

		infoTextView = (TextView) findViewById(R.id.info_textview);
		if (this.school != null) {
			infoTextView.setText(getResources().getString(
					R.string.updatefromfacebook));
			failMessage = getResources().getString(
					R.string.facebook_update_fail);
		} else {
			infoTextView.setText(getResources().getString(
					R.string.importfromfacebook));
			failMessage = getResources().getString(
					R.string.facebook_import_fail);
		}

		fromFacebookLayout = (LinearLayout) findViewById(R.id.fromfacebook_lay);
		fromFacebookLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The progress message is queued before the request starts. Replies reach the same
				// handler, so the dialog is created before either result is handled.
				handler.sendEmptyMessage(MSG_SHOW_PROGRESS);
				fetchEducation();
			}
		});
	}

	/**
	 * School is replaced only when the response has an education key; otherwise the previous value
	 * is kept.
	 */
	private void parseSchool(JSONObject object) {

		if (object != null) {

			if (object.has("education")) {
				this.school = FacebookInfo.parseFacebookShool(object);
			}
		}

	}

	/**
	 * 获取从facebook获取的学校信息
	 */
	private void fetchEducation() {
		// The Graph request asks for the education field of the current user only, using whatever
		// access token is current.
		String[] parameters = new String[1];
		parameters[0] = "education"; // 学校信息
		GraphRequest request = GraphRequest.newMeRequest(
				AccessToken.getCurrentAccessToken(),
				new GraphRequest.GraphJSONObjectCallback() {

					@Override
					public void onCompleted(JSONObject object,
							GraphResponse response) {
						LogHelper.logDebug(TAG,
								"GraphRequest.newMeRequest response.onCompleted() " + object + "resp:"
										+ response);
						// A Graph error or a missing body counts as failure.
						if (response.getError() != null || object == null) {
							handler.sendEmptyMessage(MSG_SYNC_FAILED);
							return;
						}
						handler.sendEmptyMessage(MSG_SYNC_SUCCESS);
						parseSchool(object);
					}
				});
		Bundle params = new Bundle();
		params.putString("fields", TextUtils.join(",", parameters));
		request.setParameters(params);
		request.executeAsync();
	}

	/**
	 * Created with the activity on the main thread, so all three messages run there and can touch
	 * views and the dialog.
	 */
	protected Handler handler = new Handler() {

		public void handleMessage(Message msg) {

			switch (msg.what) {
			case MSG_SHOW_PROGRESS: {
				// The dialog is created non-cancelable, then setCancelable(true) lets the Back key
				// cancel it.
				progressDialog = ProgressDialog.show(
						FacebookSyncEducationActivity.this, "", getResources()
								.getString(R.string.crop__wait), true, false);
				progressDialog.setCancelable(true);
				progressDialog.show();
				break;
			}
			case MSG_SYNC_SUCCESS:
				if (educationList != null && educationList.size() != 0) {
					school = (FacebookInfo.School) educationList.get(0);
				}

				// sync成功
				if (school != null) {
					infoTextView.setText(getResources().getString(
							R.string.updatefromfacebook));
				}
				// The field is cleared so a later message finds no dialog left to dismiss.
				if (progressDialog != null)
					progressDialog.dismiss();
				progressDialog = null;

				FacebookSyncEducationActivity.this.setResult(RESULT_OK,
						new Intent().putExtra("school", school));
				finish();
				break;
			case MSG_SYNC_FAILED:
				// sync失败
				if (progressDialog != null)
					progressDialog.dismiss();
				progressDialog = null;
				// No dialog is shown once the activity is finishing, since it would have no window
				// to attach to.
				if (!isFinishing()) {
					new MessageDialog(FacebookSyncEducationActivity.this, "",
							failMessage).show();
				}
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		}

	};

	/**
	 * Adapter for spinner item.
	 */
	class SchoolAdapter extends BaseAdapter {

		private Activity activity;
		/**
		 * -1 matches no row, so every item is gray until setSelectedPosition is called.
		 */
		private int selectedPosition = -1;
		// 绑定数据的数组
		private ArrayList<String> items = null;

		/**
		 * items must not be null; getCount and getView read it directly.
		 */
		public SchoolAdapter(Activity activity, ArrayList<String> items) {
			this.activity = activity;
			this.items = items;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// Recycled rows reuse the ViewHolder kept in their tag, so findViewById runs only once
			// per inflated row.
			if (convertView == null) {
				convertView = activity.getLayoutInflater().inflate(
						R.layout.facebook_info_spinner_item, null);

				viewHolder = new ViewHolder();
				viewHolder.textView = (TextView) convertView
						.findViewById(R.id.tv_spinner_item);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			viewHolder.textView.setText(items.get(position));
			// The color is set on every bind because a recycled row may still carry the blue of an
			// earlier position.
			if (selectedPosition == position) {
				viewHolder.textView.setTextColor(getResources().getColor(
						R.color.blue));
			} else {
				viewHolder.textView.setTextColor(getResources().getColor(
						R.color.gray));
			}

			return convertView;
		}

		/**
		 * Takes effect on the next getView call; this call alone does not redraw the list.
		 */
		public void setSelectedPosition(int position) {
			selectedPosition = position;
		}

		class ViewHolder {
			TextView textView;
		}
	}

	@Override
	public void onBackPressed() {
		// The result is set before finish so the caller receives it. super.onBackPressed then runs
		// the default handling on an activity that is already finishing.
		this.setResult(RESULT_OK, new Intent().putExtra("school", this.school));
		finish();
		super.onBackPressed();
	}
}
