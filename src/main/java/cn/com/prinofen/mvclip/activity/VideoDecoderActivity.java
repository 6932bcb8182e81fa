/*
 * Lets the user choose a time range of a video with a two-thumb seek bar over a strip of
 * thumbnails, and choose a square crop window by scrolling the scaled video inside a square scroll
 * view. On the title bar's finish action, a worker thread either clips the chosen range with
 * VideoUtils.clipVideo or copies the whole file. If the source is already square, the editor opens
 * directly; otherwise VideoUtils.cutMovie crops the result to a square first. The range lives in
 * startPosition and endPosition (ms) and in startPercent and endPercent, and the crop lives in
 * cutOffsetX and cutOffsetY. A main-thread Handler ties the steps together: 1 moves the play
 * cursor, 2 deletes temporary files, 3 starts the crop, 4 shows crop progress, 5 reports a clip
 * failure and 11 refreshes the thumbnails.
 */
package cn.com.prinofen.mvclip.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Debug;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.prinofen.mvclip.R;
import cn.com.prinofen.mvclip.adapter.GalleryAdapter;
import cn.com.prinofen.mvclip.activity_model.GalleryModel;
import cn.com.prinofen.mvclip.common.AppContext;
import cn.com.prinofen.mvclip.control.LoadingDialog;
import cn.com.prinofen.mvclip.control.ToastUtil;
import cn.com.prinofen.mvclip.control.view.CommonTitleView;
import cn.com.prinofen.mvclip.control.view.DoubleSeekBar;
import cn.com.prinofen.mvclip.control.view.HorizontalListView;
import cn.com.prinofen.mvclip.control.view.HorizontalScrollview;
import cn.com.prinofen.mvclip.control.view.VerticalScrollview;
import cn.com.prinofen.mvclip.control.view.VideoView;
import cn.com.prinofen.mvclip.control.widget.RoundProgressBar;
import cn.com.prinofen.mvclip.util.CommonUtil;
import cn.com.prinofen.mvclip.util.FileUtil;
import cn.com.prinofen.mvclip.util.MediaUtils;
import cn.com.prinofen.mvclip.util.VideoEditLauncher;
import cn.com.prinofen.mvclip.util.VideoRecordUtil;

import com.renrelor.video.utils.VideoUtils;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Activity that serves as the listener for its own player, title bar, range bar and both scroll
 * views, so every user action and player event lands on a method of this class and shares its
 * fields.
 */
@SuppressLint("ResourceAsColor")
public class VideoDecoderActivity extends BaseFragmentActivity implements
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener,
        View.OnClickListener,CommonTitleView.TitleClickListener,DoubleSeekBar.RangeListener,
        HorizontalScrollview.OnHorizontalScrollListener,VerticalScrollview.OnScrollListener{
    private static final String TAG = "VideoDecoderActivity";
    private CommonTitleView titleView;
    private VideoView videoView;
	/**
	 * True means the cursor loop must not run; onPrepared only sends message 1 when this is false.
	 */
	private boolean paused = true;
	private String sourcePath = null;
	private HorizontalListView thumbnailList;
	private GalleryAdapter thumbnailAdapter;
	private DoubleSeekBar rangeSeekBar;
	private TextView startTimeText;
	private TextView durationText;
    private TextView endTimeText;
	private View leftHandle;
	private View rightHandle;
	private View cursorView;
	private int screenWidth;
	private int screenHeight;
	/**
	 * First read from the intent extra in onCreate, then replaced by the player's real duration in
	 * onPrepared. Values above 11000 and above 4000 choose the range bar's behaviour.
	 */
	private int durationMs;
    /**
     * Horizontal inset (px_to_dip_15) kept on both sides of the track that the cursor and shading
     * views move along.
     */
    private int handleMargin;
    private ImageButton playButton;
    private int extraMargin;
    /**
     * Offset in ms that the long-video branch of onRangeChanged adds to the start times it shows
     * and seeks to.
     */
    private long sourceStartTime;
    private RelativeLayout videoLayout;
    private VerticalScrollview verticalScrollView;
    private HorizontalScrollview horizontalScrollView;
    private  boolean playError=false;
    /**
     * Span shown in the time texts on the first left-edge range update of a long video.
     */
    private long defaultDuration=10000l;
    /**
     * Range end in ms. The cursor loop rewinds once playback reaches it, and clipVideo receives it
     * in seconds.
     */
    private  long endPosition=10000l;
    private  long startPosition=0;
    /**
     * Range bar values. The code treats 1 as the left edge and 100 as the right edge.
     */
    private double endPercent=100;
    private double startPercent=1;
    /**
     * Holds the video directory until the worker thread replaces it with the clip or copy path, or
     * with null on a clip error. It is deleted on cleanup only when it differs from sourcePath.
     */
    private String clipOutputPath;
    /**
     * Set when the source's width and height strings are equal. The crop step is then skipped and
     * the editor opens straight from the worker thread.
     */
    private boolean shouldLaunchPreview=false;
    private long savedStartTime=0;
    private long savedEndTime=0;
    /**
     * Side of the square crop: the smaller of videoWidth and videoHeight.
     */
    private int cutWidth;
    /**
     * Crop offset in source pixels, derived from the scroll position in onScrolled or
     * onHorizontalScroll.
     */
    private int cutOffsetX=0;
    private int cutOffsetY=0;
    /**
     * Set when the range or the length requires a real clip; otherwise clipAndPreview copies the
     * file.
     */
    private boolean useClipping=false;
    private LoadingDialog loadingDialog;
    /**
     * Resolution as "WxH", split at the last 'x'.
     */
    private String videoSquare;
    private ProgressDialog cropProgressDialog;
    private View videoContainer;
    private int videoWidth;
    /**
     * Output of cutMovie. Cleanup deletes it only when its name contains "square-".
     */
    private String cutVideoPath;
    /**
     * Thumbnail models. The list is created and cleared by the first-thumbnail callback and
     * appended to by later callbacks.
     */
    private ArrayList<GalleryModel> thumbnails;
    /**
     * Number of thumbnail frames that fit across the screen, computed in onCreate.
     */
    private int thumbnailCount;
    private int videoHeight;
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Cursor tick: moves the cursor view to the play position and reschedules itself
                // every 80 ms while the video plays.
                case 1:
                    if (videoView != null){
                        int position;
                        if (videoView.isPlaying()) {
                            position = videoView.getCurrentPosition();
                        }else{
                            // When not playing, the position is taken as endPosition. That always
                            // fails the next test, so a paused tick lands in the rewind branch.
                            position=(int) endPosition;
                        }
                        Log.e("VideoDecoderActivity","mFlagStopTime======="+endPosition);
                        if(position<endPosition){
                            RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(getResources().getDimensionPixelSize(R.dimen.px_to_dip_6),getResources().getDimensionPixelSize(R.dimen.px_to_dip_75));
                            // Cursor x is 15dp plus the position's share of the width between the
                            // two margins. If the px_to_dip_15 dimension is 45 px and the screen
                            // 1080, position 5000 of 20000 gives 5000*990/20000 + 45 = 292.
                            params.setMargins(position*(screenWidth-getResources().getDimensionPixelSize(R.dimen.px_to_dip_15)*2)/videoView.getDuration()+getResources().getDimensionPixelSize(R.dimen.px_to_dip_15), 0, 0, 0);
                            cursorView.setLayoutParams(params);
                        }
                        else{
                            // Playback reached the range end: seek back to the range start and
                            // pause. Pausing removes pending ticks, and the reschedule check below
                            // then finds the player stopped, so the loop ends.
                            Log.e("VideoDecoderActivity","ZHIXINGLE");
                            videoView.seekTo((int)startPosition);
                            pausePlayback();
                            RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(getResources().getDimensionPixelSize(R.dimen.px_to_dip_6),getResources().getDimensionPixelSize(R.dimen.px_to_dip_75));
                            // Same cursor formula as above, applied to startPosition. It is
                            // computed in long and then cast.
                            params.setMargins((int)(startPosition*(screenWidth-getResources().getDimensionPixelSize(R.dimen.px_to_dip_15)*2)/videoView.getDuration())+getResources().getDimensionPixelSize(R.dimen.px_to_dip_15), 0, 0, 0);
                            cursorView.setLayoutParams(params);
                        }
                    }
                    // Rescheduling only while playing is what keeps the loop alive; pausePlayback
                    // and onStop remove queued ticks to end it early.
                    if (videoView.isPlaying()) {
                        Message newMsg = obtainMessage(1);
                        sendMessageDelayed(newMsg, 80);
                    }
                    break;
                // Deletes leftover files on background threads. The crop output is deleted only if
                // its name has "square-", and the clip output only if it is not the source file
                // itself.
                case 2:
                    if (!TextUtils.isEmpty(cutVideoPath) && cutVideoPath.contains("square-")) {
                        File file = new File(cutVideoPath);
                        if (file.exists()) {
                            final String delPath = cutVideoPath;
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    VideoRecordUtil.deleteFile(delPath);
                                }
                            }).start();
                        }
                    }
                    if (!TextUtils.isEmpty(clipOutputPath) && !clipOutputPath.equals(sourcePath) ) {
                        File file = new File(clipOutputPath);
                        if (file.exists()){
                            final String delPath = clipOutputPath;
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    VideoRecordUtil.deleteFile(delPath);
                                }
                            }).start();
                        }

                    }
                    break;
                case 3:
                    // Sent by the clip worker when the source is not square; the crop then starts
                    // from this thread.
                    cutVideo(clipOutputPath); //立即裁剪
                    break;
                case 4:
                    // arg1 carries the crop percent from onCutPercentProgress. The
                    // RoundProgressBar is looked up in the ui_water_view layout that
                    // showProgressDialog installs.
                    int cutVideoPercent = msg.arg1;
                    RoundProgressBar ivProgressBar=(RoundProgressBar) cropProgressDialog.findViewById(R.id.ui_water_view_imageview);
                    ivProgressBar.setProgress(cutVideoPercent);
                    if (cutVideoPercent == 100) {
                        if (cropProgressDialog != null) {
                            cropProgressDialog.dismiss();
                        }
                    }
                    break;
                // Sent by the clip worker when clipVideo threw, leaving clipOutputPath null.
                case 5:
                    ToastUtil.showResource(VideoDecoderActivity.this, R.string.video_decoder_fail);
                    break;
                case 11:
                    // Each arrival of a thumbnail rebuilds the adapter from the whole list. An
                    // empty list shows a failure toast and returns without touching the strip.
                    if(thumbnails==null||thumbnails.size()<=0){
                        ToastUtil.showResource(VideoDecoderActivity.this, R.string.crop_video_fail);
                        return;
                    } else {
                        thumbnailAdapter = new GalleryAdapter(VideoDecoderActivity.this,thumbnails);
                        thumbnailAdapter.notifyDataSetChanged();
                        thumbnailList.setGalleryAdapter(thumbnailAdapter);
                    }
                    break;
                default:
                    break;
            }
        }
    };
    private VideoUtils.VideoThumbnialsRetrieveListener thumbnailListener = new VideoUtils.VideoThumbnialsRetrieveListener() {
        // Highest thumbnail index accepted so far. It starts at 0 because index 0 comes through
        // onRetrieveVideoFristThumbnial.
        int lastIndex = 0;
        @Override
        public void onRetrieveVideoThumbnials(final int index, String retrievePath) {
            Log.d(TAG, "index: " + index + " ," + "path: " + retrievePath);

            // Only strictly increasing indices are appended, so repeated or out-of-order callbacks
            // are dropped. For example, indices 1, 2, 2, 3 append 1, 2 and 3.
            if (index > lastIndex) {
                GalleryModel galleryModel = new GalleryModel();
                galleryModel.setTitle(String.valueOf(index));
                Uri uri = Uri.parse(retrievePath);
                galleryModel.setUri(uri);
                thumbnails.add(galleryModel);
                lastIndex = index;
                Message msg=new Message();
                msg.what = 11;
                // Posting 11 instead of touching the adapter here lets the strip update on the
                // handler's thread.
                handler.sendMessage(msg);
            }
        }

        @Override
        public void onRetrieveVideoFristThumbnial(String retrievePath) {
            Log.d(TAG, "retrievePath: " + retrievePath);
            // The first thumbnail restarts the list, so it always holds index 0 first, then the
            // later frames.
            if (thumbnails == null){
                thumbnails = new ArrayList<GalleryModel>();
            }
            thumbnails.clear();
            GalleryModel galleryModel = new GalleryModel();
            galleryModel.setTitle(String.valueOf(0));

            Uri uri = Uri.parse(retrievePath);
            galleryModel.setUri(uri);
            thumbnails.add(galleryModel);
            Message msg=new Message();
            msg.what = 11;
            handler.sendMessage(msg);
        }

        @Override
        public void onRetrieveVideoThumbnialsOver(int count) {
            Log.d(TAG, "result: " + count + "解析完成");
        }
    };

    @SuppressLint("SimpleDateFormat")
    private static String formatTime(double time)
    {
        String output = "";

        // Zero returns early with the same text the format would give, skipping the DecimalFormat.
        if (time == 0){
            return "00:00.0";
        }
        DecimalFormat fmt = new DecimalFormat( "##0.0" );
        time /= 1000.0;
        String secondString = fmt.format( time );
        // Values below ten seconds get a leading zero so the seconds part keeps two digits.
        if(time>=10){
            output = "00:" + secondString;
        }else{
            output = "00:0" + secondString;
        }
        return output;
    }

    @Override
    public void onCompletion(MediaPlayer player) {
        if (playButton != null) {
            playButton.setVisibility(View.VISIBLE);
        }
    }
    @Override
    public void onRangeChanged(double minValue, double maxValue) {
        if (durationMs>11000) {
            if (maxValue == 100) {
                endTimeText.setText(formatTime((double)durationMs));
                endPosition=durationMs;
            } else {
                // Moving the right thumb rewinds to the stored start and places the cursor there
                // before the right shading view is resized.
                videoView.seekTo((int)startPosition);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(getResources().getDimensionPixelSize(R.dimen.px_to_dip_6), getResources().getDimensionPixelSize(R.dimen.px_to_dip_75));
                params.setMargins((int)((screenWidth - handleMargin * 2) * minValue / 100 + getResources().getDimensionPixelSize(R.dimen.px_to_dip_15)), 0, 0, 0);
                cursorView.setLayoutParams(params);
                pausePlayback();
                // The right shading covers (100-maxValue)% of the screen plus px_to_dip_1. On a
                // 1080 px screen with maxValue 80, it is 216 px plus that dimension wide, with a
                // left margin of 864.
                RelativeLayout.LayoutParams rightViewParams = new RelativeLayout.LayoutParams((int) (getResources().getDimensionPixelSize(R.dimen.px_to_dip_1) + (100 - maxValue) * screenWidth / 100), getResources().getDimensionPixelSize(R.dimen.px_to_dip_75));
                rightViewParams.setMargins((int) (screenWidth - ((100 - maxValue) * screenWidth / 100)), 0, screenWidth, 0);
                rightHandle.setLayoutParams(rightViewParams);
            }
            // The left thumb is at its edge: shrink the left shading to the inset width and put
            // the cursor at the start of the track.
            if (minValue == 1) {
                startTimeText.setText(formatTime(sourceStartTime));
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(getResources().getDimensionPixelSize(R.dimen.px_to_dip_15), getResources().getDimensionPixelSize(R.dimen.px_to_dip_75));
                leftHandle.setLayoutParams(params);
                RelativeLayout.LayoutParams cursorParams = new RelativeLayout.LayoutParams(getResources().getDimensionPixelSize(R.dimen.px_to_dip_6), getResources().getDimensionPixelSize(R.dimen.px_to_dip_75));
                
                cursorParams.setMargins(getResources().getDimensionPixelSize(R.dimen.px_to_dip_15), 0, 0, 0);
                cursorView.setLayoutParams(cursorParams);
                startPosition = sourceStartTime;
                // Only the first left-edge update shows defaultDuration. Later ones show the
                // selected span, raised to at least 4000 ms.
                if (isFirstProgressUpdate) {
                    endTimeText.setText(formatTime(defaultDuration));
                    durationText.setText(formatTime(defaultDuration));
                    isFirstProgressUpdate = false;
                } else {
                    long endTimeMs = (long)(durationMs * maxValue / 100);
                    // A 4000 ms floor on the shown span. For example, durationMs 30000 with
                    // maxValue 10 gives 3000 ms, which is shown as "00:04.0".
                    if (endTimeMs < 4000) {
                        endTimeMs = 4000; 
                    }
                    durationText.setText(formatTime(endTimeMs));
                    endTimeText.setText(formatTime(durationMs * maxValue / 100));
                }

            } else {
                // Shown span is duration*(max-min)/100 with a 4000 ms floor. For example, 60000 ms
                // with min 20 and max 50 gives 18000 ms, shown as "00:18.0".
                long endTimeMs = (long)(durationMs * (maxValue - minValue) / 100);
                if (endTimeMs < 4000)
                    endTimeMs = 4000;
                durationText.setText(formatTime(endTimeMs));
                startTimeText.setText(formatTime(sourceStartTime +durationMs * minValue / 100));
                endTimeText.setText(formatTime(durationMs * maxValue / 100));
                // This local shadows the field; the field is only set at the end of the block.
                int startPosition= (int)(sourceStartTime + durationMs * minValue / 100);
                videoView.seekTo(startPosition);  
                pausePlayback();
                // The left shading's width is the left thumb's share of the track plus the inset,
                // so it ends where the cursor starts.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int)((screenWidth - handleMargin * 2) * minValue / 100 + getResources().getDimensionPixelSize(R.dimen.px_to_dip_15)), getResources().getDimensionPixelSize(R.dimen.px_to_dip_75));
                leftHandle.setLayoutParams(params);
                RelativeLayout.LayoutParams cursorParams = new RelativeLayout.LayoutParams(getResources().getDimensionPixelSize(R.dimen.px_to_dip_6), getResources().getDimensionPixelSize(R.dimen.px_to_dip_75));
                cursorParams.setMargins((int)((screenWidth - handleMargin * 2) * minValue / 100 + getResources().getDimensionPixelSize(R.dimen.px_to_dip_15)), 0, 0, 0);
                cursorView.setLayoutParams(cursorParams);
                this.startPosition=startPosition;
            }
            // These lines set the stored range and, unless minValue is 1, replace the startPosition
            // set above. For example, minValue 50 with 20000 ms gives startPosition 10000.
            this.endPosition = (long)(durationMs * maxValue / 100);
            if (minValue != 1) {
                this.startPosition= (long)(durationMs * minValue / 100);
            }
            this.endPercent=maxValue;
            this.startPercent=minValue;
        }else{
            if (maxValue == 100) {
                endTimeText.setText(formatTime((double)durationMs));
                endPosition=durationMs;
            } else {
                videoView.seekTo((int)startPosition);
                RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(getResources().getDimensionPixelSize(R.dimen.px_to_dip_6),getResources().getDimensionPixelSize(R.dimen.px_to_dip_75));
                params.setMargins((int)(startPosition*(screenWidth-getResources().getDimensionPixelSize(R.dimen.px_to_dip_15)*2)/durationMs+getResources().getDimensionPixelSize(R.dimen.px_to_dip_15)), 0, 0, 0);
                cursorView.setLayoutParams(params);
                pausePlayback();
                Log.e("VideoDecoderActivity","右侧阴影变大");
                // durationMs/100 truncates before multiplying. For example, 9050 ms with maxValue
                // 50 gives 90*50 = 4500, not 4525.
                endTimeText.setText(formatTime((durationMs/100)*maxValue));
                RelativeLayout.LayoutParams rightViewParams = new RelativeLayout.LayoutParams((int) (getResources().getDimensionPixelSize(R.dimen.px_to_dip_1) +(100-maxValue) * screenWidth / 100), getResources().getDimensionPixelSize(R.dimen.px_to_dip_75));
                rightViewParams.setMargins((int) (screenWidth - ((100-maxValue) * screenWidth / 100)), 0, screenWidth, 0);
                rightHandle.setLayoutParams(rightViewParams);
            }

            // Four min/max cases pick the shown span, each with a 4000 ms floor. For example, 8000
            // ms with min 20 and max 70 gives 80*50 = 4000, which is not above 4000, so the floor
            // text "00:04.0" is shown.
            if ((maxValue<100)&&(minValue>1)){
                double endTime=durationMs/100*(maxValue-minValue);
                if(endTime>4000){
                    durationText.setText(formatTime(endTime));
                }
                else{
                    durationText.setText(formatTime(4000));
                }
            } else if((minValue > 1)&&(maxValue==100)){
                double endTime=durationMs/100*(100-minValue);
                if(endTime>4000){
                    durationText.setText(formatTime(endTime));
                }
                else{
                    durationText.setText(formatTime(4000));
                }
            } else if (minValue==1&&(maxValue<100)) {
                double endTime=durationMs/100*(maxValue);
                if(endTime>4000){
                    durationText.setText(formatTime(endTime));
                }
                else{
                    durationText.setText(formatTime(4000));
                }
            }else if (maxValue==100&&(minValue==1)){
                durationText.setText(formatTime(durationMs));
            }
            if (minValue == 1) {
                startTimeText.setText("00:00.0");
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(getResources().getDimensionPixelSize(R.dimen.px_to_dip_15), getResources().getDimensionPixelSize(R.dimen.px_to_dip_75));
                leftHandle.setLayoutParams(params);
                RelativeLayout.LayoutParams cursorParams = new RelativeLayout.LayoutParams(getResources().getDimensionPixelSize(R.dimen.px_to_dip_6), getResources().getDimensionPixelSize(R.dimen.px_to_dip_75));
                cursorParams.setMargins(getResources().getDimensionPixelSize(R.dimen.px_to_dip_15), 0, 0, 0);
                cursorView.setLayoutParams(cursorParams);
                // Left edge means the clip starts at 0; the full-range logic below leaves this
                // value as it is.
                startPosition=0;
            } else {
                startTimeText.setText(formatTime((durationMs/100)*minValue));
                // Start in ms with the same truncation. For example, 8000 ms with minValue 25
                // gives 80*25 = 2000.
                int startPosition= (int)(durationMs/100*minValue);
                videoView.seekTo(startPosition);
                pausePlayback();
                // With a 1080 px screen, a 45 px inset and 2000 of 8000 ms, the left shading is
                // 990*2000/8000 + 45 = 292 px wide, and the cursor margin below matches it.
                RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams((screenWidth-getResources().getDimensionPixelSize(R.dimen.px_to_dip_15)*2)*startPosition/durationMs+getResources().getDimensionPixelSize(R.dimen.px_to_dip_15),getResources().getDimensionPixelSize(R.dimen.px_to_dip_75));
                leftHandle.setLayoutParams(params);
                RelativeLayout.LayoutParams cursorParams = new RelativeLayout.LayoutParams(getResources().getDimensionPixelSize(R.dimen.px_to_dip_6), getResources().getDimensionPixelSize(R.dimen.px_to_dip_75));
                cursorParams.setMargins(startPosition*(screenWidth - getResources().getDimensionPixelSize(R.dimen.px_to_dip_15)*2)/durationMs + getResources().getDimensionPixelSize(R.dimen.px_to_dip_15), 0, 0, 0);
                cursorView.setLayoutParams(cursorParams);
                Log.e("VideoDecoderActivity","左侧阴影变大");
            }

            // Same stored-range update as in the long-video branch.
            this.endPosition = (long)(durationMs * maxValue / 100);
            if (minValue != 1) {
                this.startPosition= (long)(durationMs * minValue / 100);
            }
            this.endPercent=maxValue;
            this.startPercent=minValue;
        }
    }
    @Override
    public void onTitleClick(int flag) {
        switch (flag) {
            case 0:
                handler.sendEmptyMessage(2); //立即删除文件
                finish();
                break;
        case 1:
            pausePlayback();
            if(!TextUtils.isEmpty(videoSquare)){
                // Splits "WxH" at the last 'x' and compares the two parts as strings. For example,
                // "720x720" counts as square and gets the loading dialog, while "1280x720" gets
                // the crop progress dialog.
                int beginIndex=videoSquare.lastIndexOf("x");
                String videoWidth=videoSquare.substring(0, beginIndex);
                String videoHeight=videoSquare.substring(beginIndex+1,videoSquare.length());
                if(videoWidth.equals(videoHeight)){
                    shouldLaunchPreview=true;
                    loadingDialog = new LoadingDialog(VideoDecoderActivity.this);
                    loadingDialog.setCancelableOnTouch(false);
                    if (!loadingDialog.isShowing()) {
                        loadingDialog.show();
                    }

                }else{
                    showProgressDialog();
                }
            }else{
                showProgressDialog();
            }
            // Both paths call clipAndPreview; only useClipping differs. For example, a 9000 ms
            // video left at the full range (1 to 100) is copied whole instead of clipped.
            if(durationMs>11000||endPercent!=100||startPercent!=1){
                useClipping=true;
                clipAndPreview();
            }else{
                clipAndPreview();
            }
            break;
        default:
            break;
        }
    }
    @Override
    public void onScrolled(VerticalScrollview scrollView,int x, int y, int oldx, int oldy) {
        cutOffsetX=0;
        cutOffsetY=videoHeight*y/(int)((float)videoHeight*screenWidth/videoWidth);
    }
    /**
     * Crops the clipped file to a square of the smaller dimension at the scrolled offset and
     * writes it to the video directory. Progress arrives as message 4, and the result either opens
     * the editor or reports failure. An empty path means the clip step failed.
     */
    protected final void cutVideo(String path) {
        if(!TextUtils.isEmpty(path)){
            if(videoWidth>videoHeight){
                cutWidth=videoHeight;
            }else{
                cutWidth=videoWidth;
            }
            Log.d("cutVideo", "mCutWidth="+cutWidth);
            StringBuilder newfilePath = new StringBuilder();
            newfilePath.append(AppContext.getInstance().getVideoDir()).append("/");
            File fp = new File(newfilePath.toString());
            // 判断目录是否存在
            if (!fp.exists()){
                fp.mkdir();
            }
            VideoUtils.cutMovie(VideoDecoderActivity.this, path,newfilePath.toString(), cutWidth,cutOffsetX, cutOffsetY,
                    new VideoUtils.CutMovieListener() {

                        @Override
                        public void cutResult(String outputFPath) {
                            if (!TextUtils.isEmpty(outputFPath)){
                                // Once the cut file exists, the intermediate clip is no longer
                                // needed, so it is deleted unless it is the source itself.
                                if (!TextUtils.isEmpty(clipOutputPath) && !clipOutputPath.equals(sourcePath) ) {
                                    File file = new File(clipOutputPath);
                                    if (file!=null&&file.exists()){
                                        final String delPath = clipOutputPath;
                                        new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                VideoRecordUtil.deleteFile(delPath);
                                            }
                                        }).start();
                                    }

                                }
                                cutVideoPath=outputFPath;
                                // The player is released before the editor opens.
                                videoView.releasePlayer();
                                VideoEditLauncher.launchVideoEdit(VideoDecoderActivity.this, cutVideoPath, 3, true, 0, "", "");
                            }else{
                                if (cropProgressDialog != null) {
                                    cropProgressDialog.dismiss();
                                }
                                ToastUtil.postResource(VideoDecoderActivity.this, R.string.crop_video_fail);
                            }
                        }

                        @Override
                        public void onCutPercentProgress(int percent) {
                            // obtainMessage(4, percent, 0) puts the percent in arg1, where case 4
                            // reads it.
                            Message msg = handler.obtainMessage(4,percent,0);
                            handler.sendMessage(msg);
                        }
                    });
        }else{
            if (cropProgressDialog != null) {
                cropProgressDialog.dismiss();
            }
            ToastUtil.showResource(VideoDecoderActivity.this, R.string.video_decoder_fail);
        }
    }
    @Override
    public void onHorizontalScroll(int x) {
        cutOffsetX=videoWidth*x/(int)((float)videoWidth*screenWidth/videoHeight);
        cutOffsetY=0;
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                if (resultCode == 0) {
                    if (!TextUtils.isEmpty(cutVideoPath) && cutVideoPath.contains("square-")) {
                        File file = new File(cutVideoPath);
                        if (file.exists()) {
                            final String delPath = cutVideoPath;
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    VideoRecordUtil.deleteFile(delPath);
                                }
                            }).start();
                        }
                    }
                    if (!TextUtils.isEmpty(clipOutputPath) && !clipOutputPath.equals(sourcePath) ) {
                        File file = new File(clipOutputPath);
                        if (file.exists()){
                            final String delPath = clipOutputPath;
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    VideoRecordUtil.deleteFile(delPath);
                                }
                            }).start();
                        }
                    }

                }

                break;
            default:
                break;
        }
    }
    @Override
    public void onBackPressed() {
        // Queues the same temporary-file deletion as the title bar's back action.
        super.onBackPressed();
        handler.sendEmptyMessage(2); //立即删除文件
        finish();
    }
    @Override
	public void onClick(View view) {
        switch (view.getId()) {
        case R.id.item_video_decoder_layout:
            paused = true;
            videoView.pause();
            handler.removeMessages(1);
            if (playButton != null) {
                playButton.setVisibility(View.VISIBLE);
            }
            break;
        case R.id.video_preview_play:
            paused = false;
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
	/**
	 * Removing message 1 stops the cursor loop, and the play button reappears so the user can
	 * resume.
	 */
	private void pausePlayback() {
        paused = true;
        videoView.pause();
        handler.removeMessages(1);
        if (playButton != null) {
            playButton.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Runs on a new thread. It produces clipOutputPath, then either opens the editor for square
     * sources or sends message 3 so the crop starts on the handler's thread.
     */
    private void clipAndPreview(){
        if(useClipping){
            clipOutputPath=AppContext.getInstance().getVideoDir();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Positions go to clipVideo in seconds. For example, startPosition 2500
                        // and endPosition 12500 give 2.5 to 12.5. The directory placed in
                        // clipOutputPath just above serves as the output argument and is replaced
                        // by the returned path.
                        clipOutputPath=VideoUtils.clipVideo(sourcePath, clipOutputPath, startPosition/1000.0,endPosition/1000.0);
                    } catch (IOException e) {
                        e.printStackTrace();
                        clipOutputPath=null;
                    }

                    if(shouldLaunchPreview){
                        // loadingDialog exists on this path because onTitleClick creates it
                        // whenever it sets shouldLaunchPreview.
                        if (loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        if(clipOutputPath==null){
                            handler.sendEmptyMessage(5);  //片段转码失败
                        }else{
                            videoView.releasePlayer();
                            VideoEditLauncher.launchVideoEdit(VideoDecoderActivity.this, clipOutputPath, 3, true,0,"","");
                        }
                    }else{
                        handler.sendEmptyMessage(3); //视频裁剪
                    }

                }
            }).start();
        }else{
            new Thread(new Runnable() {
                @Override
                public void run() {
            // Non-clipping path: the source is copied to a file named from 'VID'_yyyyMMdd_HHmmss
            // plus .mp4 in the video directory.
            String Path=AppContext.getInstance().getVideoDir();
            StringBuffer mp4Path = new StringBuffer(); 
            if (!TextUtils.isEmpty(Path)){
                mp4Path.append(Path).append("/");
                long dataTaken = System.currentTimeMillis();
                Date date = new Date(dataTaken);
                SimpleDateFormat dateFormat = new SimpleDateFormat("'VID'_yyyyMMdd_HHmmss");
                String filename = dateFormat.format(date);
                mp4Path.append(filename).append(".mp4");
                // Copies synchronously on this worker thread.
                FileUtil.copyFile(sourcePath, mp4Path.toString());
            }
            // If the video directory was empty, nothing is copied and the path is "", so
            // cutVideo's empty check dismisses the dialog and shows the failure toast.
            clipOutputPath=mp4Path.toString();
            if(shouldLaunchPreview){
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                videoView.releasePlayer();
                VideoEditLauncher.launchVideoEdit(VideoDecoderActivity.this, clipOutputPath, 3, true,0,"","");
            }else{
                handler.sendEmptyMessage(3);
            }
                }
            }).start();
        }
    }
    private void showProgressDialog(){
        // Any earlier dialog is dismissed and dropped, so only one crop progress dialog exists at
        // a time.
        if (cropProgressDialog!=null){
            if (cropProgressDialog.isShowing()){
                cropProgressDialog.dismiss();
            }
            cropProgressDialog = null;
        }
        cropProgressDialog = new ProgressDialog(this,R.style.PhotoMovieProgressDialogTheme);
        cropProgressDialog.getWindow().setGravity(Gravity.CENTER);
        cropProgressDialog.setCancelable(false);
        cropProgressDialog.setCanceledOnTouchOutside(false);
        cropProgressDialog.show();
        // The layout is set after show() so it replaces the one ProgressDialog installs when first
        // shown; case 4 looks up the progress bar in it.
        cropProgressDialog.setContentView(R.layout.ui_water_view);
    }
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_video_decoder);
		screenWidth=VideoRecordUtil.getScreenSize(this)[0];
		screenHeight=VideoRecordUtil.getScreenSize(this)[1];
		// The video container is inflated separately and later added to whichever scroll view
		// matches the orientation.
		videoContainer=LayoutInflater.from(this).inflate(R.layout.item_video_decoder_videoview, null);
		videoView = (VideoView)videoContainer.findViewById(R.id.video_preview_videoview);
		videoLayout=(RelativeLayout) videoContainer.findViewById(R.id.item_video_decoder_layout);
		titleView = (CommonTitleView) findViewById(R.id.video_play_title);
		playButton = (ImageButton) findViewById(R.id.video_preview_play);
		startTimeText=(TextView) findViewById(R.id.tv_activity_video_decoder_start);
		durationText=(TextView) findViewById(R.id.tv_activity_video_decoder_duration);
        endTimeText=(TextView) findViewById(R.id.tv_activity_video_decoder_end);
		thumbnailList=(HorizontalListView) findViewById(R.id.activity_video_decoder_listview);
		rangeSeekBar=(DoubleSeekBar) findViewById(R.id.activity_video_decoder_double_seekbar);
        leftHandle=findViewById(R.id.activity_video_decoder_left_view);
		rightHandle=findViewById(R.id.activity_video_decoder_rigth_view);
		cursorView=findViewById(R.id.activity_video_decoder_move_flag);
		verticalScrollView=(VerticalScrollview) findViewById(R.id.activity_video_decoder_vertical_scrollview);
		horizontalScrollView=(HorizontalScrollview) findViewById(R.id.activity_video_decoder_horizontal_scrollview);
        if(getIntent()!=null&&getIntent().getExtras()!=null){
            // The extras bundle "video_album_name" supplies the path, the optional "WxH"
            // resolution and the duration in ms.
            Bundle bundle = getIntent().getExtras().getBundle("video_album_name");
            sourcePath = bundle.getString("path");
            videoSquare = bundle.getString("video_square");
            long videoDuration=bundle.getLong("video_TIMES");
            String path = sourcePath;
            int rightViewWidth = VideoRecordUtil.getScreenSize(VideoDecoderActivity.this)[0];
            int margin =getResources().getDimensionPixelSize(R.dimen.px_to_dip_15);
            int leftViewHeight =getResources().getDimensionPixelSize(R.dimen.px_to_dip_91);
            int sec = (int)videoDuration;
            durationMs=sec;   
            int frameSize;
            if (!TextUtils.isEmpty(path)) {
                float secF = (float)sec/1000;
                int len = rightViewWidth - margin*2;
                // Thumbnails have the size px_to_dip_91 and fill the track; a partial slot adds
                // one more. With a 1080 px screen, a 45 px margin and 273 px thumbnails, 990/273 =
                // 3 with a remainder, so 4.
                thumbnailCount = len/leftViewHeight;
                if((len + margin*2)>(leftViewHeight*thumbnailCount + margin*2)){
                    thumbnailCount+=1;
                }
                // frameSize equals thumbnailCount whatever the duration.
                if(sec>11000){
                    frameSize = thumbnailCount; 
                }else{
                    frameSize = thumbnailCount; 
                }
                Log.d("===========", "getVideoThumbnails: " + "path: " + path +", return path: " + AppContext.getInstance().getImgCacheDir()+ File.separator +
                        ", mLeftViewHeight: " + leftViewHeight +", sec: " + secF + ", frameSize: " + frameSize);
                VideoUtils.getVideoThumbnails(VideoDecoderActivity.this, path,
                        AppContext.getInstance().getImgCacheDir()+ File.separator, leftViewHeight, frameSize, thumbnailListener);
            }
        }
		// When no resolution came with the intent, it is read from the file; if that fails too,
		// the activity closes before any parsing.
		if (TextUtils.isEmpty(videoSquare)){
		    videoSquare = MediaUtils.getVideoResolution(sourcePath);
			
			if (TextUtils.isEmpty(videoSquare)){
				ToastUtil.showResource(VideoDecoderActivity.this, R.string.videoeffect_video_fail);
				finish();
				return;
			}
		}
		// Expects digits on both sides of the last 'x'; parseInt throws otherwise.
		int beginIndex=videoSquare.lastIndexOf("x");
		String videoWidth=videoSquare.substring(0, beginIndex);
		String videoHeight=videoSquare.substring(beginIndex+1,videoSquare.length());
        this.videoWidth=Integer.parseInt(videoWidth, 10);
        this.videoHeight=Integer.parseInt(videoHeight, 10);

		int rotation = VideoUtils.getVideoRotationDegree(VideoDecoderActivity.this, sourcePath);
        // swap the dimensions of rotated videos
        if (rotation == 1 || rotation == 3){
            int value = this.videoWidth;
            this.videoWidth = this.videoHeight;
            this.videoHeight = value;
        }
		titleView.setLeftIcon(R.drawable.button_title_view_back);
		titleView.setTitle(R.string.video_decoder_name);
		titleView.setRightTextResource(R.string.video_record_finish);
		titleView.setRightTextColor(R.color.main_orange_color);
		playButton.setVisibility(View.GONE);
		handleMargin=getResources().getDimensionPixelSize(R.dimen.px_to_dip_15);
		extraMargin=getResources().getDimensionPixelSize(R.dimen.px_to_dip_90);
		titleView.setClickListener(this);
		videoView.setOnCompletionListener(this);
		videoView.setOnPreparedListener(this);
		videoView.setOnErrorListener(this);
		playButton.setOnClickListener(this);
		// Set before onPrepared registers the range listener.
		rangeSeekBar.setValue(100d);
		if (sourcePath != null) {
            // The path is set 500 ms later, while start and pause run at once. This marks the
            // state paused, so onPrepared does not start the cursor loop.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (videoView != null)
                        videoView.setVideoPath(sourcePath);
                }
            }, 500);
    		videoView.start();
    		paused = true;
            videoView.pause();
            handler.removeMessages(1);
            if (playButton != null) {
                playButton.setVisibility(View.VISIBLE);
            }
		}

        // Landscape video is scaled to screen-width height inside a square horizontal scroll view.
        // For example, 1280x720 on a 1080 px screen becomes 1920x1080 in a 1080x1080 window.
        // Portrait video does the same vertically.
        if (this.videoWidth>this.videoHeight){
            verticalScrollView.setVisibility(View.GONE);
            horizontalScrollView.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams videoLayoutParams = new RelativeLayout.LayoutParams(
                    (int)((float)this.videoWidth*screenWidth/this.videoHeight),screenWidth);
            videoLayout.setLayoutParams(videoLayoutParams);
            RelativeLayout.LayoutParams scrollParams = new RelativeLayout.LayoutParams(
                    screenWidth,screenWidth);
            horizontalScrollView.setLayoutParams(scrollParams);
            horizontalScrollView.addView(videoContainer);
        }else{
            horizontalScrollView.setVisibility(View.GONE);
            RelativeLayout.LayoutParams videoLayoutParams = new RelativeLayout.LayoutParams(
                   screenWidth,(int)((float)this.videoHeight*screenWidth/this.videoWidth));
           videoLayout.setLayoutParams(videoLayoutParams);
           RelativeLayout.LayoutParams scrollParams = new RelativeLayout.LayoutParams(
                    screenWidth,screenWidth);
           verticalScrollView.setLayoutParams(scrollParams);
           verticalScrollView.addView(videoContainer);
        }
        // Both scroll views get listeners, but only the visible one holds the video.
        verticalScrollView.setScrollListener(this);
        horizontalScrollView.setScrollListener(this);
        videoLayout.setOnClickListener(this);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (loadingDialog!=null&&loadingDialog.isShowing()){
		    loadingDialog.dismiss();
		}
	    if (cropProgressDialog!=null&&cropProgressDialog.isShowing()){
	        cropProgressDialog.dismiss();
	    }
		videoView.setOnCompletionListener(null);
        videoView.releasePlayer();
		videoView=null;
	}
	@Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        switch (what) {
        case 100: // MediaPlayer.MEDIA_ERROR_SERVER_DIED
            playError = true;
            pausePlayback();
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
        
        if(KeyEvent.KEYCODE_BACK == keyCode) {
            this.finish();
        }
        return super.onKeyDown(keyCode, event);
    }
	@Override
	protected void onPause() {
		super.onPause();
		paused = true;
		videoView.pause();
	}
	/**
	 * Lets onResume set the initial ten-second range only once, and only after a duration above
	 * 11000 ms is known.
	 */
	boolean firstResumePending=true;
    private boolean isFirstProgressUpdate=true;
	@Override
	public void onPrepared(MediaPlayer mp) {
		durationMs =videoView.getDuration();
		if (!paused) {
			handler.sendEmptyMessage(1);
		}
        if(durationMs>11000){
			// For example, a 1080 px screen and a 30000 ms video give 1080*4000/30000 = 144 px,
			// computed in int before the cast.
			float minWidth=(float)(screenWidth*4000/durationMs);
			rangeSeekBar.setDuration(minWidth);
		}else if(durationMs>4000){
            float minWidth=(float)(screenWidth*4000/durationMs);
            rangeSeekBar.setDuration(minWidth);
        } else{
			// Videos of 4000 ms or less fill the bar and cannot be trimmed.
			rangeSeekBar.setDuration(screenWidth);
			rangeSeekBar.setEnabled(false);
		}
		videoView.seekTo((int)startPosition);
		rangeSeekBar.setValue(endPercent);
		rangeSeekBar.setRangeListener(this);
	}
	@Override
    protected void onRestart() {
        super.onRestart();
        paused = true;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(videoView != null && !videoView.isPaused()) {
                    videoView.setVideoPath(sourcePath);
                }
            }
        }, 500);
    }
    @Override
    protected void onResume() {
        super.onResume();
        CommonUtil.pauseMusicPlayer();
        Debug.getNativeHeapAllocatedSize();
        Debug.getNativeHeapFreeSize();
        Debug.getNativeHeapSize();
        // start with a range covering the first 10 seconds of long videos
        if (firstResumePending) {
            if (durationMs>11000){
                // Integer percent of the first 10 s. For example, 40000 ms gives 1000000/40000 =
                // 25, which onPrepared then applies as the bar's end value.
                endPercent=1000000/durationMs;
                firstResumePending=false;
            }
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        handler.removeMessages(1);
    }
}
