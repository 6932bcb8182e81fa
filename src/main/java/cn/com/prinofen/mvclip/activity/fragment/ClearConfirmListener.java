/*
 * Handles the confirm button of the clear dialog: tab 1 clears the comment list, tab 2 deletes all
 * notifications, any other tab clears nothing, and the dialog is dismissed in every case.
 */
package cn.com.prinofen.mvclip.activity.fragment;

import android.view.View;

import cn.com.prinofen.mvclip.control.MessageDialog;

final class ClearConfirmListener
    implements View.OnClickListener
{

    final MessageTabsFragment fragment;
    final int tab;
    final MessageDialog dialog;

    @Override
    public final void onClick(View v)
    {
        if(tab == 1)
            fragment.commentFragment.clearMessages();
        else
        if(tab == 2)
            fragment.messageFragment.deleteAllMessages();
        dialog.dismiss();
    }

    ClearConfirmListener(MessageTabsFragment fragment, int tab, MessageDialog dialog)
    {
        this.fragment = fragment;
        this.tab = tab;
        this.dialog = dialog;
    }
}
