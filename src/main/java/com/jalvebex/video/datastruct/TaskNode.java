package com.jalvebex.video.datastruct;

//----------------------------------------------------------------
// Task Struct
//----------------------------------------------------------------
public class TaskNode {

	/**
	 * 任务的类型:
	 */
	public static class TaskType {

	}

	/**
	 * 错误码
	 */
	public static class TaskErrNo {

	}
}
