package com.facebook.internal;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Facebook SDK's CallbackManager implementation (not served). Sign-in and share
 * register their callback under a request code. No Facebook screen exists here, so a result never
 * carries a user or a post: RESULT_CANCELED reports onCancel, any other result onError.
 */
public class CallbackManagerImpl implements CallbackManager {

    public static final int REQUEST_LOGIN = 0xface;
    public static final int REQUEST_SHARE = 0xface + 1;

    private final Map<Integer, FacebookCallback<?>> callbacks = new HashMap<>();

    public void register(int requestCode, FacebookCallback<?> callback) {
        callbacks.put(requestCode, callback);
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        FacebookCallback<?> callback = callbacks.get(requestCode);
        if (callback == null) {
            return false;
        }
        if (resultCode == Activity.RESULT_CANCELED) {
            callback.onCancel();
        } else {
            callback.onError(new FacebookException("Facebook is not available"));
        }
        return true;
    }
}
