/*
 * Serializable holder for a feed entry's id, message and time, all kept as unparsed strings.
 */
package com.mirilia.model.contacts;

import java.io.Serializable;

public class LastFeed  implements Serializable {
	private static final long serialVersionUID = 1L;
	
	/**
	 * Package-private fields, so other classes in this package can bypass the accessors.
	 */
	String feedId;
	String feedMessage;
	String feedTime;
	
	public String getFeedId() {
		return feedId;
	}
	public void setFeedId(String feedId) {
		this.feedId = feedId;
	}
	public String getFeedMessage() {
		return feedMessage;
	}
	public void setFeedMessage(String feedMessage) {
		this.feedMessage = feedMessage;
	}
	public String getFeedTime() {
		return feedTime;
	}
	public void setFeedTime(String feedTime) {
		this.feedTime = feedTime;
	}
	
}
