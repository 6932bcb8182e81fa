/*
 * Describes a remote resource by its url and derives a local relative path from the url's string
 * hash, with the folder and extension set by a type code. The type and a mode share one flags
 * byte. equals and hashCode both rest on that hash, so two instances built from the same url
 * compare equal. A parcel carries only the url, type and hash.
 */
package com.renrelor.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.net.URI;
import java.net.URISyntaxException;

/**
 * 多种资源的类型
 */
public class Resource implements Parcelable, ModelMarker {
	private float progress;
	private long timestamp;
	private byte flags;
	private int position;
	private String url;
	private String path;
	/**
	 * Set once in the private constructor and used both in path names and as the identity.
	 */
	private int hash;
	private int index;
	private int videoId;
	private int playCount;

	public Resource() {
	}

	/**
	 * Reads in the order writeToParcel writes: a 1/0 marker, the url if present, the type byte,
	 * then the stored hash, which is passed through rather than recomputed.
	 */
	public Resource(Parcel in) {
		this(in.readInt() == 1 ? in.readString() : null, in.readByte(), in
				.readInt());
	}

	public Resource(String url, byte resourceType) {
		// Passes url twice, so the hash comes from url.hashCode(); a null url throws
		// NullPointerException there.
		this(url, url, resourceType);
	}

	/**
	 * 初始化该对象
	 * 
	 * @param url
	 *            资源在服务器上的url
	 * @param resourceType
	 *            资源的类型常量
	 * @param hashCode
	 *            资源的hash值
	 */
	private Resource(String url, byte resourceType, int hashCode) {
		this.url = url;
		this.hash = hashCode;
		this.writeFlag((byte) 0, resourceType);
		// A code with no case, such as 4 or 5, leaves path null; a hash of -42 with type 1 gives
		// img/-42.img.
		switch (resourceType) {
		case 6://视频类型
			path = String.format("video/%1$s.mp4", this.hash);
			break;
		case 0:// 图标类型
			path = String.format("icon/%1$s.icon", this.hash);	
			break;
		case 1:// 图片类型
			path = String.format("img/%1$s.img", this.hash);			
			break;
		case 2:// 其他类型
			path = String.format("other/%1$s.other", this.hash);			
			break;
		case 3:// 启动图片类型
			path = String.format("start/%1$s.start", this.hash);			
			break;
		}
	}

	private Resource(String url, String recursivePhotoThumbnailMediumSrc,
			byte resourceType) {
		this(url, resourceType, recursivePhotoThumbnailMediumSrc.hashCode());
	}

	public static final Parcelable.Creator<Resource> CREATOR = new Parcelable.Creator<Resource>() {
		public Resource createFromParcel(Parcel in) {
			return new Resource(in);
		}

		public Resource[] newArray(int size) {
			return new Resource[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * flags packs 3-bit fields: bits 0-2 hold the type and bits 3-5 the mode. Values passed in
	 * must be 0-7, since they are not masked before shifting. For example, mode 2 adds 16 to
	 * flags. Bits 6-7 hold a field of 0-3, read without sign extension.
	 */
	public final byte readFlag(byte shift) {
		return (byte) (((flags & 0xFF) & (7 << shift)) >> shift);
	}

	public final byte writeFlag(byte shift, byte flag) {
		// Clears the three bits at shift, ORs in flag and returns the new byte; with shift 3 and
		// flag 2, flags 1 becomes 17.
		flags = (byte) ((flags & ~(7 << shift)) | (flag << shift));
		return flags;
	}

	public final byte getType() {
		return readFlag((byte) 0);
	}

	@Override
	public boolean equals(Object o) {
		return (o instanceof Resource)
                && (hashCode() == o.hashCode());
	}

	public final URI toUri() throws URISyntaxException {
		// A url containing http anywhere gives a URI; any other url gives null rather than an
		// exception.
		return (url.indexOf("http") != -1) ? new URI(url) : null;
	}

	public final String getUrl() {
		return url;
	}

	public final String getPath() {
		return path;
	}

	@Override
	public int hashCode() {
		return hash;
	}

	public final byte getMode() {
		return readFlag((byte) 3);
	}

	public final void setPosition(int position) {
		this.position = position;
	}

	public final int getPosition() {
		return position;
	}

	public final byte setMode(byte mode) {
		// Same bit update as writeFlag at shift 3.
		this.flags = (byte) ((flags & ~(7 << 3)) | (mode << 3));
		return this.flags;
	}

	public final float getProgress() {
		return progress;
	}

	public final void setProgress(float progress) {
		this.progress = progress;
	}

	public final long getTimestamp() {
		return timestamp;
	}

	public final void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public final int getIndex() {
		return index;
	}

	public final void setIndex(int index) {
		this.index = index;
	}

	public final int getVideoId() {
		return videoId;
	}

	public final void setVideoId(int videoId) {
		this.videoId = videoId;
	}

	/**
	 * Plays not yet reported to the server.
	 */
	public final int getPlayCount() {
		return playCount;
	}

	public final void setPlayCount(int playCount) {
		this.playCount = playCount;
	}

	@Override
	public void writeToParcel(Parcel dest, int flag) {
		if (url != null) {
			dest.writeInt(1);
			dest.writeString(url);
		} else {
			dest.writeInt(0);
		}

		// Only the type bits and the stored hash are written; mode, progress, timestamp and the
		// other fields come back at their defaults.
		dest.writeByte(readFlag((byte) 0));
		dest.writeInt(hash);
	}
}
