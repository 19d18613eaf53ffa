/*
 * Gesture listener that also hears when a touch ends.
 */
package com.cynefen.slideshow.widget;

import android.view.GestureDetector;

interface OnTouchEndListener extends GestureDetector.OnGestureListener {
    void onTouchEnd();
}
