/*
 * Shows a list of search strings, one per row, in a layout that holds an icon and a text view.
 * getView reuses the inflated row through a holder cached as the view's tag and sets only the
 * text. setTags swaps the whole list and triggers a redraw, so the row count and the texts follow
 * the new list.
 */
package com.mirilia.views.adapters.list;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirilia.activity.R;

import java.util.ArrayList;

public class SearchAdapter extends BaseAdapter {
    private Activity activity;
    private ArrayList<String> tags;

    public SearchAdapter(Activity activity, ArrayList<String> tags) {
        this.activity = activity;
        this.tags = tags;
    }

    @Override
    public int getCount() {
        // The list must not be null, since getCount reads its size directly.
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
    public View getView(int position, View convertView, ViewGroup parent) {
        SearchHolder holder = null;
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.search_item, null);
            holder = new SearchHolder();
            holder.tagIcon = (ImageView) convertView.findViewById(R.id.iv_tag);
            holder.keyView = (TextView) convertView.findViewById(R.id.tv_key);

            convertView.setTag(holder);
        } else {
            holder = (SearchHolder) convertView.getTag();
        }

        holder.keyView.setText(tags.get(position));

        return convertView;
    }

    /**
     * The given list replaces the old one by reference, and the redraw makes the list ask getCount
     * again.
     */
    public void setTags(ArrayList<String> tags) {
        this.tags = tags;
        this.notifyDataSetChanged();
    }

    class SearchHolder {
        ImageView tagIcon;
        TextView keyView;
    }
}
