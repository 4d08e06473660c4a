/*
 * Tallies network image loads from Universal Image Loader callbacks into the static report state
 * in LogReporter. onLoadingStarted checks the disk cache and stamps loadStartTime only for images
 * not cached there. The failed and complete callbacks change LogReporter.currentDetail and
 * detailList only while that stamp is nonzero, and a cancel clears it.
 */
package com.mirilia.utils.log;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.mirilia.utils.text.StringUtils;

import java.io.File;
import java.util.ArrayList;

public class ImageLoadLogger extends com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener {

    /**
     * Zero marks a cached, cancelled or unstarted load, which the later callbacks do not count.
     */
    private long loadStartTime = 0;
    private int uid;

    public ImageLoadLogger(int uid) {
        this.uid = uid;
        this.loadStartTime = 0;
    }

    @Override
    public void onLoadingStarted(String imageUri, View view) {
        super.onLoadingStarted(imageUri, view);
        // An empty URI leaves loadStartTime and the report untouched.
        if (StringUtils.isEmpty((CharSequence) imageUri)) {
            return;
        }
        File file = ImageLoader.getInstance().getDiskCache().get(imageUri);
        if (file == null || !file.exists()) {
            loadStartTime = System.currentTimeMillis();
            // A new aggregate with actid 78 and zeroed counters replaces only a missing one or one
            // whose uid is 0 or less; otherwise this load adds to the existing one.
            if (LogReporter.currentDetail == null || LogReporter.currentDetail.getUid() <= 0) {
                LogObj.LogDetail detail = new LogObj.LogDetail();
                detail.setActid(78);
                detail.setUid(uid);
                detail.setStm(loadStartTime);
                detail.setNum(0);
                detail.setFailnum(0);
                detail.setElapsed(0);
                detail.setSpeed(0f);
                detail.setSize(0);
                detail.setStartTime(0);
                LogReporter.currentDetail = detail;
            }
        } else {
            loadStartTime = 0;
        }
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        super.onLoadingFailed(imageUri, view, failReason);
        if (loadStartTime != 0) {
            LogReporter.currentDetail.setNum(LogReporter.currentDetail.getNum() + 1);
            LogReporter.currentDetail.setFailnum(LogReporter.currentDetail.getFailnum() + 1);
        }
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        super.onLoadingComplete(imageUri, view, loadedImage);
        if (loadStartTime != 0) {
            File file = ImageLoader.getInstance().getDiskCache().get(imageUri);
            // A success counts only when the disk cache now holds a non-empty file, whose length
            // is added to the running size: for example, size 2048 plus a 1024-byte file becomes
            // 3072.
            if (file != null && file.length() > 0) {
                int num = LogReporter.currentDetail.getNum() + 1;
                LogReporter.currentDetail.setNum(num);
                long finishLoad = System.currentTimeMillis();
                LogReporter.currentDetail.setEtm(finishLoad);
                long oldLength = LogReporter.currentDetail.getSize();
                long newLength = oldLength + file.length();
                LogReporter.currentDetail.setSize(newLength);


                if (LogReporter.detailList == null) {
                    LogReporter.detailList = new ArrayList<>();
                }
                // Each counted load also gets its own detail holding just its start and end times;
                // its num stays at the default of 1.
                LogObj.LogDetail detail = new LogObj.LogDetail();
                detail.setStm(loadStartTime);
                detail.setEtm(finishLoad);
                LogReporter.detailList.add(detail);
            }
        }
    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {
        super.onLoadingCancelled(imageUri, view);
        // Zeroing makes a later failure or completion on this listener count nothing.
        loadStartTime = 0;
    }
}
