/*
 * Handles one friend's feed. A missing SD card, a profile tap and a feed tap all do the same thing
 * here: they hide the expression panel whose tag is the value from getTimestamp().
 */
package com.mirilia.views.adapters.feed;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.mirilia.model.feed.Feed;
import com.mirilia.utils.log.LogHelper;

import java.util.List;

/**
 * <p>好友单独Feed页面</p>
 */
public class OneFriendFeedAdapter extends FeedAdapter {

	/**
	 * <code>OneFriendFeedAdapter</code> 的构造函数.
	 * @param activity
	 * @param feedList
	 * @param listView
	 * @param sourceType
	 * @param cuid
	 */
	public OneFriendFeedAdapter(Activity activity, List<Feed> feedList,
			ListView listView,int sourceType,int cuid) {
		super(activity, feedList, listView,sourceType);
		this.currentUserId=cuid;
	}
	@Override
	public void onNoSdcard()
	{
		onFeedClicked();
	}

	@Override
	public void onProfileClicked()
	{
		onFeedClicked();
	}
	/**
	 * 功能描述：在一个好友的feedlist中 点击非头像空间
	 * 
	 * @see com.mirilia.views.adapters.feed.FeedAdapter#onFeedClicked()
	 * 
	 */
	@Override
	public void onFeedClicked()
	{
		LogHelper.logDebug("OneFriendFeedAdapter", "hideExpressionLayout");
		//collapse the emo panel when clicked
		long timestamp = getTimestamp();
		// findViewWithTag compares tags with equals, so the tag must be a Long holding this
		// timestamp. A panel that is missing or already hidden is left unchanged.
		LinearLayout layout = (LinearLayout) listView.findViewWithTag(timestamp);
		if (layout != null  && layout.getVisibility() == View.VISIBLE)
		{
			layout.setVisibility(View.GONE);
		}
	}

}
