/*
 * Shows a grid of media entries, each a map. Its "itemtext" string becomes the label, and its
 * "itemimage" Integer is a drawable resource used as the icon background. Tapping an icon passes
 * that drawable resource id to OnMediaClickListener.onItemClick2 through a small handler object
 * bound to the cell.
 */
package com.mirilia.views.adapters.emoticons;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mirilia.activity.R;

import java.util.ArrayList;
import java.util.HashMap;

public class MediaGridAdapter extends BaseAdapter {
    private Context context;
    /**
     * Each map needs an Integer under "itemimage"; a missing or non-Integer value fails in getView
     * at the cast or the unboxing.
     */
    private ArrayList<HashMap<String,Object>> items;
    private MediaGridAdapter.OnMediaClickListener listener;
    private int index;

    public MediaGridAdapter(Context context, ArrayList<HashMap<String,Object>> items, MediaGridAdapter.OnMediaClickListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    public int getCount() {
        return items.size();
    }

    public Object getItem(int position) {
        return getItemMap(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public HashMap getItemMap(int index) {
        return items.get(index);
    }

    public int getIndex() {
        return index;
    }

    /**
     * Reuses a recycled cell through the holder in its tag; otherwise it inflates media_item and
     * caches its layout, image and label.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {
        MediaGridAdapter.MediaViewHolder holder;

        if (convertView == null) {
            holder = new MediaGridAdapter.MediaViewHolder();
            convertView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.media_item, null);
            holder.container = (RelativeLayout) convertView.findViewById(R.id.item_lay);
            holder.icon = (ImageView) convertView.findViewById(R.id.item_imageview);
            holder.label = (TextView) convertView.findViewById(R.id.item_textview);
            convertView.setTag(holder);
        } else {
            holder = (MediaGridAdapter.MediaViewHolder) convertView.getTag();
        }

        HashMap<String,Object> map = items.get(position);
        holder.label.setText((String)map.get("itemtext"));
        holder.icon.setBackgroundResource((Integer)map.get("itemimage"));
        // A new handler is built on each bind and carries this entry's itemimage value, so a
        // recycled cell reports the entry it now shows.
        holder.icon.setOnClickListener(new MediaClickHandler((Integer)map.get("itemimage")));

        return convertView;
    }

    public interface OnMediaClickListener {
        public void onItemClick2(int position);
    }

    private class MediaClickHandler implements View.OnClickListener {
        /**
         * Holds whatever int the constructor receives; getView passes the itemimage resource id
         * here, so listeners get that id rather than the grid position.
         */
        private int position;

        public MediaClickHandler(int position) {
            this.position = position;
        }

        public void onClick(View v) {
            if (listener != null) {
                listener.onItemClick2(this.position);
            }
        }
    }

    class MediaViewHolder {
        public RelativeLayout container;
        public ImageView icon;
        public TextView label;
    }

}
