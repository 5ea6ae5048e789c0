/*
 * Holds a single int, index, which starts at 0 until set.
 */
package com.jalvebex.video.datastruct;

public class Child {
	// 在二级列表中的位置，也就是同组中的第几项
	public int index;
}
