/*
 * Lists projects, with each row showing the project name and a status icon. The adapter keeps one
 * list instance for its whole life: setProjects copies entries into it, and getProjects hands out
 * that same instance, so edits made through either one change what the rows show. getView inflates
 * the row layout only for a new view and stores its two children in a ProjectHolder tag that
 * recycled views reuse. setProjects does not call notifyDataSetChanged, so the caller decides when
 * the list refreshes.
 */
package cn.com.prinofen.mvclip.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.prinofen.mvclip.R;
import cn.com.prinofen.mvclip.protocol.models.Project;

import java.util.ArrayList;

/**
 * 我的手机-我的集合适配器
 *
 */
public final class ProjectSettingAdapter extends BaseAdapter {

	private ArrayList<Project> projects = new ArrayList<Project>();

	private Activity activity;

	public ProjectSettingAdapter(Activity activity) {
		this.activity = activity;
	}

	public ArrayList<Project> getProjects() {
		return projects;
	}

	public void setProjects(ArrayList<Project> projects) {
		if(this.projects != null) {
			// The list is cleared before copying, so passing in the list from getProjects leaves
			// it empty. A null argument reaches addAll, which throws NullPointerException after
			// the clear has already happened.
			this.projects.clear();
			this.projects.addAll(projects);
		}
	}

	@Override
	public int getCount() {
		return projects.size();
	}

	@Override
	public Object getItem(int position) {
		return projects.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions, so they shift whenever the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ProjectHolder holder;

		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(
					R.layout.hundred_item_project_setting, null);
			holder = new ProjectHolder();
			holder.nameText = (TextView) convertView
					.findViewById(R.id.hundred_item_project_name_tv);
			holder.statusIcon = (ImageView) convertView
					.findViewById(R.id.hundred_item_finished_project_iv);
			convertView.setTag(holder);
		} else {
			holder = (ProjectHolder) convertView.getTag();
		}

		holder.nameText.setText(projects.get(position).getProjectName());
		// Status 0 shows the in-progress icon. Status 1 shows the finished icon, or the perfect
		// icon when getPerfect() is 1, and makes the icon visible in either case. Other statuses
		// leave the icon as it was.
		if (projects.get(position).getStatus() == 0) {
			holder.statusIcon.setImageResource(R.drawable.project_doing);
		} else if (projects.get(position).getStatus() == 1) {
			if (projects.get(position).getPerfect() != 1) {
				holder.statusIcon.setImageResource(R.drawable.project_finished);
			} else {
				holder.statusIcon.setImageResource(R.drawable.project_complete_perfect);
			}
			
			holder.statusIcon.setVisibility(View.VISIBLE);		
		}

		return convertView;
	}

	final static class ProjectHolder {
		TextView nameText;
		ImageView statusIcon;
	}
	
}
