/*
 * Holds three strings for one saved picture, filled either through the three-argument constructor
 * or through the setters.
 */
package com.mirilia.model.feed;

import java.io.Serializable;

/** 保存过的图片：author 为 uid，date 为文件名，text 为日期 */
public class FeedDateInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private String author;
    private String date;
    private String text;

    public FeedDateInfo() {
    }

    /**
     * The arguments go in the order author, date, text. Swapping two of them would store each
     * string in the wrong field with no error, since all are Strings.
     */
    public FeedDateInfo(String author, String date, String text) {
        this.author = author;
        this.date = date;
        this.text = text;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
