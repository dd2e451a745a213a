package com.daltarix;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

/**
 * A subclass of {@link ImageResizer} that produces resized bitmaps from a
 * resource id, a {@link Drawable} or a path to an image file.
 */
public class LocalImageFetcher extends ImageResizer {

    /**
     * Initialize providing a single target image size.
     *
     * @param context
     * @param imageWidth
     * @param imageHeight
     */
    public LocalImageFetcher(Context context, int imageWidth, int imageHeight) {
        // Both sizes are stored by the superclass and used as the decode target by every
        // processBitmap overload.
        super(context, imageWidth, imageHeight);
    }

    /**
     * Initialize providing a single target image size (used for both width and
     * height).
     *
     * @param context
     * @param imageSize
     */
    public LocalImageFetcher(Context context, int imageSize) {
        super(context, imageSize);
    }

    /**
     * Decodes a bitmap from a resource.
     *
     * @param data The data to load the bitmap, in this case, a resourceId
     * @return The resulting decoded bitmap, or null for a zero id
     */
    private Bitmap processBitmap(int data) {
        Bitmap bitmap = null;
        // A resource id of 0 is treated as absent, so nothing is decoded and null is returned.
        if (data != 0) {
            bitmap= decodeSampledBitmapFromResource(mResources, data, mImageWidth, mImageHeight);
        }
        return bitmap;
    }

    /**
     * Decodes a bitmap from a file.
     *
     * @param data The data to load the bitmap, in this case, a file path
     * @return The resulting decoded bitmap, or null for a null path
     */
    private Bitmap processBitmap(String data) {
        Bitmap bitmap = null;
        if (data != null) {
            bitmap= decodeSampledBitmapFromFile(data, mImageWidth, mImageHeight);
        }
        return bitmap;
    }

    /**
     * Draws the drawable onto a new bitmap of the target size.
     *
     * @param data The data to load the bitmap
     * @return The resulting bitmap, or null for a null drawable
     */
    private Bitmap processBitmap(Drawable data) {
        Bitmap bitmap = null;

        if (data != null) {
            // The bitmap always has the target size, whatever the drawable's own size. For
            // example, 100 x 100 at 4 bytes per pixel is 40,000 bytes.
            bitmap =
            Bitmap.createBitmap(mImageWidth, mImageHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // The bounds cover the whole canvas, so the drawable is stretched to fill it and its
            // aspect ratio is not kept.
            data.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            data.draw(canvas);
            
        }

        return bitmap;
    }

    /**
     * Dispatches to the matching method by the type of the data.
     *
     * @param data The data to load the bitmap
     * @return The resulting bitmap, or null for an unsupported type
     */
    @Override
    protected Bitmap processBitmap(Object data) {
    	Bitmap bitmap=null;
        // Only Integer, Drawable and String are handled. Null or any other type falls through and
        // returns null.
        if (data instanceof Integer){
	        	bitmap=  processBitmap(((Integer) data).intValue());
        }
        else if (data instanceof Drawable){
        		bitmap= processBitmap((Drawable) data);
        }
        else if (data instanceof String){
        		bitmap= processBitmap((String) data);
        }
        return bitmap;

    }
}
