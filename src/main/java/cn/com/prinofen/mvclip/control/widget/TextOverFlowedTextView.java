/*
 * A TextView that tells a registered listener whether its text overflows, checking after each text
 * change and after every layout. Both constructors install the same TextWatcher. The test compares
 * half of the text's measured single-line width with the width inside the horizontal padding: text
 * measuring 300px in a 200px view with 20px padding per side gives 150 > 160, which is false.
 */
package cn.com.prinofen.mvclip.control.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.TextView;

public class TextOverFlowedTextView extends TextView {
	
	private OverflowListener listener;
	public interface OverflowListener{
		public void onOverflowChanged(boolean isOverflowed);
	}

	public TextOverFlowedTextView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		
		// Before the first layout getWidth is 0, so any text with positive width reports overflow
		// until onLayout checks again.
		addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				float width = getPaint().measureText(getText().toString())/2;
				if (null != listener){
					listener.onOverflowChanged((width>(getWidth()-getPaddingLeft()-getPaddingRight())));
				}
			}
		});
	}

	public TextOverFlowedTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				float width = getPaint().measureText(getText().toString())/2;
				if (null != listener){
					listener.onOverflowChanged((width>(getWidth()-getPaddingLeft()-getPaddingRight())));
				}
			}
		});
	}

	
	
	/**
	 * Registering does not call the listener; the first result arrives with the next text change
	 * or layout.
	 */
	public final void setOverflowListener(OverflowListener listener){
		this.listener = listener;
	}
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
	    super.onLayout(changed, left, top, right, bottom);

	    // Runs after every layout pass, so the listener may receive the same value repeatedly.
	    float width = getPaint().measureText(getText().toString())/2;
		if (null != listener){
			listener.onOverflowChanged((width>(getWidth()-getPaddingLeft()-getPaddingRight())));
		}
	}

}
