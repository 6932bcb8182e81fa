/*
 * Runs a press-and-hold camera recording screen that captures preview frames into timestamped clip
 * files, tracks them in a list, and then either merges them for editing or moves them into a draft
 * folder. Lifecycle and renderer callbacks open the camera and start the preview, with
 * startPreview running on worker threads. The main-thread handler serialises UI updates, camera
 * switching, timed focus and the results of merge and draft-save work. Each recording session owns
 * one directory whose clip paths build up in clipPaths until a merge, draft save, drop or destroy
 * deletes them. When the activity is launched with extras, finish reports the edited file path
 * back to the caller.
 */
package cn.com.prinofen.mvclip.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.prinofen.mvclip.R;
import cn.com.prinofen.mvclip.common.AppContext;
import cn.com.prinofen.mvclip.control.LoadingDialog;
import cn.com.prinofen.mvclip.control.MessageDialog;
import cn.com.prinofen.mvclip.control.ToastUtil;
import cn.com.prinofen.mvclip.control.view.Countdown;
import cn.com.prinofen.mvclip.control.view.SquareFocusView;
import cn.com.prinofen.mvclip.control.view.SquareFocusView.GuideStep;
import cn.com.prinofen.mvclip.db.dao.LocalVideo;
import cn.com.prinofen.mvclip.logic.LocalVideoManager;
import cn.com.prinofen.mvclip.logic.LoginLogic;
import cn.com.prinofen.mvclip.receiver.FinishReceiver;
import cn.com.prinofen.mvclip.record.CameraHolder;
import cn.com.prinofen.mvclip.record.CameraOpenException;
import cn.com.prinofen.mvclip.record.VideoRecordPreview;
import cn.com.prinofen.mvclip.record.VideoRecordProgressView;
import cn.com.prinofen.mvclip.record.VideoRecordProgressView.RecordState;
import cn.com.prinofen.mvclip.util.CommonUtil;
import cn.com.prinofen.mvclip.util.MediaUtils;
import cn.com.prinofen.mvclip.util.VideoEditLauncher;
import cn.com.prinofen.mvclip.util.VideoRecordUtil;
import cn.com.prinofen.mvclip.util.VideoRecordUtil.DeleteListener;
import cn.com.prinofen.mvclip.util.VideoRecordUtil.MergeListener;

import com.renrelor.video.record.CameraGLSurfaceView;
import com.renrelor.video.record.MediaRecorder;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**
 * Acts as its own camera, preview, touch, progress and GL surface callback, so every listener
 * registered in onCreate and startPreview lands on this one instance and shares its fields.
 */
public class VideoRecordActivity extends VideoBaseActivity implements
		Camera.AutoFocusCallback, Camera.PreviewCallback, View.OnClickListener,
		View.OnTouchListener, VideoRecordProgressView.ProgressListener, CameraGLSurfaceView.SurfaceCallback {

    /**
     * Width of the camera's normalized area space: Camera.Area coordinates run from -1000 to 1000,
     * so view pixels are scaled to 2000 units and shifted down by half of that.
     */
    private static final int NUM_FOR_NORMALIZED_FOCUS = 2000;

    /**
     * Message codes for the handler below; worker threads and callbacks use them to hand work and
     * results back to the main thread.
     */
    private static final int INIT_CONTROL_MESSAGE = 1;
    private static final int CAMERA_ERROR_MESSAGE = 2;
    private static final int THREAD_START_PREVIEW_MESSAGE = 3;
    private static final int MARGE_VIDEO_MESSAGE = 4;
    private static final int SWITCH_CAMERA_FINISH_MESSAGE = 5;
    private static final int SWITCH_CAMERA_MESSAGE = 6;
    private static final int SET_FOCUSMODE_MESSAGE = 7;
    private static final int ENABLE_TOUCH_FOCUS_MESSAGE = 8;
    private static final int SAVE_DRAFT_MARGE_MESSAGE = 9;
    private static final int HIDE_CONTROLS_MESSAGE = 10;
    
    /**
     * Values compared against VideoRecordUtil.getStorageStatus(); only STORAGE_STATUS_OK lets
     * startVideoRecording begin a clip.
     */
    private static final int STORAGE_STATUS_OK = 0;
    private static final int STORAGE_STATUS_LOW = 1;
    private static final int STORAGE_STATUS_NONE = 2;
    private static final int STORAGE_STATUS_ERROR = 3;
    
    /**
     * Preferred preview sizes in priority order. startPreview takes the first pair the camera
     * lists as supported, so 640x480 wins whenever it is available. When none match, it falls back
     * to the camcorder profile's frame size.
     */
    private static final int[][] PREVIEW_SIZES = { { 640, 480 }, { 720, 480 },
            { 320, 480 }, { 1280, 720 } };

    VideoRecordProgressView progressView;
    
    private ImageButton cameraSwitchButton;
    private ImageButton cancelButton;
    ImageButton menuButton;
    private ImageButton saveButton;
    Button backDeleteButton;
    private Button nextButton;
    private Button recordButton;
    private TextView countDownText;

    /**
     * Id of the open camera; stays -1 until onCreate assigns frontCameraId, and the switch message
     * toggles it between backCameraId and frontCameraId.
     */
    private int cameraId = -1;
    private int backCameraId;
    private int frontCameraId;
    private int cameraCount;

    private VideoRecordPreview preview;
    /**
     * Rotation in degrees handed to the recorder for the clip being started; recomputed from
     * lastOrientation at each start.
     */
    private int recordRotation = 0;
    /**
     * Latest device orientation in degrees, or ORIENTATION_UNKNOWN. The listener ignores updates
     * while recording, so a clip keeps the rotation it started with.
     */
    private int lastOrientation = 0;

    /**
     * Preview frame size actually set on the camera; it sizes the callback buffers and is also
     * used for the recorder format and the draft metadata.
     */
    int previewWidth;
    int previewHeight;

    private LocalVideoManager draftStore;
    /**
     * Last storage status read from VideoRecordUtil; refreshed on each INIT_CONTROL message and
     * before each clip starts.
     */
    private int storageStatus = STORAGE_STATUS_OK;
    /**
     * Path of the clip being recorded. After a successful merge it is replaced by the merged
     * file's path, which the editor is launched with and which is deleted if the editor is
     * cancelled.
     */
    String currentClipPath = null;
    /**
     * Session directory holding this session's clips, ending in a slash; replaced whenever a new
     * session starts.
     */
    String recordDir = null;
    /**
     * Finished clip paths in recording order. It stays null until the first successful stop, and
     * its last entry is the one the back-delete button removes.
     */
    LinkedList<String> clipPaths = null;
    
    // Focus
    private SquareFocusView focusView;
    /**
     * Set by startPreview when the camera reports at least one focus area; it gates both tap focus
     * and the automatic centre focus.
     */
    private boolean focusSupported = false;
    /**
     * Cleared while a focus square is shown and restored one second later by
     * ENABLE_TOUCH_FOCUS_MESSAGE, so taps within that second are ignored.
     */
    private boolean focusAllowed = true;

    // Light
    private boolean hasFlash;
    private ImageView lightButton;
    
    // Delete mode
    boolean deleteMode = false;
    
    // Record dirs
    boolean newRecordPending = true;
    
    /**
     * Created once by initControls and shown over merge and draft-save work; the handler dismisses
     * it when the result message arrives.
     */
    private LoadingDialog loadingDialog;
    
    /**
     * True between a successful startPreview and onPause or a preview failure. startPreview stops
     * a running preview first, and onRestart reopens the camera only when this is false.
     */
    private boolean previewRunning = false;
    /**
     * Set in onPause, and cleared by INIT_CONTROL or after a merge failure or draft result; while
     * it is true, the cancel button and the back key do nothing.
     */
    private boolean paused = false;
    /**
     * True only between a successful recorder.start and stopVideoRecording; onPreviewFrame pushes
     * frames to the recorder only while it is set.
     */
    boolean recording = false;
    
    LoginLogic userSession;
    
    // Menu
    private PopupWindow menuPopup;
    private ImageView delayButton;
    private ImageView gridButton;
    private CamcorderProfile camcorderProfile;
    private OrientationListener orientationListener;
    
    private MergeTask mergeTask;
    MediaRecorder recorder;
    
    private Camera.Parameters cameraParams;
    
    // Count down
    private Countdown countDownView;
    
    /**
     * Stays -1 unless the launching intent has extras; then it holds the "request_type" int, which
     * Bundle.getInt returns as 0 when the key is absent. Any value other than -1 makes finish set
     * a result and changes how the editor is launched.
     */
    private int startType = -1;
    
    private FinishReceiver finishReceiver;
    /**
     * Marks an exit without a result, so finish reports RESULT_CANCELED instead of the edited
     * path.
     */
    private boolean toBack = false;
    
    /**
     * Edited video path received from the editor in onActivityResult and returned to the caller by
     * finish.
     */
    private String resultPath = null;
    
    /**
     * Runs on the main thread and is the only place the camera is switched. Worker threads and the
     * merge callback post their outcomes here as messages, with results carried in arg1 and obj.
     */
    @SuppressLint("HandlerLeak")
	Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            int messageId = msg.what;
            super.handleMessage(msg);
            switch (messageId) {
                // Sent by onResume. Besides re-enabling orientation tracking, it refreshes the
                // flash icon from the camera's current flash mode so the menu matches the hardware
                // state.
                case INIT_CONTROL_MESSAGE:
                    paused = false;
                    orientationListener.enable();
                    setCamcorderProfile();
                    // The light button is disabled while cameraId equals backCameraId. Otherwise
                    // its icon shows on when the flash mode is torch, and off for any other mode.
                    if (camera != null && hasFlashFeature()) {
                        if (cameraId == backCameraId) {
                            lightButton.setEnabled(false);
                        } else {
                            lightButton.setEnabled(true);
                            Camera.Parameters param = camera.getParameters();
                            if (param != null) {
                                String flash = param.getFlashMode();
                                if (Camera.Parameters.FLASH_MODE_TORCH.equals(flash)) {
                                    if (lightButton != null) {
                                        lightButton.setImageResource(R.drawable.btn_video_record_light_on);
                                    }
                                } else {
                                    if (lightButton != null) {
                                        lightButton.setImageResource(R.drawable.btn_video_record_light_off);
                                    }
                                }
                            }
                        }
                    }
                    storageStatus = VideoRecordUtil.getStorageStatus();
                    break;
                case CAMERA_ERROR_MESSAGE:
                    ToastUtil.showResource(VideoRecordActivity.this,
                            R.string.camera_record_preview_error);
                    finish();
                    break;
                // Sent 500 ms after a failed merge or a draft save. It resets the buttons,
                // rebuilds the profile and restarts the preview on a worker thread, then schedules
                // centre focus 300 ms later.
                case THREAD_START_PREVIEW_MESSAGE:
                    initControls();
                    setCamcorderProfile();
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            startPreview();
                        }
                    }).start();
                    if (camera != null && hasFlashFeature()) {
                        if (cameraId == backCameraId) {
                            lightButton.setEnabled(false);
                        } else {
                            lightButton.setEnabled(true);
                            Camera.Parameters param = camera.getParameters();
                            if (param != null) {
                                String flash = param.getFlashMode();
                                if (Camera.Parameters.FLASH_MODE_TORCH.equals(flash)) {
                                    if (lightButton != null) {
                                        lightButton.setImageResource(R.drawable.btn_video_record_light_on);
                                    }
                                } else {
                                    if (lightButton != null) {
                                        lightButton.setImageResource(R.drawable.btn_video_record_light_off);
                                    }
                                }
                            }
                        }
                    }
                    handler.sendEmptyMessageDelayed(SET_FOCUSMODE_MESSAGE, 300);
                    break;
                // arg1 is 1 when MergeTask merged the clips and 0 otherwise, including the case
                // where mergeClips found no clip list.
                case MARGE_VIDEO_MESSAGE:
                    if (SquareFocusView.shouldShowNotice(VideoRecordActivity.this)) {
                        SquareFocusView.hideNotice(VideoRecordActivity.this);
                        focusView.hideGuide();
                        focusView.hideSaveNotice();
                    }
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    // On success the editor opens on the merged file. The fourth argument is true
                    // only when startType is -1, and only then are the shorter preview side and
                    // the profile bitrate saved through MediaUtils.
                    if (msg.arg1 == 1) {
                        if (startType == -1) {
                            VideoEditLauncher.launchVideoEdit(VideoRecordActivity.this,
                                            currentClipPath, 1, true,
                                            0L, "", "");
                            MediaUtils.saveVideoSizeAndBitrate(
                                            VideoRecordActivity.this,
                                            Math.min(previewHeight, previewWidth),
                                            camcorderProfile.videoBitRate);
						} else {
							VideoEditLauncher.launchVideoEdit(
									VideoRecordActivity.this, currentClipPath,
									1, false, 0L, "", "");
						}
                    } else {
                        ToastUtil.showResource(VideoRecordActivity.this,
                                R.string.video_record_merge_error);
                        progressView.reset();
                        paused = false;
                        handler.sendEmptyMessageDelayed(THREAD_START_PREVIEW_MESSAGE, 500); 
                    }
                    break;
                // Releases the current camera before opening the other one, since only one can be
                // held. The switch button stays disabled until SWITCH_CAMERA_MESSAGE, queued at
                // the end of this case, re-enables it.
                case SWITCH_CAMERA_FINISH_MESSAGE:
                    cameraSwitchButton.setEnabled(false);
                    camera.stopPreview();
                    camera.release();
                    // Toggles between the two stored ids; if cameraId matches neither, the same
                    // camera is reopened.
                    if (cameraId == backCameraId) {
                        cameraId = frontCameraId;
                        lightButton.setEnabled(true);
                    } else if (cameraId == frontCameraId) {
                        cameraId = backCameraId;
                    }
                    try {
                        camera = CameraHolder.getInstance().openCamera(cameraId);
                    } catch (CameraOpenException e) {
                        e.printStackTrace();
                        handler.obtainMessage(CAMERA_ERROR_MESSAGE)
                                .sendToTarget();
                    }
                    // The profile is reread for the new cameraId before startPreview, because
                    // startPreview takes its fallback frame size and its frame rate from it.
                    setCamcorderProfile();
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            startPreview();
                        }
                    }).start();
                    handler.sendEmptyMessage(SWITCH_CAMERA_MESSAGE);
                    break;
                case SWITCH_CAMERA_MESSAGE:
                    cameraSwitchButton.setEnabled(true);
                    if (camera != null && hasFlashFeature()) {
                        if (cameraId == backCameraId) {
                            lightButton.setEnabled(false);
                        } else {
                            lightButton.setEnabled(true);
                            Camera.Parameters param = camera.getParameters();
                            if (param != null) {
                                String flash = param.getFlashMode();
                                if (Camera.Parameters.FLASH_MODE_TORCH.equals(flash)) {
                                    if (lightButton != null) {
                                        lightButton.setImageResource(R.drawable.btn_video_record_light_on);
                                    }
                                } else {
                                    if (lightButton != null) {
                                        lightButton.setImageResource(R.drawable.btn_video_record_light_off);
                                    }
                                }
                            }
                        }
                    }
                    break;
                // Automatic centre focus after each preview start. The view's width is used for
                // both axes, so the point is (w/2, w/2); for a 720-wide view that is (360, 360).
                // ENABLE_TOUCH_FOCUS_MESSAGE is scheduled even when no focus was requested.
                case SET_FOCUSMODE_MESSAGE:
                    if (focusSupported && !recording && focusAllowed) {
                    	if (focusView != null && focusView.getWidth() > 0) {
                    		focusAllowed = false;
                    		int width = focusView.getWidth();
                    		int height = width;
                        	Rect focus = calculateFocusRect(width / 2, height / 2);
                        	if (focus != null) {
                        		focusView.setFocusRect(true, focus);
                        	}
                    	}
                    }
                    handler.sendEmptyMessageDelayed(ENABLE_TOUCH_FOCUS_MESSAGE, 1000);
                    break;
                // Clears the drawn square and allows the next tap focus one second after a focus
                // request.
                case ENABLE_TOUCH_FOCUS_MESSAGE:
                    if (focusView != null) {
                        focusView.setFocusRect(false, new Rect(0, 0, 0, 0));
                        focusAllowed = true;
                    }
                    break;
                // arg1 2 means the clip folder was moved into the draft directory, and obj carries
                // the LocalVideo record to store; 3 means there was nothing to save or the move
                // failed. In every case the session restarts with an empty progress bar.
                case SAVE_DRAFT_MARGE_MESSAGE:
                	if (SquareFocusView.shouldShowNotice(VideoRecordActivity.this)) {
                        SquareFocusView.hideNotice(VideoRecordActivity.this);
                        focusView.hideGuide();
                        focusView.hideSaveNotice();
                    }
                	int mergeResult = msg.arg1;
                	if (mergeResult == 2) {
                		LocalVideo localVideo = (LocalVideo) msg.obj;
                		draftStore.addVideo(localVideo);
                		ToastUtil.showResource(VideoRecordActivity.this,
                                R.string.video_record_save_draft_success);
                	} else if (mergeResult == 3) {
                		ToastUtil.showResource(VideoRecordActivity.this,
                                R.string.video_record_merge_error);
                	}
                    progressView.reset();
                    paused = false;
                    handler.sendEmptyMessageDelayed(THREAD_START_PREVIEW_MESSAGE, 500);
                	if (loadingDialog.isShowing()) {
                		loadingDialog.dismiss();
                	}
                	break;
            }
        }
    };

    /**
     * Records the device orientation for the next clip's rotation. ORIENTATION_UNKNOWN is -1, so
     * any value at or below it collapses to unknown, which makes startVideoRecording use rotation
     * 0.
     */
    private final class OrientationListener extends OrientationEventListener {

        public OrientationListener(Context context) {
            super(context);
        }

        @Override
        public void onOrientationChanged(int orientation) {
            if (recording) {
                return;
            }
            if (orientation <= OrientationEventListener.ORIENTATION_UNKNOWN) {
                lastOrientation = OrientationEventListener.ORIENTATION_UNKNOWN;
            } else {
                lastOrientation = orientation;
            }
        }
    }

    /**
     * Merges all recorded clips into one new file in the app's video directory, off the main
     * thread. The outcome reaches the handler as MARGE_VIDEO_MESSAGE with arg1 1 for success or 0
     * for failure; on failure the clips are also deleted.
     */
    final class MergeTask extends AsyncTask<Void, Integer, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            final String path = VideoRecordUtil.createVideoPath(AppContext
                    .getInstance().getVideoDir());
            VideoRecordUtil.mergeVideoClips(clipPaths, path,
                    new MergeListener() {
                        @Override
                        public void onMerged(boolean success) {
                            // On success currentClipPath is switched to the merged path, which is
                            // what the handler hands to the editor.
                            int status = 0;
                            if (success) {
                                status = 1;
                                currentClipPath = path;
                            } else {
                                status = 0;
                                VideoRecordUtil.deleteFiles(clipPaths,
                                        new DeleteListener() {

                                            @Override
                                            public void onFinished(
                                                    boolean success) {
                                                if (success) {
                                                    clipPaths.clear();
                                                }
                                            }

                                            @Override
                                            public void onDeleted(boolean success) {
                                                if (success) {
                                                    newRecordPending = true;
                                                } else {
                                                    newRecordPending = true;
                                                }
                                            }
                                        });
                            }
                            Message.obtain(handler, MARGE_VIDEO_MESSAGE,
                                    status, 0).sendToTarget();
                        }
                    });
            return null;
        }
    }

    /**
     * Wires up the screen and the recorder but does not open the camera: onRendererCreated opens
     * it when the GL surface is ready, and onRendererChanged starts the preview.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userSession = AppContext.getInstance().getAccountManager().getLoginLogic();
        draftStore = AppContext.getInstance().getAccountManager().getLocalVideoManager();
        finishReceiver = new FinishReceiver(this);
        // FinishReceiver is given this activity and listens for this broadcast action until
        // onDestroy unregisters it.
        registerReceiver(finishReceiver, new IntentFilter("cn.com.prinofen.finish"));
        Window window = getWindow();
        // Reads the system brightness mode, defaulting to manual when it is unset; only under
        // automatic brightness is this window pinned to 70% brightness.
        boolean autoBrightness = Settings.System.getInt(
    			getContentResolver(),
    			Settings.System.SCREEN_BRIGHTNESS_MODE,
    			Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL) == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
    	if (autoBrightness) {
    		WindowManager.LayoutParams maps = window.getAttributes();
    		maps.screenBrightness = 0.7f;
    		window.setAttributes(maps);
    	}
    	newRecordPending = true;
    	orientationListener = new OrientationListener(this);
    	setCamcorderProfile();
        recorder = new MediaRecorder();
        recorder.init();
        // backCameraId takes the holder's getFrontCameraId value and frontCameraId takes its
        // getBackCameraId value; the screen opens on frontCameraId.
        cameraCount = CameraHolder.getInstance().getNumberOfCameras();
        backCameraId = CameraHolder.getInstance().getFrontCameraId();
        frontCameraId = CameraHolder.getInstance().getBackCameraId();
        cameraId = frontCameraId;
        setContentView(R.layout.activity_video_record);
        countDownText = (TextView) findViewById(R.id.camera_delay_count_down);
        preview = (VideoRecordPreview) findViewById(R.id.camera_preview);
        progressView = (VideoRecordProgressView) findViewById(R.id.camera_indicator);
        cameraSwitchButton = (ImageButton) findViewById(R.id.video_record_camera_change);
        cancelButton = (ImageButton) findViewById(R.id.video_record_cancel);
        menuButton = (ImageButton) findViewById(R.id.video_menu);
        saveButton = (ImageButton) findViewById(R.id.video_save);
        backDeleteButton = (Button) findViewById(R.id.video_record_back_delete);
        nextButton = (Button) findViewById(R.id.video_record_next);
        recordButton = (Button) findViewById(R.id.video_record_btn);
        focusView = (SquareFocusView) findViewById(R.id.video_focus_view);
        focusView.setOnTouchListener(this);
        recordButton.setOnTouchListener(this);
        cameraSwitchButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        backDeleteButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        menuButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        progressView.setProgressListener(this);
        initControls();
        countDownView = new Countdown(countDownText);
        // The countdown text shrinks to nothing about its centre while fading out; passing false
        // means each animation keeps its own interpolator.
        ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
        AnimationSet animationSet = new AnimationSet(false);
        animationSet.addAnimation(scaleAnimation);
        animationSet.addAnimation(alphaAnimation);
        countDownView.reset();
        countDownView.setAnimation(animationSet);
        // When the delay countdown ends, recording starts as if the record button had been
        // pressed, unless a clip is already recording or the progress bar is full. Delete mode is
        // left first so the marked segment is not removed by a later press.
        countDownView.setFinishListener(new Countdown.OnFinishListener() {
        	@Override
        	public void onFinished() {
        		if (!recording) {
        			if (deleteMode) {
	        			deleteMode = false;
	        			progressView.setDeleteMarked(false);
	        			backDeleteButton.setBackgroundResource(R.drawable.btn_video_record_back_delete);
	        		}
        			// The countdown has finished at this point, so this call only resets the delay
        			// icon and returns false.
        			cancelCountDown();
        			boolean showToast = false;
        			if (progressView != null && progressView.isReachedMax()) {
        				showToast = true;
        				ToastUtil.showResource(VideoRecordActivity.this, R.string.video_record_reach_max);
        			}
        			if (!showToast) {
        				startVideoRecording();
        			}
        		}
            }
        });
        preview.setSurfaceListener(this);
        Intent intent = getIntent();
        if (intent != null) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                startType = extras.getInt("request_type");
            }
        }
    }
    
	/**
	 * Ends the current clip and restores the idle controls. A successful stop appends the clip
	 * path to clipPaths. If recorder.stop throws, the partial file is deleted and its progress
	 * segment removed, so the bar and the list stay in step.
	 */
	private void stopVideoRecording() {
		Log.v("VideoCameraActivity", "stopVideoRecording");
		if (recording) {
			progressView.setState(RecordState.PAUSE);
			boolean success = false;
			try {
				recorder.stop();
				success = true;
			} catch (final RuntimeException e) {
				Log.e("VideoCameraActivity", "stop fail: " + e.getMessage());
				VideoRecordUtil.deleteFileAsync(currentClipPath);
				progressView.removeLastSegment();
				ToastUtil.showResource(VideoRecordActivity.this, R.string.video_record_error);
			}
			// recording is cleared whether or not the stop succeeded, so the next press starts a
			// new clip.
			recording = false;
			if (success) {
				if (clipPaths == null) {
					clipPaths = new LinkedList<String>();
				}
				if (!TextUtils.isEmpty(currentClipPath)) {
					clipPaths.add(currentClipPath);
				}
			}
			cancelButton.setEnabled(true);
			if (cameraSwitchButton != null) {
				if (cameraCount > 1) {
					cameraSwitchButton.setVisibility(View.VISIBLE);
					cameraSwitchButton.setEnabled(true);
				} else {
					cameraSwitchButton.setVisibility(View.GONE);
				}
			}
			menuButton.setEnabled(true);
			// Save and next both require the minimum length that progressView tracks; a stop below
			// it leaves both disabled.
			if (progressView.isReachedMin()) {
				saveButton.setEnabled(true);
			} else {
				saveButton.setEnabled(false);
			}
			if (progressView.isReachedMin()) {
				nextButton.setEnabled(true);
			} else {
				nextButton.setEnabled(false);
			}
			updateBackButton();
			// During the first-use guide, the save notice is pointed at the centre of the save
			// button, measured from its right margin.
			if (SquareFocusView.shouldShowNotice(this) && progressView.isReachedMin()) {
				RelativeLayout.LayoutParams params = (android.widget.RelativeLayout.LayoutParams) saveButton
						.getLayoutParams();
				focusView.showSaveNotice(params.rightMargin
						+ saveButton.getWidth() / 2);
			}
		}
	}
	
    /**
     * Picks the profile for cameraId: 480P, else LOW. From API 11 each is checked with hasProfile
     * first, and if neither exists the previous profile is kept. Below API 11, where hasProfile is
     * not available, LOW is taken directly.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void setCamcorderProfile() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            if (CamcorderProfile.hasProfile(cameraId,
                    CamcorderProfile.QUALITY_480P)) {
                camcorderProfile = CamcorderProfile.get(cameraId,
                        CamcorderProfile.QUALITY_480P);
                return;
            } else if (CamcorderProfile.hasProfile(cameraId,
                    CamcorderProfile.QUALITY_LOW)) {
                camcorderProfile = CamcorderProfile.get(cameraId,
                        CamcorderProfile.QUALITY_LOW);
            }
        } else {
            camcorderProfile = CamcorderProfile.get(cameraId,
                    CamcorderProfile.QUALITY_LOW);
        }
    }
    
    /**
     * Focuses and meters on a square around the given point and returns that
     * square in view coordinates, or null if the camera rejected it.
     */
	private Rect calculateFocusRect(float cameraX, float cameraY) {
        // Clamps a square of SquareFocusView.squareSize centred on the touch so it stays inside
        // the preview; a touch within half a square of an edge pins the square to that edge.
        int width = preview.getWidth();
        final int height = preview.getHeight();
        int left;
        int top;
        if (cameraX - SquareFocusView.squareSize / 2 <= 0) {
            left = 0;
        } else if (cameraX + SquareFocusView.squareSize / 2 >= width) {
            left = width - SquareFocusView.squareSize;
        } else {
            left = (int) (cameraX - SquareFocusView.squareSize / 2);
        }
        if (cameraY - SquareFocusView.squareSize / 2 <= 0) {
            top = 0;
        } else if (cameraY + SquareFocusView.squareSize / 2 >= height) {
            top = height - SquareFocusView.squareSize;
        } else {
            top = (int) (cameraY - SquareFocusView.squareSize / 2);
        }
        Rect rect = new Rect(left, top, left + SquareFocusView.squareSize, top
                + SquareFocusView.squareSize);
        // Camera areas use coordinates from -1000 to 1000
        int focusLeft = rect.left * NUM_FOR_NORMALIZED_FOCUS / width
                - NUM_FOR_NORMALIZED_FOCUS / 2;
        // Example with integer division: in a 720-wide preview, a left edge at 300 maps to
        // 300*2000/720 - 1000 = 833 - 1000 = -167, and the right edge of the view maps to 1000.
        int focusTop = rect.top * NUM_FOR_NORMALIZED_FOCUS / height
                - NUM_FOR_NORMALIZED_FOCUS / 2;
        int focusRight = rect.right * NUM_FOR_NORMALIZED_FOCUS / width
                - NUM_FOR_NORMALIZED_FOCUS / 2;
        int focusBottom = rect.bottom * NUM_FOR_NORMALIZED_FOCUS / height
                - NUM_FOR_NORMALIZED_FOCUS / 2;
        Rect focus = new Rect(focusLeft, focusTop, focusRight, focusBottom);
        // One area of weight 1000 drives both focus and metering. If the camera rejects the
        // parameters or autofocus throws, the method returns null and nothing is drawn.
        try {
            Camera.Area area = new Camera.Area(focus, 1000);
            ArrayList arrayList = new ArrayList();
            arrayList.add(area);
            Camera.Parameters params = camera.getParameters();
            params.setFocusAreas(arrayList);
            params.setMeteringAreas(arrayList);
            camera.setParameters(params);
            // onAutoFocus ignores the result, so the square is shown for a fixed second rather
            // than until focus locks.
            camera.autoFocus(this);
        } catch (Exception e) {
            e.printStackTrace();
            rect = null;
        }
        return rect;
    }
    
    /**
     * Shows the loading dialog and starts MergeTask. With no clip list it posts a failure at once,
     * so the handler dismisses the dialog and restarts the preview.
     */
    private void mergeClips() {
		if (!loadingDialog.isShowing()) {
			loadingDialog.show();
		}
		if (clipPaths == null) {
			Log.e("VideoCameraActivity", "recordfile error!");
			Message.obtain(handler, MARGE_VIDEO_MESSAGE, 0, 0).sendToTarget();
		} else {
			mergeTask = new MergeTask();
			mergeTask.execute();
		}
	}
    
    /**
     * 警告用户将删除所有的片段，并关闭此页面
     */
    private void showDropDialog() {
        // Confirming deletes every clip, marks the exit as a cancel and finishes; the other button
        // only closes the dialog and keeps the clips.
        final MessageDialog md = new MessageDialog(this);
        md.setContentText(getResources().getString(
                R.string.video_record_drop_title));
        md.hideTopLine();
        md.setNegativeButton(
                getResources().getString(R.string.video_preview_ok),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    	toBack = true;
                        VideoRecordUtil.deleteFiles(clipPaths,
                                new DeleteListener() {

                                    @Override
                                    public void onFinished(boolean success) {
                                        if (success) {
                                            clipPaths.clear();
                                        }
                                    }

                                    @Override
                                    public void onDeleted(boolean success) {
                                        if (success) {
                                            newRecordPending = true;
                                        } else {
                                            newRecordPending = true;
                                        }
                                    }
                                });
                        md.dismiss();
                        finish();
                    }
                });
        md.setPositiveButton(
                getResources().getString(R.string.hundred_cancel),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        md.dismiss();
                    }
                });
        md.show();
    }

    /**
     * Returns true only when it stopped a running countdown, which lets a record-button press
     * cancel the delay instead of starting a clip; the delay icon is reset to off in both cases.
     */
    final boolean cancelCountDown() {
        if (countDownView != null) {
            if (!countDownView.isFinished()) {
                countDownView.cancel();
                if (delayButton != null) {
                    delayButton
                            .setImageResource(R.drawable.btn_video_record_delay_off);
                }
                return true;
            } else if (delayButton != null) {
                delayButton.setImageResource(R.drawable.btn_video_record_delay_off);
            }
        }
        return false;
    }
    
	/**
	 * Flips between torch and off based on the camera's current flash mode and applies the change
	 * with setParameters; any mode other than torch, including null, turns the torch on.
	 */
	private void toggleFlash() {
		if (camera != null && hasFlashFeature()) {
			Camera.Parameters param = camera.getParameters();
			String flash = param.getFlashMode();
			if (Camera.Parameters.FLASH_MODE_TORCH.equals(flash)) {
				param.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
				if (lightButton != null) {
					lightButton.setImageResource(R.drawable.btn_video_record_light_off);
				}
			} else {
				param.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
				if (lightButton != null) {
					lightButton.setImageResource(R.drawable.btn_video_record_light_on);
				}
			}
			camera.setParameters(param);
		}
	}
    
    /**
     * Checks the system feature list for the camera-flash feature rather than asking the open
     * camera, so the answer is the same for both cameras.
     */
    private boolean hasFlashFeature() {
        boolean hasFlash = false;
        FeatureInfo[] featureInfos = getPackageManager()
                .getSystemAvailableFeatures();
        if (featureInfos != null) {
            for (FeatureInfo feature : featureInfos) {
                if (PackageManager.FEATURE_CAMERA_FLASH.equals(feature.name)) {
                    hasFlash = true;
                    break;
                }
            }
        }
        return hasFlash;
    }

    /**
     * Builds the loading dialog and the settings popup only once, then resets the bar buttons to
     * the empty-session state. It must run after setContentView, and it finishes the activity when
     * no camera exists.
     */
    private void initControls() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
            loadingDialog.setCancelableOnTouch(false);
        }
        if (menuPopup == null) {
            final View view = LayoutInflater.from(this).inflate(
                    R.layout.popupw_video_record_menu, null);
            // The popup content is measured without limits so its natural width can be used for
            // the popup and for centring it under the menu button.
            view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            menuPopup = new PopupWindow(view);
            menuPopup.setFocusable(true);
            menuPopup.setWidth(view.getMeasuredWidth());
            menuPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            menuPopup.setBackgroundDrawable(new ColorDrawable(
                    Color.TRANSPARENT));
            menuPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

                @Override
                public void onDismiss() {
                    if (menuButton != null) {
                        menuButton
                                .setImageResource(R.drawable.btn_video_record_set_off);
                    }
                }
            });
            menuPopup.setOutsideTouchable(true);
            gridButton = (ImageView) view
                    .findViewById(R.id.video_grid);
            lightButton = (ImageView) view
                    .findViewById(R.id.video_light);
            delayButton = (ImageView) view
                    .findViewById(R.id.video_delay);
            gridButton.setOnClickListener(this);
            lightButton.setOnClickListener(this);
            delayButton.setOnClickListener(this);
        }
        cancelButton.setEnabled(true);
        cameraSwitchButton.setVisibility(View.VISIBLE);
        menuButton.setEnabled(true);
        saveButton.setEnabled(false);
        backDeleteButton.setEnabled(false);
        nextButton.setEnabled(false);
        if (SquareFocusView.shouldShowNotice(this)) {
            focusView.setGuideStep(GuideStep.STEP1);
        }
		// A single camera whose backCameraId is -1 leaves nothing to switch to, so the switch
		// button is hidden.
		if (cameraCount == 0) {
			ToastUtil.showResource(this, R.string.camera_record_nocamera);
			finish();
		} else if (cameraCount == 1 && backCameraId == -1) {
			cameraSwitchButton.setVisibility(View.GONE);
		}
        hasFlash = hasFlashFeature();
        if (hasFlash) {
            lightButton.setVisibility(View.VISIBLE);
        } else {
            lightButton.setVisibility(View.GONE);
        }
    }

    /**
     * Begins one clip. It refuses to start unless storage is OK, opens a new session directory
     * when newRecordPending is set, and names the clip by timestamp. It then computes the rotation
     * from the last orientation, and only after recorder.start succeeds does it lock the controls
     * and set recording.
     */
    final void startVideoRecording() {
        Log.v("VideoCameraActivity", "startVideoRecording");
        int messageId = -1;
		storageStatus = VideoRecordUtil.getStorageStatus();
		switch (storageStatus) {
		case STORAGE_STATUS_LOW:
			messageId = R.string.camera_record_sdcard_storage_low;
			break;
		case STORAGE_STATUS_NONE:
			messageId = R.string.camera_record_sdcard_storage_none;
			break;
		case STORAGE_STATUS_ERROR:
			messageId = R.string.camera_record_sdcard_storage_fail;
			break;
		}
		if (messageId != -1) {
			ToastUtil.showResource(VideoRecordActivity.this, messageId);
		}
		if (storageStatus != STORAGE_STATUS_OK) {
			Log.e("VideoCameraActivity",
					"Storage issue, ignore the start request");
		} else {
			// A new session first removes the previous session directory if it was left empty,
			// then drops any clip paths left over from the old session.
			if (newRecordPending) {
				if (!TextUtils.isEmpty(recordDir)) {
					File file = new File(recordDir);
					if (file.exists() && file.isDirectory()) {
						File[] subs = file.listFiles();
						if (subs == null || subs.length == 0) {
							file.delete();
						}
					}
				}
				long ms = System.currentTimeMillis();
				StringBuffer buffer = new StringBuffer()
						.append(AppContext.getInstance().getVideoDir())
						.append("/");
				// Directory names have one-second resolution, taken from the current time. Clip
				// names have millisecond resolution.
				SimpleDateFormat df = new SimpleDateFormat(
						"'VID'_yyyyMMdd_HHmmss");
				String key = df.format(new Date(ms));
				buffer.append(key).append("/");
				String recordDirPath = buffer.toString();
				File recordDirFile = new File(recordDirPath);
				// A plain file occupying the directory name is replaced by a directory.
				if (!recordDirFile.exists()) {
					recordDirFile.mkdir();
				} else if (recordDirFile.isFile()) {
					recordDirFile.delete();
					recordDirFile.mkdir();
				}
				recordDir = recordDirPath;
				if (clipPaths != null && clipPaths.size() != 0) {
					clipPaths.clear();
					clipPaths = null;
				}
				newRecordPending = false;
			}
			long ms = System.currentTimeMillis();
			StringBuffer buffer = new StringBuffer().append(recordDir)
					.append("/clip-");
			// Clip names carry milliseconds, so clips started within the same second get distinct
			// names in the session folder.
			SimpleDateFormat df = new SimpleDateFormat(
					"'VID'_yyyyMMdd_HHmmss_SSS");
			String key = df.format(new Date(ms));
			buffer.append(key).append(".mp4");
			String clipPath = buffer.toString();
			currentClipPath = clipPath;
			CommonUtil.pauseMusicPlayer();
			// The orientation is rounded to the nearest multiple of 90: 100 becomes (145/90)*90 =
			// 90 and 350 becomes 360. A front camera subtracts it from the sensor angle and a back
			// camera adds it. For example, sensor 90 on a back camera with device 360 gives
			// (90+360)%360 = 90, and sensor 270 on a front camera with device 90 gives
			// (270-90+360)%360 = 180.
			int orientation = lastOrientation;
			int cameraId = this.cameraId;
			int recordRotation = 0;
			if (orientation != OrientationEventListener.ORIENTATION_UNKNOWN) {
				Camera.CameraInfo info = new Camera.CameraInfo();
				Camera.getCameraInfo(cameraId, info);
				orientation = (orientation + 45) / 90 * 90;
				if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
					recordRotation = (info.orientation - orientation + 360) % 360;
				} else {
					recordRotation = (info.orientation + orientation) % 360;
				}
			}
			this.recordRotation = recordRotation;
			try {
				// The recorder gets the preview size, rotation and camera id, plus the shorter
				// preview side twice, e.g. 480 and 480 for a 640x480 preview.
				recorder.setFormat(previewWidth, previewHeight, recordRotation, this.cameraId, 
						Math.min(previewWidth, previewHeight), Math.min(previewWidth, previewHeight));
				recorder.start(clipPath);
				// Starting a clip cancels a pending delete mark, so the next back-delete press
				// arms again rather than deleting.
				if (deleteMode) {
					deleteMode = false;
					progressView.setDeleteMarked(false);
					backDeleteButton
							.setBackgroundResource(R.drawable.btn_video_record_back_delete);
				}
				cancelButton.setEnabled(false);
				cameraSwitchButton.setEnabled(false);
				menuButton.setEnabled(false);
				saveButton.setEnabled(false);
				backDeleteButton.setEnabled(false);
				nextButton.setEnabled(false);
				progressView.setState(RecordState.START);
				recording = true;
			} catch (final Exception e) {
				Log.e("VideoCameraActivity", "start fail: " + e.getMessage());
				ToastUtil.showResource(VideoRecordActivity.this, R.string.video_record_error);
			}
		}
    }


    @Override
    public void onAutoFocus(boolean success, Camera camera) {
        // do nothing
    }

    /**
     * Dispatches the bar buttons and popup entries. Cancel, next and back-delete close the
     * recorder on a worker thread before acting, and save moves the session into drafts off the
     * main thread.
     */
    @Override
    public void onClick(View v) {
		switch (v.getId()) {
		case R.id.video_record_cancel:
			// Cancel is ignored while paused. With clips recorded it asks before deleting them;
			// with none it deletes the empty session directory and exits as a cancel.
			if (!paused) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						if (recorder != null) {
							recorder.closeAll();
						}
					}
				}).start();

				if (recording) {
					stopVideoRecording();
				}
				// 弹提示框，删除后退出
				if (clipPaths != null && clipPaths.size() > 0) {
					showDropDialog();
				} else {
					if (!TextUtils.isEmpty(recordDir)) {
						VideoRecordUtil.deleteFileAsync(recordDir);
					}
					toBack = true;
					finish();
				}
			}
			break;
		case R.id.video_menu:
			menuButton
					.setImageResource(R.drawable.btn_video_record_set_on);
			if (menuPopup != null) {
				// The x offset centres the popup under the menu button: a 300 px popup under a 100
				// px button shifts by -(300-100)/2 = -100 px.
				menuPopup.showAsDropDown(menuButton, -(menuPopup.getWidth() - menuButton.getWidth()) / 2, 0);
			}
			break;
		case R.id.video_save:
			handler.obtainMessage(HIDE_CONTROLS_MESSAGE).sendToTarget();
			if (!loadingDialog.isShowing()) {
				loadingDialog.show();
			}
			// With no clip list, the draft save fails immediately with code 3.
			if (clipPaths == null) {
				Log.e("VideoCameraActivity", "recordfile error!");
				Message.obtain(handler, SAVE_DRAFT_MARGE_MESSAGE, 3, 0, null).sendToTarget();
			} else {
				new Thread(new Runnable() {
					@Override
					public void run() {
						// The session directory is renamed into the draft directory under its last
						// non-empty path segment, so ".../VID_x/" becomes draftDir + "/VID_x". If
						// renameTo fails, the save reports code 3.
						String newRecordPath = "";
						String recordDir = VideoRecordActivity.this.recordDir;
						if (!TextUtils.isEmpty(recordDir) && recordDir.contains("/")) {
							File recordDirFile = new File(recordDir);
							StringBuffer buffer = new StringBuffer();
							buffer.append(AppContext.getInstance().getDrafDir());
							buffer.append("/");
							String[] subs = recordDir.split("/");
							for (int i = subs.length - 1; i >= 0; i--) {
								if (!TextUtils.isEmpty(subs[i])) {
									buffer.append(subs[i]);
									break;
								}
							}
							newRecordPath = buffer.toString();
							File newDir = new File(newRecordPath);
							if (recordDirFile.renameTo(newDir)) {
								newRecordPath = buffer.toString();
							} else { // 未成功移动
								newRecordPath = "";
							}
						}
						if (!TextUtils.isEmpty(newRecordPath)) {
							// The draft stores all clips as one string, each new path followed by
							// a semicolon, in recording order. The record also holds the preview
							// size, the current time, and the user id when logged in.
							StringBuffer newClipPaths = new StringBuffer();
							for (String clip : clipPaths) {
								newClipPaths.append(newRecordPath);
								newClipPaths.append("/");
								newClipPaths.append(clip.substring(clip.lastIndexOf("/")));
								newClipPaths.append(";");
							}
							LocalVideo localVideo = new LocalVideo();
							localVideo.setVideopath(newClipPaths.toString());
							localVideo.setPixelh(previewHeight);
							localVideo.setPixelw(previewWidth);
							localVideo.setRecordtime(System.currentTimeMillis());
							if (userSession.isLoggedIn()) {
								String uid = AppContext.getInstance()
										.getAccountManager().getLoginLogic()
										.getUserId();
								if (!TextUtils.isEmpty(uid)) {
									localVideo.setUid(Integer.parseInt(uid));
								}
							}
							localVideo.setLastmodifytime(System.currentTimeMillis());
							Message.obtain(handler, SAVE_DRAFT_MARGE_MESSAGE,
									2, 0, localVideo).sendToTarget();
						} else {
							Message.obtain(handler, SAVE_DRAFT_MARGE_MESSAGE, 3, 0, null).sendToTarget();
						}
						// The original clip paths are then passed for deletion; on success the
						// list is cleared, and onDeleted sets newRecordPending so the next press
						// starts a new session.
						VideoRecordUtil.deleteFiles(clipPaths,
								new DeleteListener() {

									@Override
									public void onFinished(boolean success) {
										if (success) {
											clipPaths.clear();
										}
									}

									@Override
									public void onDeleted(boolean success) {
										if (success) {
											newRecordPending = true;
										} else {
											newRecordPending = true;
										}
									}
								});
					}
				}).start();
			}
			break;
		// The camera switch is routed through the handler so it runs on the main thread.
		case R.id.video_record_camera_change:
            handler.sendEmptyMessage(SWITCH_CAMERA_FINISH_MESSAGE);
			break;
		case R.id.video_grid:
			if (menuPopup != null) {
				menuPopup.dismiss();
			}
			if (!focusView.isGridVisible()) {
				focusView.setGridVisible(true);
				if (gridButton != null) {
					gridButton.setImageResource(R.drawable.btn_video_record_guid_on);
				}
			} else {
				focusView.setGridVisible(false);
				if (gridButton != null) {
					gridButton.setImageResource(R.drawable.btn_video_record_guid_off);
				}
			}
			break;
		case R.id.video_delay:
			// The delay only starts from a finished countdown; the countdown's finish listener
			// then starts recording.
			if (countDownView != null && countDownView.isFinished()) {
				if (delayButton != null) {
					delayButton.setImageResource(R.drawable.btn_video_record_delay_on);
				}
				countDownView.start();
			}
			if (menuPopup != null) {
				menuPopup.dismiss();
			}
			break;
		case R.id.video_light:
			toggleFlash();
			if (menuPopup != null) {
				menuPopup.dismiss();
			}
			break;
		// Back-delete takes two presses. The first marks the last segment on the progress bar; the
		// second removes the segment, its clip path and its file. Starting a clip or a countdown
		// finishing clears the mark.
		case R.id.video_record_back_delete:
			int type = 0;
			if (!deleteMode) {
				deleteMode = true;
				progressView.setDeleteMarked(true);
				backDeleteButton.setBackgroundResource(R.drawable.btn_video_record_delete);
				type = 1;
			}
			if (type == 0) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						if (recorder != null) {
							recorder.close();
						}
					}
				}).start();
				handler.obtainMessage(HIDE_CONTROLS_MESSAGE).sendToTarget();
				deleteMode = false;
				progressView.setDeleteMarked(false);
				backDeleteButton
						.setBackgroundResource(R.drawable.btn_video_record_back_delete);
				progressView.removeLastSegment();
				// Removing the last clip keeps clipPaths in step with progressView's segments; the
				// buttons are then rechecked against the minimum length.
				if (clipPaths != null && clipPaths.size() != 0) {
					String path = clipPaths.removeLast();
					if (!TextUtils.isEmpty(path)) {
						VideoRecordUtil.deleteFileAsync(path);
					}
				}
				updateBackButton();
				if (progressView.isReachedMin()) {
					nextButton.setEnabled(true);
				} else {
					nextButton.setEnabled(false);
				}
				if (progressView.isReachedMin()) {
					saveButton.setEnabled(true);
				} else {
					saveButton.setEnabled(false);
				}
				if (SquareFocusView.shouldShowNotice(this) && !progressView.isReachedMin()) {
					focusView.hideSaveNotice();
				}
			}
			break;
		// Next merges what has been recorded so far into one file and opens the editor on success.
		case R.id.video_record_next:
			new Thread(new Runnable() {
				@Override
				public void run() {
					if (recorder != null) {
						recorder.closeAll();
					}
				}
			}).start();
			handler.obtainMessage(HIDE_CONTROLS_MESSAGE).sendToTarget();
			progressView.setState(RecordState.PAUSE);
			mergeClips();
			break;
		default:
			break;
		}
    }
    
    /**
     * Cancels any running merge, unregisters the finish broadcast, stops progress animation and
     * asks VideoRecordUtil to delete whatever clips clipPaths still holds.
     */
    @Override
    protected void onDestroy() {
    	if (mergeTask != null && !mergeTask.isCancelled()) {
    		mergeTask.cancel(true);
    	}
		if (finishReceiver != null) {
			unregisterReceiver(finishReceiver);
			finishReceiver = null;
		}
    	if (loadingDialog != null && loadingDialog.isShowing()) {
    		loadingDialog.dismiss();
    		loadingDialog = null;
    	}
    	if (progressView != null) {
    		progressView.setState(RecordState.PAUSE);
    	}
    	VideoRecordUtil.deleteFiles(clipPaths, new DeleteListener() {

            @Override
            public void onFinished(boolean success) {
                if (success) {
                    clipPaths.clear();
                }
            }

            @Override
            public void onDeleted(boolean success) {
                if (success) {
                    newRecordPending = true;
                } else {
                    newRecordPending = true;
                }
            }
        });
        super.onDestroy();
    }
    
    /**
     * Back is swallowed while paused. Otherwise a running clip is stopped first so that it is
     * counted, and then the same rule as cancel applies: with clips, a confirmation dialog;
     * without them, an exit as a cancel.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (paused) {
				return true;
			}
			handler.obtainMessage(HIDE_CONTROLS_MESSAGE).sendToTarget();
			if (recording) {
				stopVideoRecording();
				if (clipPaths != null && clipPaths.size() > 0) {
					showDropDialog();
					return true;
				}
				toBack = true;
				finish();
			} else {
				if (clipPaths != null && clipPaths.size() > 0) {
					showDropDialog();
					return true;
				}
				toBack = true;
				finish();
			}
		}
		return super.onKeyDown(keyCode, event);
    }

    /**
     * Stops any clip and releases the camera, both directly and through CameraHolder.
     * previewRunning is cleared so onRestart reopens the camera, and paused blocks cancel and back
     * until INIT_CONTROL clears it on resume.
     */
    @Override
    protected void onPause() {
    	super.onPause();
    	progressView.setState(RecordState.PAUSE);
    	cancelCountDown();
    	paused = true;
    	if (recording) {
    		stopVideoRecording();
    	}
        Log.v("VideoCameraActivity", "closeCamera");
        if (camera == null) {
            Log.d("VideoCameraActivity", "already stopped.");
        } else {
            camera.stopPreview();
            CameraHolder.getInstance().release();
            camera.release();
            camera = null;
            previewRunning = false;
        }
        orientationListener.disable();
    }
    
    /**
     * Each frame buffer is handed back to the camera after use. With setPreviewCallbackWithBuffer
     * the camera only fills queued buffers, so without this the callbacks would stop once both
     * buffers were used.
     */
    @Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		if (recording) {
		    recorder.pushYuvFrame(data, previewWidth, previewHeight);
		}
		camera.addCallbackBuffer(data);
	}

    /**
     * On return from the editor or another app, it restores the progress animation and button
     * states. If onPause stopped the preview, it also reopens the camera and restarts the preview.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (progressView != null) {
    		progressView.startAnimating();
    	}
    	if (progressView.isReachedMin()) {
    		nextButton.setEnabled(true);
    	} else {
    		nextButton.setEnabled(false);
    	}
    	updateBackButton();
    	if (!previewRunning) {
	        try {
	            camera = CameraHolder.getInstance().openCamera(cameraId);
	        } catch (CameraOpenException e) {
	            e.printStackTrace();
	            handler.obtainMessage(CAMERA_ERROR_MESSAGE).sendToTarget();
	        }
	        setCamcorderProfile();
	        new Thread(new Runnable() {
	            @Override
	            public void run() {
	                startPreview();
	            }
	        }).start();
    	}
    }

    /**
     * Only posts INIT_CONTROL, so control setup runs after onResume returns.
     */
    @Override
    protected void onResume() {
        super.onResume();
        handler.sendEmptyMessage(INIT_CONTROL_MESSAGE);
    }
    
    @Override
	protected void onStop() {
		super.onStop();
		if (progressView != null) {
			progressView.stopAnimating();
		}
	}
    
    /**
     * Press-and-hold records: down starts a clip and up or cancel stops it. A down while
     * recording also stops. A down during a countdown only cancels the countdown.
     */
    @Override
	public boolean onTouch(View view, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// The countdown is checked first: a press during a delay only cancels it. Otherwise an
			// idle press starts a clip unless the bar is full, and moves the guide from step 1 or
			// 3 to step 2.
			if (view.getId() == R.id.video_record_btn) {
				if (!cancelCountDown()) {
					if (!recording) {
						boolean showToast = false;
						if (progressView != null && progressView.isReachedMax()) {
							showToast = true;
							ToastUtil.showResource(this, R.string.video_record_reach_max);
						}
						if (!showToast) {
							if (SquareFocusView.shouldShowNotice(this) 
									&& (focusView.getGuideStep() == GuideStep.STEP1 || focusView.getGuideStep() == GuideStep.STEP3)) {
								focusView.setGuideStep(GuideStep.STEP2);
							}
							startVideoRecording();
						}
					} else {
						stopVideoRecording();
					}
				}
			} else if (view.getId() == R.id.video_focus_view && focusSupported && !recording && focusAllowed) {
				focusAllowed = false;
				Rect focus = calculateFocusRect(event.getX(), event.getY());
				if (focus != null) {
					focusView.setFocusRect(true, focus);
				}
				handler.sendEmptyMessageDelayed(ENABLE_TOUCH_FOCUS_MESSAGE, 1000);
			}
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			// Releasing stops only a clip the record button started, and moves the guide from step
			// 2 to step 3.
			if (view.getId() == R.id.video_record_btn && recording) {
				stopVideoRecording();
				if (SquareFocusView.shouldShowNotice(this)
						&& focusView.getGuideStep() == GuideStep.STEP2) {
					focusView.setGuideStep(GuideStep.STEP3);
				}
			}
			break;
		}
		return super.onTouchEvent(event);
	}
    
    /**
     * Back-delete is enabled exactly when there is a finished clip to remove.
     */
    private void updateBackButton() {
        if (clipPaths != null && clipPaths.size() > 0) {
            backDeleteButton.setEnabled(true);
        } else {
            backDeleteButton.setEnabled(false);
        }
    }
    
    /** Renderer created: opens the camera if it is not open yet. */
    @Override
    public void onRendererCreated() {
		if (camera == null) {
			try {
				camera = CameraHolder.getInstance().openCamera(cameraId);
			} catch (CameraOpenException e) {
				e.printStackTrace();
				handler.obtainMessage(CAMERA_ERROR_MESSAGE).sendToTarget();
			}
		}
	}

    /** Renderer changed: restarts the preview on a worker thread. */
    @Override
    public void onRendererChanged() {
    	new Thread(new Runnable() {
            @Override
            public void run() {
                startPreview();
            }
        }).start();
    }
    
	/**
	 * Configures and starts the preview for the open camera, running on worker threads. It needs
	 * camera and camcorderProfile to be set. Any exception releases the camera and posts
	 * CAMERA_ERROR_MESSAGE, which finishes the activity.
	 */
	@SuppressWarnings("deprecation")
	public final void startPreview() {
		if (this.previewRunning) {
			this.camera.stopPreview();
			this.previewRunning = false;
		}
		try {
			cameraParams = this.camera.getParameters();
			previewWidth =  camcorderProfile.videoFrameWidth;
			previewHeight = camcorderProfile.videoFrameHeight;
			Camera.Parameters params = cameraParams;
			List<Camera.Size> previewSizes = null;
			if (params != null) {
				previewSizes = params.getSupportedPreviewSizes();
			}
			if (previewSizes != null) {
				// The labelled block lets a match in the inner loop leave both loops at once, so
				// the first supported entry of PREVIEW_SIZES wins.
				flag: {
					for (int s = 0; s < PREVIEW_SIZES.length; s++) {
						for (int i = 0; i < previewSizes.size(); i++) {
							Camera.Size size = previewSizes.get(i);
							if (size.width == PREVIEW_SIZES[s][0]
									&& size.height == PREVIEW_SIZES[s][1]) {
								previewWidth =  size.width;
								previewHeight = size.height;
								break flag;
							}
						}
					}
				}
			}
			cameraParams.setPreviewSize(previewWidth, previewHeight);
			cameraParams.setPreviewFrameRate(camcorderProfile.videoFrameRate);
			this.camera.setParameters(cameraParams);
			// The parameters are read back after setParameters so the focus-area check sees what
			// the camera accepted.
			cameraParams = this.camera.getParameters();
			focusSupported = cameraParams.getMaxNumFocusAreas() > 0;
			this.camera.setPreviewTexture(this.preview.getSurfaceTexture());
			this.camera.getParameters().setPreviewFormat(17);
			this.camera.startPreview();
	    	int cid = this.cameraId;
	    	Camera camera = this.camera;
	    	Camera.CameraInfo info = new Camera.CameraInfo();
	    	Camera.getCameraInfo(cid, info); 
	    	int rotation = 0;
	    	// Display rotation constants 0 to 3 map to 0, 90, 180 and 270 degrees.
	    	switch (getWindowManager().getDefaultDisplay().getRotation()) {
	    	case 0:
	    		rotation = 0;
	    		break;
	    	case 1:
	    		rotation = 90;
	    		break;
	    	case 2:
	    		rotation = 180;
	    		break;
	    	case 3:
	    		rotation = 270;
	    		break;
	    	}
	    	// The front camera result is negated because its preview is mirrored: sensor 270 with
	    	// rotation 0 gives (360 - 270)%360 = 90, while a back camera with sensor 90 and
	    	// rotation 0 gives (90 - 0 + 360)%360 = 90.
	    	if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
	    		cid = (360 - (rotation + info.orientation) % 360) % 360;
	    	} else {
	    		cid = (info.orientation - rotation + 360) % 360;
	    	}
	    	
	    	Log.d("=============", "setcameraDisplayOrientation: " + cid);
	    	camera.setDisplayOrientation(cid);
	    	this.preview.updateCameraSize(this.previewWidth, this.previewHeight, this.cameraId, cid);
			// Two callback buffers of 1.5 bytes per pixel plus one are queued, so the camera can
			// fill one while the other is processed; 640x480 gives 460801 bytes each.
			byte[] buffer1 = new byte[this.previewWidth * this.previewHeight * 3
					/ 2 + 1];
			byte[] buffer2 = new byte[this.previewWidth * this.previewHeight * 3
					/ 2 + 1];
			this.camera.addCallbackBuffer(buffer1);
			this.camera.addCallbackBuffer(buffer2);
			this.camera.setPreviewCallbackWithBuffer(this);
			this.previewRunning = true;
			handler.sendEmptyMessageDelayed(SET_FOCUSMODE_MESSAGE, 300);
		} catch (Exception e) {
			if (this.camera != null) {
				this.camera.stopPreview();
				this.camera.release();
				this.camera = null;
			}
			this.previewRunning = false;
			this.handler.obtainMessage(CAMERA_ERROR_MESSAGE).sendToTarget();
		}
	}
    
    /**
     * When the progress bar reaches its maximum during a clip, the clip is stopped and the merge
     * starts automatically, as if next had been pressed.
     */
    @Override
    public void onMaxReached() {
		if (recording) {
			stopVideoRecording();
			handler.obtainMessage(HIDE_CONTROLS_MESSAGE).sendToTarget();
			progressView.setState(RecordState.PAUSE);
			mergeClips();
		}
	}
    
    /**
     * Sets a result only when startType is not -1. A cancelled exit reports RESULT_CANCELED;
     * otherwise it reports RESULT_FIRST_USER with resultPath under "video_recorder_filepath",
     * which is null if the editor never returned a path.
     */
    @Override
    public void finish() {
    	Log.d("==============", "finish, starttype: " + startType + ", mtoback: " + toBack);
    	if (startType != -1) {
		    if (toBack) {
		    	Log.d("==============", "finish, setResult: 0");
		    	setResult(RESULT_CANCELED);
		    } else {
		    	Log.d("==============", "finish, setResult: " + resultPath);
		        Intent intent = new Intent();
		        Bundle bundle = new Bundle();
		        bundle.putString("video_recorder_filepath", resultPath);
		        intent.putExtras(bundle);
		        setResult(Activity.RESULT_FIRST_USER, intent);
		    }
    	}
        super.finish();
    }
    
    @Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
    	Log.d("===========", "onActivityResult from beauty: " + resultCode);
    	super.onActivityResult(requestCode, resultCode, intent);
		// Only request code 1 is handled. On OK, with a caller waiting, the edited path is kept,
		// the pre-edit file is deleted if it differs, and the activity finishes. On cancel the
		// current clip file is deleted and the screen stays open.
		switch (requestCode) {
		case 1:
			switch (resultCode) {
			case Activity.RESULT_OK:
				if (startType != -1) {
					Log.d("===========", "get result from beauty: " + intent);
					if (intent != null) {
						resultPath = intent.getStringExtra("path");
						String oldpath = intent.getStringExtra("orignpath");
						if (!TextUtils.isEmpty(oldpath) && !oldpath.equals(resultPath)) {
							VideoRecordUtil.deleteFileAsync(oldpath);
						}
					}
					finish();
				}
				break;
			case Activity.RESULT_CANCELED:
				if (!TextUtils.isEmpty(currentClipPath)) {
					File ff = new File(currentClipPath);
					if (ff.exists()) {
						VideoRecordUtil.deleteFileAsync(currentClipPath);
					}
				}
				break;
			}
			break;
		}
	}
}
