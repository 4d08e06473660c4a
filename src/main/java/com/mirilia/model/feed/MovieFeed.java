package com.mirilia.model.feed;


/**
 * A user's movie (GETMOVIEHISTORY data entry) with the user fields of FeedBase.
 */
public class MovieFeed extends FeedBase {
    private static final long serialVersionUID = 1L;

    private Movie movie;

    public void setMovie(Movie movie) {
        this.movie = movie;
    }
}
