/*
 * Lists tag suggestions, each with its name and a count line. In match mode 1 it colors the part
 * of the name that matches the query. The mode, query and highlight color are fixed at
 * construction; setTags swaps the list and refreshes.
 */
package com.mirilia.views.adapters.feed;

import android.app.Activity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mirilia.activity.R;
import com.mirilia.model.feed.TagBean;
import com.mirilia.utils.log.LogHelper;

import java.util.List;

public class ThinkingTagAdapter extends BaseAdapter {
	private Activity activity;
	private List<TagBean> tags;
	
	private int matchMode;
	private String query;
	ForegroundColorSpan highlightSpan;
	
	
	public ThinkingTagAdapter(List<TagBean> tags,Activity mActi,int matchMode, String query) {
		this.tags = tags;
		this.activity = mActi;
		this.matchMode = matchMode;
		this.query = query;
		highlightSpan = new ForegroundColorSpan(mActi.getResources().getColor(R.color.blue_sky));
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
		final ThinkingTagViewHolder holder;
		if (view == null) {
			holder = new ThinkingTagViewHolder();
			view = activity.getLayoutInflater().inflate(
					R.layout.add_tag_thinking_item, null);
			holder.nameText = (TextView) view.findViewById(R.id.tv_tag_name);
			holder.countText = (TextView) view.findViewById(R.id.tv_tag_num);
			view.setTag(holder);
		} else {
			holder = (ThinkingTagViewHolder) view.getTag();
		}
		TagBean tag = tags.get(position);
		
		SpannableString spanableInfo = new SpannableString(tag.getTagName());
		if(matchMode==1){
		    
		    // Finds only the first case-insensitive match, so query must be non-null in this mode.
		    // For tag "Sunset" and query "set", start is 3 and end is 6, which colors "set". With
		    // no match the name is shown plain.
		    int start = tag.getTagName().toLowerCase().indexOf(query.toLowerCase());
		    
		    if(start>=0){
				int end = start+query.length();
			   
				LogHelper.logInfo("spanableInfo", "start=" + start + "; end=" + end);
				
				spanableInfo.setSpan(highlightSpan, start, end, 
						   Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		    }
		}	
		holder.nameText.setText(spanableInfo);
		// The count line reads getTagId. Above 1 it shows "N feeds" and exactly 1 shows "1 feed".
		// Zero or less clears the text, so a recycled row shows nothing old.
		if(tag.getTagId() > 1){
			holder.countText.setText(tag.getTagId()+" feeds");
		}else if(tag.getTagId() == 1){
			holder.countText.setText(tag.getTagId()+" feed");
		}else{
			holder.countText.setText("");
		}
		
		return view;
	}
	
	public void setTags(List<TagBean> tags) {
		// A null list is ignored and the current tags stay.
		if(tags!= null){
			this.tags = tags;
			this.notifyDataSetChanged();
		}
	}

	class ThinkingTagViewHolder  {
		TextView nameText;
		TextView countText;
	}
}
