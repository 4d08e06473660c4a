/*
 * One read-only entry of the purchase ticker: a name, a picture URL and text. There are no
 * setters, so the fields stay null unless they are deserialized.
 */
package com.mirilia.model.mall;

import java.io.Serializable;

/** 商品详情里轮播的购买动态 */
public class FlashBean implements Serializable {
    private static final long serialVersionUID = 1L;

    private String name;
    private String picurl;
    private String content;

    public String getName() {
        return name;
    }

    public String getPicurl() {
        return picurl;
    }

    public String getContent() {
        return content;
    }
}
