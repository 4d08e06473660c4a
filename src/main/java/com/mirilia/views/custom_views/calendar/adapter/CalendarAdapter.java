/*
 * Renders one grid cell per entry of a month list, where each entry is either "yyyy-MM,day" or a
 * blank padding entry, and styles the check-in and check-out days and days outside the allowed
 * range. getView reuses cells through DayViewHolder, which records the inflated cell's default
 * look once. Each bind first restores that look, then applies weekend colour, selection styling
 * and greying. When a cell matches the check-in or check-out date, the view goes into a static
 * field and the day number into a public field, which MyCalendar later reads to restyle that cell.
 */
package com.mirilia.views.custom_views.calendar.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mirilia.activity.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class CalendarAdapter extends BaseAdapter{
	/**
	 * Computed once when the class is loaded, so it holds the date of that moment for as long as
	 * the class stays loaded.
	 */
	private static String todayString = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * One day in milliseconds (24 × 60 × 60 × 1000), used to turn a time difference into whole
	 * days.
	 */
	private long dayMillis = 86400000L;

	private Context context;
	private List<String> days;
	private String checkInDate;
	private String checkOutDate;
	/**
	 * Parsed as yyyy-MM-dd in getView; days earlier than this date are drawn grey.
	 */
	private String monthKey;
	public String checkInDay;
	public String checkOutDay;
	/**
	 * Static, so they are shared by every adapter instance; the cell bound most recently with a
	 * matching date is the one held.
	 */
	public static View checkInView;
	public static View checkOutView;
	
	public CalendarAdapter(Context context, List<String> days, String monthKey, String checkInDate, String checkOutDate) {
		super();
		this.context = context;
		this.days = days;
		this.monthKey = monthKey;
		this.checkInDate = checkInDate;
		this.checkOutDate = checkOutDate;
	}

	@Override
	public int getCount() {
		return days.size();
	}

	@Override
	public Object getItem(int position) {
		return getEntry(position);
	}

	public String getEntry(int position) {
		return days.get(position);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		DayViewHolder monthHolder = null;

		if (convertView == null) {
			
			monthHolder = new DayViewHolder();
			// The default look is captured only when a cell is first inflated, so every later
			// reuse can be reset to it.
			convertView = LayoutInflater.from(this.context).inflate(R.layout.common_calendar_gridview_item,null);
			monthHolder.status = (TextView) convertView.findViewById(R.id.tv_calendar);
			monthHolder.day = (TextView) convertView.findViewById(R.id.tv_calendar_day);
			monthHolder.defaultDayColors = monthHolder.day.getTextColors();
			monthHolder.defaultBackground = convertView.getBackground();
			monthHolder.defaultStatusText = monthHolder.status.getText();
			monthHolder.defaultStatusVisibility = monthHolder.status.getVisibility();
			convertView.setTag(monthHolder);
		} else
			monthHolder = (DayViewHolder) convertView.getTag();
		// Reset before styling because a reused view may still carry the selection background,
		// white text or status label from the position it showed before.
		convertView.setBackgroundDrawable(monthHolder.defaultBackground);
		monthHolder.day.setTextColor(monthHolder.defaultDayColors);
		monthHolder.status.setText(monthHolder.defaultStatusText);
		monthHolder.status.setVisibility(monthHolder.defaultStatusVisibility);
		// strs[0] is the "yyyy-MM" month and strs[1] the day number; a padding entry splits into
		// two single spaces.
		String[] strs = getEntry(position).split(",");
		monthHolder.day.setText(strs[1]);
		// First and last column of the 7-wide grid: position 6 gives (6+1)%7 == 0 and position 7
		// gives 7%7 == 0.
		if ((position + 1) % 7 == 0 || position % 7 == 0) {
			monthHolder.day.setTextColor(context.getResources().getColor(R.color.color_default));
		} 
		
		if(!" ".equals(strs[1])){
			String dayStr = strs[1];
			// Pads one-digit days (5 becomes "05") so the built key has the same yyyy-MM-dd form
			// as checkInDate and todayString.
			if(Integer.parseInt(strs[1])<10){
				dayStr = "0" + strs[1];
			}
			if((strs[0]+"-" + dayStr).equals(todayString)){
			}
			
			// An empty string means no date is selected, so no cell gets the check-in style.
			if(!"".equals(checkInDate)){
				if((strs[0]+"-" + dayStr).equals(checkInDate)){
					
					convertView.setBackgroundColor(context.getResources().getColor(R.color.cal_choose_bg));
					monthHolder.day.setTextColor(Color.WHITE);
					monthHolder.day.setText(strs[1]);
					monthHolder.status.setText(context.getString(R.string.check_in));
					monthHolder.status.setVisibility(View.VISIBLE);
					checkInView = convertView;
					checkInDay = strs[1];
				}
			}
			
			if(!"".equals(checkOutDate)){
				if((strs[0]+"-" + dayStr).equals(checkOutDate)){
					
					convertView.setBackgroundColor(context.getResources().getColor(R.color.cal_choose_bg));
					monthHolder.day.setTextColor(Color.WHITE);
					monthHolder.day.setText(strs[1]);
					monthHolder.status.setText(context.getString(R.string.check_out));
					monthHolder.status.setVisibility(View.VISIBLE);
					checkOutView = convertView;
					checkOutDay = strs[1];
				}
			}
			
			try {
				// Days earlier than monthKey are greyed, overriding the weekend colour set above.
				if(dateFormat.parse(strs[0]+"-" + dayStr).getTime() < dateFormat.parse(monthKey).getTime()){
					monthHolder.day.setTextColor(context.getResources().getColor(R.color.color_gray));
				}
				
				// Integer division gives whole days from today: a day 31 days ahead gives 31 > 30
				// and is greyed, while a day 30 days ahead keeps its colour.
				if((dateFormat.parse(strs[0]+"-" + dayStr).getTime() - dateFormat.parse(todayString).getTime())/dayMillis > 30){
					monthHolder.day.setTextColor(context.getResources().getColor(R.color.color_gray));
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
			
		}
		return convertView;
	}

	/**
	 * Holds the cell's two text views plus the defaults restored at the start of every bind.
	 */
	static class DayViewHolder {
		TextView day;
		TextView status;
		ColorStateList defaultDayColors;
		Drawable defaultBackground;
		CharSequence defaultStatusText;
		int defaultStatusVisibility;
	}

}
