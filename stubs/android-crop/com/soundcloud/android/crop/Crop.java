/*
 * Stand-in for the android-crop fork (com.soundcloud.android.crop.Crop), which no registry here serves:
 * starts picking a picture (gallery), taking one (camera, into a file) or cropping one (CropImageActivity,
 * into an output Uri), and reads the crop result.
 */
package com.soundcloud.android.crop;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

public class Crop {

    public static final int REQUEST_CROP = 6709;
    public static final int REQUEST_PICK = 9162;
    /** Request code of takePicture; the picture is in the file it was given. */
    public static final int REQUEST_CAPTURE = 10232;
    public static final int RESULT_ERROR = 404;

    static final String EXTRA_ERROR = "error";

    private final Intent cropIntent = new Intent();

    /** Sets up cropping the picture at source. */
    public Crop(Uri source) {
        cropIntent.setData(source);
    }

    /** Where the cropped picture (a JPEG) is written. */
    public Crop output(Uri output) {
        cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        return this;
    }

    /** Opens the crop screen; the result comes back under REQUEST_CROP. */
    public void start(Activity activity) {
        cropIntent.setClass(activity, CropImageActivity.class);
        activity.startActivityForResult(cropIntent, REQUEST_CROP);
    }

    /** The Uri of the cropped picture in a crop result. */
    public static Uri getOutput(Intent result) {
        return result.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
    }

    /** The error of a RESULT_ERROR crop result. */
    public static Throwable getError(Intent result) {
        return (Throwable) result.getSerializableExtra(EXTRA_ERROR);
    }

    /** Opens the gallery to pick a picture; the result comes back under REQUEST_PICK. */
    public static void pickImage(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
        try {
            activity.startActivityForResult(intent, REQUEST_PICK);
        } catch (ActivityNotFoundException e) {
            CropLog.e("No gallery to pick a picture from", e);
        }
    }

    /** Opens the camera to take a picture into output; the result comes back under REQUEST_CAPTURE. */
    public static void takePicture(Activity activity, File output) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(output));
        try {
            activity.startActivityForResult(intent, REQUEST_CAPTURE);
        } catch (ActivityNotFoundException e) {
            CropLog.e("No camera to take a picture with", e);
        }
    }
}
