/*
 * Adds one filter effect's settings to a library resource: filter class name, progress window,
 * group, type, strength and id. It also makes the object Parcelable. writeToParcel and the Parcel
 * constructor must keep the same field order. Only those seven fields go through a parcel, so
 * filter, tag, enabled and base-class fields such as name are not carried.
 */
package org.cynefen.slideshow.filter.effect;

import android.os.Parcel;
import android.os.Parcelable;

import org.galmerix.lib.filter.gpu.father.GPUImageFilter;
import org.galmerix.lib.resource.Resource;

public class SpecialEffectRes extends Resource implements Parcelable {

	public String filterClassName = null;
	public GPUImageFilter filter = null;
	public float startProgress = 0;
	public float endProgress = 1;
	public int groupIndex = 0;
	public int filterType = 0;
	public float strength = 0;
	public int id = -1;
	public Object tag = null;
	private boolean enabled = false;

	public SpecialEffectRes() {
		super();
	}

	/**
	 * Reads the fields in exactly the order writeToParcel writes them; any change to one side must
	 * be made on the other.
	 */
	public SpecialEffectRes(Parcel in) {
		filterClassName = in.readString();
		startProgress = in.readFloat();
		endProgress = in.readFloat();
		groupIndex = in.readInt();
		filterType = in.readInt();
		strength = in.readFloat();
		id = in.readInt();
	}

	public static final Creator<SpecialEffectRes> CREATOR =
			new Creator<SpecialEffectRes>() {
				@Override
				public SpecialEffectRes createFromParcel(Parcel in) {
					return new SpecialEffectRes(in);
				}

				@Override
				public SpecialEffectRes[] newArray(int size) {
					return new SpecialEffectRes[size];
				}
			};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(filterClassName);
		dest.writeFloat(startProgress);
		dest.writeFloat(endProgress);
		dest.writeInt(groupIndex);
		dest.writeInt(filterType);
		dest.writeFloat(strength);
		dest.writeInt(id);
	}

}
