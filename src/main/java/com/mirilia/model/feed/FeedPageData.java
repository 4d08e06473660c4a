/*
 * Holds one page of the nearby view: its index, a type, two user profiles, the feeds on the page
 * and the ads shown with them.
 */
package com.mirilia.model.feed;

import com.mirilia.model.ad.ADBase;
import com.mirilia.model.contacts.UserProfile;

import java.io.Serializable;
import java.util.List;

/** 附近页的一页：用户资料、动态与广告 */
public class FeedPageData implements Serializable {
    private static final long serialVersionUID = 1L;

    private int pageIndex;
    private int type;
    /**
     * owner and profile are set and read separately, and neither setter fills the other.
     */
    private UserProfile owner;
    private UserProfile profile;
    /**
     * Can be read through getFeeds but has no setter here, so it stays null unless assigned
     * elsewhere in this class.
     */
    private List<Feed> feeds;
    private List<ADBase> ads;

    public int getPageIndex() {
        return pageIndex;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public void setType(int type) {
        this.type = type;
    }

    public UserProfile getOwner() {
        return owner;
    }

    public void setOwner(UserProfile owner) {
        this.owner = owner;
    }

    public UserProfile getProfile() {
        return profile;
    }

    public void setProfile(UserProfile profile) {
        this.profile = profile;
    }

    public List<Feed> getFeeds() {
        return feeds;
    }

    public List<ADBase> getAds() {
        return ads;
    }

    public void setAds(List<ADBase> ads) {
        this.ads = ads;
    }
}
