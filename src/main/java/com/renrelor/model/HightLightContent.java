/*
 * Parcelable text with a kind byte and a list of HighLightFlag spans. writeToParcel and the Parcel
 * constructor must keep one field order: the text marker and text, then kind, then the flag count,
 * then each flag.
 */
package com.renrelor.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * 高亮显示的内容
 * 
 */
public class HightLightContent implements Parcelable {

	private String text;

	private byte kind;

	/**
	 * Public and may be null before parceling; a null list is written as count 0 and is read back
	 * as an empty list, not null.
	 */
	public List<HighLightFlag> flags;

	public HightLightContent() {
	}

	public HightLightContent(Parcel in) {
		this.text = in.readInt() == 1 ? in.readString() : null;
		this.kind = in.readByte();

		int flagCount = in.readInt();
		this.flags = new ArrayList<HighLightFlag>();

		if (flagCount != 0) {
			for (int i = 0; i < flagCount; i++) {
				// The class loader lets readParcelable find HighLightFlag from the class name that
				// writeParcelable stored ahead of each flag.
				HighLightFlag flag = in.readParcelable(HighLightFlag.class.getClassLoader());
				this.flags.add(flag);
			}
		}
	}

	public static final Parcelable.Creator<HightLightContent> CREATOR = new Parcelable.Creator<HightLightContent>() {
		public HightLightContent createFromParcel(Parcel in) {
			return new HightLightContent(in);
		}

		public HightLightContent[] newArray(int size) {
			return new HightLightContent[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int parcelableFlags) {

		if (text != null) {
			dest.writeInt(1);
			dest.writeString(text);
		} else {
			dest.writeInt(0);
		}

		dest.writeByte(kind);

		if (flags != null) {
			dest.writeInt(flags.size());
			for (HighLightFlag flag : flags) {
				dest.writeParcelable(flag, parcelableFlags);
			}
		} else {
			dest.writeInt(0);
		}
	}
}
