/*
 * Per-video record; VideoListAdapter reads it and caches a found thumbnailUri.
 */
package kada.negativeimage.InvertImage.video;

import android.net.Uri;

public final class VideoItem {
    boolean isHidden;
    boolean isSelected;
    int videoId;
    int durationMs;
    Uri contentUri;
    Uri thumbnailUri;
}
