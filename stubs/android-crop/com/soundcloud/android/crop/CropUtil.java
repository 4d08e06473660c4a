/*
 * Stand-in for the android-crop fork (com.soundcloud.android.crop.CropUtil), which no registry here serves:
 * helpers for loading pictures to crop (EXIF rotation, file of a media Uri, sample size) and for running a
 * job off the main thread behind a progress dialog.
 */
package com.soundcloud.android.crop;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class CropUtil {

    public static void closeSilently(Closeable c) {
        if (c == null) {
            return;
        }
        try {
            c.close();
        } catch (IOException ignored) {
            // nothing more to do with it
        }
    }

    /** The clockwise rotation (0, 90, 180 or 270) the file's EXIF data asks for; 0 when unknown. */
    public static int getExifRotation(File imageFile) {
        if (imageFile == null) {
            return 0;
        }
        try {
            ExifInterface exif = new ExifInterface(imageFile.getAbsolutePath());
            switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            CropLog.e("Error getting Exif data", e);
            return 0;
        }
    }

    /** The file behind a file:// Uri or a media content:// Uri, or null. */
    public static File getFromMediaUri(ContentResolver resolver, Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equals(uri.getScheme())) {
            return new File(uri.getPath());
        }
        if ("content".equals(uri.getScheme())) {
            Cursor cursor = null;
            try {
                cursor = resolver.query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    String path = cursor.getString(0);
                    return path == null ? null : new File(path);
                }
            } catch (RuntimeException e) {
                // not a media Uri with a file behind it
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return null;
    }

    /**
     * The inSampleSize (a power of two) that loads the picture at uri as small as it can while it stays at
     * least targetWidth px wide.
     */
    public static int calculateSampleSize(Uri uri, int targetWidth, Context context) {
        InputStream in = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try {
            in = context.getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            return 1;
        } finally {
            closeSilently(in);
        }
        int sampleSize = 1;
        while (targetWidth > 0 && options.outWidth / (sampleSize * 2) >= targetWidth) {
            sampleSize *= 2;
        }
        return sampleSize;
    }

    /**
     * Runs job on its own thread behind a progress dialog (title, message) that closes, through handler,
     * when the job ends or the activity is destroyed.
     */
    public static void startBackgroundJob(MonitoredActivity activity, String title, String message,
            final Runnable job, final Handler handler) {
        final ProgressDialog dialog = ProgressDialog.show(activity, title, message, true, false);
        final MonitoredActivity.LifeCycleListener closeWithActivity = new MonitoredActivity.LifeCycleListener() {
            @Override
            public void onActivityDestroyed(MonitoredActivity destroyed) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        };
        activity.addLifeCycleListener(closeWithActivity);
        final MonitoredActivity owner = activity;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    job.run();
                } finally {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            owner.removeLifeCycleListener(closeWithActivity);
                            if (dialog.getWindow() != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                        }
                    });
                }
            }
        }, "crop-job").start();
    }
}
