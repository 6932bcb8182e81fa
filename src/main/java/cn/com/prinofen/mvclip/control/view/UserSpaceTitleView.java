/*
 * Builds the title bar of a user page, with a back button, a name and a concern button whose text
 * swaps for a progress bar while a request is pending. Clicks are forwarded to a ConcernListener
 * when one is set. The zoom list calls showTitleBar and hideTitleBar to switch between an opaque
 * dark bar showing the name and a transparent bar without it.
 */
package cn.com.prinofen.mvclip.control.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.prinofen.mvclip.R;

public final class UserSpaceTitleView implements View.OnClickListener, PullToZoomListView.ZoomHeaderListener {
	private Context context;
	private View titleView;
	private TextView nameView;
	private View backButton;
	private View concernLayout;
	private TextView concernText;
	private ProgressBar concernProgress;

	public interface ConcernListener {
		/**
		 * @return true 时显示加载进度
		 */
		boolean onConcernClick();

		void onBackClick();
	}

	private ConcernListener listener;

	public UserSpaceTitleView(Context context) {
		this.context = context;
		titleView = LayoutInflater.from(this.context).inflate(
				R.layout.view_user_space_title, null);
		backButton = titleView.findViewById(R.id.user_space_title_view_back);
		nameView = (TextView) titleView
				.findViewById(R.id.user_space_title_view_name);
		concernLayout = titleView
				.findViewById(R.id.user_space_title_view_concern_layout);
		concernText = (TextView) titleView
				.findViewById(R.id.user_space_title_view_concern_text);
		concernProgress = (ProgressBar) titleView
				.findViewById(R.id.user_space_title_view_concern_progressbar);
		backButton.setOnClickListener(this);
		concernLayout.setOnClickListener(this);
	}

	public View getView() {
		return titleView;
	}

	public void setListener(ConcernListener listener) {
		this.listener = listener;
	}

	public void setTitle(String title) {
		nameView.setText(title);
	}

	public void showConcernText() {
		// Undoes the progress state set in onClick; nothing else in this class restores the text
		// after an accepted concern click.
		concernText.setVisibility(View.VISIBLE);
		concernProgress.setVisibility(View.INVISIBLE);
	}

	public void setConcernText(String text) {
		concernText.setText(text);
	}

	@Override
	public void showTitleBar() {
		titleView.setBackgroundColor(0xff171717);
		nameView.setVisibility(View.VISIBLE);
	}

	@Override
	public void hideTitleBar() {
		// The background becomes fully transparent, and INVISIBLE keeps the name's layout space so
		// the bar does not resize.
		titleView.setBackgroundColor(0x00);
		nameView.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onClick(View v) {
		// Both buttons share this listener and are told apart by identity; with no listener set, a
		// click does nothing.
		if (v == backButton) {
			if (listener != null) {
				listener.onBackClick();
			}
		} else if (v == concernLayout) {
			if (listener != null) {
				// The text turns into a spinner only when the listener returns true, and stays
				// that way until showConcernText is called.
				if (listener.onConcernClick()) {
					concernText.setVisibility(View.INVISIBLE);
					concernProgress.setVisibility(View.VISIBLE);
				}
			}
		}
	}

}
