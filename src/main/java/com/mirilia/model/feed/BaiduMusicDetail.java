/*
 * Serializable record for one song: an id, a name, several link and picture strings, and int file
 * size, duration and rate. Values pass through the accessors unchanged. songName has only a
 * getter, and index, duration and type have only setters.
 */
package com.mirilia.model.feed;

import java.io.Serializable;

/** 分享的歌曲 */
public class BaiduMusicDetail implements Serializable {
    private static final long serialVersionUID = 1L;

    private int index;
    private String songId;
    private String songName;
    private String songLink;
    /**
     * lyricLink and lrcLink are separate fields with their own accessors; setting one leaves the
     * other unchanged.
     */
    private String lyricLink;
    private String lrcLink;
    /**
     * The four picture fields are independent strings; none falls back to another when it is null.
     */
    private String picSmall;
    private String picBig;
    private String picPremium;
    private String picRadio;
    /**
     * fileSize is an int, so a size above Integer.MAX_VALUE cannot be held; no unit is applied
     * here.
     */
    private int fileSize;
    /**
     * duration and rate are stored as plain ints, with no unit conversion or range check.
     */
    private int duration;
    private int rate;
    /**
     * fileFormat and type are two independent strings, both null by default.
     */
    private String fileFormat;
    private String type;

    public void setIndex(int index) {
        this.index = index;
    }

    public String getSongId() {
        return songId;
    }

    public void setSongId(String songId) {
        this.songId = songId;
    }

    public String getSongName() {
        return songName;
    }

    public String getSongLink() {
        return songLink;
    }

    public void setSongLink(String songLink) {
        this.songLink = songLink;
    }

    public String getLyricLink() {
        return lyricLink;
    }

    public void setLyricLink(String lyricLink) {
        this.lyricLink = lyricLink;
    }

    public String getLrcLink() {
        return lrcLink;
    }

    public void setLrcLink(String lrcLink) {
        this.lrcLink = lrcLink;
    }

    public String getPicSmall() {
        return picSmall;
    }

    public void setPicSmall(String picSmall) {
        this.picSmall = picSmall;
    }

    public String getPicBig() {
        return picBig;
    }

    public void setPicBig(String picBig) {
        this.picBig = picBig;
    }

    public String getPicPremium() {
        return picPremium;
    }

    public void setPicPremium(String picPremium) {
        this.picPremium = picPremium;
    }

    public String getPicRadio() {
        return picRadio;
    }

    public void setPicRadio(String picRadio) {
        this.picRadio = picRadio;
    }

    public int getFileSize() {
        return fileSize;
    }

    public void setFileSize(int fileSize) {
        this.fileSize = fileSize;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getRate() {
        return rate;
    }

    public void setRate(int rate) {
        this.rate = rate;
    }

    public String getFileFormat() {
        return fileFormat;
    }

    public void setFileFormat(String fileFormat) {
        this.fileFormat = fileFormat;
    }

    public void setType(String type) {
        this.type = type;
    }
}
