/*
 * Shows product pictures in a RecyclerView from a list of URL strings, one ImageView per row
 * inflated from adapter_mall_list_prroduct. setImageUrls swaps the list and redraws every row.
 * onBindViewHolder turns each entry into a URL with ImageDisplayUtils.buildImageUrl and hands it
 * to the shared Universal Image Loader instance. The context saved in onCreateViewHolder is read
 * later by the load-complete callback, which looks up a stored flag that decides how the picture
 * is scaled.
 */
package com.mirilia.views.adapters.mall;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.mirilia.activity.R;
import com.mirilia.utils.ImageDisplayUtils;
import com.mirilia.utils.text.SharedPrefs;

import java.util.List;

public class ProductListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = ProductListAdapter.class.getSimpleName();

    private List<String> imageUrls;
    /**
     * Set each time a holder is created and null until then; the image callback in
     * onBindViewHolder reads it, and RecyclerView always creates a holder before binding it.
     */
    private Context context;

    public final DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.img_public_def_load_rectangle_round)
            .showImageForEmptyUri(R.drawable.img_public_def_load_rectangle_round)
            .showImageOnFail(R.drawable.img_public_def_load_rectangle_round)
            .imageScaleType(ImageScaleType.EXACTLY)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .build();

    public ProductListAdapter(List<String> list) {
        this.imageUrls = list;
    }

    public List<String> getImageUrls() {
        return imageUrls;
    }

    /**
     * Keeps the caller's list reference and calls notifyDataSetChanged, so every visible row is
     * rebound; passing null shows zero rows because getItemCount treats null as empty.
     */
    public void setImageUrls(List<String> list) {
        this.imageUrls = list;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        View product_image_view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_mall_list_prroduct, parent, false);
        return new ProductImageHolder(product_image_view);
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        final ProductImageHolder productImageHolder = (ProductImageHolder) holder;
        // Only onLoadingComplete acts; when loading starts, fails or is cancelled, the view is
        // left to what the loader options show.
        ImageLoader.getInstance().displayImage(ImageDisplayUtils.buildImageUrl(imageUrls.get(position), 2),
                productImageHolder.icon, ImageDisplayUtils.smallLoadingOptions, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        // Reads an int under this key from the "App_Mall" preferences, defaulting
                        // to 0 when it is absent; only the value 0 switches the picture to
                        // FIT_CENTER, and any other value keeps the scale type the layout gave.
                        int v = SharedPrefs.readIntFromFile(context, "MallHomeImageLoadOrg", 0, "App_Mall");
                        if (v == 0) {
                            productImageHolder.icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        }
                        productImageHolder.icon.setImageBitmap(loadedImage);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                    }
                });
    }

    @Override
    public int getItemCount() {
        // A null list and an empty list both report zero rows.
        return imageUrls != null && imageUrls.size() > 0 ? imageUrls.size() : 0;
    }

    class ProductImageHolder extends RecyclerView.ViewHolder {
        private ImageView icon;

        public ProductImageHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.product_icon_iv);
        }
    }
}
