/*
 * Downloads resource zips and category config files through the protocol client and reports each
 * outcome as a Message to the caller's Messenger. downloadResource keeps a static map from group
 * id to task id, so a second request for a group still downloading is dropped until onError or
 * onComplete removes the entry. Both download methods send arg1 -1 on error and 0 on success, with
 * the request id in arg2 and the target path in obj. init has to run first because it sets the
 * protocol client both methods call, and it schedules the video, template and beautify setup one
 * second later on the main thread.
 */
package cn.com.prinofen.mvclip.logic;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import cn.com.prinofen.mvclip.beautify.BeautifyInitializer;
import cn.com.prinofen.mvclip.common.AppContext;
import cn.com.prinofen.mvclip.common.ServerConfig;
import cn.com.prinofen.mvclip.common.UrlConfig;
import cn.com.prinofen.mvclip.protocol.MvClipApi;
import cn.com.prinofen.mvclip.util.PhotoMovieTemplateManager;

import com.renrelor.error.ApiException;
import com.renrelor.model.DownloadStatus;
import com.renrelor.signing.DownloadContext;
import com.renrelor.video.jniinterface.VideoConvert;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Downloads resource packages and config files and reports the results to
 * the given Messenger (401: progress, 402: resource result, 201: config
 * result).
 */
public final class DynamicTemplateLogic extends AbsRequestHandler {

	/**
	 * Created lazily by getInstance and reused on every later call.
	 */
	private static DynamicTemplateLogic instance;

	private static final String iconDir = ServerConfig.baseUrl + "/icon/";
	private Context context;
	private MvClipApi protocolClient;
	/**
	 * Maps group id to download task id and holds 0 from the moment a download is queued until the
	 * task id is known; being static, it is shared by all calls, so duplicate group requests are
	 * rejected.
	 */
	private static Map<Integer, Integer> downloadTasks = new ConcurrentHashMap<Integer, Integer>();

	private DynamicTemplateLogic() {
		super();
	}

	public static DynamicTemplateLogic getInstance() {
		if (instance == null) {
			instance = new DynamicTemplateLogic();
		}
		return instance;
	}

	public final void downloadResource(final int groupId, final int requestId,
			final Messenger replyTo) {
		// A group that is already downloading is ignored: this caller gets no 401 or 402 message
		// under its own request id.
		if (downloadTasks.containsKey(groupId)) {
			return;
		}
		// The group is claimed before the download starts, so a callback that fires before
		// downloadFileById returns can still remove it.
		downloadTasks.put(groupId, 0);
		final String dir = ServerConfig.baseUrl + "/";
		// Example: group 12 is saved as resource-12.zip in the base directory, and that full path
		// is what every reply carries in obj.
		final String fileName = "resource-" + groupId + ".zip";
		String downloadUrl = UrlConfig.Download.url;
		int taskId = protocolClient.downloadFileById(groupId, dir, fileName,
				new DownloadContext() {

					@Override
					public void onError(int id, ApiException e) {
						if (replyTo != null) {
							try {
								Message msg = Message.obtain(null, 402, -1,
										requestId, dir + fileName);
								replyTo.send(msg);
							} catch (RemoteException e2) {
								e2.printStackTrace();
							}
						}
						// Freeing the group here lets a later call retry the same download.
						downloadTasks.remove(groupId);
					}

					@Override
					public void onComplete(int id, File file) {
						Log.d("DynamicTemplateLogic",
								"getResourceById complete: " + dir + fileName);
						if (replyTo != null) {
							try {
								Message msg = Message.obtain(null, 402, 0,
										requestId, dir + fileName);
								replyTo.send(msg);
							} catch (RemoteException e2) {
								e2.printStackTrace();
							}
						}
						downloadTasks.remove(groupId);
					}

					@Override
					public void onProgress(int id, Object status) {
						DownloadStatus s = (DownloadStatus) status;
						long total = s.getTotalSize();
						float progress = (float) s.getReceivedSize()
								/ (float) total;
						// only report when progress passed the last reported step
						if (progress > s.getSpeed() || progress == 1) {
							Log.d("DynamicTemplateLogic", "statusCallback: "
									+ s.getReceivedSize() + ", "
									+ s.getTotalSize());
							// The next threshold is set 0.013 above the fraction just reported.
							// Example with a 1000-byte file: a report at 500 bytes sends 50, and
							// the next report waits until more than 513 bytes have arrived. At
							// completion the threshold is pinned to 1.
							float speed = progress == 1 ? progress
									: (progress + 0.013f);
							s.setSpeed(speed);
							// The cast truncates, so 0.999 is sent as 99 and only a finished
							// download sends 100.
							sendReplyProgress((int) (progress * 100));
						}

					}

					private void sendReplyProgress(int percent) {
						Log.d("DynamicTemplateLogic", "sendReplyProgress: "
								+ percent);
						if (replyTo != null) {
							try {
								Message msg = Message.obtain(null, 401,
										percent, requestId);
								replyTo.send(msg);
							} catch (RemoteException e2) {
								e2.printStackTrace();
							}
						}
					}

				});
		// Replaces the 0 placeholder with the real task id, unless a callback already removed it.
		((ConcurrentHashMap<Integer, Integer>) downloadTasks).replace(groupId, 0, taskId);
	}

	/**
	 * Builds one file name and one request id from the keys of the version map, then requests the
	 * category file. Unlike downloadResource, it keeps no record of running requests, so repeated
	 * calls each start a download.
	 */
	public final void downloadConfig(final HashMap<Integer, String> versions,
			final Messenger replyTo) {
		String tmp = null;
		final String dir = ServerConfig.baseUrl + "/";
		final String fileName;
		final int requestId;
		if (versions != null && !versions.isEmpty()) {
			int id = 0;
			Set<Integer> keySet = versions.keySet();
			tmp = "downloadconfig";
			// Each key is appended to the name, and id keeps a key only when the map has exactly
			// one. Example: {7} gives downloadconfig-7.json with request id 7, while {3, 5} gives
			// downloadconfig-3-5.json in HashMap iteration order, with request id 0.
			for (int key : keySet) {
				id = key;
				tmp += "-" + id;
				if (keySet.size() != 1) {
					id = 0;
				}
			}
			requestId = id;
			fileName = tmp + ".json";
		} else {
			requestId = 0;
			// A null or empty map falls back to downloadconfig.json with request id 0.
			fileName = "downloadconfig" + ".json";
		}

		protocolClient.downloadCategoryFile(versions, dir, fileName,
				new DownloadContext() {

					// Config downloads send no 401 progress messages.
					@Override
					public void onProgress(int id, Object status) {

					}

					@Override
					public void onError(int id, ApiException e) {
						if (replyTo != null) {
							try {
								Message msg = Message.obtain(null, 201, -1,
										requestId, dir + fileName);
								replyTo.send(msg);
							} catch (RemoteException e2) {
								e2.printStackTrace();
							}
						}
					}

					@Override
					public void onComplete(int id, File file) {
						Log.d("DynamicTemplateLogic",
								"get config complete: " + dir + fileName);
						if (replyTo != null) {
							try {
								Message msg = Message.obtain(null, 201, 0,
										requestId, dir + fileName);
								replyTo.send(msg);
							} catch (RemoteException e2) {
								e2.printStackTrace();
							}
						}
					}
				});
	}

	@Override
	protected final void init(AppContext context) {
		this.context = context;
		this.protocolClient = context.getProtocolManager();
		// The Handler is bound to the main looper, so the delayed setup runs on the main thread
		// whichever thread calls init.
		Handler handler = new Handler(context.getMainLooper());
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				VideoConvert.getInstance(DynamicTemplateLogic.this.context);
				PhotoMovieTemplateManager.getInstance(
						DynamicTemplateLogic.this.context).initialize();
				BeautifyInitializer beautifyInitializer = BeautifyInitializer
						.getInstance();
				beautifyInitializer.init(DynamicTemplateLogic.this.context);
			}
		}, 1000);

	}

	/**
	 * downloadTasks is left untouched here.
	 */
	@Override
	protected final void onReset() {

	}

}
