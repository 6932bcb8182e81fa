/*
 * Extends EditText with getFilteredText, which passes the current text through
 * CommonUtil.removeLineBreaks and then trims whitespace at both ends; the constructors only
 * forward to EditText.
 */
package cn.com.prinofen.mvclip.control.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

import cn.com.prinofen.mvclip.util.CommonUtil;

/**
 * 屏蔽换行的EditText控件(回车键)
 */
public class FilterWrapsEditText extends EditText {

	public FilterWrapsEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FilterWrapsEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * 获取优化后的文本
	 */
	public final String getFilteredText() {
		return CommonUtil.removeLineBreaks(super.getText().toString()).trim();
	}

}
