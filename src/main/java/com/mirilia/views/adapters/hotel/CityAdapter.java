/*
 * Supplies city-name cells from a list of City objects, each sized so that three fit across the
 * screen. A null or empty list (as ValidationUtils judges it) gives zero rows.
 */
package com.mirilia.views.adapters.hotel;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mirilia.activity.R;
import com.mirilia.model.ota.City;
import com.mirilia.utils.ValidationUtils;
import com.mirilia.utils.device.ScreenUtils;

import java.util.List;

public class CityAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private Context context;
	private List<City> cities;

	public CityAdapter(Context context,List<City> cities) {
		super();
		this.context = context;
		inflater = LayoutInflater.from(this.context);
		this.cities = cities;
	}

	@Override
	public int getCount() {
		return ValidationUtils.isEmpty(cities) ? 0 : cities.size();
	}

	@Override
	public Object getItem(int position) {
		// The index itself is returned as the item, not the City at that index.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// A fresh row is inflated on every call, and convertView is never reused.
		View item = inflater.inflate(R.layout.item_city, null);
		
		TextView cityName =(TextView)item.findViewById(R.id.city);
		
		// three cities per row
		int cityWidth = (int) (ScreenUtils.getScreenWidth(context)-ScreenUtils.dpToPx(context, 80))/3;
		// On a 1080px-wide screen at density 3, 80dp is 240px, so each cell is (1080 - 240) / 3 =
		// 280px wide.
		cityName.getLayoutParams().width = cityWidth;
		cityName.setText(cities.get(position).getCity_name());
		return item;
	}

}
