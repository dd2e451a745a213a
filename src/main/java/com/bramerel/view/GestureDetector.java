/*
 * Interface that accepts touch events, reports scaling, and takes a gesture listener.
 */
package com.bramerel.view;

import android.view.MotionEvent;

public interface GestureDetector {

    boolean onTouchEvent(MotionEvent ev);

    boolean isScaling();

    void setOnGestureListener(OnGestureListener listener);

}
