/*
 * Holds one community topic: its id, title, description, creator name, follower and post counts,
 * and a list of image addresses. Every field is set and read through plain accessors, except
 * followCount, which is write-only here.
 */
package com.mirilia.model.feed;

import java.io.Serializable;
import java.util.ArrayList;

/** 社区话题 */
public class CommunityTopic implements Serializable {
    private static final long serialVersionUID = 1L;

    private int topicId;
    private String title;
    private String description;
    private String creatorName;
    private int followCount;
    private int postCount;
    /**
     * The setter keeps the caller's own list and the getter hands out that same list, so an edit
     * made through either reference changes the topic. The field is null until setImageUrls is
     * called.
     */
    private ArrayList<String> imageUrls;

    public int getTopicId() {
        return topicId;
    }

    public void setTopicId(int topicId) {
        this.topicId = topicId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCreatorName() {
        return creatorName;
    }

    public void setCreatorName(String creatorName) {
        this.creatorName = creatorName;
    }

    public void setFollowCount(int followCount) {
        this.followCount = followCount;
    }

    public int getPostCount() {
        return postCount;
    }

    public void setPostCount(int postCount) {
        this.postCount = postCount;
    }

    public ArrayList<String> getImageUrls() {
        return imageUrls;
    }

    /**
     * A null argument is stored as is, and getImageUrls then returns null.
     */
    public void setImageUrls(ArrayList<String> imageUrls) {
        this.imageUrls = imageUrls;
    }
}
