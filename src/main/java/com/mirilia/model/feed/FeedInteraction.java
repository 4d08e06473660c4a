/*
 * Shares one mutable record of the latest counts and reactions for a feed between screens.
 * getInstance hands every caller the same object, so whatever one screen writes, another reads.
 */
package com.mirilia.model.feed;

/** 其他页面对一条动态的最新操作（评论数、点赞数等），供列表刷新 */
public class FeedInteraction {
    private long feedId;

    /** 列表项视图的 id */
    private int status;
    private int viewId;
    private int flags;
    private int count;
    private int total;
    private int commentNum;
    private int praiseNum;
    private int praiseState;
    private FeedComment feedComment;

    /**
     * Created on the first call to getInstance and kept for the life of the class.
     */
    private static FeedInteraction instance;

    /**
     * synchronized makes the null check and the creation one step, so two threads calling at once
     * still get a single instance.
     */
    public static synchronized FeedInteraction getInstance() {
        if (instance == null) {
            instance = new FeedInteraction();
        }
        return instance;
    }
    /**
     * 同 getFeedComment()
     */
    public FeedComment getLastComment() {
        return feedComment;
    }

    public long getFeedId() {
        return feedId;
    }

    public int getStatus() {
        return status;
    }

    public int getViewId() {
        return viewId;
    }

    public int getFlags() {
        return flags;
    }

    public int getCount() {
        return count;
    }

    public int getTotal() {
        return total;
    }

    public int getCommentNum() {
        return commentNum;
    }

    public int getPraiseNum() {
        return praiseNum;
    }

    public int getPraiseState() {
        return praiseState;
    }

    public FeedComment getFeedComment() {
        return feedComment;
    }
}
