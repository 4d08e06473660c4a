/*
 * Shows a shop's name and opening hours, both read from intent extras. The "hours" extra is parsed
 * as a JSON array of objects with "week" and "hours" strings, and each object becomes a row with
 * the day beside its time. Today's row is bold and black, and the other rows use the button text
 * color. If the string is not such an array, it is shown as a single plain text line instead.
 */
package com.mirilia.views.activity.shop;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirilia.activity.R;
import com.mirilia.utils.text.DateUtils;
import com.mirilia.utils.text.StringUtils;
import com.mirilia.views.activity.base.MangerActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class HoursActivity extends MangerActivity {
	private LinearLayout hoursLayout;
	private TextView nameText;
	private Button backButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hours_layout);
		loadHours();
	}

	/**
	 * With a null or empty "hours" extra no rows are added, and with no "name" the name view keeps
	 * its layout text.
	 */
	private void loadHours() {
		nameText = (TextView) findViewById(R.id.name);
		backButton = (Button) findViewById(R.id.back);
		hoursLayout = (LinearLayout) findViewById(R.id.hours_layout);
		Intent intent = getIntent();
		String hours = intent.getStringExtra("hours");
		String name = intent.getStringExtra("name");
		if (!TextUtils.isEmpty(name)) {
			nameText.setText(name);
		}

		if (!StringUtils.isEmpty(hours)) {

			try {
				JSONArray hoursArray = new JSONArray(hours);
				for (int i = 0; i < hoursArray.length(); i++) {
					JSONObject hoursObj = hoursArray.getJSONObject(i);
					LinearLayout horizontalLayout = new LinearLayout(this);
					horizontalLayout.setPadding(0, getResources()
							.getDimensionPixelSize(R.dimen.hours_padding), 0, getResources()
							.getDimensionPixelSize(R.dimen.hours_padding));
					// Horizontal puts the day and its time side by side.
					horizontalLayout.setOrientation(LinearLayout.HORIZONTAL);
					TextView weekText = new TextView(this);
					weekText.setText(hoursObj.getString("week"));
					weekText.setTextSize(15f);
					weekText.setWidth(getResources().getDimensionPixelSize(R.dimen.hours_width));
					horizontalLayout.addView(weekText);

					TextView timeText = new TextView(this);
					timeText.setTextSize(15f);
					timeText.setText(hoursObj.getString("hours"));
					horizontalLayout.addView(timeText);

					// 当天的营业时间加粗显示
					if (DateUtils.getDayOfWeekName().toLowerCase()
							.startsWith(hoursObj.getString("week").toLowerCase())) {
						weekText.getPaint().setFakeBoldText(true);
						weekText.setTextColor(getResources().getColor(kankan.wheel.R.color.black));
						timeText.getPaint().setFakeBoldText(true);
						timeText.setTextColor(getResources().getColor(kankan.wheel.R.color.black));
					} else {
						weekText.setTextColor(getResources().getColor(R.color.btn_text_color));
						timeText.setTextColor(getResources().getColor(R.color.btn_text_color));
					}

					hoursLayout.addView(horizontalLayout);
				}
			} catch (JSONException e) {

				// If parsing fails partway, the rows already added stay and the raw string is
				// added after them.
				TextView timestr = new TextView(this);
				timestr.setTextSize(15f);
				timestr.setTextColor(getResources().getColor(R.color.btn_text_color));

				timestr.setText(hours);
				e.printStackTrace();
				hoursLayout.addView(timestr);
			}

		}
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.push_not_move, R.anim.push_right_out);

			}
		});

	}

	@Override
	public void onBackPressed() {
		// After the default back handling, finish() is called again and the slide-right exit
		// transition is set.
		super.onBackPressed();
		finish();
		overridePendingTransition(R.anim.push_not_move, R.anim.push_right_out);

	}
}
