/*
 * Confirms the shot pick. With at least one shot selected, it closes the select dialog and opens
 * the owner's share dialog with that map; otherwise it shows a toast.
 */
package com.jalvebex.video.widget;

import android.view.View;
import android.widget.Toast;

import com.jalvebex.video.R;

class SelectDoneClickListener implements View.OnClickListener
{
	KasCaptureView owner;

	@Override
	public void onClick(View v)
	{
		if (null != owner.selectedShots && owner.selectedShots.size() > 0)
		{
			owner.selectDialog.dismiss();
			KasCaptureView.openShareDialog(owner, owner.selectedShots);
		}
		else
		{
			Toast.makeText(owner.context, R.string.str_select_shot_null, Toast.LENGTH_SHORT).show();
		}
		
	}

}
