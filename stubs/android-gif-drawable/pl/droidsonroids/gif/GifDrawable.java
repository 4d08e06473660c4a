package pl.droidsonroids.gif;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for android-gif-drawable's GifDrawable, whose frames its native library decodes (no JVM
 * host loads it): the GIF is shown as a still picture, its first frame, through the framework's
 * decoder.
 */
public class GifDrawable extends BitmapDrawable {

    /** The GIF of the app's assets with this file name; IOException when it is missing or no picture */
    public GifDrawable(AssetManager assets, String assetName) throws IOException {
        super(null, decode(assets, assetName));
    }

    private static Bitmap decode(AssetManager assets, String assetName) throws IOException {
        try (InputStream in = assets.open(assetName)) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            if (bitmap == null) {
                throw new IOException(assetName + " is no picture");
            }
            return bitmap;
        }
    }
}
