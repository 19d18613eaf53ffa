/*
 * A sticker that renders its owning TextItem into a cached bitmap. When the item has a drawable,
 * the bitmap keeps the item's size; otherwise the text is surrounded by padding on every side.
 * rebuildBitmap recycles the previous cache before creating a new one, and the size getters report
 * 0 until a cache exists. getBitmap returns the cache when one exists, while draw deliberately
 * scales against the parent's own bitmap, drawing the cache over the parent's content through the
 * inherited matrix.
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

public final class PaddedTextSticker extends StickerData {
    public TextItem owner;
    public Bitmap cachedBitmap;

    /**
     * Replaced in the constructor by the dimension resource in pixels, truncated by the int cast.
     */
    private int padding = 50;

    public PaddedTextSticker(TextItem owner, int id) {
        super(id);

        this.owner = owner;
        this.padding = (int) this.owner.context.getResources().getDimension(R.dimen.show_text_padding);
    }

    public final void rebuildBitmap() {
        final int imageW = this.owner.getWidth();
        final int imageH = this.owner.getHeight();
        final int textW = this.owner.bounds.width();
        final int textH = this.owner.bounds.height();
        int textLeft, textTop, outW, outH;

        // With a drawable the bitmap keeps the item's size and the text is centred in its inner area;
        // otherwise the text is surrounded by padding
        if (this.owner.hasDrawable) {
            outW = imageW;
            outH = imageH;

            // For example, insetLeft 10, insetRight 100 and a text width of 60 give 10 + (100 -
            // 60) / 2 = 30.
            textLeft = (int) (this.owner.insetLeft + (this.owner.insetRight - textW) / 2f);
            textTop = (int) (this.owner.insetTop + (this.owner.insetBottom - textH) / 2f);
        } else {
            // For example, a 200x80 item with padding 20 and 180x60 text gives a 240x120 bitmap
            // with text at (30, 30).
            outW = imageW + 2 * padding;
            outH = imageH + 2 * padding;

            textLeft = (outW - textW) / 2;
            textTop = (outH - textH) / 2;
        }
        if (outW > 0 && outH > 0) {
            // The old cache is recycled only after the new size passes the check above, so sizes
            // of 0 or less leave the old bitmap usable.
            if (cachedBitmap != null) {
                if (!cachedBitmap.isRecycled()) {
                    cachedBitmap.recycle();
                }
                cachedBitmap = null;
            }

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
    public final Bitmap getBitmap() {
        return cachedBitmap != null ? cachedBitmap : super.getBitmap();
    }

    @Override
    public final void draw(Canvas canvas) {
        super.draw(canvas);

        if (this.cachedBitmap == null) return;

        // Copies the inherited matrix, so the scale is applied afresh on every draw.
        Matrix scaleMatrix = new Matrix(matrix);
        // Calls super.getBitmap rather than the overridden getBitmap. The override would return
        // the cache itself, making the ratio 1.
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
        // No null check is needed here, because of the early return above.
        canvas.drawBitmap(cachedBitmap, scaleMatrix, paint);
    }
}
