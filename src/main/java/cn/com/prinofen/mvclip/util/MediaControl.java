package cn.com.prinofen.mvclip.util;

import android.view.View;

/**
 * Contract for a playback control widget: visibility, enabled and selected state, a listener, and
 * the View that backs it.
 */
public interface MediaControl {
	/**
	 * 显示播放组件
	 */
	public void show();

	/**
	 *	隐藏播放组件
	 */
	public void hide();
	
	/**
	 * 组件是否可用
	 * @param enabled 可用则为true，不可用则为false
	 */
	public void setEnabled(boolean enabled);
	
	/**
	 * 	是否被选中
	 */
	public void setSelected(boolean selected);


	/**
	 * 	设置播放控制监听器
	 */
	public void setListener(PlaybackListener listener);
	
	/**
	 * 获得播放组件View
	 */
	public View getView();
}
