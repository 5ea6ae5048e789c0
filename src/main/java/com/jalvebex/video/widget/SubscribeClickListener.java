/*
 * Chooses its action by which dialog view is visible: with the grid shown, it subscribes the
 * selection or shows a toast asking for a choice; with the list shown, or once nothing is loading,
 * it closes the dialog.
 */
package com.jalvebex.video.widget;

import android.view.View;
import android.widget.Toast;

import com.jalvebex.video.R;

class SubscribeClickListener implements View.OnClickListener {

    KasGuideDialog owner;
    
    @Override
    public void onClick(View v) {
        if(owner.gridView.getVisibility()==View.VISIBLE) {
            if(owner.selectedIds.size()==0) {
                Toast.makeText(owner.context, R.string.str_select_condition, Toast.LENGTH_SHORT).show();
            } else {
                owner.subscribeSelected();
            }
        } else if (owner.listView.getVisibility()==View.VISIBLE) {
            owner.dismissDialog();
        } else {
            if (owner.loading) return;
            owner.dismissDialog();
        }
    }

}
