package org.galmerix.lib.filter.gpu.lookup;

import android.graphics.PointF;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import kada.negativeimage.InvertImage.adjust.CurveFilter;

/**
 * Tone curves read from a curves file (.acv) or from tables of 256 values.
 */
public class LookupTableFilter extends CurveFilter {
    public PointF[] defaultControlPoints = {new PointF(0, 0), new PointF(1, 1)};
    /** The kind of file the curves came from. */
    public String format = "acv";

    /** A table of 256 outputs, 0 to 255, as a curve. */
    public static PointF[] toCurve(int[] values) {
        PointF[] curve = new PointF[values.length];
        for (int i = 0; i < values.length; i++) {
            // Inputs are clamped to 0..255. For example, 300 becomes 1.0, -5 becomes 0 and 128
            // becomes about 0.502. Entries past index 255 get x values above 1.
            curve[i] = new PointF(i / 255.0F, Math.min(255, Math.max(0, values[i])) / 255.0F);
        }
        return curve;
    }

    public PointF[] createCurve(PointF[] controlPoints) {
        // The array is copied, but the PointF objects inside are shared.
        return controlPoints.clone();
    }

    /**
     * A curves file: version and curve count, then for each curve its point count and points as
     * (output, input) pairs from 0 to 255; the curves are RGB, red, green and blue.
     */
    public void loadCurve(InputStream in) throws IOException {
        DataInputStream data = new DataInputStream(in);
        // The version is read and ignored.
        data.readShort();
        int count = data.readShort();
        // At least 4 slots are allocated, so missing curves can fall back. Only the first four
        // curves are applied.
        PointF[][] curves = new PointF[Math.max(count, 4)][];
        for (int c = 0; c < count; c++) {
            int points = data.readShort();
            curves[c] = new PointF[points];
            for (int i = 0; i < points; i++) {
                // Each pair is read output first, then input, as big-endian shorts.
                float y = data.readShort() / 255.0F;
                curves[c][i] = new PointF(data.readShort() / 255.0F, y);
            }
        }
        // This closes the caller's stream as well.
        data.close();
        for (int c = 0; c < 4; c++) {
            if (curves[c] == null) {
                // Every missing channel shares this same array.
                curves[c] = defaultControlPoints;
            }
        }
        setRgbCurve(curves[0]);
        setRedCurve(curves[1]);
        setGreenCurve(curves[2]);
        setBlueCurve(curves[3]);
    }
}
