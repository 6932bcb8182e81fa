/*
 * Callbacks from a video list to its host: whether a video may be downloaded or played, selection
 * changes, and clicks on videos or labels.
 */
package cn.com.prinofen.mvclip.control.view;

import cn.com.prinofen.mvclip.protocol.models.Video;
import cn.com.prinofen.mvclip.protocol.models.VideoLabel;

public interface VideoListCallback {
	boolean canDownload(Video video);
	boolean canPlay(Video video);
	boolean onVideoSelected(boolean isChecked, Video video);
	void onVideoClick(Video video);
	void onLabelClick(VideoLabel label);
}
