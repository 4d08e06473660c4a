/*
 * Holds a share channel's title and drawable, set once by the constructor and only read
 * afterwards. It is Serializable with serialVersionUID 1L.
 */
package com.mirilia.model.share;

import java.io.Serializable;

/** 分享渠道 */
public class ShareBean implements Serializable {
    private static final long serialVersionUID = 1L;

    private String title;
    private int drawable;

    public ShareBean(String title, int drawable) {
        this.title = title;
        this.drawable = drawable;
    }

    public String getTitle() {
        return title;
    }

    public int getDrawable() {
        return drawable;
    }
}
