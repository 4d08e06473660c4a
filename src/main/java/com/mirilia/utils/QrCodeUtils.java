package com.mirilia.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Environment;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.mirilia.views.adapters.list.CouponOrderAdapter;

import java.io.File;
import java.util.EnumMap;
import java.util.Map;

/**
 * Draws QR codes and Code 128 bar codes into bitmaps with zxing, and saves them as JPEG files.
 */
public class QrCodeUtils {

    /** Side of a QR code drawn with a logo, in pixels. */
    private static final int LOGO_QR_SIZE = 500;

    private QrCodeUtils() {
        throw new AssertionError();
    }

    /**
     * A size x size QR code without the white quiet zone around it; null when the content can't be
     * encoded.
     */
    public static Bitmap encodeQrCodeCropped(String content, int size) {
        try {
            return toBitmap(encode(content, size, size, ErrorCorrectionLevel.M), size, size);
        } catch (WriterException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * A QR code with the logo drawn in its middle on a white square. The high error correction
     * level keeps the code readable under the logo.
     */
    public static Bitmap encodeQrCodeWithLogo(String content, Bitmap logo) throws WriterException {
        Bitmap qr = toBitmap(encode(content, LOGO_QR_SIZE, LOGO_QR_SIZE, ErrorCorrectionLevel.H),
                LOGO_QR_SIZE, LOGO_QR_SIZE);
        if (logo == null) {
            return qr;
        }
        Canvas canvas = new Canvas(qr);
        int logoSize = LOGO_QR_SIZE / 5;
        int border = logoSize / 10;
        int left = (LOGO_QR_SIZE - logoSize) / 2;
        Paint white = new Paint();
        white.setColor(Color.WHITE);
        canvas.drawRect(left - border, left - border, left + logoSize + border, left + logoSize + border, white);
        canvas.drawBitmap(logo, null, new RectF(left, left, left + logoSize, left + logoSize), new Paint(Paint.FILTER_BITMAP_FLAG));
        return qr;
    }

    /**
     * A Code 128 bar code of width x height, drawn as the coupon list draws it; null when the
     * content can't be encoded.
     */
    public static Bitmap encodeCode128(String content, int width, int height) {
        return CouponOrderAdapter.createCode128Bitmap(content, width, height);
    }

    /**
     * Writes the bitmap as a JPEG named fileName into the pictures folder (the app's own one when
     * shared storage is not mounted); returns the file's uri, or null when it can't be written.
     */
    public static Uri saveImage(Context context, Bitmap bitmap, String fileName) {
        File dir = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                ? Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                : context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null || (!dir.exists() && !dir.mkdirs())) {
            return null;
        }
        if (!AppUtils.saveBitmapToFile(dir, bitmap, fileName)) {
            return null;
        }
        return Uri.fromFile(new File(dir, fileName));
    }

    private static BitMatrix encode(String content, int width, int height, ErrorCorrectionLevel level) throws WriterException {
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(EncodeHintType.MARGIN, 0);
        hints.put(EncodeHintType.ERROR_CORRECTION, level);
        return new MultiFormatWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);
    }

    /**
     * Paints the matrix into a width x height bitmap. A QR matrix keeps a white border even with
     * no margin when the size is not a multiple of the module count, so only the square holding
     * the modules is drawn, scaled to the full size.
     */
    private static Bitmap toBitmap(BitMatrix matrix, int width, int height) {
        Rect area = new Rect(0, 0, matrix.getWidth(), matrix.getHeight());
        int[] rect = matrix.getEnclosingRectangle();
        if (rect != null) {
            area.set(rect[0], rect[1], rect[0] + rect[2], rect[1] + rect[3]);
        }
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            int my = area.top + y * area.height() / height;
            for (int x = 0; x < width; x++) {
                int mx = area.left + x * area.width() / width;
                pixels[y * width + x] = matrix.get(mx, my) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }
}
