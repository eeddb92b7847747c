/*
 * Shows a list of strings as rounded, coloured TextView chips that wrap onto new rows like words
 * in a paragraph. Colours, text size, spacing and padding are read once from the style in the
 * constructor. setTags replaces all chips, and a tap on a chip reports its text to the listener.
 * onMeasure and onLayout walk the children with the same wrapping rule, so the measured size
 * matches where the chips are placed.
 */
package com.beltevan;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/** Tags as tappable chips, laid out in rows; defStyle is the style its colours and sizes come from. */
public class TagGroup extends ViewGroup {

	public interface OnTagClickListener {
		void onTagClick(String tag);
	}

	private final int textColor, backgroundColor;
	private final float textSize;
	private final int horizontalSpacing, verticalSpacing, horizontalPadding, verticalPadding;
	private OnTagClickListener mOnTagClickListener;

	public TagGroup(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs);
		// Values come from the layout attributes first, then from the defStyle resource; a value
		// missing from both falls back to the default given below, for example a text size of 0.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TagGroup, 0, defStyle);
		textColor = a.getColor(R.styleable.TagGroup_atg_textColor, Color.WHITE);
		backgroundColor = a.getColor(R.styleable.TagGroup_atg_backgroundColor, 0xFF4CCBCA);
		textSize = a.getDimension(R.styleable.TagGroup_atg_textSize, 0);
		horizontalSpacing = a.getDimensionPixelSize(R.styleable.TagGroup_atg_horizontalSpacing, 0);
		verticalSpacing = a.getDimensionPixelSize(R.styleable.TagGroup_atg_verticalSpacing, 0);
		horizontalPadding = a.getDimensionPixelSize(R.styleable.TagGroup_atg_horizontalPadding, 0);
		verticalPadding = a.getDimensionPixelSize(R.styleable.TagGroup_atg_verticalPadding, 0);
		a.recycle();
	}

	public void setOnTagClickListener(OnTagClickListener l) {
		mOnTagClickListener = l;
	}

	public void setTags(String... tags) {
		// Old chips are removed first, so a second call shows only the new list; a call with no
		// arguments leaves the group empty.
		removeAllViews();
		for (final String tag : tags) {
			TextView tagView = new TextView(getContext());
			tagView.setText(tag);
			tagView.setTextColor(textColor);
			tagView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			tagView.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
			GradientDrawable background = new GradientDrawable();
			background.setColor(backgroundColor);
			// The corner radius equals the text size, so larger text gives rounder chips.
			background.setCornerRadius(textSize);
			tagView.setBackground(background);
			tagView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The listener is read at tap time, so one set after setTags still receives
					// taps.
					if (mOnTagClickListener != null) {
						mOnTagClickListener.onTagClick(tag);
					}
				}
			});
			addView(tagView);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		// With no width limit, every chip stays on one row.
		int maxRight = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
				? Integer.MAX_VALUE : widthSize - getPaddingRight();
		int x = getPaddingLeft(), y = getPaddingTop(), rowHeight = 0, width = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			measureChild(child, widthMeasureSpec, heightMeasureSpec);
			// A chip wraps only when its row already holds a chip, so a chip wider than the row
			// gets a row of its own. With padding 0, spacing 8, a limit of 200 and chips of 120
			// and 90, the second chip would end at 218, so it moves down.
			if (x > getPaddingLeft() && x + child.getMeasuredWidth() > maxRight) {
				x = getPaddingLeft();
				y += rowHeight + verticalSpacing;
				rowHeight = 0;
			}
			x += child.getMeasuredWidth();
			// The width is taken before the spacing is added, so the last chip's spacing does not
			// widen the group.
			width = Math.max(width, x);
			x += horizontalSpacing;
			rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
		}
		// The height is the top of the last row plus its tallest chip; resolveSize then fits both
		// sizes to the parent's limits.
		setMeasuredDimension(resolveSize(width + getPaddingRight(), widthMeasureSpec),
				resolveSize(y + rowHeight + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Uses the same wrapping rule as onMeasure, but against the width actually assigned.
		int maxRight = r - l - getPaddingRight();
		int x = getPaddingLeft(), y = getPaddingTop(), rowHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (x > getPaddingLeft() && x + child.getMeasuredWidth() > maxRight) {
				x = getPaddingLeft();
				y += rowHeight + verticalSpacing;
				rowHeight = 0;
			}
			child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
			x += child.getMeasuredWidth() + horizontalSpacing;
			rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
		}
	}
}
