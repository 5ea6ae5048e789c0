/*
 * Closes the owning guide dialog on click through dismissDialog, which also unregisters it from
 * messages and releases it.
 */
package com.jalvebex.video.widget;

import android.view.View;

class DismissListener implements View.OnClickListener {

    KasGuideDialog owner;
    
    @Override
    public void onClick(View v) {
        owner.dismissDialog();
    }

}
