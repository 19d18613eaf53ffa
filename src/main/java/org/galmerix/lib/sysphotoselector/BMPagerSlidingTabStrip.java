/*
 * Builds one text tab per page of a ViewPager's adapter and keeps the strip in step with the
 * pager. A tap sets the pager's page, and a page change scrolls that tab to the left edge. onDraw
 * paints dividers and an underline in the scrolled content's coordinates.
 */
package org.galmerix.lib.sysphotoselector;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Row of tabs, one per pager page titled by the adapter; a tap shows that page, and a bar in the
 * indicator colour marks the current one, with dividers between tabs.
 */
public class BMPagerSlidingTabStrip extends HorizontalScrollView {
	private final LinearLayout tabsContainer;
	private final Paint indicatorPaint = new Paint();
	private final Paint dividerPaint = new Paint();
	private ViewPager pager;

	public BMPagerSlidingTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
		// A ViewGroup skips onDraw by default, and the dividers and indicator need it.
		setWillNotDraw(false);
		setHorizontalScrollBarEnabled(false);
		tabsContainer = new LinearLayout(context);
		// Wrap content lets the tabs grow wider than the strip and scroll.
		addView(tabsContainer, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
	}

	public void setIndicatorColor(int color) {
		indicatorPaint.setColor(color);
		invalidate();
	}

	public void setDividerColor(int color) {
		dividerPaint.setColor(color);
		invalidate();
	}

	/**
	 * Needs the pager's adapter already set; rebuilds all tabs from its count and titles.
	 */
	public void setViewPager(ViewPager pager) {
		this.pager = pager;
		tabsContainer.removeAllViews();
		// 12 dp in pixels, truncated: density 2 gives 24.
		int padding = (int) (12 * getResources().getDisplayMetrics().density);
		for (int i = 0; i < pager.getAdapter().getCount(); i++) {
			final int position = i;
			TextView tab = new TextView(getContext());
			tab.setText(pager.getAdapter().getPageTitle(i));
			tab.setGravity(Gravity.CENTER);
			tab.setPadding(padding, 0, padding, 0);
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					BMPagerSlidingTabStrip.this.pager.setCurrentItem(position);
				}
			});
			tabsContainer.addView(tab, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		}
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// smoothScrollTo clamps at the scroll range, so the last tabs may stop short of
				// the left edge.
				smoothScrollTo(tabsContainer.getChildAt(position).getLeft(), 0);
				invalidate();
			}
		});
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (pager == null || tabsContainer.getChildCount() == 0) {
			return;
		}
		int height = getHeight();
		float density = getResources().getDisplayMetrics().density;
		// Stops before the last tab, so dividers only sit between tabs: 1 dp wide at each right
		// edge, over the middle half of the height (12 to 36 of 48).
		for (int i = 0; i < tabsContainer.getChildCount() - 1; i++) {
			View tab = tabsContainer.getChildAt(i);
			canvas.drawRect(tab.getRight(), height / 4f, tab.getRight() + density, height * 3 / 4f, dividerPaint);
		}
		// Null when the page index is past the tabs, and then no underline is drawn.
		View current = tabsContainer.getChildAt(pager.getCurrentItem());
		if (current != null) {
			canvas.drawRect(current.getLeft(), height - 3 * density, current.getRight(), height, indicatorPaint);
		}
	}
}
