package com.mirilia.model.shop;

import java.io.Serializable;

/** 邀请活动 */
public class InvitationEvent implements Serializable {
    private static final long serialVersionUID = 1L;

    private String id;
    /** the kind of page, as WebViewActivity reads it: 2 a page that shares */
    private int type;
    private String url;
    private String main_pic;

    public String getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getMain_pic() {
        return main_pic;
    }
}
