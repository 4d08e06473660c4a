/*
 * Shows a profile screen for a Contact passed as the serializable intent extra "contact". After
 * the views are bound, bindContact appends one row per available field into detailBody, in a fixed
 * order: location, interests, description, school, work, relationship. It skips any field that is
 * empty, then shows the join year. If the extra is missing or cannot be read, the screen keeps the
 * empty layout. getWorkText and getSchoolText are public static helpers that format work and
 * school text without needing an instance.
 */
package com.mirilia.views.activity.contacts;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirilia.activity.R;
import com.mirilia.model.contacts.Contact;
import com.mirilia.model.contacts.FacebookInfo;
import com.mirilia.utils.text.StringUtils;
import com.mirilia.views.activity.base.MangerActivity;
import com.mirilia.views.custom_views.FlowGroupView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class UserDetailActivity extends MangerActivity {

	private TextView backView;
	private TextView titleView;
	private LinearLayout detailBody;
	private Contact contact;
	private TextView joinDateView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.userdetail_activity);
		bindViews();
		// Any failure reading or casting the extra is printed and leaves contact null.
		try {
			contact = (Contact) getIntent().getSerializableExtra("contact");
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Views are already bound, so returning here shows the empty layout with a working back
		// button.
		if (contact == null)
			return;

		bindContact();
	}

	private void bindViews() {
		backView = (TextView) findViewById(R.id.tv_back);
		titleView = (TextView) findViewById(R.id.TitleTextView);
		joinDateView = (TextView) findViewById(R.id.join_mirilia_date_textView);
		detailBody = (LinearLayout) findViewById(R.id.ll_detail_body);

		backView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Assumes contact is non-null, which onCreate checks before calling.
	 */
	private void bindContact() {
		titleView.setText(contact.getFinalName());
		
		// location
		if (!StringUtils.isEmpty(contact.getAddress())) {
			addDetailItem(R.drawable.person_location, 
					getString(R.string.friendinfo_location), 
					contact.getAddress());
		}

		// hobby
		FacebookInfo facebookInfo = contact.getFacebookInfo();
		if (facebookInfo != null) {
			// hobby
			if (facebookInfo.getLikeList() != null && 
					facebookInfo.getLikeList().size() != 0) {
				// Only reached when the like list is non-null and non-empty, which addInterestItem
				// relies on.
				addInterestItem();
			}

		}

		// custom desc
		if (!StringUtils.isEmpty(contact.getDescription())) {
			addDetailItem(R.drawable.person_status,
					getString(R.string.friendinfo_about), 
					contact.getDescription());
		}

		// education
		if (facebookInfo != null) {
			if (facebookInfo.getSchool() != null) {
				if (!StringUtils.isEmpty(facebookInfo.getSchool().getName())) {
					String school = getSchoolText(facebookInfo.getSchool(), this);
					addDetailItem(R.drawable.person_school,
							getString(R.string.friendinfo_education), school);
				}
			}
		}

		// job
		if (facebookInfo != null) {
			if (facebookInfo.getWork() != null) {
				if (!StringUtils.isEmpty(facebookInfo.getWork()
						.getEmployerName())) {
					String workText = getWorkText(facebookInfo.getWork(), this);
					addDetailItem(R.drawable.person_occupation,
							getString(R.string.friendinfo_work), workText);
				}
			}
		}

		// relationship status
		int status = contact.getAffectionState();
		// Each entry is split on a comma into a display label (index 0) and a numeric code (index
		// 1). For an entry "X,3" and a status of 3, the row shows X. Statuses 0 and -1 add no row.
		String[] array = getResources().getStringArray(
				R.array.emotionstate_list);
		int typeLen = array.length;
		if (status != 0 && status != -1) {
			for (int i = 0; i < typeLen; i++) {
				if (array[i].split(",")[1].equals(String.valueOf(status))) {
					addDetailItem(R.drawable.person_relationship,
							getString(R.string.friendinfo_relationship),
							array[i].split(",")[0]);
					// Stops at the first matching code, so at most one relationship row is added.
					break;
				}
			}
		}
		
		// year the user joined
		long joindate = contact.getRegisterTime()*1000L;
		Date joindateFormat = new Date(joindate);
		// The year is formatted with the device's default locale and time zone.
		String mYearString = new SimpleDateFormat("yyyy").format(joindateFormat);
		
		String dateText = getResources().getString(R.string.join_mirilia_date_text, mYearString);
		joinDateView.setText(dateText);
		joinDateView.setVisibility(View.VISIBLE);
	}

	/**
	 * Inflates a title and value row with no parent and appends it to detailBody. The icon
	 * resource is drawn to the left of the title.
	 */
	private void addDetailItem(int imageResid, String title, String info) {
		final View item = getLayoutInflater().inflate(
				R.layout.userdetail_normal_item, null);
		TextView keyView = (TextView) item.findViewById(R.id.tv_normal_title);
		TextView valueView = (TextView) item.findViewById(R.id.tv_normal_info);

		keyView.setText(title);
		keyView.setCompoundDrawablesWithIntrinsicBounds(imageResid, 0, 0, 0);
		valueView.setText(info);

		detailBody.addView(item);
	}

	/**
	 * Builds the interest tag group capped at 3 lines. Its expand listener clears the tags and
	 * re-adds them all with a 20-line cap.
	 */
	private void addInterestItem() {
		final View item = getLayoutInflater().inflate(
				R.layout.userdetail_interest_item, null);
		final FlowGroupView flowView = (FlowGroupView) item
				.findViewById(R.id.interest_flowgroupview);
		// The view is freshly inflated, so this clear only matters if the layout itself declares
		// children.
		flowView.removeAllViews();
		flowView.setMaxLines(3);
		List<FacebookInfo.Like> hobbies = contact.getFacebookInfo().getLikeList();
		for (int i = 0; i < hobbies.size(); i++) {
			FlowGroupView.addTagView(this, hobbies.get(i).getName(), flowView);
		}
		// clicking expands the interest list
		flowView.setOnExpandClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The cap is raised before the tags are re-added, so the rebuild lays them out
				// with the larger limit.
				flowView.setMaxLines(20);
				flowView.removeAllViews();

				List<FacebookInfo.Like> hobbies = contact.getFacebookInfo()
						.getLikeList();
				for (int i = 0; i < hobbies.size(); i++) {

					FlowGroupView
							.addTagView(UserDetailActivity.this, hobbies
									.get(i).getName(), flowView);

				}

			}
		});

		detailBody.addView(item);
	}

	/**
	 * Returns "Employer, Position" when a position is set, otherwise just the employer text from
	 * simplifyNoneText. A null workInfo gives "none".
	 */
	public static String getWorkText(FacebookInfo.Work workInfo, Context context) {
		String workText;
		if (workInfo != null) {
			if (!StringUtils.isEmpty(workInfo.getPositionName())) {
				workText = AccountSettingsActivity.simplifyNoneText(
						workInfo.getEmployerName(), context)
						+ ", "
						+ workInfo.getPositionName();
			} else
				workText = AccountSettingsActivity.simplifyNoneText(
						workInfo.getEmployerName(), context);
		} else {
			workText = "none";
		}
		return workText;
	}
	
	/**
	 * Returns "Name, Year" when a year is set, otherwise just the name text from simplifyNoneText.
	 * A null school gives "none".
	 */
	public static String getSchoolText(FacebookInfo.School school, Context context) {
		String schoolText;
		if (school != null) {
			if (!StringUtils.isEmpty(school.getYear()))
				schoolText = AccountSettingsActivity
						.simplifyNoneText(school.getName(), context) + ", "
						+ school.getYear();
			else
				schoolText = AccountSettingsActivity.simplifyNoneText(
						school.getName(), context);
		} else {
			schoolText = "none";
		}
		return schoolText;
	}
}
