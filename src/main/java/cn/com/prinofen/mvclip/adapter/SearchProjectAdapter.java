/*
 * Shows project search results, one row per SearchProject, with a thumbnail, a video count, the
 * title, the author and a relative creation time. Thumbnails load through the Universal Image
 * Loader instance held by ImageLoaderHelper. They use one set of display options, built in the
 * constructor and shared by every row. setProjects replaces the backing list reference and
 * appendProjects adds to whichever list is current; both then call notifyDataSetChanged. The
 * scroll and click listener methods do nothing.
 */
package cn.com.prinofen.mvclip.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.prinofen.mvclip.R;
import cn.com.prinofen.mvclip.image.ImageLoaderHelper;
import cn.com.prinofen.mvclip.protocol.models.SearchProject;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索结果的集合适配器
 *
 */
public final class SearchProjectAdapter extends BaseAdapter implements
        View.OnClickListener, AbsListView.OnScrollListener {

    private List<SearchProject> searchProjects = new ArrayList<SearchProject>();
    private ImageLoader imageLoader;
    private DisplayImageOptions displayOptions;
    private Context context;

    public SearchProjectAdapter(Context context) {
        this.context = context;
        // getInstance runs first with the context, and only after that is the loader read from
        // ImageLoaderHelper.
        ImageLoaderHelper.getInstance(context);
        imageLoader = ImageLoaderHelper.getImageLoader();
        // One drawable covers the empty-URI, failed and loading cases. resetViewBeforeLoading
        // clears a recycled ImageView so it does not keep the previous row's thumbnail. EXACTLY
        // decodes the image to the target view size, RGB_565 uses two bytes per pixel with no
        // alpha, and considerExifParams applies the EXIF orientation.
        displayOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.video_cover_small_img)
                .showImageOnFail(R.drawable.video_cover_small_img)
                .showImageOnLoading(R.drawable.video_cover_small_img)
                .resetViewBeforeLoading(true).cacheInMemory(true).cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
                .build();
    }

    public void setProjects(List<SearchProject> searchProjects) {
        if (searchProjects != null) {
            // The caller's list is kept, not copied, so later appendProjects calls write into that
            // same list.
            this.searchProjects = searchProjects;
            this.notifyDataSetChanged();
        }
    }

    public void appendProjects(List<SearchProject> searchProjects) {
        if (searchProjects != null) {
            // A null list is ignored, but an empty one still triggers notifyDataSetChanged.
            this.searchProjects.addAll(searchProjects);
            this.notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return searchProjects.size();
    }

    @Override
    public Object getItem(int position) {
        return searchProjects.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SearchProjectHolder holder;
        if (convertView == null) {
            holder = new SearchProjectHolder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.item_search_project, null);
            holder.portrait = (ImageView) convertView
                    .findViewById(R.id.search_project_portrait);
            holder.videoNumText = (TextView) convertView
                    .findViewById(R.id.search_project_video_num);
            holder.titleText = (TextView) convertView
                    .findViewById(R.id.search_project_video_title);
            holder.authorText = (TextView) convertView
                    .findViewById(R.id.search_project_author);
            holder.createTimeText = (TextView) convertView
                    .findViewById(R.id.search_project_create_time);
            convertView.setTag(holder);
        } else {
            holder = (SearchProjectHolder) convertView.getTag();
        }

        SearchProject searchProject = searchProjects.get(position);
        imageLoader.displayImage(searchProject.getThumb(), holder.portrait,
                displayOptions);
        // Counts above 999 are shown as "999". A count of 1500 passes the String "999", while 42
        // passes the Integer 42, so the format placeholder has to accept both types.
        holder.videoNumText.setText(context.getResources().getString(
                R.string.search_project_video_num,
                searchProject.getNum() > 999 ? "999" : searchProject.getNum()));
        holder.titleText.setText(searchProject.getProjectName());
        holder.authorText.setText(context.getResources().getString(
                R.string.search_project_author, searchProject.getUserName()));
        // The raw create time goes to DisplayUtils.formatRelativeTime, and the result is inserted
        // into the create-time string.
        holder.createTimeText.setText(context.getResources().getString(
                R.string.search_project_createtime,
                com.renrelor.util.DisplayUtils.formatRelativeTime(searchProject.getCreateTime())));
        return convertView;
    }

    /**
     * No-op, as are onScroll and onClick below.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onClick(View view) {

    }

    /**
     * Caches the five child views so that recycled rows skip findViewById.
     */
    final class SearchProjectHolder {
        ImageView portrait;
        TextView videoNumText;
        TextView titleText;
        TextView authorText;
        TextView createTimeText;
    }
}
