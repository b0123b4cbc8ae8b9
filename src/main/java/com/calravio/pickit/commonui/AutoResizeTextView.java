/*
 * Fits text into the view by lowering its size one pixel at a time after each layout, stopping at
 * 8 scaled pixels even if the text still overflows.
 */
package com.calravio.pickit.commonui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A TextView that shrinks its text size until the text fits its height.
 */
public class AutoResizeTextView extends TextView {
	static final float MIN_TEXT_SIZE = 8;

	public AutoResizeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		int available = bottom - top - getPaddingTop() - getPaddingBottom();
		// Converts the floor to pixels; at a scaled density of 2 it becomes 16 px.
		float minPx = MIN_TEXT_SIZE * getResources().getDisplayMetrics().scaledDensity;
		// The layout's height is checked again on every pass; it can be null before the text has
		// been laid out. Text 130 px tall at 40 px size in a 100 px space shrinks one step at a
		// time until it fits.
		while (getLayout() != null && getLayout().getHeight() > available && getTextSize() > minPx) {
			setTextSize(TypedValue.COMPLEX_UNIT_PX, getTextSize() - 1);
			// Re-measures at the view's fixed bounds so the smaller text is wrapped again before
			// the next height check.
			measure(MeasureSpec.makeMeasureSpec(right - left, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(bottom - top, MeasureSpec.EXACTLY));
			super.onLayout(changed, left, top, right, bottom);
		}
	}
}
