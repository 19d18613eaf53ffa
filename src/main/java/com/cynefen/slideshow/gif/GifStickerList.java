/*
 * Gson target for the remote GIF list: a status and items whose fields arrive as strings under the
 * keys named in SerializedName. syncGifData parses valid, group_sort and addtime to integers.
 */
package com.cynefen.slideshow.gif;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GifStickerList {
    public static final class GifStickerItem {
        String name;
        @SerializedName("icon_url")
        String iconUrl;
        @SerializedName("uniqid")
        String uuid;
        String group;
        @SerializedName("addtime")
        String addTime;
        @SerializedName("group_sort")
        String groupSort;
        String url;

        @Override
        public String toString() {
            return "GifStickersDataBean{name='" + this.name + '\'' + ", icon_url='" + this.iconUrl + '\'' + ", url='" + this.url + '\'' + ", group='" + this.group + '\'' + ", group_sort='" + this.groupSort + '\'' + ", desc='" + this.desc + '\'' + ", addtime='" + this.addTime + '\'' + ", valid='" + this.valid + '\'' + ", uniqid='" + this.uuid + '\'' + ", image_url='" + this.imageUrl + '\'' + '}';
        }

        String valid;

        private String desc;
        /**
         * Stays empty text when the key is absent, because Gson keeps field initializers set by
         * the default constructor.
         */
        @SerializedName("image_url")
        String imageUrl = "";
    }

    /**
     * syncGifData accepts only 1, and an absent status stays 0.
     */
    int status;
    List<GifStickerItem> items;
}
