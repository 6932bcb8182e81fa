/*
 * Supplies the playback controller a player should currently act on.
 */
package cn.com.prinofen.mvclip.control.view;

public interface PlayerDataSource {
	public VideoPlayerView.PlaybackController getPlayerState();
}
