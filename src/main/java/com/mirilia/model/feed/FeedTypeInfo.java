package com.mirilia.model.feed;

import java.io.Serializable;

/**
 * The answer to a reaction (ADDPRAISE): id is the Result (1 on success), title the server's
 * Message, url the feed id and count the result_code.
 */
public class FeedTypeInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private int id;
    private String title;
    private String url;
    private int count;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
