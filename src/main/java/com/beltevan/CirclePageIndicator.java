/*
 * Draws a row of dots, one per page of the attached ViewPager's adapter, with the current page's
 * dot filled and the others outlined. setViewPager registers the indicator as the pager's
 * page-change listener. onPageSelected then updates the current page and redraws, and all three
 * page events are also passed to an optional listener set by setOnPageChangeListener. Measuring
 * and drawing both read the page count live from the adapter, so notifyDataSetChanged only has to
 * request a new layout and a redraw.
 */
package com.beltevan;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/** One dot per page of its ViewPager, the current one filled; passes page events on. */
public class CirclePageIndicator extends View implements PageIndicator {

	private final Paint mPaintPage = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mPaintFill = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Dot radius of 4 dp in pixels. Dots are 2 radii wide and their centres sit 3 radii apart,
	 * which leaves a gap of one radius between dots.
	 */
	private final float mRadius;
	private ViewPager mViewPager;
	private ViewPager.OnPageChangeListener mListener;
	private int mCurrentPage;

	public CirclePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		mRadius = 4 * getResources().getDisplayMetrics().density;
		mPaintPage.setStyle(Paint.Style.STROKE);
		mPaintPage.setColor(getResources().getColor(R.color.home_page_publisher));
		mPaintFill.setColor(getResources().getColor(R.color.pack_of_comics));
	}

	/**
	 * Returns zero while no pager or adapter is attached, so the view then draws no dots.
	 */
	private int getCount() {
		if (mViewPager == null || mViewPager.getAdapter() == null) {
			return 0;
		}
		return mViewPager.getAdapter().getCount();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = getCount();
		float step = 3 * mRadius;
		// Centres the row. For example, width 200, radius 4 and 5 pages give a step of 12, a first
		// centre at x = (200 - 48) / 2 = 76 and a last centre at 124.
		float x = (getWidth() - (count - 1) * step) / 2;
		float y = getHeight() / 2f;
		for (int i = 0; i < count; i++) {
			canvas.drawCircle(x + i * step, y, mRadius, i == mCurrentPage ? mPaintFill : mPaintPage);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int count = getCount();
		// The row is count dots of 2 radii plus count - 1 gaps of one radius, which is (3 * count
		// - 1) radii, and the +1 covers the float truncation. Five pages at radius 4 need 56 px
		// plus padding.
		int width = (int) (getPaddingLeft() + getPaddingRight() + (3 * count - 1) * mRadius) + 1;
		int height = (int) (getPaddingTop() + getPaddingBottom() + 2 * mRadius) + 1;
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	public void setViewPager(ViewPager view) {
		// Unhooks from the pager attached before, so only the current pager moves the dots.
		if (mViewPager != null) {
			mViewPager.removeOnPageChangeListener(this);
		}
		mViewPager = view;
		mViewPager.addOnPageChangeListener(this);
		mCurrentPage = view.getCurrentItem();
		notifyDataSetChanged();
	}

	@Override
	public void setViewPager(ViewPager view, int initialPosition) {
		setViewPager(view);
		// Attaches first, so that setCurrentItem finds mViewPager set.
		setCurrentItem(initialPosition);
	}

	@Override
	public void setCurrentItem(int item) {
		// Needs a pager attached beforehand. The current page is recorded and redrawn here
		// directly, not only when the pager reports onPageSelected.
		mViewPager.setCurrentItem(item);
		mCurrentPage = item;
		invalidate();
	}

	@Override
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mListener = listener;
	}

	@Override
	public void notifyDataSetChanged() {
		requestLayout();
		invalidate();
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (mListener != null) {
			mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		mCurrentPage = position;
		invalidate();
		if (mListener != null) {
			mListener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (mListener != null) {
			mListener.onPageScrollStateChanged(state);
		}
	}
}
