/*
 * ViewPager adapter that shows each URL in imageUrls in a zoomable PhotoView. Images load through
 * the shared Universal Image Loader instance, with a progress bar visible while a load runs. Pages
 * are built in instantiateItem and removed in destroyItem, and the page view itself is the key
 * object. A long press goes to an optional OnLongPressListener, and a photo tap finishes the host
 * activity. The count field caches the list size and is refreshed only by setImageUrls.
 */
package com.mirilia.views.adapters.feed;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.mirilia.activity.R;
import com.mirilia.utils.ImageDisplayUtils;
import com.mirilia.utils.log.LogHelper;
import com.mirilia.webservice.task.AddressBookDoc;

import java.util.List;

import uk.co.senab.photoview.PhotoView;

@SuppressWarnings("deprecation")
public class ImagePagerAdapter extends PagerAdapter implements uk.co.senab.photoview.PhotoViewAttacher.OnPhotoTapListener {

	private ImageLoader imageLoader = ImageLoader.getInstance();
	private List<String> imageUrls;
	private LayoutInflater inflater;
	/**
	 * Cached copy of imageUrls.size(). If the list is changed directly, getCount does not see the
	 * change until setImageUrls runs again.
	 */
	private int count;
	private Activity activity;
	private OnLongPressListener longPressListener;
	private AddressBookDoc addressBookTask = null;
	public ImagePagerAdapter(Activity pActivity,List<String> imageUrls,AddressBookDoc pAddressBookTask) {
		this.imageUrls = imageUrls;
		this.activity = pActivity;
		inflater = activity.getLayoutInflater();
		addressBookTask = pAddressBookTask;
		count = imageUrls.size();
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The object is the layout returned by instantiateItem, so removing it from the container
		// undoes the addView done there.
		container.removeView((View) object);
	}

	@Override
	public int getCount() {
		return count;
	}

	@Override
	public Object instantiateItem(ViewGroup view, int position) {
		View imageLayout = inflater.inflate(R.layout.item_view_pager_item, view, false);
		PhotoView photoView = (PhotoView) imageLayout.findViewById(com.facebook.R.id.image);
		photoView.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View arg0) {
				if(longPressListener != null){
					longPressListener.onLongPress();
				}
				// Returning true marks the long press as consumed, so no click is delivered after
				// it.
				return true;
			}
		});
		photoView.setOnPhotoTapListener(this);
		photoView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				LogHelper.logDebug("ImageViewPageAdapter", "onClick");
			}
		});
		final ProgressBar progressBar = (ProgressBar) imageLayout.findViewById(R.id.loading);

		LogHelper.logDebug("ImageViewPageAdapter", " images.get("+position+") "+imageUrls.get(position));
		// Each page captures its own progress bar as a final local, so concurrent loads on
		// different pages do not hide one another's bar. Both failure and completion hide it.
		imageLoader.displayImage(imageUrls.get(position),
				photoView,
				ImageDisplayUtils.sampleIntOptions,
				new SimpleImageLoadingListener() {

			@Override
			public void onLoadingStarted(String pImageUri, View pView) {
				progressBar.setVisibility(View.VISIBLE);
			}

			@Override
			public void onLoadingFailed(String pImageUri, View pView, FailReason pFailReason) {
				switch (pFailReason.getType()) {
				default:
					break;
				}
				progressBar.setVisibility(View.GONE);
				LogHelper.logDebug("ImageViewPageAdapter", "onLoadingFailed");
			}

			@Override
			public void onLoadingComplete(String pImageUri, View pView, Bitmap pLoadedImage) {
				progressBar.setVisibility(View.GONE);
				LogHelper.logDebug("ImageViewPageAdapter", "onLoadingComplete");
			}
		});

		// The page is inserted at index 0 of the container rather than appended.
		view.addView(imageLayout,0);
		return imageLayout;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// This works because instantiateItem returns the inflated layout itself as the key.
		return view.equals(object);
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
	}

	@Override
	public Parcelable saveState() {
		return null;
	}

	@Override
	public void startUpdate(View container) {
	}

	@Override
	public void finishUpdate(View container) {
	}

	@Override
	public int getItemPosition(Object object) {
		// Returning POSITION_NONE makes ViewPager discard and rebuild every page after
		// notifyDataSetChanged. This is what lets setImageUrls replace the images on pages already
		// on screen.
		return POSITION_NONE;
	}

	public void setImageUrls(List<String> imageUrls) {
		this.imageUrls = imageUrls;
		// The count is updated before notifyDataSetChanged because ViewPager reads getCount while
		// it processes the change.
		this.count = this.imageUrls.size();
		notifyDataSetChanged();
	}

	public List<String> getImageUrls() {
		return imageUrls;
	}

	public void setLongPressListener(OnLongPressListener pLongPressListener) {
		this.longPressListener = pLongPressListener;
	}

	public interface OnLongPressListener{
		public void onLongPress();
	}

	// Tapping the photo closes the viewer
	@Override
	public void onPhotoTap(View view, float x, float y) {
		if(activity != null) {
			activity.finish();
			// Called right after finish, so the exit transition uses msg_pic_dismiss_anim and
			// there is no enter animation.
			activity.overridePendingTransition(0, R.anim.msg_pic_dismiss_anim);
		}
	}
}
