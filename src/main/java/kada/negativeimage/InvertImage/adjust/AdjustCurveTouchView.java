/*
 * Edits one of four tone curves by touch and draws them all over a luminance histogram. Touches
 * are mapped into 0..1 with y pointing up. A down either selects a control point within
 * touchRadius or inserts a new one in x order, and a move drags the selected point without letting
 * it pass its neighbours. After each handled event the view redraws and hands the current curve to
 * the callback.
 */
package kada.negativeimage.InvertImage.adjust;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A square on which the current channel's curve is edited: a touch picks the nearest point or
 * adds one, dragging moves it between its neighbours. The source's brightness histogram is drawn
 * behind a 4x4 grid; every curve is drawn, the current one with its points.
 */
public final class AdjustCurveTouchView extends View {

  /**
   * Called after every down, move, up or cancel that onTouchEvent handles, with the curve being
   * edited.
   */
  public interface CurveTouchEventCallBack {
    void onCurveChanged(CurveData data);
  }

  List<CurveData> curves = new ArrayList<CurveData>();
  CurveData currentCurve;
  /**
   * Index into currentCurve.points of the point being dragged, or -1; set on down, cleared on up,
   * cancel and reset.
   */
  int selectedIndex = -1;
  private final int size;
  /**
   * 24 dp in pixels, e.g. 48 px at density 2; divided by three, it is also the radius of the drawn
   * points.
   */
  private final float touchRadius;
  private final int[] histogram = new int[256];
  /**
   * Starts at 1 so the division in onDraw never divides by zero before a bitmap is set.
   */
  private int histogramMax = 1;
  private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private CurveTouchEventCallBack callBack;

  public AdjustCurveTouchView(Context context, int size) {
    super(context);
    this.size = size;
    this.touchRadius = 24 * context.getResources().getDisplayMetrics().density;
    resetCurves();
  }

  public void setCurveTouchEventCallBack(CurveTouchEventCallBack callBack) {
    this.callBack = callBack;
  }

  /** Only the histogram is taken from the bitmap, sampled on a grid of about 100x100. */
  public void setBitmap(Bitmap bitmap) {
    // A 1000x500 bitmap gives step 10 and 100x50 samples; a long side under 200 px gives step 1.
    int step = Math.max(1, Math.max(bitmap.getWidth(), bitmap.getHeight()) / 100);
    for (int y = 0; y < bitmap.getHeight(); y += step) {
      for (int x = 0; x < bitmap.getWidth(); x += step) {
        int c = bitmap.getPixel(x, y);
        // The weights add up to 1000, so the result stays in 0..255 and is a valid bucket index;
        // white gives 255.
        int luma = (Color.red(c) * 299 + Color.green(c) * 587 + Color.blue(c) * 114) / 1000;
        histogramMax = Math.max(histogramMax, ++histogram[luma]);
      }
    }
    invalidate();
  }

  /** Back to four straight curves, staying on the current channel. */
  public void resetCurves() {
    // Read before clearing, since the old curve objects are dropped; the constructor's call has no
    // curve yet and falls back to RGB.
    CurveChannel channel = currentCurve != null ? currentCurve.channel : CurveChannel.RGB;
    curves.clear();
    curves.add(new CurveData(CurveChannel.RGB));
    curves.add(new CurveData(CurveChannel.Red));
    curves.add(new CurveData(CurveChannel.Green));
    curves.add(new CurveData(CurveChannel.Blue));
    selectedIndex = -1;
    setCurveCurrent(channel);
  }

  public void setCurveCurrent(CurveChannel channel) {
    for (CurveData curve : curves) {
      if (curve.channel == channel) {
        currentCurve = curve;
      }
    }
    invalidate();
  }

  @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    setMeasuredDimension(size, size);
  }

  @Override protected void onDraw(Canvas canvas) {
    paint.setStyle(Paint.Style.FILL);
    paint.setColor(0x40FFFFFF);
    for (int i = 0; i < 256; i++) {
      // Bars are scaled so the fullest bucket reaches the top: with size 512, a count of 50
      // against a maximum of 200 is 128 px tall.
      float h = size * histogram[i] / (float) histogramMax;
      canvas.drawRect(i * size / 256f, size - h, (i + 1) * size / 256f, size, paint);
    }
    paint.setStyle(Paint.Style.STROKE);
    paint.setStrokeWidth(1);
    paint.setColor(0x80FFFFFF);
    for (int i = 0; i <= 4; i++) {
      canvas.drawLine(i * size / 4f, 0, i * size / 4f, size, paint);
      canvas.drawLine(0, i * size / 4f, size, i * size / 4f, paint);
    }
    for (CurveData curve : curves) {
      // Each curve is sampled through the same spline CurveFilter uses, so the line shown matches
      // that curve's own table.
      float[] values = CurveFilter.toValues(curve.getPoints());
      Path path = new Path();
      for (int i = 0; i < 256; i++) {
        float x = i * size / 255f;
        float y = size - values[i] * size;
        if (i == 0) {
          path.moveTo(x, y);
        } else {
          path.lineTo(x, y);
        }
      }
      paint.setColor(curve.color);
      paint.setStrokeWidth(curve == currentCurve ? 4 : 1);
      canvas.drawPath(path, paint);
    }
    if (currentCurve != null) {
      paint.setStyle(Paint.Style.FILL);
      paint.setColor(currentCurve.color);
      for (PointF p : currentCurve.points) {
        canvas.drawCircle(p.x * size, size - p.y * size, touchRadius / 3, paint);
      }
    }
  }

  @Override public boolean onTouchEvent(MotionEvent event) {
    if (currentCurve == null) {
      return false;
    }
    // Clamped so a drag outside the square still edits the curve; on a 512 px view a touch at
    // (256, 128) becomes x 0.5, y 0.75.
    float x = Math.min(1f, Math.max(0f, event.getX() / size));
    float y = Math.min(1f, Math.max(0f, 1f - event.getY() / size));
    List<PointF> points = currentCurve.points;
    switch (event.getActionMasked()) {
      case MotionEvent.ACTION_DOWN:
        selectedIndex = -1;
        // When several points lie within the radius, the last one in the list is taken.
        for (int i = 0; i < points.size(); i++) {
          PointF p = points.get(i);
          if (Math.hypot((p.x - x) * size, (p.y - y) * size) < touchRadius) {
            selectedIndex = i;
          }
        }
        if (selectedIndex < 0) {
          // The new point goes before the first point whose x is not smaller, keeping x order:
          // points at 0 and 1 with a touch at 0.4 put it at index 1.
          int index = 0;
          while (index < points.size() && points.get(index).x < x) {
            index++;
          }
          points.add(index, new PointF(x, y));
          selectedIndex = index;
        }
        break;
      case MotionEvent.ACTION_MOVE:
        if (selectedIndex < 0) {
          return true;
        }
        // A point stays strictly between its neighbours, so the curve keeps one y for each x.
        float min = selectedIndex > 0 ? points.get(selectedIndex - 1).x + 0.01f : 0f;
        // With neighbours at x 0.2 and 0.6 the point is held to 0.21..0.59; the first and last
        // points can reach 0 and 1.
        float max = selectedIndex < points.size() - 1 ? points.get(selectedIndex + 1).x - 0.01f : 1f;
        points.get(selectedIndex).set(Math.min(max, Math.max(min, x)), y);
        break;
      case MotionEvent.ACTION_UP:
      case MotionEvent.ACTION_CANCEL:
        selectedIndex = -1;
        break;
      default:
        return true;
    }
    invalidate();
    if (callBack != null) {
      callBack.onCurveChanged(currentCurve);
    }
    return true;
  }
}
