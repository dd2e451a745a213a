/*
 * Stand-in for the GifView library view (com.ant.liao), which cannot be had here. It shows the
 * GIF drawable's picture like an ImageView, at the size setShowDimension gives.
 */
package com.ant.liao;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GifView extends ImageView {

	private int mShowWidth;
	private int mShowHeight;

	public GifView(Context context) {
		super(context);
	}

	public GifView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setGifImage(int resId) {
		setImageResource(resId);
	}

	public void setShowDimension(int width, int height) {
		mShowWidth = width;
		mShowHeight = height;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (mShowWidth > 0 && mShowHeight > 0) {
			setMeasuredDimension(mShowWidth, mShowHeight);
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}
}
