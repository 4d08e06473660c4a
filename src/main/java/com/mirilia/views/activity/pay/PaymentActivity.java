/*
 * Renders one content string as two scannable images with ZXing: a CODE_128 barcode and a QR code,
 * each shown in its own ImageView. Both encoders work the same way. MultiFormatWriter produces a
 * BitMatrix, each set module becomes an opaque black pixel in a row-major int array, and that
 * array is copied into an ARGB_8888 bitmap. If encoding fails, the exception is printed and null
 * is returned, so the view gets a null bitmap.
 */
package com.mirilia.views.activity.pay;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.mirilia.activity.R;
import com.mirilia.views.activity.base.BaseImageLoadActivity;

public class PaymentActivity extends BaseImageLoadActivity {

	private ImageView ivBarcode,ivQrCode;//条形码
	private TextView tvBarcodeNumber,tvQrNumber;//条形码数字
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.payment);
		tvBarcodeNumber = (TextView) findViewById(R.id.tv_barcode_number);
		tvQrNumber = (TextView) findViewById(R.id.tv_qr_number);
		ivQrCode = (ImageView) findViewById(R.id.iv_qr);
		ivBarcode=(ImageView) findViewById(R.id.iv_barcode);
		ivBarcode.setImageBitmap(encodeBarcode("http://www.baidu.com"));
		ivQrCode.setImageBitmap(encodeQrCode("http://www.baidu.com"));
	}

	/**
	 * 创建条形码
	 */
	public static Bitmap encodeBarcode(String contents) {
		Bitmap bm = null;
        // Requested size is a wide 960x240 strip for the one-dimensional code; the real size is
        // read back from the matrix because ZXing may return different dimensions.
        int QR_WIDTH = 960, QR_HEIGHT = 240;

        try {
            BitMatrix matrix = new MultiFormatWriter().encode(contents, BarcodeFormat.CODE_128,
                    QR_WIDTH, QR_HEIGHT);
            int width = matrix.getWidth();
            int height = matrix.getHeight();
            // Entries left at 0 are fully transparent, not white, so unset modules show whatever
            // lies behind the image.
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    if (matrix.get(x, y)) {
                        // Row-major index: with width 960, module (5, 2) lands at 2*960+5 = 1925.
                        pixels[y * width + x] = 0xff000000;
                    }

                }
            }
            bm = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            // Stride equals width because the array rows are packed without padding.
            bm.setPixels(pixels, 0, width, 0, 0, width, height);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bm;
    }


	/**
	 * 创建二维码
	 */
	public static Bitmap encodeQrCode(String contents) {
		Bitmap bm = null;
        // Square 480x480 request, matching the QR symbol's square shape.
        int QR_WIDTH = 480, QR_HEIGHT = 480;

        try {
            BitMatrix matrix = new MultiFormatWriter().encode(contents, BarcodeFormat.QR_CODE, QR_WIDTH, QR_HEIGHT);
            int width = matrix.getWidth();
            int height = matrix.getHeight();
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    if (matrix.get(x, y)) {
                        pixels[y * width + x] = 0xff000000;
                    }

                }
            }
            bm = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bm.setPixels(pixels, 0, width, 0, 0, width, height);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bm;
    }

}
