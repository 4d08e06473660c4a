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

    private static FeedInteraction instance;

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

    public void setFeedId(long feedId) {
        this.feedId = feedId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getViewId() {
        return viewId;
    }

    public int getFlags() {
        return flags;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getCommentNum() {
        return commentNum;
    }

    public void setCommentNum(int commentNum) {
        this.commentNum = commentNum;
    }

    public int getPraiseNum() {
        return praiseNum;
    }

    public void setPraiseNum(int praiseNum) {
        this.praiseNum = praiseNum;
    }

    public int getPraiseState() {
        return praiseState;
    }

    public void setPraiseState(int praiseState) {
        this.praiseState = praiseState;
    }

    public FeedComment getFeedComment() {
        return feedComment;
    }
}
