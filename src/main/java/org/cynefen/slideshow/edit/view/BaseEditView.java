/*
 * Hosts a slideshow editing panel: a thumbnail list of VideoImageRes items, a toolbar of actions
 * (duration panel, copy, animation toggle, frame editor) and a pan/zoom image view for setting
 * each image's start and end framing. A BaseEditViewListener supplies the current image and its
 * bitmap, and ImageListView supplies the selection. Opening the frame editor slides it in over the
 * toolbar and records the fit-to-screen scale and translation as a baseline. From then on every
 * pan, zoom or double tap stores the scale and offset relative to that baseline in the current
 * image's start or end fields, chosen by the radio buttons. applyBaseMatrix does the reverse and
 * shows a stored framing, and all child views are inflated by initViews from every constructor.
 */
package org.cynefen.slideshow.edit.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import it.sephiroth.android.library.imagezoom.ImageViewTouchBase;

import java.util.List;

import org.galmerix.lib.util.ScreenUtil;
import org.cynefen.slideshow.utils.ToastUtils;
import org.cynefen.slideshow.utils.VideoImageRes;
import org.videoplus.musicvideo.slideshowtemp.R;

public class BaseEditView extends FrameLayout {

    /**
     * Shared with the caller rather than copied: copy and the animation toggle change this same
     * list, and the adapter is refreshed afterwards.
     */
    private List<VideoImageRes> srcList = null;
    private ImageListView imageListView;
    private LinearLayout toolBar;
    FrameLayout toolBarFrame;
    TextView msgView;
    /**
     * Both defaults are replaced in initViews, the height by the inflated list's layout height and
     * the width by screen height minus twice the converted 50 dp.
     */
    private int imageListHeight = 100;
    private int contentWidth = 100;
    private TimeEditView timeEditView;
    private Context context;
    private ImageListView.ImageListListener imageListListener;

    /**
     * True while the duration panel is attached to the base_edit_view container, so the time
     * button can toggle it.
     */
    private boolean timeEditShown = false;
    /**
     * Starts true; each tap on the animation button flips it and writes the new value into every
     * item's visible flag.
     */
    private boolean animationEnabled = true;
    BaseEditViewListener listener;
    /**
     * Set once the slide-in animation's margin reaches 5 px or less and cleared when the slide-out
     * finishes, so it marks the frame editor as fully open.
     */
    boolean frameAtStart = false;
    /**
     * Read once at inflation; it is also the divisor for the stored offsets, for both x and y, and
     * the height of the square image view.
     */
    int screenWidth = 0;
    ImageViewTouch imageView;
    VideoImageRes currentImage = null;
    /**
     * Baseline taken when the frame editor opens: the fit-to-screen matrix, scale and translation
     * before any user gesture. Stored framings are relative to these values, so they stay valid
     * only for the layout in which they were captured.
     */
    Matrix baseMatrix = null;
    float baseScale = 1;
    float baseTransX = 0;
    float baseTransY = 0;
    /**
     * The end radio selects the end framing and any other state the start framing; all
     * additionally copies a start edit into the end fields.
     */
    RadioButton startRadio;
    RadioButton endRadio;
    RadioButton allRadio;

    public BaseEditView(Context context) {
        super(context);
        initViews(context);
    }

    public BaseEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public BaseEditView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    /**
     * Stores the listener so it survives until the list exists, and forwards it to the list at
     * once if the list is already inflated.
     */
    public void setImageListViewListener(ImageListView.ImageListListener _l) {
        this.imageListListener = _l;
        if (imageListView != null) {
            imageListView.setImageListViewListener(imageListListener);
        }
    }

    /**
     * Besides storing the listener, it asks for the current image and highlights that image's
     * position in the thumbnail list. indexOf returns -1 when the image is not in srcList, and
     * that value is passed on as is.
     */
    public void setBaseEditViewChangedListener(BaseEditViewListener _l) {
        this.listener = _l;
        if (listener != null) {
            currentImage = listener.getCurrentImage();
            if (currentImage != null && imageListView != null && srcList != null) {
                int index = srcList.indexOf(currentImage);
                imageListView.setCurSelect(index);
            }
        }
    }

    /**
     * Hands the same list reference to the thumbnail view so both views work on one data set.
     */
    public void setSrcList(List<VideoImageRes> srcList) {
        this.srcList = srcList;
        if (imageListView != null) {
            imageListView.setSrcList(srcList);
        }
    }

    public ImageListView getImgListView() {
        return imageListView;
    }

    /**
     * The preview is reloaded from the listener only while the frame editor's image view is
     * visible; otherwise only currentImage changes. A null or recycled bitmap is skipped, so the
     * old image stays on screen.
     */
    public void setCurSel(VideoImageRes image) {
        currentImage = image;
        if (imageView.getVisibility() == View.VISIBLE && listener != null) {
            Bitmap tmp = listener.getBitmap();
            if (tmp != null && !tmp.isRecycled()) {
                imageView.setImageBitmap(tmp);
            }
        }
    }

    /**
     * Inflates view_base_edit into this layout, sizes the children from the screen metrics and
     * attaches every click, touch, gesture and radio listener. The methods that act on these views
     * rely on the lookups done here.
     */
    private void initViews(final Context context) {
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_base_edit, this, true);
        imageListView = (ImageListView) findViewById(R.id.imgListView);
        toolBar = (LinearLayout) findViewById(R.id.base_edit_toolBar);
        // Read straight from the inflated layout params, so the XML must give the list a fixed
        // height and not a negative match or wrap constant.
        imageListHeight = imageListView.getLayoutParams().height;
        contentWidth = ScreenUtil.getScreenHeight(context) - ScreenUtil.dip2px(context, 50) * 2;
        toolBarFrame = (FrameLayout) findViewById(R.id.base_frame_edit_toolBar);
        msgView = (TextView) findViewById(R.id.frame_edit_msgView);
        screenWidth = ScreenUtil.getScreenWidth(context);
        imageView = (ImageViewTouch) findViewById(R.id.imgTouchView);
        // Giving the image view a height equal to the screen width makes the editing area square,
        // which is why both offsets can be divided by screenWidth.
        imageView.getLayoutParams().height = screenWidth;
        startRadio = (RadioButton) findViewById(R.id.radioButton_start);
        endRadio = (RadioButton) findViewById(R.id.radioButton_end);
        allRadio = (RadioButton) findViewById(R.id.radioButton_all);
        // Splits the width left after 50 dp into four columns: one for the play button and three
        // for the radio group. With a 1080 px screen and 50 dp converting to 140 px, rbWidth is
        // 235, so the group is 708 px wide and starts 235 px from the left.
        int rbWidth = (screenWidth - ScreenUtil.dip2px(context, 50)) / 4;
        findViewById(R.id.frame_edit_play).getLayoutParams().width = rbWidth;
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) findViewById(R.id.radio_group).getLayoutParams();
        if (params != null) {
            params.width = rbWidth * 3 + 3;
            params.leftMargin = rbWidth;
        }

        // A double tap changes the zoom without a drag, so this records the framing just as
        // onChanged does.
        imageView.setDoubleTapListener(new ImageViewTouch.OnImageViewTouchDoubleTapListener() {
            @Override
            public void onDoubleTap() {
                // The scale and translation are read 300 ms after the tap rather than at the
                // moment of the tap.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (imageView != null && currentImage != null) {
                            // Scale is kept as a multiple of the baseline: a baseline of 1.5 and a
                            // current scale of 3.0 give 2.0.
                            float scale = imageView.getScale() / baseScale;
                            int currentDeltaX = (int) (imageView.getTransX() - baseTransX);
                            int currentDeltaY = (int) (imageView.getTransY() - baseTransY);
                            // The pixel shift from the baseline is turned into a fraction of the
                            // screen width: moving 108 px right on a 1080 px screen stores 0.1,
                            // and the int cast first drops the sub-pixel part.
                            float midRate = 1.0f * currentDeltaX / (1.0f * screenWidth);
                            float yRate = 1.0f * currentDeltaY / (1.0f * screenWidth);
                            // With end checked, only the end fields change; any other state writes
                            // the start fields.
                            if (endRadio.isChecked()) {
                                currentImage.scaleY = scale;
                                currentImage.endPoint = new PointF(midRate, yRate);
                            } else {
                                currentImage.scaleX = scale;
                                currentImage.startPoint = new PointF(midRate, yRate);
                            }
                            // With all checked, the else branch has already written the start
                            // fields, so this also writes the same values to the end, leaving both
                            // framings equal.
                            if (allRadio.isChecked()) {
                                currentImage.scaleY = scale;
                                currentImage.endPoint = new PointF(midRate, yRate);
                            }
                        }
                    }
                }, 300);
            }
        });
        // Runs on every pan or zoom and uses the same math as the double-tap path, so the current
        // image's framing follows each gesture live.
        imageView.setOnChangedListener(new ImageViewTouch.OnChangedListener() {
            @Override
            public void onChanged() {
                if (imageView != null && currentImage != null) {
                    float scale = imageView.getScale() / baseScale;
                    int currentDeltaX = (int) (imageView.getTransX() - baseTransX);
                    int currentDeltaY = (int) (imageView.getTransY() - baseTransY);
                    float midRate = 1.0f * currentDeltaX / (1.0f * screenWidth);
                    float yRate = 1.0f * currentDeltaY / (1.0f * screenWidth);
                    if (endRadio.isChecked()) {
                        currentImage.scaleY = scale;
                        currentImage.endPoint = new PointF(midRate, yRate);
                    } else {
                        currentImage.scaleX = scale;
                        currentImage.startPoint = new PointF(midRate, yRate);
                    }
                    if (allRadio.isChecked()) {
                        currentImage.scaleY = scale;
                        currentImage.endPoint = new PointF(midRate, yRate);
                    }
                }
            }
        });

        // A click listener, even an empty one, makes the toolbar frame clickable, so touches on it
        // are consumed and do not reach the views beneath it.
        toolBarFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        // Returning false lets the event go on to the view's own touch handling and so to the
        // click listener above.
        toolBarFrame.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });

        // Toggles the duration panel: a second tap on the time button removes it, and the first
        // tap creates it once and attaches it.
        findViewById(R.id.time_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Removing the panel only if it is still a child avoids an error when another
                // action has already detached it.
                if (timeEditView != null && timeEditShown) {
                    timeEditShown = false;
                    FrameLayout f = (FrameLayout) findViewById(R.id.base_edit_view);
                    if (f.indexOfChild(timeEditView) >= 0) {
                        f.removeView(timeEditView);
                    }
                    return;
                }
                // The panel and its listeners are built only once and reused on later openings.
                if (timeEditView == null) {
                    timeEditView = new TimeEditView(BaseEditView.this.context);
                    // Called when a duration is applied. It needs at least one selected thumbnail,
                    // logs when the list returns no selection, shows a toast when the selection is
                    // empty, and otherwise refreshes the adapter so the thumbnails show the
                    // change.
                    timeEditView.setTimeEditViewChangedListener(new TimeEditView.TimeEditViewChangedListener() {
                        @Override
                        public void onEditChanged(boolean isAll) {
                            if (listener != null && imageListView != null) {
                                List<VideoImageRes> selectList = imageListView.getSelectList();
                                if (selectList == null) {
                                    Log.e("SlideShow", "BaseEditView imgListView.getSelectList is null!!!");
                                    return;
                                }
                                if (selectList.size() == 0) {
                                    ToastUtils.showToast(context, "BaseEditView please select on !!!", Toast.LENGTH_SHORT);
                                    return;
                                }
                                if (isAll) {
                                    List<VideoImageRes> list = srcList;
                                }
                                ImageListView tmpView = imageListView;
                                if (tmpView.adapter != null) {
                                    tmpView.adapter.notifyDataSetChanged();
                                }
                            }
                        }
                    });

                    // As with the toolbar frame, the empty click listener makes the panel consume
                    // touches so taps on it do not reach the controls behind.
                    timeEditView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    });

                    timeEditView.setOnTouchListener(new OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            return false;
                        }
                    });
                    // The close button is looked up inside the panel's own layout and may be
                    // absent, hence the null check. Its handler detaches the panel the same way as
                    // the toggle.
                    View closeView = timeEditView.findViewById(R.id.close_btn);
                    if (closeView != null) {
                        closeView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (timeEditView != null) {
                                    timeEditShown = false;
                                    FrameLayout f = (FrameLayout) findViewById(R.id.base_edit_view);
                                    if (f.indexOfChild(timeEditView) >= 0) {
                                        f.removeView(timeEditView);
                                    }
                                }
                            }
                        });
                    }
                }
                // Params already set on the panel are reused; on the first opening it has none, so
                // new ones are made.
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) timeEditView.getLayoutParams();
                if (params == null) {
                    params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                            FrameLayout.LayoutParams.WRAP_CONTENT);
                }
                params.gravity = Gravity.CENTER;
                // The panel is centred at 90% of the screen width: 972 px on a 1080 px screen.
                params.width = (int) (1.0f * ScreenUtil.getScreenWidth(context) * 0.9f);
                if (((FrameLayout) findViewById(R.id.base_edit_view)).indexOfChild(timeEditView) < 0) {
                    ((FrameLayout) findViewById(R.id.base_edit_view)).addView(timeEditView, params);
                }
                timeEditShown = true;
            }
        });

        // Duplicates the selected images into srcList, after first closing the duration panel if
        // it is open.
        findViewById(R.id.copy_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (timeEditView != null) {
                    FrameLayout f = (FrameLayout) findViewById(R.id.base_edit_view);
                    if (f.indexOfChild(timeEditView) >= 0) {
                        f.removeView(timeEditView);
                    }
                }
                // Nothing happens without a list or with an empty selection, although the panel is
                // still closed and the shown flag still cleared.
                if (srcList != null && imageListView != null) {
                    List<VideoImageRes> selectList = imageListView.getSelectList();
                    if (selectList != null && selectList.size() > 0) {
                        // For a single selection the copy goes in at the original's index, which
                        // moves the original one place later. For an item at index 2 the copy
                        // becomes index 2 and the original index 3.
                        if (selectList.size() == 1) {
                            VideoImageRes in = selectList.get(0);
                            int index = srcList.indexOf(in);
                            VideoImageRes out = in.copy();
                            srcList.add(index, out);
                        } else {
                            for (VideoImageRes in : selectList) {
                                if (in != null) {
                                    VideoImageRes out = in.copy();
                                    srcList.add(out);
                                }
                            }
                        }
                        if (imageListView.adapter != null) {
                            imageListView.adapter.notifyDataSetChanged();
                        }
                    }
                }
                timeEditShown = false;
            }
        });

        // Opens the frame editor, and only while the toolbar frame is invisible, so a second tap
        // during or after opening does nothing.
        findViewById(R.id.frame_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // It picks the image to edit, loads its bitmap, takes the fit-to-screen baseline
                // and slides the editor in from the right.
                if (toolBarFrame != null && toolBarFrame.getVisibility() == View.INVISIBLE) {
                    if (listener != null) {
                        Bitmap tmp = listener.getBitmap();
                        currentImage = listener.getCurrentImage();
                        VideoImageRes last = null;
                        if (listener != null && imageListView != null) {
                            List<VideoImageRes> sel = imageListView.getSelectList();
                            if (sel != null && sel.size() > 0) {
                                last = sel.get(sel.size() - 1);
                            }
                        }
                        // The listener's current image wins. If there is none, the last selected
                        // thumbnail is used, and if the two differ the list selection moves to the
                        // current image.
                        if (currentImage == null) {
                            currentImage = last;
                        } else {
                            if (last != null && currentImage != last) {
                                int index = srcList.indexOf(currentImage);
                                imageListView.setCurSelect(index);
                            }
                        }
                        // Nothing opens unless an image was found and the bitmap is present and
                        // not recycled.
                        if (currentImage != null && tmp != null && !tmp.isRecycled() && toolBarFrame != null &&
                                imageView != null) {
                            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) toolBarFrame.getLayoutParams();
                            if (params == null) {
                                params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                                        FrameLayout.LayoutParams.MATCH_PARENT);
                                params.height = ScreenUtil.dip2px(context, 50);
                                params.gravity = Gravity.LEFT;
                                params.leftMargin = screenWidth;
                                toolBarFrame.setLayoutParams(params);
                            }
                            // The slide starts one full screen width to the right, so the toolbar
                            // frame enters from off-screen.
                            params.width = ScreenUtil.getScreenWidth(context);
                            params.leftMargin = params.width;
                            final int start = params.leftMargin;
                            toolBarFrame.setVisibility(View.VISIBLE);
                            if (tmp != null && !tmp.isRecycled()) {
                                imageView.setImageBitmap(tmp);
                            }
                            // Alpha starts almost at zero and the animation raises it, so the
                            // image fades in as the toolbar slides.
                            imageView.setAlpha(0.01f);
                            imageView.setVisibility(view.VISIBLE);
                            imageView.resetMatrix();
                            imageView.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
                            imageView.setScaleEnabled(true);
                            imageView.setScrollEnabled(true);
                            // The baseline is read right after the reset to fit-to-screen, so it
                            // is the untouched fitted framing that all stored offsets are measured
                            // against.
                            baseMatrix = new Matrix(imageView.getImageViewMatrix());
                            baseScale = imageView.getScale();
                            baseTransX = imageView.getTransX();
                            baseTransY = imageView.getTransY();
                            // Shows the image's stored framing for the checked radio, starting
                            // from that baseline.
                            applyBaseMatrix();
                            // Over 500 ms the left margin goes from screen width to 0.
                            ValueAnimator va = ValueAnimator.ofInt(start, 0);
                            final ImageViewTouch finalImageView = imageView;
                            va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                @Override
                                public void onAnimationUpdate(ValueAnimator animation) {
                                    if (toolBarFrame != null && finalImageView != null) {
                                        int currentValue = (int) animation.getAnimatedValue();
                                        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) toolBarFrame.getLayoutParams();
                                        params.leftMargin = currentValue;
                                        toolBarFrame.requestLayout();
                                        // Int steps may not land exactly on 0, so anything within
                                        // 5 px counts as having arrived.
                                        if (currentValue <= 5) {
                                            frameAtStart = true;
                                        }
                                        // Alpha grows as the margin shrinks: on a 1080 px screen
                                        // it is 0 at 1080, 0.5 at 540 and 1 at 0.
                                        float alpha = 1.0f * (screenWidth - currentValue) / (1.0f * screenWidth);
                                        finalImageView.setAlpha(alpha);
                                    }
                                }
                            });
                            va.setDuration(500);
                            va.start();
                        }
                    }
                }
            }
        });

        // Hides the editing image view and works out the current image in the same way as the
        // frame button, without loading a bitmap or animating.
        findViewById(R.id.frame_edit_play).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (imageView != null) {
                    // Hiding the image view also stops setCurSel from loading new bitmaps into it.
                    imageView.setVisibility(view.INVISIBLE);
                    imageView.requestLayout();
                }
                if (listener != null) {
                    VideoImageRes last = null;
                    currentImage = listener.getCurrentImage();
                    // Here the selection is read only when the listener has no current image, so
                    // last stays null whenever a current image exists and the reselect branch
                    // below does not run.
                    if (currentImage == null && imageListView != null) {
                        List<VideoImageRes> sel = imageListView.getSelectList();
                        if (sel != null && sel.size() > 0) {
                            last = sel.get(sel.size() - 1);
                        }
                    }
                    if (currentImage == null) {
                        currentImage = last;
                    } else {
                        if (last != null && currentImage != last) {
                            int index = srcList.indexOf(currentImage);
                            imageListView.setCurSelect(index);
                        }
                    }
                }
            }
        });

        // Switches the animation effect on or off for the whole list and shows a toast with the
        // new state.
        findViewById(R.id.animation_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (timeEditView != null) {
                    FrameLayout f = (FrameLayout) findViewById(R.id.base_edit_view);
                    if (f.indexOfChild(timeEditView) >= 0) {
                        f.removeView(timeEditView);
                    }
                }
                timeEditShown = false;
                // With a null or empty list the flag does not change, though the duration panel
                // has already been closed.
                if (srcList == null || srcList.size() <= 0) {
                    return;
                }
                // The icon's selected state is set while the effect is off, and every item's
                // visible flag gets the new enabled value.
                if (animationEnabled) {
                    animationEnabled = false;
                    findViewById(R.id.animation_imgView).setSelected(true);
                    ToastUtils.showToast(context, "动态效果 关闭 !!!", Toast.LENGTH_SHORT);
                    for (VideoImageRes in : srcList) {
                        in.visible = false;
                    }
                } else {
                    animationEnabled = true;
                    findViewById(R.id.animation_imgView).setSelected(false);
                    ToastUtils.showToast(context, "动态效果 打开 !!!", Toast.LENGTH_SHORT);
                    for (VideoImageRes in : srcList) {
                        in.visible = true;
                    }
                }
            }
        });

        findViewById(R.id.edit_view_cancel).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        findViewById(R.id.edit_view_confirm).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // Slides the frame editor back out to the right and then hides and clears it, the reverse
        // of the frame button.
        findViewById(R.id.frame_edit_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (toolBarFrame != null) {
                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) toolBarFrame.getLayoutParams();
                    if (params == null) {
                        params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                                FrameLayout.LayoutParams.MATCH_PARENT);
                        params.height = ScreenUtil.dip2px(context, 50);
                        params.gravity = Gravity.LEFT;
                        params.leftMargin = 0;
                        toolBarFrame.setLayoutParams(params);
                    }
                    // The margin goes from 0 to the screen width over 500 ms, and alpha falls from
                    // 1 to 0 as it moves.
                    final int end = screenWidth;
                    toolBarFrame.setVisibility(View.VISIBLE);
                    ValueAnimator va = ValueAnimator.ofInt(0, end);
                    final ImageViewTouch finalImageView = imageView;
                    va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            if (toolBarFrame != null && finalImageView != null) {
                                int currentValue = (int) animation.getAnimatedValue();
                                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) toolBarFrame.getLayoutParams();
                                params.leftMargin = currentValue;
                                toolBarFrame.requestLayout();
                                float alpha = 1.0f * (screenWidth - currentValue) / (1.0f * screenWidth);
                                finalImageView.setAlpha(alpha);
                                // On the last frame the editor is reset: the toolbar frame becomes
                                // invisible so the frame button works again, the bitmap reference
                                // is dropped and the image view is removed from layout.
                                if (currentValue >= end) {
                                    frameAtStart = false;
                                    toolBarFrame.setVisibility(View.INVISIBLE);
                                    finalImageView.setImageBitmap(null);
                                    finalImageView.setVisibility(View.GONE);
                                }
                            }
                        }
                    });
                    va.setDuration(500);
                    va.start();
                }
            }
        });

        // Changing the radio selection redraws the stored framing for the new choice. A change of
        // group selection fires this for both the button turning off and the one turning on, so
        // the matrix is applied twice.
        startRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                applyBaseMatrix();
            }
        });
        endRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                applyBaseMatrix();
            }
        });
        allRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                applyBaseMatrix();
            }
        });

    }

    /**
     * An instance field initialiser runs before the constructor body, so the handler already
     * exists when initViews attaches the listener that uses it. It posts to the looper of the
     * thread that builds the view.
     */
    private Handler handler = new Handler();

    /**
     * Reverses the gesture math and shows the current image's stored framing. It needs an image
     * and a baseline from an opened frame editor, and it reads startPoint at all times and
     * endPoint when end is checked.
     */
    private void applyBaseMatrix() {
        if (imageView != null && currentImage != null && baseMatrix != null) {
            final float scaleX = currentImage.scaleX;
            final float scaleY = currentImage.scaleY;
            final PointF startP = currentImage.startPoint;
            final PointF endP = currentImage.endPoint;

            // The defaults are the start framing. With a baseline of 1.5, a scaleX of 2 and a
            // start x of 0.1 on a 1080 px screen, this gives a scale of 3.0 and x = 108 +
            // baseTransX.
            float imgScale = baseScale * scaleX;
            float finalX = startP.x * screenWidth + baseTransX;
            float finalY = startP.y * screenWidth + baseTransY;
            // The end fields are used only when end is checked; when all is checked the start
            // fields are shown, which the gesture code keeps equal to the end.
            if (endRadio.isChecked()) {
                imgScale = baseScale * scaleY;
                finalX = endP.x * screenWidth + baseTransX;
                finalY = endP.y * screenWidth + baseTransY;
            }

            // Resetting to fit-to-screen first means the translation below is added to the fitted
            // position and does not pile onto a previous pan.
            imageView.resetMatrix();
            imageView.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);

            // The absolute baseline-plus-offset value is added onto the fitted matrix, and zoomTo
            // then scales to the stored level over 200 ms.
            final Matrix matrix = imageView.getImageViewMatrix();
            matrix.postTranslate(finalX, finalY);
            imageView.setImageMatrix(matrix);
            imageView.zoomTo(imgScale, 200);
        }
    }

    /**
     * Supplied by the host: the image being edited and its bitmap. Either may be null, and every
     * caller checks before use.
     */
    public interface BaseEditViewListener {
        VideoImageRes getCurrentImage();
        Bitmap getBitmap();
    }
}
