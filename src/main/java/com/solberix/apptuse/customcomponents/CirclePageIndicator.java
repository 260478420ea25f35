/*
 * Draws one dot per page of the attached pager and tracks the selected page. setViewPager
 * registers this view for page changes and reads the current item. onPageSelected updates the
 * current page and redraws, and every page event is forwarded to the optional listener. Until a
 * pager with an adapter is set, the count is 0 and no dots are drawn.
 */
package com.solberix.apptuse.customcomponents;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.apptuse.app01280639.R;

/**
 * A row of small circles, one per page of a ViewPager, with the current page's circle filled blue
 * and the others grey. The pager's page events are passed on to the listener set here.
 */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {

	private final Paint currentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint otherPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float radius;
	private ViewPager viewPager;
	private ViewPager.OnPageChangeListener listener;
	private int currentPage;

	public CirclePageIndicator(Context context) {
		this(context, null);
	}

	public CirclePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The radius is 4 dp, so on a density-2 screen it is 8 px.
		radius = 4 * getResources().getDisplayMetrics().density;
		currentPaint.setColor(ContextCompat.getColor(context, R.color.iconblue));
		otherPaint.setColor(Color.LTGRAY);
	}

	public void setViewPager(ViewPager pager) {
		viewPager = pager;
		pager.addOnPageChangeListener(this);
		currentPage = pager.getCurrentItem();
		// Both layout and redraw are requested, because the measured width depends on the new page
		// count.
		requestLayout();
		invalidate();
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener pageChangeListener) {
		listener = pageChangeListener;
	}

	private int getPageCount() {
		return viewPager == null || viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// With 3 pages and radius 8, the content width is 8 × (9 − 1) = 64 px. With 0 pages,
		// Math.max keeps the width from going negative.
		int count = getPageCount();
		// Each circle is 2 radii wide with one radius of space between circles.
		int width = (int) Math.ceil(getPaddingLeft() + getPaddingRight() + radius * Math.max(0, 3 * count - 1));
		int height = (int) Math.ceil(getPaddingTop() + getPaddingBottom() + 2 * radius);
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = getPageCount();
		float step = 3 * radius;
		float innerWidth = getWidth() - getPaddingLeft() - getPaddingRight();
		// Centres the row of dots. With width 100, no padding, 3 pages and step 24, x starts at
		// (100 − 48) / 2 = 26, giving dots at 26, 50 and 74.
		float x = getPaddingLeft() + (innerWidth - (count - 1) * step) / 2;
		float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		for (int i = 0; i < count; i++) {
			canvas.drawCircle(x + i * step, y, radius, i == currentPage ? currentPaint : otherPaint);
		}
	}

	@Override
	public void onPageSelected(int position) {
		currentPage = position;
		invalidate();
		if (listener != null) {
			listener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// Scroll events are passed on without touching currentPage, so the filled dot moves only
		// in onPageSelected.
		if (listener != null) {
			listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (listener != null) {
			listener.onPageScrollStateChanged(state);
		}
	}
}
