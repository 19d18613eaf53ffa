/*
 * Holds a text overlay: its text, position, size and time window, with -1 marking an unset start
 * or end time. The object travels between Android components as a Parcelable. The Parcel
 * constructor reads the fields in the same order that writeToParcel writes them. The bitmap is not
 * written, so a copy rebuilt from a Parcel always has a null bitmap.
 */
package org.cynefen.slideshow.save;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

public class VideoImage implements Parcelable {
    public String text;
    public int x = 0;
    public int y = 0;
    public float startTime = -1;
    public float endTime = -1;
    public int width = 0;
    public int height = 0;

    public Bitmap bitmap = null;

    public VideoImage() {
    }

    /**
     * The read order must match writeToParcel exactly; reordering either side shifts every later
     * field.
     */
    protected VideoImage(Parcel in) {
        text = in.readString();
        x = in.readInt();
        y = in.readInt();
        startTime = in.readFloat();
        endTime = in.readFloat();
        width = in.readInt();
        height = in.readInt();
    }

    public static final Creator<VideoImage> CREATOR = new Creator<VideoImage>() {
        @Override
        public VideoImage createFromParcel(Parcel in) {
            return new VideoImage(in);
        }

        @Override
        public VideoImage[] newArray(int size) {
            return new VideoImage[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.text);
        dest.writeInt(this.x);
        dest.writeInt(this.y);
        dest.writeFloat(this.startTime);
        dest.writeFloat(this.endTime);
        dest.writeInt(this.width);
        dest.writeInt(this.height);
    }

    public String toString() {
        return "Sticker:" + text +
                " ST:" + startTime +
                " ET:" + endTime +
                " x:" + x + " y:" + y +
                " w:" + width + " h:" + height;
    }
}
