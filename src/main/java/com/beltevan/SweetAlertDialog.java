/*
 * Shows a borderless dialog with a title and a ProgressWheel that keeps spinning. The title and
 * the wheel's look can be set before the dialog is shown: setTitleText keeps the text,
 * ProgressHelper keeps the colours and widths, and onCreate pushes both onto the views once the
 * layout exists. The wheel redraws itself every frame and moves its arc 6 degrees each time.
 */
package com.beltevan;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

/** The loading dialog: a spinning wheel in the bar colour over its rim, and a title. */
public class SweetAlertDialog extends Dialog {

	private final ProgressHelper mProgressHelper;
	private String mTitleText;

	public SweetAlertDialog(Context context) {
		super(context);
		mProgressHelper = new ProgressHelper();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setContentView(R.layout.alert_dialog);
		mProgressHelper.setProgressWheel((ProgressWheel) findViewById(R.id.progressWheel));
		// Reapplies a title that was set before the layout existed.
		setTitleText(mTitleText);
	}

	public ProgressHelper getProgressHelper() {
		return mProgressHelper;
	}

	public SweetAlertDialog setTitleText(String text) {
		mTitleText = text;
		TextView title = (TextView) findViewById(R.id.title_text);
		// Before onCreate there is no title view, so the text is only stored and is shown later by
		// onCreate.
		if (title != null) {
			title.setText(text);
		}
		return this;
	}

	/** Holds the wheel's colours and widths until the dialog's view exists. */
	public static class ProgressHelper {
		private ProgressWheel mWheel;
		private int mBarColor = Color.BLACK;
		private int mRimColor = Color.TRANSPARENT;
		private int mBarWidth = 10;
		private int mRimWidth = 10;

		void setProgressWheel(ProgressWheel wheel) {
			mWheel = wheel;
			update();
		}

		public void setBarColor(int color) {
			mBarColor = color;
			update();
		}

		public void setRimColor(int color) {
			mRimColor = color;
			update();
		}

		public void setBarWidth(int width) {
			mBarWidth = width;
			update();
		}

		public void setRimWidth(int width) {
			mRimWidth = width;
			update();
		}

		/**
		 * Runs after each change; until setProgressWheel is called, the values only wait in the
		 * fields.
		 */
		private void update() {
			if (mWheel != null) {
				mWheel.set(mBarColor, mRimColor, mBarWidth, mRimWidth);
			}
		}
	}

	/** Draws the rim as a full circle and the bar as an arc that turns. */
	public static class ProgressWheel extends View {
		private final Paint mBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		private final Paint mRimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		private final RectF mBounds = new RectF();
		private float mAngle;

		public ProgressWheel(Context context, AttributeSet attrs) {
			super(context, attrs);
			mBarPaint.setStyle(Paint.Style.STROKE);
			mRimPaint.setStyle(Paint.Style.STROKE);
		}

		void set(int barColor, int rimColor, int barWidth, int rimWidth) {
			mBarPaint.setColor(barColor);
			mBarPaint.setStrokeWidth(barWidth);
			mRimPaint.setColor(rimColor);
			mRimPaint.setStrokeWidth(rimWidth);
			invalidate();
		}

		@Override
		protected void onDraw(Canvas canvas) {
			// The oval is inset by the wider stroke so that neither stroke is clipped at the edge;
			// with both widths at 10 on a 100 px view, the oval spans 10 to 90.
			float inset = Math.max(mBarPaint.getStrokeWidth(), mRimPaint.getStrokeWidth());
			mBounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
			canvas.drawArc(mBounds, 0, 360, false, mRimPaint);
			canvas.drawArc(mBounds, mAngle, 90, false, mBarPaint);
			// The arc moves 6 degrees per frame and wraps at 360, so a full turn takes 60 frames;
			// the next line schedules another frame, so the wheel turns for as long as it is
			// drawn.
			mAngle = (mAngle + 6) % 360;
			postInvalidateOnAnimation();
		}
	}
}
