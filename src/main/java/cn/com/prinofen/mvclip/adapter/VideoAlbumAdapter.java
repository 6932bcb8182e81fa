/*
 * Lists local albums, with each row showing a folder name, its item count and a thumbnail of one
 * media item. The constructor copies the outer album map and flattens it into four lists (keys,
 * counts, first paths and folders) that share one index per row. getView, getAlbumKey,
 * getAlbumFolder and getItem all read by that index. clearAll empties the map and all four lists
 * and then calls ImageLoaderHelper.shutdown, while clearImageCache only makes that call.
 */
package cn.com.prinofen.mvclip.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.prinofen.mvclip.R;
import cn.com.prinofen.mvclip.image.ImageLoaderHelper;
import cn.com.prinofen.mvclip.protocol.models.MediaModel;

import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 本地手机相册的适配器
 *
 */
public final class VideoAlbumAdapter extends BaseAdapter {

    private LinkedHashMap<String, LinkedHashMap<String, MediaModel>> albums;

    private List<String> paths;
    private List<String> counts;
    private ArrayList<String> albumKeys;
    private ArrayList<String> folders;
    private Context context;
    private ImageLoaderHelper imageHelper;

    public VideoAlbumAdapter(Context context,
                         LinkedHashMap<String, LinkedHashMap<String, MediaModel>> albums) {

        this.paths = new ArrayList<String>();
        this.counts = new ArrayList<String>();
        this.albumKeys = new ArrayList<String>();
        this.folders = new ArrayList<String>();
        this.albums = new LinkedHashMap<String, LinkedHashMap<String, MediaModel>>();

        this.context = context;
        this.albums.clear();
        // putAll into a LinkedHashMap keeps the caller's entry order. Only the outer map is
        // copied; the inner maps are the same objects the caller holds.
        this.albums.putAll(albums);

        this.imageHelper = ImageLoaderHelper.getInstance(context);
        for (Map.Entry<String, LinkedHashMap<String, MediaModel>> entry : this.albums
                .entrySet()) {
            String key = entry.getKey().toString();
            LinkedHashMap<String, MediaModel> value = entry.getValue();
            // Null or empty albums get no row, so row indexes can differ from map order. For {A: 2
            // items, B: empty, C: 1 item}, albumKeys is [A, C] and counts is ["2", "1"].
            if (value != null && value.size() > 0) {
                this.albumKeys.add(key);
                this.counts.add(String.valueOf(value.size()));
                Iterator<Map.Entry<String, MediaModel>> iterator = value.entrySet()
                        .iterator();
                // The album is non-empty here, so this branch always runs and all four lists grow
                // together. The first entry in insertion order supplies the thumbnail path and the
                // folder name.
                if (iterator.hasNext()) {
                    MediaModel next = iterator.next().getValue();
                    this.paths.add(next.getPath());
                    this.folders.add(next.getFolder());
                }
            }
        }
    }

    public String getAlbumKey(int position) {
        // A position at or past the end gives null rather than an exception.
        if (this.albumKeys != null && this.albumKeys.size() > position) {
            return this.albumKeys.get(position);
        }

        return null;
    }

    public void clearImageCache() {
        ImageLoaderHelper.shutdown();
    }

    public String getAlbumFolder(int position) {
        if (this.folders != null && this.folders.size() > position) {
            return this.folders.get(position);
        }

        return null;
    }

    public void clearAll() {
        this.albums.clear();
        this.paths.clear();
        this.counts.clear();
        this.albumKeys.clear();
        this.folders.clear();

        ImageLoaderHelper.shutdown();
    }

    @Override
    public int getCount() {
        return albumKeys.size();
    }

    @Override
    public Object getItem(int position) {
        // For an out-of-range position the key is null, and the lookup returns null unless the map
        // holds a null key.
        return albums.get(getAlbumKey(position));
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AlbumHolder holder;
        if (convertView == null) {
            holder = new AlbumHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_album, null);
            holder.image = (ImageView) convertView.findViewById(R.id.item_album_img);
            holder.nameText = (TextView) convertView.findViewById(R.id.item_album_name);
            convertView.setTag(holder);
        } else {
            holder = (AlbumHolder) convertView.getTag();
        }

        holder.nameText.setText(context.getString(R.string.album_name_and_num,
                folders.get(position), counts.get(position)));
        this.imageHelper.displayImage(ImageDownloader.Scheme.CONTENT
                .wrap(paths.get(position)), holder.image, R.drawable.select_local_image_default,
                ImageLoaderHelper.getThumbOptions());

        return convertView;
    }

    final class AlbumHolder {
        public ImageView image;
        public TextView nameText;
    }

}
