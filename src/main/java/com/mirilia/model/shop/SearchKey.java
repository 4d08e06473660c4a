package com.mirilia.model.shop;

import java.io.Serializable;

/**
 * One row of the business search suggestions: tag 1 is a group title, tags 2 to 7 tell which list
 * the entry came from (7 holds a Business, the others a name), t is the entry itself.
 */
public class SearchKey<T> implements Serializable {
    private static final long serialVersionUID = 1L;

    private int tag;
    private T t;

    public int getTag() {
        return tag;
    }

    public void setTag(int tag) {
        this.tag = tag;
    }

    public T getT() {
        return t;
    }

    public void setT(T t) {
        this.t = t;
    }
}
