/*
 * Supplies the pages of a ViewPager, one for each FeedMeta, each showing the image loaded from
 * that entry's name through the shared ImageLoader with a progress bar. A long press on any image
 * calls the listener set through setListener, if there is one. setPictures swaps the list and,
 * because getItemPosition always returns POSITION_NONE, every page is rebuilt. Destroyed pages
 * have their image and background cleared before removal.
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

import com.mirilia.activity.R;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.mirilia.model.feed.FeedMeta;
import com.mirilia.utils.ImageDisplayUtils;
import com.mirilia.webservice.task.AddressBookDoc;

import java.util.ArrayList;
import java.util.List;

public class PictureAdapter extends PagerAdapter {
    private ArrayList<FeedMeta> pictures;
    /**
     * Cached list size, set only in the constructor and in setPictures, so a list changed by other
     * means keeps the old count until setPictures is called.
     */
    private int pictureCount;
    private LayoutInflater inflater;
    private PictureLongClickListener listener;

    private ImageLoader imageLoader = ImageLoader.getInstance();
	protected AddressBookDoc addressBookDoc = null;

    public PictureAdapter(Activity activity, ArrayList<FeedMeta> pictures,
                          AddressBookDoc addressBookDoc) {
        this.pictures = pictures;
        inflater = activity.getLayoutInflater();
        this.addressBookDoc = addressBookDoc;
        pictureCount = pictures.size();
    }

    /**
     * Clears the page's image and background before removing it, so the view no longer holds its
     * drawables. System.gc only asks the runtime to collect.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ImageView view = ((ImageView)((View) object).findViewById(R.id.image));
        view.setImageResource(0);
        view.setBackgroundResource(0);
        System.gc();

        container.removeView((View) object);
    }

    /**
     * Receives a View and does nothing; the same holds for startUpdate(View) below.
     */
    @Override
    public void finishUpdate(View arg0) {

    }

    @Override
    public int getCount() {
        return pictureCount;
    }

    /**
     * Inflates a page without attaching it, wires the long press, starts the image load, adds the
     * page to the container and returns the page view itself as the key that isViewFromObject
     * checks.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = inflater.inflate(com.mirilia.activity.R.layout.item_pager_bigheadimage,
                container, false);
        ImageView imageView = (ImageView) view.findViewById(R.id.image);
        imageView.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                // The listener is read when the press happens, so a listener set after the page
                // was built still receives it.
                if (listener != null) {
                    listener.onImageLongClick();
                }
                return true;
            }
        });

        // The progress bar is shown when loading starts and hidden on failure or completion, so it
        // goes away whichever way the load ends.
        final ProgressBar progressBar = (ProgressBar) view.findViewById(com.mirilia.activity.R.id.loading);
        String url = pictures.get(position).getName();
        imageLoader.displayImage(url, imageView,
                ImageDisplayUtils.sampleIntOptions,
                new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String s, View view) {
                        progressBar.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onLoadingFailed(String s, View view, FailReason failReason) {
                        switch (failReason.getType()) {
                            default:
                                break;
                        }

                        progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                        progressBar.setVisibility(View.GONE);
                    }

                }
        );


        // Index 0 puts the new page first among the container's children, but the ViewPager still
        // places pages by position.
        container.addView(view, 0);
        return view;
    }

    /**
     * The key returned by instantiateItem is the page view, so a view matches only its own key.
     */
    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        return arg0.equals(arg1);
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {

    }

    /**
     * No state is saved, and restoreState above likewise ignores what it is given.
     */
    @Override
    public Parcelable saveState() {
        return null;
    }

    @Override
    public void startUpdate(View arg0) {

    }

    /**
     * POSITION_NONE makes the ViewPager destroy and rebuild every page on each
     * notifyDataSetChanged, so a new list from setPictures is always shown.
     */
    @Override
    public int getItemPosition(Object arg0) {
        return POSITION_NONE;
    }

    /**
     * Replaces the list and updates the cached count together before redrawing. The count must
     * change first, or the pager would see the old size.
     */
    public void setPictures(ArrayList<FeedMeta> pictures) {
        this.pictures = pictures;
        this.pictureCount = pictures.size();
        notifyDataSetChanged();
    }

    public List<FeedMeta> getPictures() {
        return pictures;
    }

    public void setListener(PictureLongClickListener listener) {
        this.listener = listener;
    }

    public interface PictureLongClickListener {
        void onImageLongClick();
    }
}
