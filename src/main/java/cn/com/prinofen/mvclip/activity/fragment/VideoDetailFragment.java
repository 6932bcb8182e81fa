/*
 * Shows one video's detail page: a list header with the player, uploader info and follow button, a
 * paged comment list below it, and a comment input bar. onCreateView reads the video id, and
 * onViewCreated wires the views and sends two requests: the first comment page and the video
 * detail. Their results come back through onStatusChanged, matched by request sequence or video
 * id. ScrollListener starts or releases the player and loads more pages. CommentInputWatcher keeps
 * the draft and reply target across keyboard show and hide, which is detected by comparing the
 * edit box's screen Y with keyboardTopLimit as measured in onResume.
 */
package cn.com.prinofen.mvclip.activity.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.prinofen.mvclip.R;
import cn.com.prinofen.mvclip.activity.FeedBackActivity;
import cn.com.prinofen.mvclip.activity.LabelActivity;
import cn.com.prinofen.mvclip.activity.UserSpaceActivity;
import cn.com.prinofen.mvclip.adapter.CommentListAdapter;
import cn.com.prinofen.mvclip.common.AppContext;
import cn.com.prinofen.mvclip.common.ObserverRegistry;
import cn.com.prinofen.mvclip.control.HundredAlertDialog;
import cn.com.prinofen.mvclip.control.MessageDialog;
import cn.com.prinofen.mvclip.control.ShareDialog;
import cn.com.prinofen.mvclip.control.ToastUtil;
import cn.com.prinofen.mvclip.control.view.CommentListView;
import cn.com.prinofen.mvclip.control.view.CommonTitleView;
import cn.com.prinofen.mvclip.control.view.ConcernButton;
import cn.com.prinofen.mvclip.control.view.FooterLoadDataView;
import cn.com.prinofen.mvclip.control.view.LoadDataView;
import cn.com.prinofen.mvclip.control.view.PlayerDataSource;
import cn.com.prinofen.mvclip.control.view.VideoItemOptionsView;
import cn.com.prinofen.mvclip.control.view.VideoListCallback;
import cn.com.prinofen.mvclip.control.view.VideoPlayerView;
import cn.com.prinofen.mvclip.image.ImageLoaderHelper;
import cn.com.prinofen.mvclip.logic.CommentManager;
import cn.com.prinofen.mvclip.logic.UserManager;
import cn.com.prinofen.mvclip.protocol.models.Comment;
import cn.com.prinofen.mvclip.protocol.models.ConcerModel;
import cn.com.prinofen.mvclip.protocol.models.FailStatusWrap;
import cn.com.prinofen.mvclip.protocol.models.Video;
import cn.com.prinofen.mvclip.protocol.models.VideoLabel;
import cn.com.prinofen.mvclip.util.CommonUtil;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;

import java.util.Date;
import java.util.List;

/**
 * 单个视频的播放页面
 * 
 */
public final class VideoDetailFragment extends VideoPlaybackFragment implements
		View.OnClickListener, ShareDialog.OnShareListener, VideoListCallback, PlayerDataSource {

	/**
	 * Filters what is typed into the comment box: drops blank lines, caps the text at 140
	 * characters and enables the send button. It also remembers a draft per reply target while the
	 * keyboard opens and closes.
	 */
	final class CommentInputWatcher implements TextWatcher {
		private EditText inputView;

		// the comment to reply to; null when the video itself is the target
		private Comment replyTarget;
		// the comment to reply to, most recently replied, memorized even when
		// keyboard is closed
		private Comment lastReplyTarget;

		// input text temporarily kept
		private String draftText;

		/**
		 * Registers itself on the edit text, so every edit, including the programmatic setText
		 * calls below, runs through onTextChanged and afterTextChanged.
		 */
		CommentInputWatcher(EditText view) {
			inputView = view;
			inputView.addTextChangedListener(this);
		}

		/**
		 * Called when the keyboard appears. For a reply, the saved draft is restored only if the
		 * previous target has the same commenter user id; otherwise the box starts empty. Example:
		 * reply to A, type "hi", close the keyboard (clearInput saves "hi"), then tap A's comment
		 * again and "hi" returns; tap B's comment instead and the box is emptied. With no reply
		 * target, a leftover reply target and its draft are discarded, and a plain draft is
		 * restored.
		 */
		final void refreshHint() {
			if (replyTarget != null) {
				if (lastReplyTarget != null
						&& lastReplyTarget.getCommenterUserId().equals(
								replyTarget.getCommenterUserId())) {
					inputView.setText(draftText);
					inputView.setSelection(draftText.length());
				} else {
					inputView.setText("");
				}
				lastReplyTarget = replyTarget;

				String name = replyTarget.getCommenterUserName().trim();
				inputView.setHint("@" + name);
			} else {
				if (lastReplyTarget != null) {
					lastReplyTarget = null;
					draftText = "";
				} else {
					inputView.setText(draftText);
					inputView.setSelection(draftText.length());
				}
				inputView.setHint("发表评论");
			}
		}

		/**
		 * Only stores the target; it takes effect at the next refreshHint, which runs when the
		 * keyboard shows.
		 */
		final void setReplyTarget(Comment comment) {
			replyTarget = comment;
		}

		/**
		 * Called when the keyboard hides: saves the trimmed text as the draft and clears
		 * replyTarget, but keeps lastReplyTarget so refreshHint can compare commenters later.
		 */
		final void clearInput() {
			replyTarget = null;
			draftText = inputView.getText().toString().trim();
			inputView.setHint("发表评论");
			inputView.setText("");
		}

		/**
		 * Returns lastReplyTarget, not replyTarget, because clearInput has already nulled
		 * replyTarget by the time the keyboard closes.
		 */
		final Comment getReplyTarget() {
			return lastReplyTarget;
		}

		/**
		 * Returns the trimmed text, then resets the draft and both targets, so the next opening
		 * starts empty with the default hint. Callers must read getReplyTarget first.
		 */
		final String takeDraft() {
			String draft = inputView.getText().toString().trim();
			clearInput();
			draftText = "";
			lastReplyTarget = null;
			return draft;
		}

		@Override
		public final void beforeTextChanged(CharSequence s, int start,
				int count, int after) {

		}

		/**
		 * Only insertions (count > 0) are checked. A newline typed at position 0, or one that
		 * follows another newline, is removed and the method returns, since setText re-enters this
		 * watcher with the new text. Text of 140 characters or fewer passes unchanged. Longer text
		 * triggers a toast and is truncated.
		 */
		@Override
		public final void onTextChanged(CharSequence s, int start, int before,
				int count) {
			if (count > 0) {
				// 移除一行的空白
				if (start == 0) {
					if (s.charAt(0) == '\n') {
						inputView.setText(s.subSequence(1, s.length()));
						inputView.setSelection(s.length() - 1);
						return;
					}
				} else {
					char firstChar = s.charAt(start - 1);
					char secondChar = s.charAt(start);
					if (firstChar == '\n' && secondChar == '\n') {
						StringBuilder builder = new StringBuilder();
						builder.append(s, 0, start);
						builder.append(s, start + 1, s.length());
						inputView.setText(builder);
						inputView.setSelection(s.length() - 1);
						return;
					}
				}

				int length = s.length();
				if (length <= 140) {
					return;
				} else {
					ToastUtil.showText(baseActivity, "超出字数限制");
				}

				// 超出140字时截断新输入的内容
				if (length - count >= 140) {
					int overflow = (length - count) - 140;
					StringBuilder builder = new StringBuilder();
					builder.append(s, 0, start);
					if (start + count + overflow < length) {
						builder.append(s, start + count + overflow, length);
					}
					inputView.setText(builder);
					inputView.setSelection(start);
				} else {
					// Room for part of the insertion: only its first `taken` characters are kept.
					// Example: old 130, paste 20 at 30 gives length 150 and taken 10, so s[0,30) +
					// s[30,40) + s[50,150) is 140 characters with the cursor at 40.
					int taken = 140 - (length - count);
					StringBuilder builder = new StringBuilder();
					builder.append(s, 0, start);
					builder.append(s, start, start + taken).append(s,
							start + count, length);
					inputView.setText(builder);
					inputView.setSelection(taken + start);
				}
			}
		}

		@Override
		public final void afterTextChanged(Editable s) {
			Log.e("", "s=" + s.toString());
			// Whitespace-only text leaves the send button disabled. This also runs after the
			// programmatic setText in refreshHint and clearInput.
			boolean available = s.toString().trim().length() > 0;
			commentButton.setEnabled(available);
		}
	}

	/**
	 * Records positions from onScroll and acts on them when the scroll state changes.
	 */
	final class ScrollListener implements AbsListView.OnScrollListener {
		int firstVisibleItem = 0;
		int totalItemCount = 0;
		int lastVisibleItem = 0;

		ScrollListener() {

		}

		/**
		 * headerView是否位于列表的最顶端
		 * 
		 * @return true headerView一半以上高度处于可见范围，false
		 *         headerView下半部分处于不可见状态，或headerView不位于最顶端
		 */
		public final boolean isAtTop() {
			// The header is list item 0. The result is true only when it is first and more than
			// half its height is on screen. Example: height 400, top -150 gives 200 - 150 = 50 >
			// 0, so true; top -250 gives -50, so false.
			return (firstVisibleItem == 0 ? (headerView.getHeight() / 2 + headerView
					.getTop()) > 0 : false);
		}

		@Override
		public final void onScroll(AbsListView view, int firstVisible,
				int visibles, int total) {
			firstVisibleItem = firstVisible;
			totalItemCount = total;
			// One past the last visible index, so it equals totalItemCount only when the last row
			// (the footer) is on screen.
			lastVisibleItem = firstVisibleItem + visibles;
		}

		@Override
		public final void onScrollStateChanged(AbsListView view, int state) {
			// Touch scrolling returns early. Fling and idle both fall through to the paging check,
			// but only idle decides the player.
			switch (state) {
			case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				if (firstVisibleItem == 0
						&& (headerView.getHeight() / 2 + headerView.getTop()) >= 0) {
					registerPlayer();
				} else {
					releasePlayer();
				}
				break;
			default:
				return;
			}

			// 滚动到底自动加载数据
			if (hasMore && lastVisibleItem == totalItemCount) {
				// Asks for the page after the adapter's last comment id. The returned sequence is
				// matched against moreRequestId in onStatusChanged.
				moreRequestId = videoManager.requestComments(videoId,
						commentAdapter.getLastCommentId(), pageSize,
						VideoDetailFragment.this);
				// A non-zero id is treated as a sent request, and the loading footer is shown only
				// if it is not already loading.
				if (moreRequestId != 0
						&& !footerView.isLoading()) {
					footerView.showLoading();
				}
			}
		}
	}

	private VideoPlayerView headerPlayerView;
	private VideoItemOptionsView optionsView;

	private CommentListView commentList;

	private String videoId;
	private Video video;

	/**
	 * A page that comes back with exactly this many comments sets hasMore, which lets paging
	 * continue.
	 */
	private int pageSize = 6;
	private boolean hasMore = false;

	private View headerView;
	private FooterLoadDataView footerView;
	private CommentListAdapter commentAdapter;
	private CommentInputWatcher commentInput;

	private CommonTitleView titleView;
	private ImageView portraitView;
	private TextView userNameView;
	private TextView updateTimeView;
	private ConcernButton concernButton;
	private EditText commentEdit;
	private View commentButton;

	/**
	 * Screen Y threshold set in onResume. While the edit box sits above it, the keyboard is taken
	 * to be open.
	 */
	private int keyboardTopLimit = 0;

	private UserManager concernManager;
	private CommentManager videoManager;

	/**
	 * Sequence numbers of the first-page and next-page requests, used to tell their results apart
	 * in onStatusChanged.
	 */
	private int commentRequestId = 0;
	private int moreRequestId = 0;

	private ImageLoader imageLoader;
	private DisplayImageOptions portraitOptions;
	private DisplayImageOptions thumbOptions;

	private ShareDialog popupMenu;
	private LoadDataView loadView;
	private ScrollListener scrollListener;

	/**
	 * Single callback for every event from the two managers, dispatched by sender type, category
	 * and status. Results for other videos or other request sequences are ignored, so several
	 * pages can share the managers.
	 */
	@Override
	public final void onStatusChanged(ObserverRegistry sender, int sequence,
			byte category, byte status, Object detail) {
		super.onStatusChanged(sender, sequence, category, status, detail);

		if (sender instanceof UserManager) {
			// 关注状态
			if (category == 4) {
				if (status == 1) {
					if (video != null && video.getUserId().equals(detail)) {
						concernButton.setState(2);
					}
				} else if (status == 2) {
					int userId = ((ConcerModel) detail).getConcernedUid();
					if (video != null
							&& video.getUserId().equals(
									String.valueOf(userId))) {
						concernButton.setState(1);
					}
				} else if (status == 3) {
					if (video != null && video.getUserId().equals(detail)) {
						concernButton.setState(0);
					}
				}
			}

		} else if (sender instanceof CommentManager) {
			// 评论
			if (category == 8) {
				// Pending comments belong to the optimistic send in onClick. Status 1 inserts at
				// the top and scrolls to position 1, the first row after the header. Status 3
				// removes the comment and undoes the count added on send.
				CommentManager.PendingComment comment = (CommentManager.PendingComment) detail;
				if (video == null
						|| !comment.getVideoId().equals(video.getVideoId())) {
					return;
				}

				if (status == 1) {
					commentAdapter.prependComment(comment.getComment());
					commentList.smoothScrollToPosition(1);
				} else if (status == 2) {
					commentAdapter.updateComment(comment);
				} else if (status == 3) {
					commentAdapter.removeComment(comment.getComment());
					optionsView.addCommentCount(-1);
				}

			// 评论列表
			} else if (category == 10) {
				if (commentRequestId == sequence) {
					if (status == 2) {
						@SuppressWarnings("unchecked")
						List<Comment> comments = (List<Comment>) detail;
						// A full page means more may exist. Example: pageSize 6 and 6 returned
						// keeps paging; 4 returned shows the no-more footer, and 0 shows the empty
						// message.
						hasMore = comments.size() == pageSize;
						commentAdapter.setComments(comments);

						if (footerView != null && !hasMore) {
							if (comments.size() == 0) {
								footerView.showMessage("暂无评论");
							} else {
								footerView.showNoMoreData();
							}
						}
					} else if (status == 3) {
						if (footerView != null) {
							footerView.showMessage(detail.toString());
						}
					}
				} else if (moreRequestId == sequence) {
					if (status == 2) {
						@SuppressWarnings("unchecked")
						List<Comment> comments = (List<Comment>) detail;
						hasMore = comments.size() == pageSize;
						commentAdapter.appendComments(comments);

						if (footerView != null && !hasMore) {
							footerView.showNoMoreData();
						}
					} else if (status == 3) {
						if (footerView != null) {
							footerView.showMessage(detail.toString());
						}
					}
				}
			// 删除评论
			} else if (category == 12) {
				// Outcome of a deletion started from the adapter's deleteComment. Both branches
				// dismiss the loadingDialog shown there; only success removes the row and
				// decrements the count.
				Comment comment = (Comment) detail;
				if (status == 2) {
					if (video != null
							&& comment.getVideoId()
									.equals(video.getVideoId())) {
						commentAdapter.removeComment(comment);
						optionsView.addCommentCount(-1);
						loadingDialog.dismiss();
					}
				} else if (status == 3) {
					if (video != null
							&& comment.getVideoId()
									.equals(video.getVideoId())) {
						loadingDialog.dismiss();
					}
				}
			// 视频详情
			} else if (category == 14) {
				if (status == 2) {
					// This local shadows the field, hence the explicit this.video below. The
					// result is applied only when its id equals the requested videoId.
					Video video = (Video) detail;
					if (videoId != null && videoId.equals(video.getVideoId())) {
						this.video = video;

						// 设置播放对象
						headerPlayerView.setVideo(VideoDetailFragment.this.video);

						optionsView.bindVideo(
								VideoDetailFragment.this.video, false);

						userNameView.setText(this.video.getUserName());
						updateTimeView.setText(com.renrelor.util.DisplayUtils
								.formatRelativeTime(new Date(this.video
										.getCreateTime())));
						// The follow button shows state 1 if the viewer already follows the
						// uploader or is the uploader, and state 0 otherwise.
						if (this.video.getIsConcerned() != 0
								|| AppContext.getInstance().isLoggedInAs(
										this.video.getUserId())) {
							concernButton.setState(1);
						} else {
							concernButton.setState(0);
						}
						imageLoader.displayImage(this.video.getPortrait(),
								portraitView, portraitOptions);
						imageLoader.displayImage(this.video.getUrlThumbRes()
								.getUrl(), headerPlayerView.getThumbImage(), thumbOptions);

						// The player is registered only once the detail has arrived, so playback
						// has a bound video.
						registerPlayer();

						loadView.hideAll();
					}
				} else if (status == 3) {
					// The failure detail carries the requested id as its data. Codes 209 and 207
					// each get a fixed message; any other failure shows a no-network or a generic
					// error depending on the network type.
					FailStatusWrap wrap = (FailStatusWrap) detail;
					if (wrap.getData().equals(videoId)) {
						if (wrap.getStatusCode() == 209) {
							loadView.showEmptyIcon(R.drawable.search_no_data,
									"该视频已被用户设为隐私");
						} else if (wrap.getStatusCode() == 207) {
							loadView.showEmptyIcon(R.drawable.search_no_data,
									"视频已被删除");
						} else if (CommonUtil.getNetworkType(baseActivity) == -1) {
							loadView.showEmptyIcon(R.drawable.search_no_data,
									Html.fromHtml(baseActivity.getResources()
											.getString(R.string.error_no_net)));
						} else {
							loadView.showEmptyIcon(R.drawable.search_no_data,
									Html.fromHtml(baseActivity.getResources()
											.getString(R.string.error_get_data)));
						}
					}
				}
			// 删除视频
			} else if (category == 0) {
				if (status == 2) {
					// Detail is a String array with the video id at index 0. Success closes the
					// page; both outcomes dismiss the requestDialog shown by the delete
					// confirmation.
					String[] data = (String[]) detail;
					if (this.videoId.equals(data[0])) {
						requestDialog.dismiss();
						finishFragment();
					}
				} else if (status == 3) {
					String[] data = (String[]) detail;
					if (this.videoId.equals(data[0])) {
						requestDialog.dismiss();
					}
				}
			}
		}
	}

	@Override
	public final void onLabelClick(VideoLabel label) {
		// Opens the label screen with the label parcelled under "label"; a null label is ignored.
		if (label != null) {
			final Intent intent = new Intent(baseActivity, LabelActivity.class);
			final Bundle args = new Bundle();
			args.putParcelable("label", label);
			intent.putExtras(args);

			startActivity(intent);
		}
	}

	@Override
	protected final void onUserVisibleChanged(boolean visible) {
		super.onUserVisibleChanged(visible);

		// When hidden, playback is released and the keyboard closed. When shown again, the player
		// is registered only if the detail is loaded and the header is still mostly visible.
		if (!visible) {
			releasePlayer();
			InputMethodManager imm = (InputMethodManager) baseActivity
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(commentEdit.getWindowToken(), 0);

		} else {
			if (video != null && scrollListener.isAtTop()) {
				registerPlayer();
			}
		}
	}

	@Override
	public final boolean canPlay(Video video) {
		return false;
	}

	@Override
	public final boolean onVideoSelected(boolean star, Video video) {
		// star true praises and false cancels. Returns true only when a logged-in request was
		// sent; otherwise it hands runWhenAttached a null action and returns false.
		if (video == null) {
			return false;
		}

		if (listenerHub.isLoggedIn()) {
			// 收藏操作
			if (!star) {
				videoManager.cancelPraise(video.getVideoId(),
						video.getProjectId(), this);
			} else {
				videoManager.praiseVideo(video.getVideoId(),
						video.getProjectId(), this);
			}
			return true;
		} else {
			runWhenAttached(null);
		}

		return false;
	}

	@Override
	public final boolean canDownload(final Video video) {
		// Without a network it only shows a toast. Otherwise the share dialog opens for a non-null
		// video, and true is returned only then.
		if (!CommonUtil.isNetworkAvailable(baseActivity)) {
			ToastUtil.showResourceWithIcon(baseActivity,
					R.string.error_no_net_normal, R.drawable.internet_error);
			return false;
		} else {
			if (video != null) {
				popupMenu.show(video);
				return true;
			}
		}
		return false;
	}

	@Override
	public final void onVideoClick(final Video video) {
		if (video != null) {
			// When not logged in, the same dialog is wrapped in a Runnable for runWhenAttached
			// instead of being shown now.
			if (listenerHub.isLoggedIn()) {
				showOptionsDialog(video);
			} else {
				runWhenAttached(new Runnable() {

					@Override
					public void run() {
						showOptionsDialog(video);
					}

				});
			}
		}
	}

	/**
	 * The uploader gets a single delete item leading to a confirmation; anyone else gets a single
	 * report item that opens feedback with type 1 and the project and video ids.
	 */
	protected final void showOptionsDialog(final Video video) {
		String[] cancelConcernPopu = new String[] { getString(R.string.hundred_delete_video) };
		String[] cancel = new String[] { getString(R.string.hundred_report_video) };
		HundredAlertDialog.Builder builder = new HundredAlertDialog.Builder(
				baseActivity);
		builder.setCancelable();

		if (AppContext.getInstance().isLoggedInAs(video.getUserId())) {
			builder.setItems(cancelConcernPopu, new DialogInterface.OnClickListener() {

						@Override
						public final void onClick(DialogInterface dialog,
								int position) {
							switch (position) {

							case 0:
								// 真删
								final MessageDialog dialogs = new MessageDialog(baseActivity);
								dialogs.setTitle(R.string.alert_dialog_delete_video_title);
								dialogs.setContentText(R.string.hundred_delete_video_confirm);

								// The positive button carries the cancel label and only dismisses;
								// the negative one carries the confirm label and performs the
								// deletion.
								dialogs.setPositiveButton(R.string.hundred_delete_project_cancle,
										new View.OnClickListener() {

											@Override
											public void onClick(View v) {
												dialogs.dismiss();
											}
										});

								dialogs.setNegativeButton(R.string.hundred_delete_project_sure,
										new View.OnClickListener() {

											@Override
											public void onClick(View v) {
												videoManager.deleteVideo(video.getVideoId(),video.getProjectId());
												// Playback stops before the deletion result arrives,
												// and requestDialog is dismissed by the category 0
												// handler.
												releasePlayer();
												dialogs.dismiss();
												showDialog(requestDialog);
											}
										});

								showDialog(dialogs);
								break;

							case 1:
								dialog.dismiss();
								break;

							default:
								break;
							}
						}
					});
		} else {
			builder.setItems(cancel, new DialogInterface.OnClickListener() {

						@Override
						public final void onClick(DialogInterface dialog,
								int position) {
							switch (position) {

							case 0:
								final Intent intent = new Intent(baseActivity,
										FeedBackActivity.class);
								Bundle args = new Bundle();
								args.putInt("type", 1);
								args.putString("report_project_id", video.getProjectId());
								args.putString("report_video_id", video.getVideoId());
								intent.putExtras(args);
								startActivity(intent);
								break;

							case 1:
								dialog.dismiss();
								break;

							default:
								break;
							}
						}
					});

		}

		builder.setTitle(R.string.alert_dialog_title);
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public final void onCancel(DialogInterface dialog) {
			}
		});

		Dialog dialog = builder.create();
		// The dialog can be dismissed by touching outside it; the cancel listener does nothing.
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	@Override
	public final PlayerDataSource createPlayerView() {
		// The fragment serves as its own PlayerDataSource, and getPlayerState hands out the header
		// player's controller.
		return this;
	}

	@Override
	public final VideoPlayerView.PlaybackController getPlayerState() {
		return headerPlayerView.getController();
	}

	@Override
	public final void onClick(View view) {
		if (view == commentButton) {
			if (listenerHub.isLoggedIn()) {
				// The target is read before takeDraft because takeDraft clears it. A reply passes
				// the commenter's id and name; a plain comment passes nulls.
				Comment target = commentInput.getReplyTarget();
				String text = commentInput.takeDraft();
				if (target != null) {
					videoManager.submitComment(videoId,
							target.getCommenterUserId(),
							target.getCommenterUserName(), text, this);
				} else {
					videoManager.submitComment(videoId, null, null, text, this);
				}

				// 直接认为评论成功
				optionsView.addCommentCount(1);
			} else {
				runWhenAttached(null);
			}

			// 收起键盘
			InputMethodManager imm = (InputMethodManager) baseActivity
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(commentEdit.getWindowToken(), 0);

		} else if (view == userNameView || view == portraitView) {
			// Dereferences video, so these taps rely on the detail having loaded. Opens the
			// uploader's space unless the viewer is the uploader.
			if (!AppContext.getInstance().isLoggedInAs(video.getUserId())) {
				Intent intent = new Intent(baseActivity,
						UserSpaceActivity.class);

				Bundle args = new Bundle();
				args.putString("user_id", video.getUserId());
				args.putString("user_name", video.getUserName());
				args.putString("user_portrait", video.getPortrait());
				intent.putExtras(args);
				startActivity(intent);
			}
		} else if (view == concernButton) {
			if (listenerHub.isLoggedIn()) {
				concernManager.followUser(video.getUserId(), this);
			} else {
				runWhenAttached(null);
			}
		}
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		// Builds the adapter and manager references before onViewCreated uses them, and registers
		// for manager events; onDestroy unregisters both.
		super.onCreate(savedInstanceState);

		this.commentAdapter = new CommentListAdapter(baseActivity);

		// 注册关注状态观察器
		concernManager = AppContext.getInstance().getAccountManager().getUserManager();
		videoManager = AppContext.getInstance().getAccountManager().getCommentManager();
		concernManager.init(this);
		videoManager.init(this);

		ImageLoaderHelper.getInstance(baseActivity);
		imageLoader = ImageLoaderHelper.getImageLoader();

		this.popupMenu = new ShareDialog(baseActivity);
		this.popupMenu.setShareListener(this);

		// Portraits are rounded by a preprocessor, which Universal Image Loader applies before
		// caching, so cached copies are already round.
		portraitOptions = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.user_portrait_img)
				.showImageOnFail(R.drawable.user_portrait_img)
				.showImageOnLoading(R.drawable.user_portrait_img)
				.cacheInMemory(true).cacheOnDisk(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
				.preProcessor(new BitmapProcessor() {
					@Override
					public Bitmap process(Bitmap bmp) {
						if (bmp != null) {
							bmp = com.renrelor.util.BitmapUtils.toRoundBitmap(bmp);
						}
						return bmp;
					}
				}).build();

		// resetViewBeforeLoading clears the thumbnail view so an old image is not shown while a
		// new one loads.
		thumbOptions = new DisplayImageOptions.Builder().showImageForEmptyUri(R.color.project_list_video_color)
				.showImageOnFail(R.color.project_list_video_color)
				.showImageOnLoading(R.color.project_list_video_color)
				.resetViewBeforeLoading(true).cacheInMemory(true)
				.cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
				.build();
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup viewgroup,
			Bundle savedInstanceState) {
		// The header is inflated on its own so onViewCreated can add it to the list as item 0.
		headerView = inflater.inflate(R.layout.ui_video_detail_header, null);

		footerView = new FooterLoadDataView(baseActivity);

		final Bundle args = getArguments();
		if (args != null) {
			videoId = args.getString("VIDEO_ID");
		}

		return inflater.inflate(R.layout.fragment_video_detail, null);
	}

	@Override
	public final void onDestroy() {
		concernManager.unregister(this);
		videoManager.unregister(this);

		super.onDestroy();
	}

	@Override
	public final void onResume() {
		super.onResume();

		// Waits 200 ms so the layout settles, then sets the limit 200 px above the edit box.
		// Example: box at y 1700 gives limit 1500; when the keyboard lifts the box to 900, it
		// counts as open.
		commentEdit.postDelayed(new Runnable() {
			@Override
			public void run() {
				int[] location = new int[2];
				commentEdit.getLocationOnScreen(location);
				keyboardTopLimit = location[1] - 200;
			}

		}, 200L);
	}

	@Override
	public final void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		commentList = (CommentListView) view.findViewById(R.id.fragment_video_detail_listview);
		titleView = (CommonTitleView) view.findViewById(R.id.common_title_view);
		commentEdit = (EditText) view.findViewById(R.id.fragment_video_detail_edit);
		commentButton = view.findViewById(R.id.fragment_video_detail_comment_btn);
		loadView = (LoadDataView) view.findViewById(R.id.load_data_view);

		headerPlayerView = (VideoPlayerView) headerView.findViewById(R.id.video_detail_header_playerview);
		optionsView = (VideoItemOptionsView) headerView.findViewById(R.id.video_detail_header_optionsview);
		portraitView = (ImageView) headerView.findViewById(R.id.item_personal_potrait);
		userNameView = (TextView) headerView.findViewById(R.id.item_personal_name);
		updateTimeView = (TextView) headerView.findViewById(R.id.item_project_update_time);
		concernButton = (ConcernButton) headerView.findViewById(R.id.item_personal_concern);
		commentEdit.clearFocus();
		// Created after clearFocus so a restored focus does not show the keyboard through the
		// watcher's logic.
		commentInput = new CommentInputWatcher(commentEdit);

		// 初始化UI组件
		titleView.setTitleText("详情页");
		// Header and footer are added before setAdapter, which ListView on older platform versions
		// requires.
		commentList.addHeaderView(headerView);
		commentList.addFooterView(footerView);
		optionsView.setActionListener(this);
		commentList.setAdapter(commentAdapter);

		portraitView.setOnClickListener(this);
		userNameView.setOnClickListener(this);
		concernButton.setOnClickListener(this);
		commentButton.setOnClickListener(this);
		commentEdit.setOnClickListener(this);

		titleView.setClickListener(new CommonTitleView.TitleClickListener() {
			@Override
			public void onTitleClick(int index) {
				if (index == 0) {
					finishFragment();
				}
			}
		});

		headerPlayerView.setCompletionListener(new VideoPlayerView.OnVideoCompletionListener() {
					@Override
					public void onCompleted(VideoPlayerView view) {
						video.getPlayTimes();
						optionsView.refreshPlayTimes();
					}
				});

		commentAdapter.setListener(new CommentListAdapter.CommentActionListener() {
			@Override
			public void onContentClick(Comment comment) {
				// Only sets the target and raises the keyboard; the layout listener sees the edit
				// box move and calls refreshHint.
				commentInput.setReplyTarget(comment);
				commentEdit.requestFocus();
				InputMethodManager imm = (InputMethodManager) baseActivity
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(commentEdit, 2);
			}

			@Override
			public void onUserClick(String userId, String userName,
					String portrait) {
				if (!AppContext.getInstance().isLoggedInAs(userId)) {
					Intent intent = new Intent(baseActivity,
							UserSpaceActivity.class);

					Bundle args = new Bundle();
					args.putString("user_id", userId);
					args.putString("user_name", userName);
					args.putString("user_portrait", portrait);
					intent.putExtras(args);
					startActivity(intent);
				}
			}

			@Override
			public void deleteComment(final Comment comment) {
					final MessageDialog dialog = new MessageDialog(baseActivity);
					dialog.setTitle(R.string.video_detail_delete_title);
					dialog.setContentText(R.string.video_detail_delete_content);

					dialog.setPositiveButton(R.string.hundred_common_cancel,
							new View.OnClickListener() {
								public void onClick(View v) {
									dialog.dismiss();
								}
							});

					dialog.setNegativeButton(R.string.hundred_common_ok,
							new View.OnClickListener() {
								public void onClick(View v) {
									// The loading dialog is shown only when deleteComment returns
									// a non-zero id; the category 12 result dismisses it.
									if (comment != null
											&& videoManager.deleteComment(
													comment,VideoDetailFragment.this) != 0) {
										loadingDialog.show();
									}
									dialog.dismiss();
								}
							});
					dialog.show();
			}
		});

		// 根据编辑框在屏幕上的位置判断软键盘是否弹出
		commentEdit.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
					// Y recorded at the last detected change. A change fires only when the current
					// Y is on a different side of keyboardTopLimit. Example with limit 1500: lastY
					// starts at 0 (counted as open), so a first layout at 1700 gives true XOR
					// false and calls clearInput; a move to 900 gives false XOR true and calls
					// refreshHint.
					int lastY = 0;

					@Override
					public void onLayoutChange(View v, int left, int top,
							int right, int bottom, int oldLeft, int oldTop,
							int oldRight, int oldBottom) {
						int[] location = new int[2];
						commentEdit.getLocationOnScreen(location);

						boolean isShowingKeyboard = lastY < keyboardTopLimit;
						boolean isKeyboardYAffected = isShowingKeyboard ^ location[1] < keyboardTopLimit;
						if (isKeyboardYAffected) {
							lastY = location[1];
							if (location[1] < keyboardTopLimit) {
								Log.e("VideoDetailFragment",
										"isShowingKeyboard");
								if (commentInput != null) {
									commentInput.refreshHint();
								}
							} else {
								Log.e("VideoDetailFragment",
										"not isShowingKeyboard");
								if (commentInput != null) {
									commentInput.clearInput();
								}
							}
						}
					}
				});

		commentList.setTouchListener(new CommentListView.TouchListener() {
					boolean keyboardShownAtTouch = false;

					@Override
					public boolean interceptTouch(int action) {
						boolean intercepted = false;
						switch (action) {

						// A touch that starts while the keyboard is open is intercepted, so the
						// list does not scroll or click.
						case MotionEvent.ACTION_DOWN:
							keyboardShownAtTouch = false;

							int[] location = new int[2];
							commentEdit.getLocationOnScreen(location);
							if (location[1] < keyboardTopLimit) {
								intercepted = keyboardShownAtTouch = true;
							}
							break;
						}

						return intercepted;
					}

					@Override
					public boolean handleTouch(int action) {
						boolean intercepted = false;
						switch (action) {

						case MotionEvent.ACTION_UP:
							// The intercepted gesture hides the keyboard when the finger lifts.
							// handleTouch always returns false.
							if (keyboardShownAtTouch) {
								InputMethodManager imm = (InputMethodManager) baseActivity
										.getSystemService(Context.INPUT_METHOD_SERVICE);
								imm.hideSoftInputFromWindow(
										commentEdit.getWindowToken(), 0);
								keyboardShownAtTouch = false;
							}
							break;
						}

						return intercepted;
					}

				});

		scrollListener = new ScrollListener();
		commentList.setOnScrollListener(scrollListener);

		// Both requests go out only for a non-empty id. The comment request's sequence is kept for
		// matching, and the load view stays up until the detail result hides it.
		if (!TextUtils.isEmpty(videoId)) {
			commentRequestId = videoManager.requestComments(videoId, 0L, pageSize,
					this);
			videoManager.requestVideoDetail(videoId,this);
			loadView.showLoading();
		} else {
			loadView.showEmptyText("视频不存在");
			Log.e("VideoDetailFragment", "VideoId is null");
		}
	}
}
