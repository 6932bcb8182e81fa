/*
 * Shows one project's videos in a pull-to-zoom list under a header with the owner, the project
 * name and its progress. The owner can delete the project and other users can report it. onCreate
 * reads the project keys and prepares the delete confirmation, onCreateView builds the adapter and
 * header, and onViewCreated wires the views before the base class runs. Every page request
 * overwrites projectRequestId, and checkResponse accepts only the reply that matches it.
 * parseResponse gives the base class videoModel in place of any Project, so the list shows the
 * videos that checkResponse copied out of that Project.
 */
package cn.com.prinofen.mvclip.activity.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.List;

import cn.com.prinofen.mvclip.R;
import cn.com.prinofen.mvclip.activity.UserSpaceActivity;
import cn.com.prinofen.mvclip.adapter.VideoListAdapter;
import cn.com.prinofen.mvclip.common.AppContext;
import cn.com.prinofen.mvclip.common.ObserverRegistry;
import cn.com.prinofen.mvclip.control.HundredAlertDialog;
import cn.com.prinofen.mvclip.control.MessageDialog;
import cn.com.prinofen.mvclip.control.ToastUtil;
import cn.com.prinofen.mvclip.control.view.CommonTitleView;
import cn.com.prinofen.mvclip.control.view.LoadDataView;
import cn.com.prinofen.mvclip.control.view.ProjectDetailTitleView;
import cn.com.prinofen.mvclip.control.view.ProjectProgressLayout;
import cn.com.prinofen.mvclip.control.view.PullToZoomListView;
import cn.com.prinofen.mvclip.control.view.ScrollPlayController;
import cn.com.prinofen.mvclip.logic.ProjectManager;
import cn.com.prinofen.mvclip.protocol.models.ListSeaMonsterModel;
import cn.com.prinofen.mvclip.protocol.models.Project;
import cn.com.prinofen.mvclip.protocol.models.Video;

/**
 * Detail screen for one project. It reads its arguments under the keys that
 * ProjectListFragment.onProjectSelected writes, and it observes ProjectManager from onCreate until
 * onDestroy.
 */
public final class ProjectDetailFragment extends
		VideoListFragment<Video> implements CommonTitleView.TitleClickListener, ProjectDetailTitleView.TitleClickListener {
	
	/**
	 * Reused for every reply; checkResponse clears and refills it, and parseResponse hands it out
	 * in place of the Project payload.
	 */
	private ListSeaMonsterModel<Video> videoModel = new ListSeaMonsterModel<>();
	/**
	 * Created anew each time the popup opens in onTitleClick case 2, and null until then, so
	 * onDestroyView checks for null before dismissing it.
	 */
	PopupWindow popupWindow; 
	private LoadDataView loadStateView;
	private PullToZoomListView zoomListView;
	private ScrollPlayController zoomHelper;
	private VideoListAdapter videoAdapter;
	private CommonTitleView titleView;
	private ProjectDetailTitleView headerView;
	private ProjectProgressLayout progressLayout;
	private View headerLayout;
	private ImageView portraitView;
	private TextView popupText;
	private TextView userNameView;
	private TextView projectNameView;
	private ProjectManager protocolService;
	private MessageDialog deleteDialog;
	private String userName;
	private String userId;
	private String projectName;
	private String projectId;
	private boolean privacy;
	private boolean concerned;
	/**
	 * Each request overwrites this value, so checkResponse ignores a reply to any earlier request.
	 */
	private int projectRequestId;
	/**
	 * Holds the id returned by deleteProject; onStatusChanged compares it with the type argument
	 * to recognise the delete result.
	 */
	private int deleteRequestId;
	private Project project;
	private int popupState = 0;//弹框状态0:关闭，1:打开

	@Override
	protected void onLoginResult(boolean isSuccess) {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		protocolService = AppContext.getInstance().getAccountManager()
				.getProjectManager();
		protocolService.addObserver(this);
		Bundle bundle = getArguments();
		userName = bundle.getString("project_user_name");
		userId = bundle.getString("project_user_id");
		projectId = bundle.getString("project_id");
		projectName = bundle.getString("project_name");
		privacy = bundle.getBoolean("project_privacy");
		concerned = bundle.getBoolean("project_concern");
		
		deleteDialog = new MessageDialog(baseActivity);
		deleteDialog.setTitle(R.string.hundred_delete_project_title);
		deleteDialog.setContentText(R.string.hundred_delete_project_text);
		// The positive button only closes the dialog; the negative button is the one that starts
		// the delete.
		deleteDialog.setPositiveButton(
				R.string.hundred_delete_project_cancle, new OnClickListener() {

					@Override
					public void onClick(View v) {
						deleteDialog.dismiss();
					}
				});
		deleteDialog.setNegativeButton(R.string.hundred_delete_project_sure,
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						// The id is kept for onStatusChanged, and the loading dialog shown next
						// stays up until that callback sees status 2 or 3.
						deleteRequestId = protocolService.deleteProject(
								projectId, ProjectDetailFragment.this);
						deleteDialog.dismiss();
						ProjectDetailFragment.this.showDialog(loadingDialog);
					}
				});
		trackEvent(500100039);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Both layouts are inflated without a parent; headerLayout only provides the text and
		// progress views that onViewCreated looks up.
		View view = inflater.inflate(R.layout.hundred_fragment_project_detail,
				null);
		headerLayout = inflater.inflate(R.layout.view_header_project_detail,
				null);
		videoAdapter = new VideoListAdapter(baseActivity);
		// The adapter gets the name from the arguments only here; a new name taken from a later
		// reply is not passed back to it.
		videoAdapter.setProjectName(projectName);
		bindAdapter(videoAdapter);
		headerView = new ProjectDetailTitleView(baseActivity);
		headerView.setListener(this);
		// The owner gets no concern button; other users see text chosen by the concern flag from
		// the arguments.
		if (AppContext.getInstance().isLoggedInAs(userId)) {
			headerView.hideConcern();
		}else{
			if(concerned){
				headerView.setConcernText("已关注");
			}else{
				headerView.setConcernText("+关注");
			}
		}
		
		return view;
	}

	@Override
	public void onDestroyView() {
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
		popupState = 0;
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		protocolService.removeObserver(this);
		super.onDestroy();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		titleView = (CommonTitleView) view.findViewById(R.id.common_title_view);
		loadStateView = (LoadDataView) view.findViewById(R.id.load_data_view);
		zoomListView = (PullToZoomListView) view
				.findViewById(R.id.hundred_project_detail_listview);
		portraitView = (ImageView) headerLayout
				.findViewById(R.id.hundred_project_detail_portrait_iv);
		userNameView = (TextView) headerLayout
				.findViewById(R.id.hundred_project_detail_username_tv);
		projectNameView = (TextView) headerLayout
				.findViewById(R.id.hundred_project_detail_project_name_tv);
		progressLayout = (ProjectProgressLayout) headerLayout.findViewById(R.id.project_detail_progress_bar);
		zoomHelper = new ScrollPlayController(baseActivity, zoomListView);
		zoomHelper.setAdapter(videoAdapter);
		// The list header is headerView's content, not headerLayout.
		zoomListView.setHeaderView(headerView.getContentView());
		zoomListView.setupHeader();
		
		userNameView.setText(userName);
		projectNameView.setText(projectName);
		titleView.setClickListener(this);
		titleView.setTitleText(projectName);
		// Runs last so that zoomHelper and loadStateView, which createListView and
		// createLoadDataView return, are already assigned.
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onTitleClick(int which) {
		// 0 goes back, 1 opens the action sheet, and 2 toggles a popup that shows the project
		// name.
		switch (which) {
		case 0:
			// With no back stack entry this fragment is the activity's only screen, so the whole
			// activity finishes.
			if (getFragmentManager().getBackStackEntryCount() > 0) {
				finishFragment();
			} else {
				getActivity().finish();
			}
			break;
		case 1:
			// When the user is not logged in, the sheet is passed to runWhenAttached instead of
			// being built now.
			if (listenerHub.isLoggedIn()) {
				resetLoadState();
			} else {
				runWhenAttached(new Runnable() {
					@Override
					public void run() {
						resetLoadState();
					}
				});
			}
			break;
		case 2:
			// popupState records whether the popup is open, so a second tap dismisses the same
			// window instead of opening another.
			if(popupState == 0){
				View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.view_popuwindow, null);
				popupText = (TextView) contentView.findViewById(R.id.textview_view_popuwindow_tv);		
				popupText.setText(projectName);
				popupWindow = new PopupWindow(contentView,
						LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				int height = titleView.getHeight();
				// The y offset is the title height plus 30; a title 120 px high puts the popup 150
				// px below the top edge.
				popupWindow.showAtLocation(titleView, Gravity.RIGHT | Gravity.TOP, 0, height+30);
				popupState = 1;
			}else if(popupState == 1){
				popupWindow.dismiss();
				popupState = 0;
			}
			break;
		default:
			break;
		}

	}
	
	/**
	 * Builds a one-item action sheet: delete for the project owner and report for anyone else.
	 * Only index 0 is handled.
	 */
	private void resetLoadState(){
		// show actionsheet
		String[] deleteArray = new String[] {
				getString(R.string.hundred_delete_project) };
		String[] reportArray = new String[] {
				getString(R.string.hundred_report_project) };
		HundredAlertDialog.Builder builder = new HundredAlertDialog.Builder(baseActivity);
		builder.setCancelable();
		if (AppContext.getInstance().isLoggedInAs(userId)) {
			builder.setItems(deleteArray, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					case 0:
						ProjectDetailFragment.this.showDialog(deleteDialog);
						break;
					default:
						break;
					}
				}
			});
		} else {
			builder.setItems(reportArray,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							switch (which) {
							case 0:
								// The report opens FeedbackFragment with type 1 and this project's
								// id.
								Bundle bundle = new Bundle();
								bundle.putInt("type", 1);
								bundle.putString("report_project_id",
										projectId);
								startFragment(FeedbackFragment.class, bundle);
								break;
							default:
								break;
							}
						}
					});
		}
		builder.setTitle(R.string.alert_dialog_title);
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
			}
		});
		Dialog alertDialog = builder.create();
		alertDialog.setCanceledOnTouchOutside(true);
		alertDialog.show();
	}

	@Override
	public int startInitialRequest() {
		// Both the initial and the refresh request start from cursor "0"; load-more passes the
		// adapter's last video id as the cursor.
		projectRequestId = protocolService.requestProjectVideos(userId, projectId, "0",
				getPageSize(), this);
		return projectRequestId;
	}

	@Override
	public int startRefreshRequest() {
		projectRequestId = protocolService.requestProjectVideos(userId, projectId, "0",
				getPageSize(), this);
		return projectRequestId;
	}

	@Override
	public int startLoadMoreRequest() {
		projectRequestId = protocolService.requestProjectVideos(userId, projectId,
				videoAdapter.getLastVideoId(), getPageSize(), this);
		return projectRequestId;
	}

	@Override
	boolean isAutoPreloadEnabled() {
		return false;
	}

	@Override
	public void onJoinClicked() {
		if (!AppContext.getInstance().isLoggedInAs(
				project.getUserId())) {
			Intent intent = new Intent(baseActivity,
					UserSpaceActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("user_id", project.getUserId());
			bundle.putString("user_name", project.getUserName());
			bundle.putString("user_portrait", project.getUserPotraitRes().getUrl());
			intent.putExtras(bundle);
			startActivity(intent);
		}
	}

	@Override
	public boolean checkResponse(boolean isSuccess, int requestTag, Object object) {
		// Handles only the reply to the latest request when it carries a Project, and returns true
		// in every case. A project whose isPublic is 0 makes the videos editable.
		if (projectRequestId == requestTag && object instanceof Project) {
			project = (Project) object;
			projectName = project.getProjectName();
			userName = project.getUserName();
			userNameView.setText(userName);
			videoAdapter.setEditable(project.getIsPublic() == 0);
			// Clearing first means the model holds only the videos from this reply.
			videoModel.clear();
			videoModel.setResultCode(project.getResultCode());
			videoModel.setErrormsg(project.getErrorMsg());
			List<Video> videos = project.getVideos();
			// The reply carries the owner's name, portrait and concern flag once, so they are
			// copied onto every video.
			for(Video video : videos){
				video.setUserName(userName);
				video.setPortrait(project.getUserPotrait());
				video.setIsConcerned(project.getIsConcerned());
				videoModel.add(video);
			}
			
			projectNameView.setText(projectName);
			headerView.setProgress(project.getCurrentDay(),
					project.getDurationDay());
			headerView.loadUserPhoto(project.getUserPotraitRes().getUrl());
			headerView.setUserName(project.getUserName());
			// The completion mark is set only for status 1, and it shows as complete when perfect
			// is 1.
			if(project.getStatus() == 1){
				headerView.setComplete(project.getPerfect() == 1);
			}
			// The more icon appears only after a project reply has arrived.
			titleView.setRightIcon(R.drawable.myself_more_selector);
		}

		return true;
	}

	@Override
	protected Object parseResponse(Object content) {
		if (content instanceof Project) {

			return videoModel;
		}
		return super.parseResponse(content);
	}

	@Override
	public ScrollPlayController createListView() {
		return zoomHelper;
	}

	@Override
	public LoadDataView createLoadDataView() {
		return loadStateView;
	}
	
	@Override
	public void onStatusChanged(ObserverRegistry registry, int type,
			byte registryId, byte status, Object reason) {
		super.onStatusChanged(registry, type, registryId, status, reason);
		// On success the fragment shows a toast, hides the loading dialog and closes. On failure
		// it only hides the dialog, with no message.
		if (type == deleteRequestId) {
			// 2: success, 3: failure
			if (status == 2) {
				ToastUtil.showResource(baseActivity,
						R.string.hundred_delete_project_success);
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				finishFragment();
			} else if (status == 3) {
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
			}
		}
	}

	@Override
	protected boolean containsItem(String id, String targetId) {
		if (targetId == null) {
			if (projectId.equals(id)) {
				finishFragment();
				return false;
			}
		} else {
			if (videoAdapter.getCount() == 1) {
				Video first = videoAdapter.getFirstVideo();
				if (first.getVideoId().equals(targetId)) {
					finishFragment();
					return false;
				}
			}

		}
		return super.containsItem(id, targetId);
	}
}
