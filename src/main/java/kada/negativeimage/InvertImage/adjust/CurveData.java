/*
 * Holds one tone curve: its channel, a drawing colour and a mutable list of control points. It is
 * built either as the two-point identity line for a channel or as a copy of another curve.
 */
package kada.negativeimage.InvertImage.adjust;

import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

public final class CurveData
{
    /**
     * Copies every point into new PointF objects, so dragging points on the copy never moves the
     * source's points.
     */
    public CurveData(CurveData data)
    {
        color = data.color;
        channel = data.channel;
        for (PointF point : data.points)
        {
            PointF newPoint = new PointF(point.x, point.y);
            this.points.add(newPoint);
        }
    }

    public CurveData(CurveChannel channel) {
        this.points.add(new PointF(0f, 0f));
        this.points.add(new PointF(1f, 1f));
        // Assigns a fixed colour per channel; a channel matching no branch keeps colour 0.
        if (channel.equals(CurveChannel.Red)) {
            color = -3407872;
        } else if (channel.equals(CurveChannel.Green)) {
            color = -16724992;
        } else if (channel.equals(CurveChannel.Blue)) {
            color = -16777012;
        } else if (channel.equals(CurveChannel.RGB)) {
            color = -1;
        }
        this.channel = channel;
    }

    List<PointF> points = new ArrayList<PointF>();

    CurveChannel channel;
    int color;
    /**
     * Returns a new array on each call, but its elements are the same PointF objects held in the
     * list.
     */
    public final PointF[] getPoints() {
        List<PointF> filters = this.points;
        return filters.toArray(new PointF[filters.size()]);
    }
}
