package com.mirilia.views.activity;

/**
 * A screen that sent the user to sign in (LoginManager2.startLogin) and wants to continue once
 * the sign-in succeeded.
 */
public interface LoginCallback {
    void loginSuccess(boolean success);
}
