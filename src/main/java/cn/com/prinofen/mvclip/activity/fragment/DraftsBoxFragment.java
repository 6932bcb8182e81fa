/*
 * Shows the user's locally saved drafts in a list and keeps the list in step with
 * LocalVideoManager by observing it. Tapping a draft whose path is a single file opens the video
 * editor directly. A path made of ";"-separated clips is first merged on a background AsyncTask
 * into one new file in the drafts directory; the editor is then launched, and uiHandler re-adds
 * the updated draft to the manager. A long press offers a delete dialog that deletes through the
 * manager and reloads the list. onDestroy unregisters the observer, cancels a pending merge task
 * and dismisses the progress dialog.
 */
package cn.com.prinofen.mvclip.activity.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.com.prinofen.mvclip.R;
import cn.com.prinofen.mvclip.adapter.DraftsAdapter;
import cn.com.prinofen.mvclip.common.AppContext;
import cn.com.prinofen.mvclip.common.ObserverRegistry;
import cn.com.prinofen.mvclip.common.StatusObserver;
import cn.com.prinofen.mvclip.control.LoadingDialog;
import cn.com.prinofen.mvclip.control.ToastUtil;
import cn.com.prinofen.mvclip.control.HundredAlertDialog;
import cn.com.prinofen.mvclip.control.view.CommonTitleView;
import cn.com.prinofen.mvclip.control.view.LoadDataView;
import cn.com.prinofen.mvclip.db.dao.LocalVideo;
import cn.com.prinofen.mvclip.logic.LocalVideoManager;
import cn.com.prinofen.mvclip.logic.LoginLogic;
import cn.com.prinofen.mvclip.protocol.models.VideoLabel;
import cn.com.prinofen.mvclip.util.VideoEditLauncher;
import cn.com.prinofen.mvclip.util.VideoRecordUtil;

import java.util.LinkedList;
import java.util.List;

/*草稿箱*/
public class DraftsBoxFragment extends BaseFragment implements AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener,StatusObserver ,CommonTitleView.TitleClickListener {
	/**
	 * Merge task started from onItemClick; each tap on a multi-clip draft replaces it, and only
	 * the latest one is cancelled in onDestroy.
	 */
	private DraftUploadTask uploadTask;
	/**
	 * Shown while clips are merged and hidden by message 2 on uiHandler.
	 */
	private LoadingDialog progressDialog;
	LocalVideoManager localVideoManager;
	private DraftsAdapter adapter;
	private ListView listView;
	private CommonTitleView titleView;
	private LoadDataView loadDataView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		progressDialog =new LoadingDialog(getActivity());
		trackEvent(500100042);
	}
	
	@Override
	public void onDestroy() {
		// localVideoManager is only assigned in onCreateView, where this fragment registers with
		// it through setAllStatus.
		localVideoManager.unregister(this);
		if (uploadTask != null && !uploadTask.isCancelled()) {
			uploadTask.cancel(true);
		}
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		super.onDestroy();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// The adapter is created empty here; onViewCreated fills it with the manager's list.
		adapter = new DraftsAdapter(baseActivity);
		localVideoManager = AppContext.getInstance().getAccountManager().getLocalVideoManager();
		localVideoManager.setAllStatus(this);
	     return inflater.inflate(R.layout.drafts_box_fragment, null);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		titleView = (CommonTitleView) view.findViewById(R.id.common_title_view);
		titleView.setClickListener(this);
		titleView.setTitle(R.string.hundred_setting_draft);
		loadDataView = (LoadDataView) view.findViewById(R.id.load_data_view);
		listView = (ListView) view.findViewById(R.id.list_video_drafts);
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);
		List<LocalVideo> drafts = localVideoManager.getVideoList();
		listView.setAdapter(adapter);
		adapter.setDrafts(drafts);
		// The empty state is decided from the adapter's count after setDrafts, so a list with no
		// drafts hides the ListView until refreshList finds drafts again.
		if(adapter.getCount() == 0){
			listView.setVisibility(View.GONE);
			String title_name = getResources().getString(R.string.draft_box_empty);
			loadDataView.showEmptyIcon(R.drawable.no_draft, Html.fromHtml(title_name));
		}
	}
	
	/*
	 * 删除视频
	 * */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		final LocalVideo item = (LocalVideo) adapter.getItem(position);
		if(item != null){
			String[] items;
			// With this single option, which is 0 for delete.
			items = new String[] { getString(R.string.draft_box_delete)};
			HundredAlertDialog.Builder builder = new HundredAlertDialog.Builder(baseActivity);
			builder.setCancelable();
			builder.setItems(items,new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
						case 0:
				  			dialog.dismiss();
				  			// After deleting, the whole list is reloaded from the manager rather
				  			// than removed from the adapter alone.
				  			localVideoManager.deleteVideo(item);
				  			refreshList();
				  			break;
						case 1:
							dialog.dismiss();
							break;
					 }
				}
			});
			builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
				}
			});
			builder.setTitle(R.string.alert_dialog_title);
			Dialog dialog = builder.create();
			dialog.setCanceledOnTouchOutside(true);
			dialog.show();
		}
		// Returning true consumes the long press, so onItemClick does not also fire for it.
		return true;
	}
	
	/*视频编辑*/
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		LocalVideo item = (LocalVideo) adapter.getItem(position);
		if(item != null && !TextUtils.isEmpty(item.getVideopath())){
			String last_file_path = item.getVideopath();
			if(!TextUtils.isEmpty(last_file_path)){
				// A ";" marks a draft stored as several clips: "a.mp4;b.mp4" goes through the
				// merge task, while "a.mp4" goes straight to the editor.
				if(last_file_path.contains(";")){
					// The guard keeps a second tap from showing the dialog again while a merge is
					// running.
					if (!progressDialog.isShowing()) {
						progressDialog.show();
					}	
					uploadTask = new DraftUploadTask();
					uploadTask.execute(new LocalVideo[] { item });
				}else{
					// The selected label is cleared before editing, as the merged path also does.
					AppContext.getInstance().getAccountManager().getLabelHandler().setSelectedLabel((VideoLabel) null);
					VideoEditLauncher.launchVideoEdit(getActivity(),
							item.getVideopath(), 4, true
							, item.getRecordtime(), item.getDescription(), item.getLastfilter());
				}
			}
		}
	}
	
	/* 合并分段视频后进入编辑 */
	final class DraftUploadTask extends AsyncTask {

		@Override
		protected Object doInBackground(Object... params) {
			// execute received a LocalVideo[] as its varargs array, so params is that array and
			// the cast holds.
			final LocalVideo currentLvi = ((LocalVideo[]) params)[0];
			if (currentLvi != null) {
				final LinkedList<String> clipList = new LinkedList<String>(); 
				String sourcePath = currentLvi.getVideopath();
				// String.split drops trailing empty pieces and the isEmpty check skips inner ones:
				// "a.mp4;;b.mp4;" yields clipList [a.mp4, b.mp4].
				String[] clips = sourcePath.split(";");
				if (clips != null && clips.length > 0) {
					int length = clips.length;
					for (int i = 0; i < length; i++) {
						final String clipPath = clips[i];
						if (!TextUtils.isEmpty(clipPath)) {							
							clipList.add(clipPath);
						}
					}
				}
				// The merge writes to a new file path in the drafts directory.
				final String videofilepath = VideoRecordUtil.createVideoPath(AppContext.getInstance().getDrafDir());
				
				getActivity();
				// The outcome arrives through this listener; doInBackground itself returns null
				// and carries no result.
				VideoRecordUtil.mergeVideoClips(clipList, videofilepath, new VideoRecordUtil.MergeListener() {
					
					@Override
					public void onMerged(final boolean success) {
						// If the fragment is no longer attached, nothing further runs for this
						// merge.
						final Activity activity = getActivity();
						if (activity == null) {
							return;
						}
						activity.runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								if(success){
									// On success the source clips are deleted and the draft is
									// pointed at the merged file; the uid is set only when the
									// user id is non-empty.
									VideoRecordUtil.deleteFiles(clipList, null);
									currentLvi.setVideopath(videofilepath);
									final String userId = AppContext.getInstance().getAccountManager().getUserManager().getUid();
									if(!TextUtils.isEmpty(userId)){
										currentLvi.setUid(Integer.parseInt(userId));
									}
									// Message 2 hides the progress dialog before the editor opens.
									uiHandler.obtainMessage(2).sendToTarget();
									AppContext.getInstance().getAccountManager().getLabelHandler().setSelectedLabel((VideoLabel) null);
									VideoEditLauncher.launchVideoEdit(getActivity(),
											videofilepath, 4, true
											, currentLvi.getRecordtime(), currentLvi.getDescription(), currentLvi.getLastfilter());
									Message message = new Message();
									message.what = 1;
									message.obj = currentLvi;
									// 500 ms later, message 1 hands the updated draft to
									// localVideoManager.addVideo.
									uiHandler.sendMessageDelayed(message, 500);
								}else{
									// On failure the dialog is hidden, then message 3 shows the
									// merge error toast.
									uiHandler.obtainMessage(2).sendToTarget();
									uiHandler.obtainMessage(3).sendToTarget();
								}
							}
						} );
						
					}
				});
			}
			return null;
		}
		
	};
	
	@SuppressLint("HandlerLeak")
	Handler uiHandler = new Handler(){
		// Message codes: 1 adds the LocalVideo in obj to the manager, 2 dismisses the progress
		// dialog, 3 shows the merge error toast; others are ignored.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if(localVideoManager != null && msg.obj != null && msg.obj instanceof LocalVideo){
					localVideoManager.addVideo((LocalVideo) msg.obj);
				}
				break;
			case 2:
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				break;
			case 3:
				ToastUtil.showResource(getActivity(), R.string.video_record_merge_error);
				break;
			default:
				break;
			}
		};
	};
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
	
	/**
	 * Reloads drafts from localVideoManager. A null or empty list hides the ListView and shows
	 * the empty icon instead.
	 */
	final void refreshList(){
		List<LocalVideo> videos = this.localVideoManager.getVideoList();
		if(videos == null || videos.size() == 0){
			listView.setVisibility(View.GONE);
			String title_name = getResources().getString(R.string.draft_box_empty);
			loadDataView.showEmptyIcon(R.drawable.no_draft, Html.fromHtml(title_name));
		}else{
			// A non-empty reload makes the ListView visible again, undoing an earlier empty state.
			listView.setVisibility(View.VISIBLE);
			adapter.setDrafts(videos);
			adapter.notifyDataSetChanged();
		}
	}
	@Override
	public void onTitleClick(int index) {
		// Index 0 closes the fragment; other indexes are ignored.
		if (index == 0) {
			finishFragment();
		}
	}
	@Override
	public void onStatusChanged(ObserverRegistry observable, final int action,final byte status, final byte desc, final Object extra) {
		// With desc 2: status 4 removes the draft in extra, status 2 reloads the whole list,
		// status 6 does nothing, and any other status adds or updates extra. Each change is posted
		// to getHandler().
		if (observable instanceof LocalVideoManager) {
			if (status == 4) {
				if (desc == 2) {
					getHandler().post(new Runnable() {
						@Override
						public void run() {
							if (extra instanceof LocalVideo) {
								LocalVideo item = (LocalVideo) extra;
								adapter.removeDraft(item);
							}
						}
					});
				}
			} else if (status == 2) {
				if (desc == 2) {
					getHandler().post(new Runnable() {
						
						@Override
						public void run() {
							refreshList();
						}
					});
						
				}
			}else if (status == 6) {
				
			} else {
				if (desc == 2) {
					getHandler().post(new Runnable() {
						@Override
						public void run() {
							if (extra instanceof LocalVideo) {
								LocalVideo item = (LocalVideo) extra;
								adapter.addOrUpdateDraft(item);
							}
						}
					});	
				}
			}
		}else if ((observable instanceof LoginLogic)){
			if (status == 0) {
				if (desc == 2) {
					// Unlike the manager's branches, this reload runs directly on the calling
					// thread instead of being posted.
					refreshList();
				}
			}
		}
	}
	
}
