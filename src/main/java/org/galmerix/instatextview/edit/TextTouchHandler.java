/*
 * Turns a touch-down on BM_TextFixedView into a cursor position in its text. An empty line is
 * matched by testing the touch point against each empty line's rectangle. Otherwise the handler
 * finds the drawn character whose centre is nearest the touch. It then turns that character's
 * index, which counts no newlines, into an index in the full text by adding one for each line
 * break before it. Every path ends in true, including other actions and any exception.
 */
package org.galmerix.instatextview.edit;

import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

public final class TextTouchHandler {
	private BM_TextFixedView textView;

	public TextTouchHandler(BM_TextFixedView textView) {
		this.textView = textView;
	}

	final boolean handleTouch(MotionEvent e) {
		if (e.getAction() == MotionEvent.ACTION_DOWN) {
			// 按行处理选中点
			Rect[] emptyLines = null;
			try {
				emptyLines = getEmptyLineRects();
				// 判断是否空行
				String[] tl = textView.getTextLines();
				// For each empty line this stores the text offset of its line break: the
				// characters of earlier lines plus one per earlier line break, i.e. currindex + i.
				List<Integer> index = new ArrayList<Integer>();
				int currindex = 0;
				for (int i = 0; i < tl.length; i++) {
					if (tl[i].length() == 0) {
						index.add(currindex + i);
					}
					currindex += tl[i].length();
				}
				if (emptyLines != null) {
					for (int i = 0; i < emptyLines.length; i++) {
						// Rectangles and offsets are both built in line order, so index.get(i)
						// belongs to emptyLines[i].
						if (emptyLines[i].contains((int) e.getX(),
								(int) e.getY())) {
							boolean ret = selectIndex(index.get(i));
							return ret;
						}
					}
				}
				// 获取标识坐标
				Rect[] prs;
				RectF prf = textView.getProperRect();
				// 获取文本的位置
				Rect[] btrs = textView.getBoundsTextRects();
				prs = textView.getDrawTextRects();
				// 用于保存坐标到该点的距离
				if (prs == null) {
					return true;
				}
				// Squared distances are enough to pick the nearest centre, so no square root is
				// taken.
				double[] dis = new double[prs.length];
				double px = e.getX();
				double py = e.getY();
				for (int i = 0; i < prs.length; i++) {
					// 当前字符中心坐标
					double cx = prf.left + prs[i].left - btrs[i].left
							+ prs[i].width() / 2;
					double cy = prf.top + prs[i].top - btrs[i].top;
					double dx = px - cx;
					double dy = py - cy;
					double dis2 = dx * dx + dy * dy;
					dis[i] = dis2;
				}
				// The starting threshold is the squared view diagonal, so a character farther away
				// than that is never picked and index2 stays 0.
				double temp = Math.pow((double) textView.getWidth(), 2)
						+ Math.pow((double) textView.getHeight(), 2);
				int index2 = 0;
				int index1 = 0;
				for (double d : dis) {
					if (d < temp) {
						temp = d;
						index2 = index1;
					}
					index1++;
				}
				if (index2 >= prs.length || index2 >= btrs.length) {
					return true;
				}
				int line = 0;
				int px2 = 0;
				int r = 0;
				// Walks line lengths to find the line holding index2 and its column r within that
				// line.
				for (int i = 0; i < tl.length; i++) {
					px2 += tl[i].length();
					if (index2 < px2) {
						r = index2 - (px2 - tl[i].length());
						line = i;
						break;
					}
				}
				int r2 = 0;
				int r3 = 0;
				for (int i = 0; i < line; i++) {
					if (tl[i].length() == 0) {
						r3++;
					} else {
						r2 += (tl[i].length() + 1);
					}
				}
				r = r2 + r + r3;
				// 计算文字中心位置,距离左边会有偏移
				int ctx = (int) prf.left + prs[index2].left
						- btrs[index2].left + prs[index2].width() / 2;
				// 点击在文字前一半时光标置于其前，否则置于其后
				if (e.getX() < ctx) {

				} else {
					r = r + 1;
				}
				boolean ret = selectIndex(r);
				return ret;
			} catch (Exception exception) {
				exception.printStackTrace();
			}
		}
		return true;
	}

	private boolean selectIndex(int index) {
		textView.setSelection(index);
		return true;
	}

	/**
	 * Builds one full-width hit rectangle per empty line. Each starts at its line index times the
	 * line step, is one font spacing plus the drawer's line spacing tall, and is shifted down by
	 * the top of getProperRect.
	 */
	private Rect[] getEmptyLineRects() {

		List<Rect> emptyLines = new ArrayList<Rect>();
		Rect r = null;
		try {
			String[] tl = textView.getTextLines();
			int currpx = 0;
			for (int i = 0; i < tl.length; i++) {
				if (tl[i].length() == 0) {
					r = new Rect();
					// The int cast applies to the line step before it is multiplied by i.
					currpx = (int) (textView.getLineSpaceOffset() + textView
							.getTextPaint().getFontSpacing()) * i;
					r.set(0 + 0, currpx, textView.getWidth() + 0,
							(int) textView.getTextPaint().getFontSpacing()
									+ textView.getTextDrawer().lineSpacing + currpx);
					emptyLines.add(r);
				}
			}
			// 将行坐标转换为文字坐标
			int ty = (int) textView.getProperRect().top;
			for (Rect r2 : emptyLines) {
				r2.top += ty;
				r2.bottom += ty;
			}
		} catch (Exception e) {
			// On failure the list gets an extra empty rectangle, which contains no point.
			emptyLines.add(new Rect());
			e.printStackTrace();
		}
		return emptyLines.toArray(new Rect[emptyLines.size()]);
	}
}
