/*
 * Shows a list of addresses as one text row each, holding the address name. The row whose name
 * matches the selected address is drawn in a highlight colour, and every other row in a default
 * colour. setSelectedAddress changes the selection and redraws the list.
 */
package com.mirilia.views.adapters.list;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mirilia.activity.R;
import com.mirilia.model.common.BaseAddress;

import java.util.List;

public class AddressCountryAdapter extends BaseAdapter {

	private List<BaseAddress> addresses;
	private Activity activity;
	/**
	 * Null until setSelectedAddress is called; while it is null, every row gets the default
	 * colour.
	 */
	private BaseAddress selectedAddress;
		
	public AddressCountryAdapter(Activity activity, List<BaseAddress> list) {
		this.addresses = list;
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return addresses.size();
	}

	@Override
	public Object getItem(int position) {
		return addresses.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AddressCountryHolder holder;
		
		// The row is inflated and its text view looked up only for a new row; a reused row gets
		// its holder back from the tag.
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(R.layout.item_recharge_country, null);
			holder = new AddressCountryHolder();
			holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
			convertView.setTag(holder);
		} else {
			holder = (AddressCountryHolder) convertView.getTag();
		}
		
		BaseAddress ba = addresses.get(position);
		holder.nameView.setText(ba.getName());
		
		// Rows are matched by name, so every address that shares the selected name is highlighted.
		// Both branches set a colour because a reused row would otherwise keep the colour it had
		// before.
		if (null != selectedAddress && selectedAddress.getName().equals(addresses.get(position).getName())) {
			holder.nameView.setTextColor(activity.getResources().getColor(R.color.c_f02832));
		} else {
			holder.nameView.setTextColor(activity.getResources().getColor(R.color.order_505050));
		}
		
		return convertView;
	}
	
    /**
     * 设置选中的地址
     * @param address
     */
    public void setSelectedAddress(BaseAddress address) {
    	this.selectedAddress = address;
    	
    	notifyDataSetChanged();
    }
	
	class AddressCountryHolder {
		TextView nameView;
	}

}
