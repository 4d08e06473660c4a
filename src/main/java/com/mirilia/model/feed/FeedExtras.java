package com.mirilia.model.feed;

import com.mirilia.model.shop.MainBusiness;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Nearby feeds with what comes with them (GETAROUNDFEEDS with GETPOPULARTAGS, GETADVBUSINESS and
 * GETHOTTOPICS): the cursor of the next page (title), the feeds, the popular tags, the advertised
 * businesses and the hot topics.
 */
public class FeedExtras implements Serializable {
    private static final long serialVersionUID = 1L;

    private String title;
    private List<Feed> feeds;
    private ArrayList<TagBean> tags;
    private MainBusiness business;
    private ArrayList<FeedLabel> labels;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<Feed> getFeeds() {
        return feeds;
    }

    public void setFeeds(List<Feed> feeds) {
        this.feeds = feeds;
    }

    public ArrayList<TagBean> getTags() {
        return tags;
    }

    public void setTags(ArrayList<TagBean> tags) {
        this.tags = tags;
    }

    public MainBusiness getBusiness() {
        return business;
    }

    public void setBusiness(MainBusiness business) {
        this.business = business;
    }

    public void setLabels(ArrayList<FeedLabel> labels) {
        this.labels = labels;
    }
}
