/*
 * When the category editor dialog is cancelled, this clears the owner's dialog-showing flag. It
 * then stamps every category in the owner's list with one update time and passes the list to the
 * owner's saveCategories with "category".
 */
package com.jalvebex.video;

import android.content.DialogInterface;

import com.jalvebex.video.database.DBManager_Home;
import com.jalvebex.video.datastruct.Category;
import com.jalvebex.video.widget.KasEditorDialog;

class CategoryEditorCancelListener

	implements KasEditorDialog.OnKasEditorCancelListener 
{
	/**
	 * Must be assigned before the dialog can be cancelled, because onCancel dereferences it
	 * without a null check.
	 */
	View_Category owner;
	@Override
	public void onCancel(DialogInterface dialog) 
	{
		owner.editDialogShowing = false;
		
		// stamp the shown categories with the table's update time and save them
		DBManager_Home manager = (DBManager_Home)DBManager_Home.getInstance();
		// The time is read and converted to text once, so every category gets the same value.
		String strUpdateTime = String.valueOf(manager.getUpdateTime("categoryex"));
		for(int i = 0; i < owner.categories.size(); i++) 
		{
			Category category = owner.categories.get(i);
			category.setUpdateTime(strUpdateTime);
			// Writes back the same object at the same index, so the list keeps its size and order.
			owner.categories.set(i, category);
		}
		owner.saveCategories(owner.categories, "category");
		
	}
}
