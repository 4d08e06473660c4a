/*
 * Serializable description of one file waiting for upload: its path, file name, title and size,
 * each with a getter and setter.
 */
package com.mirilia.model.feed;

import java.io.Serializable;

/** 待上传的文件 */
public class UploadFileInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private String path;
    private String fileName;
    private String title;
    /**
     * A long, so values above Integer.MAX_VALUE (2147483647) still fit; it stays 0 until setSize
     * is called.
     */
    private long size;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }
}
