// Stand-in for ExoPlayer's SimpleExoPlayer (not served): hands PlayerController's calls on to a prepared MediaPlayer.
package com.google.android.exoplayer2;

import android.media.MediaPlayer;

public class SimpleExoPlayer implements ExoPlayer {
    private final MediaPlayer mediaPlayer;
    private boolean playWhenReady;
    /**
     * Starts as STATE_READY here, while a new ExoPlayer is STATE_IDLE until prepared; this stub
     * also sends no state events.
     */
    private int state = STATE_READY;

    public SimpleExoPlayer(MediaPlayer mediaPlayer) {
        this.mediaPlayer = mediaPlayer;
        mediaPlayer.setOnCompletionListener(mp -> state = STATE_ENDED);
    }

    @Override
    public void a(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
        if (playWhenReady) {
            mediaPlayer.start();
        } else if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    @Override
    public boolean b() {
        return playWhenReady;
    }

    @Override
    public int a() {
        return state;
    }

    @Override
    public void seekTo(long positionMs) {
        state = STATE_READY;
        mediaPlayer.seekTo((int) positionMs);
    }

    /** setVolume. */
    public void a(float volume) {
        mediaPlayer.setVolume(volume, volume);
    }
}
