/*
 * Stand-in for a piece of the native Sohu player SDK (its decoder and GL renderer can't be had).
 */
package com.sohu.player;

/** One video handed to the player: its address, ids, definition, start position and decoder. */
public class SohuMediaPlayerItem
{
	public String path;
	public String vid;
	public String idOther;
	public String site;
	public int defType;
	public int startPos;
	/** 0 software, 1 chosen by the player. */
	public int decodeType;
}
