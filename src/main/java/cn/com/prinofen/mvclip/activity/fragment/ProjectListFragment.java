/*
 * Routes item actions from ProjectListAdapter to other screens and to the user manager.
 * bindAdapter registers the fragment as the adapter's action listener. Selecting a project starts
 * ProjectDetailActivity with the keys ProjectDetailFragment reads, and selecting its owner opens
 * the owner's user space. onStatusChanged reacts to ProjectManager registry id 4: it hides the
 * loading dialog and, on success, passes the reason to containsItem as a project id.
 */
package cn.com.prinofen.mvclip.activity.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.com.prinofen.mvclip.activity.ProjectDetailActivity;
import cn.com.prinofen.mvclip.activity.UserSpaceActivity;
import cn.com.prinofen.mvclip.adapter.ModelAdapter;
import cn.com.prinofen.mvclip.adapter.ProjectListAdapter;
import cn.com.prinofen.mvclip.common.AppContext;
import cn.com.prinofen.mvclip.common.ObserverRegistry;
import cn.com.prinofen.mvclip.logic.ProjectManager;
import cn.com.prinofen.mvclip.protocol.models.Project;

/**
 * Base for project lists. It observes ProjectManager from onViewCreated until onDestroyView, and
 * subclasses supply the requests.
 */
public abstract class ProjectListFragment extends
		VideoListFragment<Project> implements ProjectListAdapter.ProjectActionListener {
	protected ProjectManager protocolService;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		protocolService = AppContext.getInstance().getAccountManager()
				.getProjectManager();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		protocolService.addObserver(this);
	}

	@Override
	public void onDestroyView() {
		protocolService.removeObserver(this);
		super.onDestroyView();
	}

	/**
	 * Declared final so a subclass cannot bind an adapter without the listener hook; adapters of
	 * any other type are bound without it.
	 */
	@Override
	final void bindAdapter(ModelAdapter<Project> adapter) {
		if (adapter instanceof ProjectListAdapter) {
			((ProjectListAdapter) adapter).setItemActionListener(this);
		}
		super.bindAdapter(adapter);
	}

	@Override
	public final void onProjectSelected(Project project) {
		if (project != null) {
			Bundle bundle = new Bundle();
			bundle.putString("project_user_name",
					project.getUserName());
			bundle.putString("project_user_id",
					project.getUserId());
			bundle.putString("project_name",
					project.getProjectName());
			bundle.putString("project_id", project.getProjectId());
			// privacy is true only when isPublic is 0, and concern is true only when isConcerned
			// is 1.
			bundle.putBoolean("project_privacy",
					project.getIsPublic() == 0);
			bundle.putBoolean("project_concern",
					project.getIsConcerned() == 1);
			Intent intent = new Intent(baseActivity,ProjectDetailActivity.class);
			intent.putExtras(bundle);
			startActivity(intent);
		}
	}

	@Override
	public void onUserSelected(Project project) {
		if (!AppContext.getInstance().isLoggedInAs(
				project.getUserId())) {
			Intent intent = new Intent(baseActivity,
					UserSpaceActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("user_id", project.getUserId());
			bundle.putString("user_name", project.getUserName());
			// The portrait passed here is getUserPotrait, whereas
			// ProjectDetailFragment.onJoinClicked passes getUserPotraitRes().getUrl().
			bundle.putString("user_portrait", project.getUserPotrait());
			intent.putExtras(bundle);
			startActivity(intent);
		}
	}

	@Override
	public final void onConcernToggled(Project project) {
		if (project == null) {
			return;
		}
		if (listenerHub.isLoggedIn()) {
			AppContext.getInstance().getAccountManager()
					.getUserManager()
					.concernUser(project.getUserId(), this);
		} else {
			// When the user is not logged in, no concern request is sent.
			runWhenAttached(null);
		}
	}

	@Override
	public void onStatusChanged(ObserverRegistry registry, int type,
			byte registryId, byte status, Object reason) {
		super.onStatusChanged(registry, type, registryId, status, reason);
		if (registry instanceof ProjectManager) {
			if (registryId == 4) {
				// 2: success, 3: failure
				if (status == 2) {
					if (loadingDialog.isShowing()) {
						loadingDialog.dismiss();
					}
					// The null target tells containsItem to treat the reason as a project id.
					containsItem((String) reason, null);
				} else if (status == 3) {
					if (loadingDialog.isShowing()) {
						loadingDialog.dismiss();
					}
				}
			}
		}
	}

}
