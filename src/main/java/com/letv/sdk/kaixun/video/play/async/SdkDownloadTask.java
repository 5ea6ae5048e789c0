/*
 * A task whose request always returns null, so the base class calls its default no-op onError and
 * no result is ever delivered.
 */
package com.letv.sdk.kaixun.video.play.async;

import com.letv.http.bean.LetvDataHull;
import com.letv.sdk.kaixun.video.play.bean.SdkDownloadBean;

public class SdkDownloadTask extends LetvHttpAsyncTask<SdkDownloadBean>
{

	@Override
	public LetvDataHull<SdkDownloadBean> requestData()
	{
        return null;
	}

	@Override
	public void onResult(int statusCode, SdkDownloadBean result)
	{
	}

	protected SdkDownloadTask() {
		super(null);
	}
}
