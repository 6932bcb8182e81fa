/*
 * Handles a tap in the share dialog built by VideoListFragment.canDownload. The tapped index picks
 * a BaseFragment.ShareOption from the same list the dialog items were built from, and that
 * option's target decides which share routine runs for the stored video. SHARE_TO_FEITION,
 * SHARE_TO_PRINOFEN_BESIDE and the two WeChat targets go through the account manager's ShareLogic,
 * Weibo goes through its Sina share logic, and the QQ targets go through helpers on the fragment.
 */
package cn.com.prinofen.mvclip.activity.fragment;

import android.content.DialogInterface;

import cn.com.prinofen.mvclip.common.AppContext;
import cn.com.prinofen.mvclip.protocol.models.Video;

import java.util.List;

final class ShareTargetClickListener implements DialogInterface.OnClickListener {
	final VideoListFragment fragment;
	final List options;
	final Video video;

	ShareTargetClickListener(VideoListFragment fragment,
			List options, Video video) {
		this.fragment = fragment;
		this.options = options;
		this.video = video;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// An index past the end of the list or a null entry is ignored, and no share starts.
		if (which < this.options.size()) {
			if (this.options.get(which) == null) {
				return;
			}
			VideoListFragment.ShareTarget target = ((BaseFragment.ShareOption) this.options
					.get(which)).getTarget();
			if (target == VideoListFragment.ShareTarget.SHARE_TO_FEITION) {
				AppContext
						.getInstance()
						.getAccountManager()
						.getShareLogic()
						.shareToOtherApps(this.video);
			} else if (target == VideoListFragment.ShareTarget.SHARE_TO_PRINOFEN_BESIDE) {
				AppContext
						.getInstance()
						.getAccountManager()
						.getShareLogic()
						.shareViaSystem(this.video);
			} else if (target == VideoListFragment.ShareTarget.SHARE_TO_WEIXIN) {
				// Only the two WeChat targets and Weibo record a tracking event on the fragment
				// before sharing.
				this.fragment.trackEvent(500100037);
				// shareWebpageToWeChat gets false for SHARE_TO_WEIXIN and true for
				// SHARE_TO_WEIXIN_CIRCLE; everything else passed is the same.
				AppContext.getInstance().getAccountManager().getShareLogic()
						.shareWebpageToWeChat(false, this.video);
			} else if (target == VideoListFragment.ShareTarget.SHARE_TO_WEIXIN_CIRCLE) {
				this.fragment.trackEvent(500100036);
				AppContext.getInstance().getAccountManager().getShareLogic()
						.shareWebpageToWeChat(true, this.video);
			} else if (target == VideoListFragment.ShareTarget.SHARE_TO_WEIBO) {
				this.fragment.trackEvent(500100038);
				// Weibo sharing needs the fragment's activity, so it is skipped when baseActivity
				// is null, although the tracking event above has already been recorded.
				if (this.fragment.baseActivity != null) {
					AppContext
							.getInstance()
							.getAccountManager()
							.getSinaShareLogic()
							.shareToWeibo(this.fragment.baseActivity,
									this.video);
				}
			} else if (target == VideoListFragment.ShareTarget.SHARE_TO_QQ) {
				this.fragment.shareToQQ(this.video);
			} else if (target == VideoListFragment.ShareTarget.SHARE_TO_QQ_ZONE) {
				this.fragment.shareToQZone(this.video);
			}
		}
	}
}
