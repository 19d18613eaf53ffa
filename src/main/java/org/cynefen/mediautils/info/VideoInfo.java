/*
 * Reads a video's width, height, duration and rotation through MediaMetadataRetriever. load points
 * the retriever at the path, fills a new VideoInfo with one read per key, and releases the
 * retriever whether the reads succeed or throw.
 */
package org.cynefen.mediautils.info;

import android.media.MediaMetadataRetriever;

/**
 * Size, length (ms) and rotation (degrees) of a video file.
 */
public class VideoInfo {
    public int width;
    public int height;
    public int duration;
    public int rotation;

    /**
     * Returns null when the file can't be read; a value the file doesn't carry stays 0.
     */
    public static VideoInfo load(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            VideoInfo info = new VideoInfo();
            info.width = read(retriever, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            info.height = read(retriever, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            info.duration = read(retriever, MediaMetadataRetriever.METADATA_KEY_DURATION);
            info.rotation = read(retriever, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            return info;
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure lands here, including a value that read's parseInt rejects, so a partly
            // filled VideoInfo is never returned.
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private static int read(MediaMetadataRetriever retriever, int key) {
        String value = retriever.extractMetadata(key);
        // A key the file lacks comes back null and maps to 0, so a file without rotation metadata
        // gets rotation 0.
        return value == null ? 0 : Integer.parseInt(value);
    }
}
