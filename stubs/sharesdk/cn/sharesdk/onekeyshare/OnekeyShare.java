package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

/**
 * Stand-in for ShareSDK's one-key share (OnekeyShare, not served). It shares nothing: no share
 * platform is installed here. show() reports, on the main thread, onError for the platform that was
 * set ("not installed"), or onCancel when none was set (the platform list closed with no choice).
 */
public class OnekeyShare {

    private static final int ACTION_SHARE = 9;

    private String platform;
    private String title;
    private String text;
    private String url;
    private String imageUrl;
    private boolean ssoDisabled;
    private PlatformActionListener callback;

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setCallback(PlatformActionListener callback) {
        this.callback = callback;
    }

    public void disableSSOWhenAuthorize() {
        this.ssoDisabled = true;
    }

    public void show(Context context) {
        Log.d("OnekeyShare", "not shared (no share platform installed): " + platform + ", " + title + ", "
                + text + ", " + url + ", " + imageUrl + ", sso disabled " + ssoDisabled);
        final PlatformActionListener listener = callback;
        if (listener == null) {
            return;
        }
        final String name = platform;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (name == null) {
                    listener.onCancel(new Platform(""), ACTION_SHARE);
                } else {
                    listener.onError(new Platform(name), ACTION_SHARE,
                            new IllegalStateException(name + " is not installed"));
                }
            }
        });
    }
}
