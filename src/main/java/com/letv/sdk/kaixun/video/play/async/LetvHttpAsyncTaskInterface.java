/*
 * In LetvHttpAsyncTask, requestData runs on a pool worker and onResult runs on the main thread.
 */
package com.letv.sdk.kaixun.video.play.async;

import com.letv.http.bean.LetvBaseBean;
import com.letv.http.bean.LetvDataHull;

public interface LetvHttpAsyncTaskInterface<T extends LetvBaseBean>
{
    public LetvDataHull<T> requestData();

    public void onResult(int statusCode, T result);
}
