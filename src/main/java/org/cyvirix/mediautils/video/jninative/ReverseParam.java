/*
 * Holds the settings of a video reverse job as public fields and makes them Parcelable. Field
 * initializers give the defaults for the no-arg constructor, while the Parcel constructor replaces
 * every field with a value read from the parcel. writeToParcel and that constructor walk the
 * fields in one shared order, which differs from declaration order.
 */
package org.cyvirix.mediautils.video.jninative;

import android.os.Parcel;
import android.os.Parcelable;

public class ReverseParam implements Parcelable {
    public int fadeDuration = 0;
    public int frameRate = 0;
    public int playbackSpeed = 1;
    public String tempDir;
    public String sourcePath;
    public String outputPath;
    public int startTime = 0;
    public boolean keepAudio = false;
    public int endTime = 0;
    public boolean smoothEdges = false;
    public int bitrate = 0;
    public boolean fastMode = false;
    public boolean loopPlayback = false;
    public int repeatCount = 1;

    public static final Parcelable.Creator<ReverseParam> CREATOR = new Parcelable.Creator() {
        @Override
        public ReverseParam createFromParcel(Parcel parcel) {
            return new ReverseParam(parcel);
        }

        @Override
        public ReverseParam[] newArray(int size) {
            return new ReverseParam[size];
        }
    };

    protected ReverseParam(Parcel parcel) {

        // Reads must match writeToParcel one for one; adding or moving a field on only one side
        // shifts every later value.
        this.sourcePath = parcel.readString();
        this.outputPath = parcel.readString();
        // A boolean is one byte; any nonzero byte reads as true, matching the 1 or 0 written by
        // writeToParcel.
        this.keepAudio = parcel.readByte() != 0;
        this.startTime = parcel.readInt();
        this.endTime = parcel.readInt();
        this.fadeDuration = parcel.readInt();
        this.smoothEdges = parcel.readByte() != 0;
        this.bitrate = parcel.readInt();
        this.frameRate = parcel.readInt();
        this.fastMode = parcel.readByte() != 0;
        this.playbackSpeed = parcel.readInt();
        this.loopPlayback = parcel.readByte() != 0;
        this.repeatCount = parcel.readInt();
        this.tempDir = parcel.readString();
    }

    public ReverseParam() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.sourcePath);
        dest.writeString(this.outputPath);
        dest.writeByte((byte) (this.keepAudio ? 1 : 0));
        dest.writeInt(this.startTime);
        dest.writeInt(this.endTime);
        dest.writeInt(this.fadeDuration);
        dest.writeByte((byte) (this.smoothEdges ? 1 : 0));
        dest.writeInt(this.bitrate);
        dest.writeInt(this.frameRate);
        dest.writeByte((byte) (this.fastMode ? 1 : 0));
        dest.writeInt(this.playbackSpeed);
        dest.writeByte((byte) (this.loopPlayback ? 1 : 0));
        dest.writeInt(this.repeatCount);
        // tempDir is written last, so it must stay the last read in the Parcel constructor.
        dest.writeString(this.tempDir);
    }

}
