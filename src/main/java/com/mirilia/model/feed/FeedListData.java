/*
 * Holds one page of list results: comments, feeds or praises, a page count, and a parallel list of
 * ContentRecord entries.
 */
package com.mirilia.model.feed;

import com.mirilia.model.ContentRecord;

import java.io.Serializable;
import java.util.List;

/** 评论、动态、点赞的列表结果 */
public class FeedListData implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Has a setter but no getter in this class.
     */
    private int pageCount;
    private List<Comment> comments;
    private List<Feed> feeds;
    private List<Praise> praises;
    /** the comment authors, one per comment in the same order */
    private List<ContentRecord> extras;

    /**
     * 同 getFeeds()
     */
    public List<Feed> getFeedList() {
        return feeds;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    public List<Comment> getComments() {
        return comments;
    }

    public void setComments(List<Comment> comments) {
        this.comments = comments;
    }

    public List<Feed> getFeeds() {
        return feeds;
    }

    public void setFeeds(List<Feed> feeds) {
        this.feeds = feeds;
    }

    public List<Praise> getPraises() {
        return praises;
    }

    public void setPraises(List<Praise> praises) {
        this.praises = praises;
    }

    public void setExtras(List<ContentRecord> extras) {
        this.extras = extras;
    }
}
