/*
 * Parcelable model of one label. writeToParcel writes six values and CREATOR reads them back in
 * the same order: id, name, description, picture, type, isfinish. The two methods must change
 * together, or values land in the wrong fields.
 */
package cn.com.prinofen.mvclip.protocol.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Activity (topic) label, read from the activity and label lists and from a video's labelDetail.
 * isfinish 0 means the activity is still running.
 */
public class VideoLabel extends BaseSeaMonsterModel implements Parcelable {
	public static final Creator<VideoLabel> CREATOR = new Creator<VideoLabel>() {
		@Override
		public VideoLabel createFromParcel(Parcel in) {
			// Builds a new instance and reads each field straight into it. Each read must match
			// the type and position of the matching write: the first value is an int for id, and
			// the next three are strings.
			VideoLabel label = new VideoLabel();
			label.id = in.readInt();
			label.name = in.readString();
			label.description = in.readString();
			label.picture = in.readString();
			label.type = in.readInt();
			label.isfinish = in.readInt();
			return label;
		}

		@Override
		public VideoLabel[] newArray(int size) {
			return new VideoLabel[size];
		}
	};
	private int id;
	private String name;
	private String description;
	private String picture;
	private int type;
	private int isfinish;

	@Override
	public int describeContents() {
		// 0 means the parcel carries no special objects such as file descriptors.
		return 0;
	}

	public String getDescription() {
		return description;
	}

	public int getId() {
		return id;
	}

	public int getIsfinish() {
		return isfinish;
	}

	public String getName() {
		return name;
	}

	public String getPicture() {
		return picture;
	}

	public int getType() {
		return type;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setIsfinish(int isfinish) {
		this.isfinish = isfinish;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPicture(String picture) {
		this.picture = picture;
	}

	public void setType(int type) {
		this.type = type;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// This order is the contract with createFromParcel: one int, three strings, then two ints.
		out.writeInt(id);
		out.writeString(name);
		out.writeString(description);
		out.writeString(picture);
		out.writeInt(type);
		out.writeInt(isfinish);
	}
}
