/*
 * Mutable progress record for one download: a total size given at construction or later, a
 * received count built up from int chunks into a long, and a speed that callers set. toString
 * reports only the two sizes.
 */
package com.renrelor.model;

/**
 * 下载状态类
 * 
 * 使用该类可以监测网络端资源的下载状况
 */
public final class DownloadStatus {

	private long totalSize;
	private long receivedSize;
	private float speed;

	public DownloadStatus(long totalSize) {
		this.totalSize = totalSize;
		this.receivedSize = 0;
		this.speed = 0f;
	}

	public final float getSpeed() {
		return speed;
	}

	public final void setSpeed(float speed) {
		this.speed = speed;
	}

	/**
	 * Adds one chunk to the running total, while setReceivedSize overwrites it.
	 */
	public final void addReceived(int received) {
		receivedSize += received;
	}

	public final void setTotalSize(long totalSize) {
		this.totalSize = totalSize;
	}

	public final long getTotalSize() {
		return totalSize;
	}

	public final void setReceivedSize(long receivedSize) {
		this.receivedSize = receivedSize;
	}

	public final long getReceivedSize() {
		return receivedSize;
	}

	@Override
	public final String toString() {
		return String.format(
				"StoreStatus-->totalSize:%1$d  receivedSize:%2$d", totalSize,
				receivedSize);
	}
}
