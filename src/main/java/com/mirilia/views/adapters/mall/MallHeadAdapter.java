/*
 * Shows a list of image URLs in a RecyclerView, one image per row inflated from adapter_mall_head.
 * Each image loads through ImageDisplayUtils with the square loading options.
 */
package com.mirilia.views.adapters.mall;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.mirilia.activity.R;
import com.mirilia.utils.ImageDisplayUtils;

import java.util.List;

public class MallHeadAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final static String TAG = MallHeadAdapter.class.getSimpleName() ;
    /**
     * May be null; getItemCount then reports no rows.
     */
    private List<String> imageUrls ;
    private Context context ;

    public MallHeadAdapter(List<String> imageUrls) {
        this.imageUrls = imageUrls ;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MallHeadViewHolder viewHolder = (MallHeadViewHolder) holder;

        // Null or empty URLs are skipped, so no load is started and the image view is left as it
        // is.
        if (!TextUtils.isEmpty(imageUrls.get(position))){
            ImageDisplayUtils.displayWithOptions(imageUrls.get(position), viewHolder.imageView, ImageDisplayUtils.squareLoadingOptions);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext() ;
        // attachToRoot is false so that RecyclerView can add the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_mall_head, parent, false);
        return new MallHeadViewHolder(view);
    }

    @Override
    public int getItemCount() {
        // A null or empty list gives zero rows.
        return imageUrls != null && imageUrls.size() > 0 ? imageUrls.size() : 0 ;
    }

    class MallHeadViewHolder extends RecyclerView.ViewHolder {

        private ImageView imageView ;
        public MallHeadViewHolder(View itemView) {
            super(itemView);
            // The row layout must contain this id.
            imageView  = (ImageView) itemView.findViewById(R.id.iv_adapter_mall_like_photo) ;

        }
    }
}
