/*
 * Loads and resizes photos in two steps that callers combine. decodeFile reads the file at a
 * reduced power-of-two resolution that is still big enough. createScaledBitmap then draws that
 * bitmap at an exact size that fits the destination box with its aspect ratio kept. Only the FIT
 * logic exists.
 */
package com.tm.lged.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

public class ScalingUtilities {

    /**
     * FIT: the whole source fits inside the destination size, aspect ratio kept (the result may
     * be smaller than the destination in one dimension).
     */
    public enum ScalingLogic {
        FIT
    }

    /**
     * Decodes the image file with the largest power-of-two sample size that still leaves it at
     * least as large as the destination size needs.
     */
    public static Bitmap decodeFile(String path, int dstWidth, int dstHeight, ScalingLogic scalingLogic) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the dimensions into outWidth and outHeight, without allocating
        // pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        // When the bounds cannot be read, outWidth and outHeight are not positive, so the sample
        // size stays 1 and the second decode runs at full size.
        if (options.outWidth > 0 && options.outHeight > 0) {
            // the side that limits the fit decides the sample size
            boolean byWidth = (float) options.outWidth / options.outHeight > (float) dstWidth / dstHeight;
            int src = byWidth ? options.outWidth : options.outHeight;
            int dst = byWidth ? dstWidth : dstHeight;
            // Doubles while the next halving would still be at least the destination side.
            // Example: 4000x3000 into 800x800 compares by width; 4000/2 and 4000/4 are at least
            // 800, but 4000/8 = 500 is not, so inSampleSize is 4 and the decode gives about
            // 1000x750.
            while (src / (options.inSampleSize * 2) >= dst) {
                options.inSampleSize *= 2;
            }
        }
        // BitmapFactory returns null when the file cannot be decoded.
        return BitmapFactory.decodeFile(path, options);
    }

    public static Bitmap createScaledBitmap(Bitmap unscaledBitmap, int dstWidth, int dstHeight,
            ScalingLogic scalingLogic) {
        int srcWidth = unscaledBitmap.getWidth();
        int srcHeight = unscaledBitmap.getHeight();
        float srcAspect = (float) srcWidth / srcHeight;
        Rect dstRect;
        // A source wider than the box fills the box's width, otherwise its height. Continuing the
        // example, 1000x750 into 800x800 has aspect 1.33 > 1, so the result is 800 wide and
        // (int)(800/1.33) = 600 high.
        if (srcAspect > (float) dstWidth / dstHeight) {
            // Math.max keeps each side at least 1 pixel: 5000x2 into 100x100 would otherwise get
            // height 0, and createBitmap throws for a zero size.
            dstRect = new Rect(0, 0, dstWidth, Math.max(1, (int) (dstWidth / srcAspect)));
        } else {
            dstRect = new Rect(0, 0, Math.max(1, (int) (dstHeight * srcAspect)), dstHeight);
        }
        Bitmap scaledBitmap = Bitmap.createBitmap(dstRect.width(), dstRect.height(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(scaledBitmap);
        // The whole source rectangle is drawn stretched into dstRect, and bitmap filtering smooths
        // the downscale. The source bitmap is not recycled here, so the caller still owns it.
        canvas.drawBitmap(unscaledBitmap, new Rect(0, 0, srcWidth, srcHeight), dstRect,
                new Paint(Paint.FILTER_BITMAP_FLAG));
        return scaledBitmap;
    }
}
