/*
 * Lets the user pick an in-progress project, or create one, and hands the chosen Project back to
 * the caller. onCreate subscribes to the account's ProjectManager. onViewCreated shows a loading
 * view and requests the project settings, keeping the request id. onStatusChanged reacts only to
 * that id: category 2 shows projects with status 0, and category 3 shows a tap-to-refresh prompt
 * that retries the request. A project created through CreateProjectFragment comes back in onResult
 * and is returned the same way.
 */
package cn.com.prinofen.mvclip.activity.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.prinofen.mvclip.R;
import cn.com.prinofen.mvclip.adapter.ProjectAdapter;
import cn.com.prinofen.mvclip.common.AppContext;
import cn.com.prinofen.mvclip.common.ObserverRegistry;
import cn.com.prinofen.mvclip.common.StatusObserver;
import cn.com.prinofen.mvclip.control.view.CommonTitleView;
import cn.com.prinofen.mvclip.control.view.LoadDataView;
import cn.com.prinofen.mvclip.logic.ProjectManager;
import cn.com.prinofen.mvclip.protocol.models.ListSeaMonsterModel;
import cn.com.prinofen.mvclip.protocol.models.Project;

@SuppressLint("ResourceAsColor")
public class SelectProjectFragment extends BaseFragment implements View.OnClickListener,
		ProjectAdapter.ProjectClickListener, StatusObserver, CommonTitleView.TitleClickListener {

	/**
	 * Created in onCreate; after a list arrives it holds only status-0 projects.
	 */
	private ProjectAdapter projectAdapter;

	private ListView projectList;
	private LinearLayout emptyLayout;
	private ImageButton emptyImage;
	private TextView emptyTextView;
	private TextView emptyText;

	private LoadDataView loadDataView;

	private CommonTitleView titleView;
	private TextView selectHintText;
	/**
	 * Id of the latest project request; updates carrying any other id are ignored.
	 */
	private int requestId;
	private ProjectManager projectModel;

	/**
	 * True only after a category 3 update; it gates the retry on the empty view's text.
	 */
	private boolean showingRefreshHint = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		projectAdapter = new ProjectAdapter(getActivity());
		projectModel = AppContext.getInstance().getAccountManager()
				.getProjectManager();
		// Paired with removeListener in onDestroy.
		projectModel.addListener(this);

	}

	@Override
	public void onDestroy() {
		projectModel.removeListener(this);
		super.onDestroy();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.hundred_fragment_select_project,
				null);
		projectList = (ListView) view.findViewById(R.id.select_project_list);
		emptyLayout = (LinearLayout) view
				.findViewById(R.id.empty_view_linearLayout);
		emptyImage = (ImageButton) view.findViewById(R.id.empty_view);
		emptyTextView = (TextView) view
				.findViewById(R.id.empty_view_textview);
		emptyText = (TextView) view.findViewById(R.id.empty_view_text);
		loadDataView = (LoadDataView) view.findViewById(R.id.load_data_view);
		titleView = (CommonTitleView) view.findViewById(R.id.select_project_title);
		selectHintText = (TextView) view
				.findViewById(R.id.textview_hundred_fragment_select_project_tv);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		titleView.setTitle(R.string.select_diary_title);
		titleView.setLeftIcon(R.drawable.btn_back);
		titleView.setRightTextResource(R.string.select_diary_create);
		titleView.setRightTextColor(R.color.menu_text_checked_color);
		titleView.setClickListener(this);
		projectList.setAdapter(projectAdapter);
		// The empty layout appears while the adapter has no rows. It serves both the no-projects
		// message and the refresh prompt.
		projectList.setEmptyView(emptyLayout);
		loadDataView.showLoading();
		emptyText.setOnClickListener(this);
		projectAdapter.setClickListener(this);
		// The request is sent only after the views and listeners are wired, since onStatusChanged
		// writes into them.
		requestId = projectModel.requestProjectSettings();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.empty_view_text:
			// Taps do nothing unless the refresh prompt is showing.
			if (showingRefreshHint) {
				loadDataView.showLoading();
				requestId = projectModel.requestProjectSettings();
			}
			break;

		default:
			break;
		}
	}


	
	@Override
	public final void onTitleClick(int position) {
		// Position 0 closes the screen; position 1 opens project creation.
		switch (position) {
		case 0:
			finishFragment();
			break;
		case 1:
			boolean limitReached = false;
			// Creation is blocked once the adapter holds 20 or more rows. The limit text is posted
			// to the handler as message 1001 instead. Example: with 20 in-progress projects
			// listed, tapping create only shows that message.
			if (projectAdapter != null && projectAdapter.getCount() >= 20) {
				getHandler()
						.obtainMessage(1001,
								getResources().getString(
										R.string.project_create_limit))
						.sendToTarget();
				limitReached = true;
			}
			if (!limitReached) {
				// The event is tracked only when the create screen actually opens.
				this.trackEvent(500100022);
				// Passes RESULT_FIRST_USER, the same value onResult checks for.
				startFragmentForResult(CreateProjectFragment.class, null,
						Activity.RESULT_FIRST_USER);
			}
		default:
			break;
		}
		
	}

	@Override
	public final void onStatusChanged(ObserverRegistry source, int id,
			byte module, byte category, Object data) {
		if (id == requestId) {
			if (category == 2) {

				// The view may not exist yet when an update arrives.
				if (loadDataView != null) {
					loadDataView.hideAll();
				}

				// Null data leaves doingProjects empty, so the no-projects state is shown.
				ListSeaMonsterModel<Project> projects = (ListSeaMonsterModel<Project>) data;
				ListSeaMonsterModel<Project> doingProjects = new ListSeaMonsterModel<Project>();
				if(projects!=null){
					// Keeps only status 0. Example: projects with statuses 0, 1, 0 give a two-row
					// list.
					for (Project p : projects) {
						if (p.getStatus() == 0) {
							doingProjects.add(p);
						}
					}
				}
				if (!doingProjects.isEmpty()) {
					selectHintText.setVisibility(View.VISIBLE);
					projectAdapter.setProjects(doingProjects);
				} else {
					selectHintText.setVisibility(View.GONE);
					emptyImage.setImageResource(R.drawable.no_diary);
					String emptyContent = getResources().getString(
							R.string.hundred_no_diary);
					emptyTextView.setText(Html.fromHtml(emptyContent));
					// Hides the refresh link and clears the flag, so a tap on the empty view does
					// not re-request.
					emptyText.setVisibility(View.GONE);
					showingRefreshHint = false;
				}

			} else if (category == 3) {
				// Set before the prompt is shown, so a tap on the refresh text retries the
				// request.
				showingRefreshHint = true;
				emptyImage.setImageResource(R.drawable.diary_no_data);
				emptyTextView.setText(Html.fromHtml(baseActivity
						.getResources().getString(
								R.string.video_publish_project_refresh)));
				emptyText.setText(Html.fromHtml("<small>点击刷新</small>"));
				if (loadDataView != null) {
					loadDataView.hideAll();
				}
			}
		}
	}

	@Override
	public final void onProjectClick(Project project) {
		// The result is set before closing, so the caller receives the project.
		returnResult(project);
		finishFragment();
	}

	@Override
	public final void onResult(Object result, int resultCode) {
		super.onResult(result, resultCode);
		// Only a Project returned under RESULT_FIRST_USER is passed on, so a newly created project
		// is chosen directly.
		if (resultCode == Activity.RESULT_FIRST_USER && result != null
				&& result instanceof Project) {
			returnResult((Project) result);
			finishFragment();

		}
	}


}
