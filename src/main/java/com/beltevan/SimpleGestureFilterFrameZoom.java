/*
 * Turns raw touches into reader gestures: the activity passes each MotionEvent to onTouchEvent,
 * which hands it to a GestureDetector that calls back into this object. Flings that qualify become
 * onSwipe(3 or 4), and double taps and confirmed single taps go to the listener unchanged.
 */
package com.beltevan;

import android.app.Activity;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * The reader's gestures: sideways swipes (3 = to the left, forward; 4 = to the right, back), double
 * taps and single taps that are not part of a double tap. The activity feeds it every touch.
 */
public class SimpleGestureFilterFrameZoom extends GestureDetector.SimpleOnGestureListener {

	private final static int SWIPE_LEFT = 3;
	private final static int SWIPE_RIGHT = 4;

	private int swipe_Min_Distance = 100;
	private int swipe_Min_Velocity = 100;

	private GestureDetector detector;
	private SimpleGestureListenerFrameZoom listener;

	public SimpleGestureFilterFrameZoom(Activity context, SimpleGestureListenerFrameZoom sgl) {
		this.detector = new GestureDetector(context, this);
		// Without this, onDoubleTap and onSingleTapConfirmed would never be called.
		this.detector.setOnDoubleTapListener(this);
		this.listener = sgl;
	}

	public void onTouchEvent(MotionEvent event) {
		this.detector.onTouchEvent(event);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// A fling with no starting event has no distance to measure, so it is not a swipe.
		if (e1 == null) {
			return false;
		}
		float xDistance = Math.abs(e1.getX() - e2.getX());
		float yDistance = Math.abs(e1.getY() - e2.getY());
		// A swipe must be mostly sideways, at least 100 px long and at least 100 px/s sideways; a
		// 150 px drag with 40 px drift at 300 px/s counts, but one with 160 px drift does not.
		if (xDistance < yDistance || xDistance < swipe_Min_Distance
				|| Math.abs(velocityX) < swipe_Min_Velocity) {
			return false;
		}
		// A finger that ends left of where it began gives 3.
		listener.onSwipe(e1.getX() > e2.getX() ? SWIPE_LEFT : SWIPE_RIGHT);
		return true;
	}

	@Override
	public boolean onDoubleTap(MotionEvent e) {
		listener.onDoubleTap(e);
		return true;
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {
		listener.onSingleTapConfirmed(e);
		return true;
	}

	public interface SimpleGestureListenerFrameZoom {
		void onSwipe(int direction);

		void onDoubleTap(MotionEvent e);

		void onSingleTapConfirmed(MotionEvent arg);
	}
}
