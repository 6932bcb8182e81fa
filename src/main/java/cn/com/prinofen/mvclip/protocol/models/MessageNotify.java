/*
 * Holds the unread notice and comment counts and can pass between Android components as a
 * Parcelable. The parcel also carries the inherited result code and error message.
 */
package cn.com.prinofen.mvclip.protocol.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;

/** 返回消息个数 **/
public class MessageNotify extends BaseSeaMonsterModel implements Parcelable {
	private int noticeCount;

	private int commentCount;

	/**
	 * Required by Parcelable; it rebuilds instances through the Parcel constructor.
	 */
	public static final Parcelable.Creator<MessageNotify> CREATOR = new Parcelable.Creator<MessageNotify>() {
		@Override
		public final MessageNotify createFromParcel(Parcel parcel) {
			return new MessageNotify(parcel);
		}

		@Override
		public final MessageNotify[] newArray(int size) {
			return new MessageNotify[size];
		}
	};

	public MessageNotify() {
	}

	/**
	 * Reads in exactly the order writeToParcel writes: notice count, comment count and result
	 * code. A flag follows, where 1 means an error string comes next and any other value gives
	 * null.
	 */
	public MessageNotify(Parcel parcel) {
		this.setNoticeCount(parcel.readInt());
		setCommentCount(parcel.readInt());
		setResultCode(parcel.readInt());
		int flag = parcel.readInt();
		setErrormsg((flag == 1) ? parcel.readString() : null);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public int getCommentCount() {
		return commentCount;
	}

	/**
	 * Sum of both counts: for example, 3 notices and 2 comments give 5. Integer overflow is not
	 * checked.
	 */
	public int getCount() {
		return noticeCount + commentCount;
	}

	public int getNoticeCount() {
		return noticeCount;
	}

	@JSONField(name = "commentcount")
	public void setCommentCount(int commentCount) {
		this.commentCount = commentCount;
	}

	@JSONField(name = "noticecount")
	public void setNoticeCount(int noticeCount) {
		this.noticeCount = noticeCount;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeInt(noticeCount);
		parcel.writeInt(commentCount);
		parcel.writeInt(getResultCode());
		String str = getErrorMsg();
		if (str != null) {
			parcel.writeInt(1);
			parcel.writeString(str);
		} else {
			parcel.writeInt(0);
		}
	}
}
