/*
 * On a plain Thread, fetches a message attachment into the voice cache directory through
 * HttpUrlConnectionHelper.downloadWithResume. It first checks that the file name cannot place the
 * target outside that directory. The helper reports to the Handler, keyed by the file name's hash
 * code.
 */
package com.mirilia.webservice.task;

import android.content.Context;
import android.os.Handler;

import com.mirilia.application.AppApplication;
import com.mirilia.callback.HttpUrlConnectionHelper;
import com.mirilia.model.message.PsMessage;
import com.mirilia.utils.ImageDisplayUtils;

import java.io.File;
import java.io.IOException;

public class UploadFileThread extends Thread {

    private PsMessage message;
    private AppApplication app;
    private Handler handler;
    private int transferMode;

    public UploadFileThread(PsMessage message, Handler handler, Context context, int transferMode) {
        this.message = message;
        this.handler = handler;
        app = AppApplication.getInstance(context);
        this.transferMode = transferMode ;
    }


    @Override
    public void run() {

        String url = ImageDisplayUtils.getAttachmentUrl(message.getFileName(), 2);
        String cacheDir = app.getAddressBookDoc().getVoiceCacheDir().getAbsolutePath();
        // Returning early sends nothing to the Handler, so a rejected name produces no message.
        if (!isInsideDir(cacheDir, message.getFileName())) {
            return;
        }
        HttpUrlConnectionHelper.downloadWithResume(message ,url,
                cacheDir + File.separator
                        + message.getFileName(), handler, message.getFileName().hashCode(),transferMode,message.getGener());

    }

    /**
     * Resolves the directory and directory/name canonically, which collapses ".." and symlinks,
     * then requires the target to start with the base plus a separator. With base /c, name ../x
     * gives /x and fails, while a.amr gives /c/a.amr and passes. The trailing separator stops /c2
     * from matching /c, and an IOException rejects the name.
     */
    private static boolean isInsideDir(String dir, String name) {
        try {
            File base = new File(String.valueOf(dir)).getCanonicalFile();
            File target = new File(String.valueOf(dir) + File.separator + name).getCanonicalFile();
            String prefix = base.getPath().endsWith(File.separator)
                    ? base.getPath() : base.getPath() + File.separator;
            return target.getPath().startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

}
