package com.mirilia.model.feed;

import java.io.Serializable;

/**
 * One picture of a feed; name is the address of its full-size image.
 */
public class FeedMeta implements Serializable {
    private static final long serialVersionUID = 1L;

    private String name;

    public String getName() {
        return name;
    }
}
