/*
 * Stand-in for the Sohu/valsaro player SDK core (com.valsaro.player, a native player engine with its
 * own servers, which can't be had). It keeps what the project's com.valsaro.api facade hands it.
 */
package com.valsaro.player.playermanager.item;

import com.valsaro.api.SohuPlayerItemBuilder;

import java.util.ArrayList;
import java.util.List;

/** One entry of the play list, made from the app's builder. */
public class PlayItem
{
	private final SohuPlayerItemBuilder builder;

	public PlayItem(SohuPlayerItemBuilder builder)
	{
		this.builder = builder;
	}

	public SohuPlayerItemBuilder getBuilder()
	{
		return builder;
	}

	public static class Converter
	{
		public static SohuPlayerItemBuilder toPlayerItem(PlayItem item)
		{
			return item == null ? null : item.getBuilder();
		}

		public static ArrayList<SohuPlayerItemBuilder> toBuilders(List<PlayItem> items)
		{
			ArrayList<SohuPlayerItemBuilder> builders = new ArrayList<SohuPlayerItemBuilder>();
			for (PlayItem item : items) {
				builders.add(item.getBuilder());
			}
			return builders;
		}
	}
}
