/*
 * Base for list adapters over model items, where subclasses supply item storage, view creation,
 * binding and the player view id. getView adds each cell to visibleViews when isRecyclable allows
 * it and removes it otherwise. Any data change clears that set and tells the DataChangeListener.
 * getPlaybackController answers only for cells in the set and gives their player the selected
 * position. replaceItems and addItems wrap the subclass's reset and append with a refresh.
 */
package cn.com.prinofen.mvclip.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.com.prinofen.mvclip.control.view.VideoListCallback;
import cn.com.prinofen.mvclip.control.view.VideoPlayerView;
import cn.com.prinofen.mvclip.protocol.models.BaseSeaMonsterModel;
import cn.com.prinofen.mvclip.protocol.models.Video;

import java.util.HashSet;
import java.util.List;

public abstract class ModelAdapter<E extends BaseSeaMonsterModel> extends BaseAdapter {
	private int selectedPosition;
	protected VideoListCallback playerController;
	private DataChangeListener changeListener;
	
	public interface DataChangeListener {
		
		public void onDataChanged();
	}
	
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		
		// Cleared on every change. Cells bound before it may show old rows, so getPlaybackController
		// ignores them until they are bound again.
		visibleViews.clear();
		if (this.changeListener != null) {
			this.changeListener.onDataChanged();
		}
	}

	@Override
	public void notifyDataSetInvalidated() {
		super.notifyDataSetInvalidated();
		
		// Invalidation clears the bound cells and notifies the listener, just as a change does.
		visibleViews.clear();
		if (this.changeListener != null) {
			this.changeListener.onDataChanged();
		}
	}

	protected abstract int getPlayerViewId();
	
	protected abstract boolean isRecyclable(int position);
	
	protected abstract void bindView(int moduleId, View view, int itemType);
	
	protected abstract View createView(int moduleId, int itemType);
	
	public abstract void play(Video video);
	
	public abstract boolean checkItem(String id, String type);
	
	public abstract void updateItem(String id, String praise);
	
	public abstract void notifyItem(String modleId, String videoId);
	
	public void setPlayerController(VideoListCallback playerController) {
		this.playerController = playerController;
	}

	public void onDetach() {
	}

	public void onAttached() {
	}

	public final VideoPlayerView.PlaybackController getPlaybackController(View cell) {
		// 只处理自上次数据刷新后绑定过的视图
		if (!visibleViews.contains(cell)) {
			return null;
		}
		
		// The player receives the position stored by setSelectedPosition, not this cell's own row.
		VideoPlayerView player = (VideoPlayerView) cell.findViewById(getPlayerViewId());
		if (player != null) {
			player.setPosition(this.selectedPosition);
			return player.getController();
		}
		else {
			return null;
		}
	}

	public final void setSelectedPosition(int selectedPosition) {
		this.selectedPosition = selectedPosition;
	}

	public final void setDataChangeListener(DataChangeListener changeListener) {
		this.changeListener = changeListener;
	}

	/**
	 * Views use identity equality, so each cell appears at most once in the set.
	 */
	protected HashSet<View> visibleViews = new HashSet<View>();

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int itemType = getItemViewType(position);
		View cell = null;

		if (convertView != null) {
			cell = convertView;
		}
		else {
			// The position is passed as the moduleId argument of createView.
			cell = createView(position, itemType);
		}

		// Membership is updated before bindView on every call, so a reused cell follows its
		// current position.
		if (isRecyclable(position)) {
			visibleViews.add(cell);
		}
		else {
			visibleViews.remove(cell);
		}

		bindView(position, cell, itemType);

		return cell;
	}
	
	public final void replaceItems(List<E> items) {
		// Always refreshes, whatever list resetItems receives.
		resetItems(items);
		notifyDataSetChanged();
	}

	abstract void resetItems(List<E> items);
	
	public final void addItems(List<E> models) {
		// A null or empty list changes nothing and skips the refresh.
		if (models != null && models.size() > 0) {
			appendItems(models);
			notifyDataSetChanged();
		}
	}
	
	abstract void appendItems(List<E> models);
}
