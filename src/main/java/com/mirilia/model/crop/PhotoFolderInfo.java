/*
 * Serializable folder record that pairs an id and name with a cover PhotoInfo and a list of
 * PhotoInfo entries. The list is stored and returned by reference, so a caller that changes it
 * changes the folder's contents.
 */
package com.mirilia.model.crop;

import java.io.Serializable;
import java.util.ArrayList;

/** 相册文件夹 */
public class PhotoFolderInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private int id;
    private String name;
    private PhotoInfo cover;
    /**
     * Nothing here requires the cover to be one of these photos, or the list to be non-null.
     */
    private ArrayList<PhotoInfo> photos;

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public PhotoInfo getCover() {
        return cover;
    }

    public void setCover(PhotoInfo cover) {
        this.cover = cover;
    }

    public ArrayList<PhotoInfo> getPhotos() {
        return photos;
    }

    public void setPhotos(ArrayList<PhotoInfo> photos) {
        this.photos = photos;
    }
}
