/*
 * A clickable TextView that holds a checked flag and reports it through the platform's checked
 * drawable state, so selectors can style it. It notifies one listener when the flag changes. Each
 * constructor looks up the state id by reflection. A click calls toggle, which can always check
 * the button but unchecks it only when allowUncheck is true.
 */
package cn.com.prinofen.mvclip.control.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.TextView;

/**
 * 类说明：自定义RadioButton
 */

public class CustomRadioButton extends TextView implements Checkable {

	/**
	 * OnCheckedChangeListener
	 */
	public static interface OnCheckedChangeListener {
		/**
		 * 方法描述：onCheckedChanged
		 * 
		 * @param customRadioButton
		 * @param flag
		 */
		void onCheckedChanged(CustomRadioButton customRadioButton, boolean flag);
	}

	/**
	 * 构造函数
	 * 
	 * @param context
	 */
	public CustomRadioButton(Context context) {
		super(context);
		// The checked-state array is built only when the lookup succeeds; otherwise it stays null
		// and checking never shows in the drawable state.
		int i = getCheckedStateId();
		if (i != 0) {
			checkedState = new int[1];
			checkedState[0] = i;
		}
		setClickable(true);
	}

	/**
	 * 构造函数
	 * 
	 * @param context
	 * @param attrs
	 */
	public CustomRadioButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		int i = getCheckedStateId();
		if (i != 0) {
			checkedState = new int[1];
			checkedState[0] = i;
		}
		setClickable(true);
	}

	/**
	 * 构造函数
	 * 
	 * @param context
	 * @param attrs
	 * @param defStyle
	 */
	public CustomRadioButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		int i = getCheckedStateId();
		if (i != 0) {
			checkedState = new int[1];
			checkedState[0] = i;
		}
		setClickable(true);
	}

	/**
	 * 方法描述：getCheckedStateId
	 * 
	 * @return
	 */
	private static int getCheckedStateId() {
		// 通过反射从未公开的API中取出由系统提供的“state_checked”属性id
		try {
			// Reads the id by reflection and returns 0 if the class or field cannot be reached.
			Class<?> attrClass = Class.forName("com.android.internal.R$attr");
			Object value = attrClass.getField("state_checked").get(
					attrClass);
			if (value != null) {
				return ((Integer) value).intValue();
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * 方法描述：更新状态
	 */
	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		// Pushes the current state set to the background and to any extra drawables that are set,
		// then redraws so a selector background reflects checked and pressed.
		Drawable drawable = getBackground();
		int[] states = getDrawableState();
		if (buttonDrawable != null) {
			buttonDrawable.setState(states);
		}
		if (checkDrawable != null) {
			checkDrawable.setState(states);
		}
		if (leftDrawable != null) {
			leftDrawable.setState(states);
		}
		if (rightDrawable != null) {
			rightDrawable.setState(states);
		}
		if (drawable != null) {
			drawable.setState(states);
		}
		invalidate();
	}

	/**
	 * 方法描述：是否选中
	 */
	@Override
	public boolean isChecked() {
		return checked;
	}

	/**
	 * 方法描述：创建Drawable
	 * 
	 * @param flag
	 * @return
	 */
	@Override
	public int[] onCreateDrawableState(int flag) {
		// Asks for one extra slot so the checked state can be merged into the array the superclass
		// returns.
		int[] states = super.onCreateDrawableState(flag + 1);
		if ((isChecked()) && (checkedState != null)) {
			mergeDrawableStates(states, checkedState);
		}
		return states;
	}

	/**
	 * 方法描述：performClick
	 * 
	 * @return
	 */
	@Override
	public boolean performClick() {
		// Toggling before super means click listeners already see the new checked value.
		toggle();
		return super.performClick();
	}

	/**
	 * 方法描述：设置是否选中
	 * 
	 * @param checked
	 */
	@Override
	public void setChecked(boolean checked) {
		// Setting the same value again does nothing, so no redundant callbacks are sent.
		if (this.checked != checked) {
			this.checked = checked;
			refreshDrawableState();
			// Guards against re-entry: if the listener changes this button again, that nested
			// change updates the state but does not call the listener a second time.
			if (!isNotifying) {
				isNotifying = true;
				if (checkedChangeListener != null) {
					checkedChangeListener.onCheckedChanged(this, this.checked);
				}
				isNotifying = false;
			}
		}
	}

	/**
	 * 方法描述：状态切换
	 */
	@Override
	public void toggle() {
		// allowUncheck starts false and is only ever set false here, so a click checks an
		// unchecked button but leaves a checked one as it is.
		if ((!checked) || (allowUncheck)) {
			setChecked(!checked);
		}
	}
	
	/**
	 * 方法描述：设置锁定状态
	 */
	public final void lockChecked() {
		allowUncheck = false;
	}
	
	/**
	 * 方法描述：设置监听器
	 * 
	 * @param listener
	 */
	public final void setOnCheckedChangeListener(final OnCheckedChangeListener listener) {
		checkedChangeListener = listener;
	}
	
	
	private Drawable buttonDrawable;
	private Drawable leftDrawable;
	private Drawable rightDrawable;
	private Drawable checkDrawable;
	/**
	 * When false, toggle refuses to uncheck the button.
	 */
	private boolean allowUncheck;
	private OnCheckedChangeListener checkedChangeListener;
	private boolean checked;
	/**
	 * True while the listener is being called; used by setChecked to suppress nested
	 * notifications.
	 */
	private boolean isNotifying;
	/**
	 * A single-element array holding the checked state id, merged into the drawable state while
	 * checked; it is null when the lookup failed.
	 */
	private int[] checkedState;

	}
