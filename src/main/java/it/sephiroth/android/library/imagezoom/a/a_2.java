/*
 * A Drawable that paints one bitmap at its top-left corner through a Paint with dithering and
 * bitmap filtering on, and reports the bitmap's width and height as both its intrinsic and minimum
 * size. Alpha and color filter are stored on that Paint, so they apply to every later draw.
 */
package it.sephiroth.android.library.imagezoom.a;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;

public final class a_2 extends Drawable {
   protected Bitmap a;
   protected int d;
   protected int c;
   protected Paint b;

   public a_2(Bitmap image) {
      super();
      this.a = image;
      // A null bitmap gives a 0 by 0 size, and draw then paints nothing.
      if(this.a != null) {
         this.c = this.a.getWidth();
         this.d = this.a.getHeight();
      }
      else {
         this.c = 0;
         this.d = 0;
      }

      this.b = new Paint();
      this.b.setDither(true);
      this.b.setFilterBitmap(true);
   }

   @Override
   public final void draw(Canvas canvas) {
      // A recycled bitmap is skipped, since drawing one throws.
      if((this.a) != null && !this.a.isRecycled()) {
         canvas.drawBitmap(this.a, 0.f, 0.f, this.b);
      }
   }

   @Override
   public final int getIntrinsicHeight() {
      return this.d;
   }

   @Override
   public final int getIntrinsicWidth() {
      return this.c;
   }

   @Override
   public final int getMinimumHeight() {
      return this.d;
   }

   @Override
   public final int getMinimumWidth() {
      return this.c;
   }

   @Override
   public final int getOpacity() {
      return -3;
   }

   @Override
   public final void setAlpha(int alpha) {
      this.b.setAlpha(alpha);
   }

   @Override
   public final void setColorFilter(ColorFilter cf) {
      this.b.setColorFilter(cf);
   }
}
