/*
 * Serializable search result for one user: relationship status, mutual friend count, avatar and
 * profile URLs, a Name and a friend flag, plus a page index and an untyped item list.
 */
package com.mirilia.model.contacts;

import java.io.Serializable;
import java.util.List;

/**
 * 联系人搜索好友
 */
public class SearchFriend implements Serializable {
	private static final long serialVersionUID = 1L;
	
	private int userId;
	// 好友关系状态
	private int status;
	// 共同好友数
	private int mutualCount;
	// 头像地址
	private String avatarUrl = "";
	// 简介地址
	private String profileUrl = "";
	//名字
	private Name name = new Name();
	//好友
	private boolean friend;
	
	private int pageIndex;
	
	/**
	 * items is a raw List, so element types are not checked at compile time and callers must cast
	 * each element they read.
	 */
	private List items ;
	
	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getMutualCount() {
		return mutualCount;
	}

	public void setMutualCount(int mutualCount) {
		this.mutualCount = mutualCount;
	}

	public String getAvatarUrl() {
		return avatarUrl;
	}

	public void setAvatarUrl(String avatarUrl) {
		this.avatarUrl = avatarUrl;
	}

	public String getProfileUrl() {
		return profileUrl;
	}

	public void setProfileUrl(String profileUrl) {
		this.profileUrl = profileUrl;
	}

	/**
	 * Starts as an empty Name, so getName().toString() gives "" until setName replaces it;
	 * setName(null) makes this return null.
	 */
	public Name getName() {
		return name;
	}

	public void setName(Name name) {
		this.name = name;
	}

	public boolean isFriend() {
		return friend;
	}

	public void setFriend(boolean friend) {
		this.friend = friend;
	}

	public int getPageIndex() {
		return pageIndex;
	}

	public void setPageIndex(int pageIndex) {
		this.pageIndex = pageIndex;
	}

	public List getItems() {
		return items;
	}

	public void setItems(List items) {
		this.items = items;
	}

}
