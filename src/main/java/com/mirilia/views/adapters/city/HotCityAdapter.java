/*
 * Adapter that shows locations as cells, each a square image over a city label, sized so four
 * cells fit across the screen. The constructor reads the screen width once from the activity's
 * display. getView uses that width to size newly inflated cells, sets the label from the city and
 * loads the image through the shared ImageLoader from an address built from the postcode.
 * setLocations swaps the backing list and asks the attached view to redraw.
 */
package com.mirilia.views.adapters.city;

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
import com.mirilia.model.location.UserLocationBean;
import com.mirilia.utils.ImageDisplayUtils;
import com.mirilia.utils.ValidationUtils;
import com.mirilia.utils.device.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

public class HotCityAdapter extends BaseAdapter {
    private Activity activity;
    private List<UserLocationBean> locations;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * One placeholder drawable serves loading, empty address and failure; images fill the view
     * exactly, are cached in memory and on disk, and decode as RGB_565 at two bytes per pixel.
     */
    public final DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.img_public_def_load_square)
            .showImageForEmptyUri(R.drawable.img_public_def_load_square)
            .showImageOnFail(R.drawable.img_public_def_load_square)
            .imageScaleType(ImageScaleType.EXACTLY)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .build();

    private int screenWidth;

    public HotCityAdapter(Activity activity, ArrayList<UserLocationBean> locations) {
        this.activity = activity;
        this.locations = locations;

        DisplayMetrics dm = new DisplayMetrics();
        this.activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
    }

    @Override
    public int getCount() {
        // A list that ValidationUtils.isEmpty reports as empty counts as zero rows; getItem and
        // getView index the list directly.
        return ValidationUtils.isEmpty(locations) ? 0 : locations.size();
    }

    @Override
    public Object getItem(int position) {
        return locations.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Sizes are set only when a row is first inflated; recycled rows keep them, since the
        // screen width is fixed after construction.
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.hot_city_item,
                    null);
            holder = new ViewHolder();
            holder.image = (ImageView) convertView.findViewById(R.id.iv_tagimg);
            holder.label = (TextView) convertView.findViewById(R.id.tv_tag);

            // Four items per row across the width minus the side margins
            holder.label.getLayoutParams().width = (int) ((screenWidth - ScreenUtils.dpToPx(activity, 20.0F)) / 4.0F);

            // Image side is one cell width minus dpToPx(30). For example, with screenWidth 1080,
            // and dpToPx giving 60 for 20 and 90 for 30, the cell is (1080 - 60) / 4 = 255 and the
            // image is 255 - 90 = 165 pixels square.
            int itemsize = (int) ((screenWidth - ScreenUtils.dpToPx(activity, 20.0F)) / 4.0F - ScreenUtils.dpToPx(activity, 30.0F));
            holder.image.getLayoutParams().height = itemsize;
            holder.image.getLayoutParams().width = itemsize;

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        UserLocationBean info = locations.get(position);

        holder.label.setText(info.getCity());
        // The postcode field, not a url field, is what ImageDisplayUtils turns into the image
        // address.
        imageLoader.displayImage(ImageDisplayUtils.getOriginalUrl(info.getPostcode()), holder.image,
                displayOptions);
        return convertView;
    }

    /**
     * The list is stored as given, not copied.
     */
    public void setLocations(List<UserLocationBean> data) {
        this.locations = data;
        notifyDataSetChanged();
    }

    class ViewHolder {
        ImageView image;
        TextView label;
    }
}
