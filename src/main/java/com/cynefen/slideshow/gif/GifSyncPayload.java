/*
 * Gson model for a paged JSON response of GIF items: a data list, pagination and a meta status.
 * Each item nests its image URLs under images. Java names differ from the JSON keys, and
 * SerializedName gives the key actually read.
 */
package com.cynefen.slideshow.gif;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GifSyncPayload {
    // Keys of the Giphy response.
    @SerializedName("data")
    public List<GifSyncItem> items;
    @SerializedName("pagination")
    public GifSyncSize size;
    @SerializedName("meta")
    public GifSyncStatus status;

    public static final class GifSyncStatus {
        @SerializedName("status")
        public int code;
    }

    /**
     * width and height have no SerializedName, so they fill only if the pagination object has keys
     * with those names.
     */
    public static final class GifSyncSize {
        public int width;
        public int height;
        public int offset;
        public int count;
    }

    public static final class GifSyncItem {
        @SerializedName("id")
        public String name;
        @SerializedName("images")
        public GifSyncDetail detail;

        public static final class GifSyncDetail {
            @SerializedName("original")
            public GifSyncImage image;
            @SerializedName("preview_gif")
            public GifSyncImage preview;
            /**
             * With no annotation, this reads the author key inside the images object.
             */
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
