/*
 * Parcelable holder for a labeled span given by start and end offsets, with an optional extra
 * string. The Parcel constructor reads fields in exactly the order writeToParcel writes them, and
 * CREATOR hands that constructor to Android when it rebuilds instances.
 */
package com.renrelor.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 高亮显示标记
 * 
 */
public class HighLightFlag implements Parcelable {
	private int startOffset;

	private int endOffset;

	private String label;

	private String extra;

	public HighLightFlag() {
	}

	public HighLightFlag(Parcel in) {
		this.startOffset = in.readInt();
		this.endOffset = in.readInt();
		// A marker of 1 means a string follows; any other value gives null and no string is read.
		this.label = in.readInt() == 1 ? in.readString() : null;
		this.extra = in.readInt() == 1 ? in.readString() : null;
	}

	public static final Parcelable.Creator<HighLightFlag> CREATOR = new Parcelable.Creator<HighLightFlag>() {
		public HighLightFlag createFromParcel(Parcel in) {
			return new HighLightFlag(in);
		}

		public HighLightFlag[] newArray(int size) {
			return new HighLightFlag[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flag) {
		dest.writeInt(startOffset);
		dest.writeInt(endOffset);

		// A null string is written as a lone 0 marker, which the reading constructor turns back
		// into null.
		if (label != null) {
			dest.writeInt(1);
			dest.writeString(label);
		} else {
			dest.writeInt(0);
		}

		if (extra != null) {
			dest.writeInt(1);
			dest.writeString(extra);
		} else {
			dest.writeInt(0);
		}
	}
}
