package com.mirilia.model.feed;

import com.mirilia.model.contacts.Contact;
import java.io.Serializable;

/**
 * A feed notice ready to show: who sent it (author, with the name as source), what it says
 * (title), when (subtitle), the feed it is about and its kind (type: 0 to 5 the reaction, 6
 * comments and mentions, 7 and 8 the other notices).
 */
public class FeedInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private Contact author;
    private String source;
    private String title;
    private String subtitle;
    private Feed feed;
    private int type;

    public Contact getAuthor() {
        return author;
    }

    public void setAuthor(Contact author) {
        this.author = author;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public Feed getFeed() {
        return feed;
    }

    public void setFeed(Feed feed) {
        this.feed = feed;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
