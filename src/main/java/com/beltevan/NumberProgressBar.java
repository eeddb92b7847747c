/*
 * Draws a horizontal progress line across the middle of the view. A thicker reached segment covers
 * the progress share of the width left after the optional percentage text, then comes the text,
 * then a thinner unreached segment runs to the right edge. Each setter stores its state and
 * invalidates, so the change shows on the next onDraw.
 */
package com.beltevan;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

/** A bar reached up to its progress (of 100) in the reached colour, optionally with the percentage. */
public class NumberProgressBar extends View {

	public enum ProgressTextVisibility {
		Visible, Invisible
	}

	private final Paint mReachedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mUnreachedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int mProgress;
	private boolean mTextVisible = true;

	public NumberProgressBar(Context context) {
		super(context);
		float density = getResources().getDisplayMetrics().density;
		mReachedPaint.setStrokeWidth(3 * density);
		mUnreachedPaint.setStrokeWidth(2 * density);
		mUnreachedPaint.setColor(getResources().getColor(R.color.line_color));
		mTextPaint.setTextSize(10 * density);
		mTextPaint.setColor(getResources().getColor(R.color.black));
	}

	public void setReachedBarColor(int color) {
		mReachedPaint.setColor(color);
		invalidate();
	}

	public void setProgress(int progress) {
		// Clamped to 0..100, so 150 draws as 100% and -5 as 0%.
		mProgress = Math.max(0, Math.min(100, progress));
		invalidate();
	}

	public void setProgressTextVisibility(ProgressTextVisibility visibility) {
		mTextVisible = visibility == ProgressTextVisibility.Visible;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		String text = mProgress + "%";
		float textWidth = mTextVisible ? mTextPaint.measureText(text) : 0;
		float y = getHeight() / 2f;
		// With width 300, text 30 px wide and progress 50, the reached line ends at 135 and the
		// text fills 135 to 165.
		float reached = (getWidth() - textWidth) * mProgress / 100f;
		canvas.drawLine(0, y, reached, y, mReachedPaint);
		if (mTextVisible) {
			// Moves the baseline by half of ascent plus descent, which centres the text vertically
			// on the line.
			canvas.drawText(text, reached, y - (mTextPaint.descent() + mTextPaint.ascent()) / 2, mTextPaint);
		}
		canvas.drawLine(reached + textWidth, y, getWidth(), y, mUnreachedPaint);
	}
}
