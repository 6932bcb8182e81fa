/*
 * Binds a list of VideoInfo rows to a thumbnail, label, download icon and round progress bar. It
 * also keeps a registry of created view holders, so progress can be pushed into visible rows
 * without a full rebind. getView records each holder's current position; updateProgress,
 * synchronized on the same holder list, maps each holder back to its item through that position
 * and updates matching progress bars. Each item's getCommentCount value picks the row's state:
 * where its thumbnail comes from and which of the icon and the progress bar are shown.
 */
package cn.com.prinofen.mvclip.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.prinofen.mvclip.R;
import cn.com.prinofen.mvclip.control.view.VideoInfo;
import cn.com.prinofen.mvclip.control.widget.RoundProgressBar;
import cn.com.prinofen.mvclip.image.ImageLoaderHelper;

import java.util.ArrayList;
import java.util.List;

public final class DownloadListAdapter extends BaseAdapter {
    final class DownloadViewHolder {
        private ImageView downloadIcon;
        private ImageView thumbnail;
        private TextView label;
        private RoundProgressBar progressBar;
        /**
         * Adapter position this holder's view was last bound to. equals and hashCode both use it,
         * so two holders count as equal when they share a position.
         */
        private int position;

        @Override
        public final boolean equals(Object o) {
            // Compares against the other object's hashCode, so it matches any object whose
            // hashCode equals this position.
            return o != null && o.hashCode() == position;
        }

        @Override
        public final int hashCode() {
            return position;
        }
    }

    public interface ItemListener {
    }

    private final Context context;
    private final List<VideoInfo> items;

    /**
     * Holders created by getView; every access synchronizes on the list itself.
     */
    private final List<DownloadViewHolder> holders;

    /**
     * Starts at 0, so the first row shows as selected until setSelectedPosition changes it. The
     * setter does not notify, so a change appears on the next bind.
     */
    private int selectedPosition = 0;

    private ImageLoaderHelper imageManager;
    
    private ItemListener listener;

    public DownloadListAdapter(final Context context, final List<VideoInfo> items) {
        imageManager = ImageLoaderHelper.getInstance(context);
        this.context = context;
        this.items = items;
        this.holders = new ArrayList<DownloadViewHolder>();
    }

    public final int getSelectedPosition() {
        return selectedPosition;
    }
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }
    
    /**
     * Updates every holder whose row title parses to id, since a scrapped holder can keep the
     * position of a visible row. A non-numeric title throws NumberFormatException.
     */
    public void updateProgress(int id, int progress) {
        synchronized (holders) {
            for (DownloadViewHolder holder : holders) {
                // holder.position comes from that holder's last getView call, so items must still
                // hold that index when progress arrives.
                if (Integer.parseInt(items.get(holder.position).getTitle()) == id) {
                    holder.progressBar.setProgressAndMax(100.0F, progress);
                }
            }
        }
    }
    
    public void setListener(ItemListener listener) {
        this.listener = listener;
    }

    public VideoInfo getItemAt(final int position) {
		// Returns null only for a null or empty list; a position past the end of a non-empty list
		// throws from List.get.
		return items != null && items.size() > 0 ? items.get(position)
				: null;
	}

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, final View contentView, final ViewGroup parent) {
        View view = contentView;
        DownloadViewHolder holder = null;
        if (contentView == null) {
            holder = new DownloadViewHolder();
            holder.position = position;
            view = View.inflate(context, R.layout.image_selector_list_item, null);
            holder.thumbnail = (ImageView) view.findViewById(R.id.selected_item_image);
            holder.label = (TextView) view.findViewById(R.id.selected_item_text);
            holder.downloadIcon = (ImageView) view.findViewById(R.id.iv_image_selector_list_item_down);
            holder.progressBar = (RoundProgressBar) view.findViewById(R.id.image_selector_list_item_down_roundprogressbar);
            view.setTag(holder);
            // remove uses the holder's equals, so an older holder registered at the same position
            // is dropped before the new one is added. For example, holders at positions [0, 1, 2]
            // plus a new holder at 1 become [0, 2, 1].
            synchronized (holders) {
                holders.remove(holder);
                holders.add(holder);
            }
        } else {
            holder = (DownloadViewHolder) view.getTag();
            // A recycled view keeps its holder in the registry; only its position is updated, so
            // updateProgress reaches the right item.
            holder.position = position;
        }

        // With a null or empty list nothing is bound, and the selected state of the view is left
        // as it was.
        if (items != null && items.size() > 0) {
            final VideoInfo item = items.get(position);
            if (item != null) {
                holder.label.setText(item.getAuthor());
                // State 0 shows the item's in-memory bitmap, or a default image if there is none.
                // Every other state loads item.getUrl() through the image loader with the disk
                // thumbnail options.
                if(item.getCommentCount() == 0) {
                    if(item.getImage() == null) {
                        holder.thumbnail.setImageResource(R.drawable.download_default);
                    } else {
                        holder.thumbnail.setImageBitmap(item.getImage());
                    }
                } else {
                    imageManager.displayImage(item.getUrl(), holder.thumbnail, 
                    		R.drawable.download_default, ImageLoaderHelper.getDiskThumbOptions());   
                }
                
                // States 0 and 3 hide both the icon and the progress bar, 1 shows only the
                // download icon, and 2 shows only the progress bar. Any other value leaves
                // whatever visibility the recycled view had from its previous binding.
                switch (item.getCommentCount()) {
                case 0:
                    holder.downloadIcon.setVisibility(View.GONE);
                    holder.progressBar.setVisibility(View.GONE);
                    break;
                case 1:
                    holder.downloadIcon.setVisibility(View.VISIBLE);
                    holder.progressBar.setVisibility(View.GONE);
                    break;
                case 2:
                    holder.downloadIcon.setVisibility(View.GONE);
                    holder.progressBar.setVisibility(View.VISIBLE);
                    if (listener != null) {
                    }
                    break;
                case 3:
                    holder.downloadIcon.setVisibility(View.GONE);
                    holder.progressBar.setVisibility(View.GONE);
                    break;
                }
            }

            // check if this item has been selected
            if (position == selectedPosition) {
                view.setSelected(true);
            } else {
                view.setSelected(false);
            }
        }

        return view;
    }

}
