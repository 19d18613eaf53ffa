/*
 * Applies four tone curves on the GPU through one lookup texture. Each setter stores its points
 * and rebuilds a 256-entry RGBA table in which level i goes through the RGB curve and then its own
 * colour's curve. The upload is queued with runOnDraw so it runs on the GL thread. onInit creates
 * the texture, onInitialized uploads the table, and onDrawArraysPre binds it to unit 3 before each
 * draw.
 */
package kada.negativeimage.InvertImage.adjust;

import android.graphics.PointF;
import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Comparator;

import org.galmerix.lib.filter.gpu.father.GPUImageFilter;
import org.galmerix.lib.filter.gpu.util.OpenGlUtils;

/**
 * Tone curves: the RGB curve, then each colour's own curve. The curves are control points in
 * 0..1 joined by a natural cubic spline and looked up in a 256x1 texture.
 */
public class CurveFilter extends GPUImageFilter {
  /**
   * Each input component is the x coordinate into the 256x1 table and reads the matching byte of
   * that entry; alpha passes through unchanged.
   */
  private static final String SHADER = "varying highp vec2 textureCoordinate;\n" +
      "uniform sampler2D inputImageTexture;\n" +
      "uniform sampler2D toneCurveTexture;\n" +
      "void main()\n" +
      "{\n" +
      "    lowp vec4 color = texture2D(inputImageTexture, textureCoordinate);\n" +
      "    lowp float r = texture2D(toneCurveTexture, vec2(color.r, 0.0)).r;\n" +
      "    lowp float g = texture2D(toneCurveTexture, vec2(color.g, 0.0)).g;\n" +
      "    lowp float b = texture2D(toneCurveTexture, vec2(color.b, 0.0)).b;\n" +
      "    gl_FragColor = vec4(r, g, b, color.a);\n" +
      "}";

  /**
   * The default is the identity curve; the three colour fields start as this same array object
   * until their setters replace them.
   */
  public PointF[] rgbCurve = {new PointF(0, 0), new PointF(1, 1)};
  public PointF[] redCurve = rgbCurve;
  public PointF[] greenCurve = rgbCurve;
  public PointF[] blueCurve = rgbCurve;
  private int curveTexture = OpenGlUtils.NO_TEXTURE;
  private int curveTextureLocation;

  public CurveFilter() {
    super(NO_FILTER_VERTEX_SHADER, SHADER);
  }

  public void setRgbCurve(PointF[] points) {
    rgbCurve = points;
    updateTexture();
  }

  public void setRedCurve(PointF[] points) {
    redCurve = points;
    updateTexture();
  }

  public void setGreenCurve(PointF[] points) {
    greenCurve = points;
    updateTexture();
  }

  public void setBlueCurve(PointF[] points) {
    blueCurve = points;
    updateTexture();
  }

  @Override public void onInit() {
    super.onInit();
    curveTextureLocation = GLES20.glGetUniformLocation(getProgram(), "toneCurveTexture");
    int[] textures = new int[1];
    GLES20.glGenTextures(1, textures, 0);
    curveTexture = textures[0];
    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, curveTexture);
    // Linear filtering blends neighbouring entries for inputs that fall between them, and clamping
    // keeps 0 and 1 on the end entries.
    GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
    GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
    GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
    GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
  }

  /** A new GL context (the preview, an offscreen render) gets the table again. */
  @Override public void onInitialized() {
    super.onInitialized();
    updateTexture();
  }

  @Override public void onDestroy() {
    GLES20.glDeleteTextures(1, new int[]{curveTexture}, 0);
    curveTexture = OpenGlUtils.NO_TEXTURE;
  }

  @Override public void onDrawArraysPre() {
    // Unit 3 must match both the uniform value set here and the unit the upload runnable binds on.
    GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, curveTexture);
    GLES20.glUniform1i(curveTextureLocation, 3);
  }

  /** Each colour is first mapped by the RGB curve, then by its own curve. */
  private void updateTexture() {
    float[] rgb = toValues(rgbCurve);
    float[][] channels = {toValues(redCurve), toValues(greenCurve), toValues(blueCurve)};
    final byte[] table = new byte[256 * 4];
    for (int i = 0; i < 256; i++) {
      // If the RGB curve maps i = 128 to 0.25, index is round(63.75) = 64, and each colour byte is
      // that colour's curve at entry 64.
      int index = Math.round(rgb[i] * 255);
      for (int c = 0; c < 3; c++) {
        table[i * 4 + c] = (byte) Math.round(channels[c][index] * 255);
      }
      table[i * 4 + 3] = (byte) 255;
    }
    runOnDraw(new Runnable() {
      @Override public void run() {
        GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, curveTexture);
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, 256, 1, 0, GLES20.GL_RGBA,
            GLES20.GL_UNSIGNED_BYTE, ByteBuffer.wrap(table));
      }
    });
  }

  /**
   * The curve's value, 0..1, at x = i / 255 for i in 0..255: a natural cubic spline through the
   * points taken in x order, flat beyond the first and last point.
   */
  static float[] toValues(PointF[] curve) {
    // Sorted on a copy of the array, so the caller's order is left as it was.
    PointF[] p = curve.clone();
    Arrays.sort(p, new Comparator<PointF>() {
      @Override public int compare(PointF a, PointF b) {
        return Float.compare(a.x, b.x);
      }
    });
    int n = p.length;
    // second derivatives, from the tridiagonal system of the spline (Thomas algorithm)
    double[] d2 = new double[n];
    // d2[0] and d2[n-1] stay 0, which makes the spline natural; c holds the forward sweep's upper
    // coefficients. A point that shares its x with a neighbour is skipped and keeps 0 in both.
    double[] c = new double[n];
    for (int i = 1; i < n - 1; i++) {
      double h0 = p[i].x - p[i - 1].x;
      double h1 = p[i + 1].x - p[i].x;
      if (h0 <= 0 || h1 <= 0) {
        continue;
      }
      // Difference between the slopes of the segments on either side of point i.
      double rhs = (p[i + 1].y - p[i].y) / h1 - (p[i].y - p[i - 1].y) / h0;
      double m = (h0 + h1) / 3 - h0 / 6 * c[i - 1];
      c[i] = h1 / 6 / m;
      d2[i] = (rhs - h0 / 6 * d2[i - 1]) / m;
    }
    for (int i = n - 2; i > 0; i--) {
      d2[i] -= c[i] * d2[i + 1];
    }
    float[] values = new float[256];
    int k = 0;
    for (int i = 0; i < 256; i++) {
      float x = i / 255f;
      // x only grows, so k only moves forward and stops at n - 2, which keeps k + 1 a valid index.
      while (k < n - 2 && x > p[k + 1].x) {
        k++;
      }
      double y;
      double h = n > 1 ? p[k + 1].x - p[k].x : 0;
      if (x <= p[0].x) {
        y = p[0].y;
      } else if (x >= p[n - 1].x || h <= 0) {
        y = p[Math.min(k + 1, n - 1)].y;
      } else {
        double a = (p[k + 1].x - x) / h;
        double b = (x - p[k].x) / h;
        // With just (0,0) and (1,1) every d2 is 0 and y = b = x, so i = 128 gives about 0.502.
        y = a * p[k].y + b * p[k + 1].y + ((a * a * a - a) * d2[k] + (b * b * b - b) * d2[k + 1]) * h * h / 6;
      }
      // The spline can overshoot between points, so values are clamped into 0..1.
      values[i] = (float) Math.min(1, Math.max(0, y));
    }
    return values;
  }
}
