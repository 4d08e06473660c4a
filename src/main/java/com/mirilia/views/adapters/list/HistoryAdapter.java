/*
 * Shows the search history list, made of plain keyword rows and section labels that match the
 * recently viewed and hot strings. getView reuses rows through a tagged holder and styles each
 * label by comparing its text with those localized strings. setHistoryItems refills the list
 * passed to the constructor in place and then redraws.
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

/**
 * 搜索历史列表的适配器
 */

public class HistoryAdapter extends BaseAdapter {
    private Activity activity;
    private ArrayList<String> historyItems;

    public HistoryAdapter(Activity activity, ArrayList<String> items) {
        this.activity = activity;
        this.historyItems = items;
    }

    @Override
    public int getCount() {
        return historyItems.size();
    }

    @Override
    public Object getItem(int position) {
        return historyItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HistoryViewHolder holder;
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.historysearch_item, null);
            holder = new HistoryViewHolder();
            holder.iconView = (ImageView) convertView.findViewById(R.id.iv_tag);
            holder.labelView = (TextView) convertView.findViewById(R.id.tv_key);
            convertView.setTag(holder);
        } else {
            holder = (HistoryViewHolder) convertView.getTag();
        }
        //最近浏览 热门区域...
        if (historyItems.get(position).equals(activity.getString(R.string.recently_viewed))
                || historyItems.get(position).equals(activity.getString(R.string.hot))) {
            // Section labels are recognised only by exact equality with the resource strings, so
            // they must match the current locale's text; both get the highlight color.
            holder.labelView.setTextColor(activity.getResources().getColor(R.color.nearby_text_color));
            // Only the recently viewed label shows the icon, and the hot label hides it.
            if (historyItems.get(position).equals(activity.getString(R.string.recently_viewed))) {
                holder.iconView.setVisibility(View.VISIBLE);
            } else {
                holder.iconView.setVisibility(View.GONE);
            }
        }else{
            // Ordinary keywords hide the icon so that a recycled label row does not carry it over.
            holder.iconView.setVisibility(View.GONE);
        }

        holder.labelView.setText(historyItems.get(position));
        return convertView;
    }

    public void setHistoryItems(ArrayList<String> items) {
        if (historyItems != null) {
            // Clears and refills the same list object instead of replacing the reference, so the
            // list given to the constructor changes too.
            historyItems.clear();
        }
        historyItems.addAll(items);

        this.notifyDataSetChanged();
    }

    class HistoryViewHolder {
        ImageView iconView;
        TextView labelView;

    }
}
