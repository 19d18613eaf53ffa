/*
 * The targets a curve can apply to; AdjustBar maps each one to the matching CurveFilter setter.
 */
package kada.negativeimage.InvertImage.adjust;

public enum CurveChannel {
  Red, Green, Blue, RGB
}
