package com.mirilia.model.shop;

import java.io.Serializable;

/** 邀请活动 */
public class InvitationEvent implements Serializable {
    private static final long serialVersionUID = 1L;

    private String id;
    private String type;
    private String url;
    private String main_pic;

    public String getId() {
        return id;
    }

    public String getType() {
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
