package com.beltevan;

import android.app.Activity;
import android.view.MotionEvent;

/**
 * The home screen's gesture filter. The screen feeds it every touch; its listener has no
 * callbacks, so there is nothing to report.
 */
public class SimpleGestureFilter {

	public interface SimpleGestureListener {
	}

	public SimpleGestureFilter(Activity context, SimpleGestureListener sgl) {
	}

	public void onTouchEvent(MotionEvent event) {
	}
}
