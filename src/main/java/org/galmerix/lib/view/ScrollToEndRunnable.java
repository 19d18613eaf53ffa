/*
 * Scrolls the chosen-photo strip so that the right edge of its last child comes into view.
 */
package org.galmerix.lib.view;

import android.view.View;

public final class ScrollToEndRunnable implements Runnable {

	final BMPhotoChooseScrollView scrollView;

	public ScrollToEndRunnable(BMPhotoChooseScrollView scrollView) {
		super();
		this.scrollView = scrollView;
	}

	@Override
	public final void run() {
		// Nothing scrolls with fewer than two children, or while the last child's right edge still
		// fits within the strip's width.
		if (scrollView.container.getChildCount() >= 2) {
			View child = scrollView.container.getChildAt(scrollView.container
					.getChildCount() - 1);
			if (child.getRight() > scrollView.getWidth()) {
				scrollView.smoothScrollTo(child.getRight(), 0);
			}
		}
	}

}
