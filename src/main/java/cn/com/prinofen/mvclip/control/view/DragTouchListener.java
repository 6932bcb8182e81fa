/*
 * Drags a view and a companion container together. On touch-down it records the raw pointer
 * position and both views' start margins; on each move it shifts both by the same offset, as long
 * as that offset stays within bounds. The horizontal limit comes from EffectInfo.current's
 * position when that is positive, and otherwise from the fixed 720, so EffectInfo.current is
 * created if it is absent. Both views must use FrameLayout.LayoutParams, which are cached on the
 * first touch and reused after.
 */
package cn.com.prinofen.mvclip.control.view;

import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import cn.com.prinofen.mvclip.beautify.EffectInfo;

final class DragTouchListener implements View.OnTouchListener {

	private View container;
	FrameLayout.LayoutParams containerParams;
	FrameLayout.LayoutParams viewParams;
	int screenWidth;
	int viewWidth;
	int viewHeight;
	int containerWidth;
	int startLeftMargin;
	int startTopMargin;
	Point downPoint;
	int containerLeftMargin;
	int containerTopMargin;

	DragTouchListener(View container) {
		this.container = container;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Only down and move are handled, so up and cancel leave both views where the last
		// accepted move put them.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			viewWidth = v.getWidth();
			viewHeight = v.getHeight();
			containerWidth = container.getWidth();
			if (EffectInfo.current == null) {
				EffectInfo.current = new EffectInfo();
			}
			if (EffectInfo.current.getPosition() > 0) {
				if (EffectInfo.current == null) {
					EffectInfo.current = new EffectInfo();
				}
				screenWidth = EffectInfo.current.getPosition();
			} else {
				screenWidth = 720;
			}
			if (viewParams == null) {
				viewParams = (FrameLayout.LayoutParams) v.getLayoutParams();
			}
			if (containerParams == null) {
				containerParams = (FrameLayout.LayoutParams) container
						.getLayoutParams();
			}
			// Raw screen coordinates are used because the dragged view itself moves, which would
			// shift any coordinates relative to it; later moves rely on this point being set by a
			// prior down.
			downPoint = new Point((int) event.getRawX(), (int) event.getRawY());
			startLeftMargin = viewParams.leftMargin;
			startTopMargin = viewParams.topMargin;
			containerLeftMargin = containerParams.leftMargin;
			containerTopMargin = containerParams.topMargin;
			break;
		case MotionEvent.ACTION_MOVE:
			Point point = new Point((int) event.getRawX(),
					(int) event.getRawY());

			float dx = point.x - downPoint.x;
			float dy = point.y - downPoint.y;

			// 只在可移动的范围内同时移动视图和容器
			if (-startLeftMargin < dx
					&& dx < screenWidth - containerLeftMargin - containerWidth
					&& dy > -startTopMargin
					&& dy < screenWidth - startTopMargin - viewWidth
							- containerWidth / 2) {

				viewParams.leftMargin = (int) (startLeftMargin + dx);
				viewParams.topMargin = (int) (startTopMargin + dy);
				v.setLayoutParams(viewParams);

				containerParams.leftMargin = (int) (containerLeftMargin + dx);
				containerParams.topMargin = (int) (containerTopMargin + dy);
				container.setLayoutParams(containerParams);
			}
			break;
		}

		// Returning false lets the view's own touch handling still run.
		return false;
	}
}
