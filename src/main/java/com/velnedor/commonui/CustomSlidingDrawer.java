/*
 * Lets a SlidingDrawer size itself to its handle and content when the layout gives it room rather
 * than an exact size. It measures both children, takes the wider width and the summed height, then
 * hands SlidingDrawer exact specs of that size.
 */
package com.velnedor.commonui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SlidingDrawer;

/**
 * A SlidingDrawer that, with wrap_content, takes only the size of its handle and content rather
 * than the whole parent.
 */
@SuppressWarnings("deprecation")
public class CustomSlidingDrawer extends SlidingDrawer {

	public CustomSlidingDrawer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		// The stock measuring is kept only when both sizes are fixed.
		if (widthMode == MeasureSpec.EXACTLY && heightMode == MeasureSpec.EXACTLY) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}
		View handle = getHandle();
		View content = getContent();
		measureChild(handle, widthMeasureSpec, heightMeasureSpec);
		measureChild(content, widthMeasureSpec, heightMeasureSpec);
		int width = Math.max(handle.getMeasuredWidth(), content.getMeasuredWidth());
		// The two heights add: a 40 px handle and 200 px of content give 240.
		int height = handle.getMeasuredHeight() + content.getMeasuredHeight();
		// resolveSize applies the parent's limit: 240 under AT_MOST 500 stays 240, while under
		// EXACTLY 180 it becomes 180.
		width = resolveSize(width, widthMeasureSpec);
		height = resolveSize(height, heightMeasureSpec);
		super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
	}
}
