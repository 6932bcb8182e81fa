/*
 * Carries a single server flag saying whether anonymous video publishing is allowed, read from the
 * allowPublishAnonVideo key and false when that key is absent.
 */
package cn.com.prinofen.mvclip.protocol.models;

import com.alibaba.fastjson.annotation.JSONField;

public class StatusSwitch extends BaseSeaMonsterModel {

	private boolean allowPublishAnonVideo;

	public boolean isAllowPublishAnonVideo() {
		return allowPublishAnonVideo;
	}

	@JSONField(name = "allowPublishAnonVideo")
	public void setAllowPublishAnonVideo(boolean allowPublishAnonVideo) {
		this.allowPublishAnonVideo = allowPublishAnonVideo;
	}

}
