/*
 * Plays the video whose path arrives as the "path" intent extra, with a per-mille progress bar and
 * a play button shown whenever playback stops. Playback begins 200 ms after onCreate. A Handler
 * drives both the 80 ms progress refresh (message 1) and the delayed reload after a restart
 * (message 2). The isPaused flag, savedPosition and duration are shared by the lifecycle
 * callbacks, touch handling and player callbacks: onPause stores the position, onRestart reloads
 * and seeks to it, and onPrepared supplies the duration that updateProgress divides by.
 */
package cn.com.prinofen.mvclip.activity;

import android.annotation.SuppressLint;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import cn.com.prinofen.mvclip.R;
import cn.com.prinofen.mvclip.common.AppContext;
import cn.com.prinofen.mvclip.control.ToastUtil;
import cn.com.prinofen.mvclip.control.view.CommonTitleView;
import cn.com.prinofen.mvclip.control.view.VideoView;

public class VideoPlayActivity extends BaseFragmentActivity implements
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener,
        View.OnClickListener, View.OnTouchListener, CommonTitleView.TitleClickListener {
    private VideoView videoView;
    private CommonTitleView titleView;
    private ImageButton playButton;
    private ProgressBar progressBar;
    // 标记是否已停止播放
    private boolean isPaused = true;

    /**
     * Milliseconds captured in onPause; message 2 seeks back to it, and message 1 displays it
     * while the video is not playing.
     */
    private int savedPosition;
    /**
     * Zero until onPrepared fills it; updateProgress does nothing while it is zero, so it never
     * divides by it.
     */
    private int duration;
    /**
     * Set only for MEDIA_ERROR_SERVER_DIED; the next tap on the video then reloads the path
     * instead of toggling pause.
     */
    private boolean hasError = false;

    private String videoPath = null;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public final void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // 播放中定时刷新进度条
                    if (videoView != null) {
                        // While playing, passing 0 makes updateProgress read the live position.
                        // The message re-posts itself only while playing, so the loop ends by
                        // itself once playback stops.
                        updateProgress(videoView.isPlaying() ? 0
                                : savedPosition);
                        if (videoView.isPlaying()) {
                            sendEmptyMessageDelayed(1, 80);
                        }
                    }
                    break;

                case 2:
                    // Restores source and position without calling start, so after returning the
                    // video waits for a tap or the play button.
                    videoView.setVideoPath(videoPath);// 恢复视频播放
                    videoView.setLooping(false);// 设置是否循环播放
                    videoView.seekTo(savedPosition);// 恢复视频播放到上次关闭时的位置
                    updateProgress(savedPosition);// 更新进度条显示
                    break;

                default:
                    break;
            }
        }
    };

    private void pausePlayback() {
        isPaused = true;// 视频播放暂停
        videoView.pause();
        handler.removeMessages(1);
        if (playButton != null) {
            playButton.setVisibility(View.VISIBLE);
        }
    }

    private void startPlayback() {
        isPaused = false;// 恢复播放
        videoView.start();
        handler.sendEmptyMessage(1);
        if (playButton != null) {
            playButton.setVisibility(View.GONE);
        }
    }

    @Override
    public final void onTitleClick(int index) {
        switch (index) {
            case 0:
                finish();
                overridePendingTransition(0, R.anim.push_bottom_out);
                break;

            default:
                break;
        }
    }

    /**
     * 更新进度条（按千分比），返回当前播放位置
     * 
     * @param msg 播放位置，为0时取当前播放位置
     */
    public final int updateProgress(int msg) {
        int mcurrent = 0;
        if (progressBar != null && videoView != null && duration > 0) {
            mcurrent = msg == 0 ? videoView.getCurrentPosition() : msg;
            // Computed in long so position times 1000 cannot overflow an int. 4500 of 9000 ms
            // gives 500. Near the end it snaps to full: 9750 of 10000 gives 975, 1000 − 975 = 25 ≤
            // 30, so the bar shows 1000.
            long progress = (long) mcurrent * 1000 / duration;
            progress = 1000 - progress > 30 ? progress : 1000;
            progressBar.setProgress((int) progress);
        }
        return mcurrent;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.video_preview_play: // 播放按钮
                isPaused = false;// 设置恢复播放标识
                videoView.start();
                handler.sendEmptyMessage(1);
                if (playButton != null) {
                    playButton.setVisibility(View.GONE);
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Forces the bar full, since the last 80 ms refresh can land before the end.
        if (progressBar != null) {
            progressBar.setProgress(1000);
        }
        if (playButton != null) {
            playButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_video_play);
        videoView = (VideoView) this
                .findViewById(R.id.video_preview_videoview);
        titleView = (CommonTitleView) findViewById(R.id.video_play_title);
        playButton = (ImageButton) this.findViewById(R.id.video_preview_play);
        progressBar = (ProgressBar) this
                .findViewById(R.id.video_preview_progress);

        titleView.setLeftIcon(R.drawable.btn_publish_cancel);
        titleView.setTitle(R.string.video_preview_title);

        // Both start hidden; the button reappears on pause, completion or error.
        playButton.setVisibility(View.GONE);
        progressBar.setMax(1000);
        progressBar.setVisibility(View.GONE);

        titleView.setClickListener(this);
        videoView.setOnCompletionListener(this);// 设置监听
        videoView.setOnPreparedListener(this);
        videoView.setOnTouchListener(this);
        videoView.setOnErrorListener(this);
        playButton.setOnClickListener(this);

        if (getIntent() != null && getIntent().getExtras() != null) {
            videoPath = getIntent().getExtras().getString("path");
        }

        if (videoPath != null) {
            // isPaused is cleared in this run, and onPrepared reads it to decide whether to start
            // the progress loop.
            handler.postDelayed(new Runnable() {

                @Override
                public final void run() {
                    videoView.setVideoPath(videoPath);
                    videoView.setLooping(false);
                    videoView.start();
                    isPaused = false;// 标记为正在播放
                }
            }, 200);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The listener is cleared before the player is released; videoView is then nulled, which
        // the message 1 branch checks, and all pending handler work is dropped.
        videoView.setOnCompletionListener(null);
        videoView.releasePlayer();
        videoView = null;
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Log.d("VideoPlayActivity", "videoplayer, on error: " + what
                + ", extra: " + extra);
        switch (what) {
            // 视频播放错误
            case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
                hasError = true;
                pausePlayback();// 视频播放暂停
                videoView.stopPlayback();
                ToastUtil.showText(AppContext.getInstance(), "播放错误");
                break;

            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes with the slide-down animation but still passes the key to super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.finish();
            overridePendingTransition(0, R.anim.push_bottom_out);
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();

        isPaused = true;
        videoView.pause();
        handler.removeMessages(1);
        if (playButton != null) {
            playButton.setVisibility(View.VISIBLE);
        }
        // Read after pausing, so onRestart's message 2 resumes from this exact point.
        savedPosition = videoView.getCurrentPosition();
    }

    /**
     * If playback was already requested, the refresh loop starts now that updateProgress has a
     * duration.
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        duration = videoView.getDuration();
        if (!isPaused) {
            handler.sendEmptyMessage(1);
        }
    }

    /**
     * Message 2 is sent only when the VideoView does not report itself paused, and only after 300
     * ms.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        // 返回时，延时300ms后恢复视频及播放位置
        if (!videoView.isPaused())
            handler.sendEmptyMessageDelayed(2, 300);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();

        handler.removeMessages(1);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only ACTION_DOWN on the video view is handled. After an error it reloads and starts,
        // clears the flag even without a path, and returns true. Otherwise a tap toggles play and
        // pause and returns false, so later events of that gesture do not reach this listener.
        boolean result = false;
        switch (v.getId()) {
            case R.id.video_preview_videoview: {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if (hasError) {
                            if (videoPath != null) {
                                videoView.setVideoPath(videoPath);
                                videoView.setLooping(false);
                                startPlayback();
                            }
                            hasError = false;
                            result = true;
                        } else {
                            if (videoView.isPlaying()) {
                                pausePlayback();
                            } else {
                                startPlayback();
                            }
                        }
                        break;
                }
            }
            break;
        }

        return result;
    }

}
