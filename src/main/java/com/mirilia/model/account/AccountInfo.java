package com.mirilia.model.account;

import java.io.Serializable;

/**
 * A signed-in account's tokens and avatar: the access and refresh token and the avatar URL.
 */
public class AccountInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private String accessToken;
    private String refreshToken;
    private String avatarUrl;

    /** The debug log list keeps a file this way: its name, its date and its path (DebugLogAdapter) */
    public AccountInfo(String accessToken, String refreshToken, String avatarUrl) {
        this.accessToken = accessToken;
        this.refreshToken = refreshToken;
        this.avatarUrl = avatarUrl;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }
}
