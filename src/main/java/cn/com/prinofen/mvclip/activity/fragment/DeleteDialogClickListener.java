/*
 * Click listener for the delete-options dialog. Choosing the first item opens the fragment's
 * delete confirmation dialog.
 */
package cn.com.prinofen.mvclip.activity.fragment;

import android.content.DialogInterface;

final class DeleteDialogClickListener implements DialogInterface.OnClickListener
{
    final ModifyProjectFragment fragment;

    DeleteDialogClickListener(ModifyProjectFragment fragment)
    {
      this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
    	// Item 0 is the only entry the fragment adds. Index 1 is ignored, and any other value,
    	// such as a button constant, dismisses the dialog.
    	switch (which) {
		case 0:
			ModifyProjectFragment.showDialog(fragment.deleteDialog);
			break;
		case 1:
			break;
		default:
			dialog.dismiss();
			break;
		}
    }
}
