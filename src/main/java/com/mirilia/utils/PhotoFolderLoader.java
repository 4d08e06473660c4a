/*
 * Builds the folder list for a photo picker from MediaStore images of at least 61440 bytes, newest
 * taken first. Index 0 is an "all photos" folder with id 0 that receives every kept photo, with
 * the first one as cover. Each distinct bucket id gets its own folder, appended when its first and
 * newest photo appears, and that photo is its cover. Rows whose file is missing or empty are
 * skipped. A failing query is printed, and whatever was gathered so far is returned.
 */
package com.mirilia.utils;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.mirilia.activity.R;
import com.mirilia.model.crop.PhotoFolderInfo;
import com.mirilia.model.crop.PhotoInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PhotoFolderLoader {

	public static List<PhotoFolderInfo> loadPhotoFolders(Context context) {
		final String[] PROJECTION_IMAGE = { MediaStore.Images.Media._ID,
				MediaStore.Images.Media.BUCKET_ID,
				MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
				MediaStore.Images.Media.DATA,
				MediaStore.Images.Media.DATE_TAKEN };
		List<PhotoFolderInfo> allFolders = new ArrayList<PhotoFolderInfo>();
		// Maps bucket id to its folder so later rows of the same bucket reuse it. The "all" folder
		// is not in this map, so a real bucket with id 0 still gets its own entry.
		Map<Integer, PhotoFolderInfo> imageBucket = new HashMap<Integer, PhotoFolderInfo>();
		// create "all" folder firstly
		PhotoFolderInfo allFolder = new PhotoFolderInfo();
		allFolder.setId(0);
		allFolder.setName(context.getResources().getString(R.string.all_photo));
		allFolder.setPhotos(new ArrayList<PhotoInfo>());
		allFolders.add(0, allFolder);
		Cursor cursor = null;
		try {
			// 61440 is 60 × 1024, so images under 60 KB are left out.
			final String miniSelection = "_size>=?";
			final String miniSelectionArgs[] = { "61440" };

			cursor = MediaStore.Images.Media.query(
					context.getContentResolver(),
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					PROJECTION_IMAGE, miniSelection, miniSelectionArgs, MediaStore.Images.Media.DATE_TAKEN + " DESC");
			if (cursor != null) {
				int nameIndex = cursor
						.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
				int bucketIdIndex = cursor
						.getColumnIndex(MediaStore.Images.Media.BUCKET_ID);
				int count = 0;
				while (cursor.moveToNext()) {
					int id = cursor.getInt(bucketIdIndex);
					String name = cursor.getString(nameIndex);
					String path = cursor.getString(cursor
							.getColumnIndex(MediaStore.Images.Media.DATA));
					File file = new File(path);
					// Guards against index rows whose file was deleted or is zero-length.
					if (file.exists() && file.length()>0) {
						PhotoInfo photo = new PhotoInfo();
						photo.setPath(path);
                        if(allFolder.getCover() == null) {
							allFolder.setCover(photo);
						}
                        allFolder.getPhotos().add(photo);
						PhotoFolderInfo folder = imageBucket.get(id);
						if (folder == null) {
							folder = new PhotoFolderInfo();
							folder.setPhotos(new ArrayList<PhotoInfo>());
							folder.setId(id);
							folder.setName(name);
							folder.setCover(photo);
							imageBucket.put(id, folder);
							allFolders.add(folder);
						}	
						folder.getPhotos().add(photo);
						count++;
						// count rises after the photo is stored and the loop breaks only above
						// 5000, so at most 5001 photos are collected.
						if (count > 5000) {
							break;
						}
					}					
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return new ArrayList<PhotoFolderInfo>(allFolders);
	}
}
