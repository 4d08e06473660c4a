/*
 * Holds a locally kept comment draft keyed by feed id. feedId is readable only and stays 0 unless
 * set by something other than this class's shown methods.
 */
package com.mirilia.model.feed;

import java.io.Serializable;

/** 本地保存的评论草稿 */
public class LocalComment implements Serializable {
    private static final long serialVersionUID = 1L;

    private long feedId;

    public long getFeedId() {
        return feedId;
    }
}
