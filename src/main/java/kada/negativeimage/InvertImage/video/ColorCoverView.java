/*
 * Draws colored vertical bands over the full height of the view, each spanning a fraction range of
 * the width, painted in list order so later covers sit on top. Callers add covers and read back
 * the last one. addCover also empties removedCovers, and clearCovers empties both lists and
 * redraws. Width and height come from a post queued at construction and are refreshed on every
 * size change.
 */
package kada.negativeimage.InvertImage.video;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 从左到右的覆盖色layer，可自定义覆盖的颜色与区域，并存在先后顺序
 */
public class ColorCoverView extends View {
    /**
     * Covers are drawn in list order: index 0 first, the last entry on top.
     */
    List<Cover> covers = new ArrayList<>();
    List<Cover> removedCovers = new ArrayList<>();
    private Paint paint;
    private int width;
    private int height;
    private Rect clipRect;

    public ColorCoverView(Context context) {
        super(context);
        initView();
    }

    public ColorCoverView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ColorCoverView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.width = w;
        this.height = h;
        invalidate();
    }

    private void initView() {
        // Reads the measured size on a later pass of the UI message queue; until a size is known,
        // width is 0 and bands have no width.
        post(new Runnable() {
            @Override
            public void run() {
                width = getMeasuredWidth();
                height = getMeasuredHeight();
            }
        });
        paint = new Paint();
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setDither(true);
        paint.setAntiAlias(true);
        clipRect = new Rect();
    }

    public final void addCover(Cover cover) {
        removedCovers.clear();
        covers.add(cover);
    }

    public List<Cover> getCovers() {
        return covers;
    }

    public Cover getLastCover() {
        // Returns null for an empty list, so callers must check before use.
        if (covers == null || covers.size() == 0) {
            return null;
        } else {
            return covers.get(covers.size() - 1);
        }
    }

    public final void clearCovers() {
        if (covers != null) {
            covers.clear();
        }
        removedCovers.clear();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (Cover cover : covers) {
            if (cover == null) {
                continue;
            }
            paint.setColor(cover.color);
            // Set after setColor, because setColor replaces the alpha; every band is drawn at 170
            // of 255, whatever alpha the cover's own color has.
            paint.setAlpha(170);
            // Clamping writes back into the Cover, so out-of-range fractions are changed for good,
            // not only for this draw.
            if (cover.startFraction < 0) {
                cover.startFraction = 0;
            }
            if (cover.endFraction > 1) {
                cover.endFraction = 1;
            }
            // A cover whose start lies past its end, such as 0.6 to 0.4, is skipped.
            if (cover.startFraction > cover.endFraction) {
                // 不绘制
            } else {
                // With a width of 800 and fractions 0.25 to 0.5, the band spans x 200 to 400.
                clipRect.left = (int) (cover.startFraction * width);
                if (cover.endFraction == 1) {
                    clipRect.right = width;
                } else {
                    clipRect.right = (int) (cover.endFraction * width);
                }
                clipRect.top = 0;
                clipRect.bottom = height;
                canvas.drawRect(clipRect, paint);
            }
        }
    }

    public static final class Cover {
        int color;

        // 左闭右闭
        public float startFraction;
        public float endFraction;

        public Cover(int color) {
            this.color = color;
        }
    }
}
