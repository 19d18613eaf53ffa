package org.galmerix.lib.bitmap;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.InputStream;

/**
 * Decodes bitmaps from assets, resources, files and content uris, and scales them. Each load
 * returns null when the source can't be read or decoded.
 */
public final class AssetBitmapLoader {

    public static Bitmap loadBitmap(Resources res, String assetName) {
        try {
            InputStream in = res.getAssets().open(assetName);
            // decodeStream returns null for data it can't decode, so null covers both a missing
            // asset and a bad image.
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static Bitmap loadFromResource(Resources res, int resId) {
        // Null when the resource can't be decoded.
        return BitmapFactory.decodeResource(res, resId);
    }

    /**
     * Full size.
     */
    public static Bitmap loadBitmap(String path) {
        // Null when the file is missing or isn't an image.
        return BitmapFactory.decodeFile(path);
    }

    /**
     * Subsampled by a power of two while the longer side stays at least size, so the result can
     * still be up to twice size.
     */
    public static Bitmap loadBitmap(String path, int size) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the size and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // For a 4000-pixel side and size 1000, the sample is 4 and the result 1000; for 3000, it
        // is 2 and the result 1500.
        options.inSampleSize = sampleSize(options, size);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Subsampled as loadBitmap(path, size); the uri is read through the content resolver.
     */
    public static Bitmap loadBitmap(Context context, Uri uri, int size) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            InputStream in = context.getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(in, null, options);
            in.close();
            options.inSampleSize = sampleSize(options, size);
            options.inJustDecodeBounds = false;
            in = context.getContentResolver().openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            in.close();
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static int sampleSize(BitmapFactory.Options bounds, int size) {
        int longer = Math.max(bounds.outWidth, bounds.outHeight);
        int sample = 1;
        while (longer / (sample * 2) >= size) {
            sample *= 2;
        }
        return sample;
    }

    /**
     * Shrinks, keeping the aspect ratio, so the longer side is at most size; a bitmap that
     * already fits is returned itself.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int size) {
        int longer = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (longer <= size) {
            // The same object is returned, so recycling the result recycles the input.
            return bitmap;
        }
        // For 2000x1000 and size 500, scale is 0.25 and the result is 500x250.
        float scale = size / (float) longer;
        // The max(1) keeps a very thin side from rounding to 0, which createScaledBitmap rejects.
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
    }

    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}
