/*
 * Lists PoiItem entries as rows of name and address, keeping its own list rather than
 * ArrayAdapter's by overriding getCount, getItem and getView. A row whose name equals the
 * highlight text is drawn in address_blue, every other row in the normal user-name color. setItems
 * and clearItems refresh the list, while setHighlightText takes effect only on the next bind.
 */
package com.mirilia.views.adapters.feed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.mirilia.activity.R;
import com.mirilia.model.feed.PoiItem;
import com.mirilia.utils.text.StringUtils;

import java.util.List;

public class PoiListAdapter extends ArrayAdapter {
	private Context context;
    private String highlightText = "";

	@Override
	public Object getItem(int position) {
		return getPoi(position);
	}

	private List<PoiItem> poiItems;

	public PoiListAdapter(Context context, List<PoiItem> pois) {
		// Only the layout id goes to ArrayAdapter; the rows come from poiItems, so ArrayAdapter's
		// own add or clear methods do not change what getCount and getView report.
		super(context, R.layout.poi_item);
		this.context = context;
		this.poiItems = pois;
	}
	
	/**
	 * Clears the list passed in, so the caller's list is emptied too.
	 */
	public void clearItems(){
		poiItems.clear();
		notifyDataSetChanged();
	}

	public void setItems(List<PoiItem> contacts) {
		this.poiItems = contacts;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return poiItems.size();
	}

	public PoiItem getPoi(int position) {
		return poiItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	 @Override
	 public View getView(int position, View convertView, ViewGroup parent) {
	  View rowView = convertView;
	  PoiViewHolder holder;
	  // reuse views
	  if (rowView == null) {
	   LayoutInflater inflater = (LayoutInflater) context
	     .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	   rowView = inflater.inflate(R.layout.poi_item, null);
	   // configure view holder
	   holder = new PoiViewHolder();
	   holder.nameText = (TextView) rowView.findViewById(R.id.item_text);
	   holder.addressText = (TextView) rowView.findViewById(R.id.item_address);
	   rowView.setTag(holder);
	  } else {
		holder = (PoiViewHolder) rowView.getTag();
	  }
	  // Both branches set a color, so a recycled row that was highlighted earlier goes back to the
	  // normal color.
	  if(!StringUtils.isEmpty(highlightText) && highlightText.equals(poiItems.get(position).getName())){
		  holder.nameText.setTextColor(context.getResources().getColor(R.color.address_blue));
	  }else{
		  holder.nameText.setTextColor(context.getResources().getColor(R.color.feed_username_color));
	  }
	  holder.nameText.setText(poiItems.get(position).getName());
	  holder.addressText.setText(poiItems.get(position).getAddress());
	  
	  return rowView;
	}
	 
	public void setHighlightText(String highlightText){
		this.highlightText = highlightText;
	}
	 
	class PoiViewHolder {
		TextView nameText;
		TextView addressText;
}
	


}
