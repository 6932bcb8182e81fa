/*
 * Shows either the favorite or the owned project list in one view and switches between them by
 * tab. Each tab has its own backing list, which the setters and appenders always update. The items
 * held by the ProjectListAdapter superclass change, and notifyDataSetChanged is called, only when
 * that tab is current. showTab copies the chosen tab's list into the superclass items, but only
 * when the tab actually changes.
 */
package cn.com.prinofen.mvclip.adapter;

import android.content.Context;

import cn.com.prinofen.mvclip.protocol.models.Project;

import java.util.ArrayList;
import java.util.List;

/**
 * 百事通-我的集合适配器
 * 
 */
public final class ProjectTabAdapter extends ProjectListAdapter {

	// 0: favorite projects tab, 1: owned projects tab
	private int currentTab = -1;
	/**
	 * Each tab keeps its own backing list, and the superclass items mirror only the list of
	 * currentTab. Starting at -1 makes the first showTab call always load.
	 */
	private ArrayList<ProjectItem> favoriteProjects;
	private ArrayList<ProjectItem> ownedProjects;

	public ProjectTabAdapter(Context context) {
		super(context);
		this.ownedProjects = new ArrayList<ProjectItem>();
		this.favoriteProjects = new ArrayList<ProjectItem>();
	}

	public synchronized void addProjectAtTop(Project project) {
		if (project != null) {
			ProjectItem proejctItem = new ProjectItem(project);
			// The project always goes to the top of the favorites list, but the displayed items
			// change only while tab 0 is shown.
			this.favoriteProjects.add(0, new ProjectItem(project));
			if (currentTab == 0) {
				this.insertItemFirst(proejctItem);
				this.notifyDataSetChanged();
			}
		}
	}

	public void showTab(int tabId) {
		if (this.currentTab != tabId) {
			this.currentTab = tabId;
			ArrayList<ProjectItem> datas;
			// Any tabId other than 0 selects the owned list, while the setters check for exactly
			// 1.
			if (this.currentTab == 0) {
				datas = this.favoriteProjects;
			} else {
				datas = this.ownedProjects;
			}
			this.replaceProjectItems(datas);
		}
	}

	@Override
	protected void removeItem(ProjectItem item) {
		super.removeItem(item);
		// Removing the item from both lists drops it from whichever tab holds it.
		this.favoriteProjects.remove(item);
		this.ownedProjects.remove(item);
	}

	/**
	 * Both overrides are left empty, so data reaches this adapter only through the tab-specific
	 * methods and addProjectAtTop.
	 */
	@Override
	public void resetItems(List<Project> projects) {
	}

	@Override
	public void appendItems(List<Project> projects) {
	}

	public synchronized void setOwnedProjects(List<Project> projects) {
		if (projects != null) {
			// An empty list still clears the backing list, and the displayed items on tab 1.
			// appendOwnedProjects then returns before calling notifyDataSetChanged.
			this.ownedProjects.clear();
			if (this.currentTab == 1) {
				this.clearItems();
			}
			this.appendOwnedProjects(projects);
		}
	}

	public synchronized void appendOwnedProjects(List<Project> projects) {

		if (projects != null && projects.size() > 0) {
			for (Project project : projects) {
				ProjectItem item = new ProjectItem(project);
				if (this.currentTab == 1) {
					this.addItem(item);
				}
				this.ownedProjects.add(item);
			}
			if (this.currentTab == 1) {
				this.notifyDataSetChanged();
			}
		}
	}

	public synchronized void setFavoriteProjects(List<Project> projects) {
		if (projects != null) {
			this.favoriteProjects.clear();
			if (this.currentTab == 0) {
				this.clearItems();
			}
			this.appendFavoriteProjects(projects);
		}
	}

	public synchronized void appendFavoriteProjects(List<Project> projects) {
		if (projects != null && projects.size() > 0) {
			for (Project project : projects) {
				ProjectItem item = new ProjectItem(project);
				if (this.currentTab == 0) {
					this.addItem(item);
				}
				this.favoriteProjects.add(item);
			}
			if (this.currentTab == 0) {
				this.notifyDataSetChanged();
			}
		}
	}

}
