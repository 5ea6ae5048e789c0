/*
 * Creates thread pools. When the options are null it uses a shared default of one thread at
 * priority 5, a 100 ms wait and no retries; each call starts a new pool with its own threads.
 */
package com.letv.sdk.kaixun.video.play.async;

public class LetvThreadPoolFactory
{
    private static final ThreadPoolOptions defaultOptions = new ThreadPoolOptions();

    static
    {
        defaultOptions.setThreadPriority(5);
        defaultOptions.setThreadCount(1);
        defaultOptions.setWaitTimeout(100);
        defaultOptions.setRetryOnFailure(false);
    }

    public static LetvBaseThreadPool createPool(ThreadPoolOptions options)
    {
        return createWithDefaults(options);
    }

    private static LetvBaseThreadPool createWithDefaults(ThreadPoolOptions options)
    {
        if (options == null ) options = defaultOptions;
        return new LetvBaseThreadPool(options);
    }
}
