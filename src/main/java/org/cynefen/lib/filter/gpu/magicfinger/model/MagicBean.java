/*
 * Holds a set of settings (key, name and label strings, counters, size, duration, and transform
 * values such as offset, scale, rotation and alpha) and moves them across Android Parcels field by
 * field. The Parcel constructor and writeToParcel are the two halves of one format, and CREATOR
 * lets the framework rebuild instances from it. copy gives this class and its subclasses a
 * field-for-field duplicate through Object.clone.
 */
package org.cynefen.lib.filter.gpu.magicfinger.model;

import android.os.Parcel;
import android.os.Parcelable;

public class MagicBean implements Parcelable, Cloneable {
    /**
     * Starts at 1 for a new object; an object rebuilt from a Parcel takes whatever value was
     * written, since version is read last in the Parcel constructor.
     */
    public int version = 1;
    protected String key;
    protected String name;
    protected String label;

    protected int index;
    protected int count;
    protected int width;
    protected int height;


    protected long duration;

    protected float scale;
    protected float speed;
    protected float offsetX;
    protected float offsetY;
    protected float scaleX;
    protected float scaleY;
    protected float rotation;
    protected float alpha;

    protected int order;

    public MagicBean() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, ending with version. Parcel
     * values carry no names, so adding, removing or reordering a field on one side only shifts
     * every later value onto the wrong field.
     */
    protected MagicBean(Parcel in) {
        key = in.readString();
        name = in.readString();
        label = in.readString();
        index = in.readInt();
        count = in.readInt();
        width = in.readInt();
        height = in.readInt();
        duration = in.readLong();
        scale = in.readFloat();
        speed = in.readFloat();
        offsetX = in.readFloat();
        offsetY = in.readFloat();
        scaleX = in.readFloat();
        scaleY = in.readFloat();
        rotation = in.readFloat();
        alpha = in.readFloat();
        order = in.readInt();
        version = in.readInt();
    }

    public static final Creator<MagicBean> CREATOR = new Creator<MagicBean>() {
        @Override
        public MagicBean createFromParcel(Parcel in) {
            return new MagicBean(in);
        }

        @Override
        public MagicBean[] newArray(int size) {
            return new MagicBean[size];
        }
    };

    public final void setKey(String key) {
        this.key = key;
    }

    public final String getName() {
        return name;
    }

    public final String getLabel() {
        return label;
    }

    public final void setLabel(String s) {
        this.label = s;
    }

    public final int getWidth() {
        return width;
    }

    public final int getHeight() {
        return height;
    }

    public final long getDuration() {
        return duration;
    }

    public final float getOffsetX() {
        return offsetX;
    }

    public final float getOffsetY() {
        return offsetY;
    }

    public final float getScaleX() {
        return scaleX;
    }

    public final float getScaleY() {
        return scaleY;
    }

    public final float getRotation() {
        return rotation;
    }

    public final float getAlpha() {
        return alpha;
    }


    /**
     * No file descriptors are written, so the content flags are 0.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Object.clone copies every field as is, and all fields here are primitives or Strings, so the
     * copy shares nothing mutable with this object; the cast holds because clone keeps the runtime
     * class, so a subclass gets a subclass copy.
     */
    protected final MagicBean copy() throws CloneNotSupportedException {
        return (MagicBean) super.clone();
    }

    /**
     * Must stay in step with the Parcel constructor: all 18 fields in the same order, with version
     * written last.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(key);
        dest.writeString(name);
        dest.writeString(label);
        dest.writeInt(index);
        dest.writeInt(count);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeLong(duration);
        dest.writeFloat(scale);
        dest.writeFloat(speed);
        dest.writeFloat(offsetX);
        dest.writeFloat(offsetY);
        dest.writeFloat(scaleX);
        dest.writeFloat(scaleY);
        dest.writeFloat(rotation);
        dest.writeFloat(alpha);
        dest.writeInt(order);
        dest.writeInt(version);
    }
}
