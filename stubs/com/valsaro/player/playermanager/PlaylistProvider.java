/*
 * Stand-in for the Sohu/valsaro player SDK core (com.valsaro.player, a native player engine with its
 * own servers, which can't be had). It keeps what the project's com.valsaro.api facade hands it.
 */
package com.valsaro.player.playermanager;

import com.valsaro.api.SohuPlayerItemBuilder;
import com.valsaro.player.playermanager.item.PlayItem;
import com.valsaro.player.playermanager.item.PlayItemListener;

import java.util.ArrayList;
import java.util.List;

/** The play list and the loading of each entry's play information. */
public abstract class PlaylistProvider
{
	public interface PlaylistListener
	{
		enum LoadingType { PLAYINFO, NEXTPREVIOUS }

		void onStartLoading(LoadingType type);

		void onLoadingFailed(LoadingType type, int errorCode, String errorMessage, Object extra);

		void notifyNextPreviousState(boolean canPrevious, boolean canNext);

		void onLoadingComplete(LoadingType type, Object data);
	}

	protected final List<PlayItem> items = new ArrayList<PlayItem>();
	protected int current = -1;
	protected PlaylistListener loadingListener = null;
	protected PlayItemListener playItemListener = null;

	public void setLoadingStateListener(PlaylistListener listener)
	{
		loadingListener = listener;
	}

	public void setPlayItemListener(PlayItemListener listener)
	{
		playItemListener = listener;
	}

	public void appendItem(SohuPlayerItemBuilder builder)
	{
		items.add(new PlayItem(builder));
	}

	public void appendItems(List<SohuPlayerItemBuilder> builders)
	{
		for (SohuPlayerItemBuilder builder : builders) {
			appendItem(builder);
		}
	}

	public void setItem(SohuPlayerItemBuilder builder)
	{
		items.clear();
		appendItem(builder);
		select(0);
	}

	public void setItems(List<SohuPlayerItemBuilder> builders, int index)
	{
		items.clear();
		appendItems(builders);
		select(index);
	}

	/** Entries from index on. */
	public List<PlayItem> getPlayItems(int from)
	{
		return new ArrayList<PlayItem>(items.subList(Math.min(from, items.size()), items.size()));
	}

	public PlayItem getCurrentItem()
	{
		return current >= 0 && current < items.size() ? items.get(current) : null;
	}

	public void pause()
	{
	}

	public void release()
	{
		items.clear();
		current = -1;
		loadingListener = null;
		playItemListener = null;
	}

	protected void select(int index)
	{
		if (index < 0 || index >= items.size()) {
			return;
		}
		current = index;
		if (playItemListener != null) {
			playItemListener.onPlayItemChanged(items.get(index).getBuilder(), index, 0);
		}
		if (loadingListener != null) {
			loadingListener.notifyNextPreviousState(index > 0, index < items.size() - 1);
		}
		load(items.get(index));
	}

	/** Fetches the entry's play information. */
	protected abstract void load(PlayItem item);
}
