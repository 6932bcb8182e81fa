/*
 * A screen for sending either a suggestion (type 0) or a report on a video (type 1), chosen by the
 * "type" argument. The text is capped at 140 filtered characters, with a remaining-count label and
 * a clear button. The title's second control submits through AppStateHandler while a loading
 * dialog shows. The fragment observes AppStateHandler from onCreate until onDestroy. On a success
 * callback it dismisses the dialog and closes itself one second later through finishHandler; on
 * failure it only dismisses the dialog.
 */
package cn.com.prinofen.mvclip.activity.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import cn.com.prinofen.mvclip.common.AppContext;
import cn.com.prinofen.mvclip.common.ObserverRegistry;
import cn.com.prinofen.mvclip.common.StatusObserver;
import cn.com.prinofen.mvclip.control.LoadingDialog;
import cn.com.prinofen.mvclip.control.ToastUtil;
import cn.com.prinofen.mvclip.control.view.CommonTitleView;
import cn.com.prinofen.mvclip.control.view.FilterWrapsEditText;
import cn.com.prinofen.mvclip.logic.AppStateHandler;

public class FeedbackFragment extends BaseFragment implements View.OnClickListener, StatusObserver, CommonTitleView.TitleClickListener {

	private FilterWrapsEditText contentEdit; // 反馈内容
	private TextView wordCountView; // 得到剩余字数
	private LoadingDialog submitDialog; // 加载提交
	private InputMethodManager inputMethodManager;
	/**
	 * Length of the filtered text after the latest change; it drives the counter and the clear
	 * button.
	 */
	private int currentLength;
	/**
	 * Last accepted text, used to restore the field when input overflows again after an earlier
	 * truncation.
	 */
	private String lastText = "";
	private ImageView clearButton; 
	private AppStateHandler appStateHandler;
	private CommonTitleView titleView;
	
	private int feedbackType; // 0：意见反馈，1：举报
	private String videoId;
	private String projectId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		if(bundle!=null){
			// A missing "type" key reads as 0, the suggestion mode.
			feedbackType = bundle.getInt("type");
			projectId = bundle.getString("report_project_id");
			videoId = bundle.getString("report_video_id");
		}else{
			// Without arguments the report ids stay null, which only the report path uses.
			feedbackType = 0;
		}
		appStateHandler = AppContext.getInstance().getAccountManager().getAppStateHandler();
		// This registration is undone in onDestroy.
		appStateHandler.setAllStatus(this);
		inputMethodManager = (InputMethodManager) getActivity().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		submitDialog = new LoadingDialog(baseActivity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.hundred_fragment_feedback, null);
	}

	@Override
	public void onDestroy() {
		appStateHandler.unregister(this);
		super.onDestroy();
	}
	
	
	@Override
	public void onResume() {
		 // 100 ms after resume the soft keyboard is toggled, so the result depends on whether it
		 // is already showing.
		 new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);		
			}
		}, 100);
		super.onResume();
	}

	@SuppressLint("ResourceAsColor")
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		titleView = (CommonTitleView) view.findViewById(R.id.common_title_view);
		titleView.setClickListener(this);
		titleView.setRightTextResource(R.string.hundred_submit);
		titleView.setRightTextColor(R.color.main_orange_color);
		contentEdit = (FilterWrapsEditText) view.findViewById(R.id.hundred_feedback_et);
		contentEdit.requestFocus();
		
		wordCountView = (TextView) view.findViewById(R.id.hundred_feedback_nums_tv);
		// The counter starts at the full 140.
		wordCountView.setText(String.valueOf(140));
		contentEdit.addTextChangedListener(new TextWatcher() {

					@Override
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {
						{
							// Limits apply to the filtered text, not the raw field content.
							String newText = contentEdit.getFilteredText();
							String contentText = newText;
							currentLength = contentText.length();
							// Pasting 150 characters with lastText "" truncates to 140 and stores
							// that in lastText. A later overflow, with lastText already 140,
							// restores it instead. Either setText re-enters this watcher with
							// length 140 and takes the final branch.
							if (currentLength > 140) {
								contentText = contentText.substring(0, 140);
								if (lastText.length() == 140) {
									contentText = lastText;
								} else {
									lastText = contentText;
								}
								contentEdit.setText(contentText);
								contentEdit.setSelection(140);
								if (feedbackType == 1) {
									ToastUtil.showText(getActivity(), getActivity().getString(R.string.hundred_feedback_words_report_limit));
								} else if (feedbackType == 0) {
									ToastUtil.showText(getActivity(),getActivity().getString(R.string.hundred_feedback_words_suggest_limit));
								}
							} else if (currentLength < 140) {
								lastText = newText;
							} else {
								// At exactly 140 the cursor is moved to the end.
								contentEdit.setSelection(140);
							}
							
							if(currentLength > 0){
								// clearButton is looked up later in onViewCreated; text changes
								// only come after that.
								clearButton.setVisibility(View.VISIBLE);
							}else{
								clearButton.setVisibility(View.INVISIBLE);
							}
							// For example, 25 characters show 115.
							wordCountView.setText(String.valueOf(140-currentLength));
						}
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {
					}

					@Override
					public void afterTextChanged(Editable s) {
					}
				});

		if(feedbackType == 1){
			titleView.setTitle(R.string.hundred_report_text); //举报
			contentEdit.setHint(R.string.hundred_feedback_report_hint);
		}else if(feedbackType == 0){
			titleView.setTitle(R.string.hundred_comments_or_suggestions); //意见反馈
			contentEdit.setHint(R.string.hundred_feedback_suggest_hint);
		}
		
		clearButton = (ImageView) view.findViewById(R.id.hundred_clear_feedback_iv);
		clearButton.setOnClickListener(this);
		
		super.onViewCreated(view, savedInstanceState);
	}


	@Override
	public void onStatusChanged(ObserverRegistry observable, int resultCode,final byte action, final byte driver,final Object extra) {
		
		// For action 0 or 8 from AppStateHandler, driver 2 dismisses the dialog and schedules
		// finish after 1000 ms. Action 0 also shows a success toast, on the UI thread. Driver 3
		// only dismisses.
		if ((observable instanceof AppStateHandler)&&(action == 0)) {
			if ((driver == 2)) {
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						ToastUtil.showResourceWithIcon(getActivity(), R.string.hundred_feedback_suggest_sucess,R.drawable.toast_success);
						submitDialog.dismiss();
						finishHandler.sendEmptyMessageDelayed(1, 1000);
					}
				});
				
			}else if(driver == 3){
				submitDialog.dismiss();
			}
		} else if ((observable instanceof AppStateHandler)&&(action == 8)) {
			if ((driver == 2)) {
				submitDialog.dismiss();
				finishHandler.sendEmptyMessageDelayed(1, 1000);
				
			}else if(driver == 3){
				submitDialog.dismiss();
			}
		}
	}

	/**
	 * Message 1 closes the fragment; any other message is ignored.
	 */
	private Handler finishHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				finishFragment();
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		if(AppContext.getInstance().isClickRepeat()){
			return;
		}
		int resId = v.getId();
		switch (resId) {
		case R.id.hundred_clear_feedback_iv:
			// Clearing the field fires the watcher, which hides the clear button and resets the
			// counter to 140.
			contentEdit.setText("");
			break;
		default:
			break;
		}
	}

	@Override
	public void onTitleClick(int index) {
		if (index == 0) {
			inputMethodManager.hideSoftInputFromWindow(titleView.getWindowToken(), 0);
			finishFragment();
		} else if (index == 1) {
			String content = contentEdit.getFilteredText();
			// Empty filtered content only shows a type-specific toast, and nothing is sent.
			if (TextUtils.isEmpty(content)) {
				if (feedbackType == 1) {
					ToastUtil.showResource(baseActivity, R.string.hundred_report_empty_toast);
				} else if (feedbackType == 0) {
					ToastUtil.showResource(baseActivity, R.string.hundred_suggest_empty_toast);
				}
			} else {
				AppContext.getInstance().setClickRepeat(true);
				if (submitDialog != null) {
					submitDialog.show();
				}
				AppContext.getInstance().setClickRepeat(false);
				if (feedbackType == 1) {
					// A report passes the report ids and this fragment; a suggestion sends the
					// content alone.
					appStateHandler.sendReport(projectId, videoId, content, this);
				} else if (feedbackType == 0) {
					appStateHandler.sendSuggestion(content);
				}	
				// The loading dialog stays up until onStatusChanged dismisses it.
				inputMethodManager.hideSoftInputFromWindow(titleView.getWindowToken(), 0);
			}
		}
	}

}
