/*
 * Draws a strip of square video-frame thumbnails across the view's width, topped either by a thin
 * progress line (positionOnly) or by two draggable handles that mark a clip range and darken the
 * area outside it. setSource stores the path and duration and posts bitmapLoader, which waits
 * until the view has a size. It then extracts one frame per tile on a computation thread and
 * appends each frame on the main thread, redrawing as each one arrives. Touches in position mode
 * update seekPosition and report to ActionListener, while touches in range mode move leftPos and
 * rightPos and report track fractions to ClipListener. Tile side, tile count and handle size all
 * derive from two-thirds of the view height.
 */
package kada.negativeimage.InvertImage.video;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.FloatRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import kada.negativeimage.InvertImage.R;

import org.galmerix.lib.util.ScreenUtil;

@Deprecated
public class PreViewSeekBar extends View {
    private Drawable leftDrawable;
    private Drawable rightDrawable;
    private ActionListener actionListener;
    private VisibleListener visibleListener;
    private ClipListener clipListener;
    private String sourcePath;
    private long durationMs;
    /**
     * Index of the newest appended thumbnail, -1 while none is loaded. setPreBitmap increments it
     * with each add, so it tracks preBitmaps.size() - 1, and setSource resets it. onDraw draws
     * nothing while it is -1.
     */
    private int lastBitmapIndex = -1;

    // whether used only for video preview position
    private boolean positionOnly;

    public PreViewSeekBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // Attributes are read by raw index: 0 and 1 are the handle drawables, 2 is positionOnly, 3
        // progressColor, 4 progressWidth and 5 maskColor.
        TypedArray typedArray =
                context.obtainStyledAttributes(attrs, R.styleable.PreViewSeekBar);
        progressColor = typedArray.getColor(3, 0xFFAA66CC);
        progressWidth = (int) typedArray.getDimension(4, 3);
        positionOnly =
                typedArray.getBoolean(2, true);

        leftDrawable = typedArray.getDrawable(0);
        rightDrawable = typedArray.getDrawable(1);

        maskColor =
                typedArray.getColor(5, 0x88000000);

        // 10dp in pixels, used to widen each handle's hit area on both sides in onTouchEvent.
        touchSlop = ScreenUtil.dip2px(getContext(), 10);
        // Width-to-height ratio of the left drawable. Both handles use the resulting size, and the
        // ratio stays 1.0 when no left drawable is set.
        if (leftDrawable != null) {
            handleAspect =
                    (float) leftDrawable.getIntrinsicWidth() / leftDrawable.getIntrinsicHeight();
        }

        typedArray.recycle();

        // Setting any click listener makes the view clickable, so super.onTouchEvent returns true
        // for ACTION_DOWN and the view keeps receiving MOVE and UP events for the gesture.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    /**
     * Seek position as a fraction of the view width, drawn as the progress line's x in position
     * mode.
     */
    private float seekPosition = 0F;
    private List<Bitmap> preBitmaps = new ArrayList<>();
    private Rect bitmapRect = new Rect();
    private Rect positionRect = new Rect();
    private Paint paint = new Paint();
    private int progressColor;
    private int progressWidth;

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getBitmapCount();
        if (count <= 0) {
            return;
        }
        final int width = getWidth();
        final int height = getHeight();
        // Tiles are squares of two-thirds the height, centred vertically. For example, height 90
        // gives bmpSide 60, and tile i spans x 60i to 60(i+1) and y 15 to 75.
        final int bmpSide = height * 2 / 3;
        Bitmap preBmp;
        if (lastBitmapIndex != -1) {
            for (int i = 0; i < count; i++) {
                // Tiles past the newest loaded thumbnail reuse thumbnail 0, so the strip looks
                // full while extraction is still running.
                if (i <= lastBitmapIndex) {
                    preBmp = getPreBitmap(i);
                } else {
                    preBmp = getPreBitmap(0);
                }
                if (preBmp != null && !preBmp.isRecycled()) {
                    bitmapRect.set(bmpSide * i, height / 6, bmpSide * (i + 1), height * 5 / 6);
                    int bWidth = preBmp.getWidth();
                    int bHeight = preBmp.getHeight();
                    float rw = bWidth * 1f / bmpSide;
                    float rh = bHeight * 1f / bmpSide;
                    // bitmap at least as large as bmpSide in both dimensions: centered square crop
                    if (rh >= 1 && rw > 1) {
                        rw = rw > rh ? rh : rw;
                        int nCenter = (int) (bmpSide * rw);
                        int startX = (bWidth - nCenter) / 2;
                        int startY = (bHeight - nCenter) / 2;
                        cropRect.set(startX, startY, startX + nCenter, startY + nCenter);
                    } else {
                        // bitmap smaller than bmpSide in at least one dimension
                        rw = rw > rh ? rw : rh;
                        if (rw == 0) {
                            rw = 1;
                        }
                        int startY = (int) (bHeight / rw);
                        int startX = (int) (bWidth / rw);
                        startX = (startX - bmpSide) / 2;
                        startY = (startY - bmpSide) / 2;
                        cropRect.set(startX, startY, startX + bmpSide, startY + bmpSide);
                    }
                    // A null source rectangle scales the whole bitmap into the square tile.
                    canvas.drawBitmap(preBmp, null, bitmapRect, null);
                }
            }
            if (positionOnly) {
                paint.setColor(progressColor);
                int startX;
                // Keeps the line inside the view. For example, with width 300, progressWidth 3 and
                // seekPosition 1.0, 300 + 3 > 300, so the line starts at 297.
                if ((int) (width * seekPosition) + progressWidth > width) {
                    startX = width - progressWidth;
                } else {
                    startX = (int) (width * seekPosition);
                }
                positionRect.set(startX, 0, startX + progressWidth, getHeight());
                canvas.drawRect(positionRect, paint);
            } else {
                // Recomputed on every draw from the tile side, so handle size follows the view
                // height.
                handleSize = (int) (bmpSide * handleAspect);
                // -1 means not yet placed: the first draw puts the left handle at x 0 and the
                // right handle flush against the right edge.
                if (leftPos == -1) {
                    leftPos = 0;
                }
                if (rightPos == -1) {
                    rightPos = getWidth() - handleSize;
                }
                leftHandleRect.set(leftPos, getHeight() / 6, leftPos + handleSize, getHeight() * 5 / 6);
                if (leftDrawable != null) {
                    leftDrawable.setBounds(leftHandleRect);
                    leftDrawable.draw(canvas);
                }
                // leftHandleRect is reused to hold the right handle's bounds.
                leftHandleRect.set(rightPos, getHeight() / 6, rightPos + handleSize, getHeight() * 5 / 6);
                if (rightDrawable != null) {
                    rightDrawable.setBounds(leftHandleRect);
                    rightDrawable.draw(canvas);
                }
                //mask
                paint.setColor(maskColor);
                // leftPos and rightPos are each handle's left edge, so the mask covers everything
                // before the left handle and everything after the right handle's outer edge.
                maskRect.set(0, getHeight() / 6, leftPos, getHeight() * 5 / 6);
                canvas.drawRect(maskRect, paint);
                maskRect.set(rightPos + handleSize, getHeight() / 6, getWidth(), getHeight() * 5 / 6);
                canvas.drawRect(maskRect, paint);
            }
        }
    }

    /**
     * Handle left edges in pixels, -1 until the first draw or sizeWaiter places them.
     */
    private int leftPos = -1;
    private int rightPos = -1;
    private float handleAspect = 1.0f;
    private int handleSize;
    private Rect leftHandleRect = new Rect();
    private int maskColor;
    private Rect maskRect = new Rect();
    private boolean leftDragging = false;
    private boolean rightDragging = false;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int w = getWidth();
        int action = event.getAction();
        // ACTION_MASK strips the pointer-index bits so the switch sees only the action type.
        int actionMask = action & MotionEvent.ACTION_MASK;
        switch (actionMask) {
            case MotionEvent.ACTION_DOWN:
                // ActionListener hears onSeekStart before the first onSeekChanged. seekPosition is
                // taken directly as x divided by width.
                if (positionOnly) {
                    if (actionListener != null) {
                        actionListener.onSeekStart();
                    }
                    if (w > 0) {
                        seekPosition = event.getX() / w;
                        if (actionListener != null) {
                            actionListener.onSeekChanged(seekPosition, false);
                        }
                    }
                    invalidate();
                } else {
                    float x = event.getX();
                    // When the touch is within slop of both handles, the right-handle test runs
                    // second and wins, before the overlap rules below adjust the choice.
                    if (x >= leftPos - touchSlop && x <= leftPos + handleSize + touchSlop) {
                        leftDragging = true;
                        rightDragging = false;
                    }
                    if (x >= rightPos - touchSlop && x <= rightPos + handleSize + touchSlop) {
                        rightDragging = true;
                        leftDragging = false;
                    }
                    // When the handles nearly touch, the choice depends on which half of the view
                    // they sit in. For example, with handleSize 40, slop 20 and width 400, leftPos
                    // 300 and rightPos 340 give a gap of 40, which is at most 60. Since leftPos is
                    // at least 200, the left handle is dragged so it can move back left.
                    boolean overlapping = (rightPos - leftPos) <= (handleSize + touchSlop);
                    if (leftPos >= getWidth() / 2 && overlapping && rightDragging) {
                        leftDragging = true;
                        rightDragging = false;
                    }
                    if (leftPos < getWidth() / 2 && overlapping && leftDragging) {
                        rightDragging = true;
                        leftDragging = false;
                    }
                }
                break;
            // Only lifting the finger reports onActionUp as true. In range mode, UP and CANCEL
            // just end any drag.
            case MotionEvent.ACTION_UP:
                if (positionOnly) {
                    if (w > 0) {
                        seekPosition = event.getX() / w;
                        if (actionListener != null) {
                            actionListener.onSeekChanged(seekPosition, true);
                        }
                    }
                    invalidate();
                } else {
                    leftDragging = false;
                    rightDragging = false;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (!positionOnly) {
                    leftDragging = false;
                    rightDragging = false;
                }
                break;

            case MotionEvent.ACTION_MOVE:
                if (positionOnly) {
                    if (w > 0) {
                        seekPosition = event.getX() / w;
                        if (actionListener != null) {
                            actionListener.onSeekChanged(seekPosition, false);
                        }
                    }
                    invalidate();
                } else {
                    float x = event.getX();
                    if (leftDragging) {
                        // The left handle is clamped between 0 and rightPos - handleSize, so it
                        // can never pass the right handle.
                        x = x > 0 ? x : 0;
                        x = (x + handleSize < rightPos) ? x : rightPos - handleSize;
                        leftPos = (int) x;
                        invalidate();
                    }
                    if (rightDragging) {
                        // The right handle is clamped to at most width - handleSize, then to at
                        // least leftPos + handleSize. The second clamp wins if the two conflict.
                        x = x < getWidth() - handleSize ? x : getWidth() - handleSize;
                        x = (x - handleSize > leftPos) ? x : leftPos + handleSize;
                        rightPos = (int) x;
                        invalidate();
                    }
                    if (leftDragging || rightDragging) {
                        // Fractions are measured over the track, which is the width minus both
                        // handles. For example, with width 400 and handleSize 40 the track is 320,
                        // so leftPos 80 gives 0.25 and rightPos 280 gives (280 - 40) / 320 = 0.75.
                        // The right handle at its maximum of 360 gives exactly 1.
                        int width = getWidth() - handleSize * 2;
                        if (clipListener != null) {
                            clipListener.onClipChanged(leftPos / (float) width,
                                    (rightPos - handleSize) / (float) width);
                        }
                    }
                }
                break;
        }
        return super.onTouchEvent(event);
    }

    private int touchSlop;

    /**
     * Returns ceil(width / tile side), so the last tile may run past the right edge; for example,
     * width 400 and height 90 give tile 60 and 400 % 60 = 40, so 6 + 1 = 7 tiles. Returns 0 before
     * the view is measured.
     */
    private int getBitmapCount() {
        int width = getWidth();
        int height = getHeight();
        int count = 0;
        if (width > 0 && height > 0) {
            int bmpSize = height * 2 / 3;
            if (width % bmpSize == 0) {
                return width / bmpSize;
            }
            return width / bmpSize + 1;
        }
        return count;
    }

    private Bitmap getPreBitmap(int position) {
        // Returns null for positions that have no thumbnail loaded yet.
        if (preBitmaps != null && position < preBitmaps.size()) {
            return preBitmaps.get(position);
        }
        return null;
    }

    /**
     * Null or recycled bitmaps are ignored. Each accepted bitmap advances lastBitmapIndex in step
     * with the list and triggers a redraw.
     */
    private void setPreBitmap(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            preBitmaps.add(bitmap);
            lastBitmapIndex++;
            invalidate();
        }
    }

    public void setActionListener(ActionListener listener) {
        this.actionListener = listener;
    }

    public void setVisibleListener(VisibleListener listener) {
        this.visibleListener = listener;
    }

    public void setClipListener(ClipListener listener) {
        this.clipListener = listener;
    }

    /**
     * Values outside 0 to 1 are ignored, not clamped, and the previous position stays.
     */
    public void setSeekBarPosition(@FloatRange(from = 0, to = 1) float position) {
        if (position < 0 || position > 1) {
            return;
        }
        seekPosition = position;
        invalidate();
    }

    /**
     * Checks every 50 ms until the view has a width, then places the handles from leftFraction and
     * rightFraction using the inverse of the track formula in onTouchEvent. For example, width
     * 400, handle 40 and leftFraction 0.25 give leftPos 80. It then reports the resulting
     * fractions to ClipListener.
     */
    Runnable sizeWaiter = new Runnable() {
        @Override
        public void run() {
            if (getWidth() > 0) {
                handleSize = (int) (getHeight() * 2 / 3 * handleAspect);
                leftPos = (int) ((getWidth() - handleSize * 2) * leftFraction);
                rightPos = (int) ((getWidth() - handleSize * 2) * rightFraction + handleSize);
                invalidate();

                int width = getWidth() - handleSize * 2;
                if (clipListener != null) {
                    clipListener.onClipChanged(leftPos / (float) width,
                            (rightPos - handleSize) / (float) width);
                }
            } else {
                postDelayed(this, 50);
            }
        }
    };

    /**
     * Track fractions for the two handles, applied by sizeWaiter once the view has a size.
     */
    float leftFraction;
    float rightFraction;

    public float getSeekBarPosition() {
        return seekPosition;
    }

    Rect cropRect = new Rect();

    /**
     * Ignored unless the path is non-empty and the duration is at least 1. Otherwise it drops the
     * old thumbnails and resets the index so nothing is drawn until new frames arrive.
     */
    public final void setSource(String source, long duration) {
        if (!TextUtils.isEmpty(source) && duration >= 1) {
            sourcePath = source;
            durationMs = duration;
            preBitmaps.clear();
            lastBitmapIndex = -1;
            invalidate();
            // Posted so that loading starts after the current layout pass rather than inside
            // setSource.
            post(bitmapLoader);
        }
    }

    private Runnable bitmapLoader = new Runnable() {
        @Override
        public void run() {
            // Retries every 100 ms until the view is measured. onBitmapsReady fires once
            // extraction has been started, before any frame has arrived.
            int bitmapCount = getBitmapCount();
            if (bitmapCount <= 0) {
                PreViewSeekBar.this.postDelayed(this, 100);
                return;
            }
            setPreBitmaps(bitmapCount);
            if (visibleListener != null) {
                visibleListener.onBitmapsReady();
            }
        }
    };

    private void setPreBitmaps(final int count) {
        final BitmapSize bitmapSize = getBitmapSize();
        if (bitmapSize == null || bitmapSize.height <= 0 || bitmapSize.width <= 0) {
            return;
        }
        // Integer spacing between sampled frames. For example, duration 10000 over 7 tiles gives
        // 1428, so frames are taken at 0, 1428 and so on up to 8568, and the last sample falls
        // before the end.
        final int interval = (int) (durationMs / count);
        final int width = bitmapSize.width;
        final int height = bitmapSize.height;
        Observable.create(new ObservableOnSubscribe<Bitmap>() {
            @Override
            public void subscribe(ObservableEmitter<Bitmap> emitter) {
                for (int i = 0; i < count; i++) {
                    int timeUs = interval * i;
                    Bitmap bitmap = VideoMediaUtils.extractScaledFrame(sourcePath, timeUs, width, height);
                    // Frames that fail to extract are skipped, so fewer thumbnails than tiles may
                    // arrive and later frames shift to lower indices.
                    if (bitmap != null) {
                        emitter.onNext(bitmap);
                    }
                }
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer() {
            @Override
            public void accept(Object o) {
                Bitmap bitmap = (Bitmap) o;
                setPreBitmap(bitmap);
            }
        });
    }

    @NonNull
    private BitmapSize getBitmapSize() {
        // Both sides are two-thirds of the view height, so frames are extracted at tile size.
        return new BitmapSize(getHeight() * 2 / 3, getHeight() * 2 / 3);
    }

    /**
     * Recycled bitmaps stay in the list; onDraw skips recycled ones, leaving those tiles empty.
     */
    public final void recycleBitmaps() {
        for (Bitmap bitmap : preBitmaps) {
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
    }

    public final class BitmapSize {
        int width;
        int height;

        public BitmapSize(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    public interface ActionListener {
        void onSeekStart();

        /**
         * onActionUp is true only for the ACTION_UP event; DOWN and MOVE report false.
         */
        void onSeekChanged(float position, boolean onActionUp);
    }

    public interface VisibleListener {
        void onBitmapsReady();
    }

    public interface ClipListener {
        /**
         * Both values are fractions of the track, which is the width minus two handle widths.
         */
        void onClipChanged(float leftFraction, float rightFraction);
    }
}
