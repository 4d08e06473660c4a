/*
 * Plain holder for a shop page: a follow count and follow flag, a share link, a start value and a
 * list of ProductListBean entries, read and written only through getters and setters with no
 * checks.
 */
package com.mirilia.model.mall;

import java.util.List;

public class ShopBean {

    private int follow_count;
    private int is_follow;
    private String share_url;
    private int start;
    private List<ProductListBean> mlist;

    public int getFollow_count() {
        return follow_count;
    }

    public void setFollow_count(int follow_count) {
        this.follow_count = follow_count;
    }

    public int getStart() {
        return start;
    }

    public void setStart(int start) {
        this.start = start;
    }

    public int getIs_follow() {
        return is_follow;
    }

    public void setIs_follow(int is_follow) {
        this.is_follow = is_follow;
    }

    public String getShare_url() {
        return share_url;
    }

    public void setShare_url(String share_url) {
        this.share_url = share_url;
    }

    /**
     * Returns the stored list itself, so a caller that edits it changes this bean; it is null
     * until setMlist is called.
     */
    public List<ProductListBean> getMlist() {
        return mlist;
    }

    public void setMlist(List<ProductListBean> mlist) {
        this.mlist = mlist;
    }

}
