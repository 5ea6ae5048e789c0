// Stand-in for the GDT (Tencent) ad SDK's AdRequest: a request for an ad, refreshed every so many seconds.
package com.qq.e.ads;

public class AdRequest
{
	/** No ad is ever fetched, so there is nothing to refresh. */
	public void setRefresh(int seconds)
	{
	}
}
