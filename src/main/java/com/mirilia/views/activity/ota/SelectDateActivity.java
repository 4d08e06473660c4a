/*
 * Reads the preselected stay and the first selectable day from the intent and converts them to the
 * calendar's day keys. It then stacks one or two month calendars, beginning at that day. Each tap
 * on a day goes through onDateClick, which ignores days before the start date or more than 30 days
 * after today. The first accepted tap sets check-in, and a later tap sets check-out and finishes
 * with the result. Tapping the chosen check-in again clears it, and a tap before it shows a toast
 * and keeps it.
 */
package com.mirilia.views.activity.ota;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mirilia.activity.R;
import com.mirilia.views.activity.base.MangerActivity;
import com.mirilia.views.custom_views.calendar.adapter.CalendarAdapter;
import com.mirilia.views.custom_views.calendar.month.MyCalendar;
import com.mirilia.views.common.util.ToastUtils;
import com.mirilia.utils.text.StringUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Lets the user pick a check-in date and then a later check-out date, and returns both as
 * "MM-dd-yyyy" strings, as the hotel screens write dates, in the result extras "check-in" and
 * "check-out". The calendar's day keys are "yyyy-MM-dd".
 */
public class SelectDateActivity extends MangerActivity
		implements MyCalendar.OnDateClickListener {
	private LinearLayout llCalendars;
	private TextView backBtn;
	private TextView tvChooseToast;
	private MyCalendar calendarView;
	private String spInDay;
	private String spOutDay;
	private String checkInDate;
	private String checkOutDate;
	private String startDate;
	/**
	 * Today's date as a day key. onDateClick parses it again, so the 30-day limit counts from
	 * today's midnight.
	 */
	String today;
	SimpleDateFormat dateFormat;
	/**
	 * One day in milliseconds, 86,400,000. It turns a difference of two parsed midnights into
	 * whole days.
	 */
	long ONE_DAY_MILLIS = 24 * 60 * 60 * 1000l;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_date);
		// convert returns text it cannot parse unchanged, so an empty extra stays "" and the
		// checks against "" later treat it as no preselected day.
		spInDay = convert(getIntent().getExtras().getString("sp_inday"), "MM-dd-yyyy", "yyyy-MM-dd");
		spOutDay = convert(getIntent().getExtras().getString("sp_outday"), "MM-dd-yyyy", "yyyy-MM-dd");
		startDate = convert(getIntent().getExtras().getString("start_date"), "MM-dd-yyyy", "yyyy-MM-dd");
		dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		today = dateFormat.format(new Date());
		initViews();
		addCalendars();
	}

	private void initViews() {
		llCalendars = (LinearLayout) findViewById(R.id.ll);
		backBtn = (TextView) findViewById(R.id.back_btn);
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tvChooseToast = (TextView) findViewById(R.id.choose_toast);
	}

	private void addCalendars() {
		List<String> dateList = buildDateList();
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// One calendar is added per entry of buildDateList, each with the same preselected days,
		// start key and click listener. The calendarView field keeps only the last one.
		for (int i = 0; i < dateList.size(); i++) {
			calendarView = new MyCalendar(SelectDateActivity.this);
			calendarView.setLayoutParams(params);
			Date date = null;
			try {
				date = dateFormat.parse(dateList.get(i));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			// A preselected day is passed on only when one arrived in the intent.
			if (!"".equals(spInDay)) { 
				calendarView.setCheckInDate(spInDay);
			}
			if (!"".equals(spOutDay)) {
				calendarView.setCheckOutDate(spOutDay);
			}
			calendarView.setMonthKey(startDate);
			calendarView.setDate(date);
			calendarView.setOnDateClickListener(this);
			llCalendars.addView(calendarView);
		}
	}

	@Override
	public void onDateClick(View daycellview, String txtDate) {
		try {
			// Example: a day 30 days after today gives 30 and is accepted, while 31 days after
			// gives 31 > 30 and the tap is ignored. If parsing fails, the trace is printed and the
			// tap is handled anyway.
			if ( (dateFormat.parse(txtDate).getTime() < dateFormat.parse(startDate).getTime()) 
					|| (dateFormat.parse(txtDate).getTime() - dateFormat.parse(today).getTime())/ONE_DAY_MILLIS > 30){
				return;
			}
		} catch (ParseException e1) {
			e1.printStackTrace();
		}
		// While no check-in is chosen in this screen, each tap repaints the previously selected
		// check-in cell, held statically by CalendarAdapter, white with default text. This way
		// only the new choice stays highlighted. The check-out block below does the same.
		if (!"".equals(spInDay)) {
			if (StringUtils.isEmpty(checkInDate)) {
				CalendarAdapter.checkInView.setBackgroundColor(Color.WHITE);
				TextView tv = (TextView) CalendarAdapter.checkInView.findViewById(R.id.tv_calendar_day);
				tv.setTextColor(getResources().getColor(R.color.color_default));
			}	
		}
		if (!"".equals(spOutDay)) {
			if(StringUtils.isEmpty(checkOutDate)) {
				CalendarAdapter.checkOutView.setBackgroundColor(Color.WHITE); 
				TextView tv = (TextView) CalendarAdapter.checkOutView.findViewById(R.id.tv_calendar_day);
				tv.setTextColor(getResources().getColor(R.color.color_default));
			}	
		}

		// Builds the day label without a leading zero: a key ending in "07" gives "7". Because the
		// day is below 10, the only "0" removed is the leading one.
		String dateArrs[] = txtDate.split("-");
		String date = dateArrs[2];
		int dateInt = Integer.parseInt(date);
		if (dateInt < 10) {
			String Date = txtDate.split("-")[2];
			date = Date.replace("0", ""); 

		}
		TextView tv = (TextView) daycellview.findViewById(R.id.tv_calendar_day);
		TextView calendar = (TextView) daycellview.findViewById(R.id.tv_calendar);

		// With check-in already chosen, this tap either clears it or picks check-out.
		if (checkInDate != null && !"".equals(checkInDate) ) {
			if (checkInDate.equals(txtDate)) {
				daycellview.setBackgroundColor(Color.WHITE);
				tv.setText(date);
				tv.setTextColor(getResources().getColor(R.color.color_default));
				calendar.setText("");
				// Clearing check-in returns to the first step, so the next tap picks check-in
				// again.
				checkInDate = "";
				tvChooseToast.setText(getString(R.string.check_in_tips));
			}else {
				try {
					// Equal days were handled above, so here only a day strictly before check-in
					// is refused. The cell is repainted plain, a toast is shown, and check-in
					// stays.
					if (dateFormat.parse(txtDate).getTime() < dateFormat.parse(checkInDate).getTime()) {
						daycellview.setBackgroundColor(Color.WHITE);
						tv.setTextColor(getResources().getColor(R.color.color_default));
						ToastUtils.showToast(this,getString(R.string.check_date_tips),Toast.LENGTH_SHORT);
						return;
					}
				} catch (ParseException e) {
					e.printStackTrace();
				}

				daycellview.setBackgroundColor(Color.parseColor("#33B5E5")); 
				tv.setTextColor(Color.WHITE);
				tv.setText(date);
				calendar.setText(getString(R.string.check_out));
				calendar.setVisibility(View.VISIBLE);
				tvChooseToast.setVisibility(View.GONE);
				checkOutDate = txtDate;
				Intent intent = new Intent();
				// Both days go back to the MM-dd-yyyy form the caller passed in.
				intent.putExtra("check-in", convert(checkInDate, "yyyy-MM-dd", "MM-dd-yyyy"));
				intent.putExtra("check-out", convert(checkOutDate, "yyyy-MM-dd", "MM-dd-yyyy"));
				setResult(RESULT_OK, intent);
				finish();
			}
		}else {
			// With no check-in yet, the tapped day becomes check-in and the prompt switches to the
			// check-out hint.
			daycellview.setBackgroundColor(Color.parseColor("#33B5E5")); 
			tv.setTextColor(Color.WHITE);
			tv.setText(date);
			calendar.setText(getString(R.string.check_in));
			calendar.setVisibility(View.VISIBLE);
			tvChooseToast.setText(getString(R.string.check_out_tips));
			checkInDate = txtDate;
		}
	}

	/** A date from one pattern into the other; text that is no date stays as it is */
	private static String convert(String date, String from, String to) {
		try {
			// SimpleDateFormat is lenient by default, so out-of-range fields roll over into valid
			// dates instead of failing.
			return new SimpleDateFormat(to).format(new SimpleDateFormat(from).parse(date));
		} catch (ParseException e) {
			return date;
		}
	}

	/**
	 * Get the dates of the months to show, starting with the start date
	 *
	 * @return List
	 */
	public List<String> buildDateList() { 
		List<String> lstDate = new ArrayList<String>();

		Calendar c = Calendar.getInstance();

		try {
			lstDate.add(startDate);
			// Example: a start date on day 20 of a 31-day month plus 30 days lands in the next
			// month, so a second month key is added. A start on day 1 plus 30 days lands on day 31
			// of the same month, so only one calendar is shown.
			c.setTime(dateFormat.parse(startDate));
			// Calendar.MONTH is zero-based. Both sides of the comparison add 1, so the two cancel
			// out.
			int month = c.get(Calendar.MONTH)+1;
			c.add(Calendar.DATE, 30);
			if(month != c.get(Calendar.MONTH)+1 ){
				lstDate.add(dateFormat.format(c.getTime()));
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return lstDate;
	}

	/**
	 * Pads a number below 10 with a leading zero
	 *
	 * @return the padded number
	 */
	public String padNumber(int number) {
		String stringNumber = "";
		if (number < 10) {
			stringNumber += "0";
		}
		stringNumber += number;
		return stringNumber;
	}

}
