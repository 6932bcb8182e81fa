/*
 * Builds a share chooser once, in the constructor, listing the targets whose apps are installed
 * plus the ones that are always offered. One list of share items supplies both the icons and
 * labels given to the dialog builder and the mapping from a tapped index back to a share type,
 * which keeps the two in step. show stores the video and opens the prebuilt dialog. A tap then
 * sends that video to the share logic for the chosen target. Install state is read only when the
 * dialog is constructed, so a dialog kept around does not notice apps installed or removed later.
 */
package cn.com.prinofen.mvclip.control;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;

import cn.com.prinofen.mvclip.R;
import cn.com.prinofen.mvclip.common.AppContext;
import cn.com.prinofen.mvclip.logic.PrinofenLogic;
import cn.com.prinofen.mvclip.protocol.models.Video;

import java.util.ArrayList;
import java.util.List;

public final class ShareDialog {

	private Activity activity;
	private Dialog dialog = null;
	private OnShareListener shareListener;
	/**
	 * Set by show before the dialog opens. The click handler reads it at tap time, so it shares
	 * the most recent video passed to show.
	 */
	private Video video;
	
	public ShareDialog(Activity activity) {
		super();
		this.activity = activity;
		
		boolean isInstalledPrinofen = PrinofenLogic.isPrinofenAvailable();
		boolean isInstalledWeixin = AppContext.getInstance().getAccountManager().getShareLogic().isWeixinInstalled();
		List<ShareItem> shareItems = new ArrayList<ShareItem>();
		// Prinofen and Weixin items come in pairs, and only when the app is installed. Weibo, QQ and
		// QZone are always added.
		if(isInstalledPrinofen) {
			shareItems.add(new ShareItem(ShareType.SHARE_TO_FEITION, R.drawable.btn_share_prinofen, activity.getResources().getString(R.string.share_to_feition)));
			shareItems.add(new ShareItem(ShareType.SHARE_TO_PRINOFEN_BESIDE, R.drawable.btn_share_fetionbeside, activity.getResources().getString(R.string.share_to_feitionbeside)));
		}
		if(isInstalledWeixin) {
			shareItems.add(new ShareItem(ShareType.SHARE_TO_WEIXIN, R.drawable.btn_share_weixin, activity.getResources().getString(R.string.share_to_weixin)));
			shareItems.add(new ShareItem(ShareType.SHARE_TO_WEIXIN_CIRCLE, R.drawable.btn_share_friendspace, activity.getResources().getString(R.string.share_to_friendspace)));
		}
		shareItems.add(new ShareItem(ShareType.SHARE_TO_WEIBO, R.drawable.btn_share_weibo, activity.getResources().getString(R.string.share_to_weibo)));
		shareItems.add(new ShareItem(ShareType.SHARE_TO_QQ, R.drawable.share_to_qq, activity.getResources().getString(R.string.share_to_QQ)));
		shareItems.add(new ShareItem(ShareType.SHARE_TO_QQ_ZONE, R.drawable.share_to_qzone, activity.getResources().getString(R.string.share_to_QZone)));
	
		HundredAlertDialog.Builder builder = new HundredAlertDialog.Builder(activity);
		builder.setCancelable();
		// icons and labels are built from shareItems in the same order, so which indexes straight
		// into it. With Prinofen missing and Weixin installed, 0 is Weixin and 4 is QZone.
		int[] icons = new int[shareItems.size()];
		CharSequence[] labels = new CharSequence[shareItems.size()];
		for (int i = 0; i < shareItems.size(); i++) {
			ShareItem item = shareItems.get(i);
			icons[i] = item.getIconRes();
			labels[i] = item.getLabel();
		}
		
		builder.setItemsWithIcons(icons, labels, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Checks the tapped index against the list size. With neither optional app
				// installed the list has three entries, indexes 0 to 2.
				if (which < shareItems.size() && shareItems.get(which) != null) {
					ShareType type = shareItems.get(which).getType();
					// Each type maps to one call. The two Weixin types share one method and differ
					// only in the flag, which is true for the circle.
					if(type == ShareType.SHARE_TO_FEITION) {
						AppContext.getInstance().getAccountManager().getShareLogic().shareToPrinofen(video);
					}  else if (type == ShareType.SHARE_TO_PRINOFEN_BESIDE){
						AppContext.getInstance().getAccountManager().getShareLogic().shareToPrinofenBeside(video);
					}else if(type == ShareType.SHARE_TO_WEIXIN){
						AppContext.getInstance().getAccountManager().getShareLogic().shareToWeixin(false, video);
					} else if(type == ShareType.SHARE_TO_WEIXIN_CIRCLE) {
						AppContext.getInstance().getAccountManager().getShareLogic().shareToWeixin(true, video);
					} else if (type == ShareType.SHARE_TO_WEIBO) {
						// The Weibo path is the only one that checks activity for null.
						if (activity != null) {
							AppContext.getInstance().getAccountManager().getSinaShareLogic().shareVideo(activity, video);
						}
					} else if (type == ShareType.SHARE_TO_QQ) {
						AppContext.getInstance().getAccountManager().getShareLogic().shareToQq(video, activity);
					} else if (type == ShareType.SHARE_TO_QQ_ZONE) {
						shareToQzone();
					}
					if(shareListener != null) {
						OnShareListener listener = shareListener;
					}
				}
				
			}
		});
		
		builder.setTitle(R.string.alert_dialog_share_title);
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
			}
		});
		
		// The dialog is created once and reused by every show call, so its items stay fixed after
		// construction.
		dialog = builder.create();
		// Tapping outside the dialog cancels it.
		dialog.setCanceledOnTouchOutside(true);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				if(shareListener != null) {
					OnShareListener listener = shareListener;
				}
			}
		});
	}
	
	/**
	 * Protected hook for the QZone target. It passes the stored video and the activity.
	 */
	protected void shareToQzone() {
		AppContext.getInstance().getAccountManager().getShareLogic().shareToQzone(video, activity);
	}

	public void setShareListener(OnShareListener shareListener) {
		this.shareListener = shareListener;
	}
	
	/**
	 * A null video is ignored and the dialog stays closed, so the dialog opens only once a video
	 * is in place.
	 */
	public void show(Video v) {
		if (v != null){
			this.video = v;
			dialog.show();
		}
	}	
	
	/**
	 * Declaration order is not display order. The constructor decides which types appear and in
	 * what order.
	 */
	public enum ShareType{
		SHARE_TO_FEITION, SHARE_TO_PRINOFEN_BESIDE, SHARE_TO_WEIXIN, SHARE_TO_WEIXIN_CIRCLE, SHARE_TO_WEIBO, SHARE_TO_QQ, SHARE_TO_QQ_ZONE;
	}
	
	/**
	 * Pairs a share type with its icon resource and label, one per row shown in the dialog.
	 */
	private final class ShareItem {
		private ShareType type;
		private String label;
		private int iconRes;
		
		public ShareItem(ShareType type, int iconRes, String label) {
			this.type = type;
			this.iconRes = iconRes;
			this.label = label;
		}

		public ShareType getType() {
			return type;
		}
		
		public int getIconRes() {
			return iconRes;
		}
	
		public String getLabel() {
			return label;
		}
	}
	
	public static interface OnShareListener {
	}
}
