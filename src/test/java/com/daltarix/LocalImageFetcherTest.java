/*
 * Checks what LocalImageFetcher, built for a 40x30 size, puts into an ImageView for each kind of
 * source (a resource id, a file path and a Drawable), and that other data decodes to null.
 */
package com.daltarix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;

import me.dorbevo.zb.android.pad.R;
import me.dorbevo.zb.android.pad.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LocalImageFetcherTest {

	private final Context mContext = RuntimeEnvironment.getApplication();
	private final LocalImageFetcher mFetcher = new LocalImageFetcher(mContext, 40, 30);

	/**
	 * Loads through the fetcher, waits until the callback tags the view, then reads the bitmap the
	 * fetcher set on it; the tag is the only signal that loading is done.
	 */
	private Bitmap load(Object data) throws Exception {
		final ImageView view = new ImageView(mContext);
		mFetcher.loadImage(data, view, new ImageWorker.LoadingImageCallBack() {
			public void loadingImagePost(ImageView imageView) {
				imageView.setTag("posted");
			}
		});
		TestApp.waitFor(() -> view.getTag() != null);
		return ((BitmapDrawable) view.getDrawable()).getBitmap();
	}

	@Test
	public void decodesAResourceAFileAndADrawable() throws Exception {
		Bitmap resource = load(R.drawable.button_commit_img);
		assertEquals(140, resource.getWidth());

		File file = new File(mContext.getCacheDir(), "pic.png");
		FileOutputStream out = new FileOutputStream(file);
		Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		// The 200x100 PNG comes back as 100x50, halved on each side with its aspect kept.
		Bitmap fromFile = load(file.getPath());
		assertEquals(100, fromFile.getWidth());
		assertEquals(50, fromFile.getHeight());

		// A Drawable is drawn at the fetcher's own 40x30, so its centre pixel (20,15) holds the
		// drawable's colour.
		Bitmap drawn = load(new ColorDrawable(Color.RED));
		assertEquals(40, drawn.getWidth());
		assertEquals(30, drawn.getHeight());
		assertEquals(Color.RED, drawn.getPixel(20, 15));
	}

	@Test
	public void otherDataDecodesToNothing() {
		assertNull(mFetcher.processBitmap(0));
		assertNull(mFetcher.processBitmap(3.5f));
	}
}
