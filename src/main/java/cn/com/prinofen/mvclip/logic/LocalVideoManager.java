/*
 * Keeps an in-memory, newest-first list of local videos backed by the LocalVideo DAO and keeps it
 * in step with project and login events. init, run by start, registers with ProjectManager and
 * LoginLogic and loads the list 100 ms later on the main looper. ProjectManager proc 2 events add,
 * delete or update a video, and LoginLogic procs 0 and 4 reaching step 2 reload the list for the
 * current uid. Publishing and deleting post proc 6 and proc 4 steps under a time-based id.
 */
package cn.com.prinofen.mvclip.logic;

import android.os.Handler;
import android.text.TextUtils;

import cn.com.prinofen.mvclip.activity.VideoEditActivity;
import cn.com.prinofen.mvclip.common.AppContext;
import cn.com.prinofen.mvclip.common.ObserverRegistry;
import cn.com.prinofen.mvclip.common.StatusObserver;
import cn.com.prinofen.mvclip.db.dao.LocalVideo;
import cn.com.prinofen.mvclip.db.dao.LocalVideoDao;
import cn.com.prinofen.mvclip.util.VideoRecordUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class LocalVideoManager extends AbsRequestHandler implements StatusObserver {

    private LocalVideoDao localVideoDao;

    /**
     * This is a synchronized list, but iteration and clear-then-fill are still wrapped in
     * synchronized (videoList), because the wrapper only guards single calls.
     */
    private List<LocalVideo> videoList;

    @Override
    public final byte getStatus(int type) {
        if (type == 6) {
            return (byte) -1;
        }
        return super.getStatus(type);
    }

    @Override
    protected final void init(AppContext ctx) {

        localVideoDao = AppContext.getInstance().getDbManager().getLocalVideoDao();

        ProjectManager.getInstance().addObserver(this);

        LoginLogic.getInstance().addObserver(this);

        videoList = Collections.synchronizedList(new ArrayList<LocalVideo>());

        Handler mainHandler = new Handler(ctx.getMainLooper());

        mainHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                reloadVideos();
            }
        }, 100);

    }

    private void reloadVideos() {

        String sql;

        // A signed-in user sees their own rows plus rows with UID 0; otherwise only UID 0 rows are
        // shown. For example, uid "42" gives "where UID = 42 or UID = 0 order by LASTMODIFYTIME
        // desc". A non-numeric uid makes parseInt throw NumberFormatException.
        String uid = AppContext.getInstance().getAccountManager().getUserManager().getUid();

        if (!TextUtils.isEmpty(uid)) {
            sql = "where UID = " + Integer.parseInt(uid)
                    + " or UID = 0  order by LASTMODIFYTIME desc ";

        } else {
            sql = "where UID = 0 order by LASTMODIFYTIME desc ";
        }

        List<LocalVideo> listVideo = localVideoDao.queryRaw(sql);

        // The list is cleared and refilled under one lock, so countUnpublished never sees it half
        // loaded.
        synchronized (videoList) {
            videoList.clear();

            videoList.addAll(listVideo);
        }
    }

    @Override
    public final void onStatusChanged(ObserverRegistry source, final int requestId,
            final byte property, final byte step, Object data) {

        // For ProjectManager proc 2, step 1 adds, step 2 deletes and step 3 updates. Delete and
        // update check the payload type first; add casts it directly.
        if (source instanceof ProjectManager && property == 2) {

            if (step == 1) {
                addVideo((LocalVideo) data);
            }

            if (step == 2) {
                if (data instanceof LocalVideo) {
                    deleteVideo((LocalVideo) data);
                }
            } else if (step == 3) {
                if (data instanceof LocalVideo) {
                    updateVideo((LocalVideo) data);
                }
            }

        } else if (source instanceof LoginLogic
                && property == 0) {
            if (step == 2) {
                reloadVideos();
            }
        } else if (source instanceof LoginLogic
                && property == 4
                && step == 2) {
            reloadVideos();
        }
    }

    @Override
    protected final void onReset() {
    }

    public final void addVideo(LocalVideo localVideo) {

        // Removing by equals and then inserting at index 0 moves an existing entry to the front
        // instead of duplicating it, and insertOrReplace does the same for the stored row.
        if (videoList.contains(localVideo)) {
            videoList.remove(localVideo);
        }

        videoList.add(0, localVideo);

        localVideoDao.insertOrReplace(localVideo); // 插入数据
    }

    public final List<LocalVideo> getVideoList() {
        return videoList;
    }

    public final void updateVideo(LocalVideo localVideo) {
        // Stamping the current time makes the row sort first under the LASTMODIFYTIME desc order
        // used by reloadVideos, which matches its new place at index 0.
        localVideo.setLastmodifytime(System.currentTimeMillis());

        if (videoList.contains(localVideo)) {
            videoList.remove(localVideo);
        }

        videoList.add(0, localVideo);

        if (localVideo != null) {
            // The stored row with the same record time holds the previous version. If exactly one
            // such row exists, its filter video and thumbnail files are deleted when the new video
            // points to different paths. VideoEditActivity.loadDraftUrls is then given the old and
            // new last-filter values.
            List<LocalVideo> oldList = localVideoDao.queryRaw("where RECORDTIME = "
                    + localVideo.getRecordtime());

            if (oldList.size() == 1) {
                LocalVideo oldVideo = oldList.get(0);

                if (oldVideo != null) {
                    if (!TextUtils.isEmpty(oldVideo.getFiltervideopath())
                            && !oldVideo.getFiltervideopath().equals(
                                    localVideo.getFiltervideopath())) {
                        File file = new File(oldVideo.getFiltervideopath());
                        try {
                            if (file.isFile() && file.exists())
                                file.delete();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                    if (!TextUtils.isEmpty(oldVideo.getThumbpath())
                            && !oldVideo.getThumbpath().equals(localVideo.getThumbpath())) {
                        File file = new File(oldVideo.getThumbpath());
                        try {
                            if (file.isFile() && file.exists())
                                file.delete();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    VideoEditActivity.loadDraftUrls(oldVideo.getLastfilter(),
                            localVideo.getLastfilter());
                }

            }
        }
        // The save comes last so that the old row is read before it is replaced.
        localVideoDao.insertOrReplace(localVideo); // 更新数据
    }

    public final void publishVideo(final LocalVideo video) {

        if (video != null) {
            // The millisecond time cast to int pairs the two steps. It wraps, so it serves only as
            // an id.
            final int id = (int) System.currentTimeMillis();

            updateStatus(id, (byte) 6, (byte) 1, video);

            updateVideo(video);

            // Step 2 goes through the handler created by start, so publishVideo needs start to
            // have run first.
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {

                    updateStatus(id, (byte) 6, (byte) 2, video);

                }
            }, 100);

        }
    }

    public final void deleteVideo(final LocalVideo video) {

        if (video != null) {

            final int id = (int) System.currentTimeMillis();

            // The list entry is removed at once on the caller's thread. The row, the files and the
            // draft files go on a new thread that posts step 1 and step 2 around that work, and
            // the handler delivers both to observers.
            videoList.remove(video);

            new Thread(new Runnable() {

                @Override
                public void run() {

                    updateStatus(id, (byte) 4, (byte) 1, video);

                    localVideoDao.delete(video);// 删除数据

                    String thumbPath = video.getThumbpath();
                    if (!TextUtils.isEmpty(thumbPath)) {
                        File file = new File(thumbPath);
                        if (file.exists()) {
                            file.delete();
                        }
                    }

                    String videoPath = video.getVideopath();
                    if (!TextUtils.isEmpty(videoPath)) {

                        // Several recordings are stored as one ';'-joined string. Each file is
                        // deleted, then VideoRecordUtil.deleteParentDir is called with the first
                        // path. For example, "a/1.mp4;a/2.mp4" deletes both files and then passes
                        // "a/1.mp4".
                        if (videoPath.contains(";")) {
                            String[] videoPaths = videoPath.split(";");

                            if (videoPaths != null && videoPaths.length > 0) {
                                for (String path : videoPaths) {
                                    VideoRecordUtil.deleteFile(path);
                                }

                                VideoRecordUtil.deleteParentDir(videoPaths[0]);
                            }
                        } else {
                            VideoRecordUtil.deleteFile(videoPath);
                        }

                    }

                    String fliteVideoPath = video.getFiltervideopath();
                    if (!TextUtils.isEmpty(fliteVideoPath)) {
                        File file = new File(fliteVideoPath);
                        if (file.exists()) {
                            file.delete();
                        }
                    }

                    if (!TextUtils.isEmpty(video.getLastfilter()))
                        VideoEditActivity.deleteDraftFiles(video.getLastfilter());

                    updateStatus(id, (byte) 4, (byte) 2, video);
                }
            }).start();

        }
    }

    /**
     * Counts the videos whose publish status is not 3, holding the list lock so the loop cannot
     * overlap a reload.
     */
    public final int countUnpublished() {
        int total = 0;

        synchronized (videoList) {
            for (LocalVideo video : videoList) {
                if (video.getPublishstatus() != 3) {
                    total += 1;
                }
            }

        }

        return total;
    }

}
