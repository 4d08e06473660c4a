package com.facebook;

/**
 * Stand-in for the Facebook SDK's AccessToken (not served). Nobody signs in through the stand-in,
 * so there is never a current token.
 */
public final class AccessToken {

    private final String token;
    private final String userId;

    public AccessToken(String token, String userId) {
        this.token = token;
        this.userId = userId;
    }

    public static AccessToken getCurrentAccessToken() {
        return null;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }
}
