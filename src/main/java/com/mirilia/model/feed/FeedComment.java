/*
 * Holds, for one feed id, the lists of comments and praises attached to that feed. Each list is
 * stored and returned by reference, so a caller that edits a returned list changes this object.
 */
package com.mirilia.model.feed;

import java.io.Serializable;
import java.util.List;

/** 一条动态最后的评论与点赞 */
public class FeedComment implements Serializable {
    private static final long serialVersionUID = 1L;

    private long feedId;
    private List<Comment> commentList;
    private List<Praise> praiseList;

    /**
     * feedId can be written here but no getter exposes it.
     */
    public void setFeedId(long feedId) {
        this.feedId = feedId;
    }

    public List<Comment> getCommentList() {
        return commentList;
    }

    public void setCommentList(List<Comment> commentList) {
        this.commentList = commentList;
    }

    public List<Praise> getPraiseList() {
        return praiseList;
    }

    public void setPraiseList(List<Praise> praiseList) {
        this.praiseList = praiseList;
    }
}
