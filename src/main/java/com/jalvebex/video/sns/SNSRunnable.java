/*
 * Lets a thread run the manager's processRequest on one operator.
 */
package com.jalvebex.video.sns;

public class SNSRunnable implements Runnable 
{
	private SNSOperator operator = null;
	private SNSManager manager = null;
	public SNSRunnable(SNSManager iManager, SNSOperator iOperator)
	{
		manager = iManager;
		operator = iOperator;
	}
	
	@Override
	public void run() {
		// A null manager or operator makes run do nothing.
		if(manager != null && operator != null)
		{
			manager.processRequest(operator);
		}
	}
}
