package com.cynefen.slideshow.gif;

import java.util.List;

/**
 * Gson target for a JSON payload holding items with image and author details plus size and status
 * objects.
 */
public class GifSyncPayload {
    public List<GifSyncItem> items;
    public GifSyncSize size;
    public GifSyncStatus status;

    /**
     * Unlike GifStickerList, status here is an object with an int code.
     */
    public static final class GifSyncStatus {
        public int code;
    }

    public static final class GifSyncSize {
        public int width;
        public int height;
    }

    public static final class GifSyncItem {
        public String name;
        public GifSyncDetail detail;

        public static final class GifSyncDetail {
            public GifSyncImage image;
            public GifSyncAuthor author;

            public static final class GifSyncImage {
                public String url;
            }

            public static final class GifSyncAuthor {
                public String name;
            }
        }
    }
}
