/*
 * Lays out video labels as a list with three kinds of row: a fixed first row, one row per label of
 * type 1, and then rows that hold two other labels side by side. setLabels sorts the input into
 * singleLabels, which keeps a null placeholder at index 0 for the first row, and into labelRows of
 * two-element arrays. Position arithmetic on those two lists drives getCount, getItemViewType,
 * getItem and getView. Each text view carries its label as a tag, and onClick passes that tag to
 * the registered listener.
 */
package cn.com.prinofen.mvclip.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.prinofen.mvclip.R;
import cn.com.prinofen.mvclip.protocol.models.VideoLabel;

import java.util.ArrayList;
import java.util.List;

public final class LabelAdapter extends BaseAdapter implements
		View.OnClickListener {

	final class LabelViewHolder {
		TextView primaryText;
		TextView secondaryText;
		View deliverView;
	}

	public static interface LabelClickListener {
		void onLabelClick(VideoLabel label);
	}

	/**
	 * Each array holds two labels; the second is null when the number of non-type-1 labels is odd.
	 */
	private List<VideoLabel[]> labelRows;

	private List<VideoLabel> singleLabels;

	private Context context;
	
	private LabelClickListener listener;

	public LabelAdapter(Context context) {
		this.context = context;
		singleLabels = new ArrayList<VideoLabel>();
		labelRows = new ArrayList<VideoLabel[]>();		
	}

	/**
	 * Positions below singleLabels.size() read singleLabels and ignore column; later positions
	 * index labelRows after subtracting that size.
	 */
	private VideoLabel getLabel(int position, int column) {
		return position < singleLabels.size() ? singleLabels.get(position)
				: this.labelRows.get(position - singleLabels.size())[column];
	}
	
	public final void setLabelClickListener(LabelClickListener listener) {
		this.listener = listener;
	}

	public final void setLabels(List<VideoLabel> list) {
		// A null or empty list leaves the current rows in place and does not notify.
		if (list != null && list.size() > 0) {
			singleLabels.clear();
			labelRows.clear();
			// Placeholder for row 0, which getView renders from the item_label_list_empty layout
			// without reading a label.
			singleLabels.add(null);
			 int count = 0;
		     VideoLabel[] array = new VideoLabel[2];
		     
			for (VideoLabel label : list) {
				if (label.getType() == 1) {
					singleLabels.add(label);
				} else {
					// Pairs labels into rows: the first label of a pair adds its array to
					// labelRows at once, and the second fills slot 1 and starts a new array.
					// Example: type-1 labels a and b plus others c, d and e give singleLabels
					// [null, a, b], labelRows [[c, d], [e, null]] and getCount 5.
					array[count] = label;
					if (count == 0) {
						labelRows.add(array);
						++count;
					} else {
					    array = new VideoLabel[2];
						count = 0;
					} 
				}
			}
			notifyDataSetChanged();
		}
	}

	public final int getCount() {
		return singleLabels.size() + labelRows.size();
	}

	public final Object getItem(int position) {
		// Negative positions give null; for a pair row only the first label is returned.
		return position >= 0 ? position < this.singleLabels.size() ? this.singleLabels
				.get(position) : this.labelRows.get(position
				- this.singleLabels.size())[0] : null;
	}

	public final long getItemId(int position) {
		return position;
	}

	public final int getItemViewType(int position) {
		// With singleLabels [null, a, b], position 0 maps to type 0, positions 1 and 2 to type 1,
		// and position 3 onward to type 2.
		return position == 0 ? 0 : position < this.singleLabels.size() ? 1 : 2;
	}

	public final View getView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		LabelViewHolder holder = null;

		// A recycled view already has the layout for this type, because getViewTypeCount lets the
		// list recycle views by type.
		if (convertView == null) {
			View view = null;
			holder = new LabelViewHolder();
			switch (type) {
			case 0:
				view = LayoutInflater.from(context).inflate(R.layout.item_label_list_empty, null);
				holder.primaryText = ((TextView) (view.findViewById(R.id.item_label_list_tv)));
				holder.deliverView = view.findViewById(R.id.deliver);
				holder.primaryText.setOnClickListener(this);
				break;
			case 1:
				view = LayoutInflater.from(context).inflate(R.layout.item_label_list_activity, null);
				holder.primaryText = (TextView) (view.findViewById(R.id.item_label_list_tv));
				holder.deliverView = view.findViewById(R.id.deliver);
				holder.primaryText.setOnClickListener(this);
				break;
			case 2:
				view = LayoutInflater.from(context).inflate(R.layout.item_label_list_label, null);	
				holder.primaryText = ((TextView) (view.findViewById(R.id.item_label_list_tv)));
				holder.secondaryText = ((TextView) (view.findViewById(R.id.item_label_list_tv1)));
				holder.deliverView = view.findViewById(R.id.deliver);
				holder.primaryText.setOnClickListener(this);
				holder.secondaryText.setOnClickListener(this);
				break;
			default:
				break;
			}
			view.setTag(holder);
			convertView = view;
		} else {
			holder = (LabelViewHolder) convertView.getTag();
		}

		// The divider is reset first because a recycled view may have shown it. It is then shown
		// on row 0, on position 1 when that is a single-label row, and on the first pair row.
		holder.deliverView.setVisibility(View.GONE);
		if (type == 0) {
			holder.deliverView.setVisibility(View.VISIBLE);
		} else if (type == 1) {
			VideoLabel label = getLabel(position, 0);
			holder.primaryText.setText(label.getName());
			holder.primaryText.setTag(label);
			if (position == 1) {
				holder.deliverView.setVisibility(View.VISIBLE);
			}
		} else {
			VideoLabel primaryLabel = getLabel(position, 0);
			VideoLabel secondaryLabel = getLabel(position, 1);
			holder.primaryText.setText(primaryLabel.getName());
			holder.primaryText.setTag(primaryLabel);
			if (secondaryLabel != null) {
				holder.secondaryText.setVisibility(View.VISIBLE);
				holder.secondaryText.setText(secondaryLabel.getName());
				holder.secondaryText.setTag(secondaryLabel);
			} else {
				// INVISIBLE rather than GONE keeps the empty slot's space in the layout.
				holder.secondaryText.setVisibility(View.INVISIBLE);
			}
			if (position == singleLabels.size()) {
				holder.deliverView.setVisibility(View.VISIBLE);
			}
		}
		return convertView;
	}

	// getItemViewType returns 0, 1 or 2
	public final int getViewTypeCount() {
		return 3;
	}

	public final void onClick(View view) {
		if(listener != null) {
			// getView sets no tag on row 0's text view, so clicking it passes null to the
			// listener.
			listener.onLabelClick((VideoLabel) view.getTag());
		}
		

	}
}
