// Stand-in for the Resizer library (me.echodev.resizer), which no registry serves: written for this
// project from how the app uses it. Decodes an image file scaled so that its longer side is the
// target length, keeping the aspect ratio.
package me.echodev.resizer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.IOException;

public class Resizer {

    private int mTargetLength = 1080;
    private File mSource;

    public Resizer(Context context) {
    }

    /** The length, in pixels, of the longer side of the result. */
    public Resizer setTargetLength(int targetLength) {
        mTargetLength = targetLength;
        return this;
    }

    /** Compression quality of a written file: the app only asks for the bitmap, which it leaves as is. */
    public Resizer setQuality(int quality) {
        return this;
    }

    /** Format of a written file: the app only asks for the bitmap, which it leaves as is. */
    public Resizer setOutputFormat(String format) {
        return this;
    }

    public Resizer setSourceImage(File source) {
        mSource = source;
        return this;
    }

    /** The source image scaled down so its longer side is the target length; null if undecodable. */
    public Bitmap getResizedBitmap() throws IOException {
        if (mSource == null) {
            throw new IOException("No source image");
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(mSource.getPath(), bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return null;
        }
        int longer = Math.max(bounds.outWidth, bounds.outHeight);
        // Decode at the largest power-of-two reduction that still leaves the target length.
        int sample = 1;
        while (longer / (sample * 2) >= mTargetLength) {
            sample *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap decoded = BitmapFactory.decodeFile(mSource.getPath(), options);
        if (decoded == null) {
            return null;
        }
        int decodedLonger = Math.max(decoded.getWidth(), decoded.getHeight());
        if (decodedLonger <= mTargetLength) {
            return decoded;
        }
        float scale = (float) mTargetLength / decodedLonger;
        int width = Math.max(1, Math.round(decoded.getWidth() * scale));
        int height = Math.max(1, Math.round(decoded.getHeight() * scale));
        Bitmap scaled = Bitmap.createScaledBitmap(decoded, width, height, true);
        if (scaled != decoded) {
            decoded.recycle();
        }
        return scaled;
    }
}
