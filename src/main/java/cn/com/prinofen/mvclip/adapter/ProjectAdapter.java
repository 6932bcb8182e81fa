/*
 * Shows one row per Project with its name, current day and duration. Projects whose isUploaded is
 * 1 are drawn in finished colours and disabled. Other projects are clickable and report themselves
 * to the ProjectClickListener. setProjects keeps the caller's list object itself, so the caller's
 * later edits appear after the next refresh.
 */
package cn.com.prinofen.mvclip.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.prinofen.mvclip.R;
import cn.com.prinofen.mvclip.protocol.models.Project;

import java.util.ArrayList;
import java.util.List;

public final class ProjectAdapter extends BaseAdapter {
	
	private ProjectClickListener clickListener;
	private List<Project> projects;
	
	private Context context;
	
	public interface ProjectClickListener {
		public void onProjectClick(Project project);
	}
		
	public ProjectAdapter(Context context) {
		this.projects = new ArrayList<Project>();
		this.context = context;
	}

	public void setClickListener(ProjectClickListener clickListener) {
		this.clickListener = clickListener;
	}

	public void setProjects(List<Project> projects) {
		if (projects != null) {
			// The list reference is stored as is; null is ignored and the old list stays.
			this.projects = projects;
			notifyDataSetChanged();
		}
	}
	
	@Override
	public int getCount() {
		return this.projects.size();
	}

	@Override
	public Object getItem(int position) {
		// Unlike the other adapters, an out-of-range position is not checked here.
		return this.projects.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	final class ProjectViewHolder {
		LinearLayout layout;
		ImageView icon;
		TextView name;
		TextView currentDay;
		TextView progress;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ProjectViewHolder holder = null;
		if (convertView == null) {
			holder = new ProjectViewHolder();
			convertView = LayoutInflater.from(this.context).inflate(R.layout.item_video_project, null);
			holder.layout = (LinearLayout) convertView.findViewById(R.id.video_publish_layout);
			holder.icon =  (ImageView) convertView.findViewById(R.id.video_publish_icon);
			holder.name =  (TextView) convertView.findViewById(R.id.video_publish_name);
			holder.currentDay =  (TextView) convertView.findViewById(R.id.video_publish_progress_current);
			holder.progress =  (TextView) convertView.findViewById(R.id.video_publish_progress);
			
			convertView.setTag(holder);
		}
		else {
			holder = (ProjectViewHolder) convertView.getTag();
		}
		
		final Project project = this.projects.get(position);
		// The project is also kept under its own tag key, separate from the holder tag set on
		// inflate.
		convertView.setTag(R.string.video_publish_item_project, project);
		
		String name = context.getResources().getString(R.string.video_publish_project_item_name, project.getProjectName()); 
		boolean uploaded = project.getIsUploaded() == 1; // 1 表示已经发布过
		
		/** 日志详情 */
		holder.name.setText(name);
		// Concatenating with an empty string passes text, since setText with an int would look up
		// a resource id.
		holder.currentDay.setText(""+project.getCurrentDay());
		// An Integer.MAX_VALUE duration is shown as the infinity sign; any other value such as 30
		// is shown as the number 30.
		Object duration = project.getDurationDay() == Integer.MAX_VALUE ? "\u221e" : Integer.valueOf(project.getDurationDay());
		holder.progress.setText(context.getResources().getString(R.string.video_publish_project_item_progress, duration));

		// An uploaded row is disabled and not clickable; a listener from an earlier bind of this
		// recycled row stays attached but gets no clicks.
		if (uploaded) {
			holder.layout.setEnabled(false);
			holder.layout.setClickable(false);
			holder.name.setTextColor(context.getResources().getColor(R.color.select_diary_finish_text));
			holder.icon.setImageResource(R.drawable.select_diary_finish);
			holder.currentDay.setTextColor(context.getResources().getColor(R.color.select_diary_current_day));
		}
		else {
			holder.layout.setEnabled(true);
			holder.layout.setClickable(true);
			// A new listener is set on each bind, capturing this row's project, so recycled rows
			// report the project they now show.
			holder.layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (clickListener != null) {
						clickListener.onProjectClick(project);
					}
				}
			});
			// Colours and icon are set in both branches, so a recycled row never keeps the other
			// state's look.
			holder.name.setTextColor(context.getResources().getColor(R.color.menu_text_checked_color));
			holder.currentDay.setTextColor(context.getResources().getColor(R.color.menu_text_checked_color));
			holder.icon.setImageResource(R.drawable.select_diary_unfinish);
		}
		
		return convertView;
	}

}
