/*
 * Inflates a background-fit toolbar and keeps its state in fields: five fit modes numbered 1 to 5,
 * a blur strength chosen on a seek bar, and a background color picked from a color gallery. Visual
 * changes triggered by clicks and callbacks are posted to a Handler instead of being applied
 * inline. Callers set state through setFitState, setMaxBlurSize, setBlurSize and setPointTo.
 * setMaxBlurSize should come before setBlurSize, because the seek bar position is derived from
 * both.
 */
package com.cynefen.videoeditor.edit.view.fitbg;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import org.galmerix.lib.color.ColorUtils;
import org.galmerix.lib.widget.colorgallery.BMColorGalleryView;
import org.galmerix.lib.widget.listener.OnColorChangedListener;
import org.videoplus.musicvideo.slideshowtemp.R;

public class VideoFitBgBar extends RelativeLayout {

    /**
     * Images for the five modes; once updateSelection has run, exactly one of them has its
     * selected state set.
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
    public VideoFitBgBar(Context context) {
        super(context);
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing true attaches the layout to this view so the findViewById lookups below succeed.
        inflater.inflate(R.layout.view_video_fit_bg_bar, this, true);

        originalView = (ImageView) findViewById(R.id.img_original);
        fullView = (ImageView) findViewById(R.id.img_full);
        fitView = (ImageView) findViewById(R.id.img_fit);
        shadowView = (ImageView) findViewById(R.id.img_shadow);
        shadowHorizontalView = (ImageView) findViewById(R.id.img_shadow_horizontal);

        // Kept so setOriginalVisib can show or hide the whole first option row, not just its
        // image.
        originalLayout = findViewById(R.id.ly_original);
        // Mode codes: 1 original, 2 full, 3 fit, 4 shadow, 5 shadow horizontal; setFitState takes
        // the same codes.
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
        // Mode 1 is the default. The highlight appears when the handler runs the posted update,
        // not during construction. The handler already exists here because field initializers run
        // before the rest of the constructor body.
        updateSelection(1);

//<Init all bg params>
        //bg editor
        findViewById(R.id.ly_blur_bg).setOnClickListener(new OnClickListener() { public void onClick(View v) {
            if(listener != null){
                int bs = blurSize;
            }
            // Choosing a blur background hides the gallery pointer; the color background button
            // below shows it again.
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
        // Only the release of a drag updates blurSize; progress changes during the drag are
        // ignored.
        blurSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar arg0) {
                int progress = arg0.getProgress();
                // Maps progress 0 to 100 onto 0..maxBlurSize, multiplying before the integer
                // division. With the default of 16, progress 50 gives 800 / 100 = 8 and progress
                // 30 gives 480 / 100 = 4.
                blurSize = maxBlurSize * progress / 100;
                if(listener != null){
                    int bs = blurSize;
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar arg0) {
                // Touching the seek bar hides the color pointer, as choosing a blur background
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
                // bgColor follows every reported color, whichever branch runs next.
                bgColor = v;
                // ready is true from the end of the constructor until the first change that
                // arrives with a listener set; that change clears it. Every later change, and any
                // change while no listener is set, posts a request to show the pointer.
                if(listener != null && ready){
                    ready = false;
                }else{
                    handler.post(new Runnable() { public void run() {
                        setGalleryPointerViewVisibility(true);
                    }});
                }
            }
        });
        // Set last so that any color change fired while the views are being wired takes the
        // pointer-showing branch.
        ready = true;
//</Init all bg params>
    }

    private boolean ready = false;

    /**
     * Created on the constructing thread, so posted runnables run on that thread's Looper after
     * the current event finishes.
     */
    Handler handler = new Handler();

    View originalLayout = null;
    /**
     * GONE rather than INVISIBLE, so a hidden original option takes no space in the row; this does
     * nothing if the row was not found.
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
     * Accepts mode codes 1 to 5; any other value falls into the final branch, so 0 or 9 selects
     * shadow horizontal.
     */
    public void setFitState(int fitButton) {
        updateSelection(fitButton);
    }

    /**
     * Posts the change to run on the handler's thread after the current click; each branch clears
     * four images and selects one.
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

    public void setOnFitBgBarListener(OnFitBgBarListener listener) {
        this.listener = listener;
    }

    public interface OnFitBgBarListener{
    }

    /**
     * Default ceiling of 16. blurSize starts equal to it because initializers run in declaration
     * order, and setMaxBlurSize later leaves blurSize unchanged.
     */
    private int maxBlurSize = 16;
    private int blurSize = maxBlurSize;
    private SeekBar blurSeekBar = null;
    /**
     * Opaque black in ARGB, kept until the gallery reports a color.
     */
    private int bgColor = 0xFF000000;

    /**
     * Only stores the ceiling and does not move the seek bar, so call this before setBlurSize.
     */
    public void setMaxBlurSize(int maxBlurSize) {
        this.maxBlurSize = maxBlurSize;
    }

    public void setBlurSize(int blurSize) {
        this.blurSize = blurSize;
        // Reverse of the drag mapping: blurSize 4 with max 16 gives 400 / 16 = 25, and releasing
        // at 25 maps back to 400 / 100 = 4. maxBlurSize must not be zero, or this division throws
        // ArithmeticException.
        int progress = this.blurSize * 100 / maxBlurSize;
        if(blurSeekBar != null){
            blurSeekBar.setProgress(progress);
        }
    }


    private BMColorGalleryView colorGalleryView;

    public void setPointTo(int color) {
        if(colorGalleryView != null){
            // Looks up the color's palette index; -1 returns early and leaves the pointer where it
            // was.
            int p = ColorUtils.getColorIndex(color);
            if(p == -1){
                return;
            }
            colorGalleryView.setPointTo(p);
        }
    }

    /**
     * Runs directly rather than posted; the color listener reaches it through a posted runnable.
     */
    public void setGalleryPointerViewVisibility(boolean visible){
        if(colorGalleryView != null){
            colorGalleryView.setGalleryPointerViewVisibility(visible);
        }
    }

    /**
     * Null until setOnFitBgBarListener is called, which the click, seek and color handlers check.
     */
    OnFitBgBarListener listener;
    private Context context;
}
