package com.mirilia.model.share;

/**
 * One share platform of the refer-a-friend grid: type 1 SMS, 2 Messenger, 3 Facebook, 4 email,
 * 5 WhatsApp, 6 the system chooser; its name and icon, and the title, text and picture it shares.
 */
public class ShareRecyBean {
    private int type;
    private String name;
    private String image;
    private String share_title;
    private String share_content;
    private String share_pic;

    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    public String getShare_title() {
        return share_title;
    }

    public String getShare_content() {
        return share_content;
    }

    public String getShare_pic() {
        return share_pic;
    }
}
