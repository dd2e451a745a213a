/*
 * Caches one text document by id, as a file named by the id in a given directory and, optionally,
 * as an asset of the same name. save writes the file, and load reads the file first, going to the
 * asset only when the file yields no text. The asset bytes pass through recieveData, which gunzips
 * them when they start with the gzip header and decodes them as UTF-8. exist reports whether
 * either source is present. bytesToHexString and unGZip are static helpers for recieveData that
 * can also be called on their own.
 */
package com.zendalin;

import android.content.res.AssetManager;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

public class DataCache {
	public static final String TAG = DataCache.class.getSimpleName();

	public static final boolean DEBUG = true;
	
	String mId;

	File mFile;

	public DataCache(String id, File dir) {
		mId = id;
		// mFile is always dir/id, so the cache id is both the file name and, with the assets
		// constructor, the asset name.
		mFile = new File(dir, id);
	}

	private AssetManager mAssets;

	public DataCache(String id, File dir, AssetManager assets) {
		mId = id;
		mFile = new File(dir, id);
		mAssets = assets;
	}

	/**
	 * Replaces any existing content, because FileWriter is opened without append. Returns true
	 * only when the write and the close succeeded, and false after any IOException.
	 */
	public boolean save(String text) {
		boolean ret = false;
		if (mFile != null) {
			FileWriter writer = null;
			try {
				writer = new FileWriter(mFile);
				writer.write(text);
				writer.close();
				ret = true;
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (writer != null) {
					try {
						writer.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return ret;
	}

	public boolean exist() {
		// True if the file exists or an asset named exactly mId sits at the asset root. Subfolders
		// are not searched.
		return mFile.exists() || checkCacheInAssets();
	}

	private boolean checkCacheInAssets() {
		boolean ret = false;
		try {
			if (mAssets != null && !TextUtils.isEmpty(mId)) {
				// Listing "" gives the names at the top level of the assets. An IOException leaves
				// the result false.
				String[] fileLists = mAssets.list("");
				for (String name : fileLists) {
					if (mId.equals(name)) {
						ret = true;
						break;
					}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return ret;
	}

	public String load() {
		String ret = null;
		if (mFile != null) {
			BufferedReader reader = null;
			try {
				// A missing file throws FileNotFoundException, which is caught below, so ret stays
				// null and the asset fallback runs.
				reader = new BufferedReader(new FileReader(mFile));
				StringBuffer buf = new StringBuffer((int) mFile.length());
				String str = null;
				// readLine strips line terminators and nothing is put back between lines, so
				// "a\nb" loads as "ab".
				while ((str = reader.readLine()) != null) {
					buf.append(str);
				}
				ret = buf.toString();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (reader != null) {
					try {
						reader.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}

		// An empty file yields "" rather than null, so in that case the asset is not read.
		if (ret == null && mAssets != null) {
			InputStream is = null;
			try {
				is = mAssets.open(mId);
				ret = recieveData(is);
				is.close();
				is = null;
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}

		return ret;
	}

	private static final int BUFFERSIZE = 1024;

	public static String recieveData(InputStream is) {
		String ret = null;
		byte[] result = null;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		if (is == null) {
			Log.d(TAG, "recieveData inputstream is null.");
		} else {
			int len = 0;
			try {
				// The whole stream is buffered in memory first. A stream of fewer than four bytes
				// makes arraycopy throw, the catch swallows it, and null is returned.
				byte[] bytes = new byte[4];
				byte[] buffer = new byte[BUFFERSIZE];
				while ((len = is.read(buffer)) != -1) {
					baos.write(buffer, 0, len);
				}
				result = baos.toByteArray();
				System.arraycopy(result, 0, bytes, 0, 4);
				String fileType = bytesToHexString(bytes);
				// bytesToHexString produces lowercase hex, so the compare ignores case: bytes 1F
				// 8B 08 00 become "1f8b0800" and match.
				boolean isGzip = ("1F8B0800").equalsIgnoreCase(fileType);
				Log.d(TAG, " received file is gzip:" + isGzip);
				if (isGzip) {
					result = unGZip(result);
				}

				if (result != null) {
					ret = new String(result, "utf-8");
					is.close();
					baos.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return ret;

	}

	public static String bytesToHexString(byte[] src) {
		StringBuilder stringBuilder = new StringBuilder();
		if (src == null || src.length <= 0) {
			return null;
		}
		for (int i = 0; i < src.length; i++) {
			// Masking with 0xFF maps the signed byte to 0..255, so 0x8B gives "8b" and not the hex
			// of a negative int.
			int v = src[i] & 0xFF;
			String hv = Integer.toHexString(v);
			// Single-digit values get a leading zero so each byte takes exactly two characters,
			// for example 0x0A gives "0a".
			if (hv.length() < 2) {
				stringBuilder.append(0);
			}
			stringBuilder.append(hv);
		}
		return stringBuilder.toString();
	}

	public static byte[] unGZip(byte[] data) {
		byte[] b = null;
		if (data == null) {
			Log.d(TAG, "unGZip data:" + data);
		} else {
			ByteArrayInputStream bi = null;
			GZIPInputStream gzip = null;
			ByteArrayOutputStream bo = null;
			try {
				bi = new ByteArrayInputStream(data);
				gzip = new GZIPInputStream(bi);
				byte[] buf = new byte[BUFFERSIZE];
				int num = -1;
				bo = new ByteArrayOutputStream();
				// Any exception, such as input that is not gzip or is truncated, leaves b null,
				// and null is returned.
				while ((num = gzip.read(buf, 0, buf.length)) != -1) {
					bo.write(buf, 0, num);
				}
				b = bo.toByteArray();
				bo.flush();
				bo.close();
				gzip.close();
				bi.close();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return b;
	}
}
