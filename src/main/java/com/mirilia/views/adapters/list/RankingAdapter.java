/*
 * Fills the ranking strip: each tile shows a ranking picture, an optional top badge and its text,
 * with pictures fetched by Universal Image Loader. Tile size comes from the screen width read once
 * in the constructor. New tiles are inflated only when no recycled view is offered, and their
 * child views are cached in a holder in the view's tag. setRankings swaps the list and redraws.
 */
package com.mirilia.views.adapters.list;

import android.app.Activity;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.mirilia.activity.R;
import com.mirilia.model.shop.MainBusiness;
import com.mirilia.utils.ImageDisplayUtils;
import com.mirilia.utils.text.StringUtils;

import java.util.ArrayList;

public class RankingAdapter extends BaseAdapter {
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private Activity activity;
    private ArrayList<MainBusiness.Ranking> rankings;
    private int screenWidth;
    //设置缓存
    public final DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.img_public_def_load_rectangle)
            .showImageForEmptyUri(R.drawable.img_public_def_load_rectangle)
            .showImageOnFail(R.drawable.img_public_def_load_rectangle)
            .imageScaleType(ImageScaleType.EXACTLY)
            .cacheInMemory(true).cacheOnDisk(true)
            .bitmapConfig(Bitmap.Config.RGB_565).build();

    public RankingAdapter(Activity activity, ArrayList<MainBusiness.Ranking> rankings) {
        this.activity = activity;
        this.rankings = rankings;

        DisplayMetrics metrics = new DisplayMetrics();
        this.activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        this.screenWidth = metrics.widthPixels;
    }

    @Override
    public int getCount() {
        return rankings.size();
    }

    @Override
    public Object getItem(int position) {
        return rankings.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RankingViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.home_rank_item, null);
            // Tiles are 29% of the screen wide and three quarters of that high, for example 313 by
            // 234 px on a 1080 px screen.
            int W = (int) (screenWidth * 0.29);
            // The row was inflated without a parent, so its XML size is ignored and must be set
            // here; only fresh tiles get it.
            convertView.setLayoutParams(new ViewGroup.LayoutParams(W, W * 3 / 4));
            holder = new RankingViewHolder();
            holder.imageView = (ImageView) convertView.findViewById(R.id.iv_img);
            holder.topIconView = (ImageView) convertView.findViewById(R.id.img_top);
            holder.titleView = (TextView) convertView.findViewById(R.id.tv_name);
            convertView.setTag(holder);
        } else {
            holder = (RankingViewHolder) convertView.getTag();
        }

        // The main picture is reloaded on every bind so that a recycled tile drops the previous
        // ranking's image and shows the rectangle placeholder meanwhile.
        imageLoader.displayImage(ImageDisplayUtils.getOriginalUrl(rankings.get(position).getPicNames()), holder.imageView, displayOptions);
        // An empty top picture name hides the badge; otherwise the badge is shown and loaded. Both
        // branches set visibility so that a recycled tile does not keep the previous ranking's
        // badge.
        if(StringUtils.isEmpty((CharSequence) rankings.get(position).getTopPicNames())){
            holder.topIconView.setVisibility(View.GONE);
        }else{
            holder.topIconView.setVisibility(View.VISIBLE);
            // No options are passed here, so the loader's configured defaults apply to the badge
            // instead of displayOptions and its placeholders.
            imageLoader.displayImage(ImageDisplayUtils.getOriginalUrl(rankings.get(position).getTopPicNames()), holder.topIconView);
        }
        holder.titleView.setText(rankings.get(position).getTxt());
        return convertView;
    }

    public void setRankings(ArrayList<MainBusiness.Ranking> rankings){
        this.rankings = rankings;
        this.notifyDataSetChanged();
    }

    class RankingViewHolder {
        private ImageView imageView,topIconView;
        private TextView titleView;
    }
}
