/*
 * Holds one slide transition's settings and parcels them: writeToParcel and the Parcel constructor
 * walk the same field order, CREATOR rebuilds instances from a Parcel, and copy clones through
 * that round trip. themeItem and themeConfig never enter the Parcel, so an instance rebuilt by
 * CREATOR has them null, while copy attaches them afterwards. getIconBitmap decodes the thumb
 * asset.
 */
package org.cynefen.slideshow.trans;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.InputStream;

import com.cynefen.videoeditor.theme.model.ThemeConfig;
import com.cynefen.videoeditor.theme.model.ThemeItem;

/**
 * A transition between two slides: a built-in one from TransResRepository or one a theme builds,
 * with the layer movement the theme gives it. duration is in milliseconds.
 */
public class TransRes implements Parcelable {

    public enum ResType {NOTRANS, MUTIPLE_IMAGES_IN_ONE, FILTER, THEME_TRANS, SHADER}

    public enum ResSaveType {ASSETS, FILTER, ONLINE}

    public String name;
    public int nameResId;
    public int duration;
    public String desc;
    public String thumb;
    public ResType resType;
    public ResSaveType saveType;
    public int mutile;
    public int flag;
    public int filterIndex;
    public int isAcc;
    public int state;
    public String assetPath;
    public String localPath;
    public boolean downloaded;
    public String iconPath;
    public String resPath;
    public int fps;
    public int blendMode;
    /**
     * Both start at -1 instead of Java's default 0, and a parcel round trip keeps whatever value
     * was set.
     */
    public int layerIndex = -1;
    public int themeItemId = -1;
    public ThemeItem themeItem;
    public ThemeConfig themeConfig;
    public boolean hasLayer;
    public boolean hasBackLayer;
    public float layerStartScale = 1.0f, layerEndScale = 1.0f;
    public float backStartScale = 1.0f, backEndScale = 1.0f;
    /**
     * The offsets are null until set; writeParcelable and readParcelable carry null through, so a
     * copy keeps them null.
     */
    public PointF layerStartOffset, layerEndOffset, backStartOffset, backEndOffset;

    public TransRes() {
    }

    public TransRes copy() {
        Parcel parcel = Parcel.obtain();
        writeToParcel(parcel, 0);
        // Writing leaves the position at the end of the data, so without rewinding to 0 the
        // constructor would read nothing that was written.
        parcel.setDataPosition(0);
        TransRes res = new TransRes(parcel);
        // The new object has read everything it needs, so the Parcel can go back to the pool here.
        parcel.recycle();
        // These two are shared with the source, not cloned, so a change made through either object
        // shows in both.
        res.themeItem = themeItem;
        res.themeConfig = themeConfig;
        return res;
    }

    /**
     * The thumbnail from the assets, or null when there is none.
     */
    public Bitmap getIconBitmap(Context context) {
        // thumb is only looked up in the assets; an asset that can't be opened gives null through
        // the catch, and one that opens but doesn't decode gives null from decodeStream.
        try (InputStream in = context.getAssets().open(thumb)) {
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            return null;
        }
    }

    protected TransRes(Parcel in) {
        name = in.readString();
        nameResId = in.readInt();
        duration = in.readInt();
        desc = in.readString();
        thumb = in.readString();
        int t = in.readInt();
        // Enums travel as ordinals, with -1 for null, so resType FILTER is written as 2 and read
        // as values()[2]. This order must mirror writeToParcel exactly.
        resType = t < 0 ? null : ResType.values()[t];
        t = in.readInt();
        saveType = t < 0 ? null : ResSaveType.values()[t];
        mutile = in.readInt();
        flag = in.readInt();
        filterIndex = in.readInt();
        isAcc = in.readInt();
        state = in.readInt();
        assetPath = in.readString();
        localPath = in.readString();
        // Booleans are written as 1 or 0, and any nonzero value reads back as true.
        downloaded = in.readInt() != 0;
        iconPath = in.readString();
        resPath = in.readString();
        fps = in.readInt();
        blendMode = in.readInt();
        layerIndex = in.readInt();
        themeItemId = in.readInt();
        hasLayer = in.readInt() != 0;
        hasBackLayer = in.readInt() != 0;
        layerStartScale = in.readFloat();
        layerEndScale = in.readFloat();
        backStartScale = in.readFloat();
        backEndScale = in.readFloat();
        // Each offset is read with PointF's class loader, in the same order the four were written.
        layerStartOffset = in.readParcelable(PointF.class.getClassLoader());
        layerEndOffset = in.readParcelable(PointF.class.getClassLoader());
        backStartOffset = in.readParcelable(PointF.class.getClassLoader());
        backEndOffset = in.readParcelable(PointF.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeInt(nameResId);
        dest.writeInt(duration);
        dest.writeString(desc);
        dest.writeString(thumb);
        dest.writeInt(resType == null ? -1 : resType.ordinal());
        dest.writeInt(saveType == null ? -1 : saveType.ordinal());
        dest.writeInt(mutile);
        dest.writeInt(flag);
        dest.writeInt(filterIndex);
        dest.writeInt(isAcc);
        dest.writeInt(state);
        dest.writeString(assetPath);
        dest.writeString(localPath);
        dest.writeInt(downloaded ? 1 : 0);
        dest.writeString(iconPath);
        dest.writeString(resPath);
        dest.writeInt(fps);
        dest.writeInt(blendMode);
        dest.writeInt(layerIndex);
        dest.writeInt(themeItemId);
        dest.writeInt(hasLayer ? 1 : 0);
        dest.writeInt(hasBackLayer ? 1 : 0);
        dest.writeFloat(layerStartScale);
        dest.writeFloat(layerEndScale);
        dest.writeFloat(backStartScale);
        dest.writeFloat(backEndScale);
        dest.writeParcelable(layerStartOffset, flags);
        dest.writeParcelable(layerEndOffset, flags);
        dest.writeParcelable(backStartOffset, flags);
        dest.writeParcelable(backEndOffset, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<TransRes> CREATOR = new Creator<TransRes>() {
        @Override
        public TransRes createFromParcel(Parcel in) {
            return new TransRes(in);
        }

        @Override
        public TransRes[] newArray(int size) {
            return new TransRes[size];
        }
    };
}
