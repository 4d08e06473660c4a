/*
 * Shows a list of banner images, one per MiddleBanner, loaded with Glide as bitmaps, and reports a
 * tapped banner to the listener. Each banner's specs value sets the image height and chooses the
 * default image shown while loading and on error. getItemViewType gives the same value for every
 * position, so all rows are built from one layout and one holder class.
 */
package com.mirilia.views.adapters.mall;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.mirilia.activity.R;
import com.mirilia.model.shop.MainBusiness;
import com.mirilia.utils.ImageDisplayUtils;

import java.util.List;

public class MiddleBannerAdapter extends RecyclerView.Adapter  {

    public static final int TYPE_NORMAL = 1;
    public static final int TYPE_SPECIAL = 2;

    private static final String TAG = "PoundShopAdapter";

    private String header;
    private String title;
    private String subtitle;
    private Context context;
    private OnMiddleBannerClickListener listener;
    public int viewType = TYPE_NORMAL;
    private List<MainBusiness.MiddleBanner> banners;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<MainBusiness.MiddleBanner> getBanners() {
        return banners;
    }

    public void setBanners(List<MainBusiness.MiddleBanner> banners) {
        // Only replaces the list; the adapter must be notified before rows show the new banners.
        this.banners = banners;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public MiddleBannerAdapter(List<MainBusiness.MiddleBanner> banners) {
        this.banners = banners;
    }

    public OnMiddleBannerClickListener getListener() {
        return listener;
    }

    public void setListener(OnMiddleBannerClickListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent,viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((MiddleBannerViewHolder) holder, position);
    }

    public MiddleBannerViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        // Kept for bindViewHolder, which needs it for dp conversion and for Glide.
        context = parent.getContext();
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_middle_item, parent, false);
        return new MiddleBannerViewHolder(itemView);
    }

    public void bindViewHolder(final MiddleBannerViewHolder holder, final int position) {

        // The holder's existing params are changed in place and applied again afterwards, so the
        // other layout values from the item layout are kept.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.imageView.getLayoutParams();
        // Spec "1" banners are shorter and use the 360 placeholder
        if (banners.get(position).getSpecs().equals("1")){
            // At density 2 this is 240px, against 374px for the other branch.
            params.height = dpToPx(context, 120);
            com.bumptech.glide.Glide.with(context)
                    .load(ImageDisplayUtils.buildImageUrl(banners.get(position).getPicNames(), 0))
                    .asBitmap()
                    .error(R.drawable.img_public_def_load_banner_home_360)
                    .placeholder(R.drawable.img_public_def_load_banner_home_360)
                    .into(holder.imageView);

        }else {
            params.height = dpToPx(context, 187);
            com.bumptech.glide.Glide.with(context)
                    .load(ImageDisplayUtils.buildImageUrl(banners.get(position).getPicNames(), 0))
                    .asBitmap()
                    .error(R.drawable.img_public_def_load_banner_home)
                    .placeholder(R.drawable.img_public_def_load_banner_home)
                    .into(holder.imageView);
        }

        // Setting the params again makes the view lay out at the new height, and it resets the
        // height of a recycled holder on every bind.
        holder.imageView.setLayoutParams(params);

        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null){
                    // The banner is looked up when tapped, using the position captured at bind
                    // time.
                    listener.onBannerClick(banners.get(position));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return banners != null && banners.size() > 0 ?
                banners.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        return viewType;
    }

    public static int dpToPx(Context context, float dp) {
        final float density = context.getResources().getDisplayMetrics().density;
        // Rounds to the nearest pixel by adding 0.5 before truncating.
        return (int) (dp * density + 0.5f);
    }

    class MiddleBannerViewHolder extends RecyclerView.ViewHolder {

        private ImageView imageView;

        public MiddleBannerViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.banner_iv);
        }

    }

    public interface OnMiddleBannerClickListener {
        void onBannerClick(MainBusiness.MiddleBanner middleBanner);
    }

}
