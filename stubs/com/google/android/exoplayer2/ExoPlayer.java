// Stand-in for ExoPlayer (not served): the player type PlayerController holds.
package com.google.android.exoplayer2;

public interface ExoPlayer extends Player {
}
