/*
 * Serializable holder for a feed that has not been sent yet: a status, a send count and the feed
 * info.
 */
package com.mirilia.provider;

import com.mirilia.model.feed.UnSendFeedInfo;

import java.io.Serializable;

public class DBUnSendFeedInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	private int status;
	private int sendCount;
	private UnSendFeedInfo info;

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
	
	public UnSendFeedInfo getInfo() {
		return this.info;
	}

	public void setInfo(UnSendFeedInfo info) {
		this.info = info;
	}
	
	public int getSendCount() {
		return sendCount;
	}

	public void setSendCount(int sendCount) {
		this.sendCount = sendCount;
	}

	/**
	 * sendCount is not a parameter, so it starts at 0 and must be raised with setSendCount.
	 */
	public DBUnSendFeedInfo(int status, UnSendFeedInfo info) {
		this.status = status;
		this.info = info;
	}

}
