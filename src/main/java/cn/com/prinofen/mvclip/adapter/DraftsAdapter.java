/*
 * Lists local draft videos with a thumbnail, a title and a relative modification time, and is kept
 * current by whole-list replacement, single insert-or-update and removal. setDrafts copies entries
 * but skips those with publish status 3 and does not redraw. addOrUpdateDraft and removeDraft both
 * redraw. getView picks the thumbnail source from the filter, thumbnail and video paths in that
 * order of preference.
 */
package cn.com.prinofen.mvclip.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.prinofen.mvclip.R;
import cn.com.prinofen.mvclip.control.widget.AsyncImageView;
import cn.com.prinofen.mvclip.db.dao.LocalVideo;
import cn.com.prinofen.mvclip.image.ImageLoaderHelper;

import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 草稿箱数据适配器
 */
public final class DraftsAdapter extends BaseAdapter {
    private Context context;
    private List<LocalVideo> drafts;
    private ImageLoaderHelper imageHelper;

    public DraftsAdapter(Context context) {
        this.context = context;
        this.drafts = new ArrayList<LocalVideo>();
        imageHelper = ImageLoaderHelper.getInstance(context);
    }

    /**
     * Matches by LocalVideo.equals; a draft not in the list is ignored and no redraw is posted.
     */
    public void removeDraft(LocalVideo draft) {
        if (drafts.contains(draft)) {
            drafts.remove(draft);
            notifyDataSetChanged();
        }
    }

    /**
     * Copies into the adapter's own list and leaves out drafts whose publish status is 3. Null or
     * empty input clears the list. No notifyDataSetChanged is called here, so the caller must
     * redraw.
     */
    public void setDrafts(List<LocalVideo> drafts) {
        if (drafts != null && drafts.size() > 0) {
            this.drafts.clear();
            for (LocalVideo video : drafts) {
                if (video.getPublishstatus() != 3) {
                    this.drafts.add(video);
                }
            }
        } else {
            this.drafts.clear();
        }
    }

    /**
     * An entry equal to the draft is replaced in place; a new draft goes to the top. Example: with
     * [A, B], an updated B keeps index 1 and a new C gives [C, A, B].
     */
    public void addOrUpdateDraft(LocalVideo draft) {
        int index = this.drafts.indexOf(draft);
        if (index != -1) {
            this.drafts.set(index, draft);
        } else {
            this.drafts.add(0, draft);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return drafts.size();
    }

    @Override
    public Object getItem(int position) {
        return drafts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DraftViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new DraftViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_drafts_list, null);
            viewHolder.thumbnail = (AsyncImageView) convertView.findViewById(R.id.item_drafts_video_potrait);
            viewHolder.createTime = (TextView) convertView.findViewById(R.id.item_drafts_video_create_time);
            viewHolder.projectName = (TextView) convertView.findViewById(R.id.item_drafts_video_project);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (DraftViewHolder) convertView.getTag();
        }

        viewHolder.position = position;

        LocalVideo draft = drafts.get(position);
        String videoPath = draft.getVideopath();
        String filterVideoPath = draft.getFiltervideopath();
        // When a filtered video exists, the saved thumbnail file is preferred, wrapped with the
        // file scheme; without one the filtered video path is wrapped with the content scheme.
        if (!TextUtils.isEmpty(filterVideoPath)) {
            String url = TextUtils.isEmpty(draft.getThumbpath()) ? ImageDownloader.Scheme.CONTENT.wrap(filterVideoPath)
                    : ImageDownloader.Scheme.FILE.wrap(draft.getThumbpath());
            imageHelper.displayImage(url, viewHolder.thumbnail, R.drawable.select_local_image_default,
                    ImageLoaderHelper.getThumbOptions());
        } else {
            if (!TextUtils.isEmpty(videoPath)) {
                // Video paths are ';'-separated, and only the first segment is used for the
                // thumbnail. Example: "a.mp4;b.mp4" loads "a.mp4" as a content URI.
                String[] videoPaths = videoPath.split(";");
                if (videoPaths != null && videoPaths.length > 0) {
                    String url = ImageDownloader.Scheme.CONTENT.wrap(videoPaths[0]);
                    imageHelper.displayImage(url, viewHolder.thumbnail, R.drawable.select_local_image_default,
                            ImageLoaderHelper.getThumbOptions());
                } else {
                    String url = TextUtils.isEmpty(draft.getThumbpath()) ? ImageDownloader.Scheme.CONTENT
                            .wrap(videoPath) : ImageDownloader.Scheme.FILE.wrap(draft.getThumbpath());
                    imageHelper.displayImage(url, viewHolder.thumbnail, R.drawable.select_local_image_default,
                            ImageLoaderHelper.getThumbOptions());
                }
            } else {
                // With no path at all the default image is set directly and no load starts.
                viewHolder.thumbnail.setImageResource(R.drawable.select_local_image_default);
            }
        }

        if (!TextUtils.isEmpty(draft.getDescription())) {
            viewHolder.projectName.setText(draft.getDescription());
        } else {
            // Drafts with no description show the app name instead.
            viewHolder.projectName.setText(R.string.app_name);
        }

        // The last-modified value is read as epoch milliseconds and shown as a relative time.
        Date date = new Date(draft.getLastmodifytime());
        viewHolder.createTime.setText(com.renrelor.util.DisplayUtils.formatRelativeTime(date));

        return convertView;
    }

    final class DraftViewHolder {
        int position;
        AsyncImageView thumbnail;
        TextView createTime, projectName;

    }
}
