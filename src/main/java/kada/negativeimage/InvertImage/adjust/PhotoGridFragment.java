package kada.negativeimage.InvertImage.adjust;

import android.content.Context;
import android.graphics.PointF;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import kada.negativeimage.InvertImage.R;

import org.galmerix.lib.resource.Resource;
import org.galmerix.lib.util.PreferenceStore;

/**
 * The curve presets of the adjust bar (a list, not a Fragment): Original ("bw"), Negative, the
 * curves last confirmed (AdjustBar keeps them under "recent"), then one negative per colour.
 * Curves are "x,y" pairs in 0..1 for RGB, red, green and blue.
 */
public final class PhotoGridFragment {
  /**
   * "x0,y0,x1,y1": a straight line, and below it the same line reversed.
   */
  private static final String IDENTITY = "0,0,1,1";
  private static final String INVERTED = "0,1,1,0";

  public List<Resource> resourceList = new ArrayList<Resource>();
  /** True when the recent curves were found; that preset then sits at index 2. */
  public boolean loaded;

  public PhotoGridFragment(Context context) {
    resourceList.add(create(context, "bw", R.string.photo_preset_original, IDENTITY, IDENTITY, IDENTITY, IDENTITY));
    resourceList.add(create(context, "negative", R.string.photo_preset_negative, INVERTED, IDENTITY, IDENTITY, IDENTITY));
    String rgb = PreferenceStore.getString(context, "recent", "recentrgb");
    String r = PreferenceStore.getString(context, "recent", "recentr");
    String g = PreferenceStore.getString(context, "recent", "recentg");
    String b = PreferenceStore.getString(context, "recent", "recentb");
    // All four are needed; if any is missing the recent preset is left out, loaded stays false and
    // "red" moves up to index 2.
    if (!TextUtils.isEmpty(rgb) && !TextUtils.isEmpty(r) && !TextUtils.isEmpty(g) && !TextUtils.isEmpty(b)) {
      resourceList.add(create(context, "recent", R.string.photo_preset_recent, rgb, r, g, b));
      loaded = true;
    }
    resourceList.add(create(context, "red", R.string.photo_preset_red, IDENTITY, INVERTED, IDENTITY, IDENTITY));
    resourceList.add(create(context, "green", R.string.photo_preset_green, IDENTITY, IDENTITY, INVERTED, IDENTITY));
    resourceList.add(create(context, "blue", R.string.photo_preset_blue, IDENTITY, IDENTITY, IDENTITY, INVERTED));
  }

  /**
   * channels must hold four strings, read in the order of res.curves: RGB, red, green, blue.
   */
  private static AdjustResource create(Context context, String name, int titleId, String... channels) {
    AdjustResource res = new AdjustResource();
    res.setContext(context);
    res.name = name;
    res.subtitle = context.getString(titleId);
    for (int i = 0; i < 4; i++) {
      List<PointF> points = res.curves.get(i).points;
      points.clear();
      String[] values = channels[i].split(",");
      // An odd trailing value is dropped; a value that is not a number throws
      // NumberFormatException.
      for (int j = 0; j + 1 < values.length; j += 2) {
        points.add(new PointF(Float.parseFloat(values[j]), Float.parseFloat(values[j + 1])));
      }
    }
    res.filter = new CurveFilter();
    res.filter.setRgbCurve(res.rgbCurve.getPoints());
    res.filter.setRedCurve(res.redCurve.getPoints());
    res.filter.setGreenCurve(res.greenCurve.getPoints());
    res.filter.setBlueCurve(res.blueCurve.getPoints());
    return res;
  }
}
