/*
 * Backs a grid of local videos, each cell showing a thumbnail and a formatted duration. setVideos
 * replaces the whole list and refreshes. Thumbnails come through the shared ImageLoaderHelper from
 * each item's path in content-URI form, and clearCache and clearVideos both shut that helper down.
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
import cn.com.prinofen.mvclip.control.view.SquareImageView;
import cn.com.prinofen.mvclip.image.ImageLoaderHelper;
import cn.com.prinofen.mvclip.protocol.models.MediaModel;
import cn.com.prinofen.mvclip.util.MediaSelector;

import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.util.ArrayList;
import java.util.List;

public final class LocalVideoAdapter extends BaseAdapter {

    private Context context;
    /**
     * Obtained once with the context and used both for showing thumbnails and for shutdown.
     */
    private ImageLoaderHelper imageLoader;

    public LocalVideoAdapter(Context context) {
        this.context = context;
        this.imageLoader = ImageLoaderHelper.getInstance(context);
    }

    public final void clearCache() {
        this.imageLoader.shutdown();
    }

    /**
     * Owned by the adapter: setVideos copies the entries in, so later changes to the caller's list
     * do not show here.
     */
    private List<MediaModel> videos = new ArrayList<MediaModel>();

    public void setVideos(List<MediaModel> videos) {
        this.videos.clear();
        this.videos.addAll(videos);
        this.notifyDataSetChanged();
    }

    public void clearVideos() {
        this.videos.clear();
        // Empties the list and shuts the loader down, as clearCache does.
        imageLoader.shutdown();
    }

    @Override
    public int getCount() {
        return this.videos.size();
    }

    @Override
    public Object getItem(int position) {
        return this.videos.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Position doubles as id, so ids follow list order.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LocalVideoViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new LocalVideoViewHolder();
            convertView = LayoutInflater.from(this.context).inflate(
                    R.layout.item_local_video, null);
            viewHolder.thumbnailView = (SquareImageView) convertView
                    .findViewById(R.id.item_video_thumbnail);
            viewHolder.durationView = (TextView) convertView
                    .findViewById(R.id.item_video_duration);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (LocalVideoViewHolder) convertView.getTag();
        }

        // Each bind resets the tags, since recycled cells still point at the previous item.
        viewHolder.thumbnailView.setTag(this.videos.get(position));
        viewHolder.durationView.setTag(this.videos.get(position));

        MediaModel media = this.videos.get(position);

        String displayName = media.getPath();

        String videoPath = ImageDownloader.Scheme.CONTENT.wrap(displayName);

        if (!TextUtils.isEmpty(videoPath)) {
            // Uses a default image resource and the helper's thumbnail options.
            this.imageLoader.displayImage(videoPath, viewHolder.thumbnailView,
                    R.drawable.select_local_image_default, ImageLoaderHelper.getThumbOptions());
        }

        // The duration is cast to int before formatting.
        viewHolder.durationView.setText(MediaSelector.formatDuration((int) media.getDuration()));

        return convertView;
    }

    final class LocalVideoViewHolder {
        SquareImageView thumbnailView;
        TextView durationView;
    }
}
