/*
 * Describes a slide border and carries it across a Parcel. The fields are plain public state, and
 * loadImage and getImageBitmap decode the picture files. The Parcel constructor reads back the
 * same sequence that writeToParcel writes, and CREATOR rebuilds the object through it.
 */
package org.cynefen.slideshow.border;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.InputStream;

/**
 * A frame drawn around a slide: either one whole image (IMAGE) or, when borderType is not set,
 * eight pieces that BorderBitmapBuilder lays out inside the margins.
 */
public class WBBorderRes implements Parcelable {

    public enum BorderType {IMAGE}

    public String name;
    public BorderType borderType;
    /**
     * The whole-frame image file of an IMAGE border.
     */
    public String imagePath;
    public String topLeftImage, topImage, topRightImage, rightImage;
    public String bottomRightImage, bottomImage, bottomLeftImage, leftImage;
    public int leftMargin, topMargin, rightMargin, bottomMargin;

    public WBBorderRes() {
    }

    /**
     * Reads name from the assets, or from the file system when no asset has that name.
     */
    public static Bitmap loadImage(Context context, String name) {
        // Only an exception from opening the asset, such as a missing asset, falls through to the
        // file path; an asset that opens but doesn't decode returns null.
        try (InputStream in = context.getAssets().open(name)) {
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            return BitmapFactory.decodeFile(name);
        }
    }

    public Bitmap getImageBitmap() {
        return imagePath == null ? null : BitmapFactory.decodeFile(imagePath);
    }

    protected WBBorderRes(Parcel in) {
        // Reads must follow writeToParcel field for field and type for type; swapping two lines on
        // either side shifts every later value.
        name = in.readString();
        int type = in.readInt();
        // The type travels as its ordinal, with -1 standing for null, so IMAGE is written as 0 and
        // read back as values()[0].
        borderType = type < 0 ? null : BorderType.values()[type];
        imagePath = in.readString();
        topLeftImage = in.readString();
        topImage = in.readString();
        topRightImage = in.readString();
        rightImage = in.readString();
        bottomRightImage = in.readString();
        bottomImage = in.readString();
        bottomLeftImage = in.readString();
        leftImage = in.readString();
        leftMargin = in.readInt();
        topMargin = in.readInt();
        rightMargin = in.readInt();
        bottomMargin = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        // -1 marks a missing type, which the constructor's negative check turns back into null.
        dest.writeInt(borderType == null ? -1 : borderType.ordinal());
        dest.writeString(imagePath);
        dest.writeString(topLeftImage);
        dest.writeString(topImage);
        dest.writeString(topRightImage);
        dest.writeString(rightImage);
        dest.writeString(bottomRightImage);
        dest.writeString(bottomImage);
        dest.writeString(bottomLeftImage);
        dest.writeString(leftImage);
        dest.writeInt(leftMargin);
        dest.writeInt(topMargin);
        dest.writeInt(rightMargin);
        dest.writeInt(bottomMargin);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<WBBorderRes> CREATOR = new Creator<WBBorderRes>() {
        @Override
        public WBBorderRes createFromParcel(Parcel in) {
            return new WBBorderRes(in);
        }

        @Override
        public WBBorderRes[] newArray(int size) {
            return new WBBorderRes[size];
        }
    };
}
