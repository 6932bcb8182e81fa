/*
 * Lets the user pick a frame of a video as its cover image, saves that frame as a PNG and returns
 * its path to the caller. onCreate reads the "path" extra, sets the video on the player after a
 * 500 ms delay and posts message 1 after 1 s, which pauses playback and shows the current frame in
 * the slider. Once the player is prepared, onPrepared works out how many thumbnails fit across the
 * screen and requests them from VideoUtils. thumbnailListener adds each one to galleryModels and
 * posts message 11 so the handler rebuilds the strip. Touching the strip moves the slider and
 * seeks the video, and the right title button saves the shown frame.
 */
package cn.com.prinofen.mvclip.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.com.prinofen.mvclip.R;
import cn.com.prinofen.mvclip.activity_model.GalleryModel;
import cn.com.prinofen.mvclip.adapter.GalleryAdapter;
import cn.com.prinofen.mvclip.common.AppContext;
import cn.com.prinofen.mvclip.control.ToastUtil;
import cn.com.prinofen.mvclip.control.view.CommonTitleView;
import cn.com.prinofen.mvclip.control.view.HorizontalListView;
import cn.com.prinofen.mvclip.control.view.ProgressDragListener;
import cn.com.prinofen.mvclip.control.view.VideoView;
import cn.com.prinofen.mvclip.util.TemplateUtil;
import cn.com.prinofen.mvclip.util.VideoRecordUtil;

import com.renrelor.video.utils.VideoUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

public class PublishSetCoverActivity extends BaseFragmentActivity implements
		MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, View.OnClickListener,
		CommonTitleView.TitleClickListener {

	private CommonTitleView titleView;
	VideoView videoView;
	ImageView sliderView;

	/**
	 * Screen width in pixels, index 0 of getScreenSize; touch positions are scaled against it to
	 * get a video position.
	 */
	int screenWidth;

	/** 缩列图滑动的最大值 */
	int totalTime;
	/**
	 * Video length in milliseconds from the player; stays 0 until onPrepared runs.
	 */
	private long duration;
	/**
	 * Last raw x of a touch on the thumbnail strip, clamped so the slider stays fully on screen.
	 */
	float touchX;

	String videoPath = null;
	/**
	 * Set only when the user confirms a cover; the saved PNG's full path.
	 */
	String coverPath;
	/**
	 * Number of thumbnails requested, worked out in onPrepared from the screen width.
	 */
	private int frameCount;

	private RelativeLayout coverLayout;

	private HorizontalListView thumbnailList;

	private GalleryAdapter thumbnailAdapter;

	/**
	 * Per-thumbnail size in pixels, set in onPrepared and passed to every GalleryAdapter built for
	 * message 11; 0 until the player is prepared.
	 */
	private int thumbnailHeight = 0;

	/**
	 * Filled by thumbnailListener and read by the handler on message 11; created by the
	 * first-thumbnail callback.
	 */
	private ArrayList<GalleryModel> galleryModels;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public final void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				paused = true;
				videoView.pause();
				// A 48x48 grab of the current frame becomes the slider's image, so the slider
				// shows the frame it points at.
				Bitmap bitmap = videoView.getBitmap(48, 48);
				sliderView.setImageBitmap(bitmap);
				break;
			case 11:
				if (PublishSetCoverActivity.this.galleryModels != null
						&& PublishSetCoverActivity.this.galleryModels.size() > 0) {
					// A fresh adapter over the whole list is built on every message 11, so each
					// newly arrived thumbnail redraws the full strip; an empty or null list shows
					// a crop-failure toast instead.
					thumbnailAdapter = new GalleryAdapter(
							PublishSetCoverActivity.this, galleryModels,
							thumbnailHeight);
					thumbnailAdapter.notifyDataSetChanged();
					thumbnailList.setListAdapter(thumbnailAdapter);
				} else {
					ToastUtil.showResource(PublishSetCoverActivity.this,
							R.string.crop_video_fail);
				}
				break;

			case 2:
				int id = msg.arg1;
				Log.e("PublishSetCoverActivity", "time---" + id);
				break;
			}
		}
	};

	private VideoUtils.VideoThumbnialsRetrieveListener thumbnailListener = new VideoUtils.VideoThumbnialsRetrieveListener() {

		// Highest thumbnail index accepted so far; a callback whose index is not above it is
		// dropped, which skips repeats and out-of-order results.
		int lastIndex = 0;

		@Override
		public final void onRetrieveVideoFristThumbnial(String retrievePath) {
			Log.d("PublishSetCoverActivity", "retrievePath: " + retrievePath);
			if (PublishSetCoverActivity.this.galleryModels == null) {
				PublishSetCoverActivity.this.galleryModels = new ArrayList<GalleryModel>();
			}
			// The first-thumbnail callback resets the list, so a new retrieval starts again from a
			// single entry titled "0".
			PublishSetCoverActivity.this.galleryModels.clear();
			GalleryModel galleryModel = new GalleryModel();
			galleryModel.setTitle(String.valueOf(0));
			galleryModel.setUri(Uri.parse(retrievePath));
			PublishSetCoverActivity.this.galleryModels.add(galleryModel);
			Message msg = new Message();
			msg.what = 11;
			handler.sendMessage(msg);
		}

		@Override
		public final void onRetrieveVideoThumbnials(int index,
				String retrievePath) {
			Log.e("PublishSetCoverActivity", "index: " + index + " ,path: "
					+ retrievePath);
			// Example: after indexes 1 and 2 are added, a late callback with index 2 or 1 is
			// ignored. Because lastIndex starts at 0, index 0 from this callback is never added.
			if (index > lastIndex) {
				GalleryModel galleryModel = new GalleryModel();
				galleryModel.setTitle(String.valueOf(index));
				galleryModel.setUri(Uri.parse(retrievePath));
				// Relies on onRetrieveVideoFristThumbnial having already created galleryModels.
				PublishSetCoverActivity.this.galleryModels.add(galleryModel);
				lastIndex = index;
				Message msg = new Message();
				msg.what = 11;
				handler.sendMessage(msg);
			}
		}

		@Override
		public final void onRetrieveVideoThumbnialsOver(int result) {
			Log.e("PublishSetCoverActivity", "result: " + result + "解析完成");
		}
	};

	private boolean paused = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_set_cover);

		titleView = (CommonTitleView) findViewById(R.id.publish_cover_title);
		videoView = (VideoView) findViewById(R.id.video_cover_videoview);
		coverLayout = (RelativeLayout) findViewById(R.id.item_video_cover_layout);
		sliderView = (ImageView) findViewById(R.id.cover_slider);
		thumbnailList = (HorizontalListView) findViewById(R.id.activity_video_cover_listview);
		// 得到屏幕宽度
		screenWidth = VideoRecordUtil.getScreenSize(PublishSetCoverActivity.this)[0];

		videoPath = getIntent().getStringExtra("path");

		Log.d("PublishSetCoverActivity", "path===" + videoPath);

		videoView.setOnPreparedListener(this);
		titleView.setClickListener(this);
		sliderView.setOnClickListener(this);
		// The path is set on the player after a 500 ms delay, while start is called right away.
		if (videoPath != null) {
			handler.postDelayed(new Runnable() {
				@Override
				public final void run() {
					videoView.setVideoPath(videoPath);
				}
			}, 500);
			videoView.start();
		}

		// After 1 s, message 1 pauses the video and puts the shown frame into the slider.
		handler.sendEmptyMessageDelayed(1, 1000);

		thumbnailList.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public final boolean onTouch(View v, MotionEvent event) {
				touchX = event.getRawX();
				Log.e("PublishSetCoverActivity", "mPointX===" + touchX);

				// Clamp example: screenWidth 1080 and slider width 96 limit touchX to 984, so the
				// slider never runs off the right edge.
				if (touchX > screenWidth - sliderView.getWidth()) {
					touchX = screenWidth - sliderView.getWidth();
				}
				RelativeLayout.LayoutParams margin = (RelativeLayout.LayoutParams) sliderView.getLayoutParams();
				margin.leftMargin = (int) touchX;
				sliderView.setLayoutParams(margin);

				// 根据滑动位置调整到视频的位置
				int seekpostion = (int) (totalTime * touchX / screenWidth);
				// Seek example: totalTime 60000 ms, touchX 540, screenWidth 1080 gives 30000 ms.
				// Before onPrepared sets totalTime, this always seeks to 0.
				videoView.seekTo(seekpostion);

				// Returning false leaves the event unconsumed, so the list still handles it for
				// its own scrolling.
				return false;
			}
		});

		titleView.setLeftIcon(R.drawable.button_title_view_back);
		titleView.setTitle(R.string.video_cover_text);
		titleView.setRightTextResource(R.string.hundred_modify_project_finish);
		titleView.setRightTextColor(R.color.main_orange_color);

		// 设置截屏框容器的大小
		int[] screenSize = VideoRecordUtil.getScreenSize(PublishSetCoverActivity.this);
		RelativeLayout.LayoutParams cropLayoutParams = (RelativeLayout.LayoutParams) coverLayout
				.getLayoutParams();
		// The cover area's height is set to the shorter screen side.
		cropLayoutParams.height = screenSize[0] > screenSize[1] ? screenSize[1]
				: screenSize[0];
		coverLayout.setLayoutParams(cropLayoutParams);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pending messages and the delayed setVideoPath runnable are removed first, because
		// videoView is nulled just below.
		handler.removeCallbacksAndMessages(null);
		videoView.releasePlayer();
		videoView = null;
		Log.d("PublishSetCoverActivity", "onDestory~~");
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void onTitleClick(int index) {
		// Index 0 closes with RESULT_OK and no data. Index 1 saves the shown frame and returns its
		// path.
		switch (index) {
		case 0:
			setResult(Activity.RESULT_OK);
			finish();
			break;
		case 1:

			// A 512x512 grab of the frame the player currently shows.
			Bitmap bitmap = videoView.getBitmap(512,512);

			FileOutputStream fos = null;
			try {
				long timestamp = System.currentTimeMillis();
				String imgPath = AppContext.getInstance().getImgDir() + "/";
				// The file is named by the current time in milliseconds under the app image
				// folder.
				coverPath = imgPath + timestamp + ".png";
				File path = new File(imgPath);
				File file = new File(coverPath);
				if (!path.exists()) {
					path.mkdirs();
					Log.d("PublishSetCoverActivity", "path=========" + path);
					// Only done when the folder had to be created.
					TemplateUtil.createNoMediaFile(path);
				}
				if (!file.exists()) {
					file.createNewFile();
				}
				fos = new FileOutputStream(file);
				// If no bitmap could be grabbed, the file is left created but empty.
				if (bitmap != null) {
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
					fos.flush();
					fos.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (fos != null) {
					try {
						fos.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				if (bitmap != null) {
					bitmap.recycle();
				}
			}
			Intent intent = new Intent();
			// The extra is added only if the path was built before any exception.
			if (!TextUtils.isEmpty(coverPath)) {
				intent.putExtra("video_cover", coverPath);
			}
			// The cover path goes back under "video_cover" with RESULT_CANCELED.
			setResult(Activity.RESULT_CANCELED, intent);
			finish();
			break;
		}
	}

	@Override
	public void onCompletion(MediaPlayer player) {
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back sets RESULT_OK and finishes, then still passes the key to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(Activity.RESULT_OK);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		duration = videoView.getDuration();
		if (duration > 0) {
			String videoPath = this.videoPath;
			long videoDuration = duration;
			int screenWidth = VideoRecordUtil.getScreenSize(this)[0];
			int fivedp = getResources().getDimensionPixelSize(
					R.dimen.px_to_dip_91);
			totalTime = (int) videoDuration;// 当前视频的总长度
			if (!TextUtils.isEmpty(videoPath)) {

				// 按缩略图宽度计算帧数
				frameCount = screenWidth / fivedp;
				// 余数大于缩略图宽度的一半时多取一帧
				if (screenWidth % fivedp > fivedp / 2) {
					// Example: screenWidth 1080 and a thumbnail width of 160 px give 6 frames with
					// remainder 120; 120 > 80, so 7 frames are used.
					frameCount++;
				}

				// Thumbnail width is recomputed so the frames fill the width; in the example, 1080
				// / 7 = 154 px.
				fivedp = screenWidth / frameCount;

				Log.d("PublishSetCoverActivity", "mLeftViewHeight==" + fivedp
						+ ">>mTotalTime==" + totalTime + "frameSize=="
						+ frameCount);

				// Requests frameCount thumbnails of that width into the image cache folder.
				// Results come back through thumbnailListener, which posts message 11 for each.
				VideoUtils.getVideoThumbnails(
						PublishSetCoverActivity.this,
						videoPath,
						AppContext.getInstance().getImgCacheDir() + File.separator,
						fivedp, frameCount, thumbnailListener);
			}
			// The per-thumbnail size is stored even when videoPath is empty, in which case it
			// keeps the dimension's raw pixel value.
			thumbnailHeight = fivedp;
		}

		// Syncs the video with the slider's current position. Example: duration 60000, slider left
		// 492, screenWidth 1080, slider width 96 gives 30000 ms. This uses the field screenWidth,
		// not the local inside the block above.
		int seekpostion = (int) (duration * sliderView.getLeft() / (screenWidth - sliderView
				.getWidth()));
		videoView.seekTo(seekpostion);

		// Slider drags are handled by ProgressDragListener, which is given the screen width and
		// duration for its mapping.
		sliderView.setOnTouchListener(new ProgressDragListener(videoView,
				sliderView, screenWidth, (int) duration));

	}
}
