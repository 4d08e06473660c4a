/*
 * Serializable tag with a numeric id, a display name and an icon string, each with a getter and
 * setter.
 */
package com.mirilia.model.feed;

import java.io.Serializable;

/** 标签 */
public class TagBean implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Starts at 0 until setTagId is called, so an unset tag cannot be told apart from a tag whose
     * id really is 0.
     */
    private int tagId;
    private String tagName;
    private String tagIcon;

    public int getTagId() {
        return tagId;
    }

    public void setTagId(int tagId) {
        this.tagId = tagId;
    }

    public String getTagName() {
        return tagName;
    }

    public void setTagName(String tagName) {
        this.tagName = tagName;
    }

    public String getTagIcon() {
        return tagIcon;
    }

    public void setTagIcon(String tagIcon) {
        this.tagIcon = tagIcon;
    }
}
