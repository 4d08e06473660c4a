/*
 * Serializable record of one token grant for a user on a platform: access and refresh tokens,
 * scope, token type, and three time values held as longs.
 */
package com.mirilia.model.contacts;

/**
 * 联系人网络帐号
 */
public class Oauth implements java.io.Serializable {
	private static final long serialVersionUID = 1L;
	private long userId;
	private int platform;
	private long createTime;
	private String accessToken;
	private String refreshToken;
	/**
	 * expiresAt and issuedAt are plain longs with no unit fixed by this class, so compare them
	 * only with values from the same source.
	 */
	private long expiresAt;
	private long issuedAt;
	private String scope;
	private String tokenType;

	/**
	 * This is the only constructor, and it requires every field. Several arguments are adjacent
	 * longs (createTime, then expiresAt and issuedAt) or adjacent strings, so swapped arguments
	 * still compile; check the order at call sites.
	 */
	public Oauth(long userId, int platform, long createTime, String accessToken, String refreshToken, long expiresAt,
			long issuedAt, String scope, String tokenType) {
		super();
		this.userId = userId;
		this.platform = platform;
		this.createTime = createTime;
		this.accessToken = accessToken;
		this.refreshToken = refreshToken;
		this.expiresAt = expiresAt;
		this.issuedAt = issuedAt;
		this.scope = scope;
		this.tokenType = tokenType;
	}

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public String getRefreshToken() {
		return refreshToken;
	}

	public void setRefreshToken(String refreshToken) {
		this.refreshToken = refreshToken;
	}

	public static long serialVersionUID() {
		return serialVersionUID;
	}

	public long getExpiresAt() {
		return expiresAt;
	}

	public void setExpiresAt(long expiresAt) {
		this.expiresAt = expiresAt;
	}

	public int getPlatform() {
		return platform;
	}

	public void setPlatform(int platform) {
		this.platform = platform;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public long getIssuedAt() {
		return issuedAt;
	}

	public void setIssuedAt(long issuedAt) {
		this.issuedAt = issuedAt;
	}

	public String getScope() {
		return scope;
	}

	public void setScope(String scope) {
		this.scope = scope;
	}

	public String getTokenType() {
		return tokenType;
	}

	public void setTokenType(String tokenType) {
		this.tokenType = tokenType;
	}

}
