/*
 * Keeps decoded bitmaps in an LruCache bounded by kilobytes and maps each data key to a file in
 * one disk folder, so the memory copy and the disk copy of a picture share the same key.
 * ImageCacheParams fixes the folder, the memory budget and whether the folder is wiped when the
 * cache is built.
 */
package com.daltarix;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.util.Utils;

import java.io.File;

import org.apache.commons.codec.digest.DigestUtils;

/**
 * Bitmaps kept in memory by their data key, and their files in a disk folder under the MD5 of
 * that key.
 */
public class ImageCache {

    private LruCache<String, Bitmap> mMemoryCache;
    private File mDiskCacheDir;

    public ImageCache(ImageCacheParams cacheParams) {
        mDiskCacheDir = cacheParams.diskCacheDir;
        if (cacheParams.clearDiskCacheOnStart) {
            // Utils.deleteFile removes the folder and its contents; HttpImageFetcher recreates it
            // before the next download.
            Utils.deleteFile(mDiskCacheDir);
        }
        mMemoryCache = new LruCache<String, Bitmap>(cacheParams.memCacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // Sizes are counted in KB to match memCacheSize, so a 1024x768 ARGB_8888 bitmap
                // (3,145,728 bytes) weighs 3072 against the default 5120.
                return bitmap.getByteCount() / 1024;
            }
        };
    }

    public void addBitmapToCache(String data, Bitmap bitmap) {
        mMemoryCache.put(data, bitmap);
    }

    public Bitmap getBitmapFromMemCache(String data) {
        return mMemoryCache.get(data);
    }

    public File getDiskCacheFile(String data) {
        // The hex MD5 of the key gives a fixed-length name without path separators, whatever the
        // URL contains.
        return new File(mDiskCacheDir, DigestUtils.md5Hex(data));
    }

    /** Drops the bitmap from memory and its file from the disk folder. */
    public void removeBitmap(String data) {
        mMemoryCache.remove(data);
        getDiskCacheFile(data).delete();
    }

    public void clearMemoryCache() {
        mMemoryCache.evictAll();
    }

    public static File getDiskCacheDir(Context context, String uniqueName) {
        return new File(context.getCacheDir(), uniqueName);
    }

    public static class ImageCacheParams {
        public File diskCacheDir;
        /** In KB. */
        public int memCacheSize = 5 * 1024;
        public boolean clearDiskCacheOnStart = false;

        public ImageCacheParams(Context context, String uniqueName) {
            diskCacheDir = getDiskCacheDir(context, uniqueName);
        }

        /** Gives the memory cache this share of the app's memory class. */
        public void setMemCacheSizePercent(Context context, float percent) {
            int memoryClass = ((ActivityManager) context
                    .getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
            // E.g. percent 0.25 with a memory class of 64 MB gives round(0.25 * 64 * 1024) = 16384
            // KB.
            memCacheSize = Math.round(percent * memoryClass * 1024);
        }
    }
}
