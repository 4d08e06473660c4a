/*
 * Renders hotel search results, one row per Hotel: a square thumbnail, the name, a five-star
 * rating, the address and the minimum price with a stored currency symbol. The constructor
 * captures the GPS location, the shared ImageLoader and the screen width. getView recycles rows
 * through a HotelViewHolder tag and sizes the thumbnail once per inflated row. updateData swaps
 * the hotel list and the facility map and refreshes the list. findFacility is a static lookup over
 * a list of facilities.
 */
package com.mirilia.views.adapters.hotel;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.mirilia.activity.R;
import com.mirilia.application.AppApplication;
import com.mirilia.message.util.DpUtils;
import com.mirilia.model.location.LocationPoint;
import com.mirilia.model.ota.Facility;
import com.mirilia.model.ota.Hotel;
import com.mirilia.provider.LocationDbService;
import com.mirilia.utils.ListUtils;
import com.mirilia.utils.ValidationUtils;
import com.mirilia.utils.text.SharedPrefs;
import com.mirilia.webservice.task.AddressBookDoc;

import java.util.HashMap;
import java.util.List;

public class HotelListAdapter extends BaseAdapter {
	private List<Hotel> hotels;
	private HashMap<String, Facility> facilityMap;
	private Activity activity;
	private ImageLoader imageLoader;
	private int screenWidth;
	private LocationPoint locationProvider;
	protected AddressBookDoc addressBookDoc = null;

	/**
	 * One placeholder serves loading, empty URL and failure. Images are scaled exactly to the
	 * view, cached in memory and on disk, and decoded as RGB_565 (two bytes per pixel instead of
	 * four for ARGB_8888).
	 */
	public final DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.img_public_def_load_rectangle)
			.showImageForEmptyUri(R.drawable.img_public_def_load_rectangle)
			.showImageOnFail(R.drawable.img_public_def_load_rectangle)
			.imageScaleType(ImageScaleType.EXACTLY)
			.cacheInMemory(true)
			.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();

	public HotelListAdapter(Activity context, List<Hotel> hotels,HashMap<String, Facility> facilityMap) {
		this.activity = context;
		this.hotels = hotels;
		this.facilityMap = facilityMap;
		AppApplication app = AppApplication.getInstance(context.getApplicationContext());
		LocationDbService lds = LocationDbService.getInstance(app);
		locationProvider = lds.getGpsLocation();
		imageLoader = ImageLoader.getInstance();
		addressBookDoc = AppApplication.getInstance(activity).getAddressBookDoc();
		// The screen width is read once, from the metrics of the activity window's default
		// display.
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
	}

	@Override
	public int getCount() {
		return this.hotels.size();
	}

	@Override
	public Object getItem(int position) {
		return this.hotels.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HotelViewHolder holder;
		if (convertView == null) {
			LayoutInflater inflater = (activity).getLayoutInflater();
			convertView = inflater.inflate(R.layout.listitem_hotel_search_item,	null);
			holder = new HotelViewHolder();
			
			holder.mainLayout = (LinearLayout)convertView.findViewById(R.id.ll_main);
			holder.thumbnail = (ImageView)convertView.findViewById(R.id.item_imageview);
			
			// square thumbnail sized relative to the screen width
			double img_item_layoutWidth = screenWidth*0.275;
			DpUtils.dpToPx(activity, 15);
			// Width and height are both set to 27.5% of the screen width, so a 1080px screen gives
			// a 297px square.
			LinearLayout.LayoutParams imgParam = (LinearLayout.LayoutParams) holder.thumbnail.getLayoutParams();
			imgParam.width=(int)img_item_layoutWidth;
			imgParam.height=(int)img_item_layoutWidth;
			holder.thumbnail.setLayoutParams(imgParam);
			
			
			holder.nameView = (TextView)convertView.findViewById(R.id.tv_name);
			holder.starDescView = (TextView)convertView.findViewById(R.id.tv_stardes);
			
			holder.zoneView = (TextView)convertView.findViewById(R.id.tv_zone);
			holder.distanceView = (TextView)convertView.findViewById(R.id.tv_distance);
			
			holder.priceView = (TextView)convertView.findViewById(R.id.tv_price);
			
			holder.infoLayout = (LinearLayout)convertView.findViewById(R.id.info_lay);
			
			// There are exactly five star views, and the loops below index this array, so starnum
			// must not exceed 5.
			holder.starViews = new ImageView[5];
			holder.starViews[0] = (ImageView)convertView.findViewById(R.id.star0_imageview);
			holder.starViews[1] = (ImageView)convertView.findViewById(R.id.star1_imageview);
			holder.starViews[2] = (ImageView)convertView.findViewById(R.id.star2_imageview);
			holder.starViews[3] = (ImageView)convertView.findViewById(R.id.star3_imageview);
			holder.starViews[4] = (ImageView)convertView.findViewById(R.id.star4_imageview);
			convertView.setTag(holder);
		} else {
			holder = (HotelViewHolder) convertView.getTag();
		}

		Hotel hotel = this.hotels.get(position);
		holder.nameView.setText(hotel.getName());
		int starnum = 0;
		// starNum maps to filled stars in bands: 50 and above gives 5, 40 to 49 gives 4, 30 to 39
		// gives 3, and anything lower gives 0. For example, 45 fills four stars.
		if(hotel.getStarNum() < 50){
			if(hotel.getStarNum() >= 40 && hotel.getStarNum() < 50){
				starnum = 4;
			}else if(hotel.getStarNum() >= 30 && hotel.getStarNum() < 40){
				starnum = 3;
			}else {
				starnum = 0;
			}
		}else{
			starnum = 5;
		}
		// Together the two loops set all five stars on every bind, so a recycled row never keeps
		// the previous hotel's stars. With starnum 4, stars 0 to 3 get star_like and star 4 gets
		// star_unlike.
		for (int i = 0; i < starnum; i++) {
			holder.starViews[i].setBackgroundResource(R.drawable.star_like);
		}
		for (int i = starnum; i < holder.starViews.length; i++) {
			holder.starViews[i].setBackgroundResource(R.drawable.star_unlike);
		}
		if(facilityMap==null || facilityMap.size()==0){
			holder.starDescView.setText("");
		}
		String zonestring = hotel.getAddress();
		holder.zoneView.setText(zonestring);
		// The currency symbol is read from the OtaHotelCurrencySymbols key in the App_Ota
		// preferences, defaulting to "$". It is wrapped in a small tag so it renders smaller than
		// the price that follows.
		holder.priceView.setText(Html.fromHtml("<small>"+SharedPrefs.readStringFromFile(activity, "OtaHotelCurrencySymbols", "$", "App_Ota")+"</small>"+hotel.getMin_price()));
 		String thumbnailurl = (hotel.getHotel_pic());
		// The first entry of the pics list takes precedence over hotel_pic whenever the list has
		// entries. A null or empty URL shows the placeholder through the empty-URI option.
		if(!ValidationUtils.isEmpty(hotel.getPics())){
			thumbnailurl =  hotel.getPics().get(0);
		}
		imageLoader.displayImage(thumbnailurl, holder.thumbnail, displayOptions);
		return convertView;
	}

	class HotelViewHolder {
		LinearLayout mainLayout;
		ImageView thumbnail;
		TextView nameView;
		TextView starDescView;
		TextView zoneView;
		TextView distanceView;
		TextView priceTextView;
		TextView priceView;
		LinearLayout infoLayout;
		ImageView[] starViews;
	}

	/**
	 * Replaces both collections by reference and asks the attached views to rebind.
	 */
	public  void updateData(List<Hotel> hotels, HashMap<String,Facility> facilityMap){
		this.hotels = hotels;
		this.facilityMap = facilityMap;
		notifyDataSetChanged();
	}
	
	/**
	 * Searches linearly and returns the first facility whose value equals hotelid. It returns null
	 * when ListUtils reports the list empty or when nothing matches.
	 */
	public static Facility findFacility(List<Facility> list,String hotelid){
		if(!ListUtils.isEmpty(list)){
			for(Facility f:list){
				if(f.getValue().equals(hotelid)){
					return f;
				}
				
			}
		}
		return null;
	}	
}
