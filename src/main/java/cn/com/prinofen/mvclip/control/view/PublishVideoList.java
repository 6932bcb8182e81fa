/*
 * Shows one row per local video being published, with the newest row at the top, and moves each
 * row between the publishing, failed and shared states. addItem creates a row and starts the
 * upload through ProjectManager, and ProgressUpdater moves the row's bar as the upload runs.
 * Status events from ProjectManager, LocalVideoManager and CommentManager arrive in
 * onStatusChanged, which hands the ProjectManager ones to the handler. The videos list and the
 * child views are kept in step. Each row carries its LocalVideo as its plain tag and a call id and
 * an ItemViewHolder under resource-keyed tags, and rows are found again with findViewWithTag,
 * which matches by the tag's equals. Rows leave through an exit animation and are detached only
 * after it ends; release cancels uploads and undoes the constructor's observer registrations.
 */
package cn.com.prinofen.mvclip.control.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.prinofen.mvclip.R;
import cn.com.prinofen.mvclip.activity.BaseActivity;
import cn.com.prinofen.mvclip.common.AppContext;
import cn.com.prinofen.mvclip.common.ObserverRegistry;
import cn.com.prinofen.mvclip.common.StatusObserver;
import cn.com.prinofen.mvclip.control.ToastUtil;
import cn.com.prinofen.mvclip.db.dao.LocalVideo;
import cn.com.prinofen.mvclip.image.ImageLoaderHelper;
import cn.com.prinofen.mvclip.logic.CommentManager;
import cn.com.prinofen.mvclip.logic.PrinofenLogic;
import cn.com.prinofen.mvclip.logic.LocalVideoManager;
import cn.com.prinofen.mvclip.logic.ProjectManager;
import cn.com.prinofen.mvclip.logic.ShareLogic;
import cn.com.prinofen.mvclip.protocol.models.Project;
import cn.com.prinofen.mvclip.protocol.models.Video;

import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 视频发布列表
 */
public final class PublishVideoList extends LinearLayout implements StatusObserver {

    private Context context;
    private ImageLoaderHelper imageLoader;
    private ProjectManager projectManager;
    private LocalVideoManager localVideoManager;
    private ShareLogic shareLogic;

    /**
     * Kept in the same order as the child rows, newest first, because addItem inserts at index 0
     * in both.
     */
    private List<LocalVideo> videos = new ArrayList<LocalVideo>();//列表数据

    protected CommentManager commentManager;

    public PublishVideoList(Context context) {
        super(context);
        this.context = context;

        imageLoader = ImageLoaderHelper.getInstance(context);


        projectManager = AppContext.getInstance().getAccountManager().getProjectManager();
        localVideoManager = AppContext.getInstance().getAccountManager().getLocalVideoManager();
        shareLogic = AppContext.getInstance().getAccountManager().getShareLogic();

        commentManager = AppContext.getInstance().getAccountManager().getCommentManager();

        // Registers this view with the three managers. release removes these registrations again.
        localVideoManager.addObserver(this);
        commentManager.addObserver(this);
        projectManager.addObserver(this);

        setOrientation(LinearLayout.VERTICAL);
        setBackgroundColor(getResources().getColor(R.color.project_setting_text_color));
    }
    /**
     * Field initialisers run before the constructor body, so the no-arg Handler binds to the
     * Looper of the thread that constructs the view. Work sent to it runs on that thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // msg.what codes: 1 means the publish failed, 2 means a call id arrived, 3 means the
            // publish succeeded and 4 means a row should be removed. msg.obj is always the
            // LocalVideo concerned, and any other object is ignored.
            switch (msg.what) {
                case 1: {//发布失败
                    if (msg.obj == null || !(msg.obj instanceof LocalVideo)) {
                        break;
                    }
                    // Finds the row by the LocalVideo it was tagged with. The row may already be
                    // gone, so the null check below guards the UI update.
                    final View itemView = PublishVideoList.this.findViewWithTag(msg.obj);
                    int failStatus = ((LocalVideo)msg.obj).getPublishFailStatus();
                    if (itemView != null) {
                        TextView tipTextView = (TextView)itemView.findViewById(R.id.item_video_publish_tip);

                        // Builds a fresh holder by looking the row's child views up again, instead
                        // of reading the one stored under R.string.view_holder. State 2 then shows
                        // the tip together with the retry and delete buttons.
                        ItemViewHolder holder = new ItemViewHolder();
                        holder.failLayout = (LinearLayout)itemView.findViewById(R.id.item_video_publish_fail_layout);
                        holder.thumb = (ImageView)itemView.findViewById(R.id.item_video_publish_thumb);
                        holder.progress = (ProgressBar)itemView.findViewById(R.id.item_video_publish_progress);
                        holder.tip = (TextView)itemView.findViewById(R.id.item_video_publish_tip);
                        holder.cancelButton = (ImageView)itemView.findViewById(R.id.item_video_publish_cancel);
                        holder.retryButton = (ImageView)itemView.findViewById(R.id.item_video_publish_retry);
                        holder.deleteButton = (ImageView)itemView.findViewById(R.id.item_video_publish_delete);
                        holder.waitProgress = (ProgressBar)itemView.findViewById(R.id.item_video_publish_wait_progressbar);
                        holder.shareLayout = (LinearLayout)itemView.findViewById(R.id.item_video_publish_share_layout);
                        holder.successThumb = (ImageView)itemView.findViewById(R.id.item_video_publish_success_thumb);
                        holder.shareFeinno = (TextView)itemView.findViewById(R.id.item_video_publish_share_feinno);
                        holder.shareFriendCircle = (TextView)itemView.findViewById(R.id.item_video_publish_share_friendcircle);
                        holder.shareWeixin = (TextView)itemView.findViewById(R.id.item_video_publish_share_weixin);
                        holder.shareQqzone = (TextView)itemView.findViewById(R.id.item_video_publish_share_qqzone);
                        holder.shareCancel = (ImageView)itemView.findViewById(R.id.item_video_publish_share_cancel);

                        updateItemState(holder, 2);

                        if (tipTextView != null) {
                            // Only failure codes 217, 207 and 214 get a specific message. Any
                            // other code leaves the tip text unchanged.
                            if (failStatus == 217) {
                                tipTextView.setText(R.string.video_publish_fail_1);
                            }else if(failStatus == 207){
                                tipTextView.setText(R.string.video_publish_fail_2);
                            }else if(failStatus == 214){
                                tipTextView.setText(R.string.video_publish_fail_3);
                            }
                        }
                    }

                    LocalVideo failedVideo = ((LocalVideo)msg.obj);
                    if (failedVideo != null) {
                        // Prunes every other row whose publish status is 1 or 2, keeping only the
                        // row that just failed. Rows are matched by record time.
                        for (int i = 0; i < videos.size(); i++) {
                            LocalVideo video = videos.get(i);
                            if(video.getRecordtime() != failedVideo.getRecordtime()){
                                if(video.getPublishstatus() == 1 ||
                                        video.getPublishstatus() == 2){
                                    PublishVideoList.this.removeItem(video);
                                    // removeItem takes the entry out of videos, so the later
                                    // entries shift down one place. Stepping i back keeps the next
                                    // entry from being skipped. For example, removing index 1 of
                                    // three entries moves the old index 2 to index 1, and that
                                    // index is checked again.
                                    i--;
                                }

                            }
                        }

                        PublishVideoList.this.postInvalidate();
                    }
                    break;
                }
                case 2: {//更新callId
                    if (msg.obj == null || !(msg.obj instanceof LocalVideo)) {
                        break;
                    }
                    LocalVideo localVideo = (LocalVideo)msg.obj;
                    // A zero call id carries nothing new, so the row keeps whatever call id it
                    // already has.
                    if (localVideo == null || localVideo.getCallId() == 0) {
                        break;
                    }

                    View itemView = PublishVideoList.this.findViewWithTag(localVideo);
                    if (itemView != null) {
                        // The cancel handler reads this tag to choose between cancelWaiting (no id
                        // or 0) and cancelPublish.
                        itemView.setTag(R.string.call_id, localVideo.getCallId());
                    }
                    break;
                }
                case 3: {//发布成功
                    if (msg.obj == null || !(msg.obj instanceof LocalVideo)) {
                        break;
                    }
                    final View itemView = PublishVideoList.this.findViewWithTag(msg.obj);
                    Video video = ((LocalVideo)msg.obj).getVideo();
                    // Assumes the published LocalVideo has its Video set, because its project id
                    // is read without a null check.
                    Project p = projectManager.getProject(video.getProjectId());
                    if(p!=null&&p.getIsPublic()==0){//判断当前项目是不是私密项目，如果是不显示宫格里
                        PublishVideoList.this.removeItem((LocalVideo)msg.obj);
                        break;
                    }

                    if (itemView != null) {
                        ItemViewHolder holder = new ItemViewHolder();
                        holder.failLayout = (LinearLayout)itemView.findViewById(R.id.item_video_publish_fail_layout);
                        holder.thumb = (ImageView)itemView.findViewById(R.id.item_video_publish_thumb);
                        holder.progress = (ProgressBar)itemView.findViewById(R.id.item_video_publish_progress);
                        holder.tip = (TextView)itemView.findViewById(R.id.item_video_publish_tip);
                        holder.cancelButton = (ImageView)itemView.findViewById(R.id.item_video_publish_cancel);
                        holder.retryButton = (ImageView)itemView.findViewById(R.id.item_video_publish_retry);
                        holder.deleteButton = (ImageView)itemView.findViewById(R.id.item_video_publish_delete);
                        holder.waitProgress = (ProgressBar)itemView.findViewById(R.id.item_video_publish_wait_progressbar);
                        holder.shareLayout = (LinearLayout)itemView.findViewById(R.id.item_video_publish_share_layout);
                        holder.successThumb = (ImageView)itemView.findViewById(R.id.item_video_publish_success_thumb);
                        holder.shareFeinno = (TextView)itemView.findViewById(R.id.item_video_publish_share_feinno);
                        holder.shareFriendCircle = (TextView)itemView.findViewById(R.id.item_video_publish_share_friendcircle);
                        holder.shareWeixin = (TextView)itemView.findViewById(R.id.item_video_publish_share_weixin);
                        holder.shareQqzone = (TextView)itemView.findViewById(R.id.item_video_publish_share_qqzone);
                        holder.shareCancel = (ImageView)itemView.findViewById(R.id.item_video_publish_share_cancel);

                        // State 3 hides the progress and fail controls and shows the share bar
                        // with its cancel button.
                        updateItemState(holder, 3);
                    }
                    LocalVideo publishedVideo = ((LocalVideo)msg.obj);
                    if (publishedVideo != null) {
                        // Same pruning as the failure case. After a success, every other row with
                        // publish status 1 or 2 is removed.
                        for (int i = 0; i < videos.size(); i++) {
                            LocalVideo listedVideo = videos.get(i);
                            if(listedVideo.getRecordtime() != publishedVideo.getRecordtime()){
                                if(listedVideo.getPublishstatus() == 1 ||
                                listedVideo.getPublishstatus() == 2) {
                                    PublishVideoList.this.removeItem(listedVideo);
                                    i--;
                                }
                            }
                        }

                        PublishVideoList.this.postInvalidate();
                    }
                    break;
                }
                case 4: {//删除失败数据(取消，删除，分享取消)
                    if (msg.obj == null || !(msg.obj instanceof LocalVideo)) {
                        break;
                    }
                    LocalVideo video = (LocalVideo)msg.obj;
                    // Reached from the delete and share-cancel buttons. The row animates out
                    // through removeItem.
                    PublishVideoList.this.removeItem(video);
                }
                default: {
                }
            }
        }
    };

    /**
     * 状态变化回调
     */
    @Override
    public void onStatusChanged(ObserverRegistry observerable, int id,byte what, byte args, Object data) {

        // Events are dispatched on the source type and the `what` code, with args giving the
        // sub-event. ProjectManager events with what 2 are turned into handler messages: args 0
        // becomes message 2, args 2 becomes message 3 and args 3 becomes message 1.
        if (observerable instanceof ProjectManager && what == 2) {
            switch (args) {
                case 0: {
                    if (data == null || !(data instanceof LocalVideo)) {
                        break;
                    }
                    // A call id of 0 means none has been assigned yet, so nothing is forwarded.
                    if (((LocalVideo)data).getCallId() == 0) {
                        break;
                    }
                    handler.obtainMessage(2, data).sendToTarget();
                    break;
                }
                case 2: {
                    if (data == null || !(data instanceof LocalVideo)) {
                        break;
                    }

                    // When the video is marked as shared for target 1, the Sina share is triggered
                    // 200 ms later on the handler, before the row is switched to its share state.
                    if(ShareLogic.isShared((LocalVideo)data, 1)) {
                        final Video video = ((LocalVideo) data).getVideo();
                        if(video!=null) {

                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    AppContext.getInstance().getAccountManager().getSinaShareLogic().onPublished(video, false);
                                }
                            }, 200);

                        }
                    }

                    // Message 3 is sent even when the share check fails, so the success UI always
                    // follows.
                    handler.obtainMessage(3, data).sendToTarget();
                    break;
                }
                case 3: {//发布失败
                    if (data == null || !(data instanceof LocalVideo)) {
                        break;
                    }
                    handler.obtainMessage(1, data).sendToTarget();
                    break;
                }
                default: {
                    break;
                }
            }
        } else if (observerable instanceof LocalVideoManager
                && what == 6) {
            switch (args) {
                case 2: {//更改

                    // For a changed video, the work is posted to this view's own message queue, so
                    // it runs on the UI thread together with the list and view updates.
                    if (data instanceof LocalVideo) {
                        final Object data2 = data;
                        post(new Runnable() {
                            @Override
                            public void run() {
                                LocalVideo video = (LocalVideo)data2;

                                // indexOf matches by equals, so a fresh instance describing a
                                // video already in the list finds its slot.
                                int idx = videos.indexOf(video);
                                if (idx != -1) {
                                    // videos.set returns the instance that was replaced. The row
                                    // is still tagged with that old instance, so it is the one
                                    // used to find the row.
                                    View itemView = findViewWithTag(videos.set(idx, video));
                                    if (itemView != null) {
                                        ItemViewHolder holder = (ItemViewHolder)itemView.getTag(R.string.view_holder);
                                        if (holder != null) {
                                            // Retags the row and each share button with the new
                                            // instance, because later clicks and lookups read
                                            // these tags.
                                            itemView.setTag(video);

                                            holder.shareFeinno.setTag(video);
                                            holder.shareFriendCircle.setTag(video);
                                            holder.shareWeixin.setTag(video);
                                            holder.shareQqzone.setTag(video);
                                            holder.shareCancel.setTag(video);

                                            // The thumbnail comes from the thumb file when a thumb
                                            // path exists. Otherwise it is taken from the filtered
                                            // video's content URI. The same image feeds both the
                                            // progress thumb and the success thumb.
                                            imageLoader.displayImage(TextUtils.isEmpty(video.getThumbpath()) ? ImageDownloader.Scheme.CONTENT.wrap(video.getFiltervideopath()) : ImageDownloader.Scheme.FILE.wrap(video.getThumbpath()) , holder.thumb, R.drawable.publish_default, ImageLoaderHelper.getThumbOptions());
                                            imageLoader.displayImage(TextUtils.isEmpty(video.getThumbpath()) ? ImageDownloader.Scheme.CONTENT.wrap(video.getFiltervideopath()) : ImageDownloader.Scheme.FILE.wrap(video.getThumbpath()) , holder.successThumb, R.drawable.publish_default, ImageLoaderHelper.getThumbOptions());

                                        }

                                        // Republishes the changed video and moves the row to the
                                        // publishing state only if a call id other than -1 came
                                        // back. On -1 the row keeps its current state.
                                        int callId = startPublish(video, itemView);
                                        if (callId != -1) {
                                            updateItemState((ItemViewHolder)itemView.getTag(R.string.view_holder), 1);
                                        }
                                    }

                                } else {
                                    // A changed video that is not yet listed gets a new row, and
                                    // its upload starts there.
                                    addItem(video);
                                }

                            }
                        });
                    }

                    break;
                }
                default: {
                    break;
                }
            }
        }
        else if (observerable instanceof LocalVideoManager
                && what == 2  ) {

            switch (args) {
                case 2: {//更改

                    if (data instanceof LocalVideo) {
                        LocalVideo video = (LocalVideo)data;
                        // Only rows already in the list are touched. The row keeps its place and
                        // just takes the new instance as its tag, while the share buttons keep
                        // their earlier tag.
                        final int idx = videos.indexOf(video);
                        if (idx != -1 && idx < videos.size()) {

                            View itemView = findViewWithTag(video);
                            if(itemView==null){
                                break;
                            }
                            itemView.setTag(video);
                        }
                    }

                    break;
                }
                default: {
                    break;
                }
            }


        }
        else if (observerable instanceof LocalVideoManager
                && what == 4  ) {

            switch (args) {
                case 2: {//更改
                    if (data instanceof LocalVideo) {
                        LocalVideo video = (LocalVideo) data;

                        // Rows whose publish status is 1 stay. A video in any other status is
                        // animated out.
                        if(video.getPublishstatus()!=1) {
                            removeItem(video);
                        }

                    }

                    break;
                }
                default: {
                    break;
                }
            }

        }
        else if (observerable instanceof CommentManager
                && what == 0) {
            switch (args) {
                case 2: {//移除对应视频的条目
                    // The data is expected to be a String array holding the video id and then the
                    // project id, and both must be non-empty.
                    String[] ids = (String[]) data;

                    String videoId = ids[0];
                    String projectId = ids[1];
                    if ( TextUtils.isEmpty(videoId) || TextUtils.isEmpty(projectId)
                            ) {
                        break;
                    }

                    // Removes through the iterator so that deleting while looping leaves the
                    // iteration valid. Each matching row is animated out the same way removeItem
                    // does it.
                    Iterator<LocalVideo> iterator = videos.iterator();
                    while (iterator.hasNext()) {
                        LocalVideo video = iterator.next();
                        Video _video = video.getVideo();
                        if (_video!=null && videoId.equals(_video.getVideoId()) && projectId.equals(_video.getProjectId()) ) {
                            // Matches on both the video id and the project id of the attached
                            // Video. Entries with no Video are skipped.
                            iterator.remove();

                            View v = PublishVideoList.this
                                    .findViewWithTag(video);
                            if (v != null) {



                                Animation pushRightOut = AnimationUtils
                                        .loadAnimation(context,
                                                R.anim.push_right_out);
                                pushRightOut
                                        .setAnimationListener(new RemoveAnimationListener(
                                                this, v));
                                v.startAnimation(pushRightOut);
                            }
                        }
                    }

                    break;
                }
            }
        }
    }

    public void addItem(LocalVideo video) {

        // The new video goes to the head of the list. It is taken out again below if the publish
        // cannot start.
        videos.add(0, video);

        // The row is inflated with no parent, so it gets no layout params from its root. Full
        // width and wrap-content height are therefore set by hand.
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_video_publish, null);


        itemView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        ItemViewHolder holder = new ItemViewHolder();
        // Stores the holder on the row. The click handlers, the changed-video path and
        // ProgressUpdater all read it back.
        itemView.setTag(R.string.view_holder, holder);
        holder.failLayout = (LinearLayout)itemView.findViewById(R.id.item_video_publish_fail_layout);
        holder.thumb = (ImageView)itemView.findViewById(R.id.item_video_publish_thumb);
        holder.progress = (ProgressBar)itemView.findViewById(R.id.item_video_publish_progress);
        holder.tip = (TextView)itemView.findViewById(R.id.item_video_publish_tip);
        holder.cancelButton = (ImageView)itemView.findViewById(R.id.item_video_publish_cancel);
        holder.retryButton = (ImageView)itemView.findViewById(R.id.item_video_publish_retry);
        holder.deleteButton = (ImageView)itemView.findViewById(R.id.item_video_publish_delete);
        holder.waitProgress = (ProgressBar)itemView.findViewById(R.id.item_video_publish_wait_progressbar);
        holder.shareLayout = (LinearLayout)itemView.findViewById(R.id.item_video_publish_share_layout);
        holder.successThumb = (ImageView)itemView.findViewById(R.id.item_video_publish_success_thumb);
        holder.shareFeinno = (TextView)itemView.findViewById(R.id.item_video_publish_share_feinno);
        holder.shareFriendCircle = (TextView)itemView.findViewById(R.id.item_video_publish_share_friendcircle);
        holder.shareWeixin = (TextView)itemView.findViewById(R.id.item_video_publish_share_weixin);
        holder.shareQqzone = (TextView)itemView.findViewById(R.id.item_video_publish_share_qqzone);
        holder.shareCancel = (ImageView)itemView.findViewById(R.id.item_video_publish_share_cancel);

        // Each button gets its own listener, but every listener is bound to the same row. onClick
        // tells them apart by the clicked view's id.
        holder.cancelButton.setOnClickListener(new ItemActionListener(itemView));
        holder.retryButton.setOnClickListener(new ItemActionListener(itemView));
        holder.deleteButton.setOnClickListener(new ItemActionListener(itemView));
        holder.shareCancel.setOnClickListener(new ItemActionListener(itemView));
        holder.shareFeinno.setOnClickListener(new ItemActionListener(itemView));
        holder.shareFriendCircle.setOnClickListener(new ItemActionListener(itemView));
        holder.shareWeixin.setOnClickListener(new ItemActionListener(itemView));
        holder.shareQqzone.setOnClickListener(new ItemActionListener(itemView));

        // ProgressUpdater gets the holder back through this tag. A max of 1000 makes progress per
        // mille, so 250 means a quarter uploaded.
        holder.progress.setTag(holder);
        holder.progress.setMax(1000);
        holder.progress.setProgress(0);
        // The share buttons carry the LocalVideo themselves, because their click handlers read
        // v.getTag() and not the row's tag.
        holder.shareFeinno.setTag(video);
        holder.shareFriendCircle.setTag(video);
        holder.shareWeixin.setTag(video);
        holder.shareQqzone.setTag(video);
        holder.shareCancel.setTag(video);

        imageLoader.displayImage(TextUtils.isEmpty(video.getThumbpath()) ? ImageDownloader.Scheme.CONTENT.wrap(video.getFiltervideopath()) : ImageDownloader.Scheme.FILE.wrap(video.getThumbpath()) , holder.thumb, R.drawable.publish_default, ImageLoaderHelper.getThumbOptions());

        imageLoader.displayImage(TextUtils.isEmpty(video.getThumbpath()) ? ImageDownloader.Scheme.CONTENT.wrap(video.getFiltervideopath()) : ImageDownloader.Scheme.FILE.wrap(video.getThumbpath()) , holder.successThumb, R.drawable.publish_default, ImageLoaderHelper.getThumbOptions());

        // The Prinofen share button is enabled only when PrinofenLogic reports it available. The
        // WeChat and Moments buttons both depend on one WeChat availability check.
        boolean isPrinofenAvailable = PrinofenLogic.isPrinofenAvailable();
        boolean isWechatAvailable = AppContext.getInstance().getAccountManager().getShareLogic().isWeixinAvailable();
        holder.shareFeinno.setEnabled(isPrinofenAvailable);
        holder.shareWeixin.setEnabled(isWechatAvailable);
        holder.shareFriendCircle.setEnabled(isWechatAvailable);

        // The row shows the publishing state before the call is made. It is never shown if the
        // publish is rejected.
        updateItemState(holder, 1);

        // A call id of -1 means the publish was not started. Any other value identifies the
        // running call and is stored on the row.
        int callId = projectManager.publish(video, new ProgressUpdater(holder.progress));

        if (callId != -1) {
            itemView.setTag(R.string.call_id, callId);
            itemView.setTag(video);

            // Index 0 keeps the view order the same as videos, where the newest entry is also
            // first.
            addView(itemView, 0);
        } else {
            // Undoes the insert at the head of the list. The row was never attached, so nothing
            // else needs removing.
            videos.remove(0);
            ToastUtil.showResource(context, R.string.video_publish_file_exist);
        }
    }

    @Override
    public void addView(View child, int index) {

        super.addView(child, index);
    }

    //切换条目显示状态
    static void updateItemState(ItemViewHolder holder, int what) {
        // A null holder is ignored, so callers may pass a tag that was never set.
        if (holder == null) {
            return;
        }

        // Every state change starts the bar at zero, so a retried upload never shows the previous
        // attempt's progress.
        holder.progress.setProgress(0);

        // what: 1 shows the publishing state with the bar and cancel button, 2 shows the failed
        // state with the tip, retry and delete, and 3 shows the share bar. Any other value only
        // resets the progress.
        switch (what) {
            case 1: {//发布中
                holder.failLayout.setVisibility(View.VISIBLE);
                holder.progress.setVisibility(View.VISIBLE);
                holder.tip.setVisibility(View.GONE);
                holder.cancelButton.setVisibility(View.VISIBLE);
                holder.retryButton.setVisibility(View.GONE);
                holder.deleteButton.setVisibility(View.GONE);
                holder.waitProgress.setVisibility(View.GONE);
                holder.shareLayout.setVisibility(View.GONE);
                holder.shareCancel.setVisibility(View.GONE);
                break;
            }
            case 2: {//失败
                holder.failLayout.setVisibility(View.VISIBLE);
                holder.progress.setVisibility(View.GONE);
                holder.tip.setVisibility(View.VISIBLE);
                holder.cancelButton.setVisibility(View.GONE);
                holder.retryButton.setVisibility(View.VISIBLE);
                holder.deleteButton.setVisibility(View.VISIBLE);
                holder.waitProgress.setVisibility(View.GONE);
                holder.shareLayout.setVisibility(View.GONE);
                holder.shareCancel.setVisibility(View.GONE);
                break;
            }
            case 3: {//成功后显示分享
                holder.failLayout.setVisibility(View.GONE);
                holder.progress.setVisibility(View.GONE);
                holder.tip.setVisibility(View.GONE);
                holder.cancelButton.setVisibility(View.GONE);
                holder.retryButton.setVisibility(View.GONE);
                holder.deleteButton.setVisibility(View.GONE);
                holder.waitProgress.setVisibility(View.GONE);
                holder.shareLayout.setVisibility(View.VISIBLE);
                holder.shareCancel.setVisibility(View.VISIBLE);
                break;
            }
            default: {

            }
        }
    }

    /**
     * Restarts the upload for an existing row. It returns the new call id, or -1 when the publish
     * was refused, and it leaves the row's visible state to the caller.
     */
    public final int startPublish(LocalVideo localVideo, View itemView) {
        ProgressBar progress = (ProgressBar)itemView.findViewById(R.id.item_video_publish_progress);
        progress.setProgress(0);

        // 开始发布
        int callId = projectManager.publish(localVideo, new ProgressUpdater(progress));
        // The tags are replaced only on success. On -1 the row keeps its previous call id and
        // video.
        if (callId != -1) {
            itemView.setTag(R.string.call_id, callId);
            itemView.setTag(localVideo);
        }

        return callId;
    }

    /**
     * Cancels every publish, then detaches from all three managers so no more events reach this
     * view, and empties the list. Child rows are not removed here.
     */
    public final void release() {
        projectManager.cancelAll();
        projectManager.removeObserver(this);
        localVideoManager.removeObserver(this);
        commentManager.removeObserver(this);
        videos.clear();
    }

    public void removeItem(LocalVideo video) {
        if (video != null) {
            // The entry leaves the list at once, but the row leaves the layout only after the exit
            // animation. findViewWithTag can still find it until then.
            videos.remove(video);
            View v = findViewWithTag(video);
            if (v != null) {
                Animation pushRightOut = AnimationUtils.loadAnimation(context, R.anim.push_right_out);
                pushRightOut.setAnimationListener(new RemoveAnimationListener(this, v));
                v.startAnimation(pushRightOut);
            }
        }
    }

    @Override
    public void removeAllViews() {
        super.removeAllViews();
        // Clearing all rows also resets the padding, as RemoveViewTask does when the last row
        // leaves.
        setPadding(0, 0, 0, 0);
    }

    @Override
    public void removeView(View view) {
        // Does not detach the view at once. The push-right animation runs first, and
        // RemoveAnimationListener later detaches the view through superRemoveView.
        Animation pushRightOut = AnimationUtils.loadAnimation(context, R.anim.push_right_out);
        pushRightOut.setAnimationListener(new RemoveAnimationListener(this, view));
        view.startAnimation(pushRightOut);
    }

    /**
     * Real detach that bypasses the animated removeView override. The removal tasks call it once
     * the animation has finished.
     */
    void superRemoveView(View view) {
        super.removeView(view);
    }
    // 回调监听
    final class ProgressUpdater implements com.renrelor.signing.ProgressListener {
        // 进度条
        private ProgressBar progressBar;

        /**
         * 构造方法
         *
         * @param progressBar
         *            进度条
         */
        public ProgressUpdater(ProgressBar progressBar) {
            this.progressBar = progressBar;
        }

        /**
         * Scales the progress to the bar's 0 to 1000 range, for example curr 3, total 4 gives 750.
         * total is expected to be nonzero. Past 800, that is 80 percent, the waiting spinner
         * replaces the cancel button on the handler's thread.
         */
        @Override
        public void onProgress(long curr, long total) {
            if (progressBar != null) {
                int p = (int)(curr * 1000 / total);
                progressBar.setProgress(p);
                final ItemViewHolder holder = (ItemViewHolder)progressBar.getTag();
                // The visibility check stops later updates from posting the switch again once the
                // spinner is showing.
                if (p > 800 && holder.waitProgress.getVisibility() != View.VISIBLE) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                    holder.waitProgress.setVisibility(View.VISIBLE);
                    holder.cancelButton.setVisibility(View.GONE);
                        }
                    });
                }
            }
        }
    }

    /**
     * Child views of one row, filled in by addItem and stored under R.string.view_holder.
     */
    final class ItemViewHolder {
        LinearLayout failLayout;
        ImageView thumb;
        ProgressBar progress;
        TextView tip;
        ImageView cancelButton;
        ImageView retryButton;
        ImageView deleteButton;
        ProgressBar waitProgress;
        LinearLayout shareLayout;
        ImageView successThumb;
        TextView shareFeinno;
        TextView shareFriendCircle;
        TextView shareWeixin;
        TextView shareQqzone;
        ImageView shareCancel;
    }

    /**
     * Click handler bound to one row. Cancel, retry and delete use the row's tags, while the share
     * buttons use the clicked button's own tag.
     */
    final class ItemActionListener implements View.OnClickListener {

        private View view;

        public ItemActionListener(View view) {
            this.view = view;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.item_video_publish_cancel: {//取消发布
                    if (view == null || view.getTag() == null) {
                        break;
                    }

                    // No call id, or 0, means the upload has not started yet, so the video is only
                    // taken off the waiting queue. Either way the row is switched to the failed
                    // state, which offers retry and delete.
                    Object callId = view.getTag(R.string.call_id);
                    if (callId == null || ((Integer)callId).intValue() == 0) {
                        updateItemState((ItemViewHolder)view.getTag(R.string.view_holder), 2);
                        projectManager.cancelWaiting((LocalVideo)view.getTag());
                    } else {
                        ProgressBar progressBar = (ProgressBar)view.findViewById(R.id.item_video_publish_progress);
                        // At 980 per mille (98 percent) or above, a cancel tap is ignored and the
                        // upload is allowed to finish.
                        if (progressBar != null && progressBar.getProgress() >= 980) {
                            break;
                        }
                        updateItemState((ItemViewHolder)view.getTag(R.string.view_holder), 2);

                        projectManager.cancelPublish((LocalVideo)view.getTag());
                    }
                    break;
                }
                case R.id.item_video_publish_retry: {//重新发布
                    updateItemState((ItemViewHolder)view.getTag(R.string.view_holder), 1);

                    // Retry reuses the same row and LocalVideo. On -1 the row goes back to the
                    // failed state and shows the same toast as addItem.
                    int currentCallId = startPublish((LocalVideo)view.getTag(), view);
                    if (currentCallId == -1) {
                        updateItemState((ItemViewHolder)view.getTag(R.string.view_holder), 2);
                        ToastUtil.showResource(context, R.string.video_publish_file_exist);
                    }
                    break;
                }
                case R.id.item_video_publish_delete: {//删除失败数据(取消，删除，分享取消)
                    if (view == null || view.getTag() == null) {
                        break;
                    }
                    // Removal goes through handler message 4, the same path as the share-cancel
                    // button.
                    handler.obtainMessage(4, view.getTag()).sendToTarget();
                    break;
                }
                case R.id.item_video_publish_share_feinno: {//分享
                    if (v.getTag() != null && v.getTag() instanceof LocalVideo) {
                        LocalVideo localVideo = (LocalVideo)v.getTag();
                        Video video = localVideo.getVideo();
                        if(video!=null) {
                            // The project name and the current user name are copied into the Video
                            // before it is shared. The other share targets below do the same.
                            video.setProjectName(localVideo.getProjectname());
                            video.setUserName(AppContext.getInstance().getAccountManager().getUserManager().getUserName());
                        }
                        if(video!=null) {
                            AppContext.getInstance().getAccountManager().getShareLogic().shareToPrinofen(video);
                        }
                    }
                    break;
                }
                case R.id.item_video_publish_share_friendcircle: {//分享
                    if (v.getTag() != null && v.getTag() instanceof LocalVideo) {
                        LocalVideo localVideo = (LocalVideo)v.getTag();
                        Video video = localVideo.getVideo();
                        if(video!=null) {
                            video.setProjectName(localVideo.getProjectname());
                            video.setUserName(AppContext.getInstance().getAccountManager().getUserManager().getUserName());
                        }
                        if(video!=null)
                            AppContext.getInstance().getAccountManager().getShareLogic().shareToWeixin(true, video);
                    }
                    break;
                }
                case R.id.item_video_publish_share_weixin: {//分享
                    if (v.getTag() != null && v.getTag() instanceof LocalVideo) {
                        LocalVideo localVideo = (LocalVideo)v.getTag();
                        Video video = localVideo.getVideo();
                        if(video!=null) {
                            video.setProjectName(localVideo.getProjectname());
                            video.setUserName(AppContext.getInstance().getAccountManager().getUserManager().getUserName());
                        }
                        if(video!=null)
                            AppContext.getInstance().getAccountManager().getShareLogic().shareToWeixin(false, video);
                    }
                    break;
                }
                case R.id.item_video_publish_share_qqzone: {//分享
                    if (v.getTag() != null && v.getTag() instanceof LocalVideo) {
                        LocalVideo localVideo = (LocalVideo)v.getTag();
                        Video video = localVideo.getVideo();
                        if(video!=null) {
                            video.setProjectName(localVideo.getProjectname());
                            video.setUserName(AppContext.getInstance().getAccountManager().getUserManager().getUserName());
                        }
                        // The Qzone share casts the view's context to BaseActivity, so this list
                        // must be created with such an activity.
                        if(video!=null)
                            AppContext.getInstance().getAccountManager().getShareLogic().shareToQzone(video, (BaseActivity)context);
                    }
                    break;
                }
                case R.id.item_video_publish_share_cancel: {//分享取消
                    if (v.getTag() != null) {
                        // Dismissing the share bar removes the whole row, using the LocalVideo the
                        // button was tagged with.
                        handler.obtainMessage(4, v.getTag()).sendToTarget();
                    }
                    break;
                }
                default: {
                    break;
                }
            }
        }

    }
    @Override
    public void setVisibility(int visibility) {
        // Every child row takes the same visibility as the list.
        int count = getChildCount();
        super.setVisibility(visibility);
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            child.setVisibility(visibility);
        }
    }
}
