/*
 * Fills one page of the normal emoticon grid; the list it gets from the pager ends with the delete
 * drawable. A tap on any cell but the last reports the cell position, a global index and the
 * resource id to the listener. A tap on the last cell calls onDeleteClick instead. One instance is
 * made per page, so page and indexOffset fix the index range.
 */
package com.mirilia.views.adapters.emoticons;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.mirilia.activity.R;
import com.mirilia.utils.log.LogHelper;

import java.util.ArrayList;

public class EmoticonsAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<Integer> emoticons;
    private int page;
    private BaseEmoticonsAdapter.OnEmoticonClickListener listener;
    /**
     * Added to every computed index to place normal emoticons in their own range.
     */
    private int indexOffset;

    public EmoticonsAdapter(Context context, ArrayList<Integer> emoticons, int page, BaseEmoticonsAdapter.OnEmoticonClickListener listener, int indexOffset) {
        this.context = context;
        this.emoticons = emoticons;
        this.page = page;
        this.listener = listener;
        this.indexOffset = indexOffset;
    }

    public int getCount() {
        return emoticons.size();
    }

    public Object getItem(int position) {
        return getEmoticon(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public Integer getEmoticon(int index) {
        return emoticons.get(index);
    }

    public int getPage() {
        return page;
    }

    /**
     * Recycles the grid's cell through the holder kept in the view tag, and inflates
     * emoticons_item only when no view is supplied.
     */
    public View getView(final int position, View convertView,
                        ViewGroup parent) {
        EmoticonViewHolder holder;
        LogHelper.logDebug("EmoticonsGridAdapter", "position " + position);

        if (convertView == null) {
            holder = new EmoticonViewHolder();
            convertView = ((LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.emoticons_item, null);
            holder.icon = (ImageView) convertView
                    .findViewById(R.id.face_imageview);
            convertView.setTag(holder);
        } else {
            holder = (EmoticonViewHolder) convertView.getTag();
        }

        holder.icon.setImageDrawable(loadDrawable(emoticons.get(position)));
        // The listener sits on the whole cell rather than the image. It is replaced on every bind,
        // so the captured position matches what the cell now shows.
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // the last cell of each page is the delete button
                    if (position == emoticons.size() - 1) {
                        listener.onDeleteClick();
                    } else {
                        // For example, page 2 and position 5 give 2 * 27 + 5 = 59, plus
                        // indexOffset.
                        listener.onEmoticonClick(position,
                                page * EmoticonsPagerAdapter.EMOTICONS_PER_PAGE + position + indexOffset,
                                emoticons.get(position));
                    }
                }
            }
        });
        return convertView;
    }

    class EmoticonViewHolder {
        public LinearLayout container;
        public ImageView icon;
    }

    /**
     * Bounds are a square of the face_size dimension, truncated to whole pixels.
     */
    private Drawable loadDrawable(int resId) {
        LogHelper.logDebug("EmoticonsGridAdapter", "resId " + resId);
        Drawable drawable = context.getResources().getDrawable(resId);
        drawable.setBounds(0, 0,
                (int) context.getResources().getDimension(
                        R.dimen.face_size),
                (int) context.getResources().getDimension(
                        R.dimen.face_size));
        return drawable;
    }

}
