/*
 * Flattens a map of album name to ordered media map into four parallel lists (names, item counts,
 * first-item paths and first-item folders), so that one list position indexes all of them at once.
 * The constructor does this flattening once. getView then reads the lists by position and hands
 * the first item's path, wrapped as a file URI, to the shared image loader. clearAll and
 * releaseImages both shut that loader down.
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

public final class AlbumAdapter extends BaseAdapter {
    final class AlbumViewHolder {
        public ImageView thumbnail;
        public TextView title;
    }

    /**
     * Private copy of the constructor argument. getItem looks rows up here by album name, so its
     * keys must match the entries in albumNames.
     */
    private LinkedHashMap<String, LinkedHashMap<String, MediaModel>> albums = 
            new LinkedHashMap<String, LinkedHashMap<String, MediaModel>>();
    private Context context;
    /**
     * thumbPaths, counts, albumNames and folders are parallel: index i in each belongs to the same
     * album, and getCount follows albumNames.
     */
    private List<String> thumbPaths = new ArrayList<String>();
    private List<String> counts = new ArrayList<String>();
    private ArrayList<String> albumNames = new ArrayList<String>();
    private ArrayList<String> folders = new ArrayList<String>();
 
    private ImageLoaderHelper imageManager;
    
    public AlbumAdapter(Context context, LinkedHashMap<String, LinkedHashMap<String, MediaModel>> albums) {
        this.context = context;
        this.albums.clear();
        this.albums.putAll(albums);
        imageManager = ImageLoaderHelper.getInstance(context);
        
        for (Map.Entry<String, LinkedHashMap<String, MediaModel>> item : this.albums.entrySet()) {
            String albumName = item.getKey().toString();
            LinkedHashMap<String, MediaModel> map = item.getValue();
                // Albums whose map is null or empty get no row, so there can be fewer rows than
                // albums. Example: {A:[x,y], B:{}, C:[z]} gives albumNames [A, C] and counts ["2",
                // "1"].
                if ((map != null) && (map.size() > 0)) {
                	albumNames.add(albumName);
                    counts.add(String.valueOf(map.size()));
                    // Only the first entry in insertion order is read; it supplies both the
                    // thumbnail path and the folder name for the row.
                    Iterator<Map.Entry<String, MediaModel>> it = map.entrySet().iterator();
                    if (it.hasNext()) {
                        Map.Entry<String, MediaModel> entry = it.next();
                        MediaModel model = entry.getValue();
                        thumbPaths.add(model.getPath());
                        folders.add(model.getFolder());
                      }
                }
            }
    }

    /**
     * Returns null for a position past the end instead of throwing; getItem then looks up the null
     * key.
     */
    public final String getAlbumName(int position) {
      return this.albumNames != null && this.albumNames.size() > position ? this.albumNames.get(position) : null;
    }
    
    
    public final void clearAll() { 
      this.albums.clear(); 
      this.thumbPaths.clear();
      this.counts.clear(); 
      this.albumNames.clear(); 
      this.folders.clear();
      // Besides emptying every list, this also shuts down the image loader that getView uses to
      // show thumbnails.
      this.imageManager.shutdown();
    }

    public final String getFolder(int position) {
      return this.folders != null && this.folders.size() > position ? this.folders.get(position) : null;
    }


    public final void releaseImages() {
    	imageManager.shutdown();
    }
    	
    @Override
    public final int getCount() {
        return albumNames.size();
    }

    @Override
    public Object getItem(int position) { 
        return albums.get(getAlbumName(position)); 
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AlbumViewHolder viewHolder = null;
        if (convertView == null) { 
            viewHolder = new AlbumViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_album, null);
            viewHolder.thumbnail = (ImageView) convertView.findViewById(R.id.item_album_img);
            viewHolder.title = (TextView) convertView.findViewById(R.id.item_album_name);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (AlbumViewHolder) convertView.getTag();
        }
        

        // The title shows the first item's folder and the album's size, not the album key,
        // formatted by the album_name_and_num string resource.
        viewHolder.title.setText(context.getString(R.string.album_name_and_num, folders.get(position), counts.get(position)));
        // The path is wrapped in the file scheme so the loader reads it from local storage; the
        // default drawable shows until the image loads.
        imageManager.displayImage(ImageDownloader.Scheme.FILE.wrap(thumbPaths.get(position)), viewHolder.thumbnail, 
        		R.drawable.select_local_image_default, ImageLoaderHelper.getThumbOptions());
        return convertView;
    }
}
