package com.mirilia.views.adapters.gallery;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.mirilia.activity.R;
import com.mirilia.application.AppApplication;
import com.mirilia.model.crop.PhotoFolderInfo;
import com.mirilia.model.crop.PhotoInfo;
import com.mirilia.utils.ImageDisplayUtils;
import com.mirilia.utils.log.LogHelper;
import com.mirilia.webservice.task.AddressBookDoc;

import java.util.List;

public class PhotoFolderAdapter extends BaseAdapter {

    /**
     * Put in front of local paths so the image loader treats them as file URIs.
     */
    static final String FILE_PREFIX = "file://";

    private List<PhotoFolderInfo> folders;
    private Activity activity;

    private PhotoFolderInfo selectedFolder;
    protected AddressBookDoc addressBookTask = null;

    public PhotoFolderAdapter(Activity activity, List<PhotoFolderInfo> folders) {
        this.activity = activity;
        this.folders = folders;
        addressBookTask = AppApplication.getInstance(activity.getApplicationContext()).getAddressBookDoc();
    }

    @Override
    public int getCount() {
        return folders.size();
    }

    @Override
    public Object getItem(int position) {
        return folders.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row's position serves as its id.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        FolderViewHolder holder;

        // Views are looked up once per inflated row and kept in the tag for reuse.
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(
                    R.layout.gf_adapter_folder_list_item, null);
            holder = new FolderViewHolder();
            holder.cover = (ImageView) convertView.findViewById(R.id.iv_cover);
            holder.folderName = (TextView) convertView
                    .findViewById(R.id.tv_folder_name);
            holder.photoCount = (TextView) convertView
                    .findViewById(R.id.tv_photo_count);
            holder.checkIcon = (ImageView) convertView
                    .findViewById(R.id.iv_folder_check);
            convertView.setTag(holder);

        } else {
            holder = (FolderViewHolder) convertView.getTag();
        }
        PhotoFolderInfo info = folders.get(position);
        // Stays empty when the folder has no cover photo.
        String path = "";
        PhotoInfo photoInfo = info.getCover();
        if (photoInfo != null) {

            LogHelper.logInfo("Gallery", "GalleryPicsAdapter photoInfo.getPhotoPath() = " + photoInfo.getPath());

            path = toFileUri(photoInfo.getPath());

            LogHelper.logInfo("Gallery", "GalleryPicsAdapter path = " + path);
        }

        // The whole in-memory cache is cleared before each cover load, so covers are never served
        // from the memory cache.
        ImageLoader.getInstance().clearMemoryCache();
        ImageLoader.getInstance().displayImage(path, holder.cover, ImageDisplayUtils.squareFadeLoadingOptions);

        holder.folderName.setText(info.getName());

        // A null photo list counts as zero photos.
        int photoSize = 0;
        if (info.getPhotos() != null) {
            photoSize = info.getPhotos().size();
        }
        holder.photoCount.setText(activity.getString(R.string.folder_photo_size,
                photoSize));
        holder.checkIcon.setImageResource(R.drawable.crop__ic_done);
        // Matches by reference, so the selected folder must be the same instance held in the list;
        // with no selection, position 0 is checked. Both branches set visibility because a
        // recycled row may carry the mark from another folder.
        if ((selectedFolder == info)
                || (selectedFolder == null && position == 0)) {
            holder.checkIcon.setVisibility(View.VISIBLE);
        } else {
            holder.checkIcon.setVisibility(View.GONE);
        }
        return convertView;
    }

    public void setSelectedFolder(PhotoFolderInfo folder) {
        selectedFolder = folder;
    }

    public PhotoFolderInfo getSelectedFolder() {
        return selectedFolder;
    }

    private String toFileUri(String path) {
        return FILE_PREFIX + path;
    }

    class FolderViewHolder {
        ImageView cover;
        TextView folderName;
        TextView photoCount;
        ImageView checkIcon;
    }

}
