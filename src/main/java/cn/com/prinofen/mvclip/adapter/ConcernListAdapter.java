/*
 * Backs a list of users, each row showing an avatar, a name and a follow button, and lets the
 * button send follow or unfollow requests. The constructor gets the user manager from the app
 * singleton and passes it this adapter; release later unregisters it. A button click marks the row
 * as pending and queues a request with the manager. The result comes back through onStatusChanged,
 * which updates the matching row model and posts message 1 to the handler, so the list is redrawn
 * on the handler's thread. Avatar and name clicks are passed to a listener set from outside.
 */
package cn.com.prinofen.mvclip.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.prinofen.mvclip.R;
import cn.com.prinofen.mvclip.common.AppContext;
import cn.com.prinofen.mvclip.common.ObserverRegistry;
import cn.com.prinofen.mvclip.common.StatusObserver;
import cn.com.prinofen.mvclip.image.ImageLoaderHelper;
import cn.com.prinofen.mvclip.logic.UserManager;
import cn.com.prinofen.mvclip.protocol.models.ConcerModel;
import cn.com.prinofen.mvclip.protocol.models.ConcernListModel;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;

import java.util.ArrayList;
import java.util.List;

public final class ConcernListAdapter extends BaseAdapter implements View.OnClickListener,
        AbsListView.OnScrollListener, StatusObserver {
    private Context context;
    private UserManager concernService;
    private List<ConcernListModel> concernList = new ArrayList<ConcernListModel>();
    private View.OnClickListener itemClickListener;
    /**
     * Built with the no-argument constructor, so it is bound to the looper of the thread that
     * creates the adapter. Status callbacks only post message 1 here, so notifyDataSetChanged runs
     * on that thread and not on the thread that delivered the result.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    ConcernListAdapter.this.notifyDataSetChanged();
                    break;
            }
        }
    };

    private ImageLoader imageLoader;
    private DisplayImageOptions displayOptions;

    public ConcernListAdapter(Context context) {
        this.context = context;

        // The manager is given this adapter as the StatusObserver that receives onStatusChanged;
        // release undoes this with unregister on the same adapter.
        concernService = AppContext.getInstance().getAccountManager().getUserManager();
        concernService.init(this);
        ImageLoaderHelper.getInstance(context);
        imageLoader = ImageLoaderHelper.getImageLoader();
        // One option set is shared by every row. The default portrait covers loading, a missing
        // URI and a failure. RGB_565 uses 2 bytes per pixel instead of the 4 of ARGB_8888. The
        // pre-processor turns each decoded avatar into a round bitmap and passes a null bitmap
        // through unchanged.
        displayOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.user_portrait_img)
                .showImageOnFail(R.drawable.user_portrait_img)
                .showImageOnLoading(R.drawable.user_portrait_img)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .considerExifParams(true)
                .preProcessor(new BitmapProcessor() {
                    @Override
                    public Bitmap process(Bitmap bmp) {
                        return bmp != null ? com.renrelor.util.BitmapUtils.toRoundBitmap(bmp) : null;
                    }
                })
                .build();
    }

    /**
     * Reads straight from the current list, so an index outside 0..getCount()-1 throws
     * IndexOutOfBoundsException.
     */
    public ConcernListModel getConcernModel(int position) {
        return concernList.get(position);
    }

    /**
     * Call this when the list screen goes away; without it the manager keeps this adapter and goes
     * on sending it callbacks.
     */
    public void release() {
        if (concernService != null) {
            concernService.unregister(this);
        }
    }

    public void setItemClickListener(View.OnClickListener listener) {
        this.itemClickListener = listener;
    }

    /**
     * Only results from a UserManager with type 4 or 6 are handled; anything else is ignored. Each
     * branch finds the first row whose user id matches, updates it, posts one redraw and stops. If
     * no row matches, nothing changes and no redraw is posted.
     */
    @Override
    public void onStatusChanged(ObserverRegistry registry, int ret, byte type, byte action, Object data) {
        // type 4: follow request result
        if (registry instanceof UserManager && type == 4) {
            if (action == 2) {
                // For action 2 the payload is a ConcerModel, and its new status is copied into the
                // row. Example: concernedUid 42 with status 1 turns row 42 into "followed one way"
                // and clears its pending flag.
                int userId = ((ConcerModel) data).getConcernedUid();
                for (int i = 0; i < getCount(); i++) {
                    ConcernListModel model = concernList.get(i);
                    if (model.getUserId() == userId) {
                        model.setStatus(((ConcerModel) data).getStatus());
                        model.setConcernStatus(0);
                        handler.sendEmptyMessage(1);

                        break;
                    }
                }
            } else if (action == 3) {
                // For action 3 the payload is the user id as a String; only the pending flag is
                // cleared, so the old follow state shows again. A non-numeric string throws
                // NumberFormatException.
                int uid = Integer.valueOf((String) data);
                for (int i = 0; i < getCount(); i++) {
                    ConcernListModel model = concernList.get(i);
                    if (model.getUserId() == uid) {
                        model.setConcernStatus(0);
                        handler.sendEmptyMessage(1);

                        break;
                    }
                }
            }
        // type 6: unfollow request result
        } else if (registry instanceof UserManager && type == 6) {
            // An unfollow with action 2 resets the row to status 0 (not followed) and clears the
            // pending flag.
            if (action == 2) {
                int userId = Integer.parseInt((String) data);
                for (int i = 0; i < getCount(); i++) {
                    ConcernListModel model = concernList.get(i);
                    if (model.getUserId() == userId) {
                        model.setStatus(0);
                        model.setConcernStatus(0);
                        handler.sendEmptyMessage(1);
                        break;
                    }
                }
            } else if (action == 3) {
                // As in the follow branch, action 3 only clears the pending flag and leaves the
                // status unchanged.
                int uid = Integer.parseInt((String) data);
                for (int i = 0; i < getCount(); i++) {
                    ConcernListModel model = concernList.get(i);
                    if (model.getUserId() == uid) {
                        model.setConcernStatus(0);
                        handler.sendEmptyMessage(1);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Keeps the caller's list object and does not copy it, so later calls to clearConcerns and
     * appendConcerns change that same list. A null list is ignored and the old rows stay.
     */
    public void setConcernList(List<ConcernListModel> concernList) {
        if (concernList != null) {
            this.concernList = concernList;
            notifyDataSetChanged();
        }
    }

    /**
     * Does not call notifyDataSetChanged; the view only sees the empty list after a later set,
     * append or other refresh.
     */
    public void clearConcerns() {
        concernList.clear();
    }

    /**
     * Adds to the current list, which after setConcernList is the caller's own list. Null is
     * ignored.
     */
    public void appendConcerns(List<ConcernListModel> concernList) {
        if (concernList != null) {
            this.concernList.addAll(concernList);
            notifyDataSetChanged();
        }
    }

    /**
     * Only clears the manager's request queues; it does not reload or redraw the rows.
     */
    public void refreshConcerns() {
        if (concernService != null) {
            concernService.clearQueues();
        }
    }

    @Override
    public int getCount() {
        return concernList.size();
    }

    @Override
    public Object getItem(int position) {
        return concernList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Uses the view-holder pattern: a new row is inflated once and its child views are stored in
     * the tag. Inflating with a null parent means the root's layout parameters from XML are not
     * applied. Every clickable child gets the row position as its tag, and onClick uses that tag
     * to find the model.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ConcernViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ConcernViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_attention_fans, null);
            viewHolder.avatar = (ImageView) convertView.findViewById(R.id.item_attention_fans_potrait);
            viewHolder.userName = (TextView) convertView.findViewById(R.id.item_attention_fans_username);
            viewHolder.concernButton = (LinearLayout) convertView.findViewById(R.id.item_attention_fans_layout);
            viewHolder.statusText = (TextView) convertView.findViewById(R.id.item_attention_fans_status);
            viewHolder.progressBar = (ProgressBar) convertView.findViewById(R.id.item_attention_fans_progress);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ConcernViewHolder) convertView.getTag();
        }

        ConcernListModel item = concernList.get(position);
        String text = item.getPortrait();
        imageLoader.displayImage(text, viewHolder.avatar, displayOptions);
        viewHolder.avatar.setOnClickListener(this);
        viewHolder.avatar.setTag(position);

        viewHolder.userName.setText(item.getUserName());
        viewHolder.userName.setOnClickListener(this);
        viewHolder.userName.setTag(position);

        // 0: not followed, 1: followed one way, 2: followed both ways
        switch (item.getStatus()) {
            // A status outside 0..2 falls through the switch, so a recycled row keeps the text,
            // colour and background of whatever user it showed before.
            case 0:
                viewHolder.statusText.setText(Html.fromHtml(context.getResources().getString(R.string.concern_not)));
                viewHolder.statusText.setTextColor(context.getResources().getColor(R.color.main_orange_color));
                viewHolder.concernButton.setBackgroundResource(R.drawable.btn_concern);
                break;
            case 1:
                viewHolder.statusText.setText(Html.fromHtml(context.getResources().getString(R.string.concern_single)));
                viewHolder.statusText.setTextColor(context.getResources().getColor(R.color.main_black_color));
                viewHolder.concernButton.setBackgroundResource(R.drawable.btn_concern_cancel);
                break;
            case 2:
                viewHolder.statusText.setText(Html.fromHtml(context.getResources().getString(R.string.concern_both)));
                viewHolder.statusText.setTextColor(context.getResources().getColor(R.color.main_black_color));
                viewHolder.concernButton.setBackgroundResource(R.drawable.btn_concern_cancel);
                break;
        }

        // concernStatus 1 means a request is pending, so the spinner replaces the status text. Any
        // other value besides 0 and 1 leaves the visibility from the recycled row.
        if (item.getConcernStatus() == 0) {
            viewHolder.statusText.setVisibility(View.VISIBLE);
            viewHolder.progressBar.setVisibility(View.GONE);
        } else if (item.getConcernStatus() == 1) {
            viewHolder.statusText.setVisibility(View.GONE);
            viewHolder.progressBar.setVisibility(View.VISIBLE);
        }

        viewHolder.concernButton.setOnClickListener(this);
        viewHolder.concernButton.setTag(position);
        return convertView;
    }

    /**
     * Avatar and name clicks are passed on unchanged, so the listener can read the row position
     * from the view's tag. For the button, the status is read before the pending flag is set, and
     * it decides the request. Example: status 2 at position 3 becomes pending, shows the spinner
     * and calls enqueueUnfollow with the user id as a string. Status 0 calls enqueueFollow. Any
     * other status only marks the row pending. The spinner and text are looked up inside the
     * clicked button's subtree, so they change at once without waiting for getView.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.item_attention_fans_potrait:
            case R.id.item_attention_fans_username:
                if (itemClickListener != null) {
                    itemClickListener.onClick(v);
                }
                break;
            case R.id.item_attention_fans_layout:
                int pos = (Integer) v.getTag();
                ConcernListModel concenModel = concernList.get(pos);
                int status = concenModel.getStatus();
                concenModel.setConcernStatus(1);
                ProgressBar progressBar = (ProgressBar) v.findViewById(R.id.item_attention_fans_progress);
                TextView statusText = (TextView) v.findViewById(R.id.item_attention_fans_status);
                progressBar.setVisibility(View.VISIBLE);
                statusText.setVisibility(View.GONE);

                if (status == 0) {
                    concernService.enqueueFollow(String.valueOf(concenModel.getUserId()));
                } else if (status == 1 || status == 2) {
                    concernService.enqueueUnfollow(String.valueOf(concenModel.getUserId()));
                }
                break;
            default:
                break;
        }
    }

    /**
     * Scroll callbacks are left empty; scrolling does not change loading or state.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    /**
     * Holds a row's child views so getView can rebind without calling findViewById again.
     */
    final class ConcernViewHolder {
        ImageView avatar;
        TextView userName;
        LinearLayout concernButton;
        TextView statusText;
        ProgressBar progressBar;
    }
}
