/*
 * Builds one calendar month as a compound view. setDate stores the date and calls buildMonth,
 * which fills the day list with padding and day entries, inflates the header and grid, and
 * attaches a new CalendarAdapter built from the current monthKey and check-in/check-out strings.
 * Those setters only store values, so they affect the grid only when called before setDate. A tap
 * on a day cell is turned into a yyyy-MM-dd key and passed to the OnDateClickListener, and
 * setCheckInStyle and setCheckOutStyle restyle the cells the adapter recorded.
 */
package com.mirilia.views.custom_views.calendar.month;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirilia.activity.R;
import com.mirilia.views.custom_views.MyGridView;
import com.mirilia.views.custom_views.calendar.adapter.CalendarAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class MyCalendar extends LinearLayout {

	private Date date;
	private String monthKey;
	/**
	 * Empty by default, which the adapter treats as no selection.
	 */
	private String checkInDate = "";
	private String checkOutDate = "";
	private List<String> days;
	private CalendarAdapter adapter;
	/**
	 * The context this calendar was constructed with.
	 */
	private Context context;
	private OnDateClickListener listener;
	/**
	 * Month names are always in English, whatever the device locale is.
	 */
	private SimpleDateFormat monthFormat = new SimpleDateFormat("MMMM", Locale.ENGLISH);

	public MyCalendar(Context context) {
		super(context);
		this.context = context;
	}

	public MyCalendar(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}
	
	public void setCheckInDate(String checkInDate){
		this.checkInDate = checkInDate;
	}
	
	public void setCheckOutDate(String checkOutDate){
		this.checkOutDate = checkOutDate;
	}

	public void setDate(Date date) {
		this.date = date;
		buildMonth();
	}
	
	public String getMonthKey(){
		return this.monthKey;
	}
	
	public void setMonthKey(String monthKey){
		this.monthKey = monthKey;
	}

	private void buildMonth() {
		days = new ArrayList<String>();
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		// Moving to the 1st makes DAY_OF_WEEK below give the weekday that the month starts on.
		calendar.set(Calendar.DAY_OF_MONTH, 1);

		int firstDay = getFirstWeekdayOffset(calendar);

		int monthDays = getDaysInMonth(calendar);
		
		// Calendar months start at 0, so March (2) becomes "03" after adding 1 and padding.
		String monStr = twoDigits(calendar.get(Calendar.MONTH) + 1);

		// This "yyyy-MM" key is the first half of every day entry; it is a parameter and is
		// separate from the monthKey field passed to the adapter.
		fillDayCells(firstDay, monthDays,calendar.get(Calendar.YEAR)+"-"+monStr);
		
		View view = LayoutInflater.from(context).inflate(R.layout.comm_calendar, this, true);
		((TextView) view.findViewById(R.id.tv_month)).setText(monthFormat.format(date));
		TextView headerText = (TextView) view.findViewById(R.id.tv_year);
		// The year label is shown only for months in a later year than the current one.
		if (calendar.get(Calendar.YEAR) > Calendar.getInstance().get(Calendar.YEAR)) {
			headerText.setVisibility(View.VISIBLE);
			headerText.setText(calendar.get(Calendar.YEAR)+"");
		}

		MyGridView gridView = (MyGridView) view.findViewById(R.id.gv_calendar);
		// The adapter is built from the values held at this moment; later setter calls do not
		// reach it until setDate builds a new one.
		adapter = new CalendarAdapter(context, days,monthKey,checkInDate,checkOutDate);
		gridView.setAdapter(adapter);
		gridView.setFocusable(false);

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Blank padding cells have a space as their day and produce no callback.
				String[] strs = ((String)parent.getAdapter().getItem(position)).split(",");
				String day = strs[1];
				if(!" ".equals(day)){
					
					if(Integer.parseInt(strs[1])<10){
						day = "0" + strs[1];
					}
					String tempStr = strs[0]+"-" +day;
					if (listener != null) {
						listener.onDateClick(view, tempStr);
					}
				}
			}
		});
	}

	private void fillDayCells(int firstDay, int daysInMonth, String monthKey) {
		
		// Leaves the list unchanged if it is null; buildMonth always creates it before calling
		// here.
		if (this.days == null)
			return;
		this.days.clear();

		// Blank cells push day 1 under its weekday; a month starting on Wednesday (DAY_OF_WEEK 4)
		// gets 3 blanks.
		for (int i = 0; i < firstDay; i++) {
			this.days.add(" "+","+" ");
		}

		for (int i = 1; i <= daysInMonth; i++) {
			this.days.add(monthKey+","+String.valueOf(i));
		}
	}
	
	private String twoDigits(int n) {
		return n < 10 ? "0" + n : "" + n;
	}

	private int getDaysInMonth(Calendar calendar) {
		return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	private int getFirstWeekdayOffset(Calendar calendar) {
		// DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7, so the offset is 0 to 6 and the grid's
		// first column is Sunday.
		return calendar.get(Calendar.DAY_OF_WEEK) - 1;
	}
	
	/**
	 * Acts on this month's check-in cell, and on nothing while this month's grid holds none.
	 * drawableId is applied as a background colour value.
	 */
	public void setCheckInStyle(int drawableId,int textColor){
		if(this.adapter != null && this.adapter.checkInDay != null){
			CalendarAdapter.checkInView.setBackgroundColor(drawableId);
			TextView textView =(TextView)CalendarAdapter.checkInView.findViewById(R.id.tv_calendar_day);
			textView.setTextColor(textColor);
		}
	}
	
	/**
	 * Mirrors setCheckInStyle for the check-out cell; it acts only if this month's adapter bound a
	 * cell matching checkOutDate.
	 */
	public void setCheckOutStyle(int drawableId,int textColor){
		if(this.adapter != null && this.adapter.checkOutDay != null){
			CalendarAdapter.checkOutView.setBackgroundColor(drawableId);
			TextView textView =(TextView)CalendarAdapter.checkOutView.findViewById(R.id.tv_calendar_day);
			textView.setTextColor(textColor);
		}
	}

	public void setOnDateClickListener(OnDateClickListener listener) {
		this.listener = listener;
	}

	/**
	 * key is the tapped day in yyyy-MM-dd form.
	 */
	public interface OnDateClickListener {
		public abstract void onDateClick(View view, String key);
	}
}
