/*
 * Serializable holder of one path string for a photo, stored and returned as given; it is null by
 * default.
 */
package com.mirilia.model.crop;

import java.io.Serializable;

/** 相册中的一张图片 */
public class PhotoInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private String path;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
