/*
 * Fills one page of the big-emoticon grid, where each cell shows a drawable resource from the
 * page's list. Tapping a cell reports its position and a global index to the shared listener. The
 * pager makes one instance per big page, passing the page number counted from the first big page
 * and an index offset.
 */
package com.mirilia.views.adapters.emoticons;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.mirilia.activity.R;
import com.mirilia.utils.log.LogHelper;

import java.util.ArrayList;

public class BigEmoticonsAdapter extends BaseEmoticonsAdapter {
    private Context context;
    private ArrayList<Integer> emoticons;
    private int page;
    /**
     * Added to every computed index so big emoticons get their own index range, apart from normal
     * ones.
     */
    private int indexOffset;

    public BigEmoticonsAdapter(Context context, ArrayList<Integer> emoticons, int page, BigEmoticonsAdapter.OnEmoticonClickListener listener, int indexOffset) {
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
     * Reuses the recycled cell when the grid supplies one and reads its cached holder from the
     * tag; otherwise it inflates the cell layout and caches the image view in the tag.
     */
    public View getView(final int position, View convertView,
                        ViewGroup parent) {
        ItemViewHolder holder;
        LogHelper.logDebug("EmoticonsGridAdapter", "position " + position);

        if (convertView == null) {
            holder = new ItemViewHolder();
            convertView = ((LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.bigemoticons_item, null);
            holder.icon = (ImageView) convertView
                    .findViewById(R.id.face_imageview);
            convertView.setTag(holder);
        } else {
            holder = (ItemViewHolder) convertView.getTag();
        }

        holder.icon.setImageDrawable(loadDrawable(emoticons.get(position)));
        // A new listener is set on every bind, so a recycled cell reports its current position
        // rather than the one it showed before.
        holder.icon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The global index is page * BIG_EMOTICONS_PER_PAGE + position + indexOffset;
                    // for example, page 1 and position 3 give 11 plus the offset.
                    listener.onBigEmoticonClick(position,
                            page * EmoticonsPagerAdapter.BIG_EMOTICONS_PER_PAGE + position + indexOffset,
                            emoticons.get(position));
                }
            }
        });
        return convertView;
    }

    class ItemViewHolder {
        public LinearLayout container;
        public ImageView icon;
    }

    /**
     * Sizes the drawable as a square of the face_new_size dimension, truncated to whole pixels.
     */
    private Drawable loadDrawable(int resId) {
        LogHelper.logDebug("EmoticonsGridAdapter", "resId " + resId);
        Drawable drawable = context.getResources().getDrawable(resId);
        drawable.setBounds(0, 0,
                (int) context.getResources().getDimension(
                        R.dimen.face_new_size),
                (int) context.getResources().getDimension(
                        R.dimen.face_new_size));
        return drawable;
    }

}
