/*
 * Collects the settings of a slideshow video export, including source and output paths, timing,
 * output size, encoder choices and lists of images, GIFs, effects, particle tracks, filters and
 * inputs, and makes them Parcelable. The no-arg constructor sets defaults, and the Parcel
 * constructor sets the same defaults before reading every one of those fields back from the
 * parcel. writeToParcel and the Parcel constructor must agree field by field in both order and
 * type: strings, ints, one float, and typed lists whose element classes provide their own CREATOR.
 */
package org.cyvirix.slideshow.save;

import android.os.Parcel;
import android.os.Parcelable;

import com.cynefen.slideshow.save.VideoGif;
import com.cynefen.videoeditor.resouce.InputRes;

import java.util.ArrayList;
import java.util.List;

import org.cynefen.lib.filter.gpu.funcfilter.FunctionFilterHelper;
import org.cynefen.lib.filter.gpu.magicfinger.model.ParticleTrack;
import org.cynefen.slideshow.filter.effect.SpecialEffectRes;
import org.cynefen.slideshow.save.VideoImage;
import org.cynefen.slideshow.utils.VideoImageRes;

public class VideoConvertParam implements Parcelable {
    public int startOffset;
    public int codecType;
    public int frameRate;
    public int endOffset;
    public int frameInterval;
    public int audioIndex;
    public int scaleMode;
    public int videoFps;
    public int transitionDuration;
    public int loopCount;
    public String watermarkPath;
    public List<VideoImageRes> imageResList;
    public int backgroundColor;
    public boolean loopEnabled;
    public int quality;
    public int effectIndex;
    public ArrayList<VideoImage> imageList;
    public String outputPath;
    public List<FunctionFilterHelper> filterList;
    public String fontPath;
    public float speed;
    public int outputWidth;
    public int durationPerImage;
    public int outputHeight;
    public int borderWidth;
    public String musicPath;
    public ArrayList<SpecialEffectRes> effectList;
    public ArrayList<InputRes> inputList;
    public ArrayList<ParticleTrack> particleTracks;
    public String backgroundPath;
    public boolean smoothMode;
    public int filterIndex;
    public int rotation;
    public ArrayList<VideoGif> gifList;
    public boolean mute;

    public VideoConvertParam() {
        // Fields not assigned here, such as outputPath, musicPath, watermarkPath, backgroundPath
        // and the image, GIF and filter lists, stay null.
        this.audioIndex = -1;
        this.frameRate = 0;
        this.durationPerImage = 0;
        this.transitionDuration = 0;
        this.effectIndex = 0;
        // frameInterval, loopCount, scaleMode and codecType default to 1 and speed to 1.0 rather
        // than zero, and smoothMode starts true.
        this.frameInterval = 1;
        this.rotation = 0;
        this.speed = 1.0F;
        this.loopCount = 1;
        this.loopEnabled = false;
        this.filterIndex = 0;
        this.smoothMode = true;
        this.startOffset = 0;
        this.endOffset = 0;
        this.scaleMode = 1;
        this.backgroundColor = -1;
        this.borderWidth = 0;
        this.particleTracks = null;
        this.fontPath = null;
        // The default output is a 720 by 720 frame at 25 fps.
        this.outputWidth = 720;
        this.outputHeight = 720;
        this.videoFps = 25;
        this.quality = 0;
        this.codecType = 1;
        this.effectList = null;
        this.inputList = null;
        this.mute = false;
    }

    /**
     * Creates instances through the Parcel constructor; newArray only allocates a null-filled
     * array of the requested size.
     */
    public static final Parcelable.Creator<VideoConvertParam> CREATOR = new Parcelable.Creator() {
        @Override
        public VideoConvertParam createFromParcel(Parcel parcel) {
            return new VideoConvertParam(parcel);
        }

        @Override
        public VideoConvertParam[] newArray(int size) {
            return new VideoConvertParam[size];
        }
    };

    /**
     * These defaults match the no-arg constructor and are all replaced below, since each of them
     * is also read from the parcel.
     */
    protected VideoConvertParam(Parcel parcel) {
        this.audioIndex = -1;
        this.frameRate = 0;
        this.durationPerImage = 0;
        this.transitionDuration = 0;
        this.effectIndex = 0;
        this.frameInterval = 1;
        this.rotation = 0;
        this.speed = 1.0F;
        this.loopCount = 1;
        this.loopEnabled = false;
        this.filterIndex = 0;
        this.smoothMode = true;
        this.startOffset = 0;
        this.endOffset = 0;
        this.scaleMode = 1;
        this.backgroundColor = -1;
        this.borderWidth = 0;
        this.particleTracks = null;
        this.fontPath = null;
        this.outputWidth = 720;
        this.outputHeight = 720;
        this.videoFps = 25;
        this.quality = 0;
        this.codecType = 1;
        this.effectList = null;
        this.inputList = null;
        this.mute = false;

        // Read order mirrors writeToParcel exactly; adding, removing or moving a field on only one
        // side misaligns every later read.
        this.musicPath = parcel.readString();
        this.audioIndex = parcel.readInt();
        this.outputPath = parcel.readString();
        this.frameRate = parcel.readInt();
        // writeTypedList stores a null list as length -1, which createTypedArrayList turns back
        // into null; otherwise each element is rebuilt by its class's CREATOR, so a null list
        // survives the round trip as null.
        this.imageResList = parcel.createTypedArrayList(VideoImageRes.CREATOR);
        this.backgroundPath = parcel.readString();
        this.durationPerImage = parcel.readInt();
        this.transitionDuration = parcel.readInt();
        this.effectIndex = parcel.readInt();
        this.frameInterval = parcel.readInt();
        // speed is the only float, so readFloat here must face writeFloat at the same position.
        this.speed = parcel.readFloat();
        this.loopCount = parcel.readInt();
        this.imageList = parcel.createTypedArrayList(VideoImage.CREATOR);
        this.gifList = parcel.createTypedArrayList(VideoGif.CREATOR);
        this.effectList = parcel.createTypedArrayList(SpecialEffectRes.CREATOR);
        this.particleTracks = parcel.createTypedArrayList(ParticleTrack.CREATOR);
        this.filterList = parcel.createTypedArrayList(FunctionFilterHelper.CREATOR);
        this.watermarkPath = parcel.readString();
        // Booleans travel as ints and read as true only when positive, so the 1 or 0 written by
        // writeToParcel restores them exactly.
        this.loopEnabled = parcel.readInt() > 0;
        this.filterIndex = parcel.readInt();
        this.smoothMode = parcel.readInt() > 0;
        this.startOffset = parcel.readInt();
        this.endOffset = parcel.readInt();
        this.scaleMode = parcel.readInt();
        this.backgroundColor = parcel.readInt();
        this.borderWidth = parcel.readInt();
        this.fontPath = parcel.readString();
        this.outputWidth = parcel.readInt();
        this.outputHeight = parcel.readInt();
        this.videoFps = parcel.readInt();
        this.quality = parcel.readInt();
        this.codecType = parcel.readInt();
        this.rotation = parcel.readInt();
        // inputList and mute are the last two values, matching the tail of writeToParcel.
        this.inputList = parcel.createTypedArrayList(InputRes.CREATOR);
        this.mute = parcel.readInt() > 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is the contract for the Parcel constructor; each line pairs with the read at
        // the same position there.
        dest.writeString(this.musicPath);
        dest.writeInt(this.audioIndex);
        dest.writeString(this.outputPath);
        dest.writeInt(this.frameRate);
        // A null list is written as a -1 length; otherwise each element writes itself through its
        // own writeToParcel.
        dest.writeTypedList(this.imageResList);
        dest.writeString(this.backgroundPath);
        dest.writeInt(this.durationPerImage);
        dest.writeInt(this.transitionDuration);
        dest.writeInt(this.effectIndex);
        dest.writeInt(this.frameInterval);
        dest.writeFloat(this.speed);
        dest.writeInt(this.loopCount);
        dest.writeTypedList(this.imageList);
        dest.writeTypedList(this.gifList);
        dest.writeTypedList(this.effectList);
        dest.writeTypedList(this.particleTracks);
        dest.writeTypedList(this.filterList);
        dest.writeString(this.watermarkPath);
        dest.writeInt(this.loopEnabled ? 1 : 0);
        dest.writeInt(this.filterIndex);
        dest.writeInt(this.smoothMode ? 1 : 0);
        dest.writeInt(this.startOffset);
        dest.writeInt(this.endOffset);
        dest.writeInt(this.scaleMode);
        dest.writeInt(this.backgroundColor);
        dest.writeInt(this.borderWidth);
        dest.writeString(this.fontPath);
        dest.writeInt(this.outputWidth);
        dest.writeInt(this.outputHeight);
        dest.writeInt(this.videoFps);
        dest.writeInt(this.quality);
        dest.writeInt(this.codecType);
        dest.writeInt(this.rotation);
        dest.writeTypedList(this.inputList);
        // mute is written last; any new field added after it must also be read after mute.
        dest.writeInt(this.mute ? 1 : 0);
    }
}
