/*
 * Lets the user edit a project name and returns it to the caller. The starting name arrives under
 * ModifyProjectFragment.projectNameKey, and a text watcher keeps the trimmed input to at most 30
 * characters while showing how many remain. Title index 1 and the right text button each validate
 * the filtered text before returning it through returnResult and closing; title index 0 closes
 * without a result.
 */
package cn.com.prinofen.mvclip.activity.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.prinofen.mvclip.R;
import cn.com.prinofen.mvclip.control.ToastUtil;
import cn.com.prinofen.mvclip.control.view.CommonTitleView;
import cn.com.prinofen.mvclip.control.view.FilterWrapsEditText;

public class ModifyProjectNameFragment extends BaseFragment implements View.OnClickListener, CommonTitleView.TitleClickListener{
	
	private CommonTitleView titleView;
	private TextView nameCountText;
	private ImageView clearButton;
	private FilterWrapsEditText nameInput;
	private InputMethodManager inputMethodManager;
	
	private String initialName;
	/**
	 * Last trimmed input of at most 30 characters; restored when typing pushes the text past 30.
	 */
	private String lastValidName = "";
	private int nameLength;
	
	@Override
	public void onTitleClick(int index) {
		if (index == 0) {
			finishFragment();
		} else if(index == 1) {
			// Validation uses getFilteredText rather than the raw text that the watcher measures.
			String name = nameInput.getFilteredText();
			if(TextUtils.isEmpty(name)) {
				ToastUtil.showResource(baseActivity, R.string.hundred_create_project_name_null);
				return ;
			}
			if(name.length() > 30) {
				ToastUtil.showResource(baseActivity, R.string.hundred_project_name_words_limit); 
				return ;
			} else {
				returnResult(nameInput.getFilteredText());
				finishFragment();
			}
		}
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		if (viewId == R.id.right_text_btn) {
			String name = nameInput.getFilteredText();
			if(TextUtils.isEmpty(name)) {
				ToastUtil.showResource(baseActivity, R.string.hundred_create_project_name_null);
				return ;
			}
			if(name.length() > 30) {
				ToastUtil.showResource(baseActivity, R.string.hundred_project_name_words_limit); 
				return ;
			} else {
				returnResult(nameInput.getFilteredText());
				if (v != null) {
					// Hides the keyboard before closing; the title-click path closes without doing
					// this.
					inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
				finishFragment();
			}
		} else if(viewId == R.id.hundred_clear_modify_project_name_iv) {
			nameInput.setText("");
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initialName = getArguments().getString(ModifyProjectFragment.projectNameKey);
		inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.hundred_fragment_modify_project_name, null);
	}
	
	@Override
	public void onResume() {
		// Posts a soft-keyboard toggle 100 ms after resume on a Handler bound to the calling
		// thread's looper.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				inputMethodManager .toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}, 100);
		super.onResume();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		titleView = (CommonTitleView)view.findViewById(R.id.common_title_view);
		titleView.setClickListener(this);
		titleView.setTitle(R.string.hundred_modify_project_name_title);
		titleView.setRightTextResource(R.string.hundred_modify_userinfo_confirm);
		titleView.setRightTextColor(R.color.main_orange_color);
		nameInput = (FilterWrapsEditText)view.findViewById(R.id.hundred_modify_project_name_et);
		nameInput.requestFocus();
		nameCountText = (TextView)view.findViewById(R.id.hundred_modify_project_name_nums_tv);
		// The counter shows the characters remaining. For example, a 12-character starting name
		// shows 18.
		if(!TextUtils.isEmpty(initialName)) {
			nameInput.setText(initialName);
			nameInput.setSelection(initialName.length());
			nameCountText.setText(String.valueOf(30 - initialName.length()));
		} else {
			nameCountText.setText(String.valueOf(30));
		}
		
		nameInput.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Length is counted after trimming, so leading and trailing spaces do not use up
				// the 30-character limit.
				String inputContent = nameInput.getText().toString().trim();
				nameLength = inputContent.length();
				// Past 30, the text is cut to its first 30 characters, unless lastValidName
				// already holds 30, in which case that text is restored. For example, typing a
				// 31st character puts back the previous 30. The setText call re-enters this
				// watcher with 30 characters, which takes the equal branch.
				if (nameLength > 30) {
					String content = inputContent.substring(0, 30);
					if (lastValidName.length() == 30) {
						content = lastValidName;
					} else {
						lastValidName = content;
					}
					nameInput.setText(content);
					nameInput.setSelection(30);
					ToastUtil.showText(getActivity(), getActivity().getString(R.string.hundred_project_name_words_limit));
				} else if (nameLength < 30) {
					lastValidName = inputContent;
				} else {
					lastValidName = inputContent;
					// At exactly 30 the cursor is moved to the end of the text.
					nameInput.setSelection(30);
				}
				nameCountText.setText(String.valueOf(30 - nameLength));
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {}
		});
		clearButton = (ImageView)view.findViewById(R.id.hundred_clear_modify_project_name_iv);
		clearButton.setOnClickListener(this);
		super.onViewCreated(view, savedInstanceState);
	}
	
}
