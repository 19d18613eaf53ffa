/*
 * A Parcelable record of one input clip that extends VideoImageRes with trim range, speed,
 * transform, layer and theme settings. The Parcel constructor and writeToParcel handle the
 * parent's fields first and then this class's fields in one fixed order. tag, description and
 * themeItem are not written, so they come back at their defaults after parcelling. getMediaId()
 * recomputes the clip's length including its transition. getIconPath() and buildPath() derive file
 * names under PathConfig.tempDir from resKey and the settings that change the rendered result.
 */
package com.cynefen.videoeditor.resouce;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;

import org.galmerix.lib.filter.gpu.GPUFilterType;
import org.galmerix.lib.video.service.BMVideoMediaItem;
import org.cynefen.slideshow.activity.PathConfig;
import org.cynefen.slideshow.trans.TransRes;
import com.cynefen.videoeditor.theme.model.ThemeItem;
import org.cynefen.slideshow.utils.VideoImageRes;
import org.videoplus.musicvideo.slideshowtemp.R;

public class InputRes extends VideoImageRes implements Parcelable {
    public String label = null;
    public int type2 = 0;
    public Object tag;
    public String description = null;
    public long startTime = 0; //起始时间
    /**
     * getMediaId() uses this together with startTime as the clip length when type2 is 0.
     */
    public long endTime = -1;  //结束时间
    public long offset = 0;
    public float speed = 1.0f;
    public int fadeDuration = 0;
    public int rotationAngle = 0;
    public int zoomMode = 0;
    public int rotation2 = 0;
    public boolean flipHorizontal = false;
    public boolean flipVertical = false;
    public int totalDuration;
    public BMVideoMediaItem mediaItem2;
    public boolean reverse = false;
    public boolean mute = false;
    public int layerIndex2 = -1;
    public int scaleMode = 0;
    public int frameSpeed = 20;
    public int themeItemId = -1;
    public ThemeItem themeItem;

    public InputRes(){
    }

    /**
     * Fields must be read in exactly the order writeToParcel writes them. A field added to one
     * method has to be added to the other at the same position, or every later value is misread.
     */
    protected InputRes(Parcel in) {
        super(in);
        label = in.readString();
        type2 = in.readInt();
        startTime = in.readLong();
        endTime = in.readLong();
        fadeDuration = in.readInt();
        rotationAngle = in.readInt();
        zoomMode = in.readInt();
        offset = in.readLong();
        rotation2 = in.readInt();
        flipHorizontal = in.readByte() != 0;
        flipVertical = in.readByte() != 0;
        totalDuration = in.readInt();
        speed = in.readFloat();
        // The BMVideoMediaItem class loader lets the Parcel create that nested Parcelable.
        mediaItem2 = in.readParcelable(BMVideoMediaItem.class.getClassLoader());
        reverse = in.readByte() != 0;
        mute = in.readByte() != 0;
        layerIndex2 = in.readInt();
        scaleMode = in.readInt();
        frameSpeed = in.readInt();
        themeItemId = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(label);
        dest.writeInt(type2);
        dest.writeLong(startTime);
        dest.writeLong(endTime);
        dest.writeInt(fadeDuration);
        dest.writeInt(rotationAngle);
        dest.writeInt(zoomMode);
        dest.writeLong(offset);
        dest.writeInt(rotation2);
        dest.writeByte((byte) (flipHorizontal ? 1 : 0));
        dest.writeByte((byte) (flipVertical ? 1 : 0));
        dest.writeInt(totalDuration);
        dest.writeFloat(speed);
        dest.writeParcelable(mediaItem2, flags);
        dest.writeByte((byte) (reverse ? 1 : 0));
        dest.writeByte((byte) (mute ? 1 : 0));
        dest.writeInt(layerIndex2);
        dest.writeInt(scaleMode);
        dest.writeInt(frameSpeed);
        dest.writeInt(themeItemId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<InputRes> CREATOR = new Creator<InputRes>() {
        @Override
        public InputRes createFromParcel(Parcel in) {
            return new InputRes(in);
        }

        @Override
        public InputRes[] newArray(int size) {
            return new InputRes[size];
        }
    };

    @Override
    public final TransRes getTransition() {
        // Returns the transition field itself, which is null when no transition is set.
        return transition != null ? transition : null;
    }

    @Override
    public final int getTransitionType() {
        // A transition's duration counts only when one is set and it is not the trans_none entry.
        // Otherwise 0 is returned.
        return transition != null && transition.nameResId != R.string.trans_none ? transition.duration : 0;
    }
    /**
     * Resets totalDuration on every call, so repeated calls don't add up. Type 0 uses the trimmed
     * range; other types use durationMs + offsetMs; the transition length is then added. Example:
     * type2 0, startTime 1000, endTime 4000 and a 500 transition give 3500. The long difference is
     * narrowed to int by the compound assignment.
     */
    public final int getMediaId() {
        totalDuration = 0;
        if (type2 == 0) {
            totalDuration += endTime - startTime;
        } else {
            totalDuration += durationMs + offsetMs;
        }
        totalDuration += getTransitionType();
        return totalDuration;
    }

    public final String getIconPath() {
        // Type 2 adds the color in hex so items that differ only by color get different icon
        // files. Example: backgroundColor 0xFF000000 gives "cff000000", because %x prints a
        // negative int as its two's-complement hex.
        if (type2 == 2) {
            return PathConfig.tempDir + File.separator + this.resKey + "c" + String.format("%x", Integer.valueOf(this.backgroundColor)) + "_icon.data";
        } else {
            return PathConfig.tempDir + File.separator + this.resKey + "_icon.data";
        }
    }

    @Override
    public final String buildCachePath() {
        return buildPath(false, false);
    }

    /**
     * z adds display, rotation, flip and background parts, and z2 adds the filter type, so each
     * distinct rendering gets its own file. Example: resKey "a", type2 0, startTime 500, no border
     * and z false give tempDir/a_s500.data.
     */
    public final String buildPath(boolean z, boolean z2) {
        String str = PathConfig.tempDir + File.separator;
        String stringBuilder = str + this.resKey;
        if (this.type2 == 0) {
            stringBuilder = stringBuilder + "_s" + this.startTime;
        }
        // Type 2 gets only the color suffix; border, transform and filter parts are never added
        // for it.
        if (this.type2 == 2) {
            stringBuilder = stringBuilder + "_c" + String.format("%x", Integer.valueOf(this.backgroundColor));
        } else {
            if (this.border != null) {
                stringBuilder = stringBuilder + "_B" + this.border.name;
            }
            // Transform parts appear only when z is set and at least one value differs from its
            // default, so untransformed items share a name with the z=false form.
            if (z && (this.displaySeconds > 1 || this.rotation2 != 0 || this.flipVertical || this.flipHorizontal)) {
                stringBuilder = stringBuilder + "_f" + this.displaySeconds;
                stringBuilder = stringBuilder + "_r" + this.rotation2;
                if (this.flipHorizontal) {
                    stringBuilder = stringBuilder + "_fh";
                }
                if (this.flipVertical) {
                    stringBuilder = stringBuilder + "_fv";
                }
                // A blurred background is written as a bare "_b"; otherwise the background color
                // follows in hex.
                if (this.blurBackground) {
                    stringBuilder = stringBuilder + "_b";
                } else {
                    stringBuilder = stringBuilder + "_b" + String.format("%x", Integer.valueOf(this.backgroundColor));
                }
            }
            // NOFILTER adds nothing, so an item with no filter maps to the same file as one built
            // with z2 false.
            if (z2 && this.filterResource != null && this.filterResource.filterType != GPUFilterType.NOFILTER) {
                stringBuilder = stringBuilder + "_" + this.filterResource.filterType;
            }
        }
        return stringBuilder + ".data";
    }
}
