/*
 * Keeps one chosen image in two forms, uri and path, as separate strings; each stays null until
 * its own setter is called.
 */
package com.mirilia.model.mall;

import java.io.Serializable;

/** 投诉上传的一张图片 */
public class UploadImageBean implements Serializable {
    private static final long serialVersionUID = 1L;

    private String uri;
    private String path;

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
