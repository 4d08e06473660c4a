/*
 * Fills a strip of ad tiles. Each ADBase in the held list becomes one nearby_ad_item row showing
 * its name, its image and a five-star rating taken from its type. Rows are recycled through an
 * AdItemViewHolder kept as the view tag, so every bind overwrites the image and the stars from the
 * current ad. setAds either swaps the list or refills it, and then notifies observers.
 */
package com.mirilia.views.adapters.feed;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.mirilia.activity.R;
import com.mirilia.application.AppApplication;
import com.mirilia.model.ad.ADBase;
import com.mirilia.utils.ImageDisplayUtils;
import com.mirilia.utils.ValidationUtils;
import com.mirilia.utils.device.ScreenUtils;
import com.mirilia.utils.text.StringUtils;
import com.mirilia.webservice.task.AddressBookDoc;

import java.util.List;

public class NearByAdAdapter extends BaseAdapter {
	/**
	 * One row per element; setAds may clear and refill this same list object.
	 */
	private List<ADBase>	   ads;
	private ImageLoader imageLoader;
	private Context context;
	protected AddressBookDoc addressBookDoc = null;
	
	public NearByAdAdapter(List<ADBase> ads, Context context) {
		super();
		this.ads = ads;
		this.context = context;
		imageLoader = ImageLoader.getInstance();
		addressBookDoc = AppApplication.getInstance(context).getAddressBookDoc();
	}
	@Override
	public int getCount() {
		return ads.size();
	}

	@Override
	public Object getItem(int position) {
		return ads.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final AdItemViewHolder holder;
		// A fresh row is inflated and sized only once. A recycled row keeps its sizes and gets its
		// holder back from the tag, so only the content below is bound again.
		if(convertView == null){
			convertView = ((Activity) context).getLayoutInflater().inflate(R.layout.nearby_ad_item, null);
			holder = new AdItemViewHolder();
			holder.adImage=(ImageView) convertView.findViewById(R.id.ad_img);
			holder.adText=(TextView) convertView.findViewById(R.id.ad_tv);
			holder.star0=(ImageView) convertView.findViewById(R.id.img_star0);
			holder.star1=(ImageView) convertView.findViewById(R.id.img_star1);
			holder.star2=(ImageView) convertView.findViewById(R.id.img_star2);
			holder.star3=(ImageView) convertView.findViewById(R.id.img_star3);
			holder.star4=(ImageView) convertView.findViewById(R.id.img_star4);
			//need set height for List View
			int m=(int) ScreenUtils.dipToPx(context, 6);//margin
			int screenWidth=ScreenUtils.getScreenWidth(context);
			// The image and the text each get a third of the screen width minus the margin. For
			// example, on a 1080-pixel screen with m of 18, each side is 360-18=342 pixels.
			holder.adImage.getLayoutParams().height = screenWidth/3-m;
			holder.adImage.getLayoutParams().width = screenWidth/3-m;
			holder.adText.getLayoutParams().width = screenWidth/3-m;
			convertView.setTag(holder);
		}else{
			holder = (AdItemViewHolder) convertView.getTag();
		}
		ADBase adBean= ads.get(position);
		holder.adText.setText(adBean.getAdName());
		// A blank URL cancels any pending load and clears the image, so a recycled row neither
		// keeps nor later receives an earlier ad's picture.
		if(!StringUtils.isEmpty(adBean.getImageUrl())){
			imageLoader.displayImage(adBean.getImageUrl(), holder.adImage, ImageDisplayUtils.squareLoadingOptions);
			Log.i("adBean", adBean.getImageUrl());
		}else{
			imageLoader.cancelDisplayTask(holder.adImage);
			holder.adImage.setImageDrawable(null);
		}
		// Stars are set on every bind because a recycled row still shows the previous ad's stars.
		setStars(holder,adBean.getType());
		
		return convertView;
	}
	
	/**
	 * Lights the first n of five stars, where n is the type and any value above 5 counts as 5;
	 * type 3 gives three shining and two dim. A negative type matches no case and leaves the
	 * images the row already had.
	 */
	private void setStars(AdItemViewHolder holder, int type) {
		int index=type>5?5:type;
		switch (index) {
		case 0:
			holder.star0.setImageResource(R.drawable.star_big_dim);
			holder.star1.setImageResource(R.drawable.star_big_dim);
			holder.star2.setImageResource(R.drawable.star_big_dim);
			holder.star3.setImageResource(R.drawable.star_big_dim);
			holder.star4.setImageResource(R.drawable.star_big_dim);
			break;
		case 1:
			holder.star0.setImageResource(R.drawable.star_big_shine);
			holder.star1.setImageResource(R.drawable.star_big_dim);
			holder.star2.setImageResource(R.drawable.star_big_dim);
			holder.star3.setImageResource(R.drawable.star_big_dim);
			holder.star4.setImageResource(R.drawable.star_big_dim);
		
			break;
		case 2:
			holder.star0.setImageResource(R.drawable.star_big_shine);
			holder.star1.setImageResource(R.drawable.star_big_shine);
			holder.star2.setImageResource(R.drawable.star_big_dim);
			holder.star3.setImageResource(R.drawable.star_big_dim);
			holder.star4.setImageResource(R.drawable.star_big_dim);
		
			break;
		case 3:
			holder.star0.setImageResource(R.drawable.star_big_shine);
			holder.star1.setImageResource(R.drawable.star_big_shine);
			holder.star2.setImageResource(R.drawable.star_big_shine);
			holder.star3.setImageResource(R.drawable.star_big_dim);
			holder.star4.setImageResource(R.drawable.star_big_dim);
		
			break;
		case 4:
			holder.star0.setImageResource(R.drawable.star_big_shine);
			holder.star1.setImageResource(R.drawable.star_big_shine);
			holder.star2.setImageResource(R.drawable.star_big_shine);
			holder.star3.setImageResource(R.drawable.star_big_shine);
			holder.star4.setImageResource(R.drawable.star_big_dim);
		
			break;
		case 5:
			holder.star0.setImageResource(R.drawable.star_big_shine);
			holder.star1.setImageResource(R.drawable.star_big_shine);
			holder.star2.setImageResource(R.drawable.star_big_shine);
			holder.star3.setImageResource(R.drawable.star_big_shine);
			holder.star4.setImageResource(R.drawable.star_big_shine);
		
			break;
		default:
			break;
		}
		
	}
	public void setAds(List<ADBase> ads) {
		// Null or empty input is ignored. A non-empty old list that is not the given list is
		// refilled in place; otherwise the new list is taken as is.
		if(!ValidationUtils.isEmpty(ads)){
			if(!ValidationUtils.isEmpty(this.ads) && this.ads != ads){
				// Refilling in place changes the list object the adapter already held, and anyone
				// else holding that list sees the change.
				this.ads.clear();
				this.ads.addAll(ads);
			}else{
				this.ads=ads;
			}
			notifyDataSetChanged();
		}
	}
	
	/**
	 * Per-row view cache kept as the row's tag: the title, the image and the five star images in
	 * order.
	 */
	class AdItemViewHolder{
		TextView adText;
		ImageView adImage,star0,star1,star2,star3,star4;
	}

}
