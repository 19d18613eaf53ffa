package com.cynefen.slideshow.save;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A GIF sticker as the export draws it: the file, its frame time, rotation and scale, and the four
 * corners of its quad in device coordinates (bottom-left, bottom-right, top-left, top-right).
 */
public class VideoGif implements Parcelable {
    public String gifPath;
    public int frameDuration;
    public float angle;
    public float scale;
    /**
     * Eight floats, x then y for each corner in the order above; GifOverlay needs at least 8 to
     * place the GIF.
     */
    public float[] vertices;

    public VideoGif() {
    }

    /**
     * Fields must be read in exactly the order writeToParcel writes them.
     */
    protected VideoGif(Parcel in) {
        gifPath = in.readString();
        frameDuration = in.readInt();
        angle = in.readFloat();
        scale = in.readFloat();
        // A null array written by writeFloatArray comes back as null.
        vertices = in.createFloatArray();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(gifPath);
        dest.writeInt(frameDuration);
        dest.writeFloat(angle);
        dest.writeFloat(scale);
        dest.writeFloatArray(vertices);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<VideoGif> CREATOR = new Creator<VideoGif>() {
        @Override
        public VideoGif createFromParcel(Parcel in) {
            return new VideoGif(in);
        }

        @Override
        public VideoGif[] newArray(int size) {
            return new VideoGif[size];
        }
    };
}
