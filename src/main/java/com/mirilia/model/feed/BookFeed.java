package com.mirilia.model.feed;


/**
 * A user's book (GETBOOKHISTORY data entry) with the user fields of FeedBase.
 */
public class BookFeed extends FeedBase {
    private static final long serialVersionUID = 1L;

    private Book book;

    public void setBook(Book book) {
        this.book = book;
    }
}
