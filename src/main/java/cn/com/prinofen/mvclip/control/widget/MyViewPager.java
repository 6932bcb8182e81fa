/*
 * A ViewPager whose touch handling catches exceptions from the base class and reports the event as
 * not handled.
 */
package cn.com.prinofen.mvclip.control.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class MyViewPager extends ViewPager {
	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// Any exception is caught here, whereas onTouchEvent catches only
		// IllegalArgumentException.
		try {
			return super.onInterceptTouchEvent(event);
		} catch (Exception e) {
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		try {
			return super.onTouchEvent(event);
		} catch (IllegalArgumentException ex) {

		}
		return false;
	}

}
