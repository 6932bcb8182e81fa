/*
 * Records an int value and a type for a pair of int ids, fid and tid, with an optional time, and
 * carries it across Android Parcels. writeToParcel and the Parcel constructor must keep the same
 * order: fid, tid, value, type, then the time in milliseconds. Callers can fold together actions
 * that share fid and tid by checking canCombine and then calling addValue.
 */
package cn.com.prinofen.mvclip.protocol.models;

import android.content.ContentValues;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.renrelor.model.ModelMarker;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Action implements Parcelable, ModelMarker {
	public static final Creator<Action> CREATOR = new Creator<Action>() {
		@Override
		public Action createFromParcel(Parcel in) {
			return new Action(in);
		}

		@Override
		public Action[] newArray(int size) {
			return new Action[size];
		}
	};
	int fid;
	int tid;
	int type;
	int value;
	Date time;

	public Action() {
	}

	/**
	 * Arguments come as fid, tid, value, type, which is the Parcel order rather than the field
	 * order; the time is read from the clock at construction.
	 */
	public Action(int fid, int tid, int value, int type) {
		this.fid = fid;
		this.tid = tid;
		this.type = type;
		this.value = value;
		time = new Date(System.currentTimeMillis());
	}

	public Action(Parcel in) {
		this.fid = in.readInt();
		this.tid = in.readInt();
		this.value = in.readInt();
		this.type = in.readInt();

		// 0 marks a missing time
		long timeMillis = in.readLong();
		if (timeMillis != 0)
			time = new Date(timeMillis);

	}

	/**
	 * Plain int addition, so 2147483647 plus 1 wraps to -2147483648.
	 */
	public void addValue(int v) {
		this.value += v;
	}

	/**
	 * Only fid and tid are compared, so two actions with different type still combine.
	 */
	public boolean canCombine(Action one) {
		return ((one.tid == tid) && (fid == one.fid));
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public Uri getContentUri() {
		return null;
	}

	public int getFid() {
		return fid;
	}

	public long getIdentity() {
		return 0;
	}

	public String getIdentityColumnName() {
		return null;
	}

	public String[] getProjection() {
		return null;
	}

	public int getTid() {
		return tid;
	}

	public Date getTime() {
		return time;
	}

	/**
	 * Gives an empty string when no time is set; otherwise year, month, day, 24-hour hour, minute
	 * and second run together as 14 digits in the default time zone.
	 */
	public String getTimeString() {
		if (time == null)
			return "";
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
		return format.format(time);
	}

	public int getType() {
		return type;
	}

	public int getValue() {
		return value;
	}

	public void setFid(int fid) {
		this.fid = fid;
	}

	public void setTid(int tid) {
		this.tid = tid;
	}

	public void setTime(long time) {
		this.time = new Date(time);
	}

	public void setTime(Date time) {
		this.time = time;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setValue(int value) {
		this.value = value;
	}

	public ContentValues toContentValues() {
		ContentValues contentValues = new ContentValues();
		return contentValues;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(fid);
		out.writeInt(tid);
		out.writeInt(value);
		out.writeInt(type);

		// A time of exactly the epoch is also written as 0, so it reads back as null.
		if (time != null)
			out.writeLong(time.getTime());
		else
			out.writeLong(0L);
	}

}
