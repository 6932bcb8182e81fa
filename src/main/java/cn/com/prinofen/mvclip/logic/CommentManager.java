/*
 * Runs comment and video requests through one shared instance and reports each request's progress
 * through updateStatus as a type code, a state (1 running, 2 success, 3 failure) and a data
 * object. Most public methods return the request id, or 0 when nothing was submitted. Deleting
 * comments, loading video details and deleting videos each run one at a time, by checking the
 * inherited status first. Comment pages are deduplicated by video and sequence, and publishing is
 * serialized through an unbounded queue that each finished publish drains. init must run before
 * use, since it sets the API, the context and the user manager.
 */
package cn.com.prinofen.mvclip.logic;

import android.text.TextUtils;

import cn.com.prinofen.mvclip.common.AppContext;
import cn.com.prinofen.mvclip.common.BaseTask;
import cn.com.prinofen.mvclip.common.Cancellable;
import cn.com.prinofen.mvclip.control.ToastUtil;
import cn.com.prinofen.mvclip.protocol.MvClipApi;
import cn.com.prinofen.mvclip.protocol.models.Comment;
import cn.com.prinofen.mvclip.protocol.models.FailStatusWrap;

import com.renrelor.model.Resource;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.BlockingQueue;

public final class CommentManager extends AbsRequestHandler {
	/**
	 * Carries one comment to publish. comment is built at once from the arguments and the current
	 * user, requestId is set when publish submits it, and result holds the server's comment after
	 * success.
	 */
	public final class PendingComment {
		Comment comment;
		int requestId;
		Comment result;
		Cancellable callback;

		/**
		 * 待发布的评论。
		 * 
		 * @param videoId
		 * @param replyTo
		 * @param replyToName
		 * @param comment
		 * @param callback
		 */
		PendingComment(String videoId, String replyTo, String replyToName,
				String comment, Cancellable callback) {
			super();
			// Reads userManager from the enclosing manager, so init must have run. A user must be
			// loaded, because the portrait lookup below calls getUrl on what getPortraitResource
			// returns, and that is null when no user is held.
			this.comment = new Comment();
			this.comment.setVideoId(videoId);
			// A reply target is set only for a non-empty replyTo. That value must be decimal
			// integer text, or parseInt throws NumberFormatException.
			if (!TextUtils.isEmpty(replyTo)) {
				this.comment.setReplyToUserId(Integer.parseInt(replyTo));
				this.comment.setReplyToUserName(replyToName);
			}
			this.comment.setComment(comment);
			// The current time in milliseconds is used as the comment id and copied into
			// publishTime, so both fields hold the same value.
			this.comment.setCommentId(System.currentTimeMillis());
			this.comment.setPublishTime(this.comment.getCommentId());
			this.comment.setCommenterUserId(userManager.getUserId());
			this.comment.setCommenterUserName(userManager.getUserName());
			this.comment.setCommenterUserPortrait(userManager
					.getPortraitResource().getUrl());
			this.callback = callback;
		}

		public String getVideoId() {
			return comment.getVideoId();
		}

		public Comment getComment() {
			return comment;
		}

		public Comment getResult() {
			return result;
		}

	}

	/**
	 * The single shared instance, created on the first getInstance call.
	 */
	private static CommentManager instance;
	private MvClipApi api;
	private AppContext appContext;
	/**
	 * Holds the waiting comments without a size limit, so add never fails.
	 */
	private BlockingQueue<PendingComment> pendingQueue = new LinkedBlockingQueue<PendingComment>();
	/**
	 * Maps a "videoId:lastSequence" key to the id of its running comment-page request. The entry
	 * is removed when that request ends. The synchronized wrapper makes each single map call
	 * atomic.
	 */
	private Map<String, Integer> pendingKeys = Collections
			.synchronizedMap(new HashMap<String, Integer>());

	private UserManager userManager;

	private CommentManager() {
	}

	@Override
	protected void init(AppContext appContext) {
		this.appContext = appContext;
		api = appContext.getProtocolManager();
		userManager = UserManager.getInstance();
	}

	@Override
	protected void onReset() {
		// Only the local bookkeeping is dropped. A request that was already submitted still calls
		// back, and its remove of a missing key does nothing.
		pendingKeys.clear();
		pendingQueue.clear();
	}

	/**
	 * Creates the instance on the first call. This method does not call init.
	 */
	public static CommentManager getInstance() {
		if (instance == null) {
			instance = new CommentManager();
		}
		return instance;
	}

	/**
	 * 获取任务执行状态（1 执行中，2 成功，3 失败）。类型2和10始终返回-1。
	 * 
	 * @param type
	 * @return byte
	 */
    @Override
    public byte getStatus(int type) {
        return (type != 2 && type != 10) ? super.getStatus(type) : (byte) -1;
    }

	/**
	 * 删除评论。
	 * 
	 * @param comment 被删除的评论
	 * @param callback 任务回调
	 */
	public int deleteComment(Comment comment, Cancellable callback) {
		// While another type 12 request is running, this returns 0 without submitting, so only one
		// delete runs at a time. The comment is the data for every state.
		int requestId = 0;
		if (super.getStatus(12) == 1) {
			return requestId;
		}
		requestId = api.deleteComment(comment.getCommentId(), new BaseTask(
				callback) {
			@Override
			public void onSuccess(int reqId, Object data) {
				updateStatus(reqId, (byte) 12, (byte) 2,
						comment);
			}

			@Override
			public void onError(int reqId, com.renrelor.error.ApiException error) {
				// The toast is skipped for a cancelled callback, but the failure state below is
				// reported in either case.
				if (!callback.isCancelled()) {
					if (error.getCode() == 207) {
						ToastUtil.postText(appContext, "视频已被删除");
					} else if (error.getCode() == 209) {
						ToastUtil.postText(appContext, "该视频已被作者设为隐私");
					}
				}
				updateStatus(reqId, (byte) 12, (byte) 3,
						comment);
			}
		});
		// An id of 0 means the API did not submit, so no running state is reported.
		if (requestId != 0) {
			updateStatus(requestId, (byte) 12, (byte) 1,
					comment);
		}

		return requestId;
	}

	/**
	 * 获取评论数据。
	 * 
	 * @param videoId
	 * @param lastSequence
	 * @param pageCounter
	 * @param callback
	 */
	public int requestComments(final String videoId, long lastSequence,
			int pageCounter, Cancellable callback) {
		// For videoId "v1" and lastSequence 20, the key is "v1:20".
		String key = new StringBuilder(videoId).append(':').append(lastSequence).toString();
		int requestId = 0;
		// A request already running for the same key is reused: its id is returned and nothing new
		// is sent. For example, two calls for "v1:20" share one request, while "v1:40" starts
		// another.
		if (pendingKeys.containsKey(key)) {
			requestId = pendingKeys.get(key);
		} else {
			final String k = key;
			requestId = api.getComments(videoId, lastSequence, pageCounter,
					new BaseTask(callback) {
						@Override
						public void onSuccess(int reqId, Object data) {
							com.renrelor.model.ModelMarker result = (com.renrelor.model.ModelMarker) data;
							// The key is removed before the status update, so an observer reacting
							// to it can request the same page again and get a fresh request.
							pendingKeys.remove(k);
							updateStatus(reqId, (byte) 10,
									(byte) 2, result);
						}

						@Override
						public void onError(int reqId, com.renrelor.error.ApiException error) {
							pendingKeys.remove(k);
							updateStatus(reqId, (byte) 10,
									(byte) 3, error);
						}
					});
			if (requestId != 0) {
				updateStatus(requestId, (byte) 10,
						(byte) 1, videoId);
				// The key is recorded only when the request was submitted, so a refused submit can
				// be retried at once.
				pendingKeys.put(k, requestId);
			}
		}

		return requestId;
	}

	/**
	 * 获取视频详情。
	 * 
	 * @param videoId 视频Id
	 * @param callback 任务回调
	 * @return requestId 任务id
	 */
	public int requestVideoDetail(final String videoId, Cancellable callback) {
		int requestId = 0;
		// Only one type 14 request runs at a time. A second call while one is running returns 0.
		if (super.getStatus(14) == 1) {
			return requestId;
		}
		requestId = api.getVideoDetail(videoId, new BaseTask(callback) {
			@Override
			public void onSuccess(int reqId, Object data) {
				com.renrelor.model.ModelMarker result = (com.renrelor.model.ModelMarker) data;
				updateStatus(reqId, (byte) 14, (byte) 2,
						result);
			}

			@Override
			public void onError(int reqId, com.renrelor.error.ApiException error) {
				// The failure data wraps the error code and the videoId, so observers can tell
				// which video failed and why. The status info is left empty.
				FailStatusWrap wrap = new FailStatusWrap();
				wrap.setStatusCode(error.getCode());
				wrap.setStatusInfo("");
				wrap.setData(videoId);
				updateStatus(reqId, (byte) 14, (byte) 3, wrap);

				// The toast comes after the failure state and only for a callback that is not
				// cancelled.
				if (!callback.isCancelled()) {
					if (error.getCode() == 207) {
						ToastUtil.postText(appContext, "视频已被删除");
					} else if (error.getCode() == 209) {
						ToastUtil.postText(appContext, "该视频已被作者设为隐私");
					}
				}
			}
		});
		if (requestId != 0) {
			updateStatus(requestId, (byte) 14, (byte) 1,
					videoId);
		}

		return requestId;
	}

	/**
	 * 删除视频。
	 * 
	 * @param videoId 视频ID
	 * @param projectId 项目ID，随结果一起通知
	 */
	public int deleteVideo(String videoId, String projectId) {
		// Only one type-0 request runs at a time. projectId is not sent; it only travels in args to
		// observers, together with videoId.
		if (super.getStatus(0) == 1) {
			return 0;
		}
		final String[] args = new String[] { videoId, projectId };
		// Uses a bare ModelSigner instead of a BaseTask. There is no Cancellable here, and both
		// outcomes only report status.
		int requestId = api.deleteVideo(videoId, new com.renrelor.signing.ModelSigner() {
			@Override
			public void onSuccess(int reqId, Object data) {
				updateStatus(reqId, (byte) 0,
						(byte) 2, args);
			}

			@Override
			public void onError(int reqId, com.renrelor.error.ApiException error) {
				updateStatus(reqId, (byte) 0,
						(byte) 3, args);
			}
		});
		if (requestId != 0) {
			updateStatus(requestId, (byte) 0,
					(byte) 1, args);
		}

		return requestId;
	}

	/**
	 * 发表评论。
	 * 
	 * @param videoId
	 * @param replyTo
	 * @param replyToName
	 * @param comment
	 * @param callback
	 * 
	 * @return requestId 任务id，当任务未提交时任务为空，该id为0
	 */
	public int submitComment(String videoId, String replyTo, String replyToName,
			String comment, Cancellable callback) {
		// Returns 0 when the comment is queued. Observers later see its id on the pending object
		// once publish submits it.
		int requestId = 0;
		PendingComment pending = new PendingComment(videoId, replyTo,
				replyToName, comment, callback);

		if (super.getStatus(8) == 1 // 若有任务正在执行
				|| !pendingQueue.isEmpty()) { // 或者任务队列不为空，则排队等待
			pendingQueue.add(pending);
		} else { // 没有正在执行的任务并且任务队列为空，则执行评论任务发布
			requestId = publish(pending);
		}

		return requestId;
	}

	/**
	 * Submits one pending comment as a type 8 request, with the pending object as data for every
	 * state. Its callbacks are also the step that advances the queue.
	 */
	private int publish(final PendingComment pending) {
		int requestId = 0;
		// The reply target is sent as the decimal text of getReplyToUserId, even when the
		// constructor set no reply target.
		requestId = api.createComment(pending.comment.getVideoId(), String.valueOf(pending.comment.getReplyToUserId()),
				pending.comment.getComment(), new BaseTask(pending.callback) {
			@Override
			public void onSuccess(int reqId, Object data) {
				com.renrelor.model.ModelMarker result = (com.renrelor.model.ModelMarker) data;
				if (!pending.callback.isCancelled()) {
					ToastUtil.postText(appContext, "评论发布成功");
				}
				// The response is cast to Comment and kept on the pending object, where observers
				// read it through getResult.
				pending.result = (Comment) result;
				updateStatus(reqId, (byte) 8, (byte) 2,
						pending);
				// Drains the queue after each finished publish. The next comment is polled and
				// published. When publish returns 0, that comment is dropped with no status update
				// and the next one is tried, so a refused submit does not stall the queue. The
				// loop stops at the first submitted comment, whose own callback continues the
				// drain. For example, with B and C queued, B is sent now and C after B ends.
				while (!pendingQueue.isEmpty() && publish(pendingQueue.poll()) == 0) {
				}
			}

			@Override
			public void onError(int reqId, com.renrelor.error.ApiException error) {
				if (!pending.callback.isCancelled()) {
					if (error.getCode() == 207) {
						ToastUtil.postText(appContext, "视频已被删除");
					} else if (error.getCode() == 209) {
						ToastUtil.postText(appContext, "该视频已被作者设为隐私");
					} else {
						ToastUtil.postText(appContext, "评论发布失败");
					}
				}
				FailStatusWrap wrap = new FailStatusWrap();
				wrap.setData(error);

				// The failure state carries the pending object, not the error.
				updateStatus(reqId, (byte) 8, (byte) 3,
						pending);
				while (!pendingQueue.isEmpty() && publish(pendingQueue.poll()) == 0) {
				}
			}
		});
		if (requestId != 0) {
			// requestId is stored before the running state is reported, so observers can read it
			// from the pending object.
			pending.requestId = requestId;
			updateStatus(requestId, (byte) 8, (byte) 1,
					pending);
		}
		return requestId;
	}

	/**
	 * 点赞视频。
	 * 
	 * @param videoId 视频id
	 * @param projectId 项目id
	 * @param callback 任务回调
	 * 
	 * @return 任务ID
	 */
	public int praiseVideo(final String videoId, String projectId,
			Cancellable callback) {
		// Observers get the videoId and projectId for every state of this type-2 request.
		final String[] args = new String[] { videoId, projectId };
		// There is no busy check here, unlike deleteVideo, so several type 2 requests can run at
		// once.
		int requestId = api.praiseVideo(videoId, projectId, new BaseTask(
				callback) {
			@Override
			public void onSuccess(int reqId, Object data) {
				updateStatus(reqId, (byte) 2, (byte) 2, args);
			}

			@Override
			public void onError(int reqId, com.renrelor.error.ApiException error) {
				// Only code 207 shows a toast. Any other failure just reports state 3 with the
				// same args.
				if (error.getCode() == 207
						&& !callback.isCancelled()) {
					ToastUtil.postText(appContext, "视频已被删除");
				}
				updateStatus(reqId, (byte) 2, (byte) 3, args);
			}
		});
		if (requestId != 0) {
			updateStatus(requestId, (byte) 2, (byte) 1, args);
		}

		return requestId;
	}
	
	/**
	 * 取消点赞视频。
	 * 
	 * @param videoId 视频id
	 * @param projectId 项目id
	 * @param callback 任务回调
	 * 
	 * @return 任务ID
	 */
	public int cancelPraise(final String videoId, String projectId,
			Cancellable callback) {
		// Same flow as praiseVideo but under type 4, also without a busy check.
		final String[] args = new String[] { videoId, projectId };
		int requestId = api.cancelPraise(videoId, projectId, new BaseTask(
				callback) {
			@Override
			public void onSuccess(int reqId, Object data) {
				updateStatus(reqId, (byte) 4, (byte) 2,
						args);
			}

			@Override
			public void onError(int reqId, com.renrelor.error.ApiException error) {
				if (error.getCode() == 207
						&& !callback.isCancelled()) {
					ToastUtil.postText(appContext, "视频已被删除");
				}
				updateStatus(reqId, (byte) 4,
						(byte) 3, args);
			}
		});
		if (requestId != 0) {
			updateStatus(requestId, (byte) 4,
					(byte) 1, args);
		}

		return requestId;
	}
	
	/**
	 * 统计播放数据。若有播放记录则提交统计请求，成功后清空播放记录。
	 * 
	 * @return 任务ID；没有播放记录时返回-1。
	 */
	public int syncResources() {
		List<Resource> resources = AppContext.getInstance()
				.getVideoController().getPlayedResources();
		int requestId = 0;
		// A result of 0 means the upload was not submitted, which differs from the -1 returned for
		// an empty list.
		if (resources.size() > 0) {
			requestId = api.playCounter(resources, new com.renrelor.signing.ModelSigner() {
				@Override
				public void onSuccess(int reqId, Object data) {
					updateStatus(reqId, (byte) 6, (byte) 2, null);
					// Played resources are cleared only after success, so a failed or refused
					// upload keeps them for the next call.
					AppContext.getInstance().getVideoController().clearPlayedResources();
				}

				@Override
				public void onError(int reqId, com.renrelor.error.ApiException error) {
					updateStatus(reqId, (byte) 6, (byte) 3, null);
				}
			});
			if (requestId != 0) {
				updateStatus(requestId, (byte) 6, (byte) 1, null);
			}
		} else { // 没有播放记录
			requestId = -1;
		}

		return requestId;
	}
	
	
}
