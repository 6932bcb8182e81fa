/*
 * Cancel listener for the delete-message dialog; its callback does nothing, so cancelling leaves
 * the list and the pending delete state unchanged.
 */
package cn.com.prinofen.mvclip.activity.fragment;

import android.content.DialogInterface;

final class DeleteCancelListener
    implements DialogInterface.OnCancelListener
{

    final MessageListFragment fragment;

    @Override
    public final void onCancel(DialogInterface dialog)
    {
    }

    DeleteCancelListener(MessageListFragment fragment)
    {
        this.fragment = fragment;
    }
}
