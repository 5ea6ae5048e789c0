package com.jalvebex.NetworkKernel.api.except;

/**
 * Thrown by a Task whose handle was removed or closed.
 */
public class TaskNotValidException extends RuntimeException
{
	private static final long serialVersionUID = 1L;

	public TaskNotValidException()
	{
		super("task handle is not valid");
	}
}
