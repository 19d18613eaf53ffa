/*
 * Describes one animation: where its frame images live, how they are named, how fast and in which
 * mode they play, and placement values. It adds these fields to MagicBean and carries them through
 * a Parcel, writing and reading them in one fixed order after the base class's own data.
 * getDefault supplies the instance used when no resource is chosen.
 */
package org.cynefen.lib.filter.gpu.magicfinger.magic;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import org.cynefen.lib.filter.gpu.magicfinger.model.MagicBean;

public class MagicRes extends MagicBean
{

    /**
     * Rebuilds instances through the protected Parcel constructor.
     */
    public static final Parcelable.Creator<MagicRes> CREATOR = new Parcelable.Creator() {

        @Override
        public final Object[] newArray(int i)
        {
            return new MagicRes[i];
        }

        @Override
        public final Object createFromParcel(Parcel parcel)
        {
            return new MagicRes(parcel);
        }

    };
    public float aspectRatio;
    public String directory;
    public int fps;
    public int frameCount;
    public int frameOffset;
    public String gravity;
    public String imagePostfix;
    public String imagePrefix;
    /**
     * 1 makes MagicFilter loop frames; other values leave the index unwrapped.
     */
    public int playMode;
    public float scale3;
    public String tipPath;
    /**
     * 0 makes MagicFilter load frames through the Resources-based loader.
     */
    public int fromAssets;

    public MagicRes()
    {
        fps = 30;
        fromAssets = 0;
        playMode = 1;
        gravity = "BOTTOM_CENTER";
        aspectRatio = 1.0F;
        scale3 = 0.3F;
        frameOffset = 0;
    }

    protected MagicRes(Parcel parcel)
    {
        // Base data is read first, matching writeToParcel; the defaults set next are all
        // overwritten by the reads that follow.
        super(parcel);
        fps = 30;
        fromAssets = 0;
        playMode = 1;
        gravity = "BOTTOM_CENTER";
        aspectRatio = 1.0F;
        scale3 = 0.3F;
        frameOffset = 0;
        fps = parcel.readInt();
        frameCount = parcel.readInt();
        imagePrefix = parcel.readString();
        imagePostfix = parcel.readString();
        fromAssets = parcel.readInt();
        directory = parcel.readString();
        playMode = parcel.readInt();
        gravity = parcel.readString();
        aspectRatio = parcel.readFloat();
        scale3 = parcel.readFloat();
        frameOffset = parcel.readInt();
    }

    // Returns the first loaded magic resource, or a default one if none exist.
    public static MagicRes getDefault(Context context)
    {
        MagicRes obj;
        MagicResCache magicrescache;
        magicrescache = MagicResCache.getInstance(context);
        // The returned object is shared with the cache, so any change to it, such as renderFrame
        // raising a zero frameCount to 1, is seen by every user. A new default has null directory,
        // prefix and postfix and zero frames.
        if(magicrescache.magics.size() > 0)
            obj = magicrescache.magics.get(0);
        else
            obj = null;
        if(obj != null)
            return obj;
        return new MagicRes();
    }

	@Override
	public void writeToParcel(Parcel parcel, int i) {
		super.writeToParcel(parcel, i);
	    // Must stay in the same order as the reads in the Parcel constructor, or every later field
	    // is read from the wrong position.
	    parcel.writeInt(fps);
	    parcel.writeInt(frameCount);
	    parcel.writeString(imagePrefix);
	    parcel.writeString(imagePostfix);
	    parcel.writeInt(fromAssets);
	    parcel.writeString(directory);
	    parcel.writeInt(playMode);
	    parcel.writeString(gravity);
	    parcel.writeFloat(aspectRatio);
	    parcel.writeFloat(scale3);
	    parcel.writeInt(frameOffset);
	}
}
