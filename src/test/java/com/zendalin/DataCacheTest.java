/*
 * Checks DataCache's file cache. Saved text reads back with its line breaks removed, a same-named
 * asset serves when no file exists, and recieveData unpacks gzip streams but passes plain ones
 * through.
 */
package com.zendalin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.zip.GZIPOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DataCacheTest {

	private final Context mContext = RuntimeEnvironment.getApplication();

	@Test
	public void savedTextIsLoadedBackWithoutLineBreaks() {
		DataCache cache = new DataCache("list", mContext.getCacheDir());
		assertFalse(cache.exist());
		assertNull(cache.load());
		assertTrue(cache.save("第1期\n第2期"));
		assertTrue(cache.exist());
		assertEquals("第1期第2期", cache.load());
	}

	@Test
	public void anAssetOfTheSameNameStandsInForAMissingFile() {
		// When an AssetManager is given, exist() and load() fall back to the asset
		// "asset_only.txt" if the cache dir has no such file; with neither a file nor an asset,
		// exist() is false.
		DataCache cache = new DataCache("asset_only.txt", mContext.getCacheDir(), mContext.getAssets());
		assertTrue(cache.exist());
		assertEquals("from the asset", cache.load());
		assertFalse(new DataCache("nothing.txt", mContext.getCacheDir(), mContext.getAssets()).exist());
	}

	@Test
	public void gzipDataIsUnpackedAndPlainDataKept() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		GZIPOutputStream gzip = new GZIPOutputStream(bytes);
		gzip.write("周报".getBytes("utf-8"));
		gzip.close();
		assertEquals("周报", DataCache.recieveData(new ByteArrayInputStream(bytes.toByteArray())));
		assertEquals("plain", DataCache.recieveData(new ByteArrayInputStream("plain".getBytes("utf-8"))));
		// A two-byte stream gives null rather than its text, so very short input is not passed
		// through the way "plain" is.
		assertNull(DataCache.recieveData(new ByteArrayInputStream("ab".getBytes("utf-8"))));
	}
}
