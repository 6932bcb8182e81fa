/*
 * Shows local images in a grid, loading each through the shared image helper as a file-scheme URI
 * built from its model's Uri path. An optional size forces every cell's image view into a square
 * of that many pixels.
 */
package cn.com.prinofen.mvclip.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.com.prinofen.mvclip.R;
import cn.com.prinofen.mvclip.activity_model.GalleryModel;
import cn.com.prinofen.mvclip.image.ImageLoaderHelper;

import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.util.ArrayList;
import java.util.List;

public final class GalleryAdapter extends BaseAdapter {
    private Context context;
    /**
     * Both constructors replace this list with the caller's list, so the adapter shares it and
     * does not copy it.
     */
    private List<GalleryModel> items = new ArrayList<GalleryModel>();
    private ImageLoaderHelper imageHelper;
    /**
     * 0 when built with the two-argument constructor, so the layout's own size is kept.
     */
    private int imageSize;

    public GalleryAdapter(Context context, List<GalleryModel> items) {
        this.context = context;
        this.items = items;
        this.imageHelper = ImageLoaderHelper.getInstance(context);
    }

    public GalleryAdapter(Context context, List<GalleryModel> items, int imageSize) {
        this.context = context;
        this.items = items;
        this.imageHelper = ImageLoaderHelper.getInstance(context);
        this.imageSize = imageSize;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GalleryViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new GalleryViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_video_decoder, null);
            viewHolder.imageView = (ImageView) convertView.findViewById(R.id.item_video_decoder_imageview);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (GalleryViewHolder) convertView.getTag();
        }

        // Example: imageSize 120 sets a 120×120 pixel image view; since the params are reset on
        // every bind, recycled cells stay the same size.
        if (imageSize > 0) {
            viewHolder.imageView.setLayoutParams(new LinearLayout.LayoutParams(imageSize, imageSize));
        }

        Uri uri = items.get(position).getUri();
        // Only the path part of the Uri is kept and rewrapped with the file scheme for the image
        // loader.
        String url = ImageDownloader.Scheme.FILE.wrap(uri.getPath());

        imageHelper.displayImage(url, viewHolder.imageView, R.drawable.select_local_image_default,
                ImageLoaderHelper.getThumbOptions());

        return convertView;
    }

    /**
     * Holds the single image view so getView can rebind a recycled cell without searching again.
     */
    public final class GalleryViewHolder {
        ImageView imageView;
    }
}
