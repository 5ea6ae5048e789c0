// Stand-in for the iFlytek speech SDK's SpeechError: an error of a recognition or cloud task, with its code.
package com.iflytek.speech;

public class SpeechError extends Exception
{
	private static final long serialVersionUID = 1L;

	/**
	 * @param code error code of the task (for example 2 for a timeout, 13 for a missing argument)
	 * @param group the code group it belongs to
	 */
	public SpeechError(int code, int group)
	{
		super("speech error " + code + " (" + group + ")");
	}

	public SpeechError(String message)
	{
		super(message);
	}
}
