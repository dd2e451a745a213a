/*
 * Image view that, for bitmap drawables, sets its own height so the image keeps its aspect ratio
 * at whatever width it is measured to. It does this by rewriting its layout height and measuring
 * itself again.
 */
package com.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

public class KeepScaleRateImageView extends ImageView {

	private int mWidthMeasureSpec;
	private int mHeightMeasureSpec;

	public KeepScaleRateImageView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public KeepScaleRateImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public KeepScaleRateImageView(Context context) {
		super(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		this.mWidthMeasureSpec = widthMeasureSpec;
		//Notice: there is some difference between heightMeasureSpec and getMeasuredHeight()
		if (getDrawable() instanceof BitmapDrawable) {
			Bitmap bitmp = ((BitmapDrawable) getDrawable()).getBitmap();
			if (bitmp != null) {
				// Height follows the bitmap's ratio: a measured width of 300 with a 200x100 bitmap
				// gives 300*100/200 = 150.
				int height = getMeasuredWidth() * bitmp.getHeight()
						/ bitmp.getWidth();
				int hms = View.MeasureSpec.makeMeasureSpec(height,
						View.MeasureSpec.EXACTLY);
				// The stored spec stops the nested measure call from measuring again, since that
				// call computes the same spec.
				if (hms != mHeightMeasureSpec) {
					mHeightMeasureSpec = hms;
					ViewGroup.LayoutParams lp = getLayoutParams();
					lp.height = height;
					setLayoutParams(lp);
					measure(mWidthMeasureSpec, hms);
				}
			}
		}
	}
}
