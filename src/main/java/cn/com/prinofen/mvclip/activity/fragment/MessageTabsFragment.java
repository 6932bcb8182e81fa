/*
 * Hosts two child lists, comments and notifications, in a scroll-switch pager with two tabs, and
 * offers a title-bar action that clears the current tab. A tab click sets selectedTab and posts
 * message 1 to the handler. The handler moves the pager and changes the tab colors, the flag views
 * and the children's user-visible state, but only when moveToPage returns true. onViewCreated
 * reuses children found by tag or adds new ones, hides both, picks the starting tab from the
 * notify counts and posts the first switch 30 ms later.
 */
package cn.com.prinofen.mvclip.activity.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.prinofen.mvclip.R;
import cn.com.prinofen.mvclip.common.AppContext;
import cn.com.prinofen.mvclip.control.MessageDialog;
import cn.com.prinofen.mvclip.control.view.CommonTitleView;
import cn.com.prinofen.mvclip.control.view.ScrollSwitchViewGroup;
import cn.com.prinofen.mvclip.logic.MessageNotifyManager;
import cn.com.prinofen.mvclip.protocol.models.MessageNotify;

public final class MessageTabsFragment extends BaseFragment
    implements View.OnClickListener, CommonTitleView.TitleClickListener {

    private TextView commentTab;
    private TextView notifyTab;
    private TextView commentFlag;
    private TextView notifyFlag;
    private ScrollSwitchViewGroup contentPager;
    MessageListFragment messageFragment;
    MessageFragment commentFragment;
    private CommonTitleView titleView;
    private MessageNotifyManager messageManager;
    /**
     * 1 selects comments (pager page 0) and 2 selects notifications (page 1). It is read by the
     * handler and by the clear dialog.
     */
    private int selectedTab = 1;

    // Switches the content pager to the selected tab and updates the tab styling.
    private Handler handler = new Handler() {
        @Override
        public final void handleMessage(Message msg) {
            switch (msg.what) {
            case 1:
                // A selectedTab other than 1 or 2 changes nothing. A false result from moveToPage
                // leaves the tab styling and child visibility as they were.
                if (selectedTab == 1) {
                    if (contentPager.moveToPage(0)) {
                        commentTab.setTextColor(getResources().getColor(R.color.find_radio_text_color_checked));
                        notifyTab.setTextColor(getResources().getColor(R.color.find_radio_text_color_unchecked));
                        commentFlag.setVisibility(View.VISIBLE);
                        notifyFlag.setVisibility(View.INVISIBLE);
                        messageFragment.setUserVisible(false);
                        commentFragment.setUserVisible(true);
                    }
                } else if (selectedTab == 2 && contentPager.moveToPage(1)) {
                    commentTab.setTextColor(getResources().getColor(R.color.find_radio_text_color_unchecked));
                    notifyTab.setTextColor(getResources().getColor(R.color.find_radio_text_color_checked));
                    commentFlag.setVisibility(View.INVISIBLE);
                    notifyFlag.setVisibility(View.VISIBLE);
                    messageFragment.setUserVisible(true);
                    commentFragment.setUserVisible(false);
                }
                break;

            default:
                break;
            }
        }
    };

    /**
     * Type 0 finishes the activity. Type 1 opens a confirm dialog whose title and text match the
     * current tab; for example, tab 2 uses the notification texts, and its OK button deletes all
     * notifications through MessageListFragment.
     */
    @Override
    public final void onTitleClick(int clickType) {
        if (clickType == 0) {
            getActivity().finish();
        } else if (clickType == 1) {
            // The tab is copied now, so the confirm listener acts on the tab that was shown when
            // the dialog opened, even if the user switches tabs before confirming.
            int tab = selectedTab;

            MessageDialog dialog = new MessageDialog(baseActivity);

            dialog.setTitle(tab == 1 ? R.string.message_comment_clear_title : R.string.message_notify_clear_title);
            dialog.setContentText(tab == 1 ? R.string.message_comment_clear_content : R.string.message_notify_clear_content);
            dialog.setNegativeButton(R.string.hundred_common_cancel, new DialogCancelListener(this, dialog));
            dialog.setPositiveButton(R.string.hundred_common_ok, new ClearConfirmListener(this, tab, dialog));
            dialog.show();
        }
    }

    @Override
    public final void onClick(View v) {
        // The switch is sent through the handler instead of moving the pager directly, so it runs
        // after this click handler returns.
        switch (v.getId()) {
            case R.id.tab_comment:
                selectedTab = 1;

                handler.obtainMessage(1).sendToTarget();
                break;

            case R.id.tab_notify:
                selectedTab = 2;

                handler.obtainMessage(1).sendToTarget();
                break;

            default:
                break;
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        messageManager = AppContext.getInstance().getAccountManager().getMessageNotifyManager();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_message_notification, null);

        return view;
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();

        // Drops any pending switch message, so no switch touches the views after they are
        // destroyed.
        handler.removeMessages(1);

        if (messageManager != null) {
            messageManager.unregisterObserver(this);
        }
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Registered on each view creation and unregistered in onDestroyView, so each registration
        // is paired with a removal.
        messageManager.registerObserver(this);
        titleView = (CommonTitleView) view.findViewById(R.id.common_title_view);
        titleView.setClickListener(this);
        titleView.setTitle(R.string.menu_name_message);
        titleView.setRightIcon(R.drawable.btn_message_clear);
        commentTab = ((TextView)view.findViewById(R.id.tab_comment));
        notifyTab = ((TextView)view.findViewById(R.id.tab_notify));
        commentFlag = ((TextView)view.findViewById(R.id.tab_comment_flag));
        notifyFlag = ((TextView)view.findViewById(R.id.tab_notify_flag));

        contentPager = ((ScrollSwitchViewGroup)view.findViewById(R.id.message_content));
        // After re-creation the children are found by their tags. New ones are created only when
        // the comment child is missing, and both are added in a single transaction.
        commentFragment = (MessageFragment)getChildFragmentManager().findFragmentByTag("comment");
        messageFragment = (MessageListFragment)getChildFragmentManager().findFragmentByTag("message");

        if (commentFragment == null) {
            commentFragment = new MessageFragment();
            messageFragment = new MessageListFragment();

            getChildFragmentManager().beginTransaction()
                .add(R.id.message_content, commentFragment, "comment")
                .add(R.id.message_content, messageFragment, "message")
                .commit();
        }

        // Both children start hidden; the delayed switch below makes one of them visible.
        commentFragment.setUserVisible(false);
        messageFragment.setUserVisible(false);
        commentTab.setOnClickListener(this);
        notifyTab.setOnClickListener(this);

        // Starting tab: comments if any are counted, otherwise notifications if any are counted,
        // otherwise the current selection stays. Example: 0 comments and 3 notices select tab 2.
        MessageNotify notify = messageManager.getNotify();

        if (notify != null) {
            if (notify.getCommentCount() > 0)
                selectedTab = 1;
            else if (notify.getNoticeCount() > 0)
                selectedTab = 2;
        }

        // Posted with a 30 ms delay rather than run at once, so the first switch happens after
        // onViewCreated has returned.
        handler.sendEmptyMessageDelayed(1, 30L);
    }
}
