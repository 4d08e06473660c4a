/*
 * Holds one reaction to a feed post: the feed and user ids, the expression, type and status, the
 * reacting user's display data and a change time.
 */
package com.mirilia.model.feed;

import java.io.Serializable;

/** 点赞（表情） */
public class Praise implements Serializable {
    /**
     * Fixed version id, so adding fields does not by itself make older serialized copies
     * unreadable.
     */
    private static final long serialVersionUID = 1L;

    private int praiseId;
    private long feedId;
    private int uid;
    private int expressionId;
    private int type;
    private int status;
    private String nickname;
    private String headPic;
    private String picUrl;
    private long changeTime;

    public void setPraiseId(int praiseId) {
        this.praiseId = praiseId;
    }

    public long getFeedId() {
        return feedId;
    }

    public void setFeedId(long feedId) {
        this.feedId = feedId;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public int getExpressionId() {
        return expressionId;
    }

    public void setExpressionId(int expressionId) {
        this.expressionId = expressionId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getStatus() {
        return status;
    }

    /** The reacting user's sex, as setType stores it */
    public int getGender() {
        // Returns the same field that getType returns, so setType also sets what this method gives
        // back.
        return type;
    }

    public String getNickname() {
        return nickname;
    }

    public String getHeadPic() {
        return headPic;
    }

    public void setHeadPic(String headPic) {
        this.headPic = headPic;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    /** The reacting user's display name (read by getNickname) */
    public void setExtra(String extra) {
        // Writes the nickname field, which has no setter of its own, so this is the only method
        // here that gives getNickname a value.
        this.nickname = extra;
    }

    public void setChangeTime(long changeTime) {
        this.changeTime = changeTime;
    }
}
