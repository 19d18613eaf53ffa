/*
 * Plays a MediaPlayer's output onto an inflated TextureView with a progress bar and a start
 * button, limited to a window between a start time and an end time. When the surface becomes
 * available, the player is bound to it and prepared; the prepare callback moves the position back
 * into the window if needed, hides the button, schedules loopRunnable for the window's end, starts
 * playback and begins polling. progressRunnable posts itself again every 100 ms while the player
 * is playing and writes the position relative to startPosition into the bar. loopRunnable pauses,
 * fills the bar and, 200 ms later, seeks back to the start time. All of these callbacks run
 * through the one handler the view creates.
 */
package org.cynefen.mediautils.widget;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import org.cynefen.mediautils.info.VideoInfo;
import org.videoplus.musicvideo.slideshowtemp.R;

/**
 * A view that plays a video on a TextureView with a progress bar and a start button.
 */
public class VideoShowView extends RelativeLayout implements TextureView.SurfaceTextureListener {
    /**
     * Keys into timeArgs; getStartTime and getEndTime read the start and end keys, whose values
     * are milliseconds because they are compared with player positions and used as post delays.
     */
    private static String maxTimeKey = "video_max_time";
    private static String startTimeKey = "video_start_time";
    private static String endTimeKey = "video_end_time";
    private static String audioStartTimeKey = "audio_start_time";
    ProgressBar progressBar;
    ImageView startButton;
    MediaPlayer mediaPlayer;
    private VideoViewListener listener;
    private int containerSize;
    private TextureView textureView;
    /**
     * Empty by default, so the start time falls back to 0 and the end time falls back to
     * videoInfo.duration.
     */
    private Bundle timeArgs = new Bundle();
    private float minVolume = 0.0f;
    private float videoVolume = 1.0f;
    private float scaleX = 1.0f;
    private float scaleY = 1.0f;
    /**
     * Set to true inside the prepare callback; once it is true, a later surface only calls prepare
     * and does not install the listener again.
     */
    private boolean prepared = false;
    private boolean autoStart = false;
    /**
     * Set by loopRunnable so that the next prepare callback clears the bar to 0 before playback
     * starts.
     */
    boolean resetProgress = false;
    Handler handler = new Handler();
    private VideoInfo videoInfo = null;
    private Context context;

    //边界处理
    int startPosition = 0;
    /**
     * Together with startPosition, this is the window the prepare callback enforces; with both
     * left at 0, currPosition >= endPosition always holds, so each prepare seeks to 0.
     */
    int endPosition = 0;

    /**
     * Handles reaching the window's end: shows the button, stops polling, marks the bar for reset,
     * pauses and then rewinds.
     */
    Runnable loopRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                startButton.setVisibility(View.VISIBLE);
                stopProgressUpdates();
                resetProgress = true;
                pausePlayback();
                if (progressBar != null) {
                    // Fills the bar to the window's length, for example 4000 for a start of 1000
                    // and an end of 5000.
                    progressBar.setProgress(getEndTime() - getStartTime());
                }

                if (handler != null) {
                    // Waits 200 ms after the pause before seeking back to the start time, which
                    // leaves the player paused at the start of the window.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                int time = getStartTime();
                                seekAndPause(time);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }, 200);
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    /**
     * Polls only while the player is playing; each run posts the next one through
     * startProgressUpdates, so polling stops by itself once playback pauses. The bar shows
     * position minus startPosition, for example 3500 - 1000 = 2500.
     */
    Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                if (mediaPlayer.isPlaying()) {
                    int position = getCurrentPosition();
                    progressBar.setProgress(position - startPosition);
                    startProgressUpdates();
                }
            } catch (Exception ex) {
                // Any failure while polling is treated as the end of the window, and loopRunnable
                // is run 10 ms later.
                handler.postDelayed(loopRunnable, 10);
                ex.printStackTrace();
            }
        }
    };

    /**
     * Instantiates a new player control.
     *
     * @param context the context
     */
    public VideoShowView(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public void setOnVideoViewListener(VideoViewListener listener) {
        this.listener = listener;
    }

    public void setContainerWidthAndHeight(int size) {
        this.containerSize = size;
    }

    /**
     * Instantiates a new player control.
     *
     * @param context the context
     * @param attrs   the attrs
     */
    public VideoShowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    /**
     * Instantiates a new player control.
     *
     * @param context  the context
     * @param attrs    the attrs
     * @param defStyle the def style
     */
    public VideoShowView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initView();
    }


    /**
     * Inflates the layout with this view as its parent, looks up the texture view, bar and button,
     * and registers this view as the surface listener, so playback setup starts in
     * onSurfaceTextureAvailable.
     */
    private void initView() {
        LayoutInflater inflator = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflator.inflate(R.layout.view_video_show, this, true);
        textureView = (TextureView) findViewById(R.id.video_texture);
        textureView.setSurfaceTextureListener(this);
        progressBar = (ProgressBar) findViewById(R.id.video_progress);
        startButton = (ImageView) findViewById(R.id.btn_start);
        SurfaceTexture surfaceTexture = textureView.getSurfaceTexture();

    }

    public float getVideoVolume() {
        return this.videoVolume;
    }


    /**
     * Does nothing unless the player is playing; otherwise it also cancels the pending
     * loopRunnable, so the end-of-window handling cannot fire while paused, and stops polling
     * before pausing.
     */
    public final void pausePlayback() {
        try {
            if (mediaPlayer.isPlaying()) {
                startButton.setVisibility(View.VISIBLE);
                handler.removeCallbacks(loopRunnable);
                try {
                    stopProgressUpdates();
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Pauses first if the player is playing, then seeks, so the player is always left paused at
     * time; exceptions are printed and swallowed.
     */
    public final void seekAndPause(int time) {
        try {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
            mediaPlayer.seekTo(time);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Returns 0 when there is no player or the call throws, so callers cannot tell a failure from
     * position 0.
     */
    public int getCurrentPosition() {
        if (mediaPlayer != null) {
            int playPosition = 0;
            try {
                playPosition = mediaPlayer.getCurrentPosition();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return playPosition;
        }
        return 0;
    }

    public int getStartTime() {
        return timeArgs.getInt(startTimeKey, 0);
    }

    /**
     * Reads videoInfo.duration as the fallback, so videoInfo must be set before this is called.
     */
    public int getEndTime() {
        return timeArgs.getInt(endTimeKey, videoInfo.duration);
    }

    public int getDuringTime() {
        return videoInfo.duration;
    }

    public void setBgVisibility(boolean show) {
    }

    public float getVideoWidth() {
        return this.videoInfo.width;
    }

    public float getVideoHeight() {
        return this.videoInfo.height;
    }

    public float getVideoAngle() {
        return this.videoInfo.rotation;
    }

    public interface VideoViewListener {
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        try {
            // The player must already exist here; it is bound to the new surface before any
            // prepare.
            mediaPlayer.setSurface(new Surface(surface));
            try {
                if (prepared) {
                    mediaPlayer.prepare();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            if (!prepared) {
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer player) {
                        prepared = true;
                        int currPosition = getCurrentPosition();
                        // Rewinds to startPosition and zeroes the bar when the current position
                        // lies outside [startPosition, endPosition).
                        if (currPosition < startPosition || currPosition >= endPosition) {
                            seekAndPause(startPosition);
                            progressBar.setProgress(0);
                        }
                        if (resetProgress) {
                            resetProgress = false;
                            progressBar.setProgress(0);
                        }
                        startButton.setVisibility(View.INVISIBLE);
                        // The end-of-window timer is the remaining time, for example an end of
                        // 5000 and a position of 1000 gives 4000 ms; it is posted before start,
                        // and pausePlayback cancels it.
                        handler.postDelayed(loopRunnable, getEndTime() - getCurrentPosition());
                        // Cancels any pending poll before starting, so only one chain of
                        // progressRunnable runs at a time.
                        handler.removeCallbacks(progressRunnable);
                        mediaPlayer.start();
                        // Looping stays off because the window's end is handled by loopRunnable,
                        // not by the player.
                        mediaPlayer.setLooping(false);
                        startProgressUpdates();
                    }
                });
                mediaPlayer.prepare();
            }
            mediaPlayer.seekTo(getCurrentPosition());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

    }

    /**
     * Pauses when the surface goes away; returning false means the TextureView does not release
     * the SurfaceTexture itself.
     */
    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        if (mediaPlayer != null) {
            pausePlayback();
        }
        return false;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        long timeStamp = surface.getTimestamp();
        if (timeStamp <= 0) return;
    }

    final void startProgressUpdates() {
        // Sets the 100 ms polling interval used by progressRunnable.
        handler.postDelayed(progressRunnable, 100);
    }

    private void stopProgressUpdates() {
        handler.removeCallbacks(progressRunnable);
    }

}
