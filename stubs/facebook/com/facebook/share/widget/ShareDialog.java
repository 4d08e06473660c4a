package com.facebook.share.widget;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

/**
 * Stand-in for the Facebook SDK's ShareDialog (not served). No Facebook app or account is here:
 * canShow answers false, and a share that is shown anyway reports onCancel on the main thread,
 * posting nothing.
 */
public class ShareDialog {

    private final Activity activity;
    private CallbackManager callbackManager;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    public static boolean canShow(Class<?> contentType) {
        return false;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        ((CallbackManagerImpl) callbackManager).register(CallbackManagerImpl.REQUEST_SHARE, callback);
        this.callbackManager = callbackManager;
    }

    public void show(ShareLinkContent content) {
        Log.d("ShareDialog", "not shared from " + activity.getLocalClassName() + ": " + content);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callbackManager != null) {
                    callbackManager.onActivityResult(CallbackManagerImpl.REQUEST_SHARE, Activity.RESULT_CANCELED, null);
                }
            }
        });
    }
}
