/*
 * A curve preset entry. It holds the filter used to draw its thumbnail, the cached thumbnail, and
 * four CurveData objects in the fixed order RGB, red, green, blue, which AdjustBar reads by index.
 * Each curve starts as the identity line.
 */
package kada.negativeimage.InvertImage.adjust;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

import org.galmerix.lib.resource.Resource;

public final class AdjustResource extends Resource {

  CurveFilter filter;
  /**
   * Thumbnail cache written and read by AdjustAdapter.
   */
  Bitmap bitmap2;
  List<CurveData> curves = new ArrayList<CurveData>(4);
  CurveData rgbCurve = new CurveData(CurveChannel.RGB);
  CurveData redCurve = new CurveData(CurveChannel.Red);
  CurveData greenCurve = new CurveData(CurveChannel.Green);
  CurveData blueCurve = new CurveData(CurveChannel.Blue);
  public AdjustResource() {
    super();
    curves.clear();
    curves.add(rgbCurve);
    curves.add(redCurve);
    curves.add(greenCurve);
    curves.add(blueCurve);
  }
}
