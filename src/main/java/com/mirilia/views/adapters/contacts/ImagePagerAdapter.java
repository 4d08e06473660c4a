/*
 * ViewPager adapter that shows one full-size image per url, each page inflated from
 * item_pager_bigheadimage, with a progress bar shown while ImageLoader fetches the picture. The
 * page view itself is the key object: instantiateItem adds it to the container and returns it,
 * isViewFromObject compares against it, and destroyItem removes it. The page count is cached from
 * the url list and refreshed by setImageUrls; together with getItemPosition returning
 * POSITION_NONE, this makes every page rebuild. A long press on an image calls the optional
 * LongClickCallback.
 */
package com.mirilia.views.adapters.contacts;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.mirilia.activity.R;
import com.mirilia.utils.ImageDisplayUtils;
import com.mirilia.webservice.task.AddressBookDoc;

import java.util.List;

public class ImagePagerAdapter extends PagerAdapter {

    private List<String> imageUrls;

    private LayoutInflater inflater;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Snapshot of imageUrls.size(); changes made to the list without calling setImageUrls leave it
     * stale.
     */
    private int count;
    private AddressBookDoc callback = null;
    private LongClickCallback longClickListener;

    /**
     * imageUrls must be non-null because its size is read here.
     */
    public ImagePagerAdapter(Activity activity, List<String> imageUrls, AddressBookDoc callback) {
        this.imageUrls = imageUrls;
        this.inflater = activity.getLayoutInflater();
        this.callback = callback;
        count = imageUrls.size();
    }

    @Override
    public void destroyItem(ViewGroup view, int position, Object object) {
        view.removeView((View) object);
    }

    @Override
    public void finishUpdate(View container) {
    }

    @Override
    public void startUpdate(View view) {
    }

    // Always recreate pages so a changed url list is shown after notifyDataSetChanged
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public Object instantiateItem(ViewGroup view, int position) {
        // attachToRoot is false, so the layout gets the container's layout params without being
        // attached; addView below adds it exactly once.
        View imageLayout = inflater.inflate(R.layout.item_pager_bigheadimage, view, false);
        ImageView imageView = (ImageView) imageLayout.findViewById(R.id.image);

        imageView.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                if (longClickListener != null)
                    longClickListener.onImageLongClick();
                // Returning true consumes the long press even when no callback is set, so no click
                // follows it.
                return true;
            }
        });

        final ProgressBar progressBar = (ProgressBar) imageLayout.findViewById(R.id.loading);

        imageLoader.displayImage(imageUrls.get(position), imageView, ImageDisplayUtils.sampleIntOptions, new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        progressBar.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        // Every failure type falls to default, so the spinner is hidden on any
                        // failed load, just as it is on success.
                        switch (failReason.getType()) {
                            default:
                                progressBar.setVisibility(View.GONE);
                                return;
                        }
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        progressBar.setVisibility(View.GONE);
                    }
                }
        );

        view.addView(imageLayout, 0);

        return imageLayout;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view.equals(object);
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    /**
     * Returning null means the adapter saves nothing, and restoreState ignores whatever it is
     * given.
     */
    @Override
    public Parcelable saveState() {
        return null;
    }

    /**
     * The list is stored as given and must be non-null, since its size is read at once.
     */
    public void setImageUrls(List<String> imageUrls) {
        this.imageUrls = imageUrls;
        count = this.imageUrls.size();
        notifyDataSetChanged();
    }

    public List<String> getImageUrls() {
        return imageUrls;
    }

    public void setLongClickListener(LongClickCallback listener) {
        this.longClickListener = listener;
    }

    public interface LongClickCallback {
        void onImageLongClick();
    }
}
