/*
 * Shows share items in a RecyclerView, routing the framework's create and bind calls through
 * public createItemHolder and bindItem. Each holder loads the item image through ImageDisplayUtils
 * and shows the name in a font loaded from the app's assets. Taps pass both the bean and its
 * position to OnShareItemClickListener. setItems swaps in a new list and triggers a full refresh.
 */
package com.mirilia.views.adapters.share;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mirilia.activity.R;
import com.mirilia.model.share.ShareRecyBean;
import com.mirilia.utils.ImageDisplayUtils;

import java.util.List;

public class ShareRecyAdapter extends RecyclerView.Adapter {

    /**
     * Must be set before any row is tapped, because the click handler calls it without a null
     * check.
     */
    public OnShareItemClickListener listener;
    private Context context;
    private List<ShareRecyBean> items;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        this.bindItem((ShareItemViewHolder)holder,position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return this.createItemHolder(parent,viewType);
    }

    public OnShareItemClickListener getListener() {
        return listener;
    }

    public void setListener(OnShareItemClickListener listener) {
        this.listener = listener;
    }

    public List<ShareRecyBean> getItems() {
        return items;
    }

    public void setItems(List<ShareRecyBean> items) {
        this.items = items;
        // Refreshing here makes the RecyclerView re-read getItemCount and rebind every visible row
        // from the new list.
        this.notifyDataSetChanged();
    }

    public ShareRecyAdapter(Context context,List<ShareRecyBean> items){
        this.context = context;
        this.items = items;
    }

    /**
     * The second argument receives the view type, not a position, and is ignored because every row
     * uses one layout.
     */
    public ShareItemViewHolder createItemHolder(ViewGroup viewGroup, int position){
        // Inflating with a null parent means the root's XML layout attributes are not applied as
        // layout params.
        View layout = View.inflate(this.context,R.layout.item_share_rec,null);
        return new ShareItemViewHolder(layout);
    }

    public void bindItem(ShareItemViewHolder holder,final int position){
        holder.bind(this.items.get(position));
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The list is read at click time, so after setItems the old position indexes into
                // the new list.
                listener.onItemClick(items.get(position),position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return this.items==null?0:this.items.size();
    }

    public class ShareItemViewHolder extends RecyclerView.ViewHolder{
        private RelativeLayout itemLayout;
        private ImageView iconView;
        private TextView nameView;

        public ShareItemViewHolder(View itemView) {
            super(itemView);
            this.itemLayout = (RelativeLayout) itemView.findViewById(R.id.share_item_layout);
            this.iconView = (ImageView) itemView.findViewById(R.id.share_icon);
            this.nameView = (TextView) itemView.findViewById(R.id.share_name_tv);
            // A typeface is created for every holder from an asset file; if that file is missing
            // from assets, createFromAsset throws. The holder is an inner class, which is what
            // lets it reach the adapter's context.
            this.nameView.setTypeface(Typeface.createFromAsset(context.getAssets(), "DK Lemon Yellow Sun.otf"));
        }

        public void bind(ShareRecyBean bean){
            // Loading goes through ImageDisplayUtils with its square loading options, so the image
            // appears asynchronously rather than being set directly.
            ImageDisplayUtils.displayWithOptions(bean.getImage(),this.iconView, ImageDisplayUtils.squareLoadingOptions);
            this.nameView.setText(bean.getName());
        }
    }

    public interface OnShareItemClickListener{
        void onItemClick(ShareRecyBean bean, int position);
    }
}
