package com.mirilia.model.jsonentity;

import com.mirilia.model.feed.BookFeed;
import java.io.Serializable;
import java.util.List;

/**
 * Book feeds (GETBOOKHISTORY): kind is 1 on success and 0 on failure, size the server's tm and
 * items the feeds.
 */
public class ImageBatch implements Serializable {
    private static final long serialVersionUID = 1L;

    private int kind;
    private int size;
    private List<BookFeed> items;

    public void setKind(int kind) {
        this.kind = kind;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public void setItems(List<BookFeed> items) {
        this.items = items;
    }
}
