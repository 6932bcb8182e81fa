/*
 * Keeps the logged-in user, loaded lazily from shared preferences and saved back when it changes,
 * and runs user requests whose progress is reported through updateStatus by type code. Most
 * request methods pass a BaseTask callback for each request. The follow and unfollow queues
 * instead use this manager itself as the response handler, and match each response id against
 * followRequests or unfollowRequests. Each queue runs one request at a time: the head is the
 * running task, removed when its response arrives, after which the next task executes.
 * notifyObservers adjusts the held concern count on successful follow and unfollow before passing
 * the event on.
 */
package cn.com.prinofen.mvclip.logic;

import android.content.SharedPreferences;
import android.text.TextUtils;

import cn.com.prinofen.mvclip.R;
import cn.com.prinofen.mvclip.common.AppContext;
import cn.com.prinofen.mvclip.common.BaseTask;
import cn.com.prinofen.mvclip.common.Cancellable;
import cn.com.prinofen.mvclip.control.ToastUtil;
import cn.com.prinofen.mvclip.protocol.MvClipApi;
import cn.com.prinofen.mvclip.protocol.models.ConcerModel;
import cn.com.prinofen.mvclip.protocol.models.LocalUserInfo;
import cn.com.prinofen.mvclip.protocol.models.Status;
import cn.com.prinofen.mvclip.protocol.models.User;

import com.renrelor.model.Resource;

import java.util.Queue;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ConcurrentHashMap;

public final class UserManager extends AbsRequestHandler implements com.renrelor.signing.ModelSigner {
	private static UserManager instance;
	private AppContext appContext;
	private LocalUserInfo userInfo;
	private SharedPreferences preferences;
	private MvClipApi api;

	/**
	 * Id of the latest submitted fetch for the current user, returned again by fetchUser while a
	 * type 0 request runs.
	 */
	private int lastUserRequestId;
	/**
	 * When a response id equals statusRequestId, its Status result decides whether pendingInfo is
	 * written into the user info.
	 */
	private int statusRequestId;
	private String pendingInfo;
	/**
	 * Holds at most 20 follow tasks. The head is the running one and stays queued until its
	 * response arrives.
	 */
	private Queue<PendingRequest> followQueue = new ArrayBlockingQueue<PendingRequest>(
			20);
	/**
	 * Maps each submitted follow request id to its username, so onSuccess and onError can
	 * recognise follow responses and report the name.
	 */
	private ConcurrentHashMap<Integer, String> followRequests = new ConcurrentHashMap<Integer, String>();

	private Queue<PendingRequest> unfollowQueue = new ArrayBlockingQueue<PendingRequest>(
			20);
	private ConcurrentHashMap<Integer, String> unfollowRequests = new ConcurrentHashMap<Integer, String>();

	private UserManager() {
	}

	@Override
	protected void onReset() {
	}

	@Override
	protected void init(AppContext appContext) {
		this.appContext = appContext;
		api = appContext.getProtocolManager();
		preferences = appContext.getDefaultPreferences();
	}

	public static UserManager getInstance() {
		if (instance == null) {
			instance = new UserManager();
		}
		return instance;
	}

    // 请求状态：1 执行中，2 成功，3 失败
    @Override
    public byte getStatus(int type) {
        // Callers always get -1 for types 4, 6 and 0.
        return (type != 4 && type != 6 && type != 0) ? super.getStatus(type) : (byte) -1;
    }

	public LocalUserInfo getLocalUser() {
		// Loads from preferences only while no user is held. After logout, userInfo is an empty
		// object, so this method no longer reloads.
		if (userInfo == null) {
			userInfo = com.renrelor.util.PrefsModelHelper.loadModel(preferences,
					LocalUserInfo.class);
		}

		return this.userInfo;
	}

	/**
	 * These getters do not load the user. They return the empty string, false or null until
	 * getLocalUser, init or saveUser has set userInfo.
	 */
	public String getUserId() {
		return userInfo != null ? userInfo.getUserId() : "";
	}

	public String getUserName() {
		return userInfo != null ? userInfo.getName() : "";
	}

	public String getToken() {
		return userInfo != null ? userInfo.getToken() : "";
	}

	public boolean isRealPortrait() {
		return userInfo != null ? userInfo.isRealPotrait() : false;
	}

	public Resource getPortraitResource() {
		return userInfo != null ? userInfo.getPortraitRes() : null;
	}

	// Other names callers use for the members around them.
	public String getUid() { return getUserId(); }
	public String getCurrentUserId() { return getUserId(); }
	public String getCurrentUserName() { return getUserName(); }
	public LocalUserInfo getLocalUserInfo() { return getLocalUser(); }
	public LocalUserInfo getLoginUser() { return getLocalUser(); }
	/**
	 * These aliases use the direct request paths, not the follow and unfollow queues.
	 */
	public int requestUserInfo(String userId, Cancellable callback) { return fetchUser(userId, callback); }
	public int follow(String username, Cancellable callback) { return followUser(username, callback); }
	public int concernUser(String username, Cancellable callback) { return followUser(username, callback); }
	public int unfollow(String username, Cancellable callback) { return unfollowUser(username, callback); }

	/**
	 * Loads the stored user, as the session manager at start-up.
	 */
	public void init() {
		getLocalUser();
	}

	/**
	 * Empty when no user is stored.
	 */
	public boolean isEmpty() {
		return TextUtils.isEmpty(getUserId());
	}

	public boolean isLoggedIn() {
		return !TextUtils.isEmpty(getToken()) && !TextUtils.isEmpty(getUserId());
	}

	public void clearAll() {
		logout();
	}

	public void reset() {
		clearQueues();
	}

	public void clear() {
		clearQueues();
	}

	public void cancelAll() {
		clearQueues();
	}

	public void clearQueues() {
		// Only the waiting tasks are cleared. A response that arrives later still finds its id in
		// the request map, reports its state and polls an empty queue, so nothing further runs.
		this.followQueue.clear();
        this.unfollowQueue.clear();
	}
	
	public void logout() {
		// Removes the stored model and replaces userInfo with a new empty object instead of null.
		com.renrelor.util.PrefsModelHelper.removeModel(preferences, userInfo);
		userInfo = new LocalUserInfo();
	}

	public void saveUser(User user, String partyId, String token,
			boolean realPortrait) {
		// A null user is ignored and leaves the current user unchanged.
		if (user == null)
			return;

		// A new LocalUserInfo replaces the old one, so fields not set here are not carried over.
		// It is written to preferences at once.
		userInfo = new LocalUserInfo(partyId, user.getUserId());
		userInfo.setToken(token);
		userInfo.setName(user.getUserName());
		userInfo.setInfo(user.getUserInfo());
		userInfo.setPotrait(user.getPortrait());
		userInfo.setRealPotrait(realPortrait);
		userInfo.setConcernCount(user.getCouncernCounter());
		userInfo.setFansCount(user.getFanscounter());
		com.renrelor.util.PrefsModelHelper.saveModel(preferences, userInfo);
	}

	public int fetchUser(String userId, Cancellable callback) {
		int rId = 0;
		// While a type 0 request runs and the target is the current user (empty id or the
		// logged-in id), the remembered id is returned and no new request is made. super is used
		// because getStatus here returns -1 for type 0.
		if (super.getStatus(0) == 1
				&& (TextUtils.isEmpty(userId) || (appContext
						.isLoggedInAs(userId)))) {
			// 正在请求的是当前用户
			rId = lastUserRequestId;
		} else {
			rId = api.getUserInfo(userId, new BaseTask(callback) {
				@Override
				public void onSuccess(int reqId, Object data) {
					User user = (User) data;
					// A response is saved only for the logged-in user. saveUser then takes
					// partyId, token and the real-portrait flag from the stored user, not from the
					// response.
					if (AppContext.getInstance().isLoggedInAs(user.getUserId())
							&& userInfo != null) {
						saveUser(user, userInfo.getPartyId(),
								userInfo.getToken(), userInfo.isRealPotrait());
					}
					updateStatus(reqId, (byte) 0, (byte) 2,
							user);
				}

				@Override
				public void onError(int reqId, com.renrelor.error.ApiException error) {
					if (error.getCode() == 207
							&& !callback.isCancelled()) {// 用户不存在
						ToastUtil.postText(appContext, "用户不存在");
					}
					updateStatus(reqId, (byte) 0, (byte) 3,
							error);
				}
			});
			if (rId != 0) {
				updateStatus(rId, (byte) 0, (byte) 1, null);
				// Only fetches of the current user are remembered for reuse.
				if (TextUtils.isEmpty(userId) || (appContext.isLoggedInAs(userId))) {
					lastUserRequestId = rId;
				}
			}
		}
		return rId;
	}

	public int queryFollowers(int page, Cancellable callback) {
		// List selector 0 is reported as type 10, and selector 1 (in queryFollowing) as type 12.
		// Failures carry null data.
		int rId = api.getConcernCells(0, page,
				new BaseTask(callback) {

					@Override
					public void onSuccess(int reqId, Object data) {
						com.renrelor.model.ModelMarker result = (com.renrelor.model.ModelMarker) data;
						updateStatus(reqId, (byte) 10, (byte) 2,
								result);
					}

					@Override
					public void onError(int reqId, com.renrelor.error.ApiException error) {
						updateStatus(reqId, (byte) 10, (byte) 3,
								null);
					}
				});
		if (rId != 0) {
			updateStatus(rId, (byte) 10, (byte) 1, null);
		}

		return rId;
	}

	public int queryFollowing(int page, Cancellable callback) {
		int rId = api.getConcernCells(1, page,
				new BaseTask(callback) {

					@Override
					public void onSuccess(int reqId, Object data) {
						com.renrelor.model.ModelMarker result = (com.renrelor.model.ModelMarker) data;
						updateStatus(reqId, (byte) 12,
								(byte) 2, result);
					}

					@Override
					public void onError(int reqId, com.renrelor.error.ApiException error) {
						updateStatus(reqId, (byte) 12,
								(byte) 3, null);
					}
				});
		if (rId != 0) {
			updateStatus(rId, (byte) 12, (byte) 1, null);
		}

		return rId;
	}

	/**
	 * Direct follow, not queued, so several can run at once, each with its own callback. It shares
	 * type 4 with FollowTask.
	 */
	public int followUser(final String username, Cancellable callback) {
		int rId = api.concernUser(username, new BaseTask(callback) {
			@Override
			public void onSuccess(int reqId, Object data) {
				com.renrelor.model.ModelMarker result = (com.renrelor.model.ModelMarker) data;
				updateStatus(reqId, (byte) 4, (byte) 2, result);
			}

			@Override
			public void onError(int reqId, com.renrelor.error.ApiException error) {
				if (error.getCode() == 207
						&& !callback.isCancelled()) {
					ToastUtil.postText(appContext, "不存在的用户");
				}
				// Failure carries the username, while success carries the response model.
				updateStatus(reqId, (byte) 4, (byte) 3, username);
			}
		});
		if (rId != 0) {
			updateStatus(rId, (byte) 4, (byte) 1, username);
		}

		return rId;
	}

	public int unfollowUser(final String username, Cancellable callback) {
		// Both success and failure carry the username, unlike followUser.
		int rId = api.cancelConcern(username, new BaseTask(callback) {

			@Override
			public void onSuccess(int reqId, Object data) {
				updateStatus(reqId, (byte) 6, (byte) 2, username);
			}

			@Override
			public void onError(int reqId, com.renrelor.error.ApiException error) {
				if (error.getCode() == 207
						&& !callback.isCancelled()) {
					ToastUtil.postText(appContext, "不存在的用户");
				}
				updateStatus(reqId, (byte) 6, (byte) 3, username);
			}
		});
		if (rId != 0) {
			updateStatus(rId, (byte) 6, (byte) 1, username);
		}

		return rId;
	}

	public int searchUsers(String keyword, int page, Cancellable callback) {
		int rId = 0;
		// Only one search runs at a time. A call while one is running returns 0 and sends nothing.
		if (super.getStatus(14) != 1) {
			rId = api.searchUsers(keyword, page, new BaseTask(callback) {
				@Override
				public void onSuccess(int reqId, Object data) {
					com.renrelor.model.ModelMarker result = (com.renrelor.model.ModelMarker) data;
					updateStatus(reqId, (byte) 14, (byte) 2,
							result);
				}

				@Override
				public void onError(int reqId, com.renrelor.error.ApiException error) {
					updateStatus(reqId, (byte) 14, (byte) 3,
							null);
				}
			});
			if (rId != 0) {
				updateStatus(rId, (byte) 14, (byte) 1, null);
			}
		}

		return rId;
	}

	/**
	 * Handles responses for requests that named this manager as handler. The id is checked against
	 * statusRequestId first, then the follow map, then the unfollow map. An id found in none of
	 * them is ignored.
	 */
	@Override
	public void onError(int reqId, com.renrelor.error.ApiException error) {
		if (statusRequestId == reqId) {
			updateStatus(reqId, (byte) 2, (byte) 3,
					error);
		} else if (followRequests.get(reqId) != null) {
			updateStatus(reqId, (byte) 4, (byte) 3,
					followRequests.get(reqId));
			// The failed task is the queue head, so polling removes it and the next task, if any,
			// executes.
			followQueue.poll();
			followRequests.remove(reqId);
			if (followQueue.size() > 0) {
				followQueue.peek().execute();
			}
		} else if (unfollowRequests.get(reqId) != null) {
			updateStatus(reqId, (byte) 6, (byte) 3,
					unfollowRequests.get(reqId));
			unfollowQueue.poll();
			unfollowRequests.remove(reqId);
			if (unfollowQueue.size() > 0) {
				unfollowQueue.peek().execute();
			}
		}
	}

	/**
	 * A follow response counts as success only for a ConcerModel with result code 200 or 213. An
	 * unfollow response counts as success only for a Status with the same codes. Anything else is
	 * reported as failure with the username. Each branch then advances its queue as onError does.
	 */
	@Override
	public void onSuccess(int reqId, Object result) {
		com.renrelor.model.ModelMarker params = (com.renrelor.model.ModelMarker) result;
		if (statusRequestId == reqId) {
			if (params instanceof Status) {
				Status temp = (Status) params;
				if (temp.getResultCode() == 200) {
					// userInfo must be non-null here. It is written to preferences before success
					// is reported.
					userInfo.setInfo(pendingInfo);
					com.renrelor.util.PrefsModelHelper.saveModel(preferences, userInfo);

					// Successfully Updated!
					updateStatus(statusRequestId, (byte) 2,
							(byte) 2, userInfo);
				} else {
					// Request succeeded but the status result code is not OK
					updateStatus(statusRequestId, (byte) 2,
							(byte) 3,
							new com.renrelor.error.ServerException(temp.getErrorMsg()));
				}
			} else {
				// Response is not a Status: report a server error
				String msg = appContext.getResources().getString(
						R.string.error_status_message_50x);
				updateStatus(statusRequestId, (byte) 2,
						(byte) 3, new com.renrelor.error.ServerException(msg));
			}
		} else if (followRequests.get(reqId) != null) {
			String userId = followRequests.get(reqId);
			if (params instanceof ConcerModel) {
				ConcerModel concerModel = (ConcerModel) params;
				if (concerModel.getResultCode() == 200
						|| concerModel.getResultCode() == 213) {
					updateStatus(reqId, (byte) 4, (byte) 2,
							concerModel);
				} else {
					updateStatus(reqId, (byte) 4, (byte) 3, userId);
				}
				followQueue.poll();
				followRequests.remove(reqId);
				if (followQueue.size() > 0) {
					followQueue.peek().execute();
				}

			} else {
				updateStatus(reqId, (byte) 4, (byte) 3, userId);
				followQueue.poll();
				followRequests.remove(reqId);
				if (followQueue.size() > 0) {
					followQueue.peek().execute();
				}
			}
		} else if (unfollowRequests.get(reqId) != null) {
			String userId = unfollowRequests.get(reqId);
			if (params instanceof Status) {
				Status status = (Status) params;
				if (status.getResultCode() == 200
						|| status.getResultCode() == 213) {
					updateStatus(reqId, (byte) 6, (byte) 2,
							userId);
				} else {
					updateStatus(reqId, (byte) 6, (byte) 3,
							userId);
				}
				unfollowQueue.poll();
				unfollowRequests.remove(reqId);
				if (unfollowQueue.size() > 0) {
					unfollowQueue.peek().execute();
				}
			} else {
				updateStatus(reqId, (byte) 6, (byte) 3, userId);
				unfollowQueue.poll();
				unfollowRequests.remove(reqId);
				if (unfollowQueue.size() > 0) {
					unfollowQueue.peek().execute();
				}
			}
		}
	}

	@Override
	public void notifyObservers(int requestId, byte type, byte state,
			Object data) {
		// Type 4 success raises the held concern count by one and type 6 success lowers it, so 5
		// becomes 6 and then 5 again. The change is in memory only and is not saved to
		// preferences. Nothing changes while no user is held.
		if (type == 4) {
			if (state == 2 && userInfo != null) {
				userInfo.setConcernCount(userInfo.getConcernCount() + 1);
			}
		} else if (type == 6) {
			if (state == 2 && userInfo != null) {
				userInfo.setConcernCount(userInfo.getConcernCount() - 1);
			}
		}
		super.notifyObservers(requestId, type, state, data);
	}

	public void enqueueFollow(String userId) {
		// At most 20 tasks can be queued, and a 21st call is dropped silently. The size check
		// keeps add from throwing IllegalStateException on the full ArrayBlockingQueue.
		if (followQueue != null && followQueue.size() < 20) {
			FollowTask task = new FollowTask(userId);
			followQueue.add(task);
			// A size of 1 means no task was running, so the new task starts now. Otherwise the
			// head's response starts the next task. For example, after enqueueing A then B, A
			// executes at once and B runs after A's response is handled.
			if (followQueue.size() == 1) {
				followQueue.peek().execute();
			}
		}
	}

	public void enqueueUnfollow(String userId) {
		if (unfollowQueue != null && unfollowQueue.size() < 20) {
			UnfollowTask task = new UnfollowTask(userId);
			unfollowQueue.add(task);
			if (unfollowQueue.size() == 1) {
				unfollowQueue.peek().execute();
			}
		}
	}
	
	/**
	 * Base of the queued tasks. execute submits the request and records its id.
	 */
	private abstract class PendingRequest {
		int requestId;

		abstract void execute();
	}

	public final class FollowTask extends PendingRequest {
		String username;

		public FollowTask(String user) {
			this.username = user;
		}

		@Override
		final void execute() {
			// The response comes back to this manager's own onSuccess and onError methods, which find
			// the task through the map entry.
			requestId = api.concernUser(username, UserManager.this);
			// execute assumes this task is the queue head. A refused submit (id 0) polls it off
			// and starts the next task at once, recursively, so the queue does not stall.
			if (requestId == 0) {
				followQueue.poll();
				if (followQueue.size() > 0) {
					followQueue.peek().execute();
				}
				return;
			}
			// The id is mapped before the running state is reported, so onSuccess and onError can
			// match the response.
			followRequests.put(requestId, username);
			updateStatus(requestId, (byte) 4, (byte) 1, username);
		}
	}

	public final class UnfollowTask extends PendingRequest {
		String username;

		public UnfollowTask(String user) {
			this.username = user;
		}

		@Override
		final void execute() {
			// Same flow as FollowTask, using the unfollow queue and map with type 6.
			requestId = api.cancelConcern(username, UserManager.this);
			if (requestId == 0) {
				unfollowQueue.poll();
				if (unfollowQueue.size() > 0) {
					unfollowQueue.peek().execute();
				}
				return;
			}
			unfollowRequests.put(requestId, username);
			updateStatus(requestId, (byte) 6, (byte) 1,
					username);
		}
	}
}
