/*
 * Turns the first preview buffer into resultBitmap through processCapturedPixels. Then, depending
 * on whether frontMirror is exactly "close" and on vignetteOn, it flips the image horizontally and
 * applies CaptureEffectFilter. With neither option set, resultBitmap is saved as produced. A
 * replaced bitmap is recycled only when its replacement is a different object.
 */
package org.syneno.libkiracamera.activity;

import android.graphics.Bitmap;
import android.util.Log;

import org.galmerix.lib.filter.gpu.FilterApplier;
import org.galmerix.lib.filter.gpu.effect.CaptureEffectFilter;

final class TemplateKiraCameraActivity$31$1
  implements Runnable
{
  final TemplateKiraCameraActivity$31 owner;

  TemplateKiraCameraActivity$31$1(TemplateKiraCameraActivity$31 param31)
  {
    this.owner = param31;
  }

  @Override
  public final void run()
  {
    Log.i("devp", "currentPhotoNum：" + this.owner.this$0.collageCount);
    this.owner.this$0.processCapturedPixels(this.owner.this$0.previewBuffers.get(0), this.owner.this$0.frameCounter, this.owner.this$0.frameLimit);
    if ((this.owner.this$0.frontMirror != null) && ("close".equals(this.owner.this$0.frontMirror)))
    {
      Bitmap localBitmap2 = TemplateKiraCameraActivity.flipHorizontal(this.owner.this$0.resultBitmap);
      // The old bitmap is recycled only when flipHorizontal returned a different, unrecycled
      // bitmap; recycling a returned same object would destroy the image about to be used.
      if ((this.owner.this$0.resultBitmap != null) && (this.owner.this$0.resultBitmap != localBitmap2) && (!localBitmap2.isRecycled()))
      {
        this.owner.this$0.resultBitmap.recycle();
        this.owner.this$0.resultBitmap = null;
      }
      if (!this.owner.this$0.vignetteOn)
      {
        this.owner.this$0.resultBitmap = localBitmap2;
        this.owner.this$0.saveCapturedBitmap(this.owner.this$0.resultBitmap);
        return;
      }
      Bitmap localBitmap1 = FilterApplier.applyFilter(localBitmap2, new CaptureEffectFilter());
      if ((localBitmap2 != null) && (localBitmap2 != localBitmap1) && (!localBitmap2.isRecycled()))
        localBitmap2.recycle();
      this.owner.this$0.resultBitmap = localBitmap1;
    }
    else if (this.owner.this$0.vignetteOn)
    {
      // Without mirroring, the effect is applied to resultBitmap itself. After recycling,
      // resultBitmap is nulled so the activity keeps no reference to a recycled bitmap, and
      // localBitmap3 is what gets saved.
      Bitmap localBitmap3 = FilterApplier.applyFilter(this.owner.this$0.resultBitmap, new CaptureEffectFilter());
      if ((this.owner.this$0.resultBitmap != null) && (this.owner.this$0.resultBitmap != localBitmap3) && (!this.owner.this$0.resultBitmap.isRecycled()))
      {
        this.owner.this$0.resultBitmap.recycle();
        this.owner.this$0.resultBitmap = null;
      }
      this.owner.this$0.saveCapturedBitmap(localBitmap3);
      return;
    }
    this.owner.this$0.saveCapturedBitmap(this.owner.this$0.resultBitmap);
  }
}
