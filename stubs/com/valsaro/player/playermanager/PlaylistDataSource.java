/*
 * Stand-in for the Sohu/valsaro player SDK core (com.valsaro.player, a native player engine with its
 * own servers, which can't be had). It keeps what the project's com.valsaro.api facade hands it.
 */
package com.valsaro.player.playermanager;

import android.content.Context;

import com.valsaro.player.playermanager.item.PlayItem;

/** Play information comes from the SDK's video server, which can't be reached here: every load fails as unreachable (4006). */
public class PlaylistDataSource extends PlaylistProvider
{
	private final Context context;

	public PlaylistDataSource(Context context)
	{
		this.context = context;
	}

	@Override
	protected void load(PlayItem item)
	{
		if (loadingListener != null) {
			loadingListener.onStartLoading(PlaylistListener.LoadingType.PLAYINFO);
			loadingListener.onLoadingFailed(PlaylistListener.LoadingType.PLAYINFO, 4006, "video server unreachable", null);
		}
	}
}
