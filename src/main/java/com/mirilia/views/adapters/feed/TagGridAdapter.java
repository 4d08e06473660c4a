/*
 * Shows the first picture of each Feed as a square thumbnail in a three-column grid, loaded from
 * the small-image url through the shared ImageLoader. Past position 15, each bind walks the whole
 * list and evicts from the memory cache the thumbnails far from the bound position. If the view's
 * holder or image is null, a new cell is inflated and bound instead.
 */
package com.mirilia.views.adapters.feed;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.mirilia.activity.R;
import com.mirilia.application.AppApplication;
import com.mirilia.model.feed.Feed;
import com.mirilia.utils.ImageDisplayUtils;
import com.mirilia.utils.ValidationUtils;
import com.mirilia.utils.device.ScreenUtils;
import com.mirilia.utils.log.ImageLoadLogger;
import com.mirilia.utils.log.LogHelper;
import com.mirilia.webservice.task.AddressBookDoc;

import java.util.List;

public class TagGridAdapter extends BaseAdapter {
	private Activity activity;
	private List<Feed> feeds;
	private ImageLoader imageLoader;
	private int imageSize;
	protected AddressBookDoc addressBookDoc = null;

	
	public TagGridAdapter( List<Feed> feeds,Activity mActi) {
		super();
		this.feeds = feeds;
		this.activity = mActi;
		imageLoader = ImageLoader.getInstance();
		addressBookDoc = AppApplication.getInstance(mActi).getAddressBookDoc();
		// imageSize holds the current user's uid and is only passed to each ImageLoadLogger.
		imageSize = addressBookDoc.getCurrentUid();
		
	}

	@Override
	public int getCount() {
		return feeds.size();
	}

	@Override
	public Object getItem(int position) {
		return feeds.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		TagImageViewHolder holder;
		if (view == null) {
			view = activity.getLayoutInflater().inflate(R.layout.tags_gv_item,
					null);
			holder = new TagImageViewHolder();
			holder.image = (ImageView) view.findViewById(R.id.img_tags_gv_item);

			int dp_1 = (int) ScreenUtils.dpToPx(activity, 1);
			int screenW = ScreenUtils.getScreenWidth(activity);
			// Each cell is a third of the screen width less 1dp, e.g. 1080 / 3 - 3 = 357 pixels
			// where 1dp is 3 pixels.
			holder.image.getLayoutParams().height = screenW / 3 - dp_1;
			holder.image.getLayoutParams().width = screenW / 3 - dp_1;
			view.setTag(holder);
		} else {
			holder = (TagImageViewHolder) view.getTag();
		}

		Feed feed = feeds.get(position);
		
		String mUrl = "";

		// A null feed or one without pictures leaves the url empty.
		if (feed != null && !ValidationUtils.isEmpty(feed.getPictureUrls())){
			mUrl = ImageDisplayUtils.getSmallUrl(feed.getPictureUrls().get(0));
		}
		// Keeps positions from position-15 to position+3 cached and evicts the rest. At position
		// 20 the thumbnails of 0 to 4 and of 24 onward are removed while 5 to 23 stay. The loop
		// runs on every such bind, so its cost grows with the list size.
		if(position > 15){
			for(int i=0;i<this.getCount();i++){
				if(i>position+3 || i<position -15 ){
					String url = "";
					Feed itemFeed = feeds.get(i);
					if (itemFeed != null && !ValidationUtils.isEmpty(itemFeed.getPictureUrls())){
						url = ImageDisplayUtils.getSmallUrl(itemFeed.getPictureUrls().get(0));
					}
					// An empty url would match every key and empty the whole cache.
					if (url.length() > 0) {
						MemoryCacheUtils.removeFromCache(url, imageLoader.getMemoryCache());
					}
				}
			}
		}
		// The else branch inflates and sizes a new cell the same way as the first branch when the
		// holder or its image is null.
		if(holder != null && holder.image != null){
			imageLoader.displayImage(mUrl, holder.image, ImageDisplayUtils.squareSampleOptions,  new ImageLoadLogger(imageSize));
		}else{
			LogHelper.logInfo("tagAdapter", "holder!= null ");
			view = activity.getLayoutInflater().inflate(R.layout.tags_gv_item,
					null);
			holder = new TagImageViewHolder();
			holder.image = (ImageView) view.findViewById(R.id.img_tags_gv_item);

			int dp_1 = (int) ScreenUtils.dpToPx(activity, 1);
			int screenW = ScreenUtils.getScreenWidth(activity);
			holder.image.getLayoutParams().height = screenW / 3 - dp_1;
			holder.image.getLayoutParams().width = screenW / 3 - dp_1;
			view.setTag(holder);
			imageLoader.displayImage(mUrl, holder.image, ImageDisplayUtils.squareSampleOptions,  new ImageLoadLogger(imageSize));
		}
		
		return view;
	}

	class TagImageViewHolder {
		ImageView image;

	}
	
}
