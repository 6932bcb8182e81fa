/*
 * Previews a photo album built from the photo paths passed in the intent, lets the user pick a
 * template from a horizontal list, and encodes the result to an mp4 file. Selecting a list item
 * either starts or retries a template download, or resolves the template's material directory,
 * checks that its config xml, audio and images are complete, and plays the scene in the
 * VideoSurfaceView. onResume posts message 1 to the handler, which loads the photos on a worker
 * thread and then posts message 2 to dismiss the loading dialog. The title's finish button starts
 * encoding; the encoder's percent and completion callbacks are posted to the handler as messages 4
 * and 5, which update the progress dialog and then open the edit screen. The template manager
 * listener is registered in onResume and cleared in onDestroy, and it reports download progress
 * and unzip results per template id.
 */
package cn.com.prinofen.mvclip.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;

import cn.com.prinofen.mvclip.R;
import cn.com.prinofen.mvclip.adapter.DownloadListAdapter;
import cn.com.prinofen.mvclip.common.AppContext;
import cn.com.prinofen.mvclip.control.LoadingDialog;
import cn.com.prinofen.mvclip.control.ToastUtil;
import cn.com.prinofen.mvclip.control.view.CommonTitleView;
import cn.com.prinofen.mvclip.control.view.HorizontalListView;
import cn.com.prinofen.mvclip.control.view.VideoInfo;
import cn.com.prinofen.mvclip.control.widget.RoundProgressBar;
import cn.com.prinofen.mvclip.util.CommonUtil;
import cn.com.prinofen.mvclip.util.PhotoMovieTemplateManager;
import cn.com.prinofen.mvclip.util.TemplateUtil;
import cn.com.prinofen.mvclip.util.VideoEditLauncher;
import cn.com.prinofen.mvclip.util.VideoRecordUtil;

import com.renrelor.video.jniinterface.VideoConvert;
import com.renrelor.video.utils.PlayAudioUtils;
import com.renrelor.video.utils.VideoUtils;
import com.renrelor.video.view.VideoSurfaceView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 影集预览界面,选择音乐
 *
 */
public class PhotoMovieActivity extends BaseActivity implements DownloadListAdapter.ItemListener, CommonTitleView.TitleClickListener, VideoConvert.VideoGenerateListener {
    /**
     * 起始资源的路径集合
     */
    private ArrayList<String> photoPaths;
    /**
     * Template list; its selection drives both the preview and which audio and material set
     * encoding will use.
     */
    private HorizontalListView audioListView;

    /**
     * Holds VideoInfo items whose comment count is used as a state: 0 preset, 1 download failed, 2
     * download started, 3 unzipped and ready.
     */
    DownloadListAdapter adapter;

    /**
     * Set on every selection of a local template, even one that then fails the completeness check;
     * encoding passes whatever value is current.
     */
    String audioPath;// 选中的音乐的路径
    String videoTemplatePath = null;//选中的影集模版xml路径

    /**
     * Holds the xml path and material dir that encoding reads back, so encoding uses the last
     * template that passed the completeness check.
     */
    VideoSurfaceView videoView;
    private CommonTitleView titleView;
    private ImageButton playButton;

    /**
     * Shown only while encoding; it is recreated on each finish click and set to null whenever it
     * is dismissed.
     */
    private ProgressDialog progressDialog;// 进度条对话框
    /**
     * Set when the finish button is clicked and read later by messages 3 and 5.
     */
    private String outputPath;
    private LoadingDialog photoLoadingDialog; // 加载对话框
    /**
     * True from onPause until onResume; while true, messages 4 and 5 are ignored so no dialog is
     * touched and the edit screen is not opened.
     */
    private boolean paused;// 是否暂停

    @Override
    protected void initViews() {
        // The intent must carry extras with a "paths" string list; if there are no extras,
        // getExtras() returns null and this line throws.
        photoPaths = getIntent().getExtras().getStringArrayList("paths");
        setContentView(R.layout.activity_photomovie);
    }

    @Override
    protected void initEvents() {
    }

    @Override
    protected void initData() {
        titleView = (CommonTitleView) findViewById(R.id.title);
        titleView.setClickListener(this);
        titleView.setLeftIcon(R.drawable.button_title_view_back);
        titleView.setRightTextResource(R.string.video_record_finish);
        titleView.setRightTextColor(R.color.main_orange_color);
        titleView.setTitle(R.string.home_page_name_video_album);
        // 模版音乐选择
        audioListView = (HorizontalListView) findViewById(R.id.audiolistview);
        // The adapter and the unzip listener both look items up by position and by numeric title,
        // so this list order defines the positions used below.
        List<VideoInfo> list = PhotoMovieTemplateManager.getInstance(this).loadTemplates();// 从模版列表来填充数据
        adapter = new DownloadListAdapter(this, list);// 初始化适配器
        audioListView.setListAdapter(adapter);
        // Only marks item 0 in the adapter; playback starts when onItemSelected fires for a ready
        // template.
        adapter.setSelectedPosition(0);
        adapter.notifyDataSetChanged();
        adapter.setListener(this);
        // 选中项变化相应事件
        audioListView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                VideoInfo item = (VideoInfo) parent.getItemAtPosition(position);

                // For presets the track index is the position minus the template count, clamped to
                // 0; for example, position 5 with 3 templates gives index 2 and tid 500100028.
                // Position 0 always gives index 0.
                if (item.getCommentCount() == 0) {// 预设模版
                    int index = 0;
                    if (position > 0) {
                        index = Math.max(0, position - PhotoMovieTemplateManager.getInstance(PhotoMovieActivity.this).getTemplateCount());
                    }
                    AppContext.getInstance().getAccountManager().getActionManager();
                    Log.d("UserTarckLogic--addTrack", "fid:5001  tid:" + (index + 500100026) + "  value:1  type:1");
                }
                adapter.setSelectedPosition(position);
                adapter.notifyDataSetChanged();

                // States 0 and 3 fall through to playback; any other state returns here. State 1
                // restarts the download and moves to 2, so a second tap while downloading does
                // nothing.
                if ((item.getCommentCount() != 0) && (item.getCommentCount() != 3)) { // 点击的是没有下载的模板，要下载
                    if (item.getCommentCount() == 1) {// (下载失败 支持重新下载)
                        item.setCommentCount(2);
                        // The title must parse as an integer template id, otherwise
                        // Integer.valueOf throws NumberFormatException.
                        PhotoMovieTemplateManager.getInstance(AppContext.getInstance()).downloadTemplate(Integer.valueOf(item.getTitle()), item.getPlayCount(), item.getSinger());
                    }
                    return;
                }
                // 点击的是已下载好的本地模板
                TemplateUtil.TemplateFiles files = new TemplateUtil.TemplateFiles();
                String imagePath = "";
                // If the position is out of range, imagePath stays empty and classifyFiles gets an
                // empty directory.
                if ((adapter != null) && (position >= 0) && (adapter.getCount() > position)) {
                    VideoInfo video = adapter.getItemAt(position);
                    if (video.getCommentCount() == 0) {// 预设模版
                        imagePath = PhotoMovieTemplateManager.getBaseDir() + video.getTitle() + "/materials/";
                    } else {
                        String cover = video.getSinger();

                        // 去掉 .zip 后缀得到素材目录名
                        if (cover.endsWith(".zip") && (cover.length() > 4)) {
                            cover = cover.substring(0, cover.length() - 4);
                        }
                        imagePath = PhotoMovieTemplateManager.getBaseDir() + video.getTitle() + "/" + cover + "/";
                    }
                }
                // Fills files from the directory using the item's tag (config xml), cover url
                // (audio) and labels (expected images).
                TemplateUtil.classifyFiles(imagePath, files, item.getTag(), item.getCoverUrl(), null, item.getLabels(), null);
                audioPath = files.getAudioPath();
                videoTemplatePath = files.getConfigXmlPath();

                ArrayList<String> imagePaths = files.getImagePaths();

                // 以下判断 影集相关资源完整 性
                if (((!TextUtils.isEmpty(item.getTag())) && TextUtils.isEmpty(videoTemplatePath))
                        || ((!TextUtils.isEmpty(item.getCoverUrl())) && TextUtils.isEmpty(audioPath))
                        || ((item.getLabels() != null) && (item.getLabels().size() > 0) && (imagePaths == null || (item.getLabels().size() != imagePaths.size())))) {
                    if (item.getCommentCount() == 0) {// 如果是预设版本影集素材不完整
                        // A preset missing files resets the manager's saved init result to 0.
                        PhotoMovieTemplateManager.getInstance(PhotoMovieActivity.this).saveInitResult(0, null);
                    }
                    ToastUtil.showResource(PhotoMovieActivity.this, R.string.template_file_loss);
                    return;
                }
                // The sound track is added before the xml and material dir are handed to the view
                // and the scene is played.
                PlayAudioUtils.addSoundTrack(PhotoMovieActivity.this, audioPath);
                // 传入模板 xml 路径和素材目录
                videoView.setXmlPath(videoTemplatePath);
                videoView.setMaterialDir(imagePath);
                updatePlayState(true);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        PlayAudioUtils.setMute(PhotoMovieActivity.this, false);
        // The preview height is the smaller screen dimension, for example 1080 on a 1080x1920
        // screen.
        int[] size = VideoRecordUtil.getScreenSize(PhotoMovieActivity.this);
        playButton = (ImageButton) findViewById(R.id.video_preview_play);
        playButton.setVisibility(View.INVISIBLE);
        videoView = (VideoSurfaceView) findViewById(R.id.video_preview_videoview);
        ViewGroup.LayoutParams params = videoView.getLayoutParams();
        params.height = (size[0] > size[1] ? size[1] : size[0]);
        videoView.setLayoutParams(params);
        videoView.setPlayParams(true, 10L, 0, 0, null);
    }

    @Override
    public void onTitleClick(int id) {
        switch (id) {
            case 0:
                setResult(RESULT_OK);
                finish();
                break;
            case 1:// 点击右上角的完成按钮
                updatePlayState(false);

                // 生成路径
                long now = System.currentTimeMillis();
                StringBuilder sb = new StringBuilder();
                sb.append(AppContext.getInstance().getVideoDir());
                sb.append("/");
                File videoDir = new File(sb.toString());
                // mkdir creates only the last directory level and its result is not checked.
                if (!videoDir.exists()) {
                    videoDir.mkdir();
                }
                Date date = new Date(now);
                SimpleDateFormat dateFormat = new SimpleDateFormat("'VID'_yyyyMMdd_HHmmss");
                sb.append(dateFormat.format(date));
                sb.append(".mp4");
                outputPath = sb.toString();

                if (videoView != null) {
                    // 开始渲染影集
                    VideoUtils.beginMovieEncoding(this, outputPath, audioPath, null, videoView.getMaterialDir(), videoView.getXmlPath(), null, photoPaths.toArray(new String[photoPaths.size()]), 10, 0, 0, this);
                }
                // 弹出进度对话框
                if (progressDialog != null) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    progressDialog = null;
                }
                progressDialog = new ProgressDialog(this, R.style.PhotoMovieProgressDialogTheme);
                progressDialog.getWindow().setGravity(Gravity.CENTER);
                progressDialog.setCancelable(false);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.show();
                // The content view is replaced after show(), and this layout supplies the
                // RoundProgressBar that message 4 looks up by id.
                progressDialog.setContentView(R.layout.ui_water_view);
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        PlayAudioUtils.destroyAudioInstance(this);
        paused = true;
        VideoUtils.pauseMovieEncoding(this);
        if ((progressDialog != null) && (progressDialog.isShowing())) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        updatePlayState(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        CommonUtil.pauseMusicPlayer();
        paused = false;
        handler.sendEmptyMessageDelayed(1, 10);
        PhotoMovieTemplateManager.getInstance(AppContext.getInstance()).setListener(unzipListener);
    }

    /**
     * Message codes: 1 load photos, 2 loading done, 3 delete the output file, 4 progress percent
     * in arg1, 5 encoding finished.
     */
    private Handler handler = new Handler() {
        public final void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // The loading dialog is created once and reused on each resume.
                    if (photoLoadingDialog == null) {
                        photoLoadingDialog = getLoadingDialog();
                        photoLoadingDialog.setMessage(R.string.loading_data);
                        photoLoadingDialog.setCancelable(false);
                    }
                    if (!photoLoadingDialog.isShowing()) {
                        photoLoadingDialog.show();
                    }
                    // 开启子线程添加影集图片
                    new Thread(new Runnable() {
                        // Loads the photo list and clears the extra names, paths and audio file
                        // off the main thread, then posts message 2 to finish on the handler.
                        public final void run() {
                            VideoUtils.setPhotoMovieList(photoPaths);
                            videoView.clearExtraNames();
                            videoView.setExtraPaths(null);
                            PlayAudioUtils.setAudioFile(PhotoMovieActivity.this, null);
                            handler.sendEmptyMessage(2);
                        }
                    }).start();
                    break;
                case 2:
                    // Reapplies the adapter's selected position to the list after loading.
                    audioListView.setSelection(adapter.getSelectedPosition());
                    if ((photoLoadingDialog != null) && (photoLoadingDialog.isShowing())) {
                        photoLoadingDialog.dismiss();
                    }
                    break;
                case 3:
                    // Deletes the generated file on a background thread only if a path was set and
                    // the file exists.
                    if (!TextUtils.isEmpty(outputPath)) {
                        if (new File(outputPath).exists()) {
                            new Thread(new Runnable() {
                                public final void run() {
                                    VideoRecordUtil.deleteFile(outputPath);
                                }
                            }).start();
                        }
                    }
                    break;
                case 4:
                    if (!paused) {
                        int percent = msg.arg1;
                        RoundProgressBar roundBar = (RoundProgressBar) progressDialog.findViewById(R.id.ui_water_view_imageview);
                        roundBar.setProgress(percent);
                    }
                    break;
                case 5:
                    if (!paused) {
                        if ((progressDialog != null) && (progressDialog.isShowing())) {
                            progressDialog.dismiss();
                            progressDialog = null;
                        }
                        Log.d("==============", "goto filter,  generatefile: " + outputPath);
                        VideoEditLauncher.launchVideoEdit(PhotoMovieActivity.this, outputPath, 2, true, 0, "", "");
                    }
                    break;
            }
        }
    };

    /**
     * 更新播放状态
     *
     * @param isPlaying true 正在播放中
     */
    private void updatePlayState(boolean isPlaying) {
        if (isPlaying) {
            videoView.playScene();
            playButton.setVisibility(View.INVISIBLE);
            return;
        }
        // 如果进度条正在显示
        if ((progressDialog != null && progressDialog.isShowing()) || (photoLoadingDialog != null && photoLoadingDialog.isShowing())) {
            playButton.setVisibility(View.INVISIBLE);
        }
        videoView.destroyScene();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if ((progressDialog != null) && (progressDialog.isShowing())) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        if ((photoLoadingDialog != null) && (photoLoadingDialog.isShowing())) {
            photoLoadingDialog.dismiss();
        }
        PhotoMovieTemplateManager.getInstance(AppContext.getInstance()).setListener(null);
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onVideoGeneratingOver() {
        Message msg = handler.obtainMessage(5, 0, 0);
        handler.sendMessage(msg);
    }

    @Override
    public void onVideoPercentChanged(int percent) {
        Log.d("===========", "onVideoPercentChanged: " + percent);
        Message msg = handler.obtainMessage(4, percent, 0);
        handler.sendMessage(msg);
    }

    /**
     * Receives download progress and unzip results from the template manager, keyed by the
     * template's numeric title.
     */
    private PhotoMovieTemplateManager.PhotoMovieListener unzipListener = new PhotoMovieTemplateManager.PhotoMovieListener() {
        @Override
        public void onResult(int id, int progress) {
            if (audioListView == null || adapter == null) {
                return;
            }
            // Progress is forwarded to the adapter by template id only.
            adapter.updateProgress(id, progress);
        }

        @Override
        public void onError(int id, int errortype) {
            if (audioListView == null || adapter == null) {
                return;
            }
            for (int i = 0; i < adapter.getCount(); i++) {
                VideoInfo item = adapter.getItemAt(i);
                if ((Integer.valueOf(item.getTitle()).intValue() == id)) {
                    if (errortype == 0) {// 解压成功
                        String imagePath = "";
                        // State 3 is set before the checks below, so the item is treated as a
                        // local template.
                        item.setCommentCount(3);
                        // The template is played only if the user still has this item selected;
                        // otherwise the list is just refreshed.
                        if (adapter.getSelectedPosition() == i) {
                            if (item.getCommentCount() == 0) {// 需要用户跟踪
                                int index = 0;
                                if (i > 0) {
                                    index = Math.max(0, i - PhotoMovieTemplateManager.getInstance(PhotoMovieActivity.this).getTemplateCount());
                                }
                                AppContext.getInstance().getAccountManager().getActionManager();
                                Log.d("UserTarckLogic--addTrack", "fid:5001  tid:" + (index + 500100026) + "  value:1  type:1");
                            }
                            adapter.setSelectedPosition(i);
                            adapter.notifyDataSetChanged();
                            if ((item.getCommentCount() != 0) && (item.getCommentCount() != 3)) { // 点击的是没有下载的模板，要下载
                                if (item.getCommentCount() == 1) {// (下载失败 支持重新下载)
                                    item.setCommentCount(2);
                                    PhotoMovieTemplateManager.getInstance(AppContext.getInstance()).downloadTemplate(Integer.valueOf(item.getTitle()), item.getPlayCount(), item.getSinger());
                                }
                            } else {
                                // 点击的是已下载好的本地模板
                                TemplateUtil.TemplateFiles tFiles = new TemplateUtil.TemplateFiles();
                                if ((adapter != null) && (i >= 0) && (adapter.getCount() > i)) {
                                    VideoInfo info = adapter.getItemAt(i);
                                    if (info.getCommentCount() == 0) {// 预设模版
                                        imagePath = PhotoMovieTemplateManager.getBaseDir() + info.getTitle() + "/materials/";
                                    } else {
                                        String cover = info.getSinger();

                                        // 去掉 .zip 后缀得到素材目录名
                                        if (cover.endsWith(".zip") && (cover.length() > 4)) {
                                            cover = cover.substring(0, cover.length() - 4);
                                        }
                                        imagePath = PhotoMovieTemplateManager.getBaseDir() + info.getTitle() + "/" + cover + "/";
                                    }
                                }

                                TemplateUtil.classifyFiles(imagePath, tFiles, item.getTag(), item.getCoverUrl(), null, item.getLabels(), null);
                                audioPath = tFiles.getAudioPath();
                                videoTemplatePath = tFiles.getConfigXmlPath();

                                ArrayList<String> imagePaths = tFiles.getImagePaths();
                                ArrayList<String> labels = item.getLabels();

                                // 以下判断 影集相关资源完整 性
                                if (((!TextUtils.isEmpty(item.getTag())) && TextUtils.isEmpty(videoTemplatePath))
                                        || ((!TextUtils.isEmpty(item.getCoverUrl())) && TextUtils.isEmpty(audioPath))
                                        || ((labels != null) && (labels.size() > 0) && (imagePaths == null || (labels.size() != imagePaths.size())))) {
                                    if (item.getCommentCount() == 0) {// 如果是预设版本影集素材不完整
                                        PhotoMovieTemplateManager.getInstance(PhotoMovieActivity.this).saveInitResult(0, null);
                                    }
                                    ToastUtil.showResource(PhotoMovieActivity.this, R.string.template_file_loss);
                                } else {
                                    PlayAudioUtils.addSoundTrack(PhotoMovieActivity.this, audioPath);
                                    // 传入模板 xml 路径和素材目录
                                    videoView.setXmlPath(videoTemplatePath);
                                    videoView.setMaterialDir(imagePath);
                                    updatePlayState(true);
                                }
                            }
                        }
                        adapter.notifyDataSetChanged();
                        return;
                    }
                    ToastUtil.showResource(PhotoMovieActivity.this, R.string.videoeffect_unzip_fail);
                    item.setCommentCount(1);
                    return;
                }
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            if (resultCode == RESULT_CANCELED) {
                // 取消返回时删除已生成的影集文件
                handler.sendEmptyMessage(3);
            }
        }
    }
}
