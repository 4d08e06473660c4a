/*
 * Uploads a picture file to an album through HttpUrlConnectionHelper.uploadFileWithFlags in the
 * background, then sends an empty message 1 on success or 0 on failure to an optional Handler.
 */
package com.mirilia.webservice.task;

import android.os.Handler;

import com.mirilia.callback.HttpUrlConnectionHelper;
import com.mirilia.utils.BackgroundTask;

public class UploadPictureThread extends BackgroundTask {
    private String picturePath;
    private String albumId;

    public UploadPictureThread(String picturePath, String albumId, Handler handler) {
        this.picturePath = picturePath;
        this.albumId = albumId;
        this.handler = handler;
    }

    @Override
    public void runWithWatchDog() {

        boolean res = HttpUrlConnectionHelper.uploadFileWithFlags(picturePath, albumId,handler,"");
        // With a null Handler the upload still runs, and its result is discarded.
        if (handler != null && res) {
            handler.sendEmptyMessage(1);
        } else if (handler != null) {
            handler.sendEmptyMessage(0);
        }
    }

    public enum UploadType {
        ENUM_ALBUM,
        ENUM_FEED,
        ENUM_EVENT,
        ENUM_MSG,
        ENUM_TAG,
        ENUM_VOTE,
        ENUM_HEAD_PIC
    }


}
