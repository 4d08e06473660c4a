package com.mirilia.views.adapters.gallery;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.mirilia.activity.R;
import com.mirilia.application.AppApplication;
import com.mirilia.model.crop.PhotoInfo;
import com.mirilia.utils.ImageDisplayUtils;
import com.mirilia.utils.device.ScreenUtils;
import com.mirilia.utils.log.LogHelper;
import com.mirilia.webservice.task.AddressBookDoc;

import java.util.ArrayList;

public class PhotoGridAdapter extends BaseAdapter {
    static final String FILE_PREFIX = "file://";

    private ArrayList<PhotoInfo> photos;
    private Activity activity;
    /**
     * These values are returned by getItemViewType and must stay below the count of 2 from
     * getViewTypeCount.
     */
    private static final int TYPE_CAMERA = 0;
    private static final int TYPE_PHOTO = 1;

    protected AddressBookDoc addressBookTask = null;

    public PhotoGridAdapter(Activity activity, ArrayList<PhotoInfo> photos) {
        this.activity = activity;
        this.photos = photos;
        addressBookTask = AppApplication.getInstance(activity.getApplicationContext()).getAddressBookDoc();
    }

    @Override
    public int getCount() {
        return photos.size();
    }

    @Override
    public Object getItem(int position) {
        return photos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {

        return position == 0 ? TYPE_CAMERA : TYPE_PHOTO;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        int itemType = getItemViewType(position);
        PhotoItemHolder holder;

        if (convertView == null) {
            // A new view gets the layout for its type; recycled views come back only for the same
            // type, so the cached holder fits.
            if (itemType == TYPE_PHOTO) {
                convertView = activity.getLayoutInflater().inflate(
                        R.layout.gallery_img_item, null);
                holder = new PhotoItemHolder();
                holder.image = (ImageView) convertView
                        .findViewById(R.id.gallery_item_img);

                // Sizes the image to a square one third of the screen width; for example, a
                // 1080-pixel-wide screen gives 360 by 360.
                int height = ScreenUtils.getScreenWidth(activity) / 3;
                holder.image.getLayoutParams().width = height;
                holder.image.getLayoutParams().height = height;
                convertView.setTag(holder);
            } else {
                convertView = activity.getLayoutInflater().inflate(
                        R.layout.gallery_camera_item, null);
                holder = new PhotoItemHolder();
                holder.image = (ImageView) convertView
                        .findViewById(R.id.gallery_item_img);

                int height = ScreenUtils.getScreenWidth(activity) / 3;
                holder.image.getLayoutParams().width = height;
                holder.image.getLayoutParams().height = height;
                convertView.setTag(holder);
            }
        } else if (itemType == TYPE_PHOTO) {
            holder = (PhotoItemHolder) convertView.getTag();

        } else {
            holder = (PhotoItemHolder) convertView.getTag();
        }

        if (itemType == TYPE_CAMERA) {
            holder.image.setImageResource(R.drawable.crop_camera);
            // FIT_XY stretches the camera icon to fill the square tile.
            holder.image.setScaleType(ScaleType.FIT_XY);
        } else {
            holder.image.setScaleType(ScaleType.CENTER_CROP);

            // Reads the photo at the same index as the grid position.
            PhotoInfo info = photos.get(position);
            String path = "";
            if (info != null) {
                LogHelper.logInfo("Gallery", "GalleryPicsAdapter photoInfo.getPhotoPath() = " + info.getPath());
                path = toFileUri(info.getPath());
                LogHelper.logInfo("Gallery", "GalleryPicsAdapter path = " + path);
                // Files ending in cropped.jpg or cropped_cache.jpg are removed from the disk and
                // memory caches by their URI. The loader then reads the file again instead of a
                // cached copy of an earlier crop.
                if (path.endsWith("cropped.jpg") || path.endsWith("cropped_cache.jpg")) {
                    ImageLoader.getInstance().getDiskCache().remove(path);
                    ImageLoader.getInstance().getMemoryCache().remove(path);
                }
            }

            // The whole memory cache is also cleared before each photo load.
            ImageLoader.getInstance().clearMemoryCache();
            ImageLoader.getInstance().displayImage(path, holder.image, ImageDisplayUtils.squareFadeLoadingOptions);
        }


        return convertView;
    }

    private String toFileUri(String path) {
        return FILE_PREFIX + path;
    }

    class PhotoItemHolder {
        ImageView image;
    }

}
