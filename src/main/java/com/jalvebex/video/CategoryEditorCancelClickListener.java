/*
 * Handles the category editor dialog's cancel-button click with an empty body, so the click
 * changes no state.
 */
package com.jalvebex.video;

import android.view.View;

import com.jalvebex.video.widget.KasEditorDialog;

class CategoryEditorCancelClickListener

	implements KasEditorDialog.OnKasEditorCancelClickListener
{
	@Override
	public void onCancelClick(View v)
	{
	}
	
}
