/*
 * Binds a list of Business records into rows that show a wide photo, the name, a five-star rating,
 * the review count, the price and, when the device is located, the distance to the business. The
 * constructor reads the GPS location and the screen width once, so every row uses the same
 * snapshot until a new adapter is built. getView inflates special_item only when no recycled view
 * is passed in, keeps its child views in a BusinessItemHolder stored as the view tag, and then
 * rewrites every field from the business at that position. setBusinesses swaps the backing list
 * and asks the list to redraw.
 */
package com.mirilia.views.adapters.list;

import android.app.Activity;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.mirilia.activity.R;
import com.mirilia.application.AppApplication;
import com.mirilia.constant.LocationConstant;
import com.mirilia.model.location.LocationPoint;
import com.mirilia.model.shop.Business;
import com.mirilia.provider.LocationDbService;
import com.mirilia.utils.GeoUtils;
import com.mirilia.utils.ImageDisplayUtils;
import com.mirilia.utils.device.ScreenUtils;
import com.mirilia.utils.log.LogHelper;
import com.mirilia.utils.text.StringUtils;
import com.mirilia.webservice.task.AddressBookDoc;

import java.text.DecimalFormat;
import java.util.List;

public class BusinessListAdapter3 extends BaseAdapter{
	
    /**
     * Shared by every row. The placeholder drawable covers loading, empty and failed URLs, images
     * are scaled to fill the target exactly, and RGB_565 stores two bytes per pixel with no alpha,
     * half the memory of ARGB_8888.
     */
    public final DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
    .showImageOnLoading(R.drawable.img_public_def_load_rectangle) //在加载过程中显示的图片
    .showImageForEmptyUri(R.drawable.img_public_def_load_rectangle)//为空显示的图片
    .showImageOnFail(R.drawable.img_public_def_load_rectangle)//加载失败显示的图片 
    .imageScaleType(ImageScaleType.EXACTLY)
    .cacheInMemory(true) 
    .cacheOnDisk(true)
    .bitmapConfig(Bitmap.Config.RGB_565).build(); 
	
	private Activity activity;
	private List<Business> businesses;
	private DecimalFormat distanceFormat = new DecimalFormat("##");
	private ImageLoader imageLoader;
	private LocationPoint location;
	
	private int screenWidth;
	
	protected AddressBookDoc addressBookTask = null;
	 
	public BusinessListAdapter3(Activity activity,List<Business> businesses){
		this.activity = activity;
		this.businesses = businesses;
		AppApplication app = AppApplication.getInstance(activity.getApplicationContext());

		LocationDbService dbService = LocationDbService.getInstance(app);
        // Read only once, here. Rows bound later never see a newer fix, and a null result hides
        // the distance on every row.
        location = dbService.getGpsLocation();
        
        imageLoader = ImageLoader.getInstance();
        
        addressBookTask = AppApplication.getInstance(activity).getAddressBookDoc();
        
        DisplayMetrics  dm = new DisplayMetrics() ;
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
	}

	@Override
	public int getCount() {
		return businesses.size();
	}

	@Override
	public Object getItem(int position) {
		return businesses.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		BusinessItemHolder holder;
		if(convertView == null){
			convertView = activity.getLayoutInflater().inflate(R.layout.special_item,null);
			holder = new BusinessItemHolder();
			holder.image = (ImageView)convertView.findViewById(R.id.item_img);
			 int padding = (int) ScreenUtils.dipToPx(activity, 32);
			 LayoutParams params = holder.image.getLayoutParams();
			 // The image is sized only when a row is first inflated, since recycled rows keep
			 // their size. It spans the screen minus 32dp and its height is 3/5 of its width. At
			 // 1080 px and density 3, the padding is 96 px, the width 984 px and the height
			 // 984*3/5 = 590 px after integer division.
			 params.width = screenWidth - padding;
             params.height = (screenWidth - padding) * 3 / 5;
             holder.image.setScaleType(ScaleType.CENTER_CROP);
             
			holder.nameView = (TextView)convertView.findViewById(R.id.name_textview);
			holder.distanceView = (TextView)convertView.findViewById(R.id.distance_textview);
			holder.replyView = (TextView)convertView.findViewById(R.id.reply_textview);
			holder.priceView = (TextView)convertView.findViewById(R.id.price_textview);
			holder.mileView = (TextView)convertView.findViewById(R.id.mile_textview);
			
			holder.starView0 = (ImageView)convertView.findViewById(R.id.star0_imageview);
			holder.starView1 = (ImageView)convertView.findViewById(R.id.star1_imageview);
			holder.starView2 = (ImageView)convertView.findViewById(R.id.star2_imageview);
			holder.starView3 = (ImageView)convertView.findViewById(R.id.star3_imageview);
			holder.starView4 = (ImageView)convertView.findViewById(R.id.star4_imageview);
			
			convertView.setTag(holder);
		}else{
			holder = (BusinessItemHolder)convertView.getTag();
		}
		 
		final Business business = businesses.get(position);
		holder.nameView.setText(business.getName());
		
		int iStar = 0;
		if(!StringUtils.isEmpty(business.getStar())){
			iStar = Integer.parseInt(business.getStar());
		}
		
		// All five stars are reset before any are lit, because a recycled row still shows the
		// previous business's rating.
		holder.starView0.setImageResource(R.drawable.star_unlike);
		holder.starView1.setImageResource(R.drawable.star_unlike);
		holder.starView2.setImageResource(R.drawable.star_unlike);		
		holder.starView3.setImageResource(R.drawable.star_unlike);
		
		holder.starView4.setImageResource(R.drawable.star_unlike);
		// Lights the first iStar stars in index order. An empty star string gives 0, and any value
		// outside 1 to 5 leaves all five unlit.
		switch(iStar){
		case 1:
			holder.starView0.setImageResource(R.drawable.star_like);
			Log.i("star","position="+position+"; star=1");
			break;
		case 2:
			holder.starView0.setImageResource(R.drawable.star_like);
			holder.starView1.setImageResource(R.drawable.star_like);
			Log.i("star","position="+position+"; star=2");
			break;	
		case 3:
			holder.starView0.setImageResource(R.drawable.star_like);
			holder.starView1.setImageResource(R.drawable.star_like);
			holder.starView2.setImageResource(R.drawable.star_like);
			Log.i("star","position="+position+"; star=3");
			break;
		case 4:
			holder.starView0.setImageResource(R.drawable.star_like);
			holder.starView1.setImageResource(R.drawable.star_like);
			holder.starView2.setImageResource(R.drawable.star_like);
			holder.starView3.setImageResource(R.drawable.star_like);
			Log.i("star","position="+position+"; star=4");
			break;
		case 5:
			holder.starView0.setImageResource(R.drawable.star_like);
			holder.starView1.setImageResource(R.drawable.star_like);
			holder.starView2.setImageResource(R.drawable.star_like);
			holder.starView3.setImageResource(R.drawable.star_like);
			holder.starView4.setImageResource(R.drawable.star_like);
			Log.i("star","position="+position+"; star=5");
			break;
		}
 
		int iReplyNum = 0;
		if(!StringUtils.isEmpty(business.getFeedNum())){
			iReplyNum = Integer.parseInt(business.getFeedNum());
		}
		  
		// Pluralises the count: 3 gives "3 Reviews" and 1 gives "1 Review". Zero or a negative
		// count clears the text so a recycled row shows nothing.
		if(iReplyNum>1){
			holder.replyView.setText(business.getFeedNum() + " Reviews");
		}else if(iReplyNum == 1){
			holder.replyView.setText(business.getFeedNum() + " Review");
		}else{
			holder.replyView.setText("");
		}
		
		//价格
		holder.priceView.setText(business.getPrice());
		
		//距离控制，已定位且在当前城市时显示距离和距离单位
		if (location != null
				&& LocationConstant.isInLocatedCity()) {
	        // Arguments go longitude then latitude for each point, and the branches below treat
	        // the result as meters.
	        double distance = GeoUtils.greatCircleDistance(Double.valueOf(location.getLongitude()),
	        		Double.valueOf(location.getLatitude()),
	        		Double.valueOf(business.getLng()),
	        		Double.valueOf(business.getLat()));
	            
	        // DecimalFormat "##" rounds to a whole number. So 2460 m becomes 2.46 and shows "2
	        // km", 350.6 m shows "351 m", and anything under 100 shows "<100 m". Exactly 1000
	        // falls through to the meter branch and shows "1000 m".
	        if(distance > 1000){
	            distance = distance/1000;
	            String distanceValue=distanceFormat.format(distance);
	            holder.distanceView.setText(distanceValue);
	            holder.mileView.setText(" km");
	        }else if(distance<100){
				holder.distanceView.setText("<100");
				holder.mileView.setText(" m");
			}else{
	        	 String distanceValue=distanceFormat.format(distance);
				 holder.distanceView.setText(distanceValue);
				 holder.mileView.setText(" m"); 
	        }
		}else{
			 // Both views are cleared so a recycled row does not keep the distance of another
			 // business.
			 holder.distanceView.setText("");
			 holder.mileView.setText("");
		}
		
		LogHelper.logInfo("imageLoader", position+" - " + ImageDisplayUtils.getOriginalUrl(business.getMainPic()));
        // Requests the original-size picture URL with the shared options; the placeholder shows
        // until the picture arrives.
        imageLoader.displayImage(ImageDisplayUtils.getOriginalUrl(business.getMainPic()), holder.image, imageOptions);
		
		return convertView;
	}

	/**
	 * The given list is kept by reference, so later changes the caller makes to it appear on the
	 * next redraw.
	 */
	public void setBusinesses(List<Business> businesses){
		this.businesses = businesses;
		notifyDataSetChanged();
	}
	
	/**
	 * Child views are found once per inflated row and reused through the view tag, so rebinding
	 * skips the findViewById lookups.
	 */
	class BusinessItemHolder{
		ImageView image;
		TextView nameView;
		TextView distanceView;
		TextView replyView;
		TextView priceView;
		TextView mileView;
		ImageView starView0;
		ImageView starView1;
		ImageView starView2;
		ImageView starView3;
		ImageView starView4;
	}
}
