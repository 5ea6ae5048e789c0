package com.jalvebex.video.datastruct;

import java.util.ArrayList;

/**
 * A home page block: its header and items.
 */
public class Passlist
{
	public PasslistItem header = new PasslistItem();
	public PasslistItem item = new PasslistItem();
	public ArrayList<PasslistItem> items = new ArrayList<>();
	public ArrayList<PasslistItem> subItems = new ArrayList<>();
}
