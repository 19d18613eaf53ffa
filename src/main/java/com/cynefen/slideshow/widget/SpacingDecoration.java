/*
 * Adds the same spacing on all four sides of every item. Neighbouring items are therefore
 * separated by twice the value, so a spacing of 4 px gives 8 px gaps.
 */
package com.cynefen.slideshow.widget;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public final class SpacingDecoration extends RecyclerView.ItemDecoration{

	private int spacing;

	public SpacingDecoration(int spacing) {
		this.spacing = spacing;
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		outRect.left = spacing;
		outRect.right = spacing;
		outRect.bottom = spacing;
		outRect.top = spacing;
	}
}
