/*
 * Shows a grid of images picked for upload, loaded from local files through the shared
 * ImageLoader. It holds its own copy of the given list. Whenever that copy would be empty it adds
 * one blank UploadFileInfo, so the grid has at least one cell. A last entry with no path is drawn
 * as the add-picture tile instead of an image.
 */
package com.mirilia.views.adapters.feed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.mirilia.activity.R;
import com.mirilia.model.feed.UploadFileInfo;
import com.mirilia.utils.ValidationUtils;
import com.mirilia.utils.log.LogHelper;

import java.util.ArrayList;
import java.util.List;

public class PreviewImageAdapter extends BaseAdapter {
	static final String FILE_PREFIX = "file://";
	private Context context;
	private List<UploadFileInfo> uploadFiles = new ArrayList<UploadFileInfo>();
	private ImageLoader imageLoader;

	@Override
	public Object getItem(int position) {
		return getUploadFile(position);
	}

	/**
	 * Copies the entries into the adapter's own list, so later changes to the caller's list show
	 * only after setUploadFiles.
	 */
	public PreviewImageAdapter(Context context, List<UploadFileInfo> uploadFiles) {
		imageLoader = ImageLoader.getInstance();
		this.context = context;
		this.uploadFiles.clear();
		this.uploadFiles.addAll(uploadFiles);
		if(this.uploadFiles.size() == 0)
			this.uploadFiles.add(new UploadFileInfo());
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		LogHelper.logDebug("EmoticonsGridAdapter", "position "+position);
		PreviewViewHolder holder;
		View rowView = convertView;
		if (rowView == null) {
			holder = new PreviewViewHolder();
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rowView = inflater.inflate(R.layout.previewfeed_item, null);
			holder.image = (ImageView) rowView.findViewById(R.id.preview_imageview);
			rowView.setTag(holder);
		} else {
			holder = (PreviewViewHolder) rowView.getTag();
		}
		// Clears the image left by a recycled cell before the new background or file is set.
		holder.image.setImageBitmap(null);
		// Only the final position with a null path counts as the add tile. With two files and one
		// blank entry, position 2 shows ic_addfeedpic and positions 0 and 1 load their files.
		if((position+1) == uploadFiles.size() && uploadFiles.get(position).getPath() == null)
			holder.image.setBackgroundResource(R.drawable.ic_addfeedpic);
		else{
			holder.image.setBackgroundResource(R.drawable.img_public_def_load_square);
			imageLoader.displayImage(toFileUri(uploadFiles.get(position).getPath()), holder.image);
		}
		return rowView;
	}

	@Override
	public int getCount() {
		return uploadFiles.size();
	}

	public UploadFileInfo getUploadFile(int position) {
		return uploadFiles.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	private String toFileUri(String path) {
		return FILE_PREFIX + path;
	}
	
	public void setUploadFiles(List<UploadFileInfo> uploadFiles) {
		this.uploadFiles.clear();
		// An empty input leaves only the blank add entry after the check below.
		if(!ValidationUtils.isEmpty(uploadFiles))
			this.uploadFiles.addAll(uploadFiles);
		if(this.uploadFiles.size() == 0)
			this.uploadFiles.add(new UploadFileInfo());
		
		notifyDataSetChanged();
	}

	class PreviewViewHolder {
		public ImageView image;

	}

}
