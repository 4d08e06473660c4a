/*
 * Serializable bundle of an account id, an access token, a nickname, an avatar URL and a
 * FacebookInfo, together with a session id.
 */
package com.mirilia.model.contacts;

import java.io.Serializable;

public class RegisterFacebookInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	
	/**
	 * sessionId is not a constructor argument; it stays null until setSessionId is called.
	 */
	private String sessionId;
	//账号Id
	private String accountId;
	//accessToken
	private String accessToken;
	//别名
	private String nickname;
	//图像
	private String avatarUrl;
	//facebook信息
	private FacebookInfo facebookInfo;

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public RegisterFacebookInfo() {
		super();
	}

	/**
	 * Stores the given FacebookInfo reference, not a copy, so changes made to it after
	 * construction are visible here.
	 */
	public RegisterFacebookInfo(String accountId, String accessToken,
			String nickname, String avatarUrl, FacebookInfo facebookInfo) {
		super();
		this.accountId = accountId;
		this.accessToken = accessToken;
		this.nickname = nickname;
		this.avatarUrl = avatarUrl;
		this.facebookInfo = facebookInfo;
	}


	/**
	 * Returns null for an instance made with the no-argument constructor until setFacebookInfo is
	 * called.
	 */
	public FacebookInfo getFacebookInfo() {
		return facebookInfo;
	}

	public void setFacebookInfo(FacebookInfo facebookInfo) {
		this.facebookInfo = facebookInfo;
	}

	public String getAccountId() {
		return accountId;
	}

	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getAvatarUrl() {
		return avatarUrl;
	}

	public void setAvatarUrl(String avatarUrl) {
		this.avatarUrl = avatarUrl;
	}

	public static long getSerialversionuid() {
		return serialVersionUID;
	}
}
