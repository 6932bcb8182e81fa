/*
 * Polls the server for the new-message count and runs the comment and notice list, delete and
 * delete-all requests, recording each request's progress under a numeric status slot through the
 * inherited setStatus. A count poll is started by refresh, by enableAlarm or by an alarm
 * broadcast. Its reply, matched by requestId, stores the MessageNotify and calls scheduleAlarm,
 * which arms the next broadcast one interval later. Polling therefore continues while alarms are
 * enabled and the login is valid. init must run before any other call, and onReset unregisters the
 * receiver that init registered.
 */
package cn.com.prinofen.mvclip.logic;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;

import cn.com.prinofen.mvclip.common.AppContext;
import cn.com.prinofen.mvclip.common.BaseTask;
import cn.com.prinofen.mvclip.common.Cancellable;
import cn.com.prinofen.mvclip.protocol.MvClipApi;
import cn.com.prinofen.mvclip.protocol.models.MessageNotify;

/**
 * Polls the message-notify count on an alarm and tracks request status per type. Status 1 means
 * running, 2 succeeded and 3 failed. Types: 0 notify, 2 delete, 4/6 comment/notice lists, 8/10
 * delete all comments/notices.
 */
public final class MessageNotifyManager extends AbsRequestHandler implements com.renrelor.signing.ModelSigner {
	/**
	 * Poll period in minutes; with 1, scheduleAlarm sets the alarm 60,000 ms after the current
	 * elapsed-realtime clock.
	 */
	private int intervalMinutes = 1;
	private AlarmReceiver receiver;
	private PendingIntent pendingIntent;
	private AppContext context;
	private AlarmManager alarmManager;
	/**
	 * Target time kept only by rescheduleAlarm; 0 means not yet set.
	 */
	private long nextAlarmTime = 0L;
	private boolean alarmEnabled = true;
	/**
	 * Id of the latest count poll; onSuccess and onError ignore replies that carry any other id.
	 */
	private int requestId = 0;
	private MessageNotify messageNotify;
	private MvClipApi protocol;

	/**
	 * Registers the alarm receiver for the same action string that scheduleAlarm broadcasts, so
	 * the two strings must stay equal.
	 */
	@Override
	protected final void init(AppContext appcontext) {
		protocol = appcontext.getProtocolManager();
		context = appcontext;
		receiver = new AlarmReceiver();
		context.registerReceiver(receiver, new IntentFilter(
				"cn.com.prinofen.mvclip.messagestatus"));
		alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
	}

	/**
	 * Only a change from disabled to enabled with a valid login starts an immediate poll. The flag
	 * is set after the request is issued, and scheduleAlarm in the reply arms the next alarm only
	 * if the flag is true by then.
	 */
	public final void enableAlarm() {
		if (!alarmEnabled && context.getAccountManager().getLoginLogic().isValid()) {
			requestId = AppContext.getInstance().getProtocolManager().getNewMessageCount(this);
			setStatus(requestId, (byte) 0, (byte) 1, null);
			int token = requestId;
		}
		alarmEnabled = true;
	}

	/**
	 * Cancels the pending alarm but not a poll already in flight; that poll's reply finds
	 * alarmEnabled false and arms nothing.
	 */
	public final void disableAlarm() {
		if (alarmEnabled && pendingIntent != null) {
			alarmManager.cancel(pendingIntent);
		}
		alarmEnabled = false;
	}

	// Other names callers use: pause and resume polling, fetch now, and stop.
	public final void pause() {
		disableAlarm();
	}

	public final void resume() {
		enableAlarm();
	}

	public final int connect() {
		return refresh();
	}

	public final void cancel() {
		disableAlarm();
	}

	public final void close() {
		disableAlarm();
	}

	/**
	 * Example with a 1-minute interval: the first call sets nextAlarmTime to now, which is not
	 * later than now, so one interval is added and the alarm fires 60,000 ms later. Calls made
	 * before that time re-arm the same target. The alarm uses the pendingIntent built by
	 * scheduleAlarm.
	 */
	public final void rescheduleAlarm() {
		setStatus(0, (byte) 0, (byte) 0, null);
		AlarmManager alarmService = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		if (intervalMinutes > 0) {
			if (nextAlarmTime == 0L) {
				nextAlarmTime = SystemClock.elapsedRealtime();
			}
			if (nextAlarmTime > SystemClock.elapsedRealtime()) {
				alarmService.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, nextAlarmTime, pendingIntent);
			} else {
				nextAlarmTime += (long) (intervalMinutes * 60 * 1000);
				alarmService.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, nextAlarmTime, pendingIntent);
			}
		}
	}

	/**
	 * Id -1 marks a value set locally rather than a reply to a request.
	 */
	public final void setNotify(MessageNotify newNotify) {
		messageNotify = newNotify;
		notifyStatus(-1, (byte) 0, (byte) 2, newNotify);
	}

	/**
	 * Replacing requestId makes the reply to any earlier poll be ignored.
	 */
	public final int refresh() {
		requestId = AppContext.getInstance().getProtocolManager().getNewMessageCount(this);
		setStatus(requestId, (byte) 0, (byte) 1, null);
		return requestId;
	}

	public final int requestFirstComments(Cancellable cancellable) {
		return requestMessages(0, 0, cancellable);
	}

	public final int deleteAllComments(Cancellable cancellable) {
		return removeAllMessages(0, cancellable);
	}

	public final int deleteAllNotices(Cancellable cancellable) {
		return removeAllMessages(1, cancellable);
	}

	public final MessageNotify getNotify() {
		return messageNotify;
	}

	/**
	 * Returns 0 while no notify has been received.
	 */
	public final int getCount() {
		int result;
		if (messageNotify != null) {
			result = messageNotify.getCount();
		} else {
			result = 0;
		}
		return result;
	}

	/**
	 * Zeroes both counts in the stored object in place, so any holder of the same instance sees
	 * them cleared. With no notify, only the slot-0 reset happens.
	 */
	public final void clearNotify() {
		setStatus(0, (byte) 0, (byte) 0, null);
		if (messageNotify == null) {
			return;
		}
		messageNotify.setNoticeCount(0);
		messageNotify.setCommentCount(0);
		notifyStatus(-1, (byte) 0, (byte) 2, messageNotify);
	}

	/**
	 * Returns 0 without sending a request while another delete (slot 2) is running; a 0 from the
	 * protocol also leaves the slot untouched. The message id travels as the status data, so
	 * observers can tell which message a result belongs to.
	 */
	public final int deleteMessage(final int messageId, Cancellable cancellable) {
		if (getStatus(2) == 1) {
			return 0;
		}
		int i = protocol.deleteMessage(messageId,
				new BaseTask(cancellable) {
					@Override
					public final void onError(int taskId,
							com.renrelor.error.ApiException error) {
						MessageNotifyManager.this.setStatus(taskId, (byte) 2, (byte) 3,
								Integer.valueOf(messageId));
					}

					@Override
					public final void onSuccess(int taskId, Object data) {
						MessageNotifyManager.this.setStatus(taskId, (byte) 2, (byte) 2,
								Integer.valueOf(messageId));
					}
				});
		if (i != 0)
			setStatus(i, (byte) 2, (byte) 1, Integer.valueOf(messageId));
		return i;
	}

	public final int requestNewMessages(int start, Cancellable cancellable) {
		return requestMessages(start, 1, cancellable);
	}

	/**
	 * The comments (category 0) from a cursor on, as requestNewMessages pages the notices.
	 */
	public final int requestComments(int start, Cancellable cancellable) {
		return requestMessages(start, 0, cancellable);
	}

	/**
	 * Schedules the next alarm before reporting the failure, so a failed poll does not end
	 * polling.
	 */
	@Override
	public final void onError(int id, com.renrelor.error.ApiException error) {
		if (id == requestId) {
			scheduleAlarm();
			setStatus(requestId, (byte) 0, (byte) 3, error);
		}
	}

	/**
	 * Data that is null or not a MessageNotify leaves slot 0 in its running state. A MessageNotify
	 * is stored even when its result code is not 200, but it is then reported as failed.
	 */
	@Override
	public final void onSuccess(int id, Object data) {
		com.renrelor.model.ModelMarker marker = (com.renrelor.model.ModelMarker) data;
		if (id == requestId) {
			scheduleAlarm();
			if (marker != null && (marker instanceof MessageNotify)) {
				messageNotify = (MessageNotify) marker;
				if (messageNotify.getResultCode() == 200) {
					setStatus(requestId, (byte) 0, (byte) 2, messageNotify);
				} else {
					setStatus(requestId, (byte) 0, (byte) 3, messageNotify);
				}
			}
		}
	}

	/**
	 * Must follow init, since it unregisters the receiver that init registered.
	 */
	@Override
	protected final void onReset() {
		if (pendingIntent != null) {
			alarmManager.cancel(pendingIntent);
		}
		pendingIntent = null;
		context.unregisterReceiver(receiver);
	}

	/**
	 * Type 0 uses slot 4 and any other type uses slot 6, and the type is passed to the protocol
	 * unchanged. At most one request runs per slot; 0 is returned when one is already running or
	 * when the protocol gives 0.
	 */
	private int requestMessages(int start, final int type,
			Cancellable cancellable) {
		int i;
		if (type == 0 ? getStatus(4) != 1 : getStatus(6) != 1) {
			i = protocol.getMessageList(start, type,
					new BaseTask(cancellable) {
						@Override
						public final void onError(int taskId,
								com.renrelor.error.ApiException error) {
							MessageNotifyManager.this.setStatus(taskId, type == 0 ? (byte) 4 : (byte) 6, (byte) 3, error);
						}

						@Override
						public final void onSuccess(int taskId, Object data) {
							com.renrelor.model.ModelMarker model = (com.renrelor.model.ModelMarker) data;
							MessageNotifyManager.this.setStatus(taskId, type == 0 ? (byte) 4 : (byte) 6, (byte) 2, model);
						}
					});
			if (i != 0) {
				setStatus(i, type != 0 ? (byte) 6 : (byte) 4, (byte) 1, null);
			}
		} else {
			i = 0;
		}
		return i;
	}

	/**
	 * Uses the same slot scheme as requestMessages, with slots 8 and 10; callers pass 0 for
	 * comments and 1 for notices.
	 */
	private int removeAllMessages(final int type, Cancellable cancellable) {
		int i;
		if (type == 0 ? getStatus(8) != 1 : getStatus(10) != 1) {
			i = protocol.removeAllMessages(type, new BaseTask(cancellable) {
				@Override
				public final void onError(int taskId, com.renrelor.error.ApiException error) {
					MessageNotifyManager.this.setStatus(taskId, type == 0 ? (byte) 8 : (byte) 10, (byte) 3, null);
				}

				@Override
				public final void onSuccess(int taskId, Object data) {
					MessageNotifyManager.this.setStatus(taskId, type == 0 ? (byte) 8 : (byte) 10, (byte) 2, null);
				}
			});
			if (i != 0) {
				setStatus(i, type != 0 ? (byte) 10 : (byte) 8, (byte) 1, null);
			}
		} else {
			i = 0;
		}
		return i;
	}

	/**
	 * FLAG_CANCEL_CURRENT with the fixed request code -1 replaces the earlier PendingIntent, so
	 * only one poll broadcast is pending at a time. The user id extra lets the receiver drop
	 * alarms that were armed for a different account.
	 */
	private void scheduleAlarm() {
		if (alarmEnabled && context.getAccountManager().getLoginLogic().isValid())
		{
			Intent intent = new Intent("cn.com.prinofen.mvclip.messagestatus");
			intent.putExtra("user_id", context.getAccountManager().getUserManager().getUserId());
			pendingIntent = PendingIntent.getBroadcast(context, -1, intent,
					PendingIntent.FLAG_CANCEL_CURRENT);
			alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime()
					+ intervalMinutes * 60 * 1000, pendingIntent);
		}
	}

	private final class AlarmReceiver extends BroadcastReceiver {
		boolean registered = false;

		@Override
		public final void onReceive(Context context, Intent intent) {
			String str = intent.getStringExtra("user_id");
			if (AppContext.getInstance().isLoggedInAs(str)) {
				refresh();
			}
		}

		private AlarmReceiver() {
		}
	}
}
