/*
 * Turns drags on a handle view into combined scaling and rotation of a separate target view, with
 * both placed by FrameLayout margins. ACTION_DOWN records the touch point, the target's size,
 * margins and rotation, and the target's centre. Each ACTION_MOVE compares the current touch with
 * that record, so size and angle are measured from the start of the gesture and do not build up
 * from move to move. The target is resized about its centre and turned by the angle swept around
 * it, and the handle is then moved onto the target's rotated bottom-right corner. Moves depend on
 * an earlier ACTION_DOWN having filled these fields.
 */
package cn.com.prinofen.mvclip.control.view;

import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import cn.com.prinofen.mvclip.common.FloatPoint;

final class ScaleRotateTouchListener implements View.OnTouchListener {

	private FrameLayout.LayoutParams viewParams;
	private FrameLayout.LayoutParams targetParams;

	/**
	 * Target size and rotation recorded at ACTION_DOWN; every move scales and rotates from these.
	 */
	int initialWidth;
	int initialHeight;
	int initialRotation;
	/**
	 * Handle size at ACTION_DOWN, used to centre the handle on the rotated corner.
	 */
	int startWidth;
	int startHeight;

	FloatPoint touchDownPoint;
	private FloatPoint centerPoint;

	int targetLeftMargin;
	int targetTopMargin;
	int startLeftMargin;
	int startTopMargin;

	/**
	 * -1 means there is no earlier raw position for the move threshold; ACTION_DOWN sets real
	 * values.
	 */
	float lastRawX = -1;
	float lastRawY = -1;

	private View targetView;

	public ScaleRotateTouchListener(View targetView) {
		this.targetView = targetView;
	}

	/**
	 * Example: from (0,0) to (1,1) the distance is 1.41421…, times 100 gives 141.42…, cast to 141,
	 * so the result is 1.41.
	 */
	private static float distance(FloatPoint p1, FloatPoint p2) {
		// truncated to two decimal places
		return (int) (Math.sqrt((p1.x - p2.x)
				* (p1.x - p2.x) + (p1.y - p2.y)
				* (p1.y - p2.y)) * 100) / 100.0F;
	}

	/**
	 * Angle of the last accepted move, from 0 to 360 degrees, used to choose 0 or 180 when acos
	 * returns NaN.
	 */
	double lastAngle;

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			viewParams = (FrameLayout.LayoutParams) v.getLayoutParams();
			targetParams = (FrameLayout.LayoutParams) targetView
					.getLayoutParams();

			// Touch coordinates are relative to the handle, so adding its margins gives a point in
			// the parent's frame, the same frame as centerPoint.
			touchDownPoint = new FloatPoint(viewParams.leftMargin
					+ (int) event.getX(), viewParams.topMargin
					+ (int) event.getY());

			initialWidth = targetParams.width;
			initialHeight = targetParams.height;
			targetLeftMargin = targetParams.leftMargin;
			targetTopMargin = targetParams.topMargin;
			initialRotation = (int) targetView.getRotation();

			startLeftMargin = viewParams.leftMargin;
			startTopMargin = viewParams.topMargin;
			startWidth = viewParams.width;
			startHeight = viewParams.height;

			lastRawX = event.getRawX();
			lastRawY = event.getRawY();

			centerPoint = new FloatPoint(targetView.getLeft()
					+ (targetView.getWidth() / 2), targetView.getTop()
					+ (targetView.getHeight() / 2));
			break;
		case MotionEvent.ACTION_MOVE:
			float rawX = event.getRawX();
			float rawY = event.getRawY();

			// ignore moves of less than 5 pixels on both axes
			if (lastRawX != -1 && Math.abs(rawX - lastRawX) < 5
					&& Math.abs(rawY - lastRawY) < 5) {
				break;
			}
			lastRawX = rawX;
			lastRawY = rawY;

			FloatPoint center = centerPoint;
			FloatPoint firstTouch = touchDownPoint;
			FloatPoint currentPoint = new FloatPoint(viewParams.leftMargin
					+ (int) event.getX(), viewParams.topMargin
					+ (int) event.getY());
			float firstTouchDistance = distance(center, firstTouch);
			float currentDistance = distance(center, currentPoint);
			// The scale is the current distance from the centre over the starting distance.
			// Starting 100 px away and now 150 px away gives 1.5, so a 200×100 target becomes
			// 300×150.
			float diff = currentDistance / firstTouchDistance;

			int newWidth = (int) (initialWidth * diff);
			int newHeight = (int) (initialHeight * diff);

			// Margins shift back by half the growth so the centre stays in place; growing from 200
			// to 300 wide moves leftMargin 50 to the left.
			targetParams.leftMargin = targetLeftMargin
					- (newWidth - initialWidth) / 2;
			targetParams.topMargin = targetTopMargin
					- (newHeight - initialHeight) / 2;
			targetParams.width = newWidth;
			targetParams.height = newHeight;
			targetView.setLayoutParams(targetParams);

			// Cosine of the swept angle, from the dot product of the two vectors measured from the
			// centre; acos turns it into 0–180 degrees.
			double cosValue = ((firstTouch.x - center.x)
					* (currentPoint.x - center.x) + (firstTouch
					.y - center.y)
					* (currentPoint.y - center.y))
					/ (firstTouchDistance * currentDistance);
			double rawAngle = Math.acos(cosValue) * 180.0
					/ 3.14159265359;

			// Truncated distances can push cosValue just outside [-1, 1], and then acos returns
			// NaN. The last angle then decides the result: 0 if it was near 0 or 360, and 180
			// otherwise.
			if (Double.isNaN(rawAngle)) {
				if (lastAngle < 90 || lastAngle > 270) {
					rawAngle = 0;
				} else {
					rawAngle = 180;
				}
			} else if ((currentPoint.y - center.y)
					* (firstTouch.x - center.x) < (firstTouch.y - center
					.y) * (currentPoint.x - center.x)) {
				rawAngle = 360 - rawAngle;
			}

			lastAngle = rawAngle;
			// Added to the starting rotation and wrapped: a start of 300 plus a 90-degree sweep
			// gives 30.
			float rotation = (float) (rawAngle + initialRotation) % 360;
			targetView.setRotation(rotation);

			FloatPoint tCenter = center;
			FloatPoint corner = new FloatPoint(targetView.getLeft()
					+ targetView.getWidth(), targetView.getTop()
					+ targetView.getHeight());
			float tdistance = distance(tCenter, corner);
			double rotationAngle = rotation * 3.14159265359 / 180;
			// cornerAngle is the angle of the unrotated bottom-right corner seen from the centre.
			// The corner lies below the centre, so acos's 0–180 range covers it. Adding the view's
			// rotation and projecting by tdistance gives the corner's position on screen.
			double cornerAngle = Math.acos((corner.x - tCenter.x) / tdistance);

			FloatPoint rotatedCorner = new FloatPoint((int) (tCenter.x
					+ tdistance * Math.cos(rotationAngle + cornerAngle)),
					(int) (tCenter.y + tdistance
							* Math.sin(rotationAngle + cornerAngle)));

			// Margins place the handle's centre on the rotated corner.
			viewParams.leftMargin = (int) (rotatedCorner.x - (startWidth / 2));
			viewParams.topMargin = (int) (rotatedCorner.y - (startHeight / 2));
			v.setLayoutParams(viewParams);
			break;
		}
		return false;
	}
}
