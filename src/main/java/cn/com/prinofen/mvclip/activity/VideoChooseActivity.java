/*
 * Shows the videos of one album in a grid and opens VideoDecoderActivity for the one the user
 * taps. initViews reads the album name and key from the intent, and initData sets up the title and
 * grid. initEvents copies that album's entries from the shared MediaSelector folder map into
 * mediaModels and shows a count. A tap passes resolution, path and duration in a Bundle stored
 * under the "video_album_name" extra. The handler can also forward a path with galleryModels
 * (message 4) or delete pendingPath on a background thread (message 2, sent after request 1
 * returns RESULT_OK).
 */
package cn.com.prinofen.mvclip.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import cn.com.prinofen.mvclip.R;
import cn.com.prinofen.mvclip.activity_model.GalleryModel;
import cn.com.prinofen.mvclip.adapter.LocalVideoAdapter;
import cn.com.prinofen.mvclip.control.LoadingDialog;
import cn.com.prinofen.mvclip.control.ToastUtil;
import cn.com.prinofen.mvclip.control.view.CommonTitleView;
import cn.com.prinofen.mvclip.util.MediaSelector;
import cn.com.prinofen.mvclip.util.VideoRecordUtil;
import cn.com.prinofen.mvclip.protocol.models.MediaModel;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 视频选取
 *
 */
public class VideoChooseActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, CommonTitleView.TitleClickListener{
	private GridView videoGridView;
	private LocalVideoAdapter videoAdapter;

	private TextView tipView;
	private MediaSelector albumManager;
	/**
	 * Album display name (used as title) and folder key into MediaSelector's map, both from the
	 * launching intent.
	 */
	private String albumName, albumPath;

	// 相册中的视频
	private List<MediaModel> mediaModels = new ArrayList<MediaModel>();;

	// 视频个数
	private int videoCount;

	private CommonTitleView titleView;

	/**
	 * Path, duration and resolution of the last tapped video, set in onItemClick.
	 */
	private String selectedPath;

	private long selectedDuration;

	private String pendingPath;

	private String resolution;

	private ArrayList<GalleryModel> galleryModels;

	private LoadingDialog cropDialog;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public final void handleMessage(Message msg) {
			switch (msg.what) {
			// Dismisses the dialog and opens VideoDecoderActivity with the path in msg.obj and
			// galleryModels. If the list is null or empty, a crop-failure toast is shown instead.
			case 4:
				if (cropDialog != null) {
					cropDialog.dismiss();
				}
				String paths = (String) msg.obj;
				if (VideoChooseActivity.this.galleryModels != null
						&& VideoChooseActivity.this.galleryModels.size() > 0) {
					Intent intent = new Intent(VideoChooseActivity.this,
							VideoDecoderActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("video_square", resolution);
					bundle.putString("path", paths);
					bundle.putParcelableArrayList("video_counts",
							galleryModels);
					// The bundle is nested under "video_album_name", the same key onItemClick
					// uses.
					intent.putExtra("video_album_name", bundle);
					startActivity(intent);
				} else {
					ToastUtil.showResource(VideoChooseActivity.this,
							R.string.crop_video_fail);
				}
				break;

			case 2:
				// pendingPath is deleted only if it is set, is not the currently selected video
				// and still exists on disk.
				if (!TextUtils.isEmpty(pendingPath)
						&& !pendingPath.equals(selectedPath)
						&& new File(pendingPath).exists()) {
					// Deletion runs on its own thread to keep file I/O off the main thread.
					new Thread(new Runnable() {
						@Override
						public void run() {
							VideoRecordUtil.deleteFile(pendingPath);
						}
					}).start();
				}
				break;

			default:
				break;
			}
		}
	};

	@Override
	protected final void initViews() {
		setContentView(R.layout.activity_video_listview);
		if (getIntent() != null) {
			albumName = getIntent().getStringExtra("video_album_name");
			albumPath = getIntent().getStringExtra("video_album_path");
		}
	}

	@Override
	public final void onTitleClick(final int index) {
		switch (index) {
		case 0:
			this.finish();
			break;

		}
	}

	@Override
	protected final void initData() {
		albumManager = MediaSelector.getInstance();
		titleView = (CommonTitleView) findViewById(R.id.common_title_view);
		titleView.setClickListener(this);
		titleView.setTitleText(albumName);
		videoGridView = (GridView) findViewById(R.id.local_video_gridview);
		
		tipView = (TextView) findViewById(R.id.textview_activity_video_listview_tv);
		
		
		videoGridView.setOnItemClickListener(this);
		videoAdapter = new LocalVideoAdapter(this);
		videoGridView.setAdapter(videoAdapter);
	}

	@Override
	protected final void initEvents() {
		
		LinkedHashMap<String, LinkedHashMap<String, MediaModel>> videoFolders = albumManager
				.getVideoFolders();
		// Null when the folder key is not in the selector's current map; the grid then stays empty
		// and the tip keeps its layout state.
		LinkedHashMap<String, MediaModel> map = videoFolders.get(albumPath);
		mediaModels.clear();
		if (map != null && map.entrySet() != null) {
			Set<Map.Entry<String, MediaModel>> entrySet = map.entrySet();
			for (Map.Entry<String, MediaModel> entry : entrySet) {
				MediaModel model = entry.getValue();
				mediaModels.add(model);
			}
			videoAdapter.setVideos(mediaModels);
			videoCount = mediaModels.size();
			if (videoCount > 0) {
				// The video count is formatted into the string resource and shown as HTML; with
				// zero videos the tip is hidden instead.
				String statusNum = getResources().getString(R.string.video_choose_toast, videoCount);
					tipView.setText(Html.fromHtml(statusNum));
			}else{
				tipView.setVisibility(View.GONE);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1 && resultCode == RESULT_OK) {
			// Request code 1 returning RESULT_OK triggers the cleanup in message 2.
			handler.sendEmptyMessage(2);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (cropDialog != null && cropDialog.isShowing()) {
			cropDialog.dismiss();
		}
		ToastUtil.cancel();
		if (videoAdapter != null) {
			videoAdapter.clearVideos();
			Log.i("lzy", "onDestroy");
		}
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		// The adapter returns MediaModel items, so the cast relies on setVideos having been given
		// mediaModels.
		MediaModel videoModel = (MediaModel) videoAdapter.getItem(position);
		selectedPath = videoModel.getPath();
		selectedDuration = videoModel.getDuration();
		resolution = videoModel.getResolution();

		Intent intent = new Intent(this, VideoDecoderActivity.class);

		Bundle bundle = new Bundle();
		bundle.putString("video_square", resolution);
		bundle.putString("path", selectedPath);
		// Duration is passed here, while the message 4 path sends galleryModels instead.
		bundle.putLong("video_TIMES", selectedDuration);
		intent.putExtra("video_album_name", bundle);
		startActivity(intent);

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Clears the adapter's cache whenever the grid leaves the foreground.
		videoAdapter.clearCache();
	}

}
