package org.syneno.libkiracamera.util;

import android.graphics.Bitmap;

/**
 * Holds shared bitmaps and dimensions in static fields.
 */
public final class BitmapHolder {
  /**
   * Shared mutable static fields with no synchronization. Writers and readers must agree on which
   * thread touches them.
   */
  public static Bitmap sourceBitmap;
  public static int width;
  public static int height;
  public static Bitmap resultBitmap;
}
