package com.mirilia.model.feed;

import java.io.Serializable;
import java.util.Date;

/**
 * A user enrolled for a movie (GETMOVIEENROLLUSERS data entry joined with its users entry): where
 * and when the user enrolled, the message, the number of enrolments, the movie's total (maxCount)
 * and the user's picture, gender, birth date and name.
 */
public class MovieEnrollInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private int uid;
    private double lat;
    private double lng;
    private String city;
    private String description;
    private long lastTm;
    private int enrollCount;
    private int maxCount;
    private String headPic;
    private int gender;
    private Date birthDate;
    private String finalName;

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setLastTm(long lastTm) {
        this.lastTm = lastTm;
    }

    public void setEnrollCount(int enrollCount) {
        this.enrollCount = enrollCount;
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

    public void setHeadPic(String headPic) {
        this.headPic = headPic;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public void setBirthDate(Date birthDate) {
        this.birthDate = birthDate;
    }

    public void setFinalName(String finalName) {
        this.finalName = finalName;
    }
}
