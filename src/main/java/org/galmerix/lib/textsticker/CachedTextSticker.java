/*
 * A sticker that renders its owning TextItem once into a padded off-screen bitmap and then draws
 * that bitmap through the inherited matrix on each frame. rebuildBitmap must run before draw shows
 * any text, and getWidth and getHeight report 0 until it does. releaseBitmap clears the owner's
 * layout and frees the bitmap.
 */
package org.galmerix.lib.textsticker;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;

import org.galmerix.instatextview.R;
import org.galmerix.lib.sticker.model.StickerData;
import org.galmerix.lib.text.TextItem;

public final class CachedTextSticker extends StickerData {
    public TextItem owner;

    /**
     * The default of 50 is replaced in the constructor by the dimension resource, converted to
     * pixels and truncated by the int cast.
     */
    private int padding = 50;
    private Bitmap cachedBitmap;

    public CachedTextSticker(TextItem owner, int id) {
        super(id);

        this.owner = owner;
        this.padding = (int) this.owner.context.getResources().getDimension(R.dimen.show_text_padding);
    }

    /**
     * For example, drawn bounds of 200x80, padding 20 and text bounds of 180x60 give a 240x120
     * bitmap with text at (30, 30). If either size is 0 or less, nothing is created and any
     * earlier bitmap stays in place.
     */
    public final void rebuildBitmap() {
        final int imageW = this.owner.getDrawnBounds().width();
        final int imageH = this.owner.getDrawnBounds().height();
        final int textW = this.owner.bounds.width();
        final int textH = this.owner.bounds.height();
        final int outW = imageW + 2 * padding;
        final int outH = imageH + 2 * padding;
        final int textLeft = (outW - textW) / 2;
        final int textTop = (outH - textH) / 2;
        if (outW > 0 && outH > 0) {
            cachedBitmap = Bitmap.createBitmap(outW, outH, Bitmap.Config.ARGB_4444);
            Canvas canvas = new Canvas(cachedBitmap);
            canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));

            this.owner.draw(canvas, textLeft, textTop);
        }
    }

    @Override
    public final int getWidth() {
        if (this.cachedBitmap != null) {
            return this.cachedBitmap.getWidth();
        }
        return 0;
    }

    @Override
    public final int getHeight() {
        if (this.cachedBitmap != null) {
            return this.cachedBitmap.getHeight();
        }
        return 0;
    }

    @Override
    public final void draw(Canvas canvas) {
        // The parent draws first, so the cached text lands on top of it.
        super.draw(canvas);

        if (this.cachedBitmap == null) return;

        // Copies the inherited matrix, so the scale is applied afresh on every draw.
        Matrix scaleMatrix = new Matrix(matrix);
        // When the parent has a bitmap, the cache is scaled uniformly to fit inside it, using the
        // smaller ratio. For example, a 100x100 image and a 200x50 cache give scaleX 0.5 and
        // scaleY 2, so the scale is 0.5 and the text draws at 100x25. postScale applies after the
        // inherited transform, about the canvas origin.
        Bitmap image = super.getBitmap();
        if (image != null) {
            final int imageWidth = image.getWidth();
            final int imageHeight = image.getHeight();
            final int textWidth = cachedBitmap.getWidth();
            final int textHeight = cachedBitmap.getHeight();

            float scaleX = (float) imageWidth / textWidth;
            float scaleY = (float) imageHeight / textHeight;
            float scale = scaleX < scaleY ? scaleX : scaleY;
            scaleMatrix.postScale(scale, scale);
        }

        Paint paint = new Paint();
        paint.setAlpha(alpha);
        paint.setAntiAlias(true);
        if (this.cachedBitmap != null) {
            canvas.drawBitmap(this.cachedBitmap, scaleMatrix, paint);
        }
    }

    /**
     * Does nothing when owner is null. Afterwards the size getters return 0 and draw shows only
     * the parent's content, until rebuildBitmap runs again.
     */
    public final void releaseBitmap() {
        if (this.owner != null) {
            this.owner.layout.clear();
            if (this.cachedBitmap != null && !this.cachedBitmap.isRecycled()) {
                this.cachedBitmap.recycle();
            }
            this.cachedBitmap = null;
        }
    }
}
