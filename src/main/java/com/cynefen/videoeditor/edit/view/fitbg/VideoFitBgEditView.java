/*
 * Inflates a background-fit editing panel and keeps its state in fields: five numbered fit modes,
 * a blur strength set by a seek bar, and a background color chosen in a color gallery. It also
 * wires a close button. Clicks and callbacks change views by posting runnables to a Handler
 * instead of acting inline. Callers set state through setFitState, setMaxBlurSize, setBlurSize and
 * setBgColor. The blur ceiling must be set before the blur size for the seek bar to land in the
 * right place.
 */
package com.cynefen.videoeditor.edit.view.fitbg;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;

import org.galmerix.lib.color.ColorUtils;
import org.galmerix.lib.widget.colorgallery.BMColorGalleryView;
import org.galmerix.lib.widget.listener.OnColorChangedListener;
import org.videoplus.musicvideo.slideshowtemp.R;

public class VideoFitBgEditView extends FrameLayout {

    /**
     * One image per fit mode; after updateSelection runs, only the image for the chosen mode is
     * marked selected.
     */
    ImageView
            originalView = null;
    ImageView
            fitView = null;
    ImageView
            fullView = null;
    ImageView
            shadowView = null;
    ImageView
            shadowHorizontalView = null;
    public VideoFitBgEditView(Context context) {
        super(context);
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Attaching the inflated layout to this view lets findViewById below find every control in
        // it.
        inflater.inflate(R.layout.view_video_fit_bg_bar2, this, true);

        originalView = (ImageView) findViewById(R.id.img_original);
        fullView = (ImageView) findViewById(R.id.img_full);
        fitView = (ImageView) findViewById(R.id.img_fit);
        shadowView = (ImageView) findViewById(R.id.img_shadow);
        shadowHorizontalView = (ImageView) findViewById(R.id.img_shadow_horizontal);

        // Stored so setOriginalVisib can hide the entire original option row.
        originalLayout = findViewById(R.id.ly_original);
        // Rows map to codes 1 original, 2 full, 3 fit, 4 shadow and 5 shadow horizontal, the same
        // codes setFitState accepts.
        findViewById(R.id.ly_original).setOnClickListener(new OnClickListener() { public void onClick(View v) {
            updateSelection(1);
        } });

        findViewById(R.id.ly_full).setOnClickListener(new OnClickListener() { public void onClick(View v) {
            updateSelection(2);
        } });

        findViewById(R.id.ly_fit).setOnClickListener(new OnClickListener() { public void onClick(View v) {
            updateSelection(3);
        } });

        findViewById(R.id.ly_shadow).setOnClickListener(new OnClickListener() { public void onClick(View v) {
            updateSelection(4);
        } });

        findViewById(R.id.ly_shadow_horizontal).setOnClickListener(new OnClickListener() { public void onClick(View v) {
            updateSelection(5);
        } });
        // Starts with mode 1. The change is posted, so it shows after construction returns. The
        // handler is usable here because field initializers have already run.
        updateSelection(1);

//<Init all bg params>
        //bg editor
        findViewById(R.id.ly_blur_bg).setOnClickListener(new OnClickListener() { public void onClick(View v) {
            if(listener != null){
                int bs = blurSize;
            }
            // Blur background hides the color pointer; the color background button below makes it
            // visible again.
            handler.post(new Runnable() { public void run() {
                if(colorGalleryView != null){
                    colorGalleryView.setGalleryPointerViewVisibility(false);
                }
            }});
        } });
        findViewById(R.id.ly_color_bg).setOnClickListener(new OnClickListener() { public void onClick(View v) {
            if(listener != null){
                int bs = bgColor;
            }
            handler.post(new Runnable() { public void run() {
                if(colorGalleryView != null){
                    colorGalleryView.setGalleryPointerViewVisibility(true);
                }
            }});
        } });

        //seek bar
        blurSeekBar = (SeekBar) findViewById(R.id.blur_seekbar);
        // blurSize changes only when the finger lifts; onProgressChanged is empty, so mid-drag
        // positions have no effect.
        blurSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar arg0) {
                int progress = arg0.getProgress();
                // Integer mapping from progress to blur, e.g. max 16 and progress 75 gives 1200 /
                // 100 = 12, and progress 10 gives 160 / 100 = 1.
                blurSize = maxBlurSize * progress / 100;
                if(listener != null){
                    int bs = blurSize;
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar arg0) {
                // Starting a drag hides the color pointer, just as choosing a blur background
                // does.
                handler.post(new Runnable() { public void run() {
                    if(colorGalleryView != null){
                        colorGalleryView.setGalleryPointerViewVisibility(false);
                    }
                }});
            }

            @Override
            public void onProgressChanged(SeekBar arg0, int arg1, boolean arg2) {}
        });

        //bg gallery view
        colorGalleryView = (BMColorGalleryView) findViewById(R.id.color_gallery_view);
        colorGalleryView.setFocusable(true);
        colorGalleryView.setupGallery(10, 40, true);
        colorGalleryView.setListener(new OnColorChangedListener(){
            @Override public void onColorChanged(int v) {
                // The color is stored on every callback before the ready check.
                bgColor = v;
                // The first change after construction that finds a listener set only clears ready.
                // Every later change, or any change with no listener, posts a request to show the
                // pointer.
                if(listener != null && ready){
                    ready = false;
                }else{
                    handler.post(new Runnable() { public void run() {
                        setGalleryPointerViewVisibility(true);
                    }});
                }
            }
        });
        findViewById(R.id.close_btn).setOnClickListener(new OnClickListener() { public void onClick(View view) {
        }});
        // Set after all wiring, so color callbacks during setup see false and take the
        // pointer-showing branch.
        ready = true;
//</Init all bg params>
    }

    private boolean ready = false;

    /**
     * Bound to the Looper of the thread that built the view; every posted runnable below runs
     * there after the current event.
     */
    Handler handler = new Handler();

    View originalLayout = null;
    /**
     * VISIBLE or GONE, so a hidden original row collapses; this does nothing if the row was not
     * found.
     */
    public void setOriginalVisib(boolean visib) {
        if(originalLayout != null){
            if(visib){
                originalLayout.setVisibility(View.VISIBLE);
            }else{
                originalLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Codes 1 to 4 pick their own mode; any other value, such as 0 or 6, selects shadow
     * horizontal.
     */
    public void setFitState(int fitButton) {
        updateSelection(fitButton);
    }

    /**
     * Posted so the selection updates after the current event; each branch sets one image selected
     * and the other four unselected.
     */
    private void updateSelection(final int sel){
        handler.post(new Runnable() { public void run() {
            if(sel == 1){
                if(originalView != null){
                    originalView.setSelected(true);
                }
                if(fullView != null){
                    fullView.setSelected(false);
                }
                if(fitView != null){
                    fitView.setSelected(false);
                }
                if(shadowView != null){
                    shadowView.setSelected(false);
                }
                shadowHorizontalView.setSelected(false);
            }else if(sel == 2){
                if(originalView != null){
                    originalView.setSelected(false);
                }
                if(fullView != null){
                    fullView.setSelected(true);
                }
                if(fitView != null){
                    fitView.setSelected(false);
                }
                if(shadowView != null){
                    shadowView.setSelected(false);
                }
                shadowHorizontalView.setSelected(false);
            }else if(sel == 3){
                if(originalView != null){
                    originalView.setSelected(false);
                }
                if(fullView != null){
                    fullView.setSelected(false);
                }
                if(fitView != null){
                    fitView.setSelected(true);
                }
                if(shadowView != null){
                    shadowView.setSelected(false);
                }
                shadowHorizontalView.setSelected(false);
            }else if(sel == 4){
                if(originalView != null){
                    originalView.setSelected(false);
                }
                if(fullView != null){
                    fullView.setSelected(false);
                }
                if(fitView != null){
                    fitView.setSelected(false);
                }
                if(shadowView != null){
                    shadowView.setSelected(true);
                }
                shadowHorizontalView.setSelected(false);
            }else{
                if(originalView != null){
                    originalView.setSelected(false);
                }
                if(fullView != null){
                    fullView.setSelected(false);
                }
                if(fitView != null){
                    fitView.setSelected(false);
                }
                if(shadowView != null){
                    shadowView.setSelected(false);
                }
                shadowHorizontalView.setSelected(true);
            }
        }});
    }

    public void setOnFitBgDialogListener(OnFitBgDialogListener listener) {
        this.listener = listener;
    }

    public interface OnFitBgDialogListener{
    }

    /**
     * Blur ceiling defaults to 16, and blurSize copies it at construction. Changing the ceiling
     * later does not rescale blurSize.
     */
    private int maxBlurSize = 16;
    private int blurSize = maxBlurSize;
    private SeekBar blurSeekBar = null;
    /**
     * Opaque black in ARGB until the gallery reports a color.
     */
    private int bgColor = 0xFF000000;

    /**
     * Stores the ceiling only; the seek bar is not updated, so set this before setBlurSize.
     */
    public void setMaxBlurSize(int maxBlurSize) {
        this.maxBlurSize = maxBlurSize;
    }

    public void setBlurSize(int blurSize) {
        this.blurSize = blurSize;
        // Converts blur back to a percentage, e.g. blurSize 8 with max 16 gives 800 / 16 = 50. A
        // zero ceiling makes this integer division throw ArithmeticException.
        int progress = this.blurSize * 100 / maxBlurSize;
        if(blurSeekBar != null){
            blurSeekBar.setProgress(progress);
        }
    }


    private BMColorGalleryView colorGalleryView;

    public void setBgColor(int color) {
        if(colorGalleryView != null){
            // Looks up the color's gallery index; a result of -1 returns without moving the
            // pointer.
            int p = ColorUtils.getColorIndex(color);
            if(p == -1){
                return;
            }
            colorGalleryView.setPointTo(p);
        }
    }

    /**
     * Applies immediately on the calling thread, unlike the posted updates elsewhere; the color
     * listener reaches it through the handler.
     */
    public void setGalleryPointerViewVisibility(boolean visible){
        if(colorGalleryView != null){
            colorGalleryView.setGalleryPointerViewVisibility(visible);
        }
    }

    /**
     * Null until setOnFitBgDialogListener is called; the click, seek and color handlers test it
     * before using it.
     */
    OnFitBgDialogListener listener;
    private Context context;
}
