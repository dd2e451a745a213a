/*
 * Draws its text rotated 45 degrees about the view's centre while its layout stays unrotated.
 */
package com.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView drawn turned by 45 degrees about its centre, for the corner "已读" badge.
 */
public class RotateTextView extends TextView {

	public RotateTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// save and restore keep the rotation from affecting anything drawn on the canvas
		// afterwards.
		canvas.save();
		canvas.rotate(45, getWidth() / 2f, getHeight() / 2f);
		super.onDraw(canvas);
		canvas.restore();
	}
}
