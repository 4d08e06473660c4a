/*
 * applyBlur shrinks the picture, passes the small copy through blur, and wraps the result in a
 * BitmapDrawable so that the view stretches it back up as its background. blur reads whole ARGB
 * pixel arrays and returns a new bitmap.
 */
package com.mirilia.views.custom_views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

/**
 * Blurs a picture cheaply (shrunk to an eighth, box-blurred, stretched back by the view) and
 * sets it as a view's background.
 */
public class FastBlur {

    private static final int SCALE = 8;
    private static final int RADIUS = 2;

    public static void applyBlur(Context context, Bitmap bitmap, View view) {
        // Math.max keeps each side at least one pixel: a picture 5 pixels wide gives 5 / 8 = 0,
        // which is raised to 1.
        int width = Math.max(1, bitmap.getWidth() / SCALE);
        int height = Math.max(1, bitmap.getHeight() / SCALE);
        Bitmap small = Bitmap.createScaledBitmap(bitmap, width, height, true);
        view.setBackground(new BitmapDrawable(context.getResources(), blur(small)));
    }

    /** Box blur: each pixel becomes the mean of its (2 * RADIUS + 1) square. */
    public static Bitmap blur(Bitmap source) {
        int w = source.getWidth();
        int h = source.getHeight();
        int[] in = new int[w * h];
        int[] out = new int[w * h];
        source.getPixels(in, 0, w, 0, 0, w, h);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int a = 0, r = 0, g = 0, b = 0, n = 0;
                for (int dy = -RADIUS; dy <= RADIUS; dy++) {
                    // Neighbours past an edge are clamped to the edge pixel, so n is always 25 for
                    // RADIUS 2.
                    int yy = Math.min(h - 1, Math.max(0, y + dy));
                    for (int dx = -RADIUS; dx <= RADIUS; dx++) {
                        int xx = Math.min(w - 1, Math.max(0, x + dx));
                        int c = in[yy * w + xx];
                        // The unsigned shift keeps alpha in 0..255 despite the sign bit.
                        a += c >>> 24;
                        r += (c >> 16) & 0xFF;
                        g += (c >> 8) & 0xFF;
                        b += c & 0xFF;
                        n++;
                    }
                }
                out[y * w + x] = ((a / n) << 24) | ((r / n) << 16) | ((g / n) << 8) | (b / n);
            }
        }
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        result.setPixels(out, 0, w, 0, 0, w, h);
        return result;
    }
}
