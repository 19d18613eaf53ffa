/*
 * Draws a round record button: a filled disc, a centred icon, a full ring, and a progress arc over
 * the ring whose sweep is process/total of a full turn. The view installs an inner Drawable as its
 * image. On every draw, that Drawable reads the view's colours, stroke width, process, total and
 * video flags through one shared Paint. Setters store a value and then ask for a redraw, most of
 * them by posting the invalidation. The video-ready flag only shows at the next redraw.
 */
package org.syneno.libkiracamera.view.circleProgress;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.ViewGroup;

import java.io.IOException;
import java.io.InputStream;

import org.galmerix.lib.util.ScreenUtil;
import org.syneno.libkiracamera.R;

public class CircularProgressView extends AppCompatImageView {

    /**
     * Starts in dp. The constructor replaces it with the pixel value, and setStroke again takes dp
     * and stores pixels.
     */
    private int strokeWidth = 4;
    /**
     * The arc covers process/total of the circle, so process is meant to be read against total
     * rather than as a percentage.
     */
    private int process = 0;
    private boolean video = false;
    private boolean videoOk = false;
    private int total = 100;

    private Drawable drawable;
    private Paint paint;
    /**
     * Both rectangles are built on the first draw from the width at that moment and then reused,
     * so they follow neither later size changes nor setStroke.
     */
    private RectF arcRect;
    private RectF imageRect;
    private Bitmap videoBitmap;
    private Bitmap stopBitmap;
    private Context context;

    private int normalColor = 0xfff49315;
    private int secondColor = 0xffff3c5f;
    private int videoColor = 0xffbebebe;
    private int videoProcessColor = 0xff5691f8;

    public int getmNormalColor() {
        return normalColor;
    }

    /**
     * Posting the invalidation puts the redraw request on the UI thread's queue even when the
     * setter is called from another thread. setTotal and setStroke invalidate directly instead.
     */
    public void setmNormalColor(final int mNormalColor) {
        this.normalColor = mNormalColor;
        post(new Runnable() {
            @Override
            public void run() {
                drawable.invalidateSelf();
            }
        });
    }

    public int getmSecondColor() {
        return secondColor;
    }

    public void setmSecondColor(final int mSecondColor) {
        this.secondColor = mSecondColor;
        post(new Runnable() {
            @Override
            public void run() {
                drawable.invalidateSelf();
            }
        });
    }

    public int getmVideoColor() {
        return videoColor;
    }

    public void setmVideoColor(final int mVideoColor) {
        this.videoColor = mVideoColor;
        post(new Runnable() {
            @Override
            public void run() {
                drawable.invalidateSelf();
            }
        });
    }

    public int getmVideoProcessColor() {
        return videoProcessColor;
    }

    public void setmVideoProcessColor(int mVideoProcessColor) {
        this.videoProcessColor = mVideoProcessColor;
        post(new Runnable() {
            @Override
            public void run() {
                drawable.invalidateSelf();
            }
        });
    }

    /**
     * Canvas angles run clockwise from three o'clock, so -90 starts the arc at twelve o'clock.
     */
    private int startAngle = -90;

    private boolean bottomWhite = false;

    public CircularProgressView(Context context) {
        // The chain ends in the three-argument constructor, which has already set context before
        // this line runs.
        this(context, null);
        this.context = context;
    }

    public CircularProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        this.context = context;
    }


    public CircularProgressView(Context context, AttributeSet attrs,
                                int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // This must come before loadRawBitmap below, which reads this field rather than the
        // parameter.
        this.context = context;
        // Converts the default 4 dp to pixels once, before the Paint and the drawable are created.
        strokeWidth = ScreenUtil.dip2px(getContext(), strokeWidth);

        paint = new Paint();
        paint.setColor(normalColor);
        paint.setAntiAlias(true);

        videoBitmap = loadRawBitmap(R.drawable.icon_videonow);
        stopBitmap = loadRawBitmap(R.drawable.icon_stopvideo);

        drawable = new ProgressRingDrawable();
        setImageDrawable(drawable);
    }

    public void setTotal(int total) {
        this.total = total;
        drawable.invalidateSelf();
    }

    public void setVideo(boolean video) {
        this.video = video;
        post(new Runnable() {
            @Override
            public void run() {
                drawable.invalidateSelf();
            }
        });

    }
    public void setProcess(int process) {
        this.process = process;
        post(new Runnable() {
            @Override
            public void run() {
                drawable.invalidateSelf();

            }
        });
    }

    public int getProcess() {
        return process;
    }

    /**
     * Takes dp and converts it the same way as the constructor. The draw step sets the Paint's
     * stroke width again from the field.
     */
    public void setStroke(float stroke) {
        strokeWidth = ScreenUtil.dip2px(getContext(), stroke);
        paint.setStrokeWidth(strokeWidth);
        drawable.invalidateSelf();
    }


    // Keeps the view square, sized by the height when the width wraps its content.
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        if (layoutParams.width == ViewGroup.LayoutParams.WRAP_CONTENT) {
            super.onMeasure(heightMeasureSpec, heightMeasureSpec);
        } else {
            super.onMeasure(widthMeasureSpec, widthMeasureSpec);
        }
    }

    final class ProgressRingDrawable extends Drawable {
        @Override
        public void draw(Canvas canvas) {
            CircularProgressView view = CircularProgressView.this;
            int width = view.getWidth();

            // The filter adds anti-aliasing and bitmap filtering to every Paint used on this
            // canvas, so the icon is smoothed when scaled into imageRect.
            canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
            CircularProgressView.this.paint.setAntiAlias(true);
            CircularProgressView.this.paint.setDither(true);

            // Insetting by half the stroke plus one pixel keeps the ring inside the view. Example:
            // a 12 px stroke gives inset 7, and a width of 200 gives centre 100, radius 93 and arc
            // rectangle 7..193.
            int inset = CircularProgressView.this.strokeWidth / 2 + 1;
            CircularProgressView.this.paint.setStyle(Paint.Style.FILL);
            if (CircularProgressView.this.video) {
                CircularProgressView.this.paint.setColor(normalColor);
            } else {
                CircularProgressView.this.paint.setColor(normalColor);
            }
            // This is integer division before widening, so a width of 201 gives centre 100, not
            // 100.5.
            float center = width / 2;
            float radius = width / 2 - inset;
            canvas.drawCircle(center, center, radius, CircularProgressView.this.paint);

            if (CircularProgressView.this.arcRect == null) {
                CircularProgressView.this.arcRect = new RectF(inset, inset,
                        width - inset, width - inset);
            }
            int imageWidth = view.getWidth();
            if (CircularProgressView.this.imageRect == null) {
                // The icon fills the middle two-thirds of the view. Example: a width of 200 gives
                // roughly 33..167 on both axes.
                CircularProgressView.this.imageRect = new RectF(0.1666f * imageWidth, 0.1666f * imageWidth,
                        imageWidth * 0.8333f, imageWidth *0.8333f);
            }

            // When videoOk is false the recording icon is shown; when true the stop icon is shown.
            // Both are drawn after the disc and before the ring, so they sit between them.
            if (!videoOk) {
                canvas.drawBitmap(videoBitmap, new Rect(0, 0, videoBitmap.getWidth(), videoBitmap.getHeight()), CircularProgressView.this.imageRect, CircularProgressView.this.paint);

            } else {
                canvas.drawBitmap(stopBitmap, new Rect(0, 0, stopBitmap.getWidth(), stopBitmap.getHeight()), CircularProgressView.this.imageRect, CircularProgressView.this.paint);
            }

            // The Paint is shared and keeps its state between draws, so style, width and colour
            // are reset before each shape.
            CircularProgressView.this.paint.setStrokeWidth(CircularProgressView.this.strokeWidth);
            CircularProgressView.this.paint.setStyle(Paint.Style.STROKE);
            if (CircularProgressView.this.video) {
                CircularProgressView.this.paint.setColor(secondColor);
            } else {
                CircularProgressView.this.paint.setColor(secondColor);
            }

            canvas.drawCircle(center, center, radius, CircularProgressView.this.paint);

            if (CircularProgressView.this.video) {
                CircularProgressView.this.paint.setColor(videoProcessColor);
            } else {
                CircularProgressView.this.paint.setColor(secondColor);
            }
            // The sweep is process*360/total as a float. Example: process 25 and total 100 give a
            // 90° arc, a quarter ring clockwise from the top.
            canvas.drawArc(CircularProgressView.this.arcRect, startAngle, ((float) (CircularProgressView.this.process * 360)) / ((float) CircularProgressView.this.total), false, CircularProgressView.this.paint);
        }

        /**
         * Alpha and colour filters passed to this drawable are ignored.
         */
        @Override
        public void setAlpha(int alpha) {
        }

        @Override
        public void setColorFilter(ColorFilter cf) {
        }

        @Override
        public int getOpacity() {
            // -2 is the value of PixelFormat.TRANSPARENT.
            return -2;
        }

    }

    /**
     * This does not invalidate the view, so the icon swap appears at the next redraw triggered by
     * another setter or by the system.
     */
    public void setIsVideoOk(boolean videoOk) {
        this.videoOk = videoOk;
    }

    /**
     * Opens the resource as a raw stream and decodes it. BitmapFactory returns null for data it
     * cannot decode. Only IOException is caught; it is printed and whatever bitmap was decoded is
     * returned.
     */
    private Bitmap loadRawBitmap(int resId) {
        Bitmap b = null;
        try {
            InputStream is = null;
            is = context.getResources().openRawResource(resId);
            b = BitmapFactory.decodeStream(is);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return b;
    }

    public void setBottomWhite(boolean bottomWhite) {
        this.bottomWhite = bottomWhite;
    }
}
