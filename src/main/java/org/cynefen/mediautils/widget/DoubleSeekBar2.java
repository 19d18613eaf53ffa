/*
 * A seek bar that selects a range, with startPercent and endPercent between 0 and 100, using the
 * inherited single progress value as touch input. ProgressListener gets every progress change and
 * decides whether the touch moves the left thumb, the right thumb or the whole range. It then
 * updates the percentages and recomputes the pixel positions leftPos and rightPos from them.
 * onMeasure sets up the track geometry those positions depend on. onDraw paints the grey track,
 * the coloured range, grip marks, the thumb bitmaps and, while touching, start and end times taken
 * from videoDuration.
 */
package org.cynefen.mediautils.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.support.v7.widget.AppCompatSeekBar;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.SeekBar;

import java.util.Locale;

import org.galmerix.lib.util.ScreenUtil;
import org.videoplus.musicvideo.slideshowtemp.R;

public class DoubleSeekBar2 extends AppCompatSeekBar {
    private int barTop;
    private int barBottom;
    private int trackWidth;
    private int leftPos;
    private int rightPos;
    /**
     * The percentages are the real state; leftPos and rightPos are always derived from them with
     * trackWidth and paddingStart.
     */
    private int startPercent = 0;
    private int endPercent = 100;
    /**
     * In milliseconds, because formatTime divides it by 1000; at 0 no time labels are drawn.
     */
    private int videoDuration = 0;//视频或者音频的即长
    private int thumbSize;
    private int indexId = -1;
    private Handler handler = new Handler();
    private Bitmap leftThumb;
    private Bitmap rightThumb;
    private Context context = null;
    private int lastWidth = -1;
    private int lastHeight = -1;
    private int paddingStart = 0;
    private boolean layoutDirty = false;
    private OnRangeChangeListener rangeListener;
    private boolean showTimeText = false;
    private boolean reserved = false;
    /**
     * Chooses which percentage a single-thumb drag writes; it is worked out again on each progress
     * change unless the whole range is being dragged.
     */
    boolean leftIsActive = false;
    boolean unusedFlag = false;
    /**
     * Progress value at the last range move; each later change shifts the range by the difference
     * from it.
     */
    private int rangeAnchor = 0;
    boolean touching = false; //不管是拖区间还是拖动左右滑块，触摸状态
    /**
     * Set at most once per touch, when a change lands in the middle band of the range, and cleared
     * when tracking starts and stops.
     */
    boolean draggingRange = false;

    private Paint paint = null;

    public DoubleSeekBar2(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.paint.setStyle(Paint.Style.STROKE);
        this.paint.setColor(0xffff0000);
        this.paint.setStrokeWidth(20);

        this.context = context;
        ProgressListener l = new ProgressListener();
        // Goes to SeekBar's own setter because ProgressListener implements
        // OnSeekBarChangeListener; the overload below that takes OnRangeChangeListener only stores
        // a field.
        setOnSeekBarChangeListener(l);
    }

    public void setIndexId(int indexId) {
        this.indexId = indexId;
    }

    public int getIndexId() {
        return indexId;
    }

    public void setVideoDuration(int videoDuration) {
        this.videoDuration = videoDuration;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width;
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        width = MeasureSpec.getSize(widthMeasureSpec);
        int height;
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        height = MeasureSpec.getSize(heightMeasureSpec);

        // These numbers are MeasureSpec.AT_MOST and MeasureSpec.EXACTLY, so any mode other than
        // EXACTLY falls back to a height of 100 px.
        if(-2147483648 == heightMode || heightMode != 1073741824) {
            height = 100;
        }

        // Geometry is recomputed only when the measured size changes. The left padding is applied
        // on both sides: with width 1000 and padding 40, trackWidth is 920, leftPos is 40 and
        // rightPos is 960.
        if((lastWidth != width || lastHeight != height) && width > 0 && height > 0) {
            this.paddingStart = this.getPaddingLeft();
            this.lastWidth = width;
            this.trackWidth = width - this.getPaddingLeft() * 2;
            this.thumbSize = ScreenUtil.dip2px(context,25f);
            this.leftPos = this.getPaddingLeft();
            this.rightPos = width - this.getPaddingLeft();
            this.barTop = (height - this.thumbSize) / 2;
            this.barBottom = barTop + this.thumbSize;
            //跟上上次布局参数， 处理可能的初始状位置起始点，或者轨道尺寸变化后
            //当前激活的SeekBar的位置
            if(startPercent != 0) {
                this.leftPos += (int) (startPercent * 1.0f / 100 * this.trackWidth);
            }
            if(endPercent != 100) {
                this.rightPos = this.getPaddingLeft() + (int) (endPercent * 1.0f / 100 * this.trackWidth);
            }
        }
        this.setMeasuredDimension(width, height);
    }

    public void onDraw(Canvas canvas) {
        if(this.layoutDirty) {
            this.layoutDirty = false;
            this.paddingStart = this.getPaddingLeft();
            this.leftPos = (int) (trackWidth * (this.startPercent * 1.0f) / 100) + paddingStart;
            this.rightPos = paddingStart + (int) (trackWidth * (this.endPercent * 1.0f) / 100);
        }
        Paint paint = new Paint();
        paint.setColor(0xff7f7f7f);
        paint.setAntiAlias(true);
        int barHeight = 15;
        if(null != context) {
            barHeight = ScreenUtil.dip2px(context, 5f);
        }
        // The grey background spans the whole track; the coloured rectangle drawn next covers only
        // leftPos to rightPos.
        RectF rectF = new RectF(this.getPaddingLeft(), this.barTop, this.trackWidth + this.getPaddingRight(), this.barBottom);
        canvas.drawRoundRect(rectF, barHeight / 2, barHeight / 2, paint);

        rectF = new RectF(this.leftPos, this.barTop, this.rightPos, this.barBottom);
        paint.setColor(this.context.getResources().getColor(R.color.theme_assistant_color));
        canvas.drawRoundRect(rectF, barHeight / 2, barHeight / 2, paint);

        //画SeekBar可以拖到的间隔
        int deviation = (this.endPercent - this.startPercent) * 20 / 100;
        if(deviation < 5) {
            deviation = 5;
        }
        //选择区间太小无法拖动了，不画两边刻度了
        if((this.endPercent - this.startPercent) > deviation * 3) {
            paint.setColor(0xffffffff);
            //中间刻度线始终在区间中间
            int centerPos = this.paddingStart + (int) (trackWidth * ((this.endPercent + this.startPercent) / 2f) / 100);
            //d：两侧刻度线到中间刻度线的距离
            int d = 0;
            if(null != this.context) {
                // deviation / 2 is integer division before conversion to dp, and d is never
                // smaller than barHeight. The outer marks are 3 px shorter than the centre one at
                // each end.
                d = ScreenUtil.dip2px(context, deviation / 2);
                if(d < barHeight) {
                    d = barHeight;
                }
            } else {
                d = barHeight;
            }
            paint.setStrokeWidth(3);
            canvas.drawLine(centerPos - d, this.barTop + barHeight + 3, centerPos - d, this.barBottom - barHeight - 3, paint);
            canvas.drawLine(centerPos, this.barTop + barHeight, centerPos, this.barBottom - barHeight, paint);
            canvas.drawLine(centerPos + d, this.barTop + barHeight + 3, centerPos + d, this.barBottom - barHeight - 3, paint);
            paint.setStrokeWidth(1);
        }

        Rect rt;
        if(null != this.leftThumb && !this.leftThumb.isRecycled()) {
            // Each thumb is drawn 2 * barHeight wide, centred on its position and filling the
            // bar's height.
            rt = new Rect(this.leftPos - barHeight, this.barTop, this.leftPos + barHeight, this.barBottom);
            canvas.drawBitmap(this.leftThumb, null, rt, paint);
        } else {
            Log.e("Test", "DoubleSeekBar2 bitmap is null or is recycle");
        }

        if(null != this.rightThumb && !this.rightThumb.isRecycled()) {
            rt = new Rect(this.rightPos - barHeight, this.barTop, this.rightPos + barHeight, this.barBottom);
            canvas.drawBitmap(this.rightThumb, null, rt, paint);
        } else {
            Log.e("Test", "DoubleSeekBar2 bitmap is null or is recycle");
        }

        // Times appear only while a finger is down, showTimeText is set and the duration is known.
        if(this.showTimeText && this.videoDuration > 0 && this.touching) {
            String startTimeStr = null;
            String endTimeStr = null;

            paint.setColor(0xffffffff);
            paint.setTextSize(24.0F);
            startTimeStr = formatTime(this.startPercent);
            int widthT = (int) paint.measureText(startTimeStr);
            canvas.drawText(startTimeStr, this.leftPos - widthT / 2, this.barTop - 20, paint);

            endTimeStr = formatTime(this.endPercent);
            widthT = (int) paint.measureText(endTimeStr);
            canvas.drawText(endTimeStr, this.rightPos - widthT / 2, this.barTop - 20, paint);
        }
    }

    /**
     * Turns a percentage of videoDuration into "mm:ss". With 185000 ms and pos 50 this is 185 * 50
     * / 100 = 92.5, cut to 92 s, which gives "01:32".
     */
    private String formatTime(int pos) {
        String res = "00:00";
        if(this.videoDuration == 0) {
            return res;
        }

        int totalSeconds = (int) (this.videoDuration / 1000 * pos * 1.0f / 100);
        int minutes = 0;
        if(totalSeconds >= 60) {
            minutes = totalSeconds / 60;
        }
        int seconds = totalSeconds - minutes * 60;
        res = String.format(Locale.getDefault(),"%d:%d", minutes, seconds);
        // Zeros are padded by hand; 100 minutes or more prints without padding, for example
        // "100:05".
        if(minutes < 10) {
            if(seconds < 10) {
                res = String.format(Locale.getDefault(),"0%d:0%d", minutes, seconds);
            } else {
                res = String.format(Locale.getDefault(),"0%d:%d", minutes, seconds);
            }
        } else {
            if(seconds < 10) {
                res = String.format(Locale.getDefault(),"%d:0%d", minutes, seconds);
            }
        }
        return res;
    }

    public void setOnSeekBarChangeListener(OnRangeChangeListener listener) {
        this.rangeListener = listener;
    }

    public interface OnRangeChangeListener {
    }

    final class ProgressListener implements OnSeekBarChangeListener {

        ProgressListener() {
        }

        /**
         * At the first change of a touch the progress is classified. With a range of 20..80 the
         * band limit is 12: progress 50 lies strictly between 32 and 68 and starts a range drag
         * anchored at 50. Progress 25 is nearer the start (5 against 55) and selects the left
         * thumb. Values below the start go to the left thumb, and values above the end go to the
         * right.
         */
        public final void onProgressChanged(SeekBar arg0, final int progress, boolean arg2) {
            if(!DoubleSeekBar2.this.draggingRange) {
                //0 ~ leftPos
                if(progress < DoubleSeekBar2.this.startPercent) {
                    DoubleSeekBar2.this.leftIsActive = true;
                } else if(progress <= DoubleSeekBar2.this.endPercent) {
                    //leftPos ~ rightPos
                    //中间区域，算一算是否达到可以拖动区间的范围
                    int limit = (DoubleSeekBar2.this.endPercent - DoubleSeekBar2.this.startPercent) * 20 / 100;
                    if(limit < 5) {
                        limit = 5;
                    }
                    //激活拖动区间
                    if(progress > DoubleSeekBar2.this.startPercent + limit && progress < DoubleSeekBar2.this.endPercent - limit) {
                        DoubleSeekBar2.this.draggingRange = true;
                        DoubleSeekBar2.this.rangeAnchor = progress;
                    }
                    if(!DoubleSeekBar2.this.draggingRange) {
                        //判明选的是哪个
                        if(progress - DoubleSeekBar2.this.startPercent < DoubleSeekBar2.this.endPercent - progress) {
                            DoubleSeekBar2.this.leftIsActive = true;
                        } else {
                            DoubleSeekBar2.this.leftIsActive = false;
                        }
                    }
                } else {
                    //rightPos ~
                    DoubleSeekBar2.this.leftIsActive = false;
                }
            }

            // The range moves by the change in progress while keeping its width, clamped at the
            // ends. With an anchor of 50, progress 60 and a range of 20..80, it becomes 30..90; if
            // the end were already 95, the step would be cut to 5.
            if(DoubleSeekBar2.this.draggingRange) {
                if(progress - DoubleSeekBar2.this.rangeAnchor != 0) {
                    int step = progress - DoubleSeekBar2.this.rangeAnchor;
                    if(progress > DoubleSeekBar2.this.rangeAnchor) { //to right
                        if((DoubleSeekBar2.this.endPercent + step) > 100) {
                            step = 100 - DoubleSeekBar2.this.endPercent;
                        }
                    } else { //to left
                        if((DoubleSeekBar2.this.startPercent + step) < 0) {
                            step = 0 - DoubleSeekBar2.this.startPercent;
                        }
                    }
                    DoubleSeekBar2.this.startPercent += step;
                    DoubleSeekBar2.this.endPercent += step;
                    DoubleSeekBar2.this.rangeAnchor = progress;
                }
            } else {
                // The active thumb jumps straight to the progress value. Because the thumb on the
                // same side as the touch is the one chosen, the start stays at or below the end.
                if(DoubleSeekBar2.this.leftIsActive) {
                    DoubleSeekBar2.this.startPercent = progress;
                } else {
                    DoubleSeekBar2.this.endPercent = progress;
                }
            }

            if(null != DoubleSeekBar2.this.rangeListener) {
                DoubleSeekBar2.OnRangeChangeListener listener = DoubleSeekBar2.this.rangeListener;
                int start = DoubleSeekBar2.this.startPercent;
                int end = DoubleSeekBar2.this.endPercent;
            }

            // Converts the percentages back to pixels: 30% of 920 plus padding 40 gives 316.
            DoubleSeekBar2.this.leftPos = (int) (DoubleSeekBar2.this.trackWidth * (DoubleSeekBar2.this.startPercent * 1.0F) / 100.0F);
            DoubleSeekBar2.this.leftPos += DoubleSeekBar2.this.paddingStart;
            DoubleSeekBar2.this.rightPos = (int) (DoubleSeekBar2.this.trackWidth * (DoubleSeekBar2.this.endPercent * 1.0F) / 100.0F);
            DoubleSeekBar2.this.rightPos += DoubleSeekBar2.this.paddingStart;
        }

        public final void onStartTrackingTouch(SeekBar arg0) {
            // touching turns on the time labels in onDraw. Clearing draggingRange makes the first
            // change of the new touch classify again.
            touching = true;
            DoubleSeekBar2.this.draggingRange = false;
            DoubleSeekBar2.this.paddingStart = DoubleSeekBar2.this.getPaddingLeft();
        }

        public final void onStopTrackingTouch(SeekBar arg0) {
            // Clearing touching and redrawing removes the time labels once the finger lifts.
            touching = false;
            DoubleSeekBar2.this.draggingRange = false;
            if(null != DoubleSeekBar2.this.rangeListener) {
                DoubleSeekBar2.OnRangeChangeListener listener = DoubleSeekBar2.this.rangeListener;
                int start = DoubleSeekBar2.this.startPercent;
                int end = DoubleSeekBar2.this.endPercent;
            }
            DoubleSeekBar2.this.invalidate();
        }
    }
}
