package cn.com.prinofen.mvclip.logic;

import android.text.TextUtils;

import cn.com.prinofen.mvclip.common.AppContext;
import cn.com.prinofen.mvclip.common.BaseTask;
import cn.com.prinofen.mvclip.common.Cancellable;
import cn.com.prinofen.mvclip.db.dao.LocalVideo;
import cn.com.prinofen.mvclip.protocol.MvClipApi;
import cn.com.prinofen.mvclip.protocol.models.ListSeaMonsterModel;
import cn.com.prinofen.mvclip.protocol.models.Project;
import cn.com.prinofen.mvclip.protocol.models.UploadVideo;
import cn.com.prinofen.mvclip.protocol.models.Video;

import com.renrelor.error.ApiException;
import com.renrelor.signing.ProgressListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Singleton for project requests and video publishing. Each request publishes step 1 when sent, 2
 * with the result and 3 with the error, under its proc: 0 create, 4 delete (result: the project
 * id), 6 search, 8 modify, 10 user projects, 12 concerned projects, 14 own project settings, 16
 * newest, 18 public list, 20 project videos. Publishing uses proc 2 with the LocalVideo: step 0
 * when its call id changes, 1 when its upload starts, 2 when published, 3 when it failed. Videos
 * are published one at a time; later ones wait. sendVideo uses proc 22 and does not wait.
 */
public final class ProjectManager extends AbsRequestHandler {

	private static ProjectManager instance;
	private MvClipApi api;

	/**
	 * Projects seen in responses, by project id, for getProject.
	 */
	private ConcurrentHashMap<String, Project> projects = new ConcurrentHashMap<String, Project>();

	private final List<PublishTask> waiting = new ArrayList<PublishTask>();
	private PublishTask current;

	private ProjectManager() {
	}

	public static ProjectManager getInstance() {
		if (instance == null) {
			instance = new ProjectManager();
		}
		return instance;
	}

	@Override
	protected void init(AppContext ctx) {
		api = ctx.getProtocolManager();
	}

	@Override
	protected void onReset() {
		cancelAll();
		projects.clear();
	}

	@Override
	public byte getStatus(int type) {
		// Requests of every proc may overlap, so each step is reported even when it repeats.
		return (byte) -1;
	}

	public Project getProject(String projectId) {
		return projectId != null ? projects.get(projectId) : null;
	}

	public int requestUserProjects(String uid, int page, int size, Cancellable callback) {
		return sent(api.getProjectsByUid(uid, page, size, new ProjectTask(10, callback)), 10);
	}

	public int requestConcernProjects(int page, int size, Cancellable callback) {
		return sent(api.getConcernedProjects(page, size, new ProjectTask(12, callback)), 12);
	}

	public int requestLatestProjects(int page, int size) {
		return sent(api.getNewProjects(page, size, new ProjectTask(16, null)), 16);
	}

	public int requestList(int page, int size, Cancellable callback) {
		return sent(api.getPublicProjects(page, size, new ProjectTask(18, callback)), 18);
	}

	public int searchProjects(String keyword, int page, Cancellable callback) {
		return sent(api.searchProjects(keyword, page, new ProjectTask(6, callback)), 6);
	}

	public int requestProjectVideos(String uid, String projectId, String offset, int size,
			Cancellable callback) {
		return sent(api.getVideoList(uid, projectId, offset, size, new ProjectTask(20, callback)), 20);
	}

	/**
	 * Requests the user's own projects for the project settings and selection screens.
	 */
	public int requestProjectSettings() {
		return sent(api.getProjectSettings(new ProjectTask(14, null)), 14);
	}

	public int nextRequestId() {
		return requestProjectSettings();
	}

	public int createProject(int typeId, String name, String desc, int cycle, int privacy,
			Cancellable callback) {
		return sent(api.createProject(typeId, name, desc, cycle, privacy, new ProjectTask(0, callback)), 0);
	}

	public int modifyProject(String projectId, String typeId, String name, int duration,
			int privacy, Cancellable callback) {
		return sent(api.updateProject(projectId, typeId, name, duration, privacy,
				new ProjectTask(8, callback)), 8);
	}

	public int deleteProject(final String projectId, Cancellable callback) {
		return sent(api.deleteProject(projectId, new BaseTask(callback) {
			@Override
			public void onSuccess(int reqId, Object data) {
				projects.remove(projectId);
				updateStatus(reqId, (byte) 4, (byte) 2, projectId);
			}

			@Override
			public void onError(int reqId, ApiException error) {
				updateStatus(reqId, (byte) 4, (byte) 3, error);
			}
		}), 4);
	}

	private int sent(int reqId, int proc) {
		// An id of 0 means nothing was sent.
		if (reqId != 0) {
			updateStatus(reqId, (byte) proc, (byte) 1, null);
		}
		return reqId;
	}

	private final class ProjectTask extends BaseTask {
		private final byte proc;

		ProjectTask(int proc, Cancellable callback) {
			super(callback);
			this.proc = (byte) proc;
		}

		@Override
		public void onSuccess(int reqId, Object data) {
			if (data instanceof Project) {
				Project project = (Project) data;
				if (project.getProjectId() != null) {
					projects.put(project.getProjectId(), project);
				}
			} else if (data instanceof ListSeaMonsterModel) {
				for (Object item : (ListSeaMonsterModel) data) {
					if (item instanceof Project && ((Project) item).getProjectId() != null) {
						projects.put(((Project) item).getProjectId(), (Project) item);
					}
				}
			}
			updateStatus(reqId, proc, (byte) 2, data);
		}

		@Override
		public void onError(int reqId, ApiException error) {
			updateStatus(reqId, proc, (byte) 3, error);
		}
	}

	/**
	 * Queues the video for upload. Returns its call id, 0 while it waits behind another video, or
	 * -1 when its video or thumbnail file no longer exists.
	 */
	public int publish(LocalVideo video, ProgressListener listener) {
		if (!filesExist(video)) {
			return -1;
		}
		PublishTask task = new PublishTask(video, listener, (byte) 2, false);
		synchronized (waiting) {
			if (current != null) {
				waiting.add(task);
				return 0;
			}
			current = task;
		}
		return task.start();
	}

	/**
	 * Uploads the video without a project and creates it anonymously (or in project 0), reporting
	 * on proc 22.
	 */
	public int sendVideo(LocalVideo video, ProgressListener listener, boolean anonymous) {
		if (!filesExist(video)) {
			updateStatus(0, (byte) 22, (byte) 3, video);
			return -1;
		}
		return new PublishTask(video, listener, (byte) 22, anonymous).start();
	}

	public void cancelWaiting(LocalVideo video) {
		PublishTask found = null;
		synchronized (waiting) {
			for (PublishTask task : waiting) {
				if (task.video.equals(video)) {
					found = task;
				}
			}
			waiting.remove(found);
		}
		if (found != null) {
			found.fail(0);
		}
	}

	public void cancelPublish(LocalVideo video) {
		PublishTask task = current;
		if (task != null && task.video.equals(video)) {
			api.cancel(task.callId);
			task.fail(0);
		} else {
			cancelWaiting(video);
		}
	}

	/**
	 * Drops the waiting videos and cancels the running upload without reporting them.
	 */
	public void cancelAll() {
		PublishTask task;
		synchronized (waiting) {
			waiting.clear();
			task = current;
			current = null;
		}
		if (task != null) {
			task.done = true;
			api.cancel(task.callId);
		}
	}

	public void stopAll() {
		cancelAll();
	}

	private static boolean filesExist(LocalVideo video) {
		return video != null && !TextUtils.isEmpty(video.getFiltervideopath())
				&& new File(video.getFiltervideopath()).exists()
				&& !TextUtils.isEmpty(video.getThumbpath())
				&& new File(video.getThumbpath()).exists();
	}

	/**
	 * Starts the next waiting video once the current one has finished.
	 */
	private void next(PublishTask finished) {
		PublishTask task = null;
		synchronized (waiting) {
			if (current != finished) {
				return;
			}
			current = waiting.isEmpty() ? null : waiting.remove(0);
			task = current;
		}
		if (task != null) {
			task.start();
		}
	}

	/**
	 * One upload (v3/video/fileupload) followed by the create call (v3/video/create, or
	 * v3/anonvideo/create when anonymous).
	 */
	private final class PublishTask extends BaseTask {
		final LocalVideo video;
		final ProgressListener listener;
		final byte proc;
		final boolean anonymous;
		int callId;
		boolean uploaded;
		boolean done;

		PublishTask(LocalVideo video, ProgressListener listener, byte proc, boolean anonymous) {
			super(null);
			this.video = video;
			this.listener = listener;
			this.proc = proc;
			this.anonymous = anonymous;
		}

		int start() {
			File thumb = new File(video.getThumbpath());
			File file = new File(video.getFiltervideopath());
			try {
				callId = api.uploadVideo(thumb.getName(), file.getName(), thumb, file, this, listener);
			} catch (ApiException e) {
				callId = 0;
			}
			if (callId == 0) {
				fail(0);
				return -1;
			}
			if (proc == 2) {
				video.setPublishstatus(1);
			}
			video.setCallId(callId);
			updateStatus(callId, proc, (byte) 1, video);
			updateStatus(callId, proc, (byte) 0, video);
			return callId;
		}

		@Override
		public void onSuccess(int reqId, Object data) {
			// Each video has its own task, so the callbacks need no id check.
			if (done) {
				return;
			}
			if (!uploaded) {
				uploaded = true;
				UploadVideo upload = (UploadVideo) data;
				File file = new File(video.getFiltervideopath());
				String description = video.getDescription();
				if (anonymous) {
					callId = api.createAnonVideo(video.getRecordtime(), video.getPixelw(),
							video.getPixelh(), video.getBitrate(), video.getLength(),
							upload.getThumbLPath(), upload.getThumbSPath(), upload.getThumbMPath(),
							upload.getVideoPath(), description, this, null);
				} else {
					callId = api.createVideo(video.getProjectid(), video.getRecordtime(),
							video.getPixelw(), video.getPixelh(), video.getBitrate(),
							video.getLength(), upload.getThumbLPath(), upload.getThumbSPath(),
							upload.getThumbMPath(), upload.getVideoPath(), file.length(),
							description, ShareLogic.isShared(video, 0) ? 1 : 0, video.getLabel(),
							this, null);
				}
				if (callId == 0) {
					fail(0);
				} else {
					video.setCallId(callId);
					updateStatus(callId, proc, (byte) 0, video);
				}
				return;
			}
			done = true;
			video.setVideo((Video) data);
			if (proc == 2) {
				video.setPublishstatus(3);
			}
			updateStatus(reqId, proc, (byte) 2, video);
			next(this);
		}

		@Override
		public void onError(int reqId, ApiException error) {
			if (!done) {
				fail(error.getCode());
			}
		}

		void fail(int code) {
			done = true;
			if (proc == 2) {
				video.setPublishstatus(2);
				video.setPublishFailStatus(code);
			}
			updateStatus(callId, proc, (byte) 3, video);
			next(this);
		}
	}
}
