/*
 * Holds two nested classes, TaskType and TaskErrNo, both without members.
 */
package com.jalvebex.video.engine;

public class TaskNode 
{
    public static class TaskType
	{
	}
	
	public static class TaskErrNo
	{
	}

}
