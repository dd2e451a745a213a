/*
 * Decodes images from resources or files at a reduced size in two passes: a bounds-only decode
 * reads the full dimensions, calculateInSampleSize picks a power-of-two step from them and the
 * target size, and a second decode produces the smaller bitmap. Subclasses supply processBitmap
 * and use mImageWidth and mImageHeight as the target.
 */
package com.daltarix;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * An {@link ImageWorker} that decodes bitmaps sampled down towards a target size.
 */
public abstract class ImageResizer extends ImageWorker {

    protected Resources mResources;
    protected int mImageWidth;
    protected int mImageHeight;

    public ImageResizer(Context context, int imageWidth, int imageHeight) {
        mResources = context.getResources();
        mImageWidth = imageWidth;
        mImageHeight = imageHeight;
    }

    public ImageResizer(Context context, int imageSize) {
        this(context, imageSize, imageSize);
    }

    public static Bitmap decodeSampledBitmapFromResource(Resources res, int resId,
            int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds set, the first decode only fills outWidth and outHeight without
        // allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(res, resId, options);
    }

    public static Bitmap decodeSampledBitmapFromFile(String filename, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filename, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(filename, options);
    }

    /**
     * The largest power of two that keeps both sides at least the requested size.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth,
            int reqHeight) {
        int inSampleSize = 1;
        // Example: a 2000x1500 image for 480x320 doubles to 2 (1000x750) and 4 (500x375), then
        // stops because 2000/8 = 250 is below 480, giving 4; an image already smaller than the
        // target keeps 1.
        while (options.outWidth / (inSampleSize * 2) >= reqWidth
                && options.outHeight / (inSampleSize * 2) >= reqHeight) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }
}
