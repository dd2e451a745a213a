/*
 * Static helpers: a network-type check plus a recursive size and a recursive delete over a file
 * tree.
 */
package com.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.File;

public class Utils {

	/** 当前网络是否为移动网络（3G/4G） */
	public static boolean isMobile(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.getType() == ConnectivityManager.TYPE_MOBILE;
	}

	/** 文件夹大小，单位 MB；不存在时为 0 */
	public static float getFolderSize(File file) {
		// E.g. files of 1,048,576 and 524,288 bytes give 1.5.
		return getSize(file) / 1024f / 1024f;
	}

	private static long getSize(File file) {
		long size = 0;
		File[] files = file.listFiles();
		if (files == null) {
			// listFiles gives null for a plain file or a missing path; length() then gives the
			// file's bytes, or 0 when missing.
			return file.length();
		}
		for (File child : files) {
			size += getSize(child);
		}
		return size;
	}

	/** 删除文件或文件夹及其内容 */
	public static void deleteFile(File file) {
		File[] files = file.listFiles();
		if (files != null) {
			for (File child : files) {
				// Children go first because a directory is deleted only when empty.
				deleteFile(child);
			}
		}
		file.delete();
	}
}
