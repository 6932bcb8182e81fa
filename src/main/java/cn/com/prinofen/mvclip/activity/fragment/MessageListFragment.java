/*
 * Shows the notification message list, loads pages from the account's message manager and reacts
 * to that manager's status callbacks. Each request (initial load, refresh, load more, single
 * delete, delete all) keeps the id the manager returns in a field. onStatusChanged routes each
 * callback by comparing its request id with these fields. Pages are fetched with the id of the
 * last shown message as a cursor, and a batch of exactly 20 counts as a full page that may have
 * more behind it. The observer is registered in onCreate, the first load starts in onCreateView,
 * and onViewCreated builds the adapter and footer that the callbacks update.
 */
package cn.com.prinofen.mvclip.activity.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import cn.com.prinofen.mvclip.R;
import cn.com.prinofen.mvclip.activity.BaseActivity;
import cn.com.prinofen.mvclip.adapter.MessageAdapter;
import cn.com.prinofen.mvclip.common.AppContext;
import cn.com.prinofen.mvclip.common.ObserverRegistry;
import cn.com.prinofen.mvclip.common.StatusObserver;
import cn.com.prinofen.mvclip.control.LoadingDialog;
import cn.com.prinofen.mvclip.control.ToastUtil;
import cn.com.prinofen.mvclip.control.HundredAlertDialog;
import cn.com.prinofen.mvclip.control.view.CommonTitleView;
import cn.com.prinofen.mvclip.control.view.CustomListView;
import cn.com.prinofen.mvclip.control.view.FooterLoadDataView;
import cn.com.prinofen.mvclip.control.view.LoadDataView;
import cn.com.prinofen.mvclip.logic.MessageNotifyManager;
import cn.com.prinofen.mvclip.protocol.models.BitmapResourceCache;
import cn.com.prinofen.mvclip.protocol.models.ListSeaMonsterModel;
import cn.com.prinofen.mvclip.protocol.models.Message;
import cn.com.prinofen.mvclip.util.PlaybackListener;

public final class MessageListFragment
    extends BaseFragment
    implements AdapterView.OnItemLongClickListener, StatusObserver, CommonTitleView.TitleClickListener, PlaybackListener
{

    /**
     * Opens the user space of the author whose avatar was tapped. The row position is read from
     * the view's Integer tag, and negative positions are ignored. Nothing opens when the author is
     * the logged-in user.
     */
    final class AvatarClickListener
        implements View.OnClickListener
    {

        @Override
        public final void onClick(View v)
        {
            int pos = ((Integer)v.getTag()).intValue();
            if(pos >= 0)
            {
                Message message = (Message)adapter.getItem(pos);
                if(!AppContext.getInstance().isLoggedInAs(String.valueOf(message.getUserId())))
                {
                    Bundle bundle = new Bundle();
                    bundle.putString("user_name", message.getUserName());
                    bundle.putString("user_id", String.valueOf(message.getUserId()));
                    startFragment(UserSpaceFragment.class, bundle);
                }
            }
        }

        AvatarClickListener()
        {
        }
    }


    // Id of the last loaded message, used as the paging cursor; shared by all instances.
    private static int lastMessageId = 0;
    private BitmapResourceCache cache;
    private MessageAdapter adapter;
    private CustomListView listView;
    private LoadDataView loadDataView;
    private TextView emptyView;
    private FooterLoadDataView footerView;
    /**
     * Size of the latest initial or load-more batch, or of the latest non-empty refresh. A value
     * of 20 means a full page: it lets onLoadMore request the next page and keeps the footer
     * hidden.
     */
    private int lastLoadCount;
    /**
     * Counts load-more pages: raised when a request is sent, lowered again when it fails, and
     * reset to 0 by a non-empty refresh.
     */
    private int pageIndex;
    /**
     * Set to false when a load-more batch has fewer than 20 items, and back to true by a non-empty
     * refresh.
     */
    private boolean hasMore;
    /**
     * Ids returned by the manager for each kind of request. onStatusChanged tests them in a fixed
     * order (initial, refresh, load more, delete, delete all), so the first matching field decides
     * which branch handles the callback.
     */
    private int initialRequestId;
    private int refreshRequestId;
    private int loadMoreRequestId;
    /**
     * Package-private because DeleteItemClickListener sets it, together with pendingDeleteMessage,
     * when the user picks delete.
     */
    int deleteRequestId;
    private int deleteAllRequestId;
    /**
     * Message waiting for its delete reply. It is cleared after a successful removal from the
     * adapter and kept after a failure.
     */
    Message pendingDeleteMessage;
    MessageNotifyManager messageManager;
    LoadingDialog progressDialog;

    public MessageListFragment()
    {
        pageIndex = 0;
        hasMore = true;
    }

    /**
     * Takes a View visibility constant: callers pass 0 (VISIBLE) to show the no-messages text and
     * 8 (GONE) to hide it. The text is read from a string resource and parsed as HTML on each
     * call; before onViewCreated has found the view, the call does nothing.
     */
    private void updateEmptyView(int visibility)
    {
        if(emptyView != null)
        {
            String text = getResources().getString(R.string.message_notify_no);
            emptyView.setText(Html.fromHtml(text));
            emptyView.setVisibility(visibility);
        }
    }

    /**
     * Runs after a successful load or refresh. When the manager reports a nonzero count, it calls
     * clearNotify and then setNotify with whatever getNotify returns after that clear.
     */
    private void reloadMessages()
    {
        if(messageManager != null && messageManager.getCount() > 0)
        {
            messageManager.clearNotify();
            messageManager.setNotify(messageManager.getNotify());
        }
    }

    /**
     * Hides the footer when the list is empty or when the last batch was a full page of 20, since
     * more may follow; otherwise it shows the no-more-data state. Example: a batch of 12 shows no
     * more data, while a batch of 20 keeps the footer hidden.
     */
    private void updateFooterState()
    {
        if(adapter.getCount() == 0)
            footerView.makeInvisible();
        else
        if(lastLoadCount == 20 && footerView != null)
            footerView.makeInvisible();
        else
            footerView.showNoMoreData();
    }

    @Override
    public final void onTitleClick(int clickType)
    {
        // Type 0 finishes the host activity; other click types are ignored here.
        if(clickType == 0)
            getActivity().finish();
    }

    /**
     * Status 2 carries a result, which is used only when it is a ListSeaMonsterModel. Status 3
     * only restores the loading and list views. Other statuses are ignored.
     */
    @Override
    public final void onStatusChanged(ObserverRegistry observerRegistry, int requestId, byte event, byte status, Object result)
    {
        if(requestId == initialRequestId)
        {
            if(status == 2)
            {
                if(result != null && (result instanceof ListSeaMonsterModel))
                {
                    ListSeaMonsterModel messages = (ListSeaMonsterModel)result;
                    // The initial load replaces the adapter contents, and the last item's id
                    // becomes the paging cursor. Example: 20 messages ending with id 513 set
                    // lastLoadCount to 20 and the cursor to 513.
                    lastLoadCount = messages.size();
                    adapter.setMessages(messages);
                    if(messages.size() > 0)
                    {
                        updateEmptyView(8);
                        lastMessageId = ((Message)messages.get(-1 + messages.size())).getMessageId();
                    } else
                    {
                        updateEmptyView(0);
                    }
                    reloadMessages();
                }
                updateFooterState();
                if(loadDataView != null)
                    loadDataView.hideAll();
                if(listView != null)
                    listView.show();
            } else
            if(status == 3)
            {
                // On failure the empty text appears only when no rows are shown, so a list loaded
                // earlier stays visible.
                if(adapter != null && adapter.getCount() == 0)
                    updateEmptyView(0);
                if(loadDataView != null)
                    loadDataView.hideAll();
                if(listView != null)
                    listView.show();
            }
        } else
        if(requestId == refreshRequestId)
        {
            if(status == 2)
            {
                if(result != null && (result instanceof ListSeaMonsterModel))
                {
                    ListSeaMonsterModel messages = (ListSeaMonsterModel)result;
                    // Only result code 200 is treated as success. An empty 200 result leaves the
                    // list, cursor and lastLoadCount as they were. Any other code shows the
                    // returned error message in a toast.
                    if(messages.getResultCode() == 200)
                    {
                        if(messages.size() > 0)
                        {
                            lastLoadCount = messages.size();
                            adapter.clear();
                            adapter.setMessages(messages);
                            // A non-empty refresh restarts paging at page 0, assumes more data
                            // exists and moves the cursor to the last new item.
                            pageIndex = 0;
                            updateEmptyView(8);
                            hasMore = true;
                            lastMessageId = ((Message)messages.get(-1 + messages.size())).getMessageId();
                        }
                        reloadMessages();
                    } else
                    {
                        ToastUtil.showText(getActivity(), messages.getErrorMsg());
                    }
                }
                updateFooterState();
                if(loadDataView != null)
                    loadDataView.hideAll();
                if(listView != null)
                    listView.show();
            } else
            if(status == 3)
            {
                if(adapter != null && adapter.getCount() == 0)
                    updateEmptyView(0);
                if(loadDataView != null)
                    loadDataView.hideAll();
                if(listView != null)
                    listView.show();
            }
        } else
        if(requestId == loadMoreRequestId)
        {
            if(status == 2)
            {
                if(result != null && (result instanceof ListSeaMonsterModel))
                {
                    ListSeaMonsterModel messages = (ListSeaMonsterModel)result;
                    // Load more appends to the existing rows. A batch under 20 marks the end: for
                    // example, 7 items set hasMore to false, and updateFooterState then shows no
                    // more data.
                    lastLoadCount = messages.size();
                    adapter.appendMessages(messages);
                    if(messages.size() > 0)
                        lastMessageId = ((Message)messages.get(-1 + messages.size())).getMessageId();
                    if(messages.size() < 20)
                        hasMore = false;
                }
                if(listView != null)
                {
                    listView.show();
                    listView.hide();
                }
                updateFooterState();
                if(loadDataView != null)
                    loadDataView.hideAll();
            } else
            if(status == 3)
            {
                // A failed load more undoes the page increment made in onLoadMore. An ApiException
                // result is shown in the footer through its toString; other failures leave the
                // footer text as it was.
                pageIndex = -1 + pageIndex;
                if(footerView != null && (result instanceof com.renrelor.error.ApiException))
                    footerView.showMessage(result.toString());
                if(listView != null)
                {
                    listView.show();
                    listView.hide();
                }
                if(loadDataView != null)
                    loadDataView.hideAll();
            }
        } else
        if(requestId == deleteRequestId)
        {
            if(status == 2)
            {
                // The pending message is removed only on success. If that empties the list, the
                // empty text is shown and the list is made invisible; otherwise the adapter is
                // told to redraw.
                if(pendingDeleteMessage != null)
                {
                    adapter.removeMessage(pendingDeleteMessage);
                    if(adapter != null && adapter.getCount() == 0)
                    {
                        updateEmptyView(0);
                        listView.setVisibility(View.INVISIBLE);
                    } else
                    {
                        adapter.notifyDataSetChanged();
                    }
                    pendingDeleteMessage = null;
                    ToastUtil.showResourceWithIcon(baseActivity, R.string.message_delete_successed, R.drawable.toast_success);
                }
                Log.i("info", "ok");
                // The progress dialog shown by DeleteItemClickListener is dismissed on both
                // success and failure.
                progressDialog.dismiss();
            } else
            if(status == 3)
                progressDialog.dismiss();
        } else
        if(requestId == deleteAllRequestId)
        {
            if(status == 2)
            {
                // On success delete all clears the adapter locally and hides the footer. A failure
                // only closes the progress dialog and keeps the rows.
                adapter.clear();
                updateEmptyView(0);
                footerView.makeInvisible();
                ToastUtil.showResourceWithIcon(baseActivity, R.string.message_delete_successed, R.drawable.toast_success);
                progressDialog.dismiss();
            } else
            if(status == 3)
                progressDialog.dismiss();
        }
    }

    @Override
    public final void onRefresh()
    {
        // Refresh asks for the newest messages with cursor 0; its reply replaces the list in
        // onStatusChanged.
        refreshRequestId = messageManager.requestNewMessages(0, this);
    }

    @Override
    public final void onLoadMore()
    {
        // The next page is requested only after a full batch of 20, passing the last message id as
        // the cursor. Any smaller last batch shows no more data and calls hide on the list instead
        // of sending a request.
        if(lastLoadCount == 20)
        {
            footerView.showLoading();
            if(adapter != null)
            {
                pageIndex = 1 + pageIndex;
                loadMoreRequestId = messageManager.requestNewMessages(lastMessageId, this);
            } else
            {
                listView.hide();
            }
        } else
        {
            footerView.showNoMoreData();
            listView.hide();
        }
    }

    public final void deleteAllMessages()
    {
        // Called through ClearConfirmListener for the notification tab. The progress dialog stays
        // up until the delete-all callback arrives with status 2 or 3.
        deleteAllRequestId = messageManager.deleteAllNotices(this);
        progressDialog.show();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        cache = AppContext.getInstance().getBitmapCache();
        messageManager = AppContext.getInstance().getAccountManager().getMessageNotifyManager();
        // Registered here and unregistered in onDestroy.
        messageManager.registerObserver(this);
        // The progress dialog is created here, before any view exists, because both delete paths
        // show it.
        progressDialog = new LoadingDialog(baseActivity);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The first load is requested before the layout is inflated. Its reply updates the adapter
        // and footer that onViewCreated creates.
        initialRequestId = messageManager.requestNewMessages(0, this);
        View fragment = inflater.inflate(R.layout.message_menu_fragment, null);
        listView = (CustomListView)fragment.findViewById(R.id.message_listview);
        return fragment;
    }

    @Override
    public final void onDestroy()
    {
        // Unregistering before super.onDestroy stops further status callbacks from reaching this
        // fragment.
        messageManager.unregisterObserver(this);
        super.onDestroy();
    }

    @Override
    public final void onHiddenChanged(final boolean hidden)
    {
        super.onHiddenChanged(hidden);
        // Each visibility change posts a check to run 500 ms later. It reloads only if that change
        // was to visible, using the captured hidden flag, and the manager's count is above zero.
        // In that case it shows the loading view and issues a fresh initial load.
        Handler handler = getHandler();
        Runnable runnable = new Runnable() {

            @Override
            public final void run()
            {
                if(!hidden && messageManager != null && messageManager.getCount() > 0)
                {
                    loadDataView.showLoading();
                    initialRequestId = messageManager.requestNewMessages(0, MessageListFragment.this);
                }
            }
        }
;
        handler.postDelayed(runnable, 500L);
    }

    @Override
    public final boolean onItemLongClick(AdapterView<?> adapterView, View view, int pos, long id)
    {
        // The adapter index is one less than the list position. Returning true consumes the long
        // click even when no message is found.
        Message message = (Message)adapter.getItem(pos - 1);
        if(message != null)
        {
            String items[];
            HundredAlertDialog.Builder builder;
            Dialog dlg;
            // The dialog has a single item: item 0 deletes this message through
            // DeleteItemClickListener. Cancelling or touching outside closes it without sending a
            // request.
            items = new String[1];
            items[0] = getString(R.string.message_delete_message);
            builder = new HundredAlertDialog.Builder(baseActivity);
            builder.setCancelable();
            builder.setItems(items, new DeleteItemClickListener(this, message));
            builder.setOnCancelListener(new DeleteCancelListener(this));
            builder.setTitle(R.string.alert_dialog_title);
            dlg = builder.create();
            dlg.setCanceledOnTouchOutside(true);
            dlg.show();
        }
        return true;
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState)
    {
        loadDataView = (LoadDataView)view.findViewById(R.id.load_data_view);
        emptyView = (TextView)view.findViewById(R.id.empty_view);
        BaseActivity context = baseActivity;
        // The footer starts hidden and is added to the list before setAdapter is called.
        footerView = new FooterLoadDataView(context);
        footerView.makeInvisible();
        FragmentActivity activity = getActivity();
        BitmapResourceCache bitmapCache = cache;
        adapter = new MessageAdapter(activity);
        listView.addFooterView(footerView);
        listView.setAdapter(adapter);
        adapter.setClickListener(new AvatarClickListener());
        listView.setListener(this);
        listView.setOnItemLongClickListener(this);
        // The loading view stays visible until the initial load's status callback hides it.
        loadDataView.showLoading();
        super.onViewCreated(view, savedInstanceState);
    }

}
