/*
 * The two outcomes AdjustBar reports: cancel, from the cancel button or the back key, and confirm,
 * with the curve-filtered bitmap.
 */
package kada.negativeimage.InvertImage.adjust;

import android.graphics.Bitmap;

public abstract interface BarViewControlListener
{
    public abstract void onCancel();

    public abstract void onConfirm(Bitmap bitmap);
}
