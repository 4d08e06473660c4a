/*
 * Holds the descriptive fields of one shared movie as strings, plus its year and enrolment count.
 * getMovieName returns name, and getPicBig returns cover.
 */
package com.mirilia.model.feed;

import java.io.Serializable;

/** 分享的电影 */
public class Movie implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Read through both getName() and getMovieName().
     */
    private String name;
    private String director;
    private String actors;
    private String genre;
    private String region;
    /**
     * Has a getter but no setter here.
     */
    private String language;
    private String releaseDate;
    /**
     * poster and cover are separate fields. getPoster reads poster, while getPicBig reads cover,
     * so setting one leaves the other unchanged.
     */
    private String poster;
    private String summary;
    private String url;
    private String trailer;
    private String message;
    private String cover;
    private String duration;
    /**
     * Stored as an int, while releaseDate and duration are free-form strings.
     */
    private int year;
    private int enrollCount;

    /**
     * 同 getName()
     */
    public String getMovieName() {
        return name;
    }

    /**
     * 海报大图
     */
    public String getPicBig() {
        return cover;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDirector() {
        return director;
    }

    public void setDirector(String director) {
        this.director = director;
    }

    public String getActors() {
        return actors;
    }

    public void setActors(String actors) {
        this.actors = actors;
    }

    public String getGenre() {
        return genre;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getLanguage() {
        return language;
    }

    public String getReleaseDate() {
        return releaseDate;
    }

    public void setReleaseDate(String releaseDate) {
        this.releaseDate = releaseDate;
    }

    public String getPoster() {
        return poster;
    }

    public String getSummary() {
        return summary;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTrailer() {
        return trailer;
    }

    public void setTrailer(String trailer) {
        this.trailer = trailer;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * This setter is what getPicBig returns.
     */
    public void setCover(String cover) {
        this.cover = cover;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setYear(int year) {
        this.year = year;
    }

    /**
     * Has no getter in this class.
     */
    public void setEnrollCount(int enrollCount) {
        this.enrollCount = enrollCount;
    }
}
