/*
 * A LinearLayout that makes its CustomRadioButton children act as a single-choice group. On every
 * layout pass it registers itself as each button's listener and locks the buttons against
 * unchecking. When a button reports being checked, the previously checked one is cleared.
 */
package cn.com.prinofen.mvclip.control.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * 类说明：自定义RadioContainerView
 */
public class CustomRadioContainerView extends LinearLayout implements
		CustomRadioButton.OnCheckedChangeListener {

	/**
	 * The one button currently checked in the group; it is null until a button is checked.
	 */
	private CustomRadioButton checkedButton;

	private CustomRadioButton.OnCheckedChangeListener checkedChangeListener;

	/**
	 * 构造函数
	 * 
	 * @param context
	 * @param attrs
	 */
	public CustomRadioContainerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 方法描述：选中指定按钮
	 * 
	 * @param index
	 */
	public final void selectIndex(int index) {
		// Counts only CustomRadioButton children, so other views in between do not shift the
		// index. An index out of range, or a negative one, checks nothing.
		int radioBtnIndex = 0;
		for (int i = 0, l = getChildCount(); i < l; i++) {
			View v = getChildAt(i);
			if (v instanceof CustomRadioButton) {
				CustomRadioButton b = ((CustomRadioButton) v);
				if (radioBtnIndex == index) {
					// Before the first layout, the buttons have no listener yet, so the group only
					// records this choice at the next onLayout.
					b.setChecked(true); // 触发状态更新
					break;
				}
				radioBtnIndex++;
			}
		}
	}

	/**
	 * 方法描述：状态改变
	 * 
	 * @param checkedRadioButton
	 * @param isChecked
	 */
	@Override
	public final void onCheckedChanged(
			CustomRadioButton checkedRadioButton, boolean isChecked) {
		if (isChecked) { // 只有单选情况
			if (checkedButton != null && checkedButton != (checkedRadioButton)) {
				// Unchecking the old button calls back here with false, which leaves checkedButton
				// alone.
				checkedButton.setChecked(false);
			}
			checkedButton = checkedRadioButton;
		}
		if (checkedChangeListener != null)
			checkedChangeListener.onCheckedChanged(checkedRadioButton, isChecked);
	}

	/**
	 * 方法描述：布局时为子按钮设置监听器
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// lock checked state & set checked change listener
		for (int i = 0, count = getChildCount(); i < count; i++) {
			View v = getChildAt(i);
			if (v instanceof CustomRadioButton) {
				CustomRadioButton button = ((CustomRadioButton) v);
				button.lockChecked();
				button.setOnCheckedChangeListener(this);
				if (button.isChecked()) {
					if (checkedButton != null && checkedButton != button) {
						checkedButton.setChecked(false);
					}
					checkedButton = button;
				}
			}
		}
	}
}
