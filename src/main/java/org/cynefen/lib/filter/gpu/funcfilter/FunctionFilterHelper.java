/*
 * Carries one timed filter's settings across a Parcel. The Parcel constructor reads the fields
 * back in exactly the order writeToParcel writes them, so a new field must take the same place in
 * both.
 */
package org.cynefen.lib.filter.gpu.funcfilter;

import android.os.Parcel;
import android.os.Parcelable;

import org.galmerix.lib.filter.gpu.GPUFilterType;

/**
 * Describes one timed filter of the timeline (its type, time range and values) so the export can
 * rebuild it; travels inside the export parameters.
 */
public class FunctionFilterHelper implements Parcelable {
    public GPUFilterType type;
    public int mode;
    public int state;
    public int startTime;
    /**
     * -1 is the open end that FunctionFilter.isActive treats as lasting to the end of the
     * timeline.
     */
    public int endTime = -1;
    /**
     * FunctionFilter's builders name 2 as a blend item and 3 as a colour item.
     */
    public int filterType;
    public float value1;
    public float value2;

    public FunctionFilterHelper(GPUFilterType type) {
        this.type = type;
    }

    protected FunctionFilterHelper(Parcel in) {
        int ordinal = in.readInt();
        // The enum travels as its ordinal, with -1 for null, so both ends need the same
        // GPUFilterType declaration order.
        type = ordinal < 0 ? null : GPUFilterType.values()[ordinal];
        mode = in.readInt();
        state = in.readInt();
        startTime = in.readInt();
        endTime = in.readInt();
        filterType = in.readInt();
        value1 = in.readFloat();
        value2 = in.readFloat();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type == null ? -1 : type.ordinal());
        dest.writeInt(mode);
        dest.writeInt(state);
        dest.writeInt(startTime);
        dest.writeInt(endTime);
        dest.writeInt(filterType);
        dest.writeFloat(value1);
        dest.writeFloat(value2);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<FunctionFilterHelper> CREATOR = new Creator<FunctionFilterHelper>() {
        @Override
        public FunctionFilterHelper createFromParcel(Parcel in) {
            return new FunctionFilterHelper(in);
        }

        @Override
        public FunctionFilterHelper[] newArray(int size) {
            return new FunctionFilterHelper[size];
        }
    };
}
