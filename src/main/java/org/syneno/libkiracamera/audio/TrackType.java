/*
 * Integer tags for video (1) and audio (2) tracks; the class carries no instance state.
 */
package org.syneno.libkiracamera.audio;

public final class TrackType {

    public static final int TRACK_VIDEO = 1;
    public static final int TRACK_AUDIO = 2;
    private static final int[] VALUES = new int[] { TRACK_VIDEO, TRACK_AUDIO };
    protected TrackType() {
        super();
    }
}
