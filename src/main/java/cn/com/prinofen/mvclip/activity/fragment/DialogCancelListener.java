/*
 * Cancel button handler for the clear dialog opened from the message tabs title bar; it only
 * dismisses the dialog, so no tab's messages are cleared.
 */
package cn.com.prinofen.mvclip.activity.fragment;

import android.view.View;

import cn.com.prinofen.mvclip.control.MessageDialog;

final class DialogCancelListener
    implements View.OnClickListener
{

    final MessageTabsFragment fragment;
    final MessageDialog dialog;

    @Override
    public final void onClick(View v)
    {
        dialog.dismiss();
    }

    DialogCancelListener(MessageTabsFragment fragment, MessageDialog dialog)
    {
        this.fragment = fragment;
        this.dialog = dialog;
    }
}
