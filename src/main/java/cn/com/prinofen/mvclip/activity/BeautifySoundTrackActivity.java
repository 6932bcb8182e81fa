/*
 * Lets the user pick a background soundtrack from either a downloaded-soundtrack history list or
 * the device music library, preview it through the bound LocalMusicService, and set a start point
 * with the seek bar. When the user finishes, a worker thread calls VideoConvert.cutAudioFile with
 * that start in milliseconds and 10000. The new cache path is returned in the "soundtrack_url"
 * result extra; the handler sends that result once the thread posts message 3. Tab, row and audio
 * path are shared through the static EffectInfo.current: they are written while choosing and read
 * back in initEvents to restore the last choice. Playback position and duration arrive as
 * broadcasts handled by PlaybackReceiver, and download and unpack events for history rows arrive
 * through ProgressListenerAdapter.
 */
package cn.com.prinofen.mvclip.activity;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.com.prinofen.mvclip.R;
import cn.com.prinofen.mvclip.adapter.LocalMusicAdapter;
import cn.com.prinofen.mvclip.adapter.MusicLibraryAdapter;
import cn.com.prinofen.mvclip.activity_model.LocalMusicLoader;
import cn.com.prinofen.mvclip.activity_model.LocalMusicLoader.LocalMusic;
import cn.com.prinofen.mvclip.beautify.BeautifyInitializer;
import cn.com.prinofen.mvclip.beautify.CachePaths;
import cn.com.prinofen.mvclip.beautify.EffectInfo;
import cn.com.prinofen.mvclip.common.AppContext;
import cn.com.prinofen.mvclip.control.ToastUtil;
import cn.com.prinofen.mvclip.control.VideoProgressDialog;
import cn.com.prinofen.mvclip.control.view.CommonTitleView;
import cn.com.prinofen.mvclip.control.view.CommonTitleView.TitleClickListener;
import cn.com.prinofen.mvclip.services.LocalMusicService;
import cn.com.prinofen.mvclip.services.LocalMusicService.LocalBinder;
import cn.com.prinofen.mvclip.util.MaterialManager;
import cn.com.prinofen.mvclip.util.MaterialManager.MaterialListener;
import cn.com.prinofen.mvclip.util.TimeFormatter;

import com.renrelor.video.jniinterface.VideoConvert;

import java.io.File;
import java.util.List;

/**
 * Beautify Select Background Music
 */
public class BeautifySoundTrackActivity extends BaseActivity implements
        OnClickListener, TitleClickListener {

	/**
	 * Used only as the log tag in the lifecycle methods.
	 */
	private final String TAG = "LocalMusicShowActivity";

	private CommonTitleView titleView;
	private TextView libraryTab;// Local Gallery
    private TextView historyTab;// Select
    private View libraryUnderline;
    private View historyUnderline;
    private ListView libraryListView;  
    private ListView historyListView;  
    /**
     * Its progress is in seconds, because PlaybackReceiver sets its max to the duration in
     * milliseconds divided by 1000.
     */
    SeekBar progressBar;
    TextView progressTimeText;
    /**
     * Shows the loaded track's duration; the text "00:00" is read across the class as the sign
     * that nothing is loaded.
     */
    TextView bottomTimeText;
    ImageButton playButton;

    private PlaybackReceiver playbackReceiver;
    
    MusicLibraryAdapter libraryAdapter; 
    LocalMusicAdapter historyAdapter; 	
    private TextView emptyLibraryText; 
    private TextView emptyHistoryText; 
    
    /**
     * Also saved as the EffectInfo layer on finish, so initEvents can reopen on the same tab.
     */
    private int tabMode = 0; // 0-history, 1-library    
    /**
     * duration is in milliseconds as broadcast; seekPosition is in seconds, taken from the seek
     * bar and multiplied by 1000 when the cut starts.
     */
    private int duration, seekPosition;  
	/**
	 * libraryIndex -1 means no library row is chosen, and history row 0 is the "none" row;
	 * bufferProgress is the secondary progress shown when a track starts.
	 */
	int libraryIndex = -1, historyIndex = 0, bufferProgress = 10000; // progressBar bufferProgress
	boolean isPlaying = false, isReady = true, isHistoryMode = true, noneSelected = false,
			isResumed = false;
	private VideoProgressDialog progressDialog; 
	List<LocalMusic> localMusicList; 
	List<LocalMusic> historyMusicList;
	/**
	 * Both player fields point to the same binder once onServiceConnected runs and stay null
	 * before that.
	 */
	LocalBinder libraryPlayer;
	LocalBinder historyPlayer;

	@Override
	protected void initViews() {
		// initData looks up every view in this layout, so it can only work after this has run.
		setContentView(R.layout.video_beautify_local_music_activity);
	}

	@Override
	public void onTitleClick(int viewId) {
		switch (viewId) {
		case 0: // back
			setResult(RESULT_CANCELED, null); 
			// Back clears the stored path, layer and sort index; initEvents reads -1 as "keep the
			// default", so the next visit opens on history row 0.
			EffectInfo.current = EffectInfo.current == null ? new EffectInfo(): EffectInfo.current;
			EffectInfo.current.setAudioPath(null);
			EffectInfo.current = EffectInfo.current == null ? new EffectInfo(): EffectInfo.current;
			EffectInfo.current.setLayer(-1);
			EffectInfo.current = EffectInfo.current == null ? new EffectInfo(): EffectInfo.current;
			EffectInfo.current.setSortIndex(-1);
			
			try {
				this.finish();
				System.gc();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 1:
			// A loaded track, shown as a bottom time other than "00:00", overrides an earlier
			// "none" choice, so the cut branch below is taken.
			if (!bottomTimeText.getText().equals("00:00"))
				noneSelected = false;

			// Finishes with no soundtrack when nothing is loaded and either the first history row,
			// which the list treats as "none", or the none flag is chosen, or when the library tab
			// is open with no library row chosen.
			if ((noneSelected && bottomTimeText.getText().equals("00:00")) // History
					|| (!isHistoryMode && libraryIndex == -1) // Library
					|| (historyIndex == 0 && bottomTimeText.getText().equals("00:00"))// None
																						// music
			) {

				// The path is cleared first, so the extra below carries the cleared path and the
				// caller gets RESULT_OK with no soundtrack.
				EffectInfo.current = EffectInfo.current == null ? new EffectInfo(): EffectInfo.current;
				EffectInfo.current.setAudioPath(null);
				EffectInfo.current = EffectInfo.current == null ? new EffectInfo(): EffectInfo.current;
				EffectInfo.current.setLayer(-1);
				EffectInfo.current = EffectInfo.current == null ? new EffectInfo(): EffectInfo.current;
				EffectInfo.current.setSortIndex(-1);
				
				Intent intent = new Intent(); // 实例化意图
				EffectInfo.current = EffectInfo.current == null ? new EffectInfo(): EffectInfo.current;
				intent.putExtra("soundtrack_url",EffectInfo.current.getAudioPath()); // 这里Intent传值
				setResult(RESULT_OK, intent); 

				try {
					this.finish();
					System.gc();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				// initData has already created the dialog, so this create call only runs if that
				// one is missing.
				if (progressDialog == null)
					progressDialog = VideoProgressDialog.create(this, false);
				progressDialog.setCanceledOnTouchOutside(false);
				progressDialog.show();

				EffectInfo.current = EffectInfo.current == null ? new EffectInfo(): EffectInfo.current;
				// Records the tab the cut comes from; the row was already saved as the sort index
				// when it was clicked.
				EffectInfo.current.setLayer(tabMode);
				
				// The cut runs off the UI thread and reaches the views only through handler
				// messages 4 and 3.
				new Thread(new Runnable() { // cut & save audio
					String soundPath; 

					@Override
					public void run() {					

						handler.sendEmptyMessage(4); 

						// The row comes from the current tab. On the library tab libraryIndex is
						// not -1 here, because that case took the branch above.
						if (isHistoryMode) {
							soundPath = historyMusicList.get(historyIndex)
									.getPath();
						} else {
							soundPath = localMusicList.get(libraryIndex)
									.getPath();
						}

						// A null path still sends message 3, which finishes with whatever path
						// EffectInfo holds at that point.
						if (soundPath == null) {
							handler.sendEmptyMessage(3);
						} else {
							File file = new File(CachePaths.getAudioCacheDir());
							if (!file.exists()) {
								file.mkdirs();
							}
							String filename = CachePaths.getAudioCacheDir()
									+ System.currentTimeMillis() + ".m4a";
							// The seek bar counts in seconds, so a thumb at 25 gives a start of
							// 25000 ms.
							int start = seekPosition * 1000; // milliseconds
							VideoConvert.getInstance(BeautifySoundTrackActivity.this)
									.cutAudioFile(soundPath, filename,
											start, 10000);
						
							// The path is stored before message 3 is sent, because the handler
							// reads it from EffectInfo to build the result.
							EffectInfo.current = EffectInfo.current == null ? new EffectInfo(): EffectInfo.current;
							EffectInfo.current.setAudioPath(filename);
							
							handler.sendEmptyMessage(3);								
						}
					}
				}).start();
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void initData() {
		titleView = (CommonTitleView) findViewById(R.id.common_title_view); 
		libraryTab = (TextView) findViewById(R.id.local_library);
		historyTab = (TextView) findViewById(R.id.music_history);
		libraryUnderline = findViewById(R.id.local_library_underlined);
		historyUnderline = findViewById(R.id.music_history_underlined);
		progressBar = (SeekBar) findViewById(R.id.local_music_playpro); 
		progressTimeText = (TextView) findViewById(R.id.local_music_playpro_time); 
		bottomTimeText = (TextView) findViewById(R.id.local_music_play_time_bottom); 
		playButton = (ImageButton) findViewById(R.id.local_music_play); 
		libraryListView = (ListView) findViewById(R.id.local_music_list);
		historyListView = (ListView) findViewById(R.id.local_music_hostory_list); 
		emptyLibraryText = (TextView) findViewById(R.id.video_beautify_no_music);
		emptyHistoryText = (TextView) findViewById(R.id.video_beautify_no_history_music);

		titleView.setTitle(R.string.video_beautify_sounds_title_name);
		titleView.setRightTextResource(R.string.hundred_modify_project_finish);
		titleView.setRightTextColor(R.color.main_orange_color);

		Intent bindIntent = new Intent(BeautifySoundTrackActivity.this,
				LocalMusicService.class);
		// Binding is asynchronous, so the player fields stay null until onServiceConnected fires.
		bindService(bindIntent, serviceConnection, BIND_AUTO_CREATE);

		playButton.setOnClickListener(this);
		titleView.setClickListener(this);
		historyTab.setOnClickListener(this);
		libraryTab.setOnClickListener(this);

		libraryListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {

						// A library click starts playback at once. getDuration must hold an
						// integer string, or Integer.parseInt throws.
						libraryAdapter.setSelectedPosition(position);
						libraryPlayer.play(localMusicList.get(position));
						bottomTimeText.setText(TimeFormatter.formatTime(
								Integer.parseInt(localMusicList.get(position)
										.getDuration()), "00:00"));
						playButton.setImageResource(R.drawable.video_beautify_local_music_stop_music_selector);
						progressBar.setProgress(0);
						progressBar.setSecondaryProgress(bufferProgress); 
						progressTimeText.setText(TimeFormatter.formatTime(0,"00:00"));
						
						// A new row resets seekPosition, so the cut starts from 0 until the user
						// drags the bar again.
						libraryIndex = position;
						seekPosition = 0;
						EffectInfo.current = EffectInfo.current == null ? new EffectInfo(): EffectInfo.current;
						EffectInfo.current.setSortIndex(libraryIndex);
						
						isPlaying = true;
						libraryAdapter.notifyDataSetChanged();
					}
				});

		historyListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {

						historyIndex = position;
						seekPosition = 0;
						historyAdapter.setSelectedPosition(position);
						historyAdapter.notifyDataSetChanged();

						// Row 0 is the "none" entry: the display is cleared to "00:00",
						// noneSelected is set and playback stops.
						if (position == 0) {

							resetProgressDisplay();

							noneSelected = true;
							pausePlayback(); 
						} else {

									LocalMusic music = (LocalMusic) historyAdapter.getItem(position);

									// Any status other than 0 or 3 starts a download and marks the
									// row 2; onComplete later sets 3 on a good unpack or 1 on a
									// failed one.
									if (music.getStatus() != 0 && music.getStatus() != 3) {
										MaterialManager
												.getInstance(BeautifySoundTrackActivity.this)
												.requestDownload(music.getIndex(), music.getId(), music.getFileName());
										music.setStatus(2);
										historyAdapter.notifyDataSetChanged();// update downloading state							
									} else {
										// A playable status with an empty path gets a file-loss
										// toast instead of playback.
										if(TextUtils.isEmpty(historyMusicList.get(position).getPath())){ 
											BeautifyInitializer initializer = BeautifyInitializer.getInstance();
											AppContext.getInstance();
											initializer.saveInitResult(0,null);
											ToastUtil.showResource(BeautifySoundTrackActivity.this, R.string.template_file_loss);
										}else{ 
											historyPlayer.play(historyMusicList.get(position));
											bottomTimeText.setText(TimeFormatter.formatTime(Integer.parseInt(historyMusicList.get(position).getDuration()),"00:00")); 
											playButton.setImageResource(R.drawable.video_beautify_local_music_stop_music_selector); 
											progressBar.setProgress(0);
											progressBar.setSecondaryProgress(bufferProgress); 
											progressTimeText.setText(TimeFormatter.formatTime(0,"00:00"));
											
											EffectInfo.current = EffectInfo.current == null ? new EffectInfo(): EffectInfo.current;
											EffectInfo.current.setSortIndex(historyIndex);
											
											isPlaying = true;
										}
									}
						}

					}

				});
		progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {

				// Only user drags while a track is shown move playback; the value passed to seek
				// and kept as seekPosition is in seconds.
				if (fromUser && !progressTimeText.getText().equals("00:00")) {
					if (isHistoryMode) {
						historyPlayer.seek(progress);
						seekPosition = progress; 
					} else {
						libraryPlayer.seek(progress);
						seekPosition = progress; 
					}
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}

		});

		// update progress
		playbackReceiver = new PlaybackReceiver();
		// UPDATE_CURRENT_MUSIC is registered but PlaybackReceiver takes no action on it.
		IntentFilter filter = new IntentFilter();
		filter.addAction("cn.com.feinnovideo.service.UPDATE_PROGRESS");
		filter.addAction("cn.com.feinnovideo.service.UPDATE_CURRENT_MUSIC");
		filter.addAction("cn.com.feinnovideo.service.UPDATE_DURATION");
		registerReceiver(playbackReceiver, filter);

		// An empty device library shows the empty-library text.
		localMusicList = LocalMusicLoader.getInstance(getContentResolver()).getMusicList(); 
		if (localMusicList.size() == 0)
			emptyLibraryText.setVisibility(View.VISIBLE);
		
		libraryAdapter = new MusicLibraryAdapter(this, localMusicList); 
		libraryListView.setAdapter(libraryAdapter);

		historyMusicList = MaterialManager.getInstance(this).loadMusicList();
		historyAdapter = new LocalMusicAdapter(this, historyMusicList); 
		historyListView.setAdapter(historyAdapter);
		historyAdapter.notifyDataSetChanged();

		// Created here, so the finish path reuses this dialog instead of creating its own.
		if (progressDialog == null)
			progressDialog = VideoProgressDialog.create(this, true);
		progressDialog.setCanceledOnTouchOutside(false);

		// Download progress and unpack results for history rows reach the adapter through this
		// listener until onDestroy clears it.
		MaterialManager
				.getInstance(this).setListener(new ProgressListenerAdapter(historyAdapter));
	}

	@Override
	protected void initEvents() {
		
		
		// Restores the saved tab and row: a layer of 1 with a sort index of 3 opens the library
		// tab with row 3 selected, and -1 values keep tab 0 and history row 0.
		EffectInfo.current = EffectInfo.current == null ? new EffectInfo(): EffectInfo.current;
		int defaultTabMode = EffectInfo.current.getLayer();
		EffectInfo.current = EffectInfo.current == null ? new EffectInfo(): EffectInfo.current;
		int defalultIndex = EffectInfo.current.getSortIndex();
		
		// init tab index
		tabMode = (defaultTabMode == -1) ? tabMode : defaultTabMode;
		selectTab(tabMode);
		
		if (tabMode == 0) { // init ListView item
			historyIndex = (defalultIndex == -1) ? historyIndex : defalultIndex;
			historyAdapter.setSelectedPosition(historyIndex);
			// Setting the adapter again redraws the rows with the restored selection.
			historyListView.setAdapter(historyAdapter);
		}else if(tabMode == 1){
			// The library index is copied as is, so a saved -1 leaves no library row selected.
			libraryIndex = defalultIndex;
			libraryAdapter.setSelectedPosition(libraryIndex);
			libraryListView.setAdapter(libraryAdapter);
		}
	}
	
	/**
	 * Switches between the history tab (0) and the local library tab (1).
	 */
	private void selectTab(int tabIndex) {


		// Values other than 0 and 1 leave isHistoryMode and the views as they were.
		tabMode = tabIndex;

		if (tabIndex == 0) {
			isHistoryMode = true;
		} else if (tabIndex == 1) {
			isHistoryMode = false;
		}


		// Playback stops before the lists switch visibility, because pausePlayback picks the
		// player by which list is visible.
		if (!bottomTimeText.getText().equals("00:00")) {// 有播放
			pausePlayback();
		}

		emptyHistoryText.setVisibility(View.GONE);
		emptyLibraryText.setVisibility(View.GONE);

		if (tabIndex == 1) {// local music list
			libraryTab.setTextColor(getResources().getColor(R.color.find_radio_text_color_checked));
			historyTab.setTextColor(getResources().getColor(R.color.find_radio_text_color_unchecked));
			libraryUnderline.setBackgroundColor(getResources().getColor(R.color.video_beautify_local_music_table_underlined_select));
			historyUnderline.setBackgroundColor(getResources().getColor(R.color.video_beautify_local_music_table_underlined_normal));
			// Both branches clear the display to "00:00", so the finish action treats the new tab
			// as having nothing loaded until a row is clicked.
			resetProgressDisplay();
			libraryListView.setVisibility(View.VISIBLE);
			historyListView.setVisibility(View.GONE);
		} else if (tabIndex == 0) {// history list
			libraryTab.setTextColor(getResources().getColor(R.color.find_radio_text_color_unchecked));
			historyTab.setTextColor(getResources().getColor(R.color.find_radio_text_color_checked));
			libraryUnderline.setBackgroundColor(getResources().getColor(R.color.video_beautify_local_music_table_underlined_normal));
			historyUnderline.setBackgroundColor(getResources().getColor(R.color.video_beautify_local_music_table_underlined_select));
			resetProgressDisplay();
			historyListView.setVisibility(View.VISIBLE);
			libraryListView.setVisibility(View.GONE);
		}

	}

	final void resetProgressDisplay() { 
		// Resets the duration label, both seek bar progress values and the elapsed-time label.
		bottomTimeText.setText( // "00:00"
				TimeFormatter.formatTime(Integer.parseInt("0"), "00:00"));
		progressBar.setProgress(0);
		progressBar.setSecondaryProgress(0); 
		progressTimeText.setText(TimeFormatter.formatTime(0, "00:00"));
	}

	/** play button and tab clicks */
	@Override
	public void onClick(View view) {
		// The play button acts on the isPlaying flag: when false it shows the stop icon and sets
		// the flag, and when true it calls pausePlayback.
		if (view.getId() == R.id.local_music_play) {
			if (isPlaying == false) {// play
				playButton.setImageResource(R.drawable.video_beautify_local_music_stop_music_selector);
				isPlaying = true;
			} else { // stop
				pausePlayback();
			}
		}

		if (view.getId() == R.id.music_history) {
			selectTab(0);
		}
		if (view.getId() == R.id.local_library) {
			selectTab(1);
		}

	}

	
	@Override
	public void onBackPressed() {
		// Unlike the title back action, this path leaves EffectInfo.current unchanged.
		super.onBackPressed();
		setResult(RESULT_CANCELED, null);
	}

	/** When stopped play */
	final void pausePlayback() { 
		playButton.setImageResource(R.drawable.video_beautify_local_music_play_music_selector);
		// When neither list is visible the method returns early and isPlaying keeps its value.
		if (historyListView.getVisibility() == View.VISIBLE) {// history
			historyPlayer.stop();
		} else if (libraryListView.getVisibility() == View.VISIBLE) {// library
			libraryPlayer.stop();
		}else{
			return;
		}
		isPlaying = false;
	}

	@Override
	public void onDestroy() {
		Log.v(TAG, "Destroy");
		// The listener is cleared first, so later download events no longer reach this screen's
		// adapter.
		MaterialManager.getInstance(this).setListener(null);
		super.onDestroy();

		// These undo the bind and register done in initData.
		unbindService(serviceConnection);
		unregisterReceiver(playbackReceiver); 
	}

	@Override
	public void onPause() {
		Log.v(TAG, "OnPause unregister progress receiver");
		super.onPause();
		// Clearing isResumed keeps onComplete from starting playback while the screen is paused.
		isResumed = false;
		pausePlayback();
	}

	@Override
	public void onResume() {
		Log.v(TAG, "OnResume");
		super.onResume();
		isResumed = true;
	}

	@Override
	public void onStop() {
		Log.v(TAG, "OnStop");
		super.onStop();
	}

	/**
	 * play local music or history music 
	 */
	private ServiceConnection serviceConnection = new ServiceConnection() {

		public void onServiceDisconnected(ComponentName name) {

		}

		// The same binder serves both lists, so stopping either one stops the service's playback.
		public void onServiceConnected(ComponentName name, IBinder service) {
			historyPlayer = (LocalBinder) service;
			libraryPlayer = (LocalBinder) service;
		}
	};

	/**
	 * receives playback progress and duration updates
	 * */
	final class PlaybackReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if ("cn.com.feinnovideo.service.UPDATE_PROGRESS".equals(action)) { 
				int progress = intent.getIntExtra("cn.com.feinnovideo.service.UPDATE_PROGRESS", 0);
				// Progress arrives in milliseconds: 25400 shows as elapsed time, puts the bar at
				// 25 and the secondary progress at 35; a value of 0 is ignored.
				if (progress > 0) {
					progressTimeText.setText(TimeFormatter.formatTime(progress,"00:00"));

					progressBar.getProgress(); 
					progressBar.setProgress(progress / 1000);
					progressBar.setSecondaryProgress(progressBar.getProgress() + 10);
				}
			} else if("cn.com.feinnovideo.service.UPDATE_CURRENT_MUSIC".equals(action)){

			}else if ("cn.com.feinnovideo.service.UPDATE_DURATION".equals(action)) {
				duration = intent.getIntExtra("cn.com.feinnovideo.service.UPDATE_DURATION", 0);
				// A 180000 ms track gives a seek bar max of 180, so the progress values are whole
				// seconds.
				progressBar.setMax(duration / 1000);

			}

		}
	}
	
	/**
	 * update download progress and unpack state of the history list
	 */
	private final class ProgressListenerAdapter implements MaterialListener {

		private LocalMusicAdapter adapter;

		public ProgressListenerAdapter(LocalMusicAdapter adapter) {
			this.adapter = adapter;
		}

		@Override
		public void onProgress(int id, int percent) {

			// Progress goes to the adapter, which is given the row id and percent.
			if (adapter != null) {
				adapter.updateProgress(id, percent);
			}

		}

		@Override
		public void onComplete(int id, int fileCount) {

			/**zip processing end state (success or fail) **/
			if (historyListView != null && historyListView.getVisibility() == View.VISIBLE && historyAdapter != null) {
				for (int i = 0; i < historyAdapter.getCount(); i++) {
					LocalMusic music = (LocalMusic) historyAdapter.getItem(i);
							// Rows are matched to the finished download by index. A nonzero
							// fileCount is treated as an unpack failure.
							if ((Integer.valueOf(music.getIndex()).intValue() == id)) {
								// A failed unpack sets status 1, shows a toast and returns without
								// checking later rows.
								if (fileCount != 0) {
									music.setStatus(1);
									ToastUtil.showResource(BeautifySoundTrackActivity.this,R.string.videoeffect_unzip_fail);
									return;
								} else {
									music.setStatus(3);

									StringBuilder appendPath = new StringBuilder();
									String strAppendPath = appendPath.append(AppContext.getInstance().getSoundtrackDir()).append("/")
											.append(id).append("/").toString();
									String filename = music.getFileName();

									// Drops a trailing ".zip", so "song.zip" becomes "song"; the
									// length check leaves a bare ".zip" as it is.
									if (filename.endsWith(".zip") && filename.length() > 4) {
										filename = filename.substring(0,filename.length() - 4);
									}
									// This builds a path like soundtrackDir/42/song/audioName for
									// index 42.
									String filepath = strAppendPath + filename+ "/" + music.getAudioName(); 


									/**Get audio file duration **/
									long time = 0;
									// The duration stays 0 if the API level is below
									// GINGERBREAD_MR1 or the retriever fails. A null or
									// non-numeric value makes Integer.valueOf throw, and the
									// RuntimeException handler catches it.
									if (!TextUtils.isEmpty(filepath) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1){
									MediaMetadataRetriever retr = new MediaMetadataRetriever();
									try {
										retr.setDataSource(filepath);
										time = Integer.valueOf(retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
										} catch (IllegalArgumentException e) {
											e.printStackTrace();
										} catch (RuntimeException e) {
											e.printStackTrace();
										} finally {
											try {
												// The retriever is released in finally, on success
												// and on failure.
												retr.release();
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
									}
									// to save audio file path
									music.setFilePath(filepath);
									// Stored as a millisecond string, which the click handlers
									// later parse with Integer.parseInt.
									music.setDuration(String.valueOf(time));

									/**Replay the selected history item once its download has been unpacked **/
									if(historyIndex > 0 && !historyMusicList.get(historyIndex).getDuration().equals("00:00") 
											&& !(TextUtils.isEmpty(historyMusicList.get(historyIndex).getPath())) 
											&& isResumed){ 
										// Playback restarts only if a real history row (index > 0)
										// is selected, its path is set, its duration is not
										// "00:00" and the screen is resumed. It plays the selected
										// row, which may not be the row that just finished.
										historyPlayer.play(historyMusicList.get(historyIndex)); 
										bottomTimeText.setText( 
												TimeFormatter.formatTime(Integer.parseInt(historyMusicList.get(historyIndex).getDuration()),"00:00"));
										playButton.setImageResource(R.drawable.video_beautify_local_music_stop_music_selector);
										progressBar.setProgress(0);
										progressBar.setSecondaryProgress(bufferProgress); 
										progressTimeText.setText(TimeFormatter.formatTime(0,"00:00"));
									}else{
										
									}

									// Selection stays on historyIndex, the row that finish will
									// cut.
									historyAdapter.setSelectedPosition(historyIndex);
									historyAdapter.notifyDataSetChanged();
								}
						}
					}
				}
		}
	}

	 /**
	  * The handler is created while the activity is being constructed, so it is bound to that
	  * thread's Looper and runs the worker thread's messages there.
	  */
	 Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 3: { // data is ready
				// Message 3 closes the dialog and returns the path held in EffectInfo as
				// "soundtrack_url" with RESULT_OK.
				if (progressDialog != null)
					progressDialog.dismiss();

				Intent intent = new Intent(); 
				EffectInfo.current = EffectInfo.current == null ? new EffectInfo(): EffectInfo.current;
				intent.putExtra("soundtrack_url",EffectInfo.current.getAudioPath()); 
				setResult(RESULT_OK, intent); 
				try {
					BeautifySoundTrackActivity.this.finish();
					System.gc();
				} catch (Exception e) {
					e.printStackTrace();
				}

				break;
			}

			// show progressDialog
			case 4: {
				// Message 4 only shows the dialog again; the finish action has already shown it
				// before starting the thread.
				if (progressDialog != null)
					progressDialog.show();
				break;
			}

				
			default:
				break;
			}
		}

	};

	

}
