/*
 * Fills a horizontal strip of tiles, one per business circle, each showing a picture loaded by
 * Universal Image Loader above the circle's name. The activity supplies the layout inflater and
 * the screen width, which is read once in the constructor and used to size each new tile. getView
 * inflates a tile only when the list offers no recycled view, and it keeps the tile's child views
 * in a holder stored as the view's tag. setBusinessCircles replaces the whole list and asks the
 * list view to redraw.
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

import java.util.ArrayList;

/**
 * 主页商圈适配器
 */
public class BusinessCircleAdapter extends BaseAdapter {
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private Activity activity;
    private ArrayList<MainBusiness.BusinessCircle> businessCircles;
    private int screenWidth;
    //设置缓存
    public final DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.img_public_def_load_rectangle)
            .showImageForEmptyUri(R.drawable.img_public_def_load_rectangle)
            .showImageOnFail(R.drawable.img_public_def_load_rectangle)
            .imageScaleType(ImageScaleType.EXACTLY)
            .cacheInMemory(true).cacheOnDisk(true)
            .bitmapConfig(Bitmap.Config.RGB_565).build();

    public BusinessCircleAdapter(Activity activity, ArrayList<MainBusiness.BusinessCircle> businessCircles) {
        this.activity = activity;
        this.businessCircles = businessCircles;
        DisplayMetrics metrics = new DisplayMetrics();
        this.activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        this.screenWidth = metrics.widthPixels;
    }

    @Override
    public int getCount() {
        return businessCircles.size();
    }

    @Override
    public Object getItem(int position) {
        return businessCircles.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BusinessCircleViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.homehorzonta_item, null);
            // Tile width is 29% of the screen and its height is three quarters of that, so on a
            // 1080 px screen a tile is 313 px wide and 939 / 4 = 234 px high after integer
            // division.
            int W = (int) (screenWidth * 0.29);
            // The row was inflated with a null parent, so the root's XML size is dropped and has
            // to be set here; recycled tiles keep this size.
            convertView.setLayoutParams(new ViewGroup.LayoutParams(W, W * 3 / 4));
            holder = new BusinessCircleViewHolder();
            holder.imageView = (ImageView) convertView.findViewById(R.id.iv_tagimg);
            holder.titleView = (TextView) convertView.findViewById(R.id.tv_tag);
            convertView.setTag(holder);
        } else {
            holder = (BusinessCircleViewHolder) convertView.getTag();
        }
        // The picture is requested on every bind, recycled views included, so the loader swaps out
        // the reused ImageView's old picture for the placeholder and then for this item's image.
        imageLoader.displayImage(ImageDisplayUtils.getOriginalUrl(businessCircles.get(position).getPicNames()), holder.imageView, displayOptions);
        holder.titleView.setText(businessCircles.get(position).getName());
        return convertView;
    }


    /**
     * Stores the caller's list reference rather than a copy, so later changes to that list show up
     * after the next redraw.
     */
    public void setBusinessCircles(ArrayList<MainBusiness.BusinessCircle> businessCircles) {
        this.businessCircles = businessCircles;
        notifyDataSetChanged();
    }

    class BusinessCircleViewHolder {
        private ImageView imageView;
        private TextView titleView;
    }
}
