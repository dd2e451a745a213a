/*
 * Turns a URL into a bitmap through the disk cache: processBitmap, run by ImageWorker on a pool
 * thread, looks up the MD5-named file from ImageCache, downloads the URL into it only when it is
 * missing, and then decodes it sampled to the fetcher's width and height. getBitmapFromDisk reads
 * the same file without downloading, and deleteMemoryData removes an issue's pictures from memory
 * and disk by the list the viewer stored in preferences.
 */
package com.daltarix;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;

import com.zendalin.PadPhotoViewGetData;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;

/**
 * An {@link ImageResizer} for pictures at URLs: each is downloaded once into the disk cache and
 * decoded from there.
 */
public class HttpImageFetcher extends ImageResizer {

    public HttpImageFetcher(Context context, int imageWidth, int imageHeight) {
        super(context, imageWidth, imageHeight);
    }

    @Override
    protected Bitmap processBitmap(Object data) {
        String url = String.valueOf(data);
        File file = mImageCache.getDiskCacheFile(url);
        // A file already present counts as cached and is never downloaded again; a failed download
        // returns null, which ImageWorker drops without setting the view.
        if (!file.exists() && !downloadUrlToFile(url, file)) {
            return null;
        }
        return decodeSampledBitmapFromFile(file.getPath(), mImageWidth, mImageHeight);
    }

    private static boolean downloadUrlToFile(String url, File file) {
        // The cache folder may not exist yet, for instance after clearDiskCacheOnStart deleted it.
        file.getParentFile().mkdirs();
        try (InputStream in = new URL(url).openStream();
                OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int length;
            while ((length = in.read(buffer)) != -1) {
                out.write(buffer, 0, length);
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            // A partly written file is removed so that the exists() check in processBitmap won't
            // treat it as cached.
            file.delete();
            return false;
        }
    }

    /** The picture of url from the disk cache, or null when it is not there. */
    public Bitmap getBitmapFromDisk(String url) {
        File file = mImageCache.getDiskCacheFile(url);
        return file.exists() ? decodeSampledBitmapFromFile(file.getPath(), mImageWidth, mImageHeight) : null;
    }

    /**
     * Removes from both caches the pictures of the issue weeklyId that the viewer kept in the
     * "base64" preferences, then drops that entry.
     */
    public void deleteMemoryData(String weeklyId, Context context) {
        SharedPreferences share = context.getSharedPreferences("base64", Context.MODE_PRIVATE);
        ArrayList<String> pictures = new PadPhotoViewGetData(weeklyId, null).getDataFromCache(share);
        if (pictures != null) {
            for (String url : pictures) {
                mImageCache.removeBitmap(url);
            }
        }
        share.edit().remove(weeklyId + "cache").commit();
    }
}
