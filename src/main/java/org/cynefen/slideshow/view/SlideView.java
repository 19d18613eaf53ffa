/*
 * Hosts a slideshow preview. The view_slide layout supplies a GPUImageView for frames and a GIF
 * sticker canvas on top, while a SlideshowView engine built in initView drives playback. The
 * engine shares this view's FilterGroup and reports through a RenderListener, whose callbacks hand
 * bitmaps to the GPU view and post render requests, filter swaps, sticker times and sticker
 * visibility onto this view's handler. Most public methods read or write engine fields and fall
 * back to 0, null or no action when the engine is absent. As the sticker canvas's callback, the
 * view tracks the selected sticker and relays each sticker event to every StickerListener in its
 * own list.
 */
package org.cynefen.slideshow.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.cynefen.slideshow.sticker.GifStickerCanvasView;

import java.util.ArrayList;
import java.util.List;

import org.galmerix.lib.filter.gpu.GPUImageView;
import org.galmerix.lib.filter.gpu.father.FilterGroup;
import org.galmerix.lib.filter.gpu.father.GPUImageFilter;
import org.galmerix.lib.sticker.model.StickerData;
import org.galmerix.lib.sticker.drawonview.BMStickerCanvasView;
import org.galmerix.lib.sticker.callback.StickerListener;
import org.cynefen.slideshow.filter.effect.SpecialEffectList;
import org.cynefen.slideshow.model.Clip;
import org.cynefen.slideshow.model.ClipList;
import org.cynefen.slideshow.theme.Theme;
import org.cynefen.slideshow.utils.VideoImageRes;
import org.videoplus.musicvideo.slideshowtemp.R;

public class SlideView extends FrameLayout implements StickerListener {
    private GPUImageView gpuImageView;
    private FilterGroup filterList;
    /**
     * Assigned in initView, which every constructor calls; the accessors below still treat null as
     * having no engine and return 0, null or do nothing.
     */
    SlideshowView slideEngine = null;

    /**
     * Bitmaps this view counts as its own; onStickerDeleted recycles a deleted sticker's bitmap
     * only if that exact object is in this list.
     */
    private List<Bitmap> bitmaps;

    private Context context;


    SlideViewListener slideViewListener = null;

    /**
     * Supplies the sticker time ranges read by onTweenFactorChanged; while it is null, sticker
     * visibility is left untouched.
     */
    ClipList stickerManager;
    BMStickerCanvasView stickerCanvasView;
    private List<StickerListener> stickerListeners;
    public OnStickerChangedListener stickerChangedListener;

    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that
     * builds the view; the render callbacks use it to move their work onto that thread.
     */
    private Handler handler = new Handler();

    public SlideView(Context context) {
        super(context);
        // filterList has to exist before initView, because initView passes it to the SlideshowView
        // constructor; bitmaps is read when a sticker is deleted.
        filterList = new FilterGroup(new ArrayList<GPUImageFilter>());
        bitmaps = new ArrayList<Bitmap>();
        initView(context);
    }

    public SlideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        filterList = new FilterGroup(new ArrayList<GPUImageFilter>());
        bitmaps = new ArrayList<Bitmap>();
        initView(context);
    }

    public SlideView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        filterList = new FilterGroup(new ArrayList<GPUImageFilter>());
        bitmaps = new ArrayList<Bitmap>();
        initView(context);
    }

    public interface SlideViewListener {
    }

    public void setSlideViewListener(SlideViewListener listener) {
        slideViewListener = listener;
    }

    /**
     * Replaces the engine's image list by reference; nothing here restarts or re-renders playback.
     */
    public void setSrcList(List<VideoImageRes> videoImageResList) {
        if (slideEngine != null) {
            slideEngine.imageResList = videoImageResList;
        }
    }

    private void initView(Context context) {
        // The application context is kept, inflated from and handed to the engine in place of the
        // context given to the constructor.
        this.context = context.getApplicationContext();
        Log.i("SlideShow", "SlideView initView");
        LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is true, so the layout's children join this FrameLayout and the
        // findViewById calls below can reach sticker_view and gpuImageView.
        inflater.inflate(R.layout.view_slide, this, true);

        // The layout must supply a GifStickerCanvasView here; a plain BMStickerCanvasView would
        // fail this cast and the one in onFrameRendered.
        stickerCanvasView = (GifStickerCanvasView) findViewById(R.id.sticker_view);
        // The canvas is initialised and started before this view registers as its callback, after
        // which its selection, change and delete events arrive at the StickerListener methods
        // below.
        stickerCanvasView.init();
        stickerCanvasView.start();
        stickerCanvasView.setStickerCallBack(this);
        stickerListeners = new ArrayList<StickerListener>();
        gpuImageView = (GPUImageView) findViewById(R.id.gpuImageView);
        gpuImageView.setCleanBeforeDraw(false);
        // The engine is constructed with this view's own filterList object.
        slideEngine = new SlideshowView(this.context, filterList);
        slideEngine.renderListener = new SlideshowView.RenderListener() {

            @Override
            public void onBitmapReady(Bitmap bitmap) {
                // Unlike the other callbacks this one is not posted to the handler, so the GPU
                // view receives the bitmap on whichever thread the engine calls from; drawing is
                // asked for separately through onRequestRender.
                gpuImageView.setImageWithOutRender(bitmap);
            }

            @Override
            public void onFrameRendered(final int time) {
                // The time is captured as a final int and applied to the sticker canvas on the
                // handler's thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        ((GifStickerCanvasView) stickerCanvasView).setTime(time);
                    }
                });
            }

            @Override
            public void onTweenFactorChanged(float progress) {
                // Returning before posting avoids queueing a task when no sticker ranges are set.
                if (stickerManager == null) {
                    return;
                }
                final float currentPosition = progress;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // stickerManager is read again inside the posted task, since a later
                        // setStickerManager(null) may clear it before the task runs.
                        int stickerCount = stickerManager != null ? stickerManager.getClipCount() : 0;
                        if (stickerCount > 0 && stickerCanvasView != null && stickerManager != null) {
                            // Show only the stickers whose time range contains the current position
                            for (int i = 0; i < stickerCount; i++) {
                                Clip s = stickerManager.getClip(i);
                                // Both bounds are inclusive: with angle 0.2 and scale 0.5,
                                // progress 0.2, 0.35 and 0.5 show the sticker while 0.19 or 0.6
                                // hide it.
                                if (currentPosition >= s.angle && currentPosition <= s.scale) {
                                    stickerCanvasView.showSticker(s.clipId);
                                } else {
                                    stickerCanvasView.hideSticker(s.clipId);
                                }
                            }
                            // One invalidate after the loop redraws the canvas once for all the
                            // show and hide changes.
                            stickerCanvasView.invalidate();
                        }
                    }
                });
            }


            @Override
            public void onRequestRender() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (gpuImageView != null) {
                            gpuImageView.requestRender();
                        }
                    }
                });
            }

            @Override
            public void onFilterChanged(final GPUImageFilter filter) {
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        if (gpuImageView != null) {
                            // The filter captured from the callback is handed to the GPU view on
                            // the handler's thread.
                            gpuImageView.setFilterNotRecycle(filter);
                        }
                    }
                });
            }

            @Override
            public void onViewportChanged(int curTrack) {
            }
        };
    }

    /**
     * get current audio path
     *
     * @return null if there is no slide engine
     */
    public String getAudioPath() {
        if (slideEngine != null) {
            return slideEngine.audioPath;
        }
        return null;
    }

    /**
     * get current audio start time
     *
     * @return 0 if there is no slide engine
     */
    public int getAudioStartTime() {
        if (slideEngine != null) {
            return slideEngine.audioStartTime;
        } else {
            return 0;
        }
    }

    /**
     * get the audio's duration
     */
    public int getAudioDuration() {
        if (slideEngine != null) {
            // Both durations come from engine methods rather than stored fields, so each call asks
            // the engine afresh.
            return slideEngine.getAudioDurationMs();
        } else {
            return 0;
        }
    }

    /**
     * get the audio's total duration
     */
    public int getAudioTotalDuration() {
        if (slideEngine != null) {
            return slideEngine.getTotalDurationMs();
        } else {
            return 0;
        }
    }

    /**
     * get the audio volume in the slide show
     *
     * @return always 1.0
     */
    public float getAudioVolume() {
        return 1.0f;
    }

    /**
     * get the end time of the slide's audio
     */
    public int getAudioEndTime() {
        if (slideEngine != null) {
            return slideEngine.audioEndTime;
        } else {
            return 0;
        }
    }

    /**
     * cycle the audio when it runs out
     */
    public void setCycleAudio(boolean isCycle) {
        if (slideEngine != null) {
            slideEngine.cycleAudio = isCycle;
        }
    }

    /**
     * set the audio volume in the slide
     *
     * @param vol
     */
    public void setAudioVolume(float vol) {
        if (slideEngine != null) {
            slideEngine.audioVolume = vol;
            try {
                // The new volume is always stored; it reaches the player at once only while
                // playback is running, and any exception from the player is printed and otherwise
                // ignored.
                if (slideEngine.mediaPlayer != null && slideEngine.mediaPlayer.isPlaying()) {
                    slideEngine.mediaPlayer.setVolume(slideEngine.audioVolume, slideEngine.audioVolume);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * set the begin time for the slide's audio
     *
     * @param time
     */
    public void setAudioStartTime(int time) {
        if (slideEngine != null) {
            slideEngine.audioStartTime = time;
            try {
                // A seek happens only for a start strictly between 0 and the end time: with
                // audioEndTime 30000, start 5000 seeks, while 0 or 30000 only updates the stored
                // value.
                if (slideEngine.mediaPlayer != null && slideEngine.audioStartTime > 0
                        && slideEngine.audioStartTime < slideEngine.audioEndTime) {
                    slideEngine.mediaPlayer.seekTo(slideEngine.audioStartTime);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public interface OnStickerChangedListener {
    }

    public void setOnStickerChangedListener(OnStickerChangedListener stickerChangedListener) {
        this.stickerChangedListener = stickerChangedListener;
    }

    private StickerData curSelSticker;

    @Override
    public void onStickerSelected(StickerData sticker) {
        // Recorded before forwarding so a later onStickerDeleted knows which sticker's bitmap to
        // check.
        curSelSticker = sticker;
        if (stickerListeners != null) {
            for (StickerListener stickerListener : stickerListeners) {
                stickerListener.onStickerSelected(sticker);
            }
        }
    }

    public void setCurSelSticker(StickerData sticker) {
        curSelSticker = sticker;
    }

    @Override
    public void onStickerCleared() {
        curSelSticker = null;
        if (stickerListeners != null) {
            for (StickerListener stickerListener : stickerListeners) {
                stickerListener.onStickerCleared();
            }
        }
    }

    @Override
    public void onStickerChanged() {
        if (stickerListeners != null) {
            for (StickerListener stickerListener : stickerListeners) {
                stickerListener.onStickerChanged();
            }
        }
    }

    @Override
    public void onStickerDeleted() {
        // With no current selection, nothing is removed from the canvas, yet listeners are still
        // told of the deletion.
        if (curSelSticker != null && stickerCanvasView != null) {
            stickerCanvasView.removeCurrentSticker();
            // Recycle the sticker's bitmap if this view owns it
            Bitmap bitmap = curSelSticker.getBitmap();
            // Matching is by identity, not equals; a sticker bitmap that was never added to
            // bitmaps is left unrecycled, and a match is removed from the list before it is
            // recycled so the list no longer refers to it.
            for (int i = 0; i < bitmaps.size(); i++) {
                if (bitmap == bitmaps.get(i)) {
                    bitmaps.remove(bitmap);
                    bitmap.recycle();
                    break;
                }
            }
            // Clearing the selection means a second delete callback without a new selection
            // removes nothing further.
            curSelSticker = null;
        }

        if (stickerListeners != null) {
            for (StickerListener stickerListener : stickerListeners) {
                stickerListener.onStickerDeleted();
            }
        }
    }

    @Override
    public void onStickerTouched(StickerData sticker) {
        // Touching only records the selection; unlike onStickerSelected it is not forwarded to
        // stickerListeners.
        curSelSticker = sticker;
    }

    public void setStickerManager(ClipList stickerManager) {
        // May be set to null; the tween callback and its posted task both check for that.
        this.stickerManager = stickerManager;
    }

    public int getStickerCount() {
        if (stickerCanvasView != null) {
            return stickerCanvasView.getStickersCount();
        }
        return 0;
    }

    public Bitmap getResultSticker() {
        if (stickerCanvasView != null) {
            return stickerCanvasView.getResultBitmap();
        }
        return null;
    }

    public BMStickerCanvasView getSfcView_faces() {
        return stickerCanvasView;
    }

    /**
     * A replacement canvas gets none of the init, start or callback wiring that initView gave the
     * inflated one.
     */
    public void setSfcView_faces(BMStickerCanvasView sfcViewfaces) {
        stickerCanvasView = sfcViewfaces;
    }

    public void setSpecialEffectShowManager(SpecialEffectList em) {
        if (slideEngine != null) {
            slideEngine.specialEffects = em;
        }
    }

    /**
     * Set the Theme used by the slide engine.
     *
     * @param theme
     */
    public void setTheme(Theme theme) {
        if (slideEngine != null) {
            slideEngine.setTheme(theme);
        }
    }

    /**
     * recompute and return the slide show duration
     *
     * @return
     */
    public int getDuration() {

        if (slideEngine != null) {
            // The recomputed value is written back into the engine's duration field, so other
            // readers of that field see it too.
            slideEngine.duration = slideEngine.computeDuration();
            return slideEngine.duration;
        } else {
            return 0;
        }
    }

    /**
     * get current play time in milliseconds
     *
     * @return
     */
    public int getCurPlayTimeMs() {
        if (slideEngine != null) {
            return slideEngine.curPlayTimeMs;
        } else {
            return 0;
        }
    }

    /**
     * set current play time for the slide
     *
     * @param curPlayTimeMs
     */
    public void setCurPlayTimeMs(int curPlayTimeMs) {
        if (slideEngine != null) {
            // Only the engine's field changes; this method itself seeks neither audio nor frames.
            slideEngine.curPlayTimeMs = curPlayTimeMs;
        }
    }

    public Bitmap getCurBitmap() {
        // Reads straight from the GPU view, which initView always assigns, so no null check is
        // made.
        return gpuImageView.getImage();
    }

    public VideoImageRes getCurImageRes() {
        if (slideEngine != null) {
            return slideEngine.curImageRes;
        } else {
            return null;
        }
    }


}
