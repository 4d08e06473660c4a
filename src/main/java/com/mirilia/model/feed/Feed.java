/*
 * Holds one feed entry as a flat set of serializable fields, plus alias accessors that let
 * different callers use different names for the same field. sourceType stands behind getUserId,
 * setUserId(int), setUid and setNickname(int). pictureUrls stands behind seven alias methods.
 * commentCount and praiseCount are reached through the *Num methods as well as their own names,
 * and distance is read through getPrice too. A forwarded entry points to its original through
 * sourceFeed, and getSourceContact reaches into that nested feed. lastComment attaches the latest
 * reactions as a FeedComment.
 */
package com.mirilia.model.feed;

import com.mirilia.model.contacts.Contact;

import java.io.Serializable;
import java.util.List;

/** 动态（朋友圈、点评、分享的音乐/书/电影等） */
public class Feed implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Read and written through getId/setId as well as getFeedId/setFeedId. Whichever setter runs
     * last decides the value.
     */
    private long feedId;

    /** 发布者 uid */
    private int sourceType;

    /** 发布者的账号名 */
    private String sourceId;
    private String sourceName;
    private String nickname;
    private String type;
    private String title;
    private String content;
    private String tag;
    private String location;
    private String address;
    private String extraInfo;
    private String geoInfo;
    private String shareUrl;
    private String coverUrl;
    private String imageUrl;
    private String videoUrl;
    private String voiceUrl;
    private String imageNames;
    private float ratio;
    /**
     * Also returned by getPrice(), since there is no separate price field. setDistance therefore
     * changes both readings.
     */
    private float distance;
    private long startTime;
    private long endTime;
    private long publishTime;
    private long createTime;
    private int sortOrder;
    private int priority;
    private int position;
    private int cityId;
    private int statusCode;
    private int visibility;
    private int feedType;
    private int viewCount;
    /**
     * Shared by getPraiseNum/setPraiseNum and getPraiseCount/setPraiseCount.
     */
    private int praiseCount;
    /**
     * Written by setCommentCount and setCommentNum, and read only through getCommentNum.
     */
    private int commentCount;
    private int likeCount;
    private int praiseState;
    private boolean pinned;
    private boolean favorite;
    private boolean deleted;
    /**
     * One list stands behind getPictureUrls and all the picture, image and photo aliases. Each
     * setter stores the caller's list itself, so later changes to that list show through every
     * getter.
     */
    private List<String> pictureUrls;
    private Contact contact;
    /**
     * Is itself a Feed, so forwards can nest more than one level, and serializing this feed writes
     * the whole chain. It is null when the entry is not a forward.
     */
    private Feed sourceFeed;
    private FeedComment lastComment;

    /**
     * 同 getFeedId()
     */
    public long getId() {
        return feedId;
    }

    /**
     * Writes the same field as setFeedId(long).
     */
    public void setId(long id) {
        this.feedId = id;
    }

    /**
     * 发布者 uid：同 getSourceType()
     */
    public int getUserId() {
        return sourceType;
    }

    /**
     * This overload is chosen by argument type: setUserId(5) sets sourceType to 5, while
     * setUserId("5") calls the String overload below, which sets sourceId instead.
     */
    public void setUserId(int userId) {
        this.sourceType = userId;
    }

    /**
     * Same effect as setUserId(int) and setSourceType(int).
     */
    public void setUid(int uid) {
        this.sourceType = uid;
    }

    /**
     * 以 uid 设置发布者：同 setUid(int)
     */
    public void setNickname(int uid) {
        // An int argument never touches the nickname field. Only setNickname(String) writes
        // nickname.
        this.sourceType = uid;
    }

    /**
     * 发布者账号名：同 setSourceId(String)
     */
    public void setUserId(String userId) {
        this.sourceId = userId;
    }

    /**
     * 图片列表的其他名字：都读写 pictureUrls
     */
    public void setPictureList(List<String> pictureList) {
        this.pictureUrls = pictureList;
    }

    public List<String> getImageList() {
        return pictureUrls;
    }

    public void setImageList(List<String> imageList) {
        this.pictureUrls = imageList;
    }

    public void setImages(List<String> images) {
        this.pictureUrls = images;
    }

    public void setPhotoList(List<String> photoList) {
        this.pictureUrls = photoList;
    }

    public List<String> getPictures() {
        return pictureUrls;
    }

    /**
     * Returns the whole picture list, the same object as getPictureUrls(), not a single entry.
     */
    public List<String> getPicture() {
        return pictureUrls;
    }

    /**
     * Also returns the full pictureUrls list, unchanged.
     */
    public List<String> getThumbnail() {
        return pictureUrls;
    }

    /**
     * 转发的原动态：同 getSourceFeed()
     */
    public Feed getForwardFeed() {
        return sourceFeed;
    }

    /**
     * 原动态发布者
     */
    public Contact getSourceContact() {
        // Returns null when this entry has no source feed. Otherwise it returns that feed's
        // contact, which may itself be null, so callers must check both cases.
        return sourceFeed == null ? null : sourceFeed.getContact();
    }

    /**
     * The only reader of commentCount.
     */
    public int getCommentNum() {
        return commentCount;
    }

    public int getPraiseNum() {
        return praiseCount;
    }

    public void setCommentNum(int commentNum) {
        this.commentCount = commentNum;
    }

    public void setPraiseNum(int praiseNum) {
        this.praiseCount = praiseNum;
    }

    /**
     * 商品动态中距离字段的读法：同 getDistance()
     */
    public float getPrice() {
        // Has no price field of its own. If setDistance(2.5f) was called, this returns 2.5f.
        return distance;
    }

    public long getFeedId() {
        return feedId;
    }

    public void setFeedId(long feedId) {
        this.feedId = feedId;
    }

    public int getSourceType() {
        return sourceType;
    }

    /**
     * The same field that getUserId, setUid and setNickname(int) use, so it holds the publisher's
     * uid.
     */
    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    public String getSourceId() {
        return sourceId;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    public String getSourceName() {
        return sourceName;
    }

    public void setSourceName(String sourceName) {
        this.sourceName = sourceName;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public void setGeoInfo(String geoInfo) {
        this.geoInfo = geoInfo;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getVoiceUrl() {
        return voiceUrl;
    }

    public void setVoiceUrl(String voiceUrl) {
        this.voiceUrl = voiceUrl;
    }

    /**
     * A single String kept apart from pictureUrls. Setting one does not fill the other.
     */
    public void setImageNames(String imageNames) {
        this.imageNames = imageNames;
    }

    public float getRatio() {
        return ratio;
    }

    public void setRatio(float ratio) {
        this.ratio = ratio;
    }

    public float getDistance() {
        return distance;
    }

    public void setDistance(float distance) {
        this.distance = distance;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public long getPublishTime() {
        return publishTime;
    }

    public void setPublishTime(long publishTime) {
        this.publishTime = publishTime;
    }

    /**
     * Kept separately from publishTime and startTime; none of the three setters changes another.
     */
    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getCityId() {
        return cityId;
    }

    public void setCityId(int cityId) {
        this.cityId = cityId;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public int getVisibility() {
        return visibility;
    }

    public void setVisibility(int visibility) {
        this.visibility = visibility;
    }

    public int getFeedType() {
        return feedType;
    }

    public void setFeedType(int feedType) {
        this.feedType = feedType;
    }

    public int getViewCount() {
        return viewCount;
    }

    public void setViewCount(int viewCount) {
        this.viewCount = viewCount;
    }

    public int getPraiseCount() {
        return praiseCount;
    }

    /**
     * Overwrites any value written earlier through setPraiseNum, since both target praiseCount.
     */
    public void setPraiseCount(int praiseCount) {
        this.praiseCount = praiseCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public void setPraiseState(int praiseState) {
        this.praiseState = praiseState;
    }

    public boolean isPinned() {
        return pinned;
    }

    public void setPinned(boolean pinned) {
        this.pinned = pinned;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public List<String> getPictureUrls() {
        return pictureUrls;
    }

    /**
     * Replaces the list that every picture alias reads.
     */
    public void setPictureUrls(List<String> pictureUrls) {
        this.pictureUrls = pictureUrls;
    }

    public Contact getContact() {
        return contact;
    }

    /**
     * When this feed is another feed's sourceFeed, the other feed's getSourceContact returns this
     * contact.
     */
    public void setContact(Contact contact) {
        this.contact = contact;
    }

    public Feed getSourceFeed() {
        return sourceFeed;
    }

    /**
     * Passing null turns the entry back into a non-forward, and getSourceContact then returns
     * null.
     */
    public void setSourceFeed(Feed sourceFeed) {
        this.sourceFeed = sourceFeed;
    }

    public FeedComment getLastComment() {
        return lastComment;
    }

    /**
     * A FeedComment carries both the comment list and the praise list for the entry.
     */
    public void setLastComment(FeedComment lastComment) {
        this.lastComment = lastComment;
    }
}
