/*
 * Shows decoration items as a grid with sticky section headers; the header strings label them
 * frames and watermarks. Each item has a thumbnail, a download icon or a round progress bar, and a
 * highlight when selected. The items are copied at construction. getView records each new item
 * holder in a shared list, and updateProgress searches that list to move one item's progress bar
 * without a full redraw. getCount on an item gives its header id, and getHeaderView picks the
 * label from the same value.
 */
package cn.com.prinofen.mvclip.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.prinofen.mvclip.R;
import cn.com.prinofen.mvclip.control.view.VideoInfo;
import cn.com.prinofen.mvclip.control.widget.RoundProgressBar;
import cn.com.prinofen.mvclip.image.ImageLoaderHelper;

import com.tonicartos.widget.stickygridheaders.StickyGridHeadersSimpleAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 编辑视频帧特效，水印适配器
 */
public final class DecorateAdapter extends BaseAdapter implements StickyGridHeadersSimpleAdapter {
    /**
     * A private copy of the list passed in, so later changes to the caller's list do not reach the
     * grid.
     */
    private final List<VideoInfo> items = new ArrayList<VideoInfo>();
    private final Context context;
    private LayoutInflater mInflater;
    private DecorateSelectListener selectListener;
    /**
     * -1 means nothing is selected. The setter does not notify, so the caller must trigger a
     * redraw before the highlight changes.
     */
    private int selectedPosition = -1;
    /**
     * One holder per item view that has been inflated, each carrying the position it shows now.
     * Both getView and updateProgress synchronize on this list.
     */
    private final List<ItemViewHolder> holders;
    private ImageLoaderHelper imageHelper;

    public DecorateAdapter(Context context, List<VideoInfo> items) {
        this.context = context;
        this.mInflater = LayoutInflater.from(context);
        this.items.clear();
        this.items.addAll(items);
        this.holders = new ArrayList<ItemViewHolder>();
        this.imageHelper = ImageLoaderHelper.getInstance(context);
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    /**
     * The position argument is compared with the item's title parsed as an int, not with the
     * adapter position. Example: a holder showing an item titled "7" gets setProgressAndMax(100f,
     * 40) from updateProgress(7, 40). Only the first match is updated. If no item view shows that
     * item, nothing happens. A non-numeric title throws NumberFormatException.
     */
    public void updateProgress(int position, int progress) {
        synchronized (holders) {
            for (ItemViewHolder holder : holders) {
                if (Integer.parseInt(items.get(holder.position).getTitle()) == position) {
                    holder.progressBar.setProgressAndMax(100f, progress);
                    break;
                }
            }
        }
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    /**
     * Returns null when the list is empty; otherwise an index out of range still throws.
     */
    public VideoInfo getItemAt(int position) {
        return (items != null && items.size() > 0) ? items.get(position) : null;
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
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemViewHolder holder;
        if (convertView == null) {
            holder = new ItemViewHolder();
            // Holders are equal when positions match, so remove-then-add replaces any holder
            // already recorded for this position instead of adding a second one.
            holder.position = position;
            convertView = mInflater.inflate(R.layout.decorate_list_item, parent, false);
            holder.thumbnail = (ImageView) convertView.findViewById(R.id.decorate_item_image);
            holder.downloadIcon = (ImageView) convertView.findViewById(R.id.iv_image_selector_list_item_down);
            holder.progressBar = (RoundProgressBar) convertView
                    .findViewById(R.id.image_selector_list_item_down_roundprogressbar);
            convertView.setTag(holder);
            synchronized (holders) {
                holders.remove(holder);
                holders.add(holder);
            }
        } else {
            holder = (ItemViewHolder) convertView.getTag();
            // A recycled holder takes the new position, so updateProgress follows whatever item
            // the view shows now.
            holder.position = position;
        }

        if (items != null && items.size() > 0) {
            VideoInfo item = items.get(position);
            if (item != null) {
                // getCommentCount is used here as the item state. At 0 the item's own bitmap is
                // shown, or the default if there is none. Any other value loads the URL with the
                // disk thumbnail options.
                if (item.getCommentCount() == 0) {
                    if (item.getImage() == null) {
                        holder.thumbnail.setImageResource(R.drawable.image_download_default);
                    } else {
                        holder.thumbnail.setImageBitmap(item.getImage());
                    }
                } else {
                    imageHelper.displayImage(item.getUrl(), holder.thumbnail, R.drawable.image_download_default,
                            ImageLoaderHelper.getDiskThumbOptions());
                }

                // States 0 and 3 hide both markers, 1 shows the download icon, and 2 shows the
                // progress bar. Other values leave the recycled view's visibility.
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
                        if (selectListener != null) {
                            DecorateSelectListener listener = selectListener;
                        }
                        break;
                    case 3:
                        holder.downloadIcon.setVisibility(View.GONE);
                        holder.progressBar.setVisibility(View.GONE);
                        break;
                }
            }

            // Both branches set the selection state and the background, because a recycled view
            // may have been the selected one.
            if (position == selectedPosition) {
                convertView.setSelected(true);
                holder.thumbnail.setBackgroundResource(R.drawable.video_beautify_choice_box);
            } else {
                convertView.setSelected(false);
                holder.thumbnail.setBackgroundResource(R.drawable.video_beautify_out_frame_white);
            }
        }

        return convertView;
    }

    /**
     * The item's getCount value is used as the header id, so neighbouring items with the same
     * value share one sticky header.
     */
    @Override
    public long getHeaderId(int position) {
        VideoInfo item = items.get(position);
        return item.getCount();
    }

    public interface DecorateSelectListener {
    }

    /**
     * The label is set only while the header text is visible. A getCount value other than 1 or 2
     * leaves the text from the recycled header.
     */
    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        HeaderViewHolder holder;
        if (convertView == null) {
            holder = new HeaderViewHolder();
            convertView = mInflater.inflate(R.layout.decorate_list_item_header, parent, false);
            holder.headerText = (TextView) convertView.findViewById(R.id.decorate_header);
            convertView.setTag(holder);
        } else {
            holder = (HeaderViewHolder) convertView.getTag();
        }

        VideoInfo item = this.items.get(position);
        if (item != null && holder != null && holder.headerText != null) {
            Log.d("===========", "getHeaderView, position: " + position + ", type: " + item.getCount());

            if (item.getCount() == 2) {
                if (holder.headerText.getVisibility() == View.VISIBLE) {
                    holder.headerText.setText(R.string.edit_video_decorate_frame);
                }
            } else if (item.getCount() == 1) {
                if (holder.headerText.getVisibility() == View.VISIBLE) {
                    holder.headerText.setText(R.string.edit_video_decorate_watermark);
                }
            }
        }
        return convertView;
    }

    final class ItemViewHolder {
        private int position;
        private ImageView thumbnail;
        private ImageView downloadIcon;
        private RoundProgressBar progressBar;

        /**
         * Equality compares the other object's hashCode with this position, so any object whose
         * hash is that int counts as equal. holders.remove in getView depends on this.
         */
        @Override
        public boolean equals(Object o) {
            if (o != null) {
                return o.hashCode() == this.position;
            } else {
                return false;
            }
        }

        @Override
        public int hashCode() {
            return this.position;
        }
    }

    final class HeaderViewHolder {
        public TextView headerText;
    }
}
