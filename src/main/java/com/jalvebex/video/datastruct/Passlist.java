package com.jalvebex.video.datastruct;

import java.util.ArrayList;

/**
 * A home page block: its header and items.
 */
public class Passlist
{
	/** The header: the parser fills it as header, the store and the page read it as item. */
	public PasslistItem item = new PasslistItem();
	public PasslistItem header = item;
	/** The entries: one list, filled as items by the parser and as subItems by the store. */
	public ArrayList<PasslistItem> subItems = new ArrayList<>();
	public ArrayList<PasslistItem> items = subItems;
}
