package org.cynefen.mediautils.util;

import android.content.Context;
import android.net.Uri;

import org.syneno.libkiracamera.util.MediaPathResolver;

/**
 * Turns the uri of a picked video into a file path: a file uri gives its own path, a content uri
 * the "_data" column of its media-store row (null when there is none).
 */
public final class UriPathResolver {

    public static String getPath(Context context, Uri uri) {
        // Only the "file" scheme is read directly. Every other scheme, including a null one, goes
        // to the media-store lookup.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        return MediaPathResolver.getDataColumn(context, uri, null, null);
    }
}
