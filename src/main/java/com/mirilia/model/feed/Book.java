/*
 * Serializable book record with text fields for identity, ISBN, subtitle, author, publisher,
 * cover, link, category and update time, plus int counts, a finished flag, a starRating string and
 * a summary. getBookName reads the bookId field and getSource reads the cover field. So each of
 * those pairs always returns the same value, and setBookId or setCover changes both readings.
 */
package com.mirilia.model.feed;

import java.io.Serializable;

/** 分享的书 */
public class Book implements Serializable {
    private static final long serialVersionUID = 1L;

    private String bookId;
    private String isbn;
    private String subtitle;
    private String author;
    private String publisher;
    private String cover;
    private String url;
    private String category;
    /**
     * wordCount and chapters are ints with no check against negative values.
     */
    private int wordCount;
    /**
     * updateTime is text here, unlike the long times in Comment, so any format is kept as given.
     */
    private String updateTime;
    private int chapters;
    /**
     * finished defaults to false, so a value that was never set reads as not finished.
     */
    private boolean finished;
    /**
     * starRating and summary have getters but no setters. They stay null on a new instance, and
     * within this class only Java deserialization fills them.
     */
    private String starRating;
    private String summary;

    /**
     * 书名（解析时存在 bookId 中）
     */
    public String getBookName() {
        return bookId;
    }

    /**
     * 封面大图：同 getCover()
     */
    public String getSource() {
        return cover;
    }

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public String getIsbn() {
        return isbn;
    }

    public void setIsbn(String isbn) {
        this.isbn = isbn;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getPublisher() {
        return publisher;
    }

    public void setPublisher(String publisher) {
        this.publisher = publisher;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public int getWordCount() {
        return wordCount;
    }

    public void setWordCount(int wordCount) {
        this.wordCount = wordCount;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public int getChapters() {
        return chapters;
    }

    public void setChapters(int chapters) {
        this.chapters = chapters;
    }

    public boolean isFinished() {
        return finished;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    public String getStarRating() {
        return starRating;
    }

    public String getSummary() {
        return summary;
    }
}
