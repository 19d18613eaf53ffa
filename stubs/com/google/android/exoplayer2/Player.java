// Stand-in for ExoPlayer's Player (not served): the members PlayerController calls, by the names it calls them.
package com.google.android.exoplayer2;

public interface Player {
    int STATE_IDLE = 1;
    int STATE_READY = 3;
    int STATE_ENDED = 4;

    /** setPlayWhenReady. */
    void a(boolean playWhenReady);

    /** getPlayWhenReady. */
    boolean b();

    /** getPlaybackState. */
    int a();

    void seekTo(long positionMs);

    abstract class DefaultEventListener {
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        }

        public void onPlayerError(ExoPlaybackException error) {
        }

        /** onSeekProcessed. */
        public void e() {
        }
    }
}
