/*
 * Loads a picture from a URL as a Bitmap with Glide and passes it to a callback. The loader holds
 * no state, so the single instance from getInstance is shared by all callers. Each loadImage call
 * creates its own target, which reports either onLoaded or onFailed.
 */
package com.cynefen.slideshow.gif;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

/**
 * Loads online pictures as bitmaps through Glide; the callback runs on the main thread.
 */
public final class GifImageLoader {
    private static final GifImageLoader instance = new GifImageLoader();

    public static GifImageLoader getInstance() {
        return instance;
    }

    public void loadImage(Context context, String url, final Callback callback) {
        // Glide.with(context) ties the request to that context's lifecycle; SimpleTarget asks for
        // the picture at its original size.
        Glide.with(context).asBitmap().load(url).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
                callback.onLoaded(bitmap);
            }

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                callback.onFailed();
            }
        });
    }

    public interface Callback {
        void onLoaded(Bitmap bitmap);

        void onFailed();
    }
}
