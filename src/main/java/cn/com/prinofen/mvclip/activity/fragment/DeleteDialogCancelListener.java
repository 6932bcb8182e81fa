/*
 * Cancel listener for the delete-options dialog; it keeps a reference to the fragment and does
 * nothing when the dialog is cancelled.
 */
package cn.com.prinofen.mvclip.activity.fragment;

import android.content.DialogInterface;

final class DeleteDialogCancelListener implements DialogInterface.OnCancelListener {
	final ModifyProjectFragment fragment;

    DeleteDialogCancelListener(ModifyProjectFragment fragment)
    {
      this.fragment = fragment;
    }

    @Override
    public final void onCancel(DialogInterface dialog) { 
    	
    }
}
