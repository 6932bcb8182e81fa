package cn.com.prinofen.mvclip.util;

/**
 * Callback a playback control uses to report that its play or stop button started or stopped
 * playback.
 */
public interface PlaybackListener {
	/**
	 * 	播放控制组件点击播放按钮，播放开始。
	 */
	public void onStart();
	/**
	 *	播放控制组件点击停止按钮，播放停止。
	 */	
	public void onStop();

}
