/*
 * Supplies the rows for a list of sort-order labels and highlights one of them as the selected
 * row. The labels come either from string resource ids, resolved once in the constructor, or from
 * a string array used as given. getView inflates a row layout only when no recycled view is passed
 * in, and caches its TextView in a holder kept as the view's tag. setSelectedPosition stores the
 * index and asks the list to redraw, so every visible row repaints its colors against the new
 * index.
 */
package com.mirilia.views.adapters.list;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mirilia.activity.R;

public class OrderByAdapter extends BaseAdapter {
    private Activity   activity;
    private String[]   items;
    /**
     * Starts at 0, so the first row is highlighted until setSelectedPosition is called; a negative
     * index highlights no row.
     */
    private int        selectedPosition = 0;
    
    /**
     * A null or empty id array leaves items null, which getCount reports as zero rows.
     */
    public OrderByAdapter(Activity activity, int[] orderbys) {
        this.activity = activity;
        if (orderbys != null && orderbys.length > 0) {
            items = new String[orderbys.length];
            for (int i = 0; i < orderbys.length; i++) {
                items[i] = activity.getResources().getString(orderbys[i]);
            }
        }
    }
    
    public OrderByAdapter(Activity activity, String[] orders) {
        this.activity = activity;
        this.items = orders;
    }
    @Override
    public int getCount() {
        return items == null ? 0 : items.length;
    }

    @Override
    public Object getItem(int position) {
        return items[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        OrderByHolder holder = null;
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.orderby_item, null);
            holder = new OrderByHolder();
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
            convertView.setTag(holder);
        } else {
            holder = (OrderByHolder) convertView.getTag();
        }
        
        // Both branches set the color and background because a recycled view keeps the styling of
        // the row it last showed. Example: with selectedPosition 2 and five rows, only row 2 gets
        // the title-bar text color and the white-smoke background.
        if (selectedPosition >= 0 && selectedPosition == position && items != null && selectedPosition < items.length) {
            holder.nameView.setTextColor(activity.getResources().getColor(kankan.wheel.R.color.title_bar_color));
            holder.nameView.setBackgroundResource(R.color.white_smoke);
        } else {
            holder.nameView.setTextColor(activity.getResources().getColor(kankan.wheel.R.color.black));
            holder.nameView.setBackgroundResource(R.drawable.sl_list_bg_nearby);
        }
        
        if (items != null && position < items.length) {
            holder.nameView.setText(items[position]);
        }
        return convertView;
    }
    
    /**
     * No range check is done here; an index outside the items matches no row in getView, so
     * nothing is highlighted.
     */
    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
        this.notifyDataSetChanged();
    }
    
    class OrderByHolder {
        TextView   nameView;
    }
}
