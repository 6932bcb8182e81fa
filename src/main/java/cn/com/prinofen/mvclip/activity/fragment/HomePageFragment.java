/*
 * Shows the home screen: three buttons each record a tracking event and launch an activity, and
 * the layout background is filled from a downloaded image. onCreateView registers the fragment
 * with the AppStateHandler and picks an image size level from the screen. onViewCreated asks the
 * handler for the background and meanwhile shows the stored file or the bundled default. The
 * answer comes back in onStatusChanged, which starts a download; its completion saves the image id
 * and posts message 1 to backgroundHandler, which applies the file. The observer added in
 * onCreateView is removed in onDestroy.
 */
package cn.com.prinofen.mvclip.activity.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.prinofen.mvclip.R;
import cn.com.prinofen.mvclip.activity.ImageAlbumActivity;
import cn.com.prinofen.mvclip.activity.VideoAlbumActivity;
import cn.com.prinofen.mvclip.activity.VideoRecordActivity;
import cn.com.prinofen.mvclip.common.AppContext;
import cn.com.prinofen.mvclip.common.ObserverRegistry;
import cn.com.prinofen.mvclip.logic.AppStateHandler;
import cn.com.prinofen.mvclip.protocol.models.ImageModel;
import cn.com.prinofen.mvclip.util.MediaUtils;

import java.io.File;

public final class HomePageFragment extends BaseFragment implements View.OnClickListener {
	/**
	 * Holds 0, 1 or 2, set in onCreateView, and selects the small, middle or big picture URL in
	 * onStatusChanged.
	 */
	private int imageSizeLevel;
	private AppStateHandler appStateHandler;
	private TextView beautifyButton, albumButton, recordButton;
	
	private RelativeLayout backgroundLayout;
	private String imageUrl;
	private String backgroundFileName;
	/**
	 * Image directory taken from AppContext in onCreateView. Both the startup background and the
	 * download target are background.jpg inside it.
	 */
	private static String backgroundDir;
	
	@SuppressLint("HandlerLeak")
	Handler backgroundHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				Drawable drawable = Drawable.createFromPath(backgroundPath);
				if (drawable != null) {
					backgroundLayout.setBackgroundDrawable(drawable);
				} else {
					backgroundLayout.setBackgroundResource(R.drawable.main_bg);
				}
				break;
			}
		}
	};
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.video_beautify_btn:
			trackEvent(500100024);
			MediaUtils.launchActivity(baseActivity, VideoAlbumActivity.class, null);
			break;
		case R.id.video_album_btn:
			trackEvent(500100025);
			MediaUtils.launchActivity(baseActivity, ImageAlbumActivity.class, null);
			break;
		case R.id.video_record_btn:
			trackEvent(500100001);
			MediaUtils.launchActivity(baseActivity, VideoRecordActivity.class, null);
			break;
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Registration has to happen before onViewCreated, because that method sends the
		// background request whose answer arrives through this observer.
		appStateHandler = AppContext.getInstance().getAccountManager().getAppStateHandler();
		appStateHandler.addObserver(this);
		View view = inflater.inflate(R.layout.fragment_home_page, null);
		
		backgroundDir = AppContext.getInstance().getImgDir();
		
		Display display = ((WindowManager)getActivity().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		int width = size.x;
		int height = size.y;
		
		// Pick the background image size from a quarter of the screen diagonal
		int diagonalSize = (int)Math.sqrt(width*width+height*height)/4;  
		// The cast to int comes before the division, so both are integer steps. For 1080x1920 the
		// root is about 2202.9, cast to 2202, and dividing by 4 gives 550, so level 2. 720x1280
		// gives 367 (level 1) and 480x800 gives 233 (level 0).
		if(diagonalSize<300){
			imageSizeLevel = 0;
		}else{
			if(diagonalSize>=300&&diagonalSize<550){
				imageSizeLevel = 1;
			}else{
				imageSizeLevel = 2;
			}
		}
		
		return view;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		appStateHandler.removeObserver(this);
		
	}
	
	@Override
	public void onPause() {
		super.onPause();
		Log.d("test", "pause....");
	}
	
	@Override
	public void onResume() {
		super.onResume();
		Log.d("test", "resume....");
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		beautifyButton = (TextView) view.findViewById(R.id.video_beautify_btn);
		albumButton = (TextView) view.findViewById(R.id.video_album_btn);
		recordButton = (TextView) view.findViewById(R.id.video_record_btn);
		backgroundLayout = (RelativeLayout) view.findViewById(R.id.fragment_home_page_background);
		
		// The answer arrives through onStatusChanged with component == 14.
		appStateHandler.requestBackgroundImage();
		
		// A stored id of 0 means no background has been saved yet, so the bundled main_bg is used.
		// Otherwise the earlier download at backgroundDir/background.jpg is tried, falling back to
		// main_bg when it can't be decoded.
		int backgroundResId = MediaUtils.getBackgroundImageId(getActivity());
		if(backgroundResId==0)
		{
			MediaUtils.saveBackgroundViewId(getActivity(), backgroundLayout.getId());
			backgroundLayout.setBackgroundResource(R.drawable.main_bg);
		}
		else
		{
			String backgroundPath = backgroundDir + "/" + "background.jpg";
			Drawable backgroundDrawable = null;
			if (!TextUtils.isEmpty(backgroundPath)) {
				backgroundDrawable = Drawable.createFromPath(backgroundPath);
			}
			if (backgroundDrawable != null) {
				backgroundLayout.setBackgroundDrawable(backgroundDrawable);
			} else {
				backgroundLayout.setBackgroundResource(R.drawable.main_bg);
			}
		}
		
		beautifyButton.setOnClickListener(this);
		albumButton.setOnClickListener(this);
		recordButton.setOnClickListener(this);

		
	}
	String backgroundPath;
	@Override
	public void onStatusChanged(ObserverRegistry registry, int command, byte component, byte status, Object extra) {
		super.onStatusChanged(registry, command, component, status, extra);
		if(registry instanceof AppStateHandler){
			// Only component 14 is handled. When status is 2 the payload is an ImageModel; when status is 3
			// the failure is only logged.
			if(component == 14){
				if (status == 2) {
					
					// The cast assumes the status-2 payload is an ImageModel; any other type
					// throws ClassCastException.
					final ImageModel image = (ImageModel) extra;
					
					// Download image unless the same one is already stored. 
					String parentDir = backgroundDir;
					backgroundFileName = "background.jpg";
					File imageFile = new File(parentDir+"/"+backgroundFileName);
					// The download is skipped only when the stored id matches and the file is also
					// present. A matching id with a deleted file downloads again.
					if (image.getId()==MediaUtils.getBackgroundImageId(getActivity())&&imageFile.exists()){
						Log.e("lzy", "no download image");
					} else {
						
						// If the URL for the chosen size is empty, the download is skipped, yet
						// the "download image" log below still runs.
						if (imageSizeLevel==0){
							imageUrl = image.getPicture_small();
						}else if (imageSizeLevel == 1){
							imageUrl = image.getPicture_middle();
						}else if (imageSizeLevel == 2){
							imageUrl = image.getPicture_big();
						}
						
						if (!TextUtils.isEmpty(imageUrl)) {
							// The target is backgroundDir/background.jpg, the same path
							// onViewCreated reads at the next start.
							AppContext.getInstance().getDownloader().download(imageUrl, parentDir, backgroundFileName, new com.renrelor.signing.DownloadContext() {

								private void onDownloadSuccessed(final String path) {
									// The id is saved only after a completed download, so a failed
									// download keeps the old id and a later answer with a new id
									// downloads again. backgroundPath must be set before the
									// message is sent because handleMessage reads it.
									MediaUtils.saveBackgroundImageId(getActivity(), image.getId());
									backgroundPath = path;
									backgroundHandler.sendEmptyMessage(1);
								}

								@Override
								public void onError(int id, com.renrelor.error.ApiException e) {
								}

								// Only this callback calls the success path. The other two
								// callbacks are empty, so an error leaves the background
								// unchanged.
								@Override
								public void onComplete(int id, File file) {
									onDownloadSuccessed(file.getAbsolutePath());
									
								}

								@Override
								public void onProgress(int id, Object status) {
									
								}
							});
						}
						
						Log.e("lzy", "download image");
					}
					
				} else if (status == 3) {
					Log.e("lzy", "download image fail");
				}
				
			}
		}
	}
}
