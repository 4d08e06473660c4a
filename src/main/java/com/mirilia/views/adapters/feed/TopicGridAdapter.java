/*
 * Shows topics in a three-column grid, each cell with the topic's icon and its name. Cells are
 * sized once when inflated and reused through a holder in the view tag. Each bind loads the
 * small-size icon through the shared ImageLoader with loading options and an ImageLoadLogger
 * carrying the current user's uid.
 */
package com.mirilia.views.adapters.feed;

import android.app.Activity;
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

import java.util.List;

public class TopicGridAdapter extends BaseAdapter {
	private Activity activity;
	private List<TagBean> topics;
	private ImageLoader imageLoader;
	protected AddressBookDoc addressBookDoc = null;

	
	
	
	
	public TopicGridAdapter(List<TagBean> list,Activity mActi) {
		super();
		this.topics = list;
		this.activity = mActi;
		imageLoader = ImageLoader.getInstance();
		addressBookDoc = AppApplication.getInstance(mActi).getAddressBookDoc();
	}




	@Override
	public int getCount() {
		return topics.size();
	}

	@Override
	public Object getItem(int position) {
		return topics.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		final TopicViewHolder holder;
		if (view == null) {
			view = activity.getLayoutInflater().inflate(R.layout.topics_gv_item,
					null);
			holder = new TopicViewHolder();
			holder.image = (ImageView) view.findViewById(R.id.img_topics_gv_item);
			holder.nameText = (TextView) view.findViewById(R.id.tv_topics_names);

			int dp_4 = (int) ScreenUtils.dpToPx(activity, 4);
			int screenW = ScreenUtils.getScreenWidth(activity);
			// Cells are a third of the screen width less 4dp. On a 1080-pixel screen where 4dp is
			// 12 pixels that gives 360 - 12 = 348 pixels square.
			holder.image.getLayoutParams().height = screenW / 3 - dp_4;
			holder.image.getLayoutParams().width = screenW / 3 - dp_4;
			view.setTag(holder);
		} else {
			holder = (TopicViewHolder) view.getTag();
		}

		TagBean topic = topics.get(position);
		
		
		
		String  mUrl = ImageDisplayUtils.getSmallUrl(topic.getTagIcon());
		
		LogHelper.logInfo("TopicsGVAdapter", "sUrl=" + mUrl);
		// The addressBookDoc set in the constructor must be non-null, as its current uid is read
		// on every bind.
		imageLoader.displayImage(mUrl, holder.image, ImageDisplayUtils.squareLoadingOptions, new ImageLoadLogger(addressBookDoc.getCurrentUid()));
		holder.nameText.setText(topic.getTagName());
		
		return view;
	}

	class TopicViewHolder  {
		ImageView image;
		TextView nameText;
	}
	
}
