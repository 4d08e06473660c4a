/*
 * Grid adapter for the people who praised a feed, taken from the feed's last comment. Each cell
 * shows a praiser's avatar, with the placeholder set chosen by praise type, and a tap opens that
 * person's contact page. When the feed's view count exceeds 9, the grid is capped at ten cells and
 * position 9 becomes a counter cell. That cell shows the count, capped at "99+", and opens the
 * full praise list. refreshPraises reorders the list so the current user's praise comes first.
 */
package com.mirilia.views.adapters.feed;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.mirilia.activity.R;
import com.mirilia.application.AppApplication;
import com.mirilia.model.contacts.Contact;
import com.mirilia.model.feed.Feed;
import com.mirilia.model.feed.Praise;
import com.mirilia.utils.ContactOpener;
import com.mirilia.utils.log.ImageLoadLogger;
import com.mirilia.utils.log.LogHelper;
import com.mirilia.utils.text.StringUtils;
import com.mirilia.views.common.listeners.PraiseListClickListener;
import com.mirilia.views.common.util.ToastUtils;
import com.mirilia.webservice.task.AddressBookDoc;

import java.util.ArrayList;
import java.util.List;

public class PraiseAdapter extends BaseAdapter {
	private ImageLoader imageLoader;
	private Context context;
	private Feed feed;
	private List<Praise> praiseList;
	/**
	 * Supplies the current user's uid, used both for image-load logging and for finding the user's
	 * own praise in refreshPraises.
	 */
	private AddressBookDoc addressBookTask;
	class PraiseViewHolder {
		ImageView headView;
		ImageView expressionView;
	}

	class NumberViewHolder {
		TextView countView;
	}

	public PraiseAdapter() {
		super();
	}

	public PraiseAdapter(Context context, Feed feed) {
		super();
		imageLoader = ImageLoader.getInstance();
		addressBookTask = AppApplication.getInstance(context.getApplicationContext()).getAddressBookDoc();
		this.context = context;
		this.feed = feed;

		// Only a positive feed id with a last comment yields real praises; otherwise the adapter
		// starts with an empty list.
		if (feed.getFeedId() > 0 && feed.getLastComment() != null) {
			praiseList = feed.getLastComment().getPraiseList();
		} else {
			praiseList = new ArrayList<Praise>();
		}

	}

	@Override
	public int getCount() {
		// Example: a viewCount of 15 with 4 praises still reports 10 cells, and positions 4 to 8
		// are avatar cells with no praise to bind, so they are returned unbound. With a viewCount
		// of 5 the count is the list size, so a counter cell appears only if the list itself holds
		// ten or more entries.
		if (feed.getViewCount() > 9) {
			return 10;
		} else {
			return praiseList == null ? 0 : praiseList.size() == 0 ? 0
					: praiseList.size();

		}

	}

	@Override
	public Object getItem(int arg0) {
		return praiseList.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	// The tenth cell shows the total count instead of an avatar
	@Override
	public int getItemViewType(int position) {
		// Type 1 is used only for position 9, which exists only when getCount reaches 10.
		if (position == 9)
			return 1;
		else
			return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		int type = getItemViewType(position);
		PraiseViewHolder holder = null;
		NumberViewHolder numHolder = null;

		// Inflation casts context to Activity, so the adapter must be built with an Activity
		// context.
		if (convertView == null) {
			if (type == 0) {
				holder = new PraiseViewHolder();
				convertView = ((Activity) context).getLayoutInflater().inflate(
						R.layout.gv_item, null);
				holder.headView = (ImageView) convertView
						.findViewById(R.id.img_prise_head);
				holder.expressionView = (ImageView) convertView
						.findViewById(R.id.img_prise_expression);
				convertView.setTag(holder);
			} else {
				numHolder = new NumberViewHolder();
				convertView = ((Activity) context).getLayoutInflater().inflate(
						R.layout.gv_item_num, null);
				numHolder.countView = (TextView) convertView
						.findViewById(R.id.tv_num);
				convertView.setTag(numHolder);
			}
		} else {
			if (type == 0) {
				holder = (PraiseViewHolder) convertView.getTag();
			} else {
				numHolder = (NumberViewHolder) convertView.getTag();
			}
		}

		if (type == 0 && praiseList != null && position < praiseList.size()) {
			Praise praise = praiseList.get(position);

			// An empty head-pic name leaves url as "", which the display options map to the
			// empty-URI placeholder.
			String url = "";
			if (!StringUtils.isEmpty(praise.getHeadPic())) {
				url = Contact.getHeadPicUrlPath(praise.getHeadPic());

			}

			LogHelper.logInfo("avatarUrl", "uid=" + praise.getUid()
					+ "avatarUrl:" + url);
			// Praises of type 1 use the girl placeholder drawables; every other type uses the
			// default head.
			if (praise.getType() == 1) {
				imageLoader.displayImage(url, holder.headView, girlHeadOptions,
						new ImageLoadLogger(addressBookTask.getCurrentUid()));
			} else {
				imageLoader.displayImage(url, holder.headView, headOptions,
						new ImageLoadLogger(addressBookTask.getCurrentUid()));
			}

			holder.headView.setOnClickListener(new ProfileClickListener(
					(Activity) context, praise.getUid(), "", praise.getHeadPic()));

			holder.expressionView.setVisibility(View.VISIBLE);

			holder.expressionView.setVisibility(View.GONE);
		} else {
			// Reached both for the counter cell and for avatar positions past the list's end; for
			// the latter, numHolder is null, so nothing is bound.
			if (numHolder != null && numHolder.countView != null
					&& feed != null) {

				// The text shows the feed's viewCount, not the size of the praise list.
				numHolder.countView.setText(formatCount(feed.getViewCount()));
				numHolder.countView
						.setOnClickListener(new PraiseListClickListener(
								(Activity) context, praiseList));
			}

		}
		return convertView;
	}
	private String formatCount(int count) {
		String c = "";
		// Example: 150 gives "99+", 42 gives "42", and 0 or a negative count gives an empty
		// string.
		if (99 < count) {
			c = "99+";
		} else if (count > 0 && count <= 99) {
			c = String.valueOf(count);
		}
		return c;
	}
	// Moves the current user's praise to the front of the list
	public void refreshPraises() {
		// Requires feed.getLastComment() to be non-null. The list is reordered in place, so the
		// feed's own praise list changes too.
		if (feed.getLastComment().getPraiseList() == null
				|| feed.getLastComment().getPraiseList().size() <= 0) {
			return;
		}
		List<Praise> list = feed.getLastComment().getPraiseList();
		for (int i = 0; i < list.size(); i++) {
			Praise p = list.get(i);
			// Only the first match is moved. For example, with uids [7, 3, 9] and a current uid of
			// 9, the list becomes [9, 7, 3].
			if (addressBookTask.getCurrentUid() == p
					.getUid()) {
				list.remove(i);
				list.add(0, p);
				break;
			}
		}
		praiseList = list;
		notifyDataSetChanged();
	}

	class ProfileClickListener implements View.OnClickListener {

		private Activity activity;
		private int uid;
		private String tag;
		private String headPicUrl;

		public ProfileClickListener() {
		}

		public ProfileClickListener(Activity activity, int uid, String tag,
				String headPicUrl) {
			this.activity = activity;
			this.uid = uid;
			this.tag = tag;
			this.headPicUrl = headPicUrl;

		}

		@Override
		public void onClick(View v) {
			LogHelper.logDebug("ProfileOnClickListener",
					"uid is " + this.uid + "");
			// A uid of -1 shows the the_same_person toast, positive uids open the contact page,
			// and 0 or other negative values do nothing.
			if (this.uid == -1) {
				ToastUtils.showToast(activity, activity.getResources()
						.getString(R.string.the_same_person));
				return;
			} else if (this.uid > 0) {
				ContactOpener contactOpener = new ContactOpener(activity,
						uid, "", headPicUrl);

				contactOpener.openContactPage();

			}

		}
	}
	/**
	 * Both option sets cache in memory and on disk and decode as RGB_565, which uses half the
	 * per-pixel memory of ARGB_8888 but has no alpha channel.
	 */
	public final DisplayImageOptions headOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.default_head)
			.showImageForEmptyUri(R.drawable.default_head)
			.showImageOnFail(R.drawable.default_head).imageScaleType(ImageScaleType.EXACTLY)
			.cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();

	public final DisplayImageOptions girlHeadOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.default_girl_head)
			.showImageForEmptyUri(R.drawable.default_girl_head)
			.showImageOnFail(R.drawable.default_girl_head).imageScaleType(ImageScaleType.EXACTLY)
			.cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
}
