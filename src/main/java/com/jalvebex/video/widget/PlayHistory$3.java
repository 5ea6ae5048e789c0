package com.jalvebex.video.widget;

import android.view.View;
import android.widget.AdapterView;

import com.jalvebex.video.datastruct.VideoNode;
import com.jalvebex.video.utils.KasUtil;

import java.util.ArrayList;

class PlayHistory$3
    implements android.widget.AdapterView.OnItemClickListener
{

    PlayHistory playHistory;

    @Override
    public void onItemClick(AdapterView<?> adapterview, View view, int i, long l)
    {
        ArrayList<VideoNode> nodes = ((PlayHistory.MyAdapter)adapterview.getAdapter()).getVideoNodes();
        // An out-of-range position or a null node plays nothing, but the popup is still hidden
        // below.
        if (nodes != null && nodes.size() > i)
        {
            VideoNode node = nodes.get(i);
            if (node != null)
                if (node.mstrPath != null && node.mstrPath.length() > 0)
                    KasUtil.playLocalVideo(playHistory.context, node, 9);
                else
                    KasUtil.playOnlineVideo(playHistory.context, node, 1);
        }
        playHistory.hide();
    }
}
