// Stand-in for ExoPlayer's ExoPlaybackException (not served).
package com.google.android.exoplayer2;

public final class ExoPlaybackException extends Exception {
}
