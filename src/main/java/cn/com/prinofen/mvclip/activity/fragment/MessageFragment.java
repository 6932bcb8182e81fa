/*
 * Shows message notifications in a CustomListView fed by MessageNotifyManager, with a load-more
 * footer. The fragment registers as an observer in onCreate. Every request it makes (first page,
 * refresh, next page, delete one, delete all) stores the returned id in its own field, and
 * onStatusChanged routes each reply by comparing its id with those fields, treating state 2 as
 * success and 3 as failure. A page of exactly 20 items means more may follow, and lastMessageId,
 * taken from each page's last item, is the cursor for the next page.
 */
package cn.com.prinofen.mvclip.activity.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import cn.com.prinofen.mvclip.R;
import cn.com.prinofen.mvclip.activity.VideoDetailActivity;
import cn.com.prinofen.mvclip.adapter.MessageAdapter;
import cn.com.prinofen.mvclip.common.AppContext;
import cn.com.prinofen.mvclip.common.ObserverRegistry;
import cn.com.prinofen.mvclip.control.HundredAlertDialog;
import cn.com.prinofen.mvclip.control.LoadingDialog;
import cn.com.prinofen.mvclip.control.ToastUtil;
import cn.com.prinofen.mvclip.control.view.CustomListView;
import cn.com.prinofen.mvclip.control.view.FooterLoadDataView;
import cn.com.prinofen.mvclip.control.view.LoadDataView;
import cn.com.prinofen.mvclip.logic.MessageNotifyManager;
import cn.com.prinofen.mvclip.protocol.models.BitmapResourceCache;
import cn.com.prinofen.mvclip.protocol.models.ListSeaMonsterModel;
import cn.com.prinofen.mvclip.protocol.models.Message;
import cn.com.prinofen.mvclip.util.PlaybackListener;

public final class MessageFragment extends BaseFragment implements
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, PlaybackListener {
    /**
     * Static, so every instance shares it. It holds the message id of the last item of the latest
     * page and is the cursor passed to requestComments when loading more.
     */
    private static int lastMessageId = 0;

    private CustomListView listView;
    private LoadDataView loadDataView;
    private TextView emptyView;
    /**
     * Footer row for load-more status: hidden, loading, no more data, or an error text.
     */
    private FooterLoadDataView footerView;
    private MessageAdapter adapter;
    private BitmapResourceCache avatarCache;
    private MessageNotifyManager messageManager;
    private LoadingDialog progressDialog;
    /**
     * Ids returned by the manager for each request sent; onStatusChanged matches a reply to its
     * branch by equality with one of these.
     */
    private int initRequestId;
    private int loadMoreRequestId;
    private int refreshRequestId;
    private int deleteRequestId;

    private int deleteAllRequestId;
    /**
     * Size of the most recent page applied by init, refresh or load more; a value of 20 allows
     * another load-more request.
     */
    private int itemCount;
    /**
     * Message chosen for deletion, kept until the delete reply succeeds so it can be removed from
     * the adapter, then cleared.
     */
    private Message pendingDeleteMessage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        messageManager = AppContext.getInstance().getAccountManager().getMessageNotifyManager();
        // Registered here and unregistered in onDestroy.
        messageManager.register(this);
        avatarCache = AppContext.getInstance().getBitmapCache();
        progressDialog = new LoadingDialog(baseActivity);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        listView = (CustomListView) view.findViewById(R.id.message_listview);
        loadDataView = (LoadDataView) view.findViewById(R.id.load_data_view);
        emptyView = (TextView) view.findViewById(R.id.empty_view);

        // The footer starts hidden and is updated by updateFooter once the first page arrives.
        footerView = new FooterLoadDataView(baseActivity);
        footerView.makeInvisible();

        adapter = new MessageAdapter(getActivity());

        listView.addFooterView(footerView);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        adapter.setClickListener(new UserClickListener());
        listView.setListener(this);
        listView.setOnItemLongClickListener(this);

        // The first page is requested as soon as the view exists; its reply takes the init branch
        // and hides the loading view.
        loadDataView.showLoading();
        initRequestId = messageManager.requestFirstComments(this);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.message_menu_fragment, null);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (messageManager != null) {
            messageManager.unregister(this);
        }
    }

    @Override
    public void onHiddenChanged(final boolean hidden) {
        super.onHiddenChanged(hidden);
        // Runs 500 ms later with the hidden value captured at call time. When the fragment is
        // shown and messageManager.getCount() is above zero, it reloads from cursor 0 under
        // initRequestId, so the reply is handled like the first load.
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!hidden && messageManager != null
                        && messageManager.getCount() > 0) {
                    loadDataView.showLoading();
                    initRequestId = messageManager.requestComments(0,
                            MessageFragment.this);
                }
            }
        }, 500);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // Adapter indexes run one behind list positions, so position 1 is the first message; a
        // null item opens nothing.
        Message m = (Message) adapter.getItem(position - 1);
        if (m != null) {
            Intent in = new Intent(baseActivity, VideoDetailActivity.class);
            Bundle bundle = new Bundle();
            // The video id goes to VideoDetailActivity as a string under "VIDEO_ID".
            bundle.putString("VIDEO_ID", String.valueOf(m.getVideoId()));

            in.putExtras(bundle);
            startActivity(in);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view,
            int position, long id) {
        // Uses the same position offset as onItemClick. The dialog has one choice, delete; picking
        // it records the message and the request id and shows the loading dialog until the reply
        // arrives.
        final Message m = (Message) adapter.getItem(position - 1);
        if (m != null) {
            final String[] items = new String[] { getString(R.string.message_delete_message) };
            HundredAlertDialog.Builder builder = new HundredAlertDialog.Builder(
                    baseActivity);
            builder.setCancelable();
            builder.setItems(items,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                            case 0:
                                dialog.dismiss();

                                deleteRequestId = messageManager.deleteMessage(
                                        m.getMessageId(), MessageFragment.this);
                                pendingDeleteMessage = m;
                                progressDialog.show();

                                break;
                            case 1:
                                dialog.dismiss();
                                break;
                            }
                        }
                    });

            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                }
            });
            builder.setTitle(R.string.alert_dialog_title);
            Dialog alertDialog = builder.create();
            alertDialog.setCanceledOnTouchOutside(true);
            alertDialog.show();
        }
        // Returns true so the long press is consumed and no item click follows.
        return true;
    }

    @Override
    public void onStatusChanged(ObserverRegistry dataModel, int requestId,
            byte category, byte state, Object data) {
        // Each branch updates the list for its own request. On failure (state 3), the init and
        // refresh branches show the empty view only when the adapter has no items, keeping any
        // previous list.
        if (requestId == initRequestId) {
            if (state == 2) {
                ListSeaMonsterModel messages = null;
                if (data != null && data instanceof ListSeaMonsterModel) {
                    messages = (ListSeaMonsterModel) data;
                    // Example: a first page of 20 messages sets itemCount to 20 and lastMessageId
                    // to the 20th message's id, leaving the footer hidden so scrolling can load
                    // more.
                    itemCount = messages.size();
                    adapter.setMessages(messages);
                    if (messages.size() > 0) {
                        showEmptyView(View.GONE);
                        lastMessageId = ((Message) messages.get(messages.size() - 1))
                                .getMessageId();
                    } else {
                        showEmptyView(View.VISIBLE);
                    }
                    updateMessages();
                }
                updateFooter();
                if (loadDataView != null) {
                    loadDataView.hideAll();
                }
                if (listView != null) {
                    listView.show();
                }
            } else if (state == 3) {
                if (adapter != null && adapter.getCount() == 0) {
                    showEmptyView(View.VISIBLE);
                }
                if (loadDataView != null) {
                    loadDataView.hideAll();
                }
                if (listView != null) {
                    listView.show();
                }
            }
        } else if (requestId == refreshRequestId) {
            if (state == 2) {
                ListSeaMonsterModel messages = null;
                if (data != null && data instanceof ListSeaMonsterModel) {
                    messages = (ListSeaMonsterModel) data;
                    // Only result code 200 changes the list; any other code shows the server's
                    // error text. An empty page with 200 keeps the current items and itemCount.
                    if (messages.getResultCode() == 200) {
                        if (messages.size() > 0) {
                            itemCount = messages.size();
                            adapter.clear();
                            adapter.setMessages(messages);
                            showEmptyView(View.GONE);
                            lastMessageId = ((Message) messages.get(messages
                                    .size() - 1)).getMessageId();
                        }
                        updateMessages();
                    } else {
                        ToastUtil.showText(getActivity(),
                                messages.getErrorMsg());
                    }
                }
                updateFooter();
                if (loadDataView != null) {
                    loadDataView.hideAll();
                }
                if (listView != null) {
                    listView.show();
                }
            } else if (state == 3) {
                if (adapter != null && adapter.getCount() == 0) {
                    showEmptyView(View.VISIBLE);
                }
                if (loadDataView != null) {
                    loadDataView.hideAll();
                }
                if (listView != null) {
                    listView.show();
                }
            }
        } else if (requestId == loadMoreRequestId) {
            if (state == 2) {
                ListSeaMonsterModel messages = null;
                if (data != null && data instanceof ListSeaMonsterModel) {
                    messages = (ListSeaMonsterModel) data;
                    // An appended page sets itemCount to its own size, so a short page of, say, 7
                    // messages makes updateFooter show no more data and stops further requests; an
                    // empty page leaves lastMessageId unchanged.
                    itemCount = messages.size();
                    adapter.appendMessages(messages);
                    if (messages.size() > 0) {
                        lastMessageId = ((Message) messages.get(messages.size() - 1))
                                .getMessageId();
                    }
                }
                if (listView != null) {
                    listView.show();
                    listView.hide();
                }
                updateFooter();
                if (loadDataView != null) {
                    loadDataView.hideAll();
                }
            } else if (state == 3) {
                // Failure text is shown in the footer only when the reply data is an ApiException.
                if (footerView != null && data instanceof com.renrelor.error.ApiException) {
                    footerView.showMessage(data.toString());
                }
                if (listView != null) {
                    listView.show();
                    listView.hide();
                }
                if (loadDataView != null) {
                    loadDataView.hideAll();
                }
            }
        } else if (requestId == deleteRequestId) {
            if (state == 2) {
                // A success reply with no pending message only dismisses the loading dialog.
                if (pendingDeleteMessage != null) {
                    adapter.removeMessage(pendingDeleteMessage);
                    // When the last message goes, the list is hidden and the empty view shown;
                    // otherwise the adapter is asked to redraw.
                    if (adapter != null && adapter.getCount() == 0) {
                        showEmptyView(View.VISIBLE);
                        listView.setVisibility(View.INVISIBLE);
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                    pendingDeleteMessage = null;
                    ToastUtil.showResourceWithIcon(baseActivity,
                            R.string.message_delete_successed,
                            R.drawable.toast_success);
                }
                progressDialog.dismiss();
            } else if (state == 3) {
                progressDialog.dismiss();
            }
        } else if (requestId == deleteAllRequestId) {
            if (state == 2) {
                // Clearing everything empties the adapter, shows the empty view and hides the
                // footer before the success toast.
                adapter.clear();
                showEmptyView(View.VISIBLE);
                footerView.makeInvisible();
               ToastUtil.showResourceWithIcon(baseActivity,
                        R.string.message_delete_successed,
                        R.drawable.toast_success);
                progressDialog.dismiss();
            } else if (state == 3) {
                progressDialog.dismiss();
            }
        }

    }

    @Override
    public void onRefresh() {
        // Uses requestFirstComments as init does. The reply goes to the refresh branch because its
        // id is stored in refreshRequestId.
        refreshRequestId = messageManager.requestFirstComments(this);

    }

    @Override
    public void onLoadMore() {
        // Another page is requested only when the last page was full (20 items), starting after
        // lastMessageId; otherwise the footer shows no more data.
        if (itemCount == 20) {
            footerView.showLoading();
            if (adapter != null) {
                loadMoreRequestId = messageManager.requestComments(
                        lastMessageId, this);
            } else {
                listView.hide();
            }

        } else {
            footerView.showNoMoreData();
            listView.hide();
        }
    }

    /***
     * 清空所有数据
     */
    public void clearMessages() {
        // The loading dialog stays up until the delete-all reply arrives in onStatusChanged.
        deleteAllRequestId = messageManager.deleteAllComments(this);
        progressDialog.show();
    }

    /**
     * No items hides the footer; a full last page of 20 also hides it so load more can still
     * trigger; anything shorter shows no more data.
     */
    private void updateFooter() {
        if (adapter.getCount() == 0) {
            footerView.makeInvisible();
        } else if (itemCount == 20 && footerView != null) {
            footerView.makeInvisible();

        } else {
            footerView.showNoMoreData();
        }

    }

    /**
     * The empty text is parsed as HTML from a string resource on each call; nothing happens before
     * the view is bound.
     */
    private void showEmptyView(int visibility) {
        if (emptyView != null) {
            String content = getResources().getString(
                    R.string.message_comment_no);
            emptyView.setText(Html.fromHtml(content));
            emptyView.setVisibility(visibility);
        }
    }

    /**
     * When the manager reports a count above zero, its notify state is cleared and then set again
     * from getNotify(), which is read after the clear.
     */
    private void updateMessages() {
        if (messageManager != null) {
            if (messageManager.getCount()>0) {
                messageManager.clearNotify();
                messageManager.setNotify(messageManager.getNotify());
            }
        }
    }

    /***
     * 点击用户的事件
     * 
     */
    final class UserClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The tag is used directly as an adapter index, without the header offset applied in
            // onItemClick; negative tags are ignored.
            final int position = (Integer) v.getTag();
            if (position >= 0) {
                Message m = (Message) adapter.getItem(position);
                // Tapping the logged-in user's own name does nothing; any other user opens
                // UserSpaceFragment with that user's name and id.
                if (!AppContext.getInstance().isLoggedInAs(
                        String.valueOf(m.getUserId()))) {
                    Bundle args = new Bundle();
                    args.putString("user_name", m.getUserName());
                    args.putString("user_id", String.valueOf(m.getUserId()));
                    MessageFragment.this.startFragment(
                            UserSpaceFragment.class, args);
                }
            }
        }
    }
}
