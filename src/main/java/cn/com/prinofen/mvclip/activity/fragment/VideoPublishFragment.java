/*
 * Runs the last step after a video is edited: encoding starts as soon as the view is created, and
 * the user finishes the video while it encodes. The encoder's progress reaches the UI as messages
 * to a shared Handler. When encoding ends, the publish, draft, save and share controls are turned
 * on and a cover thumbnail is made. The user can write a description of at most 140 characters,
 * pick a project and a label, and then save a draft, publish, copy the file to local storage, or
 * send it to friends. Sending first uploads through ProjectManager, and the share runs only after
 * onStatusChanged reports success. onCreate must read the arguments and fetch the managers before
 * the views are built, and onDestroy unregisters the observers.
 */
package cn.com.prinofen.mvclip.activity.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.com.prinofen.mvclip.R;
import cn.com.prinofen.mvclip.activity.MainActivity;
import cn.com.prinofen.mvclip.activity.PublishSetCoverActivity;
import cn.com.prinofen.mvclip.activity.VideoEditActivity;
import cn.com.prinofen.mvclip.activity.VideoPlayActivity;
import cn.com.prinofen.mvclip.activity_model.ModelRegistry;
import cn.com.prinofen.mvclip.common.AppContext;
import cn.com.prinofen.mvclip.common.ObserverRegistry;
import cn.com.prinofen.mvclip.common.StatusObserver;
import cn.com.prinofen.mvclip.control.HundredAlertDialog;
import cn.com.prinofen.mvclip.control.LoadingDialog;
import cn.com.prinofen.mvclip.control.MessageDialog;
import cn.com.prinofen.mvclip.control.ToastUtil;
import cn.com.prinofen.mvclip.control.view.FilterWrapsEditText;
import cn.com.prinofen.mvclip.control.view.VerticalScrollview;
import cn.com.prinofen.mvclip.control.widget.RoundProgressBar;
import cn.com.prinofen.mvclip.db.dao.LocalVideo;
import cn.com.prinofen.mvclip.image.ImageLoaderHelper;
import cn.com.prinofen.mvclip.logic.PrinofenLogic;
import cn.com.prinofen.mvclip.logic.LocalVideoManager;
import cn.com.prinofen.mvclip.logic.LoginLogic;
import cn.com.prinofen.mvclip.logic.ProjectManager;
import cn.com.prinofen.mvclip.logic.ShareLogic;
import cn.com.prinofen.mvclip.logic.SinaShareLogic;
import cn.com.prinofen.mvclip.protocol.models.Project;
import cn.com.prinofen.mvclip.protocol.models.Video;
import cn.com.prinofen.mvclip.protocol.models.VideoLabel;
import cn.com.prinofen.mvclip.util.FileUtil;
import cn.com.prinofen.mvclip.util.MediaUtils;
import cn.com.prinofen.mvclip.util.VideoRecordUtil;

import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.renrelor.video.jniinterface.VideoConvert;
import com.renrelor.video.utils.VideoUtils;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Acts as the listener for its own text field, clicks, check boxes, radio group, scroll view and
 * manager status events. The click and check callbacks choose what to do from the id of the view
 * that fired them.
 */
public final class VideoPublishFragment extends BaseFragment implements TextWatcher, View.OnClickListener, CompoundButton.OnCheckedChangeListener, RadioGroup.OnCheckedChangeListener, StatusObserver,
        VerticalScrollview.OnScrollListener {
    /**
     * The video that playback, save-local, WeChat sharing, the cover picker and publishing act on,
     * read from the "path" key; updateFilterPath may move it into the draft folder, and the exit
     * paths delete it only when it differs from videoPath.
     */
    String filterVideoPath;
    /**
     * Source video from the "orignpath" key; the first preview thumbnail is taken from it, and it
     * is deleted only when the user gives up and it is a different file from filterVideoPath.
     */
    String videoPath;
    /**
     * Current cover image path; message 9 replaces it, and every exit path deletes it
     * asynchronously.
     */
    String thumbPath;
    private int pixelWidth;
    private int pixelHeight;
    private int bitrate;
    /**
     * Passed on into the LocalVideo by buildLocalVideo, along with the pixel size and bitrate
     * above.
     */
    private int videoLength;
    /**
     * Original record time, stored as the LocalVideo record time for drafts, publishing and
     * sending.
     */
    private long createTime;

    private TextView descriptionCount;
    private ImageView screenshotView;
    private FilterWrapsEditText descriptionEdit;
    private TextView labelView;
    private ImageView descriptionDelete;
    private View descriptionLayout;
    private LinearLayout chooseProjectLayout;
    private TextView projectNameView;
    private ImageView projectGoView;
    private CheckBox shareBesideBox;
    private CheckBox shareSinaBox;
    private Button saveDraftButton;
    private Button publishButton;
    private TextView saveLocalView;
    private RadioGroup publishRadioGroup;
    private RadioButton publishRadioButton;
    private RadioButton sendRadioButton;
    private LinearLayout publishLayout;
    private LinearLayout sendLayout;
    private ImageView smallImage;
    private ImageView coverImage;
    private TextView prinofenView;
    private TextView qqView;
    private TextView weixinView;
    private TextView friendSpaceView;
    private TextView qzoneView;
    private TextView backView;
    private View publishFlag;
    private View sendFlag;
    private LinearLayout bottomButtons;
    private VerticalScrollview scrollView;

    /**
     * True from the start of encoding in onViewCreated until onVideoGeneratingOver. While it is
     * set, destroy and exit pause the encoder, and onSaveInstanceState skips the thumbnail path.
     */
    boolean encoding = false;
    private String description;
    private boolean fromDraft;
    private ShareLogic shareLogic;

    /**
     * Starts as a new Project, and onResult for request 1 replaces it. The clear action resets it
     * in place to id "0", empty name and public flag 1; checkShareable reads that flag.
     */
    private Project selectedProject = new Project();
    /**
     * Created once and then reused, so draft save, publish and send all fill the same instance.
     */
    private LocalVideo localVideo;

    /**
     * Becomes true after the first text change; after that, a scroll event with no movement and a
     * switch to the send tab hide the soft keyboard.
     */
    private boolean userEditing = false;

    /**
     * Id of the view clicked last, set on every click. shareToPlatform reads it when the upload
     * finishes, so the share goes to whichever target was clicked last by then.
     */
    private int shareTargetId;
    private LinearLayout progressLayout;
    private TextView mergeProgressText;
    private VideoConvert.VideoGenerateListener generateListener;
    private TextView progressMessageView;
    private String progressMessage;
    private ProgressDialog progressDialog;
    private LocalVideoManager localVideoManager;
    private ImageLoaderHelper imageHelper;

    private LoginLogic loginLogic;
    private ProjectManager projectManager;

    /**
     * Server-side video from a successful send. Once it is set, later share clicks share it
     * directly and skip a new upload.
     */
    private Video sharedVideo = null;

    /**
     * Kept so that "send again" in the failure dialog reuses the title of the same platform.
     */
    private int shareTitleRes;
    private VideoLabel initialLabel;
    private FrameLayout coverLayout;
    /**
     * Last description of at most 140 characters accepted by onTextChanged; when it is exactly 140
     * long it is used to undo further overflow.
     */
    private String lastValidText;
    /**
     * Filter name from the "EDITITEM" key; it is copied into the LocalVideo only when it is not
     * empty.
     */
    private String lastFilter;

    private LoadingDialog loadingDialog;
    private IWXAPI wxApi;

    /**
     * Fills the shared LocalVideo from the fragment fields and the widgets, creating it on the
     * first call. A null or empty projectId stores project 0 with an empty name; this is how
     * startSending uploads with no project. Any other id must parse as an int, or Integer.parseInt
     * throws NumberFormatException.
     */
    private LocalVideo buildLocalVideo(final String projectId, final String projectName, final long recordTime) {
        if (localVideo == null) {
            localVideo = new LocalVideo();
        }
        localVideo.setBitrate(bitrate);
        localVideo.setLength(videoLength);
        localVideo.setPixelh(pixelHeight);
        localVideo.setPixelw(pixelWidth);
        if (TextUtils.isEmpty(projectId)) {
            localVideo.setProjectid(0);
            localVideo.setProjectname("");
        } else {
            localVideo.setProjectid(Integer.parseInt(projectId));
            localVideo.setProjectname(projectName);
        }
        // The user id is stored only for a logged-in user and is parsed as an int.
        if (loginLogic.isLoggedIn()) {
            localVideo.setUid(Integer.parseInt(AppContext.getInstance().getAccountManager().getLoginLogic().getUserId()));
        }
        localVideo.setRecordtime(recordTime);
        localVideo.setLastmodifytime(System.currentTimeMillis());
        localVideo.setThumbpath(thumbPath);
        localVideo.setVideopath(videoPath);
        localVideo.setFiltervideopath(filterVideoPath);
        // The description comes from the edit field's filtered text, not from the description
        // field loaded in onCreate.
        localVideo.setDescription(descriptionEdit.getFilteredText());

        // The nearby box marks share target 0 and the Sina box marks share target 1; an unchecked
        // box adds no mark.
        if (shareBesideBox != null) {
            if (shareBesideBox.isChecked()) {
                ShareLogic.markShared(localVideo, 0);
            }
        }

        if (shareSinaBox != null) {
            if (shareSinaBox.isChecked()) {
                ShareLogic.markShared(localVideo, 1);
            }
        }

        if (!TextUtils.isEmpty(lastFilter)) {
            localVideo.setLastfilter(lastFilter);
        }

        // The tag holds the chosen VideoLabel, set in onViewCreated or onResult request 2; with no
        // tag, the label on the LocalVideo is left as it was.
        if (labelView.getTag() != null) {
            localVideo.setLabel(((VideoLabel) labelView.getTag()).getId());
        }

        return localVideo;
    }

    /**
     * Moves the filtered video into the draft folder, unless its path already contains that
     * folder, and points both the field and the given LocalVideo at the new file. This way a later
     * delete or save on exit uses the moved path.
     */
    private void updateFilterPath(LocalVideo vlocalVideo) {
        // 保存视频源文件到草稿箱
        if (!TextUtils.isEmpty(filterVideoPath) && !filterVideoPath.contains(AppContext.getInstance().getDrafDir())) {
            String oldPath = filterVideoPath;
            String newPath;
            // Only a path with a slash that names an existing regular file is moved. In any other
            // case, or when File.renameTo fails (for example across file systems), newPath is
            // empty and nothing changes.
            if (!TextUtils.isEmpty(oldPath) && oldPath.contains("/")) {
                File file = new File(oldPath);
                if (file.isFile()) {
                    newPath = VideoRecordUtil.createVideoPath(AppContext.getInstance().getDrafDir());
                    if (!file.renameTo(new File(newPath))) {
                        newPath = "";
                    }
                } else {
                    newPath = "";
                }
            } else {
                newPath = "";
            }
            if (!TextUtils.isEmpty(newPath)) {
                filterVideoPath = newPath;
                vlocalVideo.setFiltervideopath(newPath);
            }
        }
    }

    /**
     * Sends the uploaded video to the platform whose view was clicked last: WeChat timeline, other
     * apps, QQ or QZone. Any other id does nothing; WeChat chat is handled in onClick by sending
     * the local file.
     */
    private void shareToPlatform(Video video) {
        if (shareTargetId == R.id.send_friends_friends_space) {
            // 分享到朋友圈
            AppContext.getInstance().getAccountManager().getShareLogic().shareToWeChatTimeline(video);
        } else if (shareTargetId == R.id.send_friends_prinofen) {
            // 分享到Fetion
            AppContext.getInstance().getAccountManager().getShareLogic().shareToOtherApps(video);
        } else if (shareTargetId == R.id.send_friends_QQ) {
            // 分享到QQ
            AppContext.getInstance().getAccountManager().getShareLogic().shareToQQSimple(video, getActivity());
        } else if (shareTargetId == R.id.send_friends_QZone) {
            // 分享到QZone
            AppContext.getInstance().getAccountManager().getShareLogic().shareToQZoneSimple(video, getActivity());
        }
    }

    /**
     * Writes the first frame of the given video to a JPEG named VID_yyyyMMdd_HHmmss.jpg. It goes
     * in the image cache folder for the source video and in the image folder for the encoded one.
     * Two calls within one second get the same name.
     */
    private void generateThumbnail(final String filterVideoPath, boolean fromOrigin) {
        StringBuffer buffer = new StringBuffer();
        if (fromOrigin) {
            buffer.append(AppContext.getInstance().getImgCacheDir()).append("/").append(new SimpleDateFormat("'VID'_yyyyMMdd_HHmmss").format(new Date(System.currentTimeMillis()))).append(".jpg");
        } else {
            buffer.append(AppContext.getInstance().getImgDir()).append("/").append(new SimpleDateFormat("'VID'_yyyyMMdd_HHmmss").format(new Date(System.currentTimeMillis()))).append(".jpg");
        }
        VideoUtils.getVideoFirstThumbnail(getActivity(), filterVideoPath, buffer.toString(), new VideoUtils.VideoThumbnialsRetrieveListener() {

            // Only the first-frame callback is used; the callbacks for a series of thumbnails are
            // left empty.
            @Override
            public void onRetrieveVideoThumbnialsOver(int thumbnailCount) {

            }

            @Override
            public void onRetrieveVideoThumbnials(int wholeCount, String videoThumbnialPath) {

            }

            @Override
            public void onRetrieveVideoFristThumbnial(String thumbnialPath) {
                // An empty result is ignored, so thumbPath and the images keep their earlier
                // values. A non-empty one goes through message 9, so the field and the views
                // change on the handler's thread.
                if (!TextUtils.isEmpty(thumbnialPath)) {
                    handler.obtainMessage(9, thumbnialPath).sendToTarget();
                }
            }
        });
    }

    /**
     * Runs UI updates for work started elsewhere; msg.what picks the action and msg.obj holds a
     * path or a percent.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Result of save-local: obj is the copied file path, or "" when there was nothing
                // to copy. It acts only while the loading dialog is still showing; on success it
                // disables the button, swaps its icon and asks the media scanner to index the
                // file.
                case 1:
                    if (loadingDialog != null) {
                        if (loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                            String result = (String) msg.obj;
                            if (TextUtils.isEmpty(result)) {
                                ToastUtil.showResource(baseActivity, R.string.video_publish_save_local_fail);
                            } else {
                                if (saveLocalView != null) {
                                    ToastUtil.showResource(baseActivity, R.string.video_publish_save_local_success);
                                    saveLocalView.setEnabled(false);
                                    Drawable drawable = getActivity().getResources().getDrawable(R.drawable.save_local_complete);
                                    saveLocalView.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
                                }
                                MediaScannerConnection.scanFile(baseActivity, new String[] { result }, null, null);
                            }
                        }
                    }
                    break;

                // Shows an image path in the screenshot view, once both the view and the image
                // helper exist.
                case 2:
                    if (screenshotView != null && msg.obj != null) {
                        String path = (String) msg.obj;
                        if (!TextUtils.isEmpty(path) && imageHelper != null) {
                            imageHelper.displayImage(ImageDownloader.Scheme.FILE.wrap(path), screenshotView);
                        }
                    }
                    break;

                // Encoding percent. isAdded guards getString, which needs an attached fragment;
                // the string takes the number and a literal "%" as its two format arguments.
                case 3:
                    if (isAdded() && mergeProgressText != null && msg.obj != null) {
                        mergeProgressText.setText(getString(R.string.video_publish_merge_progress, (Integer) msg.obj, "%"));
                    }
                    break;

                // Encoding finished: makes a thumbnail from the encoded video in the image folder,
                // hides the progress bar, enables the controls and shows the cover picker.
                case 4:
                    generateThumbnail(filterVideoPath, false);

                    setPublishEnabled(true);

                    coverLayout.setVisibility(View.VISIBLE);
                    break;
                // Encoding ended with no output path.
                case 5:
                    ToastUtil.showResource(baseActivity, R.string.video_record_merge_error);
                    break;

                // No folder is available for a local copy.
                case 6:
                    ToastUtil.showResource(baseActivity, R.string.camera_record_sdcard_storage_none);
                    break;

                // Sent 1000 ms after a draft save: opens the main screen on menu 0, broadcasts the
                // finish action to close other screens, and finishes this one.
                case 7:
                    Intent intent = new Intent(getActivity(), MainActivity.class);
                    intent.putExtra("jump_menu", 0);
                    getActivity().startActivity(intent);
                    getActivity().sendBroadcast(new Intent("cn.com.prinofen.finish"));
                    getActivity().finish();
                    break;
                // Switches the upload dialog text to the "sending to <platform>" message built in
                // startSending.
                case 8:
                    progressMessageView.setText(progressMessage);
                    break;
                // New cover path, from a fresh thumbnail or from the cover picker. The no-cache
                // options make the views reload the file even when an image was shown for it
                // before.
                case 9: {
                    String thumbImg = (String) msg.obj;
                    if (!TextUtils.isEmpty(thumbImg)) {
                        thumbPath = thumbImg;

                        if (imageHelper != null) {
                            String localUri = ImageDownloader.Scheme.FILE.wrap(thumbPath);
                            imageHelper.displayImage(localUri, screenshotView, R.drawable.transparent, ImageLoaderHelper.getNoCacheOptions());
                            imageHelper.displayImage(localUri, coverImage, R.drawable.transparent, ImageLoaderHelper.getNoCacheOptions());
                        }
                    }
                    break;
                }
            }
        };
    };

    /**
     * Creates the fragment with its arguments; onCreate reads them under the keys listed there.
     */
    public static VideoPublishFragment newInstance(Bundle args) {
        VideoPublishFragment fragment = new VideoPublishFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Gets callbacks from the encoder and only posts handler messages, so no UI work runs here.
     */
    private final class GenerateListener implements VideoConvert.VideoGenerateListener {

        @Override
        public void onVideoGeneratingOver() {
            encoding = false;
            if (!TextUtils.isEmpty(filterVideoPath)) {
                File file = new File(filterVideoPath);
                if (handler != null) {
                    // Posts 100% first and the finish message 300 ms later, so the bar shows 100
                    // before message 4 hides the progress layout.
                    handler.obtainMessage(3, 100).sendToTarget();
                    handler.sendEmptyMessageDelayed(4, 300);
                }
            } else {
                if (handler != null) {
                    handler.obtainMessage(5).sendToTarget();
                }
            }
        }

        @Override
        public void onVideoPercentChanged(int percent) {
            if (handler != null) {
                handler.obtainMessage(3, percent).sendToTarget();
            }
        }

    }

    /**
     * Inflates the layout with no parent and keeps references to every widget. It also creates the
     * loading dialog and the encoder listener, which onViewCreated needs before it starts
     * encoding.
     */
    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.hundred_fragment_publish_video, null);
        progressLayout = (LinearLayout) root.findViewById(R.id.video_publish_merge_progress_layout);
        mergeProgressText = (TextView) root.findViewById(R.id.video_publish_merge_progress_text);
        screenshotView = (ImageView) root.findViewById(R.id.video_publish_video_screenshot);
        descriptionEdit = (FilterWrapsEditText) root.findViewById(R.id.et_video_publish_description);
        descriptionCount = (TextView) root.findViewById(R.id.video_publish_description_count);
        labelView = (TextView) root.findViewById(R.id.video_publish_video_label);

        descriptionLayout = root.findViewById(R.id.video_publish_description_layout);

        descriptionDelete = (ImageView) root.findViewById(R.id.video_publish_description_delete_icon);
        chooseProjectLayout = (LinearLayout) root.findViewById(R.id.video_publish_choose_project);
        projectNameView = (TextView) root.findViewById(R.id.video_publish_choose_project_text);
        projectGoView = (ImageView) root.findViewById(R.id.video_publish_choose_project_go);

        shareBesideBox = (CheckBox) root.findViewById(R.id.video_publish_share_beside);
        shareSinaBox = (CheckBox) root.findViewById(R.id.video_publish_share_sina);

        saveDraftButton = (Button) root.findViewById(R.id.video_publish_save_draft);
        publishButton = (Button) root.findViewById(R.id.video_publish_button);

        scrollView = (VerticalScrollview) root.findViewById(R.id.video_publish_scrollview);
        smallImage = (ImageView) root.findViewById(R.id.video_publish_small_image);

        publishRadioGroup = (RadioGroup) root.findViewById(R.id.video_publish_radiogroup);
        publishRadioButton = (RadioButton) root.findViewById(R.id.video_publish_radiobtn_publich);
        sendRadioButton = (RadioButton) root.findViewById(R.id.video_publish_radiobtn_send_msg);
        publishLayout = (LinearLayout) root.findViewById(R.id.hundred_fragment_publish_video_publish);
        sendLayout = (LinearLayout) root.findViewById(R.id.hundred_fragment_publish_video_send);
        backView = (TextView) root.findViewById(R.id.hundred_fragment_publish_video_back);

        prinofenView = (TextView) root.findViewById(R.id.send_friends_prinofen);
        qqView = (TextView) root.findViewById(R.id.send_friends_QQ);
        weixinView = (TextView) root.findViewById(R.id.send_friends_weixin);
        friendSpaceView = (TextView) root.findViewById(R.id.send_friends_friends_space);
        qzoneView = (TextView) root.findViewById(R.id.send_friends_QZone);
        saveLocalView = (TextView) root.findViewById(R.id.send_friends_save_local);

        publishFlag = root.findViewById(R.id.video_publish_radiobtn_publich_flag);
        sendFlag = root.findViewById(R.id.video_publish_radiobtn_send_msg_flag);

        bottomButtons = (LinearLayout) root.findViewById(R.id.hundred_fragment_publish_bottom_btn);

        coverImage = (ImageView) root.findViewById(R.id.video_pulish_cover);
        coverLayout = (FrameLayout) root.findViewById(R.id.cover_layout);
        loadingDialog = new LoadingDialog(baseActivity);

        generateListener = new GenerateListener();

        return root;
    }

    /**
     * Steps in order: a preview thumbnail from the source video, then the controls are disabled,
     * then encoding starts in the activity registered as current. The restored state and the
     * listeners come after that. The current activity must be a VideoEditActivity, or the cast
     * throws ClassCastException.
     */
    @SuppressLint("ResourceAsColor")
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        smallImage.setVisibility(View.GONE);

        generateThumbnail(videoPath, true);
        setPublishEnabled(false);
        ((VideoEditActivity) ModelRegistry.getInstance().getCurrent()).startEncoding(generateListener);
        encoding = true;

        // The watcher is added before the text is restored, so restoring a description runs
        // onTextChanged and updates the counter and the delete icon.
        descriptionEdit.addTextChangedListener(this);
        descriptionCount.setText("140");
        descriptionEdit.setText(description);
        if (!TextUtils.isEmpty(description)) {
            descriptionEdit.setSelection(description.length());
        }
        descriptionEdit.requestFocus();

        // The nearby box takes its saved preference. The Sina box is checked only when there is a
        // valid Weibo session and the share-to-Weibo preference is set.
        if (VideoRecordUtil.getPreferences(getActivity()).getBoolean("video_share_beside", false)) {
            shareBesideBox.setChecked(true);
        } else {
            shareBesideBox.setChecked(false);
        }

        boolean shareSina = AppContext.getInstance().getAccountManager().getSinaShareLogic().hasValidSession(getActivity()) && VideoRecordUtil.isShareWeibo(getActivity());
        if (shareSina) {
            shareSinaBox.setChecked(true);
        } else {
            shareSinaBox.setChecked(false);
        }

        descriptionCount.setOnClickListener(this);
        descriptionDelete.setOnClickListener(this);
        backView.setOnClickListener(this);
        chooseProjectLayout.setOnClickListener(this);
        projectGoView.setOnClickListener(this);
        descriptionLayout.setOnClickListener(this);
        // The check listeners are attached after the boxes get their first values, so those values
        // do not trigger checkShareable or the tracking events.
        shareBesideBox.setOnCheckedChangeListener(this);
        shareSinaBox.setOnCheckedChangeListener(this);
        saveDraftButton.setOnClickListener(this);
        publishButton.setOnClickListener(this);
        saveLocalView.setOnClickListener(this);
        screenshotView.setOnClickListener(this);
        publishRadioGroup.setOnCheckedChangeListener(this);
        scrollView.setScrollListener(this);
        prinofenView.setOnClickListener(this);
        qqView.setOnClickListener(this);
        weixinView.setOnClickListener(this);
        friendSpaceView.setOnClickListener(this);
        qzoneView.setOnClickListener(this);

        smallImage.setOnClickListener(this);
        labelView.setOnClickListener(this);
        descriptionEdit.setOnClickListener(this);

        coverImage.setOnClickListener(this);

        if (initialLabel != null) {
            labelView.setTag(initialLabel);
            labelView.setText(initialLabel.getName());
        }

        // The radio listener is already attached, so this check switches the visible tab: publish
        // for logged-in users and send for everyone else.
        if (loginLogic.isLoggedIn()) {
            publishRadioGroup.check(publishRadioButton.getId());
        } else {
            publishRadioGroup.check(sendRadioButton.getId());
        }
    }

    /**
     * Records the clicked id for shareToPlatform before it chooses what to do.
     */
    @Override
    public void onClick(View view) {
        shareTargetId = view.getId();
        switch (view.getId()) {
            // Opens the cover picker for the encoded video with request 35; onActivityResult
            // handles the chosen frame.
            case R.id.video_pulish_cover:
                Intent setCoverIntent = new Intent(getActivity(), PublishSetCoverActivity.class);
                setCoverIntent.putExtra("path", filterVideoPath);
                getActivity().startActivityForResult(setCoverIntent, 35);
                break;

            // Passes the current label so the list can mark it; the choice comes back through
            // onResult with request 2.
            case R.id.video_publish_video_label:
                Bundle args = new Bundle();
                args.putParcelable("label", (VideoLabel) labelView.getTag());
                startFragmentForResult(LabelListFragment.class, args, 2);
                break;
            case R.id.video_publish_description_count:
            case R.id.video_publish_description_delete_icon:
                descriptionEdit.setText("");
                break;
            // Logged-in users open the project picker at once; otherwise the same call goes
            // through runWhenAttached. The picked project comes back through onResult with request
            // 1.
            case R.id.video_publish_choose_project:
                trackEvent(500100021);
                if (loginLogic.isLoggedIn()) {
                    startFragmentForResult(SelectProjectFragment.class, null, 1);
                } else {
                    runWhenAttached(new Runnable() {
                        @Override
                        public void run() {
                            startFragmentForResult(SelectProjectFragment.class, null, 1);
                        }
                    });
                }
                break;
            // When a project is selected (id above 0), this icon clears it: the project is reset
            // and the picker icon is restored. Resetting the public flag to 1 lets the share boxes
            // be checked again. With no project selected, the icon opens the picker.
            case R.id.video_publish_choose_project_go:
                if (Integer.parseInt(selectedProject.getProjectId()) > 0) {
                    selectedProject.setProjectId("0");
                    selectedProject.setProjectName("");
                    selectedProject.setIsPublic(1);
                    projectNameView.setText(R.string.video_publish_diary_select);
                    projectGoView.setImageResource(R.drawable.publish_diary_select_go);
                } else {
                    startFragmentForResult(SelectProjectFragment.class, null, 1);
                }
                break;
            // Each friend target below uploads through startSending on its first use and shares
            // the stored sharedVideo after that.
            case R.id.send_friends_prinofen:
                shareTitleRes = R.string.choose_login_methods_prinofen;
                if (sharedVideo != null) {
                    shareToPlatform(sharedVideo);
                } else {
                    startSending(shareTitleRes);
                }
                break;
            case R.id.send_friends_QQ:
                shareTitleRes = R.string.share_to_QQ;
                if (sharedVideo != null) {
                    shareToPlatform(sharedVideo);
                } else {
                    startSending(shareTitleRes);
                }
                break;
            case R.id.send_friends_QZone:
                shareTitleRes = R.string.share_to_QZone;
                if (sharedVideo != null) {
                    shareToPlatform(sharedVideo);
                } else {
                    startSending(shareTitleRes);
                }
                break;
            case R.id.send_friends_friends_space:
                shareTitleRes = R.string.share_to_friendspace;
                if (sharedVideo != null) {
                    shareToPlatform(sharedVideo);
                } else {
                    startSending(shareTitleRes);
                }
                break;
            // WeChat chat gets the local video and thumbnail files directly, with no upload.
            case R.id.send_friends_weixin:
                String videoPath = filterVideoPath;
                String thumbPath = this.thumbPath;
                AppContext.getInstance().getAccountManager().getShareLogic().shareFileToWeChat(videoPath, thumbPath);
                break;
            // Copies the encoded video on a background thread to VID_yyyyMMdd_HHmmss.mp4 in the
            // local video folder. The result comes back as message 1, or as message 6 when there
            // is no folder. The thread reads filterVideoPath when it runs.
            case R.id.send_friends_save_local:
                if (!loadingDialog.isShowing()) {
                    loadingDialog.show();
                }
                final String path = filterVideoPath;
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        if (!TextUtils.isEmpty(filterVideoPath)) {
                            File videoFile = new File(filterVideoPath);
                            if (videoFile.isFile()) {
                                String localDir = AppContext.getInstance().getFeixinVideoDir();
                                if (!TextUtils.isEmpty(localDir)) {
                                    StringBuffer buffer = new StringBuffer();
                                    buffer.append(localDir).append("/").append(new SimpleDateFormat("'VID'_yyyyMMdd_HHmmss").format(new Date(System.currentTimeMillis()))).append(".mp4");
                                    FileUtil.copyFile(filterVideoPath, buffer.toString());
                                    handler.obtainMessage(1, buffer.toString()).sendToTarget();
                                } else {
                                    handler.obtainMessage(6).sendToTarget();
                                }
                            } else {
                                handler.obtainMessage(1, "").sendToTarget();
                            }
                        } else {
                            handler.obtainMessage(1, "").sendToTarget();
                        }
                    }
                }).start();
                break;
            case R.id.hundred_fragment_publish_video_back:
                exitPublish();
                break;
            // Saves a draft: clears the stored project info, builds the LocalVideo, and moves the
            // video into the draft folder. Updating the existing record or adding a new one
            // depends on fromDraft. Message 7 leaves the screen one second after the toast;
            // cancelHandlerMessages does not remove it.
            case R.id.video_publish_save_draft: {
                MediaUtils.clearProjectInfo(getActivity());
                LocalVideo localVideo = buildLocalVideo(selectedProject.getProjectId(), selectedProject.getProjectName(), createTime);
                updateFilterPath(localVideo);

                if (fromDraft) {
                    localVideoManager.updateVideo(localVideo);
                } else {
                    localVideoManager.addVideo(localVideo);
                }

                ToastUtil.showResourceWithIcon(getActivity(), R.string.video_record_save_draft_success, R.drawable.toast_success);

                handler.sendEmptyMessageDelayed(7, 1000);
                break;

            }
            case R.id.video_publish_button: {
                if (loginLogic.isLoggedIn()) {
                    publish();
                } else {
                    runWhenAttached(new Runnable() {
                        @Override
                        public void run() {
                            publish();
                        }
                    });
                }
                break;
            }
            // Plays the encoded video in a new screen that slides in from the bottom; the view
            // stays disabled until encoding is finished.
            case R.id.video_publish_video_screenshot:
                if (!TextUtils.isEmpty(filterVideoPath)) {
                    Intent intent = new Intent();
                    intent.setClass(baseActivity, VideoPlayActivity.class);
                    Bundle playBundle = new Bundle();
                    playBundle.putString("path", filterVideoPath);
                    intent.putExtras(playBundle);
                    startActivity(intent);
                    baseActivity.overridePendingTransition(R.anim.push_bottom_in, 0);
                } else {
                    ToastUtil.showResource(baseActivity, R.string.video_publish_save_local_fail);
                }

                break;
            default:
                break;
        }
    }

    /**
     * Saves both share-box states as preferences, which onViewCreated reads the next time. It then
     * records the video as published, after moving it into the draft folder, and leaves for the
     * main screen at once, with no delay as a draft save has.
     */
    private void publish() {
        VideoRecordUtil.setShareBeside(getActivity(), shareBesideBox.isChecked());
        VideoRecordUtil.setShareWeibo(getActivity(), shareSinaBox.isChecked());

        MediaUtils.clearProjectInfo(getActivity());

        Intent intent = new Intent(getActivity(), MainActivity.class);
        intent.putExtra("jump_menu", 0);
        LocalVideo localVideo = buildLocalVideo(selectedProject.getProjectId(), selectedProject.getProjectName(), createTime);
        updateFilterPath(localVideo);
        localVideoManager.publishVideo(localVideo);
        getActivity().startActivity(intent);
        getActivity().sendBroadcast(new Intent("cn.com.prinofen.finish"));
        getActivity().finish();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * Keeps the filtered description at 140 characters or fewer. For example, if 139 characters
     * become 144 after a paste, the text is cut to its first 140 characters and these are kept as
     * lastValidText. A further overflow after that restores that saved text, so the extra input is
     * dropped wherever it was typed. The setText call runs this method again with exactly 140
     * characters.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        userEditing = true;

        String sourceText = descriptionEdit.getFilteredText();
        int length = sourceText.length();
        String lastText = sourceText;
        // description is limited to 140 characters
        if (length > 140) {
            lastText = sourceText.substring(0, 140);
            if (lastValidText != null && lastValidText.length() == 140) {
                lastText = lastValidText;
            } else {
                lastValidText = lastText;
            }
            // setText writes the filtered text back into the field and moves the cursor to the
            // end.
            descriptionEdit.setText(lastText);
            descriptionEdit.setSelection(140);
            ToastUtil.showText(getActivity(), getActivity().getString(R.string.video_publish_video_info_limit));

            length = 140;
        } else if (length < 140) {
            lastValidText = lastText;
        } else {
            descriptionEdit.setSelection(140);
        }
        if (length > 0) {
            descriptionDelete.setVisibility(View.VISIBLE);
        } else {
            descriptionDelete.setVisibility(View.INVISIBLE);
        }

        // Remaining count, for example 25 characters shows "115".
        descriptionCount.setText(String.valueOf(140 - length));
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * Sends every result to Sina single sign-on first. A cover result (request 35, result code 0,
     * non-empty "video_cover") deletes the old thumbnail file and then shows the new one through
     * message 9.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        SinaShareLogic ssoLogic = AppContext.getInstance().getAccountManager().getSinaShareLogic();
        if (ssoLogic != null) {
            ssoLogic.onActivityResult(requestCode, resultCode, data);
        }

        if (requestCode == 35 && resultCode == 0 && data != null && !TextUtils.isEmpty(data.getStringExtra("video_cover"))) {
            VideoRecordUtil.deleteFileAsync(thumbPath);

            String firstframe = data.getStringExtra("video_cover");
            handler.obtainMessage(9, firstframe).sendToTarget();
        }
    }

    /**
     * Acts only when a box becomes checked. Both boxes need a public project. The Sina box also
     * needs a Weibo session: without one it is unchecked right away and authorization starts, and
     * a completion with non-null values checks it again. That second check runs this method again.
     */
    @Override
    public void onCheckedChanged(final CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.video_publish_share_beside:
                if (isChecked) {
                    if (checkShareable(buttonView)) {
                        trackEvent(500100019);
                    }
                }
                break;
            case R.id.video_publish_share_sina:
                if (isChecked) {
                    if (checkShareable(buttonView)) {
                        trackEvent(500100020);
                        if (!AppContext.getInstance().getAccountManager().getSinaShareLogic().hasValidSession(getActivity())) {
                            buttonView.setChecked(false);
                            AppContext.getInstance().getAccountManager().getSinaShareLogic().authorize(getActivity(), new WeiboAuthListener() {

                                @Override
                                public void onWeiboException(WeiboException e) {
                                    ToastUtil.showResource(getActivity(), R.string.video_publish_weibo_sso_fail);
                                }

                                @Override
                                public void onComplete(Bundle values) {
                                    if (values == null) {
                                        ToastUtil.showResource(getActivity(), R.string.video_publish_weibo_sso_fail);
                                    } else {
                                        buttonView.setChecked(true);
                                    }
                                }

                                @Override
                                public void onCancel() {
                                    ToastUtil.showResource(getActivity(), R.string.video_publish_weibo_sso_fail);
                                }
                            });
                        }
                    }
                }
                break;
        }
    }

    /**
     * Unchecks the given box and shows an error unless the selected project's public flag is 1; a
     * null project counts as shareable. Unchecking calls onCheckedChanged with false, which does
     * nothing.
     */
    private boolean checkShareable(CompoundButton check) {
        boolean shareable = true;
        if (selectedProject != null && selectedProject.getIsPublic() != 1) {
            check.setChecked(false);
            shareable = false;
            ToastUtil.showResource(getActivity(), R.string.video_publish_share_error);
        }
        return shareable;
    }

    /**
     * Replaces any open progress dialog with one that cannot be cancelled. It then uploads a
     * LocalVideo with no project through ProjectManager; the result comes in onStatusChanged.
     */
    public void startSending(final int titleRes) {
        getActivity();
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            progressDialog = null;
        }
        progressDialog = new ProgressDialog(getActivity(), R.style.PhotoMovieProgressDialogTheme);
        progressDialog.getWindow().setGravity(Gravity.CENTER);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
        // The dialog's own layout is set after show, and its views are looked up only after that
        // because they belong to this layout.
        progressDialog.setContentView(R.layout.ui_water_view);
        progressMessageView = (TextView) progressDialog.findViewById(R.id.progress_msg);
        progressMessageView.setText(R.string.send_to_friends_push);
        LocalVideo localVideo = buildLocalVideo(null, null, createTime);

        progressMessage = getResources().getString(R.string.send_to_friends_chang) + getResources().getString(titleRes);
        projectManager.sendVideo(localVideo, new com.renrelor.signing.ProgressListener() {

            @Override
            public void onProgress(long current, long total) {
                // Computed in long before the cast, for example 35 of 50 gives 70, which makes
                // message 8 switch the text; if no call lands exactly on 70, the text does not
                // change. A total of 0 makes the long division throw ArithmeticException.
                int progress = (int) (100 * current / total);
                RoundProgressBar progressBar = ((RoundProgressBar) progressDialog.findViewById(R.id.ui_water_view_imageview));
                progressBar.setProgress(progress);
                if (progress == 70) {
                    handler.sendEmptyMessage(8);
                }
            }
        }, true);
    }

    /**
     * Only ProjectManager send events are handled. On success the dialog closes and the returned
     * LocalVideo's server video is stored and shared to the target clicked last. On failure a
     * dialog offers cancel as its positive button and "send again" as its negative one; send again
     * calls startSending with the same platform title.
     */
    @Override
    public void onStatusChanged(ObserverRegistry observerable, int id, byte method, byte status, Object params) {
        super.onStatusChanged(observerable, id, method, status, params);
        // method 22: sending the video; status 2: success, 3: failure
        if (observerable instanceof ProjectManager) {
            if (method == 22) {
                if (status == 2) {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    LocalVideo localVideo = (LocalVideo) params;
                    sharedVideo = localVideo.getVideo();
                    shareToPlatform(sharedVideo);
                } else if (status == 3) {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    final MessageDialog failDialog = new MessageDialog(getActivity());
                    failDialog.setTitle(R.string.send_to_friends_failed);
                    failDialog.setContentText(R.string.send_to_friends_failed_content_text);
                    failDialog.setPositiveButton(R.string.hundred_cancel, new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (failDialog != null && failDialog.isShowing()) {
                                failDialog.dismiss();
                            }
                        }
                    });
                    failDialog.setNegativeButton(R.string.send_to_friends_push_again, new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (failDialog != null && failDialog.isShowing()) {
                                failDialog.dismiss();
                            }
                            startSending(shareTitleRes);
                        }

                    });
                    failDialog.show();
                }
            }
        }
    }

    /**
     * Hides the keyboard, once the user has typed, when this scroll view reports an event with no
     * change in position.
     */
    @Override
    public void onScrolled(VerticalScrollview target, int newX, int newY, int lastX, int lastY) {
        if (userEditing && scrollView == target) {
            if (newY == lastY && newX == lastX) {
                hideKeyboard();
            }
        }
    }

    /**
     * Uses the scroll view's window token; nothing is hidden if the scroll view is missing.
     */
    private void hideKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (scrollView != null) {
            inputMethodManager.hideSoftInputFromWindow(scrollView.getWindowToken(), 0);
        }
    }

    /**
     * The publish tab shows its layout and the bottom buttons; the send tab hides both, shows the
     * friend targets and closes the keyboard if the user has typed.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (checkedId == publishRadioButton.getId()) {
            publishLayout.setVisibility(View.VISIBLE);
            sendLayout.setVisibility(View.GONE);

            publishFlag.setVisibility(View.VISIBLE);
            sendFlag.setVisibility(View.INVISIBLE);
            bottomButtons.setVisibility(View.VISIBLE);

        } else if (checkedId == sendRadioButton.getId()) {
            if (userEditing) {
                hideKeyboard();
            }

            publishLayout.setVisibility(View.GONE);
            sendLayout.setVisibility(View.VISIBLE);

            sendFlag.setVisibility(View.VISIBLE);
            publishFlag.setVisibility(View.INVISIBLE);
            bottomButtons.setVisibility(View.GONE);

        }
    }

    /**
     * Request 1 returns a Project. It is shown, the picker icon becomes a clear icon, and for a
     * project that is not public both share boxes are unchecked with a toast. Request 2 sets the
     * label from a VideoLabel; any other result, including null, clears it.
     */
    @Override
    public void onResult(Object result, int requestCode) {
        super.onResult(result, requestCode);
        if (requestCode == 1 && result != null && result instanceof Project) {
            selectedProject = (Project) result;
            projectNameView.setText(selectedProject.getProjectName());
            projectGoView.setImageResource(R.drawable.publish_diary_select_clear);

            if (selectedProject.getIsPublic() != 1) {
                shareBesideBox.setChecked(false);
                shareSinaBox.setChecked(false);
                ToastUtil.showResource(getActivity(), R.string.video_publish_share_error);
            }
        } else if (requestCode == 2) {
            if (result instanceof VideoLabel) {
                VideoLabel label = (VideoLabel) result;
                labelView.setTag(label);
                labelView.setText(label.getName());
            } else {
                labelView.setTag(null);
                labelView.setText("");
            }

        }
    }

    /**
     * Registers the WeChat API, then takes its state from the saved instance if there is one, or
     * from the arguments. The managers are fetched, and the fragment registered as their observer,
     * only inside this branch, so the rest of the class depends on one of the two bundles being
     * present.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        wxApi = WXAPIFactory.createWXAPI(getActivity(), "YOUR_WEIXIN_APP_ID");
        wxApi.registerApp("YOUR_WEIXIN_APP_ID");

        Bundle bundle = null;
        if (savedInstanceState != null) {
            bundle = savedInstanceState;
        } else if (getArguments() != null) {
            bundle = getArguments();
        }
        if (bundle != null) {
            filterVideoPath = bundle.getString("path");
            videoPath = bundle.getString("orignpath");
            pixelWidth = bundle.getInt("piexlw");
            pixelHeight = bundle.getInt("piexlh");
            bitrate = bundle.getInt("bitrate");
            videoLength = bundle.getInt("length");
            fromDraft = bundle.getBoolean("from_draft", false);

            createTime = bundle.getLong("createTime");
            // onSaveInstanceState writes back every key read here except "EDITITEM" and
            // "video_label", so after recreation lastFilter is "" and initialLabel is null.
            lastFilter = bundle.getString("EDITITEM", "");
            description = bundle.getString("videoDescription");
            thumbPath = bundle.getString("video_thumb", "");
            initialLabel = (VideoLabel) bundle.getParcelable("video_label");
            localVideoManager = AppContext.getInstance().getAccountManager().getLocalVideoManager();
            shareLogic = AppContext.getInstance().getAccountManager().getShareLogic();
            loginLogic = AppContext.getInstance().getAccountManager().getLoginLogic();
            projectManager = AppContext.getInstance().getAccountManager().getProjectManager();
            loginLogic.setAllStatus(this);
            projectManager.setAllStatus(this);
            imageHelper = ImageLoaderHelper.getInstance(getActivity());
        }
    }

    /**
     * Pauses an encoding still in progress before the fragment is torn down, then stops observing
     * the login and project managers.
     */
    @Override
    public void onDestroy() {
        if (encoding) {
            VideoUtils.pauseMovieEncoding(getActivity());
        }
        super.onDestroy();
        loginLogic.unregister(this);
        projectManager.unregister(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("path", filterVideoPath);
        outState.putString("orignpath", videoPath);
        outState.putInt("piexlw", pixelWidth);
        outState.putInt("piexlh", pixelHeight);
        outState.putInt("bitrate", bitrate);
        outState.putInt("length", videoLength);
        outState.putBoolean("from_draft", fromDraft);
        outState.putLong("createTime", createTime);
        outState.putString("videoDescription", description);
        // The thumbnail is saved only after encoding ends; otherwise recreation falls back to the
        // "" default and onViewCreated makes a new one.
        if (!encoding && !TextUtils.isEmpty(thumbPath)) {
            outState.putString("video_thumb", thumbPath);
        }
    }

    /**
     * Public entry for the hosting activity's back handling; it shares the same exit flow as the
     * on-screen back view.
     */
    public void handleBack() {
        exitPublish();
    }

    /**
     * A draft leaves at once, with no prompt: encoding is paused, the encoded file is deleted when
     * it is not the source, the thumbnail is deleted and the pending messages are cancelled. A new
     * video shows a two-item menu. Item 0 returns to editing, deleting only the encoded output and
     * thumbnail. Item 1 gives the video up: it also deletes the source, clears the project info
     * and returns to the main screen.
     */
    private void exitPublish() {
        if (fromDraft) {
            if (encoding) {
                VideoUtils.pauseMovieEncoding(getActivity());
            }
            if (!filterVideoPath.equals(videoPath)) {
                VideoRecordUtil.deleteFileAsync(filterVideoPath);
            }
            VideoRecordUtil.deleteFileAsync(thumbPath);
            cancelHandlerMessages();
            baseActivity.finish();
        } else {
            String[] dailogItems = { getResources().getString(R.string.video_publish_menu_modify), getResources().getString(R.string.video_publish_menu_giveup_video) };
            HundredAlertDialog.Builder builder = new HundredAlertDialog.Builder(baseActivity);
            builder.setCancelable();
            builder.setItems(dailogItems, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case 0:
                            dialog.dismiss();
                            if (encoding) {
                                VideoUtils.pauseMovieEncoding(getActivity());
                            }
                            VideoRecordUtil.deleteFileAsync(thumbPath);

                            if (!filterVideoPath.equals(videoPath)) {
                                VideoRecordUtil.deleteFileAsync(filterVideoPath);
                            }

                            baseActivity.finish();
                            break;
                        case 1:
                            dialog.dismiss();
                            if (encoding) {
                                VideoUtils.pauseMovieEncoding(getActivity());
                            }
                            MediaUtils.clearProjectInfo(getActivity());
                            VideoRecordUtil.deleteFileAsync(thumbPath);
                            if (!filterVideoPath.equals(videoPath)) {
                                VideoRecordUtil.deleteFileAsync(filterVideoPath);
                            }

                            if (!TextUtils.isEmpty(videoPath) && !videoPath.equals(filterVideoPath)) { // delete original video file
                                Log.v("VideoPublishFragment", "delete original video file " + videoPath);
                                VideoRecordUtil.deleteFileAsync(videoPath);
                            }

                            Intent intent = new Intent(getActivity(), MainActivity.class);
                            getActivity().startActivity(intent);
                            cancelHandlerMessages();
                            baseActivity.sendBroadcast(new Intent("cn.com.prinofen.finish"));
                            baseActivity.finish();
                            break;

                        default:
                            break;
                    }
                }
            });
            builder.setTitle(R.string.alert_dialog_title);
            Dialog dialog = builder.create();
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
        }
    }

    /**
     * Removes pending messages 1 to 5. Messages 6 to 9 stay queued, so a delayed message 7 still
     * fires.
     */
    final void cancelHandlerMessages() {
        if (handler != null) {
            handler.removeMessages(1);
            handler.removeMessages(3);
            handler.removeMessages(2);
            handler.removeMessages(4);
            handler.removeMessages(5);
        }
    }

    /**
     * Passing false shows the progress layout and disables every action and share target. Passing
     * true hides the progress layout and enables the core actions; each share target is enabled
     * only when its app is available, and an unavailable one stays disabled.
     */
    private void setPublishEnabled(boolean enable) {
        progressLayout.setVisibility(enable ? View.GONE : View.VISIBLE);
        saveLocalView.setEnabled(enable);
        saveDraftButton.setEnabled(enable);
        publishButton.setEnabled(enable);
        smallImage.setEnabled(enable);
        screenshotView.setEnabled(enable);

        boolean canSharePrinofen = PrinofenLogic.isPrinofenAvailable();
        boolean canShareWeChat = AppContext.getInstance().getAccountManager().getShareLogic().checkWeChatReady();
        boolean canShareQQ = AppContext.getInstance().getAccountManager().getShareLogic().isAppInstalled("com.tencent.mobileqq");

        if (enable) {
            if (canSharePrinofen) {
                prinofenView.setEnabled(enable);
            }

            if (canShareWeChat) {
                weixinView.setEnabled(enable);
                friendSpaceView.setEnabled(enable);
            }
            if (canShareQQ) {
                qqView.setEnabled(enable);
                qzoneView.setEnabled(enable);
            }
            saveLocalView.setEnabled(enable);
        } else {
            prinofenView.setEnabled(enable);
            qqView.setEnabled(enable);
            weixinView.setEnabled(enable);
            friendSpaceView.setEnabled(enable);
            qzoneView.setEnabled(enable);
            saveLocalView.setEnabled(enable);
        }
    }

}
