/*
 * Gallery adapter that decodes one local image file per position and shows it in a MyImageView
 * sized to the decoded bitmap. When nothing can be decoded, it falls back to the image_item
 * layout. Both getCount and getView read only the paths list, so the position range is set by
 * paths alone.
 */
package com.mirilia.views.adapters.feed;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.mirilia.activity.R;
import com.mirilia.utils.AppUtils;
import com.mirilia.views.activity.MyImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ImageGalleryAdapter extends BaseAdapter {
	private Context context;
	protected List<Bitmap> bitmaps = new ArrayList<Bitmap>();
	protected List<String> paths = new ArrayList<String>();
	public ImageGalleryAdapter(Context context) {
		this.context = context;
	}

	public ImageGalleryAdapter(Context context, List<Bitmap> bitmaps) {
		this.context = context;
		this.bitmaps = bitmaps;
	}
	public ImageGalleryAdapter(Context context, List<String> paths,int initImagePos) {
		this.context = context;
		this.paths = paths;
	}

	/**
	 * Holds the fallback layout's child views and is attached to that view as its tag; getView
	 * builds a new holder on every call rather than reusing convertView.
	 */
	class ImageViewHolder {
		ImageView imageView;
		ProgressBar progressBar;
		ImageView loadedImageView;
		FrameLayout progressLayout;
	}

	@Override
	public int getCount() {
		return this.paths.size();
	}

	/**
	 * Items carry no object or id (null and 0), so callers can identify them only by position.
	 */
	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int arg0, View arg1, ViewGroup arg2) {
		// Decoding runs on the calling thread for each getView call. A null path or a missing file
		// leaves bitmap null and selects the fallback layout.
		Bitmap bitmap = null;
		File file = null;
		if(this.paths.get(arg0) != null){
			file = new File(this.paths.get(arg0));
			if(file.exists()){
				// Retry with a smaller size if the large decode fails
				bitmap = AppUtils.decodeFileScaled(file, 802, 802);
				if(bitmap == null){
					bitmap = AppUtils.decodeFileScaled(file, 500, 500);
				}
			}
		}

		View view;
		if(bitmap != null){
			// MyImageView receives the decoded bitmap's width and height, which can be smaller
			// than the file's own size after scaling.
			MyImageView imageView = new MyImageView(context,bitmap.getWidth(),bitmap.getHeight());
			view = imageView;
			imageView.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			imageView.setImageBitmap(bitmap);
		}else{
			ImageViewHolder holder =  new ImageViewHolder();
			LayoutInflater inflater = (LayoutInflater) arg2.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// The layout is inflated with a null parent, so its root layout params are dropped;
			// the Gallery params set below replace them.
			view = inflater.inflate(R.layout.image_item, null);
			holder.imageView = (ImageView) view.findViewById(R.id.df_image);
			holder.progressBar = (ProgressBar) view.findViewById(R.id.progress_loading);
			holder.loadedImageView = (ImageView) view.findViewById(R.id.loaded_img);
			holder.progressLayout = (FrameLayout) view.findViewById(R.id.df_PicPgBar_Layout);
			view.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

			view.setTag(holder);
		}

		return view;
	}
}
