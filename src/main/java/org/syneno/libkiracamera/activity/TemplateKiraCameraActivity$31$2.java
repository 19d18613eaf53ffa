/*
 * Builds an ARGB_8888 bitmap from a captured pixel array of the given width and height and passes
 * it to saveCapturedBitmap. When frontMirror is "close", it flips the bitmap horizontally first.
 */
package org.syneno.libkiracamera.activity;

import android.graphics.Bitmap;
import android.util.Log;

final class TemplateKiraCameraActivity$31$2
  implements Runnable
{
  final TemplateKiraCameraActivity$31 owner;
  final int[] pixels;
  final int width;
  final int height;

  TemplateKiraCameraActivity$31$2(TemplateKiraCameraActivity$31 param31, int[] paramArrayOfInt, int paramInt1, int paramInt2)
  {
    this.owner = param31;
    this.pixels = paramArrayOfInt;
    this.width = paramInt1;
    this.height = paramInt2;
  }

  @Override
  public final void run()
  {
    Bitmap localBitmap1 = Bitmap.createBitmap(this.pixels, this.width, this.height, Bitmap.Config.ARGB_8888);
    Log.i("devbb", "preview_bitmap_result  w:" + localBitmap1.getWidth() + "  h:" + localBitmap1.getHeight());
    if ((this.owner.this$0.frontMirror != null) && ("close".equals(this.owner.this$0.frontMirror)))
    {
      Bitmap localBitmap2 = TemplateKiraCameraActivity.flipHorizontal(localBitmap1);
      // The source is recycled only when the flip produced a separate live bitmap, so the bitmap
      // passed to saveCapturedBitmap is never the recycled one.
      if ((localBitmap1 != null) && (localBitmap1 != localBitmap2) && (!localBitmap2.isRecycled()))
      {
        localBitmap1.recycle();
        this.owner.this$0.saveCapturedBitmap(localBitmap2);
      }
      return;
    }
    this.owner.this$0.saveCapturedBitmap(localBitmap1);
  }
}
