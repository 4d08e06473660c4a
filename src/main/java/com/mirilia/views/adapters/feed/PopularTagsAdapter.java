/*
 * Shows popular tags in a grid, each cell holding the tag name and its icon loaded at original
 * size through the shared ImageLoader. Cells are sized from the screen width when first inflated
 * and reused through a holder kept in the view tag. Each image load carries the current user's uid
 * through an ImageLoadLogger.
 */
package com.mirilia.views.adapters.feed;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.mirilia.activity.R;
import com.mirilia.application.AppApplication;
import com.mirilia.model.feed.TagBean;
import com.mirilia.utils.ImageDisplayUtils;
import com.mirilia.utils.device.ScreenUtils;
import com.mirilia.utils.log.ImageLoadLogger;
import com.mirilia.utils.log.LogHelper;
import com.mirilia.webservice.task.AddressBookDoc;

import java.util.ArrayList;

public class PopularTagsAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<TagBean> tags;
	private ImageLoader imageLoader;
	protected AddressBookDoc addressBookDoc = null;

	public PopularTagsAdapter(Context context,ArrayList<TagBean> tags) {
		this.context = context;
		this.tags = tags;
		imageLoader = ImageLoader.getInstance();
		// Empties the memory cache of the shared ImageLoader instance, which drops images cached
		// for other screens too.
		imageLoader.clearMemoryCache();
		addressBookDoc = AppApplication.getInstance(context).getAddressBookDoc();
	}

	@Override
	public int getCount() {
		return tags.size();
	}

	@Override
	public Object getItem(int position) {
		return tags.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		final PopularTagViewHolder holder;
		if (view == null) {
			// The context is cast to Activity here, so the adapter must be built with an Activity.
			view = ((Activity) context).getLayoutInflater().inflate(
					R.layout.poputags_item, null);
			holder = new PopularTagViewHolder();
			holder.image = (ImageView) view.findViewById(R.id.img_popu_feedpic);
			holder.tagName = (TextView) view.findViewById(R.id.tv_popu_tag);

			int dp_6 = (int) ScreenUtils.dpToPx(context, 6);
			int screenW = ScreenUtils.getScreenWidth(context);

			// Cells take two sevenths of the screen width less 6dp. On a 1080-pixel screen where
			// 6dp is 18 pixels that gives 308 - 18 = 290 pixels square. It is set only at inflate
			// time, and recycled views keep it.
			holder.image.getLayoutParams().height = screenW*2/7-dp_6;
			holder.image.getLayoutParams().width = screenW*2/7-dp_6;
			
			view.setTag(holder);
		} else {
			holder = (PopularTagViewHolder) view.getTag();
		}	
		
		TagBean tag = tags.get(position);
		LogHelper.logInfo("popu", "|" + tag.getTagName() + "|");
		
		holder.tagName.setText(tag.getTagName());
		
		String sUrl = ImageDisplayUtils.getOriginalUrl(tag.getTagIcon());
		// addressBookDoc must be non-null here, since its current uid is read for every bound
		// cell.
		imageLoader.displayImage(sUrl, holder.image, ImageDisplayUtils.squareSampleOptions, new ImageLoadLogger(addressBookDoc.getCurrentUid()));
		
		return view;
	}
	

	class PopularTagViewHolder {
		TextView tagName;
		ImageView image;

	}
}
