/*
 * Pager adapter that inflates one page per topic and loads the topic's picture into it with
 * Universal Image Loader. setTopics swaps the list, and getItemPosition then forces every page to
 * be rebuilt.
 */
package com.mirilia.views.adapters.list;

import android.app.Activity;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.mirilia.activity.R;
import com.mirilia.model.shop.MainBusiness.Topic;
import com.mirilia.utils.ImageDisplayUtils;

import java.util.ArrayList;

public class HomeBannerAdapter extends PagerAdapter {
	
	private Activity activity;
	private ArrayList<Topic> topics;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	
	/**
	 * The same placeholder is shown while loading, for an empty URI and on failure. Images are
	 * scaled exactly to the view, cached in memory and on disk, and decoded as RGB_565 at two
	 * bytes per pixel.
	 */
	public final DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.img_public_def_load_square)
			.showImageForEmptyUri(R.drawable.img_public_def_load_square)
			.showImageOnFail(R.drawable.img_public_def_load_square)
			.imageScaleType(ImageScaleType.EXACTLY)
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.build();
	
	/**
	 * Overwritten by each instantiateItem call, so it holds the topic of the last page created.
	 */
	private Topic currentTopic;
	
	private LayoutInflater inflater;
	
	public HomeBannerAdapter(Activity activity, ArrayList<Topic> topics) {
		this.activity = activity;
		this.topics = topics;
		
		inflater = activity.getLayoutInflater(); 
	}

	public void setTopics(ArrayList<Topic> topics) {
		this.topics = topics;
		notifyDataSetChanged();
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public int getCount() {

		// A null list counts as zero pages.
		if (topics == null) {
			return 0;
		}
		
		return topics.size();		
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return false;
	}
	

	@Override
	public Object instantiateItem(ViewGroup container, int position) {

		View itemView = inflater.inflate(R.layout.homebanner_item, container, false);
		ImageView imageView = (ImageView) itemView.findViewById(R.id.iv_banner);
		
		currentTopic = topics.get(position);
		imageLoader.displayImage(ImageDisplayUtils.getOriginalUrl(currentTopic.getPicNames()), imageView, displayOptions);
		
		container.addView(itemView, 0);
			
		return itemView;
	}
	
	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE marks every existing page as stale, so notifyDataSetChanged from setTopics
		// recreates all of them.
		return POSITION_NONE;
	}
}
