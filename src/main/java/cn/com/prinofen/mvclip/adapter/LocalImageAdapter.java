/*
 * Shows a grid of local images, each with a checkbox, and keeps the checkboxes in step with a
 * shared MediaSelector that holds the selected paths and the selection limit. getView tags both
 * the thumbnail and the checkbox with the row's MediaModel, loads the thumbnail as a file URI and
 * sets the checkbox from the selector. A check change adds or removes the path in the selector and
 * notifies the SelectionListener. A flag stored on the checkbox under the hundred_check_image_num
 * key records when the limit blocked a check, and onClick reads it to decide on a toast.
 */
package cn.com.prinofen.mvclip.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import cn.com.prinofen.mvclip.R;
import cn.com.prinofen.mvclip.control.ToastUtil;
import cn.com.prinofen.mvclip.control.view.SquareImageView;
import cn.com.prinofen.mvclip.image.ImageLoaderHelper;
import cn.com.prinofen.mvclip.protocol.models.MediaModel;
import cn.com.prinofen.mvclip.util.MediaSelector;

import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.util.ArrayList;
import java.util.List;

public final class LocalImageAdapter
  extends BaseAdapter
  implements View.OnClickListener, CompoundButton.OnCheckedChangeListener
{
  /**
   * Owned list: setItems replaces its contents rather than keeping the caller's list.
   */
  private List<MediaModel> items = new ArrayList<MediaModel>();

  private Context context;
  
  private ImageLoaderHelper imageManager;
  
  private MediaSelector selection;
  
  private SelectionListener listener;

  public LocalImageAdapter(Context context, MediaSelector selector)
  {
    this.context = context;
    selection = selector;
    imageManager = ImageLoaderHelper.getInstance(context);
  }

  public final void clearItems()
  {
    items.clear();
    imageManager.shutdown();
  }  
  public final void setSelectionListener(SelectionListener listener)
   {
     this.listener = listener;
   }

  public final void setItems(List<MediaModel> list)
  {
    // A null list throws from addAll after items has already been cleared.
    items.clear();
    items.addAll(list);
    notifyDataSetChanged();
  }

  public final void releaseImages()
  {
	  imageManager.shutdown();
  }

  public final int getCount()
  {
    return items.size();
  }

  public final Object getItem(int position)
  {
    return items.get(position);
  }

  public final long getItemId(int position)
  {
    return position;
  }

  public final View getView(int position, View convertView, ViewGroup parent) {
    LocalImageViewHolder viewHolder = null;
    if (convertView == null) {
      viewHolder = new LocalImageViewHolder();
      convertView = LayoutInflater.from(context).inflate(R.layout.item_local_image, null);
      viewHolder.thumbnail = ((SquareImageView)convertView.findViewById(R.id.item_image_thumbnail));
      viewHolder.checkBox = ((CheckBox)convertView.findViewById(R.id.item_image_checkbox));
      convertView.setTag(viewHolder);
    } else {
      viewHolder = (LocalImageViewHolder)convertView.getTag();
    }
    // Tags are set before setChecked below, so if the recycled checkbox still has this adapter as
    // its listener, the callback fired by setChecked reads this row's model.
    viewHolder.thumbnail.setTag(items.get(position));
    viewHolder.checkBox.setTag(items.get(position));
    
    MediaModel model = items.get(position);
    String str = ImageDownloader.Scheme.FILE.wrap(model.getPath());
    // An empty wrapped path skips the image load and shows the row unchecked.
    if (!TextUtils.isEmpty(str)) {
      imageManager.displayImage(str, viewHolder.thumbnail, 
    		  R.drawable.select_local_image_default, ImageLoaderHelper.getThumbOptions());
      if (selection.isSelected(model.getPath())) {
        viewHolder.checkBox.setChecked(true);
      } else {
        viewHolder.checkBox.setChecked(false);
      }
    } else {
      viewHolder.checkBox.setChecked(false);
    }
    // Listeners are attached after the checked state is set, which only makes a difference for a
    // fresh view; a recycled view already carries them.
    viewHolder.checkBox.setOnCheckedChangeListener(this);
    viewHolder.checkBox.setOnClickListener(this);

    return convertView;
  }

  public final void onCheckedChanged(CompoundButton button, boolean isChecked)
  {
    // The flag is cleared on every change and set only when the limit blocks a check; onClick
    // reads it using the same resource id as its key.
    button.setTag(R.string.hundred_check_image_num, Boolean.valueOf(false));
    MediaModel item = (MediaModel)button.getTag();
    boolean selected = selection.isSelected(item.getPath());
    if (isChecked) {
      // A selection is allowed while fewer than getMaxSelectable() paths are selected. For
      // example, with a limit of 9 and 9 already selected, checking a new image is refused.
      if (selection.getSelectedCount() < MediaSelector.getMaxSelectable())
        selection.selectImage(item.getPath());
      else {
        button.setTag(R.string.hundred_check_image_num, Boolean.valueOf(true));
        // Reverting the box re-enters this method with isChecked false. That inner call runs its
        // own flag reset, unselect and listener call before this outer call notifies the listener
        // again.
        if (!selected)
        button.setChecked(!isChecked);
      }
    }
    else {
      selection.unselectImage(item.getPath());
    }
    if (listener != null)
      listener.onSelectionChanged();
  }
  public final void onClick(View view) {
	  // CompoundButton toggles and fires onCheckedChanged before it calls the click listener, so
	  // the flag read here was written by the change just made.
	  if( (view.getId() == R.id.item_image_checkbox) && (Boolean)view.getTag(R.string.hundred_check_image_num)){	    	
	    	ToastUtil.showResource(context, R.string.hundred_check_image_num);
	  }
	  
  }

  public static abstract interface SelectionListener
  {
    public abstract void onSelectionChanged();
  }

  final class LocalImageViewHolder
  {
    CheckBox checkBox;
    SquareImageView thumbnail;

    LocalImageViewHolder()
    {
    }
  }
}
