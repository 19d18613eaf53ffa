/*
 * A bar for choosing a video background: inflating view_video_bar_bg gives a blur option, a colour
 * option, a blur seek bar and a colour gallery. Tapping the blur option or starting a seek hides
 * the gallery pointer, tapping the colour option shows it, and each of these pointer changes is
 * posted to the handler. Releasing the seek bar turns its progress into blurSize as a share of
 * maxBlurSize, and setBlurSize maps back the other way. A colour picked in the gallery is stored
 * in bgColor and shows the pointer, except for the first callback after construction when a
 * listener is set.
 */
package org.cynefen.videoeffect.widget;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import org.galmerix.lib.color.ColorUtils;
import org.galmerix.lib.widget.listener.OnColorChangedListener;
import org.galmerix.lib.widget.colorgallery.BMColorGalleryView;
import org.videoplus.musicvideo.slideshowtemp.R;

public class VideoBgBarView extends RelativeLayout {
    private Context context;
    private BMColorGalleryView colorGallery;

    /**
     * set after setup so that the first color callback is skipped
     */
    private boolean gallerySuppressed = false;

    private int maxBlurSize = 16;
    /**
     * Initialised from the default maximum of 16; setMaxBlurSize later leaves it unchanged.
     */
    private int blurSize = maxBlurSize;
    /**
     * Opaque black in ARGB until the gallery reports a colour.
     */
    private int bgColor = 0xff000000;
    private SeekBar blurSeekBar = null;

    private OnVideoBgListener onVideoBgListener = null;

    Handler handler = new Handler();

    public interface OnVideoBgListener {
    }

    public void setOnVideoBgListener(OnVideoBgListener onVideoBgListener) {
        this.onVideoBgListener = onVideoBgListener;
    }

    public VideoBgBarView(Context context) {
        super(context);
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_video_bar_bg, this, true);

        findViewById(R.id.ly_blur_bg).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (colorGallery != null) {
                            colorGallery.setGalleryPointerViewVisibility(false);
                        }
                    }
                });
            }
        });

        findViewById(R.id.ly_color_bg).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (colorGallery != null) {
                            colorGallery.setGalleryPointerViewVisibility(true);
                        }
                    }
                });
            }
        });
        blurSeekBar = (SeekBar) findViewById(R.id.blur_seekbar);
        blurSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Progress is read as a percentage with integer division: with maxBlurSize 16,
                // progress 50 gives 8 and progress 10 gives 1.
                blurSize = maxBlurSize * seekBar.getProgress() / 100;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (colorGallery != null) {
                            colorGallery.setGalleryPointerViewVisibility(false);
                        }
                    }
                });

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }
        });

        colorGallery = (BMColorGalleryView) findViewById(R.id.color_gallery_view);
        colorGallery.setFocusable(true);
        colorGallery.setupGallery(10, 40, true);
        colorGallery.setListener(new OnColorChangedListener() {
            @Override
            public void onColorChanged(int color) {
                bgColor = color;
                if (onVideoBgListener != null) {
                    // The skip depends on a listener being set: with no listener the flag stays
                    // true and every callback shows the pointer; bgColor is stored even on the
                    // skipped call.
                    if (gallerySuppressed) {
                        gallerySuppressed = false;
                        return;
                    }
                }

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        setGalleryPointerViewVisibility(true);
                    }
                });

            }
        });

        // Set as the constructor's last step, so any colour callback fired during the setup above
        // still shows the pointer.
        gallerySuppressed = true;
    }

    public void setMaxBlurSize(int maxBlurSize) {
        this.maxBlurSize = maxBlurSize;
    }

    public void setBlurSize(int blurSize) {
        this.blurSize = blurSize;

        // maxBlurSize is the divisor and must not be zero; the mapping rounds down both ways, so
        // blurSize 5 with maximum 16 gives progress 31, which a later release turns into 4.
        // onProgressChanged ignores the change, so setting progress here does not rewrite
        // blurSize.
        int progress = this.blurSize * 100 / maxBlurSize;
        if (blurSeekBar != null) {
            blurSeekBar.setProgress(progress);
        }
    }

    public void setPointTo(int color) {
        if (colorGallery != null) {
            // An index of -1 means the colour is not in the gallery, and the pointer then stays
            // where it was.
            int position = ColorUtils.getColorIndex(color);
            if (position != -1) {
                colorGallery.setPointTo(position);
            }
        }
    }

    public void setGalleryPointerViewVisibility(boolean visibility) {
        if (colorGallery != null) {
            colorGallery.setGalleryPointerViewVisibility(visibility);
        }
    }
}
