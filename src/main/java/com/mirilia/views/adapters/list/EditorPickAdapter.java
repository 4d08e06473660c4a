/*
 * Shows hotels as picture cards captioned with their English name. The constructor reads the
 * screen width once, and getView sizes each new cell to half that width less 40dp at a 16:9 ratio,
 * then loads the picture through Glide with a center crop and rounded corners. setHotels replaces
 * the list and redraws.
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

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.mirilia.activity.R;
import com.mirilia.model.shop.MainBusiness;
import com.mirilia.utils.ImageDisplayUtils;
import com.mirilia.utils.device.ScreenUtils;
import com.mirilia.views.common.util.RoundedCornersTransform;

import java.util.ArrayList;

public class EditorPickAdapter extends BaseAdapter {

    private Activity activity;
    private ArrayList<MainBusiness.AllHotel> hotels;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private int screenWidth;

    /**
     * Universal Image Loader options: one placeholder for loading, empty URI and failure, exact
     * scaling, memory and disk caching, 21px rounded corners and RGB_565 bitmaps.
     */
    public final DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.img_public_def_load_rectangle_round)
            .showImageForEmptyUri(R.drawable.img_public_def_load_rectangle_round)
            .showImageOnFail(R.drawable.img_public_def_load_rectangle_round)
            .imageScaleType(ImageScaleType.EXACTLY).cacheInMemory(true).cacheOnDisk(true)
            .displayer(new RoundedBitmapDisplayer(21))
            .bitmapConfig(Bitmap.Config.RGB_565).build();

    public EditorPickAdapter(Activity activity, ArrayList<MainBusiness.AllHotel> hotels) {
        this.activity = activity;
        this.hotels = hotels;

        DisplayMetrics oDisplayMetrics = new DisplayMetrics();
        this.activity.getWindowManager().getDefaultDisplay()
                .getMetrics(oDisplayMetrics);
        // Width in physical pixels, read once; cell sizes are not recomputed later.
        screenWidth = oDisplayMetrics.widthPixels;
    }

    @Override
    public int getCount() {
        return hotels.size();
    }

    @Override
    public Object getItem(int position) {
        return hotels.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the item id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        EditorPickViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.editor_pick_item, null);
            // On a 1080px screen at density 3, 40dp is 120px, so the cell is 480px wide and 480 *
            // 9 / 16 = 270px tall.
            int cellWidth = (int) ((screenWidth - ScreenUtils.dpToPx(activity, 40.0F)) / 2.0F);
            convertView.setLayoutParams(new ViewGroup.LayoutParams(cellWidth, (cellWidth * 9) / 16));

            holder = new EditorPickViewHolder();

            holder.pickImage = (ImageView) convertView.findViewById(R.id.pick_img);
            holder.pickText = (TextView) convertView.findViewById(R.id.pick_text);
            // Alpha 60 of 255 makes the caption background mostly see-through over the picture.
            holder.pickText.getBackground().setAlpha(60);
            convertView.setTag(holder);
        } else {
            holder = (EditorPickViewHolder) convertView.getTag();
        }


        // Runs on every bind, so a reused cell's ImageView gets the new hotel's picture; Glide
        // replaces any earlier request on the same view.
        Glide.with(activity).load(ImageDisplayUtils.getOriginalUrl(hotels.get(position).getPicnames())).asBitmap().placeholder(R.drawable.img_public_def_load_rectangle)
                .transform(new CenterCrop(activity), new RoundedCornersTransform(activity, 7))
                .into(holder.pickImage);

        holder.pickText.setText(hotels.get(position).getNameeng());
        return convertView;
    }

    /**
     * Keeps the given list by reference and redraws every row.
     */
    public void setHotels(ArrayList<MainBusiness.AllHotel> hotels){
        this.hotels  = hotels;
        notifyDataSetChanged();
    }

    class EditorPickViewHolder {
        private ImageView pickImage;
        private TextView pickText;
    }
}
