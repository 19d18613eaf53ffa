/*
 * Posted after an item is added, so it runs once layout has placed the new child. With fewer than
 * two children nothing scrolls.
 */
package org.galmerix.lib.video.view;

import android.view.View;

public final class ScrollToEndRunnable implements Runnable {
	final VideoChooseScrollView scrollView;

	public ScrollToEndRunnable(VideoChooseScrollView scrollView) {
		this.scrollView = scrollView;
	}

	@Override
	public final void run() {
		VideoChooseScrollView s = scrollView;
		if (s.container.getChildCount() >= 2) {
			View last = s.container.getChildAt(s.container.getChildCount() - 1);
			if (last.getRight() > s.getWidth()) {// 最后一项超出容器宽度时，滚动到最右边
				s.smoothScrollTo(last.getRight(), 0);
			}
		}
	}
}
