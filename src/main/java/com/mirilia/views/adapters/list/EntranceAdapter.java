/*
 * Builds the grid of entrance shortcuts, each an icon loaded by Universal Image Loader above a
 * trimmed title. The screen width read in the constructor sets the title width so that five
 * entries fit across the screen. Rows are inflated once and reused through a holder kept in the
 * view's tag. setEntrances only swaps the list, while updateEntrances swaps it and also triggers a
 * redraw.
 */
package com.mirilia.views.adapters.list;

import android.app.Activity;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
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
import com.mirilia.utils.device.ScreenUtils;
import com.mirilia.utils.text.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class EntranceAdapter extends BaseAdapter {
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private Activity activity;
    private List<MainBusiness.BusinessEntrance> entrances;
    private int screenWidth;
    public final DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.img_public_def_load_square)
            .showImageForEmptyUri(R.drawable.img_public_def_load_square)
            .showImageOnFail(R.drawable.img_public_def_load_square)
            .imageScaleType(ImageScaleType.EXACTLY)
            .cacheInMemory(true).cacheOnDisk(true)
            .bitmapConfig(Bitmap.Config.RGB_565).build();

    public EntranceAdapter(Activity activity, ArrayList<MainBusiness.BusinessEntrance> entrances) {
        this.activity = activity;
        this.entrances = entrances;
        DisplayMetrics metrics = new DisplayMetrics();
        this.activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        this.screenWidth = metrics.widthPixels;
    }

    public List<MainBusiness.BusinessEntrance> getEntrances() {
        return entrances;
    }

    /**
     * Does not notify the list view, so the caller must call notifyDataSetChanged, or use
     * updateEntrances instead, before the new data is drawn.
     */
    public void setEntrances(List<MainBusiness.BusinessEntrance> entrances) {
        this.entrances = entrances;
    }

    @Override
    public int getCount() {
        return entrances.size();
    }

    @Override
    public Object getItem(int position) {
        return entrances.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        EntranceViewHolder holder;
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.home_tag_item, null);
            holder = new EntranceViewHolder();
            holder.iconView = (ImageView) convertView.findViewById(R.id.iv_tagimg);
            holder.titleView = (TextView) convertView.findViewById(R.id.tv_tag);
            // Splits the screen width, less 20 dp, into fifths: if 20 dp is 60 px on a 1080 px
            // screen, each title gets (1080 - 60) / 5 = 204 px. This is set only on first
            // inflation.
            holder.titleView.getLayoutParams().width = (int) ((screenWidth - ScreenUtils.dpToPx(activity, 20.0f)) / 5.0F);
            convertView.setTag(holder);
        } else {
            holder = (EntranceViewHolder) convertView.getTag();
        }

        String title = entrances.get(position).getName();
        // The title is trimmed before display, and an empty one sets blank text so that a recycled
        // row does not keep the previous entry's title.
        if(!StringUtils.isEmpty((CharSequence) title)){
            holder.titleView.setText(title.trim());
        }else{
            holder.titleView.setText("");
        }

        // Loaded on every bind so that a recycled icon view switches to this entry's picture, with
        // the square placeholder shown while it loads.
        imageLoader.displayImage(ImageDisplayUtils.getOriginalUrl(entrances.get(position).getPicNames()), holder.iconView, displayOptions);
        return convertView;
    }

    public void updateEntrances(List<MainBusiness.BusinessEntrance> entrances) {
        this.entrances = entrances;
        this.notifyDataSetChanged();
    }

    class EntranceViewHolder {
        ImageView iconView;
        TextView titleView;
    }
}
