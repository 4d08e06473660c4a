/*
 * Lists hotel facilities as text cells, each showing the facility's note. Rows are inflated
 * through the Activity's inflater and recycled through a FacilityViewHolder tag. The width of the
 * name cell is fixed once, when the row is first created, to a third of the screen minus padding.
 */
package com.mirilia.views.adapters.hotel;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.mirilia.activity.R;
import com.mirilia.application.AppApplication;
import com.mirilia.model.ota.Facility;
import com.mirilia.utils.device.ScreenUtils;
import com.mirilia.utils.log.LogHelper;
import com.mirilia.utils.text.StringUtils;
import com.mirilia.webservice.task.AddressBookDoc;

import java.util.List;

public class FacilityAdapter  extends BaseAdapter{

	protected AddressBookDoc addressBookDoc = null;
	private List<Facility> facilities;
	private Context context;
	private ImageLoader imageLoader;
	
    public FacilityAdapter(Context ctx,List<Facility> facilities){
    	context=ctx;
    	this.facilities=facilities;
    	imageLoader = ImageLoader.getInstance();
    	// Building the adapter clears the memory cache of the shared ImageLoader singleton, which
    	// affects every image loaded through it.
    	imageLoader.clearMemoryCache();
    	addressBookDoc = AppApplication.getInstance(context).getAddressBookDoc();
    }
	@Override
	public int getCount() {
		return facilities.size();
	}

	@Override
	public Object getItem(int index) {
		return facilities.get(index);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		FacilityViewHolder convert = null;
		if(convertView==null){
			// The context is cast to Activity, so any other kind of Context throws
			// ClassCastException here.
			LayoutInflater inflator = ((Activity) context).getLayoutInflater();
			convertView =inflator.inflate(R.layout.hotel_facilities_item, null);
			convert = new FacilityViewHolder();
			convert.icon = (ImageView) convertView.findViewById(R.id.img_facility);
			convert.nameView = (TextView) convertView.findViewById(R.id.tv_name);
			int paddingPx = (int) ScreenUtils.dpToPx(context, 18);
			int screenWidthPixels = ScreenUtils.getScreenWidth(context);
			// On a 1080px screen at density 3, 18dp is 54px, so the width is 1080 * 1 / 3 - 54 =
			// 306px.
			int itemWidthPixels = screenWidthPixels * 1 / 3 - paddingPx;
			convert.nameView.getLayoutParams().width = itemWidthPixels;
			convertView.setTag(convert);
		}else{
			convert = (FacilityViewHolder) convertView.getTag();	
		}
		
		// Clearing first means a recycled row shows no text, rather than the previous note, when
		// the facility or its note is empty.
		convert.nameView.setText("");
		if(facilities!=null){
			Facility facility = facilities.get(position);
			if(facility!=null){
				if(!StringUtils.isEmpty(facility.getNote())){
					LogHelper.logInfo("popu","|"+facility.getNote()+"|");
					convert.nameView.setText(facility.getNote());
				}
				
			}
			
		}
		return convertView;
	}
	class FacilityViewHolder {
		ImageView icon;
		TextView nameView;
	}
}
