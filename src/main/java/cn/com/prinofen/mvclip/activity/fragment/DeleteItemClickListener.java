/*
 * Handles the choice made in the long-press delete dialog for one message. Item 0 dismisses the
 * dialog, sends a delete request and records both the request id and the message on the fragment,
 * so its status callback can match the reply and remove that row. Item 1 only dismisses the
 * dialog.
 */
package cn.com.prinofen.mvclip.activity.fragment;

import android.content.DialogInterface;
import android.util.Log;

import cn.com.prinofen.mvclip.protocol.models.Message;

final class DeleteItemClickListener
    implements DialogInterface.OnClickListener
{

    final MessageListFragment fragment;
    final Message message;

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        switch(which)
        {
        default:
            break;

        case 0:
            dialog.dismiss();
            fragment.deleteRequestId = fragment.messageManager.deleteMessage(message.getMessageId(), fragment);
            Log.i("info", (new StringBuilder("id=")).append(message.getMessageId()).append("=").append(fragment.deleteRequestId).toString());
            fragment.pendingDeleteMessage = message;
            fragment.progressDialog.show();
            break;

        case 1:
            dialog.dismiss();
            break;
        }
    }

    DeleteItemClickListener(MessageListFragment fragment, Message message)
    {
        this.fragment = fragment;
        this.message = message;
    }
}
