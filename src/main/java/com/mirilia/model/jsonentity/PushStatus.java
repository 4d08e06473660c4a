/*
 * Holds two push outcome ints; headPicStatus can be set and read, while pushFeedResult can only be
 * set.
 */
package com.mirilia.model.jsonentity;

import java.io.Serializable;

/** 推送结果 */
public class PushStatus implements Serializable {
    private static final long serialVersionUID = 1L;

    private int headPicStatus;
    private int pushFeedResult;

    public int getHeadPicStatus() {
        return headPicStatus;
    }

    public void setHeadPicStatus(int headPicStatus) {
        this.headPicStatus = headPicStatus;
    }

    public void setPushFeedResult(int pushFeedResult) {
        this.pushFeedResult = pushFeedResult;
    }
}
