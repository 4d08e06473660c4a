/*
 * Drives an expandable list whose groups are countries and whose children are each country's
 * cities, so the user can pick one city. Group rows show the country name and an arrow that
 * follows the expansion state. Child rows show a city name, and the city passed to the constructor
 * is marked as chosen. Tapping another city puts that City into the result Intent under "city" and
 * finishes the host Activity. The context must therefore be an Activity, and each City must be
 * Serializable.
 */
package com.mirilia.views.adapters.hotel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirilia.activity.R;
import com.mirilia.model.ota.City;
import com.mirilia.model.ota.Country;
import com.mirilia.utils.text.StringUtils;
import com.mirilia.views.activity.ota.HotelMainActivity;

import java.io.Serializable;
import java.util.ArrayList;

public class CityListAdapter extends BaseExpandableListAdapter implements ExpandableListAdapter {

	private Context context;
	private ArrayList<Country> countries;
	/**
	 * Holds the currently selected city; a child row whose cityid matches it gets the chosen icon.
	 */
	private City city;

	public CityListAdapter(Context context, ArrayList<Country> countries, City city) {
		this.context = context;
		this.countries = countries;
		this.city = city;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {

		return null;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {

		return 0;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		// The holder is built once per inflated view and stored as its tag, so a recycled view
		// skips findViewById.
		CityViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.selectlist_child, null);
			holder = new CityViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (CityViewHolder) convertView.getTag();
		}
		if(!StringUtils.isEmpty(countries.get(groupPosition).getCityList().get(childPosition).getCity_name()))
			holder.childName.setText(countries.get(groupPosition).getCityList().get(childPosition).getCity_name());
		// The matching city gets the check icon and a disabled row, and a disabled view ignores
		// taps. Other rows are re-enabled, because a recycled view may arrive disabled.
		if(city.getCityid() == countries.get(groupPosition).getCityList().get(childPosition).getCityid()){
			holder.chosenIcon.setVisibility(View.VISIBLE);
			convertView.setEnabled(false);
		}else{
			holder.chosenIcon.setVisibility(View.GONE);
			convertView.setEnabled(true);
		}
		
		// A new listener is attached on each bind so that it captures this row's group and child
		// positions.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// return the chosen city to the calling activity
				String key = "city";
				// The chosen City travels back in the extras of the Intent given to setResult.
				Intent intent = new Intent(context, HotelMainActivity.class);
				intent.putExtra(key, (Serializable) countries.get(groupPosition).getCityList().get(childPosition));
				((Activity) context).setResult(Activity.RESULT_OK,intent);
				((Activity) context).finish();
			}
		});
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		
		// A country whose city list is null reports zero children.
		return countries.get(groupPosition).getCityList() == null ? 0 : countries.get(groupPosition).getCityList().size();
	}

	@Override
	public Object getGroup(int groupPosition) {

		return null;
	}

	@Override
	public int getGroupCount() {
		return countries == null ? 0 : countries.size();
	}

	@Override
	public long getGroupId(int groupPosition) {

		return 0;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		CityViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.selectlist_group, null);
			holder = new CityViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (CityViewHolder) convertView.getTag();
		}
		// The country name is trimmed before it is shown.
		if(!StringUtils.isEmpty(countries.get(groupPosition).getCountry_name()))
			holder.groupTitle.setText(countries.get(groupPosition).getCountry_name().trim());
		
		// Shows ic_up_close while the group is expanded and ic_down_open while it is collapsed.
		if (isExpanded)
			holder.arrowView.setImageResource(R.drawable.ic_up_close);
		else
			holder.arrowView.setImageResource(R.drawable.ic_down_open);
		
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Returning false leaves child picks to each row's own click listener rather than to the
		// list's selection handling.
		return false;
	}

	/**
	 * Serves both the group and the child layout. Ids absent from the inflated layout leave their
	 * fields null, so group code uses only groupTitle and arrowView, and child code uses only
	 * childName and chosenIcon.
	 */
	public class CityViewHolder {
		TextView groupTitle;
		ImageView arrowView;
		TextView childName;
		ImageView chosenIcon;

		public CityViewHolder(View v) {
			groupTitle = (TextView) v.findViewById(R.id.total_city);
			arrowView = (ImageView) v.findViewById(R.id.arrow);
			childName = (TextView) v.findViewById(R.id.child_city);
			chosenIcon = (ImageView) v.findViewById(R.id.img_choose);
		}
	}

}
