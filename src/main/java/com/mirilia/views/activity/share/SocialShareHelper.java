/*
 * Static helpers for sharing a link to Facebook or WhatsApp and for checking whether WhatsApp is
 * installed. They keep no state, and each call takes what it needs as arguments, including the
 * caller's Facebook ShareDialog.
 */
package com.mirilia.views.activity.share;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.text.TextUtils;

import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.mirilia.utils.log.LogHelper;

public class SocialShareHelper {
    private static final String TAG = SocialShareHelper.class.getSimpleName();

    /**
     * Builds a link share with an empty description and quote, and shows it through the given
     * dialog only when ShareDialog.canShow reports that link content can be shared. A null context
     * returns before any content is built.
     */
    public static void shareToFacebook(Context context, String title, String pageUrl, String imageUrl, ShareDialog shareDialog) {
        LogHelper.logDebug(TAG, "openFacebookShare():" + title + ", ," + pageUrl + ", " + imageUrl);
        if (context == null) {
            return;
        }

        // Uri.parse is applied to both pageUrl and imageUrl, so neither may be null.
        ShareLinkContent content = new ShareLinkContent.Builder()
                .setContentUrl(Uri.parse(pageUrl))
                .setContentTitle(title)
                .setContentDescription("")
                .setImageUrl(Uri.parse(imageUrl))
                .setQuote("")
                .build();
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            shareDialog.show(content);
        }


    }

    /**
     * getPackageInfo throws when the package is absent, so any exception counts as not installed
     * and is logged. A null context also gives false.
     */
    public static boolean isWhatsAppInstalled(Context context) {
        if (context == null) {
            return false;
        }
        Boolean installed = false;
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo("com.whatsapp", 0);
            installed = info != null;
        } catch (Exception e) {
            installed = false;
            LogHelper.logError(TAG, e.toString());
        }
        return installed;
    }

    public static void shareToWhatsApp(Context context, String title, String pageUrl, String imageUrl) {
        LogHelper.logDebug(TAG, "openWhatsAppShare():" + title + ", ," + pageUrl + ", " + imageUrl);
        Intent waIntent = new Intent();
        waIntent.setAction(Intent.ACTION_SEND);
        if (!TextUtils.isEmpty(imageUrl)) {
        }
        waIntent.putExtra(Intent.EXTRA_TEXT, title + " \n " + pageUrl);
        waIntent.setType("text/plain");
        waIntent.setPackage("com.whatsapp");
        context.startActivity(waIntent);
    }
}
