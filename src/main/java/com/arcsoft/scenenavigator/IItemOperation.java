package com.arcsoft.scenenavigator;

/**
 * The window of visible items, and the next one of them still to load.
 */
public interface IItemOperation
{
	void setVisibleRange(int from, int to);

	BaseIdentifier findUnloadedIdentifier();
}
