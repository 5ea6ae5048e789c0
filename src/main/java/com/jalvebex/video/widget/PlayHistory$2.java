package com.jalvebex.video.widget;

import android.view.View;

class PlayHistory$2
    implements android.view.View.OnClickListener
{

    PlayHistory playHistory;

    @Override
    public void onClick(View v)
    {
        // Only dismisses the popup. It does nothing if the popup is already hidden.
        playHistory.hide();
    }
}
