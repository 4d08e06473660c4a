/*
 * Stand-in for the android-crop fork (its crop screen), which no registry here serves: shows the picture of
 * the intent's data Uri in a ClipImageLayout with a square frame; OK writes the framed part as a JPEG to
 * the EXTRA_OUTPUT Uri and returns RESULT_OK with it, cancel returns RESULT_CANCELED, and a failure
 * Crop.RESULT_ERROR with the error.
 */
package com.soundcloud.android.crop;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Shows the picture at the intent's data Uri, lets the user frame a square of it, and writes that
 * part off the main thread to the EXTRA_OUTPUT Uri, returning either the Uri or the error.
 * android-crop's Crop builder can pass an aspect ratio, a maximum size or PNG output as intent
 * extras, but this stub reads none of them: the frame is always the largest square of the layout,
 * and the crop is always saved as JPEG at quality 90.
 */
public class CropImageActivity extends MonitoredActivity {

    private final Handler handler = new Handler();
    private ClipImageLayout clipLayout;
    private Uri output;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        output = getIntent().getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        clipLayout = new ClipImageLayout(this);
        root.addView(clipLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        LinearLayout bar = new LinearLayout(this);
        Button cancel = new Button(this);
        cancel.setText(android.R.string.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        Button done = new Button(this);
        done.setText(android.R.string.ok);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        bar.addView(cancel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        bar.addView(done, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        root.addView(bar);
        setContentView(root);
        clipLayout.post(new Runnable() {
            @Override
            public void run() {
                int side = Math.min(clipLayout.getWidth(), clipLayout.getHeight());
                clipLayout.setClipSize(side, side);
            }
        });
        try {
            clipLayout.setImageBitmap(load(getIntent().getData()));
        } catch (IOException e) {
            fail(e);
        }
    }

    /** Loads the picture, about as wide as the screen, turned upright by its EXIF rotation. */
    private Bitmap load(Uri source) throws IOException {
        if (source == null) {
            throw new IOException("No picture to crop");
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = CropUtil.calculateSampleSize(source, getResources().getDisplayMetrics().widthPixels, this);
        InputStream in = getContentResolver().openInputStream(source);
        Bitmap bitmap;
        try {
            bitmap = BitmapFactory.decodeStream(in, null, options);
        } finally {
            CropUtil.closeSilently(in);
        }
        if (bitmap == null) {
            throw new IOException("Cannot read the picture " + source);
        }
        int rotation = CropUtil.getExifRotation(CropUtil.getFromMediaUri(getContentResolver(), source));
        if (rotation != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(rotation);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }
        return bitmap;
    }

    private void save() {
        final Bitmap cropped = clipLayout.clip();
        if (cropped == null || output == null) {
            fail(new IOException("Nothing to save the crop to"));
            return;
        }
        CropUtil.startBackgroundJob(this, null, null, new Runnable() {
            @Override
            public void run() {
                OutputStream out = null;
                try {
                    out = getContentResolver().openOutputStream(output);
                    if (out == null) {
                        throw new IOException("Cannot write " + output);
                    }
                    cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            setResult(RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, output));
                            finish();
                        }
                    });
                } catch (final IOException e) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            fail(e);
                        }
                    });
                } finally {
                    CropUtil.closeSilently(out);
                }
            }
        }, handler);
    }

    private void fail(Throwable error) {
        CropLog.e("Crop failed", error);
        setResult(Crop.RESULT_ERROR, new Intent().putExtra(Crop.EXTRA_ERROR, error));
        finish();
    }
}
