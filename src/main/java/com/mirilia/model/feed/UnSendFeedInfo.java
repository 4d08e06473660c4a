/*
 * Bundles a pending feed with its send parameters: a type and numeric ids, a check code, the files
 * to upload and optional music, book and movie details.
 */
package com.mirilia.model.feed;

import java.io.Serializable;
import java.util.List;

/** 待发送的动态 */
public class UnSendFeedInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Java serialization also writes every non-null object these fields reference, so each of
     * those types must itself be Serializable or writing fails with NotSerializableException.
     */
    private Feed feed;
    private String feedType;
    private int businessId;
    private int pfType;
    private int checkCode;
    /**
     * setUploadFileInfoList keeps the list it is given, not a copy, so later changes to that list
     * show up here.
     */
    private List<UploadFileInfo> uploadFileInfoList;
    /**
     * Like feedType, these three have getters but no setter in this class, so they stay null
     * unless filled by other means.
     */
    private BaiduMusicDetail baiduMusicDetail;
    private Book book;
    private Movie movie;

    public Feed getFeed() {
        return feed;
    }

    public void setFeed(Feed feed) {
        this.feed = feed;
    }

    public String getFeedType() {
        return feedType;
    }

    public int getBusinessId() {
        return businessId;
    }

    public void setBusinessId(int businessId) {
        this.businessId = businessId;
    }

    public int getPfType() {
        return pfType;
    }

    public void setPfType(int pfType) {
        this.pfType = pfType;
    }

    public int getCheckCode() {
        return checkCode;
    }

    public void setCheckCode(int checkCode) {
        this.checkCode = checkCode;
    }

    public List<UploadFileInfo> getUploadFileInfoList() {
        return uploadFileInfoList;
    }

    public void setUploadFileInfoList(List<UploadFileInfo> uploadFileInfoList) {
        this.uploadFileInfoList = uploadFileInfoList;
    }

    public BaiduMusicDetail getBaiduMusicDetail() {
        return baiduMusicDetail;
    }

    public Book getBook() {
        return book;
    }

    public Movie getMovie() {
        return movie;
    }
}
