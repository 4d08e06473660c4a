/*
 * Holds a key that pairs a user id with a feed id. The two-argument constructor fills both, and id
 * keeps its default of 0 because nothing in the class assigns it.
 */
package com.mirilia.model.feed;

import java.io.Serializable;

/** 陌生人动态的键 */
public class CommentKey implements Serializable {
    private static final long serialVersionUID = 1L;

    private long id;
    private int uid;
    private long feedId;

    /**
     * Leaves all three fields at 0. Only feedId can be filled in afterwards through a setter.
     */
    public CommentKey() {
    }

    public CommentKey(int uid, long feedId) {
        this.uid = uid;
        this.feedId = feedId;
    }

    public long getId() {
        return id;
    }

    public int getUid() {
        return uid;
    }

    public long getFeedId() {
        return feedId;
    }

    /**
     * feedId is the only field with a setter, so uid can be set only through the constructor.
     */
    public void setFeedId(long feedId) {
        this.feedId = feedId;
    }
}
