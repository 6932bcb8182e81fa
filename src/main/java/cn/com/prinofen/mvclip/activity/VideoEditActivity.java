/*
 * Drives the video editing screen: the user picks a theme or a filter for one source video,
 * previews it on a VideoSurfaceView, and can add a decoration or music through child activities
 * started for a result. On the title's generate action it snapshots the play area into a 512x512
 * PNG and builds a draft JSON. It then either opens the publish screen with the source file or
 * encodes a new mp4 while showing a progress dialog. Encoder and preview callbacks only post
 * messages to the handler, which does all UI work. The static EffectInfo.current carries source
 * path, cancel mode and sound settings between screens; it is created lazily wherever needed and
 * cleared on cancel. initViews must run before initData, because initData looks up the views that
 * initViews' setContentView creates.
 */
package cn.com.prinofen.mvclip.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.prinofen.mvclip.R;
import cn.com.prinofen.mvclip.activity_model.ModelRegistry;
import cn.com.prinofen.mvclip.adapter.EditListAdapter;
import cn.com.prinofen.mvclip.beautify.BeautifyInitializer;
import cn.com.prinofen.mvclip.beautify.CachePaths;
import cn.com.prinofen.mvclip.beautify.EffectInfo;
import cn.com.prinofen.mvclip.common.AppContext;
import cn.com.prinofen.mvclip.control.LoadingDialog;
import cn.com.prinofen.mvclip.control.MessageDialog;
import cn.com.prinofen.mvclip.control.ToastUtil;
import cn.com.prinofen.mvclip.control.view.CommonTitleView;
import cn.com.prinofen.mvclip.control.view.CommonTitleView.TitleClickListener;
import cn.com.prinofen.mvclip.control.view.HorizontalListView;
import cn.com.prinofen.mvclip.control.view.SingleFingerView;
import cn.com.prinofen.mvclip.control.view.VideoInfo;
import cn.com.prinofen.mvclip.control.widget.RoundProgressBar;
import cn.com.prinofen.mvclip.util.CommonUtil;
import cn.com.prinofen.mvclip.util.DecoratorManager;
import cn.com.prinofen.mvclip.util.FileUtil;
import cn.com.prinofen.mvclip.util.MaterialManager;
import cn.com.prinofen.mvclip.util.MediaUtils;
import cn.com.prinofen.mvclip.util.TemplateUtil;
import cn.com.prinofen.mvclip.util.ThemeResourceManager;
import cn.com.prinofen.mvclip.util.VideoRecordUtil;

import com.alibaba.fastjson.JSONObject;
import com.renrelor.video.jniinterface.VideoConvert;
import com.renrelor.video.utils.PlayAudioUtils;
import com.renrelor.video.utils.VideoUtils;
import com.renrelor.video.view.VideoSurfaceView;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * This Activity is used to select and preview the theme
 */
public class VideoEditActivity extends BaseActivity implements
		OnClickListener, TitleClickListener,
		VideoConvert.VideoGenerateListener, VideoConvert.VideoStatusListener {
	/**
	 * selectTab hides whichever of these two lists is visible and shows the one for the chosen
	 * tab.
	 */
	private HorizontalListView themeListView;
	private HorizontalListView filterListView;
	EditListAdapter themeAdapter;
	private EditListAdapter filterAdapter;
	private CommonTitleView titleView;
	private Button previewPlayButton;
	private Button themeButton;
	private Button filterButton;
	private Button decorateButton;
	private Button musicButton;
	private Button silencerButton;
	// preview
	private VideoSurfaceView videoView;
	private ProgressDialog progressDialog;
	private Animation enterAnimation;
	private Animation exitAnimation;
	/**
	 * Set fresh on every generate action; handler message 3 deletes this file and message 5
	 * returns it to the caller.
	 */
	private String outputPath; // the path of the generated mp4
	private FrameLayout playArea;
	private static final int EDIT_MODE_THEME = 1;
	private static final int EDIT_MODE_FILTER = 2;
	/**
	 * Decides which list is active and which of themeIndex or filterIndex goes into the draft;
	 * initData may replace it with the draft's Mark value.
	 */
	private int editMode = EDIT_MODE_THEME;
	private int themeOffset = 0;
	private int filterOffset = 0;
	private int musicOffset = 0;
	private int decorateOffset = 0;
	private int themeIndex = 0;
	private int filterIndex = 0;
	private int videoWidth = 0;
	private int videoHeight = 0;
	private ImageView backgroundImage;
	private float density;
	private volatile boolean isPlaying = true;
	/**
	 * Read from the KEYVALUE extra in initData; when true, generating skips encoding and hands the
	 * source file to the publish screen.
	 */
	public volatile boolean keepOriginalSound = true;
	/**
	 * True between onPause and onResume; handler cases 4 and 5 do nothing while it is set, so a
	 * finished encode cannot finish the activity while it is in the background.
	 */
	private boolean isPaused;
	private Dialog exitDialog;
	public String EDITITEM;
	private String sourcePath;
	private int videoDuration;
	private String musicUrl;
	private String previewPath = null;
	private String decorateSavePath;
	/**
	 * Fallback layout and material folder of the first bundled theme and filter, used by
	 * updatePreviewState when no template folder has been resolved yet.
	 */
	private String themeXmlPath = CachePaths.getThemeDir() + "1/materials/"
			+ "DEFAULT.XML";
	private String filterXmlPath = CachePaths.getFilterDir() + "1/materials/"
			+ "DEFAULT.XML";
	private String themeMaterialsDir = CachePaths.getThemeDir() + "1/materials/";
	private String filterMaterialsDir = CachePaths.getFilterDir() + "1/materials/";
	private String soundTrackPath;
	private String themeResourceDir = null;
	private String themeName;
	private String decorateName;
	private String decorateIndex;
	private int decorateType;
	private  LoadingDialog dataLoadingDialog;
	/**
	 * Counts taps on the play button; reset to 0 whenever the button is shown again.
	 */
	private int previewPlayCount = 0;
	private SingleFingerView cartoonView;
	// 传递过来的标识
	public int cancelMode = 0;
	private boolean isMuted = false;
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public final void handleMessage(Message msg) {

		
			switch (msg.what) {
			// Reattaches the source video to the preview and the audio player, which onPause
			// released, and reapplies the mute state before asking case 2 to restore the list
			// position.
			case 1:
				String[] sourcePaths = new String[] { sourcePath };
				videoView.setExtraPaths(sourcePaths);
				PlayAudioUtils.setAudioFile(VideoEditActivity.this, sourcePath);
				PlayAudioUtils.setMute(VideoEditActivity.this, isMuted);
				handler.sendEmptyMessage(2);
				break;
			case 2:

				// Scrolls the active list back to its selected item so the highlight stays in view
				// after resuming.
				switch (editMode) {
				case EDIT_MODE_THEME:

					themeListView.setSelection(themeAdapter.getSelectedIndex());
					break;
				case EDIT_MODE_FILTER:

					filterListView.setSelection(filterAdapter
							.getSelectedIndex());
					break;
				}
				break;

			// Sent when request 1 returns RESULT_OK; the generated file is deleted on a worker
			// thread, and nothing happens when outputPath is empty or the file is gone.
			case 3:
				if (!TextUtils.isEmpty(outputPath)) {
					File file = new File(outputPath);
					if (file.exists()) {
						new Thread(new Runnable() {
							@Override
							public void run() {
								VideoRecordUtil.deleteFile(outputPath);
							}
						}).start();
					}
				}
				break;

			case 4:
				// arg1 carries the percent from onVideoPercentChanged; the bar lives in the
				// ui_water_view layout that onTitleClick set on progressDialog.
				if (!isPaused && progressDialog != null) {
					int percent = msg.arg1;
					RoundProgressBar imageView = (RoundProgressBar) progressDialog
							.findViewById(R.id.ui_water_view_imageview);
					imageView.setProgress(percent);
					Log.e("Tag", "percent==" + percent);
				}
				break;

			// Encoding finished: closes the progress dialog and returns outputPath as the "path"
			// extra with RESULT_OK.
			case 5:
				if (!isPaused) {
					if (progressDialog != null) {
						if (progressDialog.isShowing()) {
							progressDialog.dismiss();
							progressDialog = null;
						}
					}
					Intent intent = new Intent();
					intent.putExtra("path", outputPath);
					setResult(RESULT_OK, intent);
					finish();
				}
				break;
				
			case 6:
				// arg1 is the status from onStatusChanged. 1 drops the loading dialog opened by
				// showLoadingDialog and hides the play button; 3 shows the button and resets the
				// tap count; 4 disables the title's right action and shows the failure toast. Any
				// other status changes nothing.
				switch(msg.arg1){
				case 1:
					if (null != dataLoadingDialog && dataLoadingDialog.isShowing()) {
						dataLoadingDialog.dismiss();
					}
					Log.d("==========", "hidePlayBtn: ");
					previewPlayButton.setVisibility(View.GONE);
					break;
				case 3:	// 显示播放按钮
					Log.d("==========", "showPlayBtn: ");
					previewPlayButton.setVisibility(View.VISIBLE);
					previewPlayCount = 0;
					break;
				case 4:
					titleView.setRightDisabled();
					ToastUtil.showResource(VideoEditActivity.this, R.string.videoeffect_video_fail);
					break;
				}
				
			default:
				break;

			}

		}

	};

	/**
	 * Shows a decoration picked in the decorate library or restored from a draft. Type 1 places a
	 * movable sticker from the doodle folder over the preview; type 2 sets a background image.
	 * Either image is read from <dir><index>/materials/<imageName>. Type -1 or an empty index or
	 * name clears both and resets the decorate button.
	 */
	private void applyDecoration(int type, String index, String imageName) {
		if (type == -1 || TextUtils.isEmpty(index) || TextUtils.isEmpty(imageName)) {
			backgroundImage.setImageBitmap(null);
			cartoonView.getHandleView().setVisibility(View.GONE);
			cartoonView.setVisibility(View.GONE);
			decorateButton
					.setBackgroundDrawable(getResources().getDrawable(R.drawable.video_edit_decorate_normal));
			return;
		}

		switch (type) {
		case 1:
			// The sticker is reset to a fixed spot on every call: at density 2, 164dp becomes
			// 328px. The image is 150dp square, and the handle is at 299dp,300dp, which is 15dp in
			// from the image's bottom-right corner (164+150-15, 165+150-15). Rotation is zeroed so
			// an earlier drag does not carry over.
			this.density = TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 1F, getResources()
							.getDisplayMetrics());
			FrameLayout.LayoutParams mSingleLayoutparams = (FrameLayout.LayoutParams) cartoonView
					.getImageView().getLayoutParams();
			mSingleLayoutparams.leftMargin = (int) (((float) 164) * this.density);
			mSingleLayoutparams.topMargin = (int) (((float) 165) * this.density);
			mSingleLayoutparams.width = (int) (((float) 150) * this.density);
			mSingleLayoutparams.height = (int) (((float) 150) * this.density);
			this.cartoonView.getImageView().setLayoutParams(mSingleLayoutparams);

			FrameLayout.LayoutParams mSingleFigleftParams = (FrameLayout.LayoutParams) this.cartoonView
					.getHandleView().getLayoutParams();
			mSingleFigleftParams.leftMargin = (int) (((float) 299) * this.density);
			mSingleFigleftParams.topMargin = (int) (((float) 300) * this.density);
			this.cartoonView.getHandleView().setLayoutParams(mSingleFigleftParams);
			cartoonView.getImageView().setRotation(0);

			// Clearing the background means only one kind of decoration shows at a time.
			backgroundImage.setImageBitmap(null);
			String imagePath = CachePaths.getDoodleDir() + index + "/materials/"
					+ imageName;
			cartoonView.getHandleView().setVisibility(View.VISIBLE);
			cartoonView.setVisibility(View.VISIBLE);
			Bitmap bmp = BitmapFactory.decodeFile(imagePath);
			cartoonView.getImageView().setImageBitmap(bmp);
			break;
		case 2:
			cartoonView.getHandleView().setVisibility(View.GONE);
			cartoonView.setVisibility(View.GONE);
			String bgImagePath = CachePaths.getBackgroundDir() + index + "/materials/"
					+ imageName;
			Bitmap bmpBg = BitmapFactory.decodeFile(bgImagePath);
			backgroundImage.setImageBitmap(bmpBg);

			break;
		}
		// Reached for every type except the clearing case, unknown types included, and marks
		// decoration as active.
		decorateButton
				.setBackgroundDrawable(getResources().getDrawable(R.drawable.video_edit_decorate_pressed));
	}

	@Override
	protected final void initViews() {
		// An empty path extra means the screen is reopened and takes the source path from the
		// shared EffectInfo title. A given path is written there so later reopenings find it.
		Bundle ex = getIntent().getExtras();
		String path = ex.getString("path");
		if (TextUtils.isEmpty(path)) {
			if (EffectInfo.current == null) {
				EffectInfo.current = new EffectInfo();
			}
			sourcePath = EffectInfo.current.getTitle();
		} else {
			sourcePath = path;
			if (EffectInfo.current == null) {
				EffectInfo.current = new EffectInfo();
			}
			EffectInfo.current.setTitle(sourcePath);
		}
		setContentView(R.layout.activity_videoedit);


		ModelRegistry.getInstance().bindContext(this);
		ModelRegistry.getInstance().addObserver(this);
		
		MaterialManager.getInstance(this).refreshConfig();
		DecoratorManager.getInstance(this).requestConfigs();
	}

	@Override
	public void onTitleClick(final int mode) {
		// Mode 0 is the title's back action and mode 1 its generate action.
		switch (mode) {
		case 0: // leave the editor
			switch (cancelMode) {
			case 1:
				setResult(RESULT_CANCELED);
				EffectInfo.current = null;
				finish();
				break;
			case 2:

				// When neither theme nor filter is chosen (both indexes 0) and there is no bitmap
				// effect, the album message is shown; every other case shows the local-video
				// message, so mode 2 always asks.
				if (themeIndex == 0 && filterIndex == 0) {
					if (EffectInfo.current == null) {
						EffectInfo.current = new EffectInfo();
					}
					if (EffectInfo.current.getBitmapEffect() == null) {
						showExitDialog(R.string.video_beautify_msg_when_album);
						break;
					}
				}
				showExitDialog(R.string.video_beautify_msg_when_localvideo);
				break;
			case 3:

				// Mode 3 leaves silently when nothing was changed, otherwise it asks through the
				// same dialog.
				if (themeIndex == 0 && filterIndex == 0) {
					if (EffectInfo.current == null) {
						EffectInfo.current = new EffectInfo();
					}
					if (EffectInfo.current.getBitmapEffect() == null) {
						setResult(RESULT_CANCELED);
						EffectInfo.current = null;
						finish();
						break;
					}
				}
				showExitDialog(R.string.video_beautify_msg_when_localvideo);
				break;
			case 4:
				setResult(RESULT_CANCELED);
				EffectInfo.current = null;
				finish();
				break;

			default:
				break;
			}

			break;
		case 1: // generate the edited video
			// Stops the preview first; the play button reappears unless a progress dialog is
			// showing.
			updatePreviewState(false);
			long time = System.currentTimeMillis();
			StringBuilder path = new StringBuilder();
			path.append(AppContext.getInstance().getVideoDir()).append("/");

			// 判断是否有文件夹
			File dirFile = new File(path.toString());
			// mkdir creates only the last folder level and reports failure by return value only.
			if (!dirFile.exists()) {
				dirFile.mkdir();
			}

			// The file name is VID_ followed by the date, an underscore and the time to the
			// second, then .mp4.
			Date date = new Date(time);
			SimpleDateFormat formatter = new SimpleDateFormat(
					"'VID'_yyyyMMdd_HHmmss");
			String timeString = formatter.format(date);

			outputPath = path.append(timeString).append(".mp4").toString();

			// Overlays that must not appear in the snapshot are hidden, and only those that were
			// visible are restored afterwards.
			boolean isSilencerVisible = false;
			boolean isDecorateVisible = false;
			boolean isPreviewVisible = false;

			// 控制静音按钮是否显示
			if (silencerButton.getVisibility() == View.VISIBLE) {
				silencerButton.setVisibility(View.GONE);
				isSilencerVisible = true;
			}
			// 控制装饰页面是否显示
			if (cartoonView.getHandleView().getVisibility() == View.VISIBLE) {
				cartoonView.getHandleView().setVisibility(View.GONE);
				isDecorateVisible = true;
			}
			// 控制播放按钮是否显示
			if (previewPlayButton.getVisibility() == View.VISIBLE) {
				previewPlayButton.setVisibility(View.GONE);
				isPreviewVisible = true;
			}
			// 保存背景图像
			Bitmap bitmap = null;

			// The play area's views are rendered into the drawing cache and scaled to exactly
			// 512x512 whatever its shape. A 1080x1080 area scales by 512/1080, about 0.474, on
			// both axes; a non-square area is stretched.
			playArea.setDrawingCacheEnabled(true);
			Bitmap drawingCache = playArea.getDrawingCache();

			// 创建512*512的目标图片
			int newWidth = 512;
			int newHeight = 512;

			// 计算缩放比例
			int width = drawingCache.getWidth();
			int height = drawingCache.getHeight();
			// 取得想要缩放的matrix参数
			Matrix matrix = new Matrix();
			matrix.postScale((float) newWidth / width, (float) newHeight
					/ height);
			// 得到新的图片
			bitmap = Bitmap.createBitmap(drawingCache, 0, 0, width, height, matrix,
					true);
			drawingCache.recycle();

			playArea.setDrawingCacheEnabled(false);

			// 控制按钮恢复
			// 控制静音按钮是否显示

			if (isSilencerVisible) {
				silencerButton.setVisibility(View.VISIBLE);
			}
			// 控制播放按钮是否显示

			if (isPreviewVisible) {
				previewPlayButton.setVisibility(View.VISIBLE);
			}
			// 控制装饰页面是否显示

			if (isDecorateVisible) {
				cartoonView.getHandleView().setVisibility(View.VISIBLE);
			}
			// 保存文件
			try {
				long currentTime = System.currentTimeMillis();
				// Each generation writes into a new folder named by the current milliseconds under
				// VideoBeautifyCache; createNoMediaFile runs only when that folder is new.
				// beautifyImagePath is what the encoder receives, and request 22 deletes this
				// folder.
				this.decorateSavePath = AppContext.getInstance()
						.getVideoEffectsDir()
						+ "/VideoBeautifyCache/"
						+ currentTime
						+ "/";
				Log.d("VideoEditActivity", "SavePah===--------------"
						+ decorateSavePath);
				this.beautifyImagePath = decorateSavePath + "beautify.png";
				File f = new File(decorateSavePath);
				File file = new File(beautifyImagePath);
				if (!f.exists()) {
					f.mkdirs();
					Log.d("VideoEditActivity", "path=========" + f);
					TemplateUtil.createNoMediaFile(f);
				}

				if (!file.exists()) {
					file.createNewFile();
				}

				FileOutputStream fos = new FileOutputStream(file);
				try {
					// PNG is lossless, so the quality value 100 has no effect.
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
					fos.flush();
				} finally {
					fos.close();
				}
				Log.d("VideoEditActivity", "zhixingdaozheli~~~~~~~~~~~~~~~~~~~~~");
			} catch (Exception exception) {
				exception.printStackTrace();
			} finally {
				// The scaled bitmap is recycled even if saving failed; a failed save is only
				// logged and generation goes on.
				bitmap.recycle();
			}

			// 保存草稿箱的信息
			JSONObject jsonObject = new JSONObject();
			// Only the active mode's index is kept, and the other one is zeroed in the field too.
			// Example: filter mode with filterIndex 5 and themeIndex 2 stores themePos 0,
			// filterPos 5, Mark 2. initData reads these keys back when cancelMode is 4.
			if (editMode == EDIT_MODE_THEME) {
				filterIndex = 0;
				jsonObject.put("themePos", themeIndex);
				jsonObject.put("themeName", themeName);
				jsonObject.put("filterPos", filterIndex);
				jsonObject.put("Mark", editMode);
			} else {
				themeIndex = 0;
				jsonObject.put("themePos", themeIndex);
				jsonObject.put("themeName", themeName);
				jsonObject.put("filterPos", filterIndex);
				jsonObject.put("Mark", editMode);
			}

			jsonObject.put("decoType", decorateType);
			jsonObject.put("decoName", decorateName); // 装饰名字
			jsonObject.put("decoIndex", decorateIndex); // 装饰路径
			jsonObject.put("musicUrl", musicUrl); // 音乐

			if (EffectInfo.current == null) {
				EffectInfo.current = new EffectInfo();
			}
			// soundPos and soundMark come from the shared EffectInfo's sort index and layer, which
			// initData restores from the same keys.
			jsonObject.put("soundPos",
					EffectInfo.current.getSortIndex());
			if (EffectInfo.current == null) {
				EffectInfo.current = new EffectInfo();
			}
			jsonObject.put("soundMark",
					EffectInfo.current.getLayer());
			draftJson = jsonObject.toJSONString();

			Log.e("tag", "jsonString===========" + draftJson);


			// With original sound kept, nothing is encoded here. The publish screen gets the
			// source path, the output path, the draft JSON, and the draft time and description
			// from the incoming intent.
			if (keepOriginalSound) {
				MediaUtils.openVideoPublish(this, sourcePath, outputPath, getIntent().getLongExtra("DRAFT_VIDEOTIME", 0L), draftJson, getIntent().getStringExtra("DRAFT_VIDEODES"));
				setResult(RESULT_OK);
			} else {
				if (videoView != null) {
					String[] sourcePaths = new String[] { sourcePath };
					// This activity is the listener, so progress and completion arrive through
					// onVideoPercentChanged and onVideoGeneratingOver.
					VideoUtils.beginMovieEncoding(this, outputPath, null, beautifyImagePath,
							videoView.getMaterialDir(), videoView.getXmlPath(),
							sourcePaths, null, videoDuration, videoWidth, videoHeight, this);
				}

				if (progressDialog != null) {
					if (progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					progressDialog = null;
				}

				// Any old dialog is dismissed and dropped first. setContentView comes after show
				// because a ProgressDialog installs its own layout when it is first shown.
				progressDialog = new ProgressDialog(this,
						R.style.PhotoMovieProgressDialogTheme);
				progressDialog.getWindow().setGravity(Gravity.CENTER);

				progressDialog.setCancelable(false);
				progressDialog.setCanceledOnTouchOutside(false);
				progressDialog.show();
				progressDialog.setContentView(R.layout.ui_water_view);

			}

			break;
		}
	}

	/**
	 * Works like onThemeSelected, but the sound track is filterMusicUrl. Items whose status is
	 * neither 0 nor 3 are ignored, with no download.
	 */
	protected final void onFilterSelected(int position, final VideoInfo filter) {
		filterAdapter.setSelectedIndex(position);
		filterAdapter.notifyDataSetChanged();
		filterIndex = position;

		// Holds the item's author string until onTitleClick replaces it with the snapshot path.
		beautifyImagePath = filter.getAuthor();
		if (filter.getCommentCount() == 0 || filter.getCommentCount() == 3) { 
			String resourceDir = "";
			TemplateUtil.TemplateFiles files = new TemplateUtil.TemplateFiles();


			// Status 0 uses the materials folder under the filter dir. Otherwise the folder is
			// named after the archive without ".zip": title 7 with singer "pack.zip" gives
			// <filterDir>7/pack/. A bare ".zip" stays unchanged. An out-of-range position leaves
			// the folder empty.
			if (filterAdapter != null && position >= 0
					&& filterAdapter.getCount() > position) {
				VideoInfo videoItem = filterAdapter.getItemAt(position);
				if (videoItem.getCommentCount() == 0) {
					resourceDir = CachePaths.getFilterDir() + videoItem.getTitle() + "/materials/";
				} else {
					String singer = videoItem.getSinger();
					if (singer.endsWith(".zip") && singer.length() > 4) {
						singer = singer.substring(0, singer.length() - 4);
					}
					resourceDir = CachePaths.getFilterDir() + videoItem.getTitle()
							+ "/"
							+ singer + "/";
				}
			}

			filterResourceDir = resourceDir;

			TemplateUtil.classifyFiles(VideoEditActivity.this
					.filterResourceDir, files, filter.getTag(),
					filter.getCoverUrl(), null,
					filter.getLabels(),
					filter.getActors());

			ArrayList<String> picPath = files.getImagePaths();
			ArrayList<String> wavPath = files.getAudioPaths();
			// 获取音频路径
			soundTrackPath = files.getAudioPath();
			// 获取LayoutPath
			previewPath = files.getConfigXmlPath();

			// The template counts as broken when a tag is set but no config XML was found, or a
			// cover is set but no audio. It also counts as broken when the label or actor count
			// differs from the image or audio path count; a null list counts as a mismatch.
			if ((!TextUtils.isEmpty(filter.getTag()) && TextUtils
					.isEmpty(previewPath))
					|| (!TextUtils.isEmpty(filter.getCoverUrl()) && TextUtils
							.isEmpty(soundTrackPath))
					|| (filter.getLabels() != null
							&& filter.getLabels().size() > 0 && (picPath == null || filter
							.getLabels().size() != picPath.size()))
					|| (filter.getActors() != null
							&& filter.getActors().size() > 0 && (wavPath == null || filter
							.getActors().size() != wavPath.size()))) {
				// The init result is reset only for status-0 items.
				if (filter.getCommentCount() == 0) {
					BeautifyInitializer.getInstance().saveInitResult(0, null);
				}
				ToastUtil.showResource(VideoEditActivity.this,
						R.string.template_file_loss);
			} else {
				// The loading dialog stays until status 1 reaches handler case 6.
				showLoadingDialog();
				PlayAudioUtils.addSoundTrack(this, filterMusicUrl);
				videoView.setXmlPath(previewPath);
				videoView.setMaterialDir(filterResourceDir);

				updatePreviewState(true);
			}

		}

	}

	/**
	 * The parameter shadows the field of the same name, which this method leaves unchanged. true
	 * starts the scene, false destroys it.
	 */
	private void updatePreviewState(boolean isPlaying) {
		Log.d("==========", "changeMovieState: " + isPlaying);

		if (isPlaying) {
			switch (editMode) {
			case EDIT_MODE_THEME:
				// Without a resolved template the bundled default of the active mode is loaded, so
				// playScene always has a layout.
				if (TextUtils.isEmpty(previewPath)
						|| TextUtils.isEmpty(themeResourceDir)) {
					videoView.setXmlPath(themeXmlPath);
					videoView.setMaterialDir(themeMaterialsDir);
				}
				break;

			case EDIT_MODE_FILTER:
				if (TextUtils.isEmpty(previewPath)
						|| TextUtils.isEmpty(filterResourceDir)) {
					videoView.setXmlPath(filterXmlPath);
					videoView.setMaterialDir(filterMaterialsDir);
				}

				break;
			}
			videoView.playScene();
			Log.d("==========", "hidePlayBtn: ");
			previewPlayButton.setVisibility(View.GONE);
		} else {
			// While encoding shows its progress dialog the play button stays hidden; otherwise it
			// returns and the tap count resets.
			if (progressDialog != null && progressDialog.isShowing()) {
				Log.d("==========", "hidePlayBtn: ");
				previewPlayButton.setVisibility(View.GONE);
			} else {
				Log.d("==========", "showPlayBtn: ");
				previewPlayButton.setVisibility(View.VISIBLE);
				previewPlayCount = 0;
			}
			videoView.destroyScene();
		}

	}

	/**
	 * Updates both tab buttons, swaps the visible list with an animation and scrolls the new list
	 * to its selected item.
	 */
	private void selectTab(int tabMode) {
		editMode = tabMode;
		themeButton.setBackgroundColor(getResources().getColor(
				R.color.video_edit_theme_btn_bg));
		filterButton.setBackgroundColor(getResources().getColor(
				R.color.video_edit_theme_btn_bg));

		themeButton.setSelected(false);
		filterButton.setSelected(false);

		switch (tabMode) {
		case EDIT_MODE_THEME:
			themeButton
					.setBackgroundResource(R.drawable.video_beautify_bottom_btn_bg_sel);
			themeButton.setSelected(true);
			break;
		case EDIT_MODE_FILTER:
			filterButton
					.setBackgroundResource(R.drawable.video_beautify_bottom_btn_bg_sel);
			filterButton.setSelected(true);
			break;
		}

		// selection ends up holding the list currently visible, and deselection the list of the
		// requested tab.
		HorizontalListView selection = null;
		HorizontalListView deselection = null;

		if (themeListView.getVisibility() == View.VISIBLE) {
			selection = themeListView;
		} else if (filterListView.getVisibility() == View.VISIBLE) {
			selection = filterListView;
		}

		switch (tabMode) {
		case EDIT_MODE_THEME:
			deselection = themeListView;
			break;
		case EDIT_MODE_FILTER:
			deselection = filterListView;
			break;
		}

		// Choosing the shown tab again only replays enterAnimation. Otherwise the old list slides
		// out and the new one plays exitAnimation, which holds the enter resource.
		if (deselection == selection) {
			deselection.startAnimation(enterAnimation);

		} else {
			if (selection != null) {
				selection.setAnimation(AnimationUtils.loadAnimation(this,
						R.anim.video_beautify_button_exit));
				selection.setVisibility(View.GONE);
			}

			deselection.startAnimation(exitAnimation);
			deselection.setVisibility(View.VISIBLE);
		}

		switch (tabMode) {
		case EDIT_MODE_THEME:
			themeListView.setSelection(themeAdapter.getSelectedIndex());
			break;
		case EDIT_MODE_FILTER:
			filterListView.setSelection(filterAdapter.getSelectedIndex());
			break;
		}

	}

	@Override
	protected final void initEvents() {
	}

	/**
	 * Same encoding call as the generate action but with the caller's listener; it needs
	 * outputPath and beautifyImagePath to be set first.
	 */
	public final void startEncoding(VideoConvert.VideoGenerateListener listener) {
		String[] sourcePaths = new String[] { sourcePath };
		VideoUtils.beginMovieEncoding(this, outputPath, null,  beautifyImagePath, videoView.getMaterialDir(),
				videoView.getXmlPath(), sourcePaths, null, videoDuration,
				videoWidth, videoHeight, listener);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// 1 returns from a screen that consumed the output, 11 from the decorate library, 10 from
		// the sound track picker, and 22 asks for the snapshot folder to be removed.
		switch (requestCode) {
		case 1:
			if (resultCode == RESULT_OK) {
				handler.sendEmptyMessage(3);
			}
			break;

		// 装饰以及声音返会的时候
		case 11:
			if (resultCode != RESULT_CANCELED && data != null) {
				// A missing type extra defaults to 1, the sticker. The fields are kept so the next
				// draft JSON carries the decoration.
				int type = data.getIntExtra("decorator_type", 1);
				String index = data.getStringExtra("decorator_index");
				String imageName = data
						.getStringExtra("decorator_imagename");
				applyDecoration(type, index, imageName);
				decorateType=type;
				decorateName=imageName;
				decorateIndex=index;
			}
			break;

		case 10:
			if (resultCode != RESULT_CANCELED && data != null) {

				// A null URL restores the normal music button. The URL goes onto the selected
				// theme item's desc, which onThemeSelected prefers as sound track when the file
				// exists, or into filterMusicUrl; it takes effect the next time a theme or filter
				// is selected.
				musicUrl = data
				.getStringExtra("soundtrack_url");

				if (musicUrl == null) {
					musicButton.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.video_edit_music_normal));
				} else {
					musicButton.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.video_edit_music_pressed));
				}

				switch (editMode) {
				case EDIT_MODE_THEME:
					int selectedIndex = themeAdapter.getSelectedIndex();
					VideoInfo videoItem = themeAdapter.getItemAt(selectedIndex);
					videoItem.setDesc(musicUrl);
					break;

				case EDIT_MODE_FILTER:
					filterMusicUrl = musicUrl;

					break;
				}

			}
			break;

		case 22:
			// Deletes the current snapshot folder, then falls through to default's break.
			if (!TextUtils.isEmpty(decorateSavePath))
				FileUtil.deleteDirectory(new File(decorateSavePath));

		default:
			break;
		}
	}

	@Override
	protected final void initData() {
		// Runs in this order: views, source metadata, cancel mode, draft restore, both lists, then
		// selectTab for the restored or default tab.
		themeListView = (HorizontalListView) findViewById(R.id.themelistview);
		filterListView = (HorizontalListView) findViewById(R.id.filterlistview);

		titleView = (CommonTitleView) findViewById(R.id.video_edit_title);
		videoView = (VideoSurfaceView) findViewById(R.id.video_edit_preview_videoview);
		previewPlayButton = (Button) findViewById(R.id.video_edit_preview_play);
		silencerButton = (Button) findViewById(R.id.video_edit_silencer);
		themeButton = (Button) findViewById(R.id.video_theme_btn);
		filterButton = (Button) findViewById(R.id.video_filter_btn);
		decorateButton = (Button) findViewById(R.id.video_decorate_btn);
		musicButton = (Button) findViewById(R.id.video_music_btn);
		cartoonView = (SingleFingerView)findViewById(R.id.video_edit_cartoonview);
		backgroundImage = (ImageView) findViewById(R.id.video_edit_bgImage);
		playArea = (FrameLayout) findViewById(R.id.video_edit_play_area);

		titleView.setClickListener(this);

		titleView.setLeftIcon(R.drawable.button_title_view_back);
		titleView.setRightTextResource(R.string.edit_video_topview_right_text);
		titleView.setRightTextColor(R.color.main_orange_color);
		titleView.setTitle(R.string.edit_video_text);

		// width,height
		int[] wh = VideoRecordUtil.getScreenSize(this);
		ViewGroup.LayoutParams lp = videoView.getLayoutParams();
		// The preview height becomes the smaller screen dimension; a 1080x1920 screen gives 1080.
		lp.height = (wh[0] > wh[1] ? wh[1] : wh[0]);
		videoView.setLayoutParams(lp);

		// Ten seconds is kept when metadata cannot be read; width and height then stay 0.
		videoDuration = 10;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1) {

			MediaMetadataRetriever mmr = new MediaMetadataRetriever();

			try {
				mmr.setDataSource(sourcePath);
				// Duration metadata is in milliseconds and divided as integers, so 12500 gives 12.
				// A missing key gives null, and Integer.valueOf then throws NumberFormatException,
				// a RuntimeException caught below; values parsed before the failure are kept.
				videoDuration = Integer.valueOf(mmr
						.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)) / 1000;

				videoWidth = Integer.valueOf(mmr
						.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
				videoHeight = Integer.valueOf(mmr
						.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (RuntimeException e) {
				e.printStackTrace();
			} finally {
				try {
					mmr.release();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}

		videoView.setPlayParams(false, videoDuration, videoWidth, videoHeight,
				this);

		previewPlayButton.setOnClickListener(this);
		themeButton.setOnClickListener(this);
		filterButton.setOnClickListener(this);
		decorateButton.setOnClickListener(this);
		musicButton.setOnClickListener(this);
		silencerButton.setOnClickListener(this);

		Intent intent = getIntent();
		// An absent or 0 CANNELACTIVIT extra reuses the mode stored in EffectInfo; any other value
		// is taken and stored there for later reopenings.
		if ((intent.getIntExtra("CANNELACTIVIT", 0)) == 0) {
			if (EffectInfo.current == null) {
				EffectInfo.current = new EffectInfo();
			}
			cancelMode = EffectInfo.current
					.getCategoryType();
		} else {
			cancelMode = intent.getIntExtra("CANNELACTIVIT", 1);
			if (EffectInfo.current == null) {
				EffectInfo.current = new EffectInfo();
			}
			EffectInfo.current.setCategoryType(cancelMode);
		}

		//草稿箱的处理
		if (cancelMode == 4) {
			// Draft re-edit: description and time go into static fields, and EDITITEM holds the
			// JSON written by onTitleClick. Every value is read with getString and parsed, and
			// absent keys keep the field defaults.
			draftDescription=getIntent().getStringExtra("DRAFT_VIDEODES");
			draftTime=getIntent().getLongExtra("DRAFT_VIDEOTIME", 0L);
			if (intent.getStringExtra("EDITITEM")!=null) {
				EDITITEM = intent.getStringExtra("EDITITEM");
			}

			if (!TextUtils.isEmpty(EDITITEM)) {
				JSONObject jitem  = JSONObject.parseObject(EDITITEM);
				if (!TextUtils.isEmpty(jitem.getString("themePos"))) {
					themeIndex=Integer.parseInt(jitem.getString("themePos"));
				}
				if (!TextUtils.isEmpty(jitem.getString("filterPos"))) {
					filterIndex=Integer.parseInt(jitem.getString("filterPos"));
				}
				if (!TextUtils.isEmpty(jitem.getString("Mark"))) {
					editMode=Integer.parseInt(jitem.getString("Mark"));
				}
				if (!TextUtils.isEmpty(jitem.getString("decoType"))) {
					decorateType=Integer.parseInt(jitem.getString("decoType"));
				}

				if (!TextUtils.isEmpty(jitem.getString("decoName"))) {
					decorateName=jitem.getString("decoName");
				}
				if (!TextUtils.isEmpty(jitem.getString("decoIndex"))) {
					decorateIndex=jitem.getString("decoIndex");
				}

				// The decoration is reapplied only when type, name and index are all present;
				// index and type are also copied into EffectInfo.
				if (decorateType != -1 && !TextUtils.isEmpty(decorateName) && !TextUtils.isEmpty(decorateIndex) ) {
					applyDecoration(decorateType,
							decorateIndex, decorateName);
					if (EffectInfo.current == null) {
						EffectInfo.current = new EffectInfo();
					}
					EffectInfo.current.setPreviewPath(decorateIndex);
					if (EffectInfo.current == null) {
						EffectInfo.current = new EffectInfo();
					}

					EffectInfo.current.setApplicability(decorateType);
				}
				if (!TextUtils.isEmpty(jitem.getString("musicUrl"))) {
					musicUrl=jitem.getString("musicUrl");
				}
				if (!TextUtils.isEmpty(jitem.getString("decorateUrl"))) {
					decorateUrl=jitem.getString("decorateUrl");
				}
				if (!TextUtils.isEmpty(jitem.getString("soundPos"))) {
					int soundPos=Integer.parseInt(jitem.getString("soundPos"));
					if (EffectInfo.current == null) {
						EffectInfo.current = new EffectInfo();
					}
					EffectInfo.current.setSortIndex(soundPos);
				}
				if (!TextUtils.isEmpty(jitem.getString("soundMark"))) {
					int soundMak=Integer.parseInt(jitem.getString("soundMark"));
					if (EffectInfo.current == null) {
						EffectInfo.current = new EffectInfo();
					}
					EffectInfo.current.setLayer(soundMak);
				}

			}
		}
		// Defaults to the current value, true, when the extra is absent.
		keepOriginalSound = intent.getBooleanExtra(
				"KEYVALUE", keepOriginalSound);
		if (cancelMode == 2) {
			silencerButton.setVisibility(View.GONE);
		} else {
			silencerButton.setVisibility(View.VISIBLE);
		}
		// Named crosswise: exitAnimation loads the enter resource and enterAnimation the reenter
		// one, matching how selectTab uses them.
		exitAnimation = AnimationUtils.loadAnimation(this,
				R.anim.voide_beautify_button_enter);
		enterAnimation = AnimationUtils.loadAnimation(this,
				R.anim.video_beautify_button_reenter);

		// 控制预览视图的高度
		int[] playAreaWH = VideoRecordUtil.getScreenSize(this);

		// The play area gets the same height as the video view so the snapshot covers the preview.
		ViewGroup.LayoutParams playAreaParams = playArea.getLayoutParams();
		playAreaParams.height = (playAreaWH[0] > playAreaWH[1] ? playAreaWH[1] : playAreaWH[0]);
		playArea.setLayoutParams(playAreaParams);

		if (EffectInfo.current == null) {
			EffectInfo.current = new EffectInfo();
		}
		// The screen's first dimension is stored in EffectInfo as position.
		EffectInfo.current.setPosition(
				playAreaWH[0]);

		BeautifyInitializer.getInstance();
		List<VideoInfo> localThemeList = BeautifyInitializer.parseEffectList(
				VideoEditActivity.this, "videoeffectsconfig.xml",
				"theme");
		
		// Locally configured themes are merged with ThemeResourceManager's list, and the adapter
		// shows the merged list.
		List<VideoInfo> mergeList = ThemeResourceManager.getInstance(VideoEditActivity.this).mergeThemeList(localThemeList);
		themeAdapter = new EditListAdapter(VideoEditActivity.this, mergeList);
		
		
		themeListView.bindAdapter(themeAdapter);
		// Puts restored draft music on the theme item at themeIndex, so themeIndex must be inside
		// the merged list.
		applyMusicToList();
		themeAdapter.setSelectedIndex(themeIndex);
		themeAdapter.notifyDataSetChanged();
		themeListView
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent, View view,
							int position, long id) {
						VideoInfo item = (VideoInfo) parent
								.getItemAtPosition(position);
						onThemeSelected(position, item);
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});
		// Download results can arrive any time until onDestroy clears this listener.
		ThemeResourceManager.getInstance(this).setListener(new ThemeResourceManager.ThemeCallback() {
			@Override
			public void onThemeReady(int resourceId, int result) {
				if(themeListView == null || null == themeAdapter) {
					return;
				}
				for(int i = 0; i < themeAdapter.getCount(); ++i) {
					VideoInfo item = themeAdapter.getItemAt(i);
					// Item titles are numeric ids. Result 0 marks the item status 3 and replays
					// the selection if the user still has it selected; any other result toasts and
					// marks it 1. Only the first match is handled.
					if(resourceId == Integer.parseInt(item.getTitle())) {
						if(result == 0) {
							item.setCommentCount(3);
							if(themeAdapter.getSelectedIndex() == i) {
								onThemeSelected(i, item);
							}
							themeAdapter.notifyDataSetChanged();
						}else {
							ToastUtil.showResource(VideoEditActivity.this, R.string.videoeffect_unzip_fail);
							item.setCommentCount(1);
							themeAdapter.notifyDataSetChanged();
						}
						return;
					}
				}
			}

			@Override
			public void onThemeError(int resourceId, int errCode) {
				if(null != themeAdapter) {
					// The error code is forwarded as the item's progress value for the adapter to
					// show.
					themeAdapter.updateProgress(resourceId, errCode);
				}
			}

			
		});
		
		
		BeautifyInitializer.getInstance();
		List<VideoInfo> localFilterList = BeautifyInitializer.parseEffectList(
				VideoEditActivity.this, "videoeffectsconfig.xml",
				"filter");
		filterAdapter = new EditListAdapter(this, localFilterList);
		
		
		filterListView.bindAdapter(filterAdapter);
		// Called again after the filter adapter exists; in filter mode it only copies musicUrl
		// into filterMusicUrl.
		applyMusicToList();
		filterAdapter.setSelectedIndex(filterIndex);
		filterAdapter.notifyDataSetChanged();
		filterListView
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View view,
							int position, long id) {
						VideoInfo filter = (VideoInfo) parent
								.getItemAtPosition(position);
						onFilterSelected(position, filter);
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});

		// Applies the tab from the draft's Mark, or the theme tab by default.
		selectTab(editMode);
	}

	private String filterResourceDir = null;
	private String draftJson;
	/**
	 * Static: these keep their values across activity instances and across calls of loadDraftUrls.
	 */
	private static String draftMusicUrlOld;
	private static String draftMusicUrlNew;
	private static String draftDecorateUrlOld;
	private static String draftDecorateUrlNew;
	private static String musicUrlToDelete;
	private static String decorateUrlToDelete;
	private String decorateUrl;
	/**
	 * Set by onFilterSelected and by the generate action, and passed to the encoder as the overlay
	 * image path.
	 */
	private String beautifyImagePath;

	@Override
	public void onClick(View v) {

		if (v.getId() == R.id.video_edit_preview_play) {// 播放预览
			// The play button restarts the preview with the current template or the default
			// fallback.
			int count = previewPlayCount;
			updatePreviewState(true);
			previewPlayCount++;
		} else if (v.getId() == R.id.video_theme_btn) {
			selectTab(EDIT_MODE_THEME);

		} else if (v.getId() == R.id.video_filter_btn) {
			selectTab(EDIT_MODE_FILTER);

		}
		// 装饰
		else if (v.getId() == R.id.video_decorate_btn) {
			// Request codes 11 and 10 must match the cases in onActivityResult.
			Intent intent = new Intent(this, DecorateLibraryActvity.class);
			startActivityForResult(intent, 11);

		}
		// 音乐
		else if (v.getId() == R.id.video_music_btn) {
			Intent intent = new Intent(this,
					BeautifySoundTrackActivity.class);
			startActivityForResult(intent, 10);
		} else if (v.getId() == R.id.video_edit_silencer) {

			// Mute only affects the audio player; handler case 1 reapplies it after resuming.
			isMuted = !isMuted;
			PlayAudioUtils.setMute(this, isMuted);
			if (isMuted) {
				silencerButton.setBackgroundResource(R.drawable.video_beautify_silencer_selected);
				showToast(getResources().getString(R.string.close_ori_voice));
			} else {
				silencerButton.setBackgroundResource(R.drawable.video_beautify_silencer_normal);
				showToast(getResources().getString(R.string.open_ori_voice));
			}

		}

	}

	/**
	 * Shows a centered short toast with the editor's custom layout instead of the standard one.
	 */
	private void showToast(String hint) {
		LayoutInflater inflater = getLayoutInflater();
		View layout = inflater.inflate(R.layout.video_edit_toast,
				(ViewGroup) findViewById(R.id.toast_layout));

		TextView text = (TextView) layout.findViewById(R.id.toast_text);
		text.setText(hint);

		Toast toast = new Toast(getApplicationContext());
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setView(layout);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.show();
	}

	@Override
	public void onBackPressed() {
		// The hardware back key cancels at once whatever cancelMode is, without a dialog and
		// without clearing EffectInfo.current.
		setResult(RESULT_CANCELED);
		finish();
	}

	@Override
	protected void onDestroy() {
		// Cleared before teardown so later download results no longer reach this activity's
		// adapter. Only pending messages 1 and 2 are removed.
		ThemeResourceManager.getInstance(this).setListener(null);
		super.onDestroy();

		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		if(null != dataLoadingDialog && dataLoadingDialog.isShowing() ){
			dataLoadingDialog.dismiss();
		}

		if (handler != null) {
			handler.removeMessages(1);
			handler.removeMessages(2);
		}
		
		
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Releases the audio player, blocks handler progress and completion through isPaused,
		// closes the progress dialog and stops the preview; onResume reverses this.
		PlayAudioUtils.destroyAudioInstance(this);
		isPaused = true;
		if (progressDialog != null
				&& progressDialog.isShowing()) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		
		updatePreviewState(false);
		
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Pauses the app-wide music player, then rebuilds the preview source through handler
		// message 1 after 10 ms.
		CommonUtil.pauseMusicPlayer();
		isPaused = false;

		handler.sendEmptyMessageDelayed(1, 10);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Builds a new two-button dialog on each call; exitDialog keeps the latest one.
	 */
	private void showExitDialog(int messageId) {
		final MessageDialog dialog = new MessageDialog(this);
		dialog.hideTopLine();
		dialog.setContentText(messageId);
		// The negative button, labeled with video_preview_ok, confirms leaving: it stops the
		// preview, clears EffectInfo.current and cancels.
		dialog.setNegativeButton(getResources().getString(
				R.string.video_preview_ok), new OnClickListener() {
			@Override
			public void onClick(View v) {
				VideoEditActivity.this.updatePreviewState(false);
				setResult(RESULT_CANCELED);
				EffectInfo.current = null;
				dialog.dismiss();
				finish();
			}
		});
		dialog.setPositiveButton(getResources().getString(
				R.string.hundred_cancel), new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		exitDialog = dialog;
		exitDialog.setCanceledOnTouchOutside(true);
		exitDialog.show();
	}


	@Override
	public void onStatusChanged(int status) {
		// Each listener callback only posts to the handler, so UI changes happen on the main
		// thread whatever thread reports them.
		Log.d("VideoEditActivity", "status=============" + status);
		Message m = handler.obtainMessage(6, status, 0);
		handler.sendMessage(m);
	}

	@Override
	public void onVideoGeneratingOver() {
		Message m = handler.obtainMessage(5, 0, 0);
		handler.sendMessage(m);
	}

	@Override
	public void onVideoPercentChanged(int percent) {
		Message m = handler.obtainMessage(4, percent, 0);
		handler.sendMessage(m);
	}

	private boolean	isApplyingMusic = false;
	/**
	 * Sound track used by onFilterSelected; set from the music picker or a draft while in filter
	 * mode.
	 */
	private String filterMusicUrl = null;
	
	
	/**
	 * Marks the music button when a URL exists and hands musicUrl to the active mode: the theme
	 * item at themeIndex gets it as desc, a filter gets it as filterMusicUrl.
	 */
	private void applyMusicToList() {
		
		if(!TextUtils.isEmpty(musicUrl)) {
			musicButton.setBackgroundDrawable(getResources()
					.getDrawable(R.drawable.video_edit_music_pressed));
		}
		isApplyingMusic = true;
		if(!isApplyingMusic) {
			return;
		}
			switch (editMode) {
			case EDIT_MODE_THEME:
				int index = themeIndex;
				VideoInfo videoItem = themeAdapter.getItemAt(index);
				videoItem.setDesc(musicUrl);
				break;

			case EDIT_MODE_FILTER:
				filterMusicUrl = musicUrl;
				break;
			}
		isApplyingMusic = false;
	}
	
	/**
	 * Created lazily once and reused; handler status 1 or onDestroy dismisses it.
	 */
	private void showLoadingDialog() {
		if (null == dataLoadingDialog) {
			dataLoadingDialog = this.getLoadingDialog();
			dataLoadingDialog.setMessage(R.string.loading_data);
			dataLoadingDialog.setCancelable(false);
		}
		if (!dataLoadingDialog.isShowing()) {
			dataLoadingDialog.show();
		}
	}

	/**
	 * Status 0 or 3 resolves the template folder, checks its files and starts the preview. Any
	 * other status starts a download, and onThemeReady later calls back here when the item is
	 * still selected.
	 */
	protected final void onThemeSelected(int position, final VideoInfo filter) {
		themeAdapter.setSelectedIndex(position);
		themeAdapter.notifyDataSetChanged();
		themeIndex = position;
		// The author string is stored as themeName and saved in the draft JSON.
		themeName = filter.getAuthor();
		if (filter.getCommentCount() == 0 || filter.getCommentCount() == 3) {

			String resourceDir;
			TemplateUtil.TemplateFiles files = new TemplateUtil.TemplateFiles();

			if (themeAdapter != null && position >= 0
					&& themeAdapter.getCount() > position) {
				VideoInfo videoItem = themeAdapter.getItemAt(position);

				if (videoItem.getCommentCount() == 0) {
					resourceDir = CachePaths.getThemeDir() + videoItem.getTitle()
							+ "/materials/";
				} else {
					String singer = videoItem.getSinger();
					if (singer.endsWith(".zip") && singer.length() > 4) {
						singer = singer.substring(0, singer.length() - 4);
					}
					resourceDir = CachePaths.getThemeDir() + videoItem.getTitle()
							+ "/" + singer + "/";
				}
			} else {
				resourceDir = "";
			}

			themeResourceDir = resourceDir;

			TemplateUtil.classifyFiles(
					VideoEditActivity.this.themeResourceDir,
					files,
					filter.getTag(),
					filter.getCoverUrl(),
					null,
					filter.getLabels(),
					filter.getActors());

			ArrayList<String> picPath = files.getImagePaths();
			ArrayList<String> wavPath = files.getAudioPaths();

			// 获取音频路径
			soundTrackPath = files.getAudioPath();
			// 获取LayoutPath
			previewPath = files.getConfigXmlPath();

			// Music chosen for this theme, kept in desc, wins when its file exists; otherwise the
			// template's own audio is used.
			soundTrackPath = filter.getDesc();
			if (TextUtils.isEmpty(soundTrackPath)
					|| !new File(soundTrackPath).exists()) {
				soundTrackPath = files.getAudioPath();
			}

			if ((!TextUtils.isEmpty(filter.getTag()) && TextUtils
					.isEmpty(previewPath))
					|| (!TextUtils.isEmpty(filter.getCoverUrl()) && TextUtils
							.isEmpty(soundTrackPath))
					|| (filter.getLabels() != null
							&& filter.getLabels().size() > 0 && (picPath == null || filter
							.getLabels().size() != picPath.size()))
					|| (filter.getActors() != null
							&& filter.getActors().size() > 0 && (wavPath == null || filter
							.getActors().size() != wavPath.size()))) {
				if (filter.getCommentCount() == 0) {
					BeautifyInitializer.getInstance().saveInitResult(0, null);
				}
				ToastUtil.showResource(VideoEditActivity.this,
						R.string.template_file_loss);
			} else {
				
				showLoadingDialog();
				PlayAudioUtils.addSoundTrack(this, soundTrackPath);
				videoView.setXmlPath(previewPath);
				videoView.setMaterialDir(themeResourceDir);
				updatePreviewState(true);
			}

		} else {
			// Requests the archive by numeric id, play count and archive name, then marks the item
			// 2 until onThemeReady sets 3 or 1.
			ThemeResourceManager.getInstance(this).requestDownload(Integer.parseInt(filter.getTitle()), filter.getPlayCount(), filter.getSinger());
			filter.setCommentCount(2);
			themeAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Key names match the extras read in initData and onTitleClick.
	 */
	public static String draftTimeKey = "DRAFT_VIDEOTIME";
	public static long draftTime;
	public static String draftDescriptionKey = "DRAFT_VIDEODES";
	public static String draftDescription;

	/**
	 * Compares the music and decoration paths of an old and a new draft JSON and deletes the old
	 * files when they differ. Example: old "a.mp3" and new "b.mp3" delete a.mp3. The static fields
	 * keep earlier values, so a key missing now reuses a previous call's path.
	 */
	public static void loadDraftUrls(String oldJson, String newJson) {
		if (!TextUtils.isEmpty(oldJson)) {
			JSONObject jsonObject = JSONObject.parseObject(oldJson);
			if (!TextUtils.isEmpty(jsonObject.getString("musicUrl")))
				draftMusicUrlOld = jsonObject.getString("musicUrl");

			if (!TextUtils.isEmpty(jsonObject.getString("decorateUrl")))
				draftDecorateUrlOld = jsonObject.getString("decorateUrl");
		}

		if (!TextUtils.isEmpty(newJson)) {
			JSONObject jsonObject = JSONObject.parseObject(newJson);
			if (!TextUtils.isEmpty(jsonObject.getString("musicUrl")))
				draftMusicUrlNew = jsonObject.getString("musicUrl");

			if (!TextUtils.isEmpty(jsonObject.getString("decorateUrl")))
				draftDecorateUrlNew = jsonObject.getString("decorateUrl");
		}

		if (!TextUtils.isEmpty(draftMusicUrlOld)
				&& !TextUtils.isEmpty(draftMusicUrlNew)
				&& !draftMusicUrlOld.equals(draftMusicUrlNew)) {
			File file = new File(draftMusicUrlOld);
			try {
				if (file.isFile() && file.exists())
					file.delete();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if (!TextUtils.isEmpty(draftDecorateUrlOld)
				&& !TextUtils.isEmpty(draftDecorateUrlNew)
				&& !draftDecorateUrlOld.equals(draftDecorateUrlNew)) {
			File file = new File(draftDecorateUrlOld);
			FileUtil.deleteDirectory(file);
		}
	}

	// 删除草稿箱内的文件
	public static void deleteDraftFiles(String jsonString) {
		// Deletes the music file and the decoration folder named in a draft JSON; an empty string
		// or missing keys delete nothing.
		if (!TextUtils.isEmpty(jsonString)) {
			JSONObject jsonObject = JSONObject.parseObject(jsonString);

			if (!TextUtils.isEmpty(jsonObject.getString("musicUrl"))) {
				musicUrlToDelete = jsonObject.getString("musicUrl");

				if (!TextUtils.isEmpty(musicUrlToDelete)) {
					File file = new File(musicUrlToDelete);

					try {
						if (file.isFile() && file.exists())
							file.delete();
					} catch (Exception exception) {
						exception.printStackTrace();
					}
				}
			}

			if (!TextUtils.isEmpty(jsonObject.getString("decorateUrl"))) {
				decorateUrlToDelete = jsonObject.getString("decorateUrl");

				if (!TextUtils.isEmpty(decorateUrlToDelete)) {
					FileUtil.deleteDirectory(new File(decorateUrlToDelete));
				}
			}
		}
	}

}
