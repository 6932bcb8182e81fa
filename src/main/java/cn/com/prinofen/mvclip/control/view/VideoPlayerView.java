package cn.com.prinofen.mvclip.control.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.prinofen.mvclip.R;
import cn.com.prinofen.mvclip.common.AppContext;
import cn.com.prinofen.mvclip.protocol.models.Video;

import com.renrelor.model.Resource;

import java.io.File;

/**
 * List and detail video player. The thumbnail covers the video surface until the downloaded file
 * plays. logic.PlaybackController drives it through {@link #getController()}: it downloads the
 * video's Resource, reports progress, and hands over when the file is complete. A tap plays or
 * stops the video.
 */
public class VideoPlayerView extends FrameLayout implements TextureView.SurfaceTextureListener,
		MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
		View.OnClickListener {

	public interface OnVideoCompletionListener {
		void onCompleted(VideoPlayerView view);
	}

	/**
	 * Tags a player with the hash of the list fragment that handed it out.
	 */
	public static class PlayerState {
		private int ownerHash;

		public int getOwnerHash() {
			return ownerHash;
		}

		public void setOwnerHash(int ownerHash) {
			this.ownerHash = ownerHash;
		}
	}

	/**
	 * The handle logic.PlaybackController uses. The token is the id of the download task last
	 * started for this player; callbacks for other tasks are ignored.
	 */
	public final class PlaybackController extends PlayerState {
		private int token;

		public Resource getResource() {
			return video == null ? null : video.getUrlVideoRes();
		}

		public Video getVideo() {
			return video;
		}

		public int getPosition() {
			return position;
		}

		public boolean isVideoEnabled() {
			return getResource() != null;
		}

		public boolean isVideoPlaying() {
			return player != null;
		}

		public void resetPlayer() {
			releaseMediaPlayer();
			resetView();
		}

		/**
		 * Hides the loading text; the thumbnail comes back unless the video is playing.
		 */
		public void resetView() {
			progressText.setVisibility(View.GONE);
			if (player == null) {
				thumbImage.setVisibility(View.VISIBLE);
			}
		}

		/**
		 * Plays the resource when it is this player's video, its file is complete and it is not
		 * playing already.
		 */
		public void resumeIfReady(Resource resource) {
			if (player == null && resource != null && resource.equals(getResource())) {
				startMediaPlayer(resource);
			}
		}

		public int getToken() {
			return token;
		}

		public void setToken(int token) {
			this.token = token;
		}

		public void showLoading() {
			progressText.setText("0%");
			progressText.setVisibility(View.VISIBLE);
		}

		public void showRetry(int taskId) {
			if (taskId != token) {
				return;
			}
			progressText.setText(R.string.download_fail);
			progressText.setVisibility(View.VISIBLE);
		}

		public void finishLoading(int taskId) {
			if (taskId != token) {
				return;
			}
			progressText.setVisibility(View.GONE);
			if (player == null) {
				startMediaPlayer(getResource());
			}
		}

		public void updateProgress(long total, long received) {
			if (total > 0) {
				progressText.setText((int) (received * 100 / total) + "%");
			}
		}
	}

	private TextureView textureView;
	private ImageView thumbImage;
	private TextView infoText;
	private TextView progressText;
	private Surface surface;
	private MediaPlayer player;
	private Video video;
	private int position;
	private OnVideoCompletionListener completionListener;
	private final PlaybackController controller = new PlaybackController();

	public VideoPlayerView(Context context) {
		this(context, null);
	}

	public VideoPlayerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(Color.BLACK);
		textureView = new TextureView(context);
		textureView.setSurfaceTextureListener(this);
		addView(textureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		thumbImage = new ImageView(context);
		thumbImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
		addView(thumbImage, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		infoText = new TextView(context);
		infoText.setTextColor(Color.WHITE);
		infoText.setShadowLayer(2, 1, 1, Color.BLACK);
		int padding = (int) (8 * getResources().getDisplayMetrics().density);
		infoText.setPadding(padding, padding, padding, padding);
		addView(infoText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.LEFT | Gravity.BOTTOM));
		progressText = new TextView(context);
		progressText.setTextColor(Color.WHITE);
		progressText.setBackgroundColor(0x80000000);
		progressText.setPadding(padding, padding, padding, padding);
		progressText.setVisibility(View.GONE);
		addView(progressText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.CENTER));
		setOnClickListener(this);
	}

	/**
	 * Binding a new video stops the one playing here, since the view may be a recycled row.
	 */
	public void setVideo(Video video) {
		if (this.video != video) {
			releaseMediaPlayer();
			controller.resetView();
			controller.setToken(0);
		}
		this.video = video;
	}

	public void setInfoText(CharSequence text) {
		infoText.setText(text);
	}

	public ImageView getThumbImage() {
		return thumbImage;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public PlaybackController getController() {
		return controller;
	}

	public void setCompletionListener(OnVideoCompletionListener listener) {
		completionListener = listener;
	}

	@Override
	public void onClick(View v) {
		cn.com.prinofen.mvclip.logic.PlaybackController manager = AppContext.getInstance()
				.getAccountManager().getPlaybackController();
		if (controller.isVideoPlaying()) {
			manager.stopPlayer();
			// The manager only resets the player it started; a player started elsewhere stops here.
			controller.resetPlayer();
		} else {
			manager.playNow(controller);
		}
	}

	private void startMediaPlayer(Resource resource) {
		File file = AppContext.getInstance().getResourceManager().getFile(resource);
		if (file == null || !file.exists()) {
			return;
		}
		releaseMediaPlayer();
		player = new MediaPlayer();
		try {
			player.setDataSource(file.getAbsolutePath());
			if (surface != null) {
				player.setSurface(surface);
			}
			player.setOnPreparedListener(this);
			player.setOnCompletionListener(this);
			player.setOnErrorListener(this);
			player.prepareAsync();
		} catch (Exception e) {
			e.printStackTrace();
			controller.resetPlayer();
		}
	}

	private void releaseMediaPlayer() {
		if (player != null) {
			player.release();
			player = null;
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		if (mp != player) {
			return;
		}
		mp.start();
		thumbImage.setVisibility(View.GONE);
		progressText.setVisibility(View.GONE);
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		controller.resetPlayer();
		// Counted here; the listeners refresh the play count shown beside the video.
		Resource resource = controller.getResource();
		if (resource != null) {
			resource.setPlayCount(resource.getPlayCount() + 1);
		}
		if (completionListener != null) {
			completionListener.onCompleted(this);
		}
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		controller.resetPlayer();
		return true;
	}

	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
		surface = new Surface(texture);
		if (player != null) {
			player.setSurface(surface);
		}
	}

	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
	}

	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
		// The view left the window, so nothing can show the video any more.
		controller.resetPlayer();
		if (surface != null) {
			surface.release();
			surface = null;
		}
		return true;
	}

	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture texture) {
	}
}
