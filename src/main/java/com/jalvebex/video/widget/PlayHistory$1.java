package com.jalvebex.video.widget;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.jalvebex.video.R;
import com.jalvebex.video.ui.Activity_History;

class PlayHistory$1
    implements android.view.View.OnClickListener
{

    PlayHistory playHistory;

    @Override
    public void onClick(View v)
    {
        Bundle extras = new Bundle();
        // Opens Activity_History with the history menu string as its title extra, then closes the
        // popup.
        Intent intent = new Intent(playHistory.context, Activity_History.class);
        extras.putString("com.jalvebex.video.videotitle", playHistory.context.getString(R.string.str_menu_history));
        intent.putExtras(extras);
        playHistory.context.startActivity(intent);
        playHistory.hide();
    }
}
