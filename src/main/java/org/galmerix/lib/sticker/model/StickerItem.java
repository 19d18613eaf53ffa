package org.galmerix.lib.sticker.model;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;

/**
 * Plain holder of a bitmap, its path, index and padding; on a sticker canvas it also holds the
 * sticker it shows, whether it is visible and its position.
 */
public final class StickerItem {
	public Bitmap bitmap;
	public String path;
	public int index;
	public int paddingLeft = 0, 
			paddingTop = 0, 
			paddingRight = 0, 
			paddingBottom = 0;

	public StickerData sticker;
	public boolean visible = true;
	public int x;
	public int y;

	public StickerItem() {
	}

	public StickerItem(StickerData sticker) {
		this.sticker = sticker;
	}

	/** Whether the point lies on the sticker as its matrix places it. */
	public boolean contains(float px, float py) {
		Matrix inverse = new Matrix();
		if (sticker == null || !sticker.matrix.invert(inverse)) {
			return false;
		}
		float[] point = {px, py};
		inverse.mapPoints(point);
		return point[0] >= 0 && point[1] >= 0 && point[0] <= sticker.getWidth() && point[1] <= sticker.getHeight();
	}

	public void draw(Canvas canvas) {
		if (sticker != null) {
			sticker.draw(canvas);
		}
	}

	/** Moves the sticker further by the given matrix. */
	public void setMatrix(Matrix matrix) {
		sticker.matrix.postConcat(matrix);
	}

	/**
	 * Renders the sticker as placed on a canvas viewWidth wide, scaled to a canvas outputWidth
	 * wide, into a bitmap of its bounds; null when it has no size.
	 */
	public StickerItem createStickerRes(int viewWidth, int outputWidth) {
		if (sticker == null || sticker.getWidth() <= 0 || sticker.getHeight() <= 0 || viewWidth <= 0) {
			return null;
		}
		float scale = outputWidth > 0 ? outputWidth * 1f / viewWidth : 1f;
		RectF bounds = new RectF(0, 0, sticker.getWidth(), sticker.getHeight());
		sticker.matrix.mapRect(bounds);
		int width = Math.max(1, Math.round(bounds.width() * scale));
		int height = Math.max(1, Math.round(bounds.height() * scale));
		StickerItem res = new StickerItem();
		res.bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(res.bitmap);
		canvas.scale(scale, scale);
		canvas.translate(-bounds.left, -bounds.top);
		sticker.draw(canvas);
		return res;
	}
}
