/*
 * Checks that KeepScaleRateImageView sets its height from its measured width and the picture's
 * aspect, and also writes that height into its layout params.
 */
package com.ui;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class KeepScaleRateImageViewTest {

	@Test
	public void heightFollowsTheMeasuredWidthAndThePicturesAspect() {
		FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
		KeepScaleRateImageView view = new KeepScaleRateImageView(RuntimeEnvironment.getApplication());
		parent.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
		view.setImageBitmap(Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888));

		view.measure(View.MeasureSpec.makeMeasureSpec(601, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

		// 601 * 300 / 400 = 450.75, which comes out as 450, so the height is cut off rather than
		// rounded.
		assertEquals(450, view.getMeasuredHeight());
		assertEquals(450, view.getLayoutParams().height);
	}
}
