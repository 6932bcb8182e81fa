/*
 * Cancel listener for the share dialog from VideoListFragment.canDownload; it keeps the fragment
 * and does nothing on cancel.
 */
package cn.com.prinofen.mvclip.activity.fragment;

import android.content.DialogInterface;

final class ShareCancelListener implements DialogInterface.OnCancelListener {
	final VideoListFragment fragment;

	ShareCancelListener(VideoListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
	}
}
