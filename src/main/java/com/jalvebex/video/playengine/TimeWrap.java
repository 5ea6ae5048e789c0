/*
 * Clips a full timeline to a window from start to end and converts positions between the two. The
 * constructor clamps a negative start to 0 and opens the window to Integer.MAX_VALUE when end
 * precedes start; update must then be called with the media length, because it shrinks end to it
 * and sets the length used by getLength, toRelative and isAtEnd.
 */
package com.jalvebex.video.playengine;

public class TimeWrap {
	private int start = 0;
	private int end = 0;
	private int position = 0;
	private int length = 0;

	public TimeWrap(int start, int end) {
		if (start < 0)
			start = 0;
		if (end < start)
			end = Integer.MAX_VALUE;

		this.start = start;
		this.end = end;
	}
	/**
	 * 按给定的位置修正区间，
	 * 然后返回新的时间线的长度
	 * */
	public int update(int position){
		// With start 5000, end 20000 and position 12000, end becomes 12000 and length 7000; a
		// start beyond the position resets to 0.
		this.position = position;
		if (end > this.position)
			end = this.position;
		if (start > this.position)
			start = 0;

		length = end - start;
		
		return length;
	}
	/**
	 * 返回修改time后的播放长度
	 */
	public int getLength()
	{
		return length;
	}
	
	/**
	 * 在修改start、end的情况下，返回新的offset
	 */
	public int getPositionAt(int offset){
		// With start 2000 and end 10000, offset 9000 gives 11000, which exceeds end, so 9000 is
		// returned, one second before end.
		if(offset <= 0)
			return this.start;
		
		offset = this.start + offset;
		if(offset > end)
			offset = end - 1000;
		
		if(offset < this.start)
			offset = this.start;
		return offset;
	}
	
	/**
	 * 获取在当前区间的相对位置
	 */
	public int toRelative(int time)
	{
		if(time < start)
		{
			return 0;
		}
		else if(time > end)
		{
			return length;
		}
		else
			return time - start;
		
	}
	
	/**
	 * Compares against the window length, so the time passed must already be relative to start.
	 */
	public boolean isAtEnd(int time)
	{
		if(time >= length)
			return  true;
		return false;
	}
}
