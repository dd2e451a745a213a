/*
 * Runs bitmap loading in three steps: loadImage checks the memory cache on the calling thread,
 * else hands processBitmap to a fixed pool of three threads shared by every worker, then stores
 * the result and posts it to the main looper, where the view is set and the callback told. The
 * cache is absent until addImageCache is called, and setExitTasksEarly lets pending tasks skip
 * their work.
 */
package com.daltarix;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads bitmaps off the main thread through processBitmap and sets them on ImageViews on the main
 * thread, keeping them in an optional {@link ImageCache}.
 */
public abstract class ImageWorker {

    public interface LoadingImageCallBack {
        public void loadingImagePost(ImageView imageView);
    }

    private static final ExecutorService THREAD_POOL = Executors.newFixedThreadPool(3);

    protected ImageCache mImageCache;
    /**
     * Volatile because pool threads read it while the main thread sets it.
     */
    private volatile boolean mExitTasksEarly = false;
    private Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * A bitmap in the memory cache is set at once; otherwise processBitmap runs on a pool thread,
     * unless tasks are to exit early, and its bitmap is set on the main thread.
     */
    public void loadImage(final Object data, final ImageView imageView,
            final LoadingImageCallBack callBack) {
        final String key = String.valueOf(data);
        Bitmap bitmap = mImageCache != null ? mImageCache.getBitmapFromMemCache(key) : null;
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
            // callBack is called without a null check, so callers pass a no-op when they need
            // nothing.
            callBack.loadingImagePost(imageView);
            return;
        }
        THREAD_POOL.execute(new Runnable() {
            public void run() {
                final Bitmap result = mExitTasksEarly ? null : processBitmap(data);
                // A null result, from an early exit or a failed load, leaves the view untouched
                // and the callback uncalled.
                if (result == null) {
                    return;
                }
                if (mImageCache != null) {
                    // Cached under the same String.valueOf key that the lookup above uses.
                    mImageCache.addBitmapToCache(key, result);
                }
                mHandler.post(new Runnable() {
                    public void run() {
                        imageView.setImageBitmap(result);
                        callBack.loadingImagePost(imageView);
                    }
                });
            }
        });
    }

    public void addImageCache(ImageCache.ImageCacheParams cacheParams) {
        mImageCache = new ImageCache(cacheParams);
    }

    public void setExitTasksEarly(boolean exitTasksEarly) {
        mExitTasksEarly = exitTasksEarly;
    }

    /**
     * Pictures are written whole to the disk folder as they arrive, so nothing waits here.
     */
    public void flushCache() {
    }

    /** Frees the bitmaps held in memory; the disk folder stays. */
    public void closeCache() {
        if (mImageCache != null) {
            mImageCache.clearMemoryCache();
        }
    }

    protected abstract Bitmap processBitmap(Object data);
}
