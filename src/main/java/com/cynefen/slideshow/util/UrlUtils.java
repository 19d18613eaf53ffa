package com.cynefen.slideshow.util;

import android.net.Uri;

/**
 * Names derived from URLs.
 */
public final class UrlUtils {
    /**
     * The last path segment, e.g. "cat.gif" for "http://host/media/cat.gif?x=1".
     */
    public static String getFileName(String url) {
        return Uri.parse(url).getLastPathSegment();
    }
}
