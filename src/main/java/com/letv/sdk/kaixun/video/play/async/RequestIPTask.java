/*
 * Fetches the client's IP location, stores the parsed IP in LetvApplication on the main thread,
 * then runs an optional Runnable.
 */
package com.letv.sdk.kaixun.video.play.async;

import android.content.Context;

import com.letv.http.bean.LetvDataHull;
import com.letv.sdk.kaixun.video.play.bean.IP;
import com.letv.sdk.kaixun.video.play.dao.LetvApplication;
import com.letv.sdk.kaixun.video.play.http.api.LetvHttpApi;
import com.letv.sdk.kaixun.video.play.parse.IPParser;

public class RequestIPTask extends LetvHttpAsyncTask<IP>
{
	public Runnable callback;

	public RequestIPTask(Context context)
	{
		super(context);
	}

	/**
	 * Set this before the task starts; the Runnable runs on the main thread, only after a
	 * complete-data result has been stored.
	 */
	public void setCallback(Runnable callback)
	{
		this.callback = callback;
	}

	@Override
	public LetvDataHull<IP> requestData()
	{
		return LetvHttpApi.getIpGeo(0, new IPParser());
	}

	@Override
	public void onResult(int statusCode, IP result)
	{
		LetvApplication.getInstance().setIp(result);
		if (callback != null)
		{
			callback.run();
		}
	}

}
