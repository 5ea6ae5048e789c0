/*
 * On the editor's OK click, this clears the owner's dialog-showing flag, syncs new categories
 * through the owner and then dismisses editorDialog2.
 */
package com.jalvebex.video;

import android.view.View;

import com.jalvebex.video.widget.KasEditorDialog;

class CategoryEditorOkListener

	implements KasEditorDialog.OnKasEditorOkClickListener
{
	View_Category owner;
	@Override
	public void onOkClick(View v)
	{
		
		owner.editDialogShowing = false;
		owner.syncNewCategories();
		owner.editorDialog2.dismissDialog();
	}
}
