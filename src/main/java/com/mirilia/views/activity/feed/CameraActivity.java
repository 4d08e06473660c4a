/*
 * Launches the system camera app to shoot a photo into one fixed file on external storage. On
 * success it decodes the photo scaled, undoes its EXIF rotation and stores the bitmap in a static
 * cache under an integer key. That key goes back to the caller in the result bundle, and the
 * caller later fetches the bitmap with takeBitmap, which also removes it from the cache. Capture
 * is started only while CSConstants.cameraSigle is true, and starting it clears that flag. The
 * SurfaceHolder callbacks open, configure, preview and release a Camera.
 */
package com.mirilia.views.activity.feed;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.mirilia.constant.CSConstants;
import com.mirilia.utils.AppUtils;
import com.mirilia.utils.device.StorageUtils;
import com.mirilia.views.activity.base.MangerActivity;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class CameraActivity extends MangerActivity implements SurfaceHolder.Callback {
    public static final int RESULT_PIC_ID = 1;

    public static final String PIC_OK_KEY = "PIC_OK";
    public static final String OK_KEY = "OK";

    private static final String IMAGE_EXTENSION = ".jpg";

    private static final int MAX_WIDTH = 488;
    private static final int MAX_HEIGHT = 816;

    private static final int CAPTURE_REQUEST_CODE = 0x03;

    /**
     * Static map from a key to its bitmap; an entry stays until takeBitmap removes it.
     */
    static Map<Integer, Bitmap> bitmapCache = new HashMap<Integer, Bitmap>();
    private static final String TEMP_FILE_NAME = "tempcontact";

    /**
     * Every capture writes to and reads from this same path, so each new photo overwrites the
     * previous file.
     */
    private String tempPicPath = StorageUtils.getExternalStorageRoot() + TEMP_FILE_NAME
            + IMAGE_EXTENSION;

    Uri photoUri;

    private Camera camera;
    SurfaceHolder previewHolder;
    SurfaceView previewView;
    boolean previewing = false;

    /**
     * Returns null when no bitmap is stored under the index, because HashMap.get yields null for a
     * missing key.
     */
    public static Bitmap takeBitmap(int index) {
        Bitmap ret;
        ret = bitmapCache.get(index);
        bitmapCache.remove(index);// 取走后，立即从cache中删除
        return ret;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The flag is cleared before launching, so an onCreate that runs while it is false starts
        // no second capture.
        if (CSConstants.cameraSigle) {
            CSConstants.cameraSigle = false;
            try {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT,
                        Uri.fromFile(new File(tempPicPath)));
                startActivityForResult(intent, CAPTURE_REQUEST_CODE);
            } catch (Exception e) {
                // If the camera intent cannot be started, the screen closes without setting a
                // result.
                finish();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == CAPTURE_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                File photoFile = new File(tempPicPath);
                int rotation = AppUtils.getExifRotation(photoFile.getPath());
                Bitmap bitmap = AppUtils.decodeFileScaled(photoFile, 500, 500);

                // When decoding fails, no result is set and the method returns here.
                if (bitmap == null) {
                    return;
                }

                // Rotates only for a positive EXIF angle and otherwise keeps the decoded bitmap as
                // it is.
                bitmap = rotation > 0 ? AppUtils.rotateBitmap(bitmap, rotation) : bitmap;

                // The new index starts at the cache size before insertion and skips keys still in
                // use, for example 0 for an empty cache.
                int index = bitmapCache.size();
                while (bitmapCache.containsKey(index)) {
                    index++;
                }
                bitmapCache.put(index, bitmap);

                Intent intent = new Intent();
                Bundle bd = new Bundle();
                // PIC_OK_KEY carries the cache key for takeBitmap, and OK_KEY carries the constant
                // RESULT_PIC_ID (1).
                bd.putInt(PIC_OK_KEY, index);
                bd.putInt(OK_KEY, RESULT_PIC_ID);
                intent.putExtras(bd);
                setResult(RESULT_OK, intent);
            }
        }
        // Also reached for other request codes and for a cancelled capture; in that case no result
        // was set, so the caller receives Android's default RESULT_CANCELED.
        finish();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int weight, int height) {
        // A running preview is stopped before the parameters are changed, and it is restarted
        // below.
        if (previewing) {
            camera.stopPreview();
        }
        Camera.Parameters params = camera.getParameters();
        params.setPictureFormat(PixelFormat.JPEG);
        // The preview size is fixed at 480x320 whatever width and height the surface reports.
        params.setPreviewSize(480, 320);
        params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        camera.setParameters(params);
        try {
            camera.setPreviewDisplay(holder);
        } catch (IOException e) {
            e.printStackTrace();
        }
        camera.startPreview();
        previewing = true;
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Opens the default camera when the surface appears; surfaceDestroyed stops the preview
        // and releases the camera.
        camera = Camera.open();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        camera.stopPreview();
        previewing = false;
        camera.release();
    }
}
