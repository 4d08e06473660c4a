/*
 * Shows recommended businesses as rows with a name, main picture, review count and a five-star
 * rating. The picture is sized from the screen width once per inflated row. getView then fills the
 * holder from each Business, parsing its review count and star value from strings.
 */
package com.mirilia.views.adapters.list;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.mirilia.activity.R;
import com.mirilia.application.AppApplication;
import com.mirilia.model.shop.Business;
import com.mirilia.utils.ImageDisplayUtils;
import com.mirilia.utils.device.ScreenUtils;
import com.mirilia.utils.log.LogHelper;
import com.mirilia.webservice.task.AddressBookDoc;

import java.util.ArrayList;

public class YelpRecommendAdapter extends BaseAdapter {
	
	private Activity activity;
	private ArrayList<Business> businesses;
	/**
	 * Shared singleton from Universal Image Loader.
	 */
	private ImageLoader imageLoader;
	
	protected AddressBookDoc addressBookDoc;
	
	public YelpRecommendAdapter(Activity activity, ArrayList<Business> businesses) {
		this.activity = activity;
		this.businesses = businesses;
		
		imageLoader = ImageLoader.getInstance();
		
		addressBookDoc = AppApplication.getInstance(activity).getAddressBookDoc();
	}

	@Override
	public int getCount() {
		// The constructor's list must be non-null, since size is called on it directly.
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
	public View getView(int position, View convertView, ViewGroup parent) {		
		YelpRecommendHolder holder;
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(R.layout.yelp_may_like_item, null);
			holder = new YelpRecommendHolder();
			holder.reviewNumView = (TextView) convertView.findViewById(R.id.tv_review_num);
			holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
			holder.star0View = (ImageView) convertView.findViewById(R.id.img_star0);
			holder.star1View = (ImageView) convertView.findViewById(R.id.img_star1);
			holder.star2View = (ImageView) convertView.findViewById(R.id.img_star2);
			holder.star3View = (ImageView) convertView.findViewById(R.id.img_star3);
			holder.star4View = (ImageView) convertView.findViewById(R.id.img_star4);
			holder.image = (ImageView) convertView.findViewById(R.id.img);
			
			// Width is a third of the screen plus 10 dp in pixels: on a 1080 px screen at density
			// 3 that is 360 + 30 = 390, and the height is 390*8/12 = 260 by integer division.
			// These sizes are set only at inflation, so reused rows keep them.
			int bw = (int) (ScreenUtils.getScreenWidth(activity)/3.0f + ScreenUtils.dipToPx(activity, 10.0f));
			int bh = bw*8/12;
			
			holder.image.getLayoutParams().width = bw;
			holder.image.getLayoutParams().height = bh;
			
			// The name is given the same width as the picture.
			holder.nameView.getLayoutParams().width = bw;
			
			convertView.setTag(holder);
		} else {
			holder = (YelpRecommendHolder) convertView.getTag();
		}
		
		Business business = businesses.get(position);
		
		// A null entry skips all binding, so the row keeps whatever a reused view last showed.
		if (business != null) {
			holder.nameView.setText(business.getName());
			imageLoader.displayImage(ImageDisplayUtils.getOriginalUrl(business.getMainPic()), holder.image, 
					ImageDisplayUtils.squareLoadingOptions);
			
			// Integer.parseInt throws NumberFormatException when feedNum is not an integer string.
			int commentNumInteger = Integer.parseInt(business.getFeedNum());
			// 1 gives 1 review and 3 gives 3 reviews; zero or less hides the count.
			if (commentNumInteger > 0) {
				if (commentNumInteger == 1) {
					holder.reviewNumView.setText(commentNumInteger + " review");
				} else {
					holder.reviewNumView.setText(commentNumInteger + " reviews");
				}
				holder.reviewNumView.setVisibility(View.VISIBLE);
			} else {
				holder.reviewNumView.setVisibility(View.GONE);
			}
			
			// All five stars are reset to unlit first because a reused row may show an earlier
			// rating.
			holder.star0View.setImageResource(R.drawable.star_unlike);
			holder.star1View.setImageResource(R.drawable.star_unlike);
			holder.star2View.setImageResource(R.drawable.star_unlike);
			holder.star3View.setImageResource(R.drawable.star_unlike);
			holder.star4View.setImageResource(R.drawable.star_unlike);
			// The star value is parsed the same way and throws on a non-integer string.
			int ready_for_shipping = Integer.parseInt(business.getStar());
			LogHelper.logInfo("yelp_star", "yelp_star = " + ready_for_shipping);
			// Values 1 to 5 light the first N stars, e.g. 3 lights star0 to star2; any other
			// value, such as 0 or 6, leaves all five unlit.
			switch (ready_for_shipping) {
			case 1:
				holder.star0View.setImageResource(R.drawable.yelp_star_yellow_small);
				break;
			case 2:	
				holder.star0View.setImageResource(R.drawable.yelp_star_yellow_small);
				holder.star1View.setImageResource(R.drawable.yelp_star_yellow_small);
				break;
			case 3:
				holder.star0View.setImageResource(R.drawable.yelp_star_yellow_small);
				holder.star1View.setImageResource(R.drawable.yelp_star_yellow_small);
				holder.star2View.setImageResource(R.drawable.yelp_star_yellow_small);
				break;
			case 4:
				holder.star0View.setImageResource(R.drawable.yelp_star_yellow_small);
				holder.star1View.setImageResource(R.drawable.yelp_star_yellow_small);
				holder.star2View.setImageResource(R.drawable.yelp_star_yellow_small);
				holder.star3View.setImageResource(R.drawable.yelp_star_yellow_small);
				break;
			case 5:
				holder.star0View.setImageResource(R.drawable.yelp_star_yellow_small);
				holder.star1View.setImageResource(R.drawable.yelp_star_yellow_small);
				holder.star2View.setImageResource(R.drawable.yelp_star_yellow_small);
				holder.star3View.setImageResource(R.drawable.yelp_star_yellow_small);
				holder.star4View.setImageResource(R.drawable.yelp_star_yellow_small);
				break;
			}
		}
		
		return convertView;
	}
	
	
	class YelpRecommendHolder {
		
		TextView nameView;
		ImageView image;
		
		private TextView reviewNumView;
		private ImageView star0View, star1View, star2View, star3View, star4View;

	}

}
