/*
 * Shares videos to WeChat, QQ, QZone and two PrinofenLogic targets, then reports each successful
 * share to the server through registerRequest with a numeric channel code. init must run first,
 * because every instance method relies on the context, protocol API, WeChat API and Tencent
 * instance it sets. QQ and QZone shares report from the IUiListener completion, posted onto
 * handler. WeChat shares store a ShareRecord in lastShare and report only when onResp later sees
 * ERR_OK, which arrives through handleIntent. WeChat login uses the same API and forwards auth
 * traffic to the handler saved by loginWeChat.
 */
package cn.com.prinofen.mvclip.logic;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import cn.com.prinofen.mvclip.R;
import cn.com.prinofen.mvclip.common.AppContext;
import cn.com.prinofen.mvclip.control.ToastUtil;
import cn.com.prinofen.mvclip.db.dao.LocalVideo;
import cn.com.prinofen.mvclip.image.ImageLoaderHelper;
import cn.com.prinofen.mvclip.protocol.MvClipApi;
import cn.com.prinofen.mvclip.protocol.models.Video;
import cn.com.prinofen.mvclip.util.CommonUtil;

import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXFileObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 分享逻辑
 */
public final class ShareLogic extends AbsRequestHandler implements IWXAPIEventHandler {
	private static final String WECHAT_APP_ID = "YOUR_WECHAT_APP_ID";
	private final String tag = "ShareLogic";
	private static final String QQ_APP_ID = "YOUR_QQ_APP_ID";
	private static final String SHARE_APPNAME = "示例应用";

	private ActionManager trackLogic;
	private MvClipApi userSession;
	private IWXAPI wxApi;
	private IWXAPIEventHandler eventHandler;
	private Tencent tencent;
	AppContext context;

	/**
	 * Holds the result of the most recent checkWeChatReady call; nothing else in this class writes
	 * it.
	 */
	boolean wxAvailable;

	/**
	 * The WeChat share waiting for its response. Each WeChat share method overwrites it before
	 * sending, so only the latest share can be reported by onResp.
	 */
	private ShareRecord lastShare;

	/**
	 * Passed as the result listener to every createShare request made in this class.
	 */
	com.renrelor.signing.ModelSigner<com.renrelor.model.ModelMarker> callback = new com.renrelor.signing.ModelSigner() {

		@Override
		public final void onError(int requestCode, com.renrelor.error.ApiException ex) {
		}

		@Override
		public final void onSuccess(int requestCode, Object returnObject) {
		}
	};

	/**
	 * 获取指定视频的分享内容
	 */
	public static String getShareDescription(Video vi) {
		// Picks one of three texts. Without a user id it uses the generic resource string. With a
		// project name, "Trip" and "fun" become "[Trip] fun". Without a project name and with an
		// empty description, it uses the own-video string if the current login matches the owner,
		// else the generic string.
		String result;
		if (TextUtils.isEmpty(vi.getUserId())) {
			result = AppContext.getInstance().getResources()
					.getString(R.string.send_to_friends_video_description);
		} else {
			StringBuilder sb = new StringBuilder();
			if (!TextUtils.isEmpty(vi.getProjectName())) {
				sb.append("[").append(vi.getProjectName()).append("] ").append(vi.getDescription());
			} else {
				if (TextUtils.isEmpty(vi.getDescription())) {
					// Returns directly, so a resource string is never trimmed.
					return AppContext.getInstance().isLoggedInAs(vi.getUserId()) ? AppContext.getInstance().getResources().getString(R.string.send_to_friends_self_video_description) : AppContext.getInstance().getResources().getString(R.string.send_to_friends_video_description);
				} else {
					sb.append(vi.getDescription());
				}
			}
			// Trimming removes leading or trailing spaces from the description, for example when
			// only the description was appended.
			result = sb.toString().trim();
		}

		return result;
	}

	public static void markShared(LocalVideo lVideo, int channel) {
		// Sets the bit for the channel. The shift binds tighter than the OR, so channel 2 on a
		// flag of 1 gives 1 | 4 = 5. isShared tests the result with > 0, so only channels 0 to 30
		// read back as shared, since 1 << 31 is negative.
		int flag = lVideo.getShareflag() | 1 << channel;
		lVideo.setShareflag(flag);
		// Hands the new flag to SinaShareLogic as a pending share. It uses a Video rebuilt from
		// the local record, with the local video path standing in the video id field.
		SinaShareLogic sl = AppContext.getInstance().getAccountManager().getSinaShareLogic();
		Video vi = new Video();
		vi.setUserId(String.valueOf(lVideo.getUid()));
		vi.setProjectId(String.valueOf(lVideo.getProjectid()));
		vi.setVideoId(lVideo.getVideopath());
		sl.setPendingShare(new ShareRecord(flag, vi));
	}

	public static boolean isShared(LocalVideo lVideo, int channel) {
		// True only when the channel's bit is set in the stored flag. For example, flag 5 gives
		// true for channels 0 and 2.
		return (lVideo.getShareflag() & 1 << channel) > 0;
	}

	public static final String getShareUrl(Video video) {
		// A null video yields an empty string. The last argument is true when the video has no
		// user id, the same test used for every share URL in this class.
		return null != video ? CommonUtil.buildShareUrl(
				video.getProjectId(),
				video.getVideoId(),
				1002,
				TextUtils.isEmpty(video.getUserId())) : "";
	}

	@Override
	public final byte getStatus(int code) {
		// Maps code 0 to status -1 and leaves every other code to the superclass.
		return code == 0 ? (byte) -1 : super.getStatus(code);
	}

	@Override
	protected final void init(AppContext context) {
		this.context = context;
		// Order matters. context and userSession must be set before any share or report call, and
		// the WeChat API is registered under the app id before any request is sent.
		userSession = context.getProtocolManager();

		// 初始化 微信分享接口
		wxApi = WXAPIFactory.createWXAPI(this.context, WECHAT_APP_ID);
		wxApi.registerApp(WECHAT_APP_ID);
		// 初始化 QQ分享接口
		tencent = Tencent.createInstance(QQ_APP_ID, context);
	}

	/*
	 * 通用分享接口
	 */

	public final void shareVideo(int code, Video vi) {
		// Sends the server report for a completed share. The same code is passed to createShare
		// and stored in the ShareRecord handed to registerRequest, so the request and its record
		// stay paired.
		registerRequest(userSession.createShare(vi.getUserId(), vi.getProjectId(), vi.getVideoId(), code, callback), (byte) 0, (byte) 2, new ShareRecord(code, vi));
	}

	/**
	 * QQ分享接口
	 */

	public final void shareToQQ(final Video video, Activity act) {
		// Builds the Tencent share bundle. The title uses the uploader's name, the summary comes
		// from getShareDescription, and the target URL carries channel code 1006.
		Bundle params = new Bundle();
		params.putInt("req_type", 1);
		params.putString("title", video.getUserName() + "的视频");
		params.putString("summary", getShareDescription(video));
		params.putString("targetUrl", null != video ? CommonUtil.buildShareUrl(
				video.getProjectId(),
				video.getVideoId(),
				1006,
				TextUtils.isEmpty(video.getUserId())) : "");
		params.putString("imageUrl",
				"" + video.getUrl_thumb());
		params.putString("appName", SHARE_APPNAME);
		// onComplete posts to handler so that shareVideo(1006) runs on the handler's thread rather
		// than in the SDK callback. Only error code -6 shows a toast. Other errors and a cancel
		// end without any message or report.
		tencent.shareToQQ(act, params, new IUiListener() {
			@Override
			public void onComplete(Object response) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						shareVideo(1006, video);
					}
				});
			}

			@Override
			public void onError(UiError e) {
				if (e.errorCode == -6) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							ToastUtil.showResource(context,
									R.string.send_to_friends_QQ_unknown_error);
						}
					});
				}
			}

			@Override
			public void onCancel() {
			}
		});
	}

	/**
	 * 以默认标题分享到QQ
	 */
	public final void shareToQQWithDefaultTitle(final Video video, Activity act) {
		// Same flow as shareToQQ, including the 1006 report, except that the title comes from a
		// resource string instead of the uploader's name.
		Bundle params = new Bundle();
		params.putInt("req_type", 1);
		params.putString("title", context.getResources().getString(R.string.send_to_friends_video_title));
		params.putString("summary", getShareDescription(video));
		params.putString("targetUrl", null != video ? CommonUtil.buildShareUrl(
				video.getProjectId(),
				video.getVideoId(),
				1006,
				TextUtils.isEmpty(video.getUserId())) : "");
		params.putString("imageUrl",
				"" + video.getUrl_thumb());
		params.putString("appName", SHARE_APPNAME);
		tencent.shareToQQ(act, params, new IUiListener() {
			@Override
			public void onComplete(Object response) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						shareVideo(1006, video);
					}
				});
			}

			@Override
			public void onError(UiError e) {
				if (e.errorCode == -6) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							ToastUtil.showResource(context,
									R.string.send_to_friends_QQ_unknown_error);
						}
					});
				}
			}

			@Override
			public void onCancel() {
			}
		});
	}

	/**
	 * 登录微信平台
	 */
	public final void loginWeChat(IWXAPIEventHandler eventHandler) {
		// The handler must be stored before the request goes out, because the auth result comes
		// back later through handleIntent and onResp, which forward it here.
		this.eventHandler = eventHandler;
		final SendAuth.Req req = new SendAuth.Req();
		req.scope = "snsapi_userinfo";
		req.state = "mvclip_login";
		// Returns at once. The login outcome is delivered asynchronously as a SendAuth.Resp.
		wxApi.sendReq(req);
	}

	/**
	 *
	 * 检查应用是否安装
	 */

	public final boolean isAppInstalled(String uri) {
		// Collects every installed package name and then does an exact match on the given name. A
		// null package list leaves the name list empty and gives false.
		PackageManager pm = context.getPackageManager();
		boolean installed;
		List<PackageInfo> pinfo;
		pinfo = pm.getInstalledPackages(0);
		List<String> pName = new ArrayList<String>();
		if (pinfo != null) {
			for (int i = 0; i < pinfo.size(); i++) {
				String pn = pinfo.get(i).packageName;
				pName.add(pn);
			}
		}

		if (pName.contains(uri)) {
			installed = true;
		} else {
			installed = false;
		}

		return installed;
	}

	/**
	 * 检查微信是否安装且支持当前API
	 */
	public final boolean checkWeChatReady() {
		// Needs both an installed WeChat and support for the SDK's API. A phone with an outdated
		// WeChat therefore counts as not ready.
		wxAvailable = wxApi.isWXAppInstalled() && wxApi.isWXAppSupportAPI();
		return wxAvailable;
	}

	/**
	 * 分享网页消息给微信好友或朋友圈
	 */
	public final boolean shareWebpageToWeChat(boolean isTimeLine, Video shareVideo) {
		// 553779201 为支持朋友圈的最低微信API版本
		if (isTimeLine && wxApi.getWXAppSupportAPI() < 553779201) {
			return false;
		} else {
			// lastShare is replaced even when the readiness check below fails and nothing is sent.
			// Code 1004 marks the timeline and 1003 a chat, matching the URL code below.
			lastShare = isTimeLine ? new ShareRecord(1004, shareVideo) :
					new ShareRecord(1003, shareVideo);
			if (checkWeChatReady()) {
				WXWebpageObject webpage = new WXWebpageObject();
				webpage.webpageUrl = null != shareVideo ? CommonUtil.buildShareUrl(shareVideo.getProjectId(),
						shareVideo.getVideoId(),
						isTimeLine ? 1004 : 1003,
						TextUtils.isEmpty(shareVideo.getUserId())) : "";
				WXMediaMessage msg = new WXMediaMessage(webpage);
				msg.title = shareVideo.getUserName() + "的视频";
				msg.description = getShareDescription(shareVideo);
				Bitmap bmp = null;
				// A thumbnail is used only if the image loader already has it in its disk cache.
				// It is then decoded synchronously at 160 by 160, and in every other case the
				// launcher icon is sent.
				if (shareVideo.getUrl_thumb() != null) {
					ImageLoaderHelper.getInstance(context);
					File f = ImageLoaderHelper.getImageLoader().getDiskCache().get(shareVideo.getUrl_thumb());

					if (f.exists()) {
						ImageLoaderHelper.getInstance(context);
						bmp = ImageLoaderHelper.getImageLoader().loadImageSync(ImageDownloader.Scheme.FILE.wrap(f.getAbsolutePath()), new ImageSize(160, 160));
					}
				}

				msg.setThumbImage(bmp == null ? BitmapFactory.decodeResource(context.getResources(),
						R.drawable.ic_launcher) : bmp);
				SendMessageToWX.Req req = new SendMessageToWX.Req();
				// The millisecond time gives each request a distinct transaction tag, and the
				// prefix shows the message type.
				req.transaction = "webpage" + System.currentTimeMillis();
				req.message = msg;
				req.scene = !isTimeLine ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;

				// True means the request was handed to WeChat. The server report waits for a
				// successful onResp that matches lastShare.
				return wxApi.sendReq(req);
			}

			return false;
		}
	}

	/**
	 * 以默认标题分享网页消息到微信朋友圈
	 */
	public final boolean shareToWeChatTimeline(Video shareVideo) {
		// 553779201 为支持朋友圈的最低微信API版本
		if (wxApi.getWXAppSupportAPI() >= 553779201) {
			// A fixed timeline variant of shareWebpageToWeChat with the resource title. It returns
			// false when the API is too old or WeChat is not ready.
			lastShare = new ShareRecord(1004, shareVideo);
			if (checkWeChatReady()) {
				WXWebpageObject webpage = new WXWebpageObject();
				webpage.webpageUrl = null != shareVideo ? CommonUtil.buildShareUrl(shareVideo.getProjectId(),
						shareVideo.getVideoId(),
						1004,
						TextUtils.isEmpty(shareVideo.getUserId())) : "";
				WXMediaMessage msg = new WXMediaMessage(webpage);
				msg.title = context.getResources().getString(R.string.send_to_friends_video_title);
				msg.description = getShareDescription(shareVideo);
				Bitmap bmp = null;
				if (shareVideo.getUrl_thumb() != null) {
					ImageLoaderHelper.getInstance(context);
					File f = ImageLoaderHelper.getImageLoader().getDiskCache().get(shareVideo.getUrl_thumb());

					if (f.exists()) {
						ImageLoaderHelper.getInstance(context);
						bmp = ImageLoaderHelper.getImageLoader().loadImageSync(ImageDownloader.Scheme.FILE.wrap(f.getAbsolutePath()), new ImageSize(160, 160));
					}
				}

				msg.setThumbImage(bmp == null ? BitmapFactory.decodeResource(context.getResources(),
						R.drawable.ic_launcher) : bmp);
				SendMessageToWX.Req req = new SendMessageToWX.Req();
				req.transaction = "webpage" + System.currentTimeMillis();
				req.message = msg;
				req.scene = SendMessageToWX.Req.WXSceneTimeline;

				return wxApi.sendReq(req);
			}
		}

		return false;
	}

	/**
	 * 分享文件到微信好友
	 */
	public final boolean shareFileToWeChat(String filePath, String thumbPath) {

		if (!TextUtils.isEmpty(filePath)) {
			// The record has no video, so the ERR_OK branch of onResp never reports a file share.
			// Setting it still replaces any earlier pending webpage share.
			lastShare = new ShareRecord(1003, null);
			if (checkWeChatReady()) {
				WXFileObject fileObj = new WXFileObject();
				fileObj.setFilePath(filePath);
				WXMediaMessage msg = new WXMediaMessage();
				msg.title = context.getResources().getString(R.string.send_to_friends_video_title);
				msg.description = context.getResources().getString(R.string.send_to_friends_video_description);
				msg.mediaObject = fileObj;
				Bitmap bmp = null;
				try {
					AppContext.getInstance().getResourceManager();
					// An ApiException from decoding leaves bmp null, so the launcher icon becomes
					// the thumbnail.
					bmp = com.renrelor.api.ResourceManager.decodeThumbnail(Uri.parse(thumbPath));
				} catch (com.renrelor.error.ApiException e1) {
					e1.printStackTrace();
				}

				msg.setThumbImage(bmp == null ? BitmapFactory.decodeResource(context.getResources(),
						R.drawable.ic_launcher) : bmp);
				SendMessageToWX.Req req = new SendMessageToWX.Req();
				req.transaction = "file" + System.currentTimeMillis();
				req.message = msg;
				req.scene = SendMessageToWX.Req.WXSceneSession;

				return wxApi.sendReq(req);
			}
		}

		return false;
	}

	/**
	 * QQ空间分享接口
	 */
	public final void shareToQZone(final Video video, Activity act) {
		// QZone takes imageUrl as a list, unlike the single string used for QQ, so the thumbnail
		// URL is wrapped in a one-element list.
		ArrayList<String> shareImageUrl = new ArrayList<String>();
		shareImageUrl.add(video.getUrl_thumb());
		Bundle params = new Bundle();
		params.putInt("req_type", 1);
		params.putString("title", video.getUserName() + "的视频");
		params.putString("summary",
				getShareDescription(video));
		params.putString("targetUrl",
				null != video ? CommonUtil.buildShareUrl(video.getProjectId(), video.getVideoId(), 1007,
						TextUtils.isEmpty(video.getUserId())) : "");
		params.putStringArrayList("imageUrl", shareImageUrl);
		params.putString("appName", SHARE_APPNAME);
		Log.i("info", "分享到QZone");
		// Same listener behaviour as the QQ share, but a completed share is reported with code
		// 1007.
		tencent.shareToQzone(act, params, new IUiListener() {
			@Override
			public void onComplete(Object response) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						shareVideo(1007, video);
					}
				});
			}

			@Override
			public void onError(UiError e) {
				if (e.errorCode == -6) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							ToastUtil.showResource(context,
									R.string.send_to_friends_QQ_unknown_error);
						}
					});
				}
			}

			@Override
			public void onCancel() {
			}
		});
	}

	/**
	 * 以默认标题分享到QQ空间
	 */
	public final void shareToQZoneWithDefaultTitle(final Video video, Activity act) {
		// Same as shareToQZone except for the resource title.
		ArrayList<String> shareImageUrl = new ArrayList<String>();
		shareImageUrl.add(video.getUrl_thumb());
		Bundle params = new Bundle();
		params.putInt("req_type", 1);
		params.putString("title", context.getResources().getString(R.string.send_to_friends_video_title));
		params.putString("summary",
				getShareDescription(video));
		params.putString("targetUrl",
				null != video ? CommonUtil.buildShareUrl(video.getProjectId(), video.getVideoId(), 1007,
						TextUtils.isEmpty(video.getUserId())) : "");
		params.putStringArrayList("imageUrl", shareImageUrl);
		params.putString("appName", SHARE_APPNAME);
		Log.i("info", "分享到QZone");
		tencent.shareToQzone(act, params, new IUiListener() {
			@Override
			public void onComplete(Object response) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						shareVideo(1007, video);
					}
				});
			}

			@Override
			public void onError(UiError e) {
				if (e.errorCode == -6) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							ToastUtil.showResource(context,
									R.string.send_to_friends_QQ_unknown_error);
						}
					});
				}
			}

			@Override
			public void onCancel() {
			}
		});
	}

	public final boolean shareToFriend(Video video) {
		// Fetches the ActionManager from the account manager once and reuses it on later calls.
		if (this.trackLogic == null) {
			this.trackLogic = AppContext.getInstance().getAccountManager().getActionManager();
		}
		// 记录用户行为统计
		ActionManager tracker = this.trackLogic;
		Log.d("UserTarckLogic--addTrack",
				new StringBuilder("fid:5001  tid:500100034").append("  value:1  type:1").toString());
		// Without a user id the generic title is used. Otherwise the share_content string is
		// formatted with the uploader's name.
		String title = TextUtils.isEmpty(video.getUserId())
				? this.context.getResources().getString(R.string.send_to_friends_video_title)
				: this.context.getResources().getString(R.string.share_content, video.getUserName());
		// The URL carries code 1001, the same code used for the report below.
		boolean shared = PrinofenLogic.shareToFriends(this.context, title, getShareDescription(video),
				null != video ? CommonUtil.buildShareUrl(video.getProjectId(), video.getVideoId(), 1001,
						TextUtils.isEmpty(video.getUserId())) : "", video.getUrl_thumb());
		// The server report is sent only when PrinofenLogic says the share went out.
		if (shared) {
			shareVideo(1001, video);
		}
		return shared;
	}

	public final boolean shareToCircle(Video video) {
		// Mirrors shareToFriend but sends through PrinofenLogic.shareToBeside and uses code 1005
		// for both the URL and the report.
		if (this.trackLogic == null) {
			this.trackLogic = AppContext.getInstance().getAccountManager().getActionManager();
		}
		// 记录用户行为统计
		ActionManager tracker = this.trackLogic;
		Log.d("UserTarckLogic--addTrack",
				new StringBuilder("fid:5001  tid:500100035").append("  value:1  type:1").toString());
		String title = TextUtils.isEmpty(video.getUserId())
				? this.context.getResources().getString(R.string.send_to_friends_video_title)
				: this.context.getResources().getString(R.string.share_content, video.getUserName());
		boolean shared = PrinofenLogic.shareToBeside(this.context, title, getShareDescription(video),
				null != video ? CommonUtil.buildShareUrl(video.getProjectId(), video.getVideoId(), 1005,
						TextUtils.isEmpty(video.getUserId())) : "", video.getUrl_thumb());
		if (shared) {
			shareVideo(1005, video);
		}
		return shared;
	}

	// Other names callers use for the shares above.
	public final boolean shareToPrinofen(Video video) {
		return shareToFriend(video);
	}

	public final boolean shareToOtherApps(Video video) {
		return shareToFriend(video);
	}

	public final boolean shareToPrinofenBeside(Video video) {
		return shareToCircle(video);
	}

	public final boolean shareViaSystem(Video video) {
		return shareToCircle(video);
	}

	public final boolean shareToWeixin(boolean isTimeLine, Video video) {
		return shareWebpageToWeChat(isTimeLine, video);
	}

	/**
	 * All four availability aliases call checkWeChatReady. So even isWeixinInstalled also requires
	 * API support and updates wxAvailable.
	 */
	public final boolean isWeChatAvailable() {
		return checkWeChatReady();
	}

	public final boolean isWeixinAvailable() {
		return checkWeChatReady();
	}

	public final boolean isAvailable() {
		return checkWeChatReady();
	}

	public final boolean isWeixinInstalled() {
		return checkWeChatReady();
	}

	public final void shareToQq(Video video, Activity act) {
		shareToQQ(video, act);
	}

	public final void shareToQzone(Video video, Activity act) {
		shareToQZone(video, act);
	}

	public final void shareToQQSimple(Video video, Activity act) {
		shareToQQWithDefaultTitle(video, act);
	}

	public final void shareToQZoneSimple(Video video, Activity act) {
		shareToQZoneWithDefaultTitle(video, act);
	}

	@Override
	protected final void onReset() {
	}

	/**
	 * 微信请求回调
	 */
	@Override
	public final void onReq(BaseReq req) {
		// Forwards to the login handler only if loginWeChat has stored one.
		Log.d("==============", "receive onReq, = " + req);
		if (eventHandler != null) {
			eventHandler.onReq(req);
		}
	}

	/**
	 * 微信回调：登录结果交给登录监听，分享成功后上报分享记录
	 */
	@Override
	public final void onResp(BaseResp resp) {
		// Auth responses always go to the login handler. Every other response is treated as the
		// result of the WeChat share in lastShare.
		if (resp instanceof SendAuth.Resp) {
			if (eventHandler != null) {
				eventHandler.onResp(resp);
			}
		} else {
			switch (resp.errCode) {
			case BaseResp.ErrCode.ERR_OK:
				// Reports only when the pending record has a video with a project id. Failed or
				// cancelled responses fall to default and send nothing.
				if (this.lastShare != null && this.lastShare.video != null && this.lastShare.video.getProjectId() != null) {
					ShareRecord record = this.lastShare;
					registerRequest(userSession.createShare(record.video.getUserId(), record.video.getProjectId(), record.video.getVideoId(), record.code, callback), (byte) 0, (byte) 2, record);
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 处理分享回调intent
	 *
	 * @param intent
	 */
	public final void handleIntent(Intent intent) {
		// wxApi is null until init runs, and intents arriving before then are ignored.
		if (wxApi != null)
			wxApi.handleIntent(intent, this);
	}

	/**
	 * Pairs a code with a video. The code is a channel code in the share methods and a bit mask of
	 * shared channels in markShared. The record travels with registerRequest or goes to
	 * SinaShareLogic as a pending share.
	 */
	public static final class ShareRecord {
		int code;
		Video video;

		ShareRecord(int code, Video video) {
			this.code = code;
			this.video = video;
		}

		public final Video getVideo() {
			return video;
		}
	}

}
