/*
 * Wraps an ExoPlayer so callers can drive playback and be told when it ends or goes idle. Every
 * control method does nothing while player is null. PlayerListener turns state changes into calls
 * on the optional EndedListener and IdleListener. It reads those fields each time a change
 * arrives, so they can be replaced without touching the player.
 */
package com.cynefen.videoeditor.preview;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;

public final class PlayerController {
    ExoPlayer player;
    PlayerListener resManager = new PlayerListener();
    EndedListener endedListener;
    IdleListener idleListener;

    public void play() {
        if (player != null) {
            player.a(true);
        }
    }

    public void pause() {
        if (player != null) {
            player.a(false);
        }
    }

    public void seekTo(final long time) {
        if (player != null) {
            player.seekTo(time);
        }
    }

    public void setSpeed(float speed) {
        // Speed changes reach only a SimpleExoPlayer; with any other ExoPlayer implementation the
        // call is silently ignored.
        if (player != null && player instanceof SimpleExoPlayer) {
            ((SimpleExoPlayer) player).a(speed);
        }
    }

    public boolean isPlaying() {
        // True only when a player exists, its state is neither STATE_ENDED nor STATE_IDLE, and b()
        // also returns true; a null player gives false.
        return player != null && player.a() != Player.STATE_ENDED &&
                player.a() != Player.STATE_IDLE &&
                player.b();
    }


    final class PlayerListener extends Player.DefaultEventListener {

        @Override
        public void onPlayerError(ExoPlaybackException playbackError) {
            super.onPlayerError(playbackError);
        }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            super.onPlayerStateChanged(playWhenReady, playbackState);
            // The two checks are independent, but a state can match at most one of them, so each
            // change fires at most one callback; when the matching listener is unset the event is
            // simply dropped.
            if (playbackState == Player.STATE_ENDED) {
                if (endedListener != null) {
                    endedListener.onEnded();
                }
            }
            if (playbackState == Player.STATE_IDLE) {
                if (idleListener != null) {
                    idleListener.onIdle();
                }
            }
        }

        @Override
        public void e() {
            super.e();
        }

    }

    public interface EndedListener {
        void onEnded();
    }

    public interface IdleListener {
        void onIdle();
    }
}
