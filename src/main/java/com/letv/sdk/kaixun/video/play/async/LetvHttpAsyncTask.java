/*
 * Base for pool tasks that optionally load cached data and then fetch over HTTP, delivering every
 * callback on the Android main thread. start() runs on a pool worker: it calls loadFromCache,
 * checks the network and blocks in requestData, posting each outcome through a Handler bound to
 * the main looper. cacheLoaded is shared between the worker and the main-thread callbacks and
 * decides whether the no-network, warning and error callbacks are suppressed. The finished flag
 * and cancel() come from LetvBaseTaskImpl; finished is checked before the cache load, before the
 * request and again before delivery, so a task already marked finished skips those steps.
 */
package com.letv.sdk.kaixun.video.play.async;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.letv.http.bean.LetvBaseBean;
import com.letv.http.bean.LetvDataHull;
import com.letv.sdk.kaixun.video.play.utils.LetvUtil;

public abstract class LetvHttpAsyncTask<T extends LetvBaseBean> extends LetvBaseTaskImpl implements LetvHttpAsyncTaskInterface<T>
{

    protected Context context;
    private Handler handler;
    private String message;
    /**
     * Set true as soon as a cache is found, then replaced on the main thread by the value
     * onCacheReceived returns.
     */
    private boolean cacheLoaded = false;

    public LetvHttpAsyncTask(Context context)
    {
        this.context = context;
        // Bound to the main looper, so the task can be built on any thread and its callbacks still
        // run on the main thread.
        handler = new Handler(Looper.getMainLooper());
    }

    @Override
    public final boolean start()
    {
        try
        {
            /*
             * First Request Local Cache
             */
            if (!finished)
            {
                final T cache = loadFromCache();
                if (cache != null)
                {
                    cacheLoaded = true;
                    // Main-looper posts run in order, so onCacheReceived runs before any outcome
                    // callback that this call posts later, and its return replaces cacheLoaded
                    // before those callbacks read it.
                    runOnMainThread(new Runnable()
                    {

                        @Override
                        public void run()
                        {
                            cacheLoaded = onCacheReceived(cache);
                        }
                    });
                }
            }

            // Without network the task is cancelled, requestData is never called, and onNoNetwork
            // fires only if no cache was accepted.
            if (!LetvUtil.isNetworkAvailable(context))
            { // No Network
                cancel();
                runOnMainThread(new Runnable()
                {

                    @Override
                    public void run()
                    {
                        if (!cacheLoaded)
                        {
                            onNoNetwork();
                        }
                    }
                });
            }
            else
            {
                if (!finished)
                { // http request
                    // requestData blocks this worker thread; the following finished check drops
                    // the response if the task was finished while the request ran.
                    final LetvDataHull<T> hull = requestData();
                    if (!finished)
                    {
                        runOnMainThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                try
                                {
                                    finished = true;
                                    if (hull == null)
                                    {
                                        if (!cacheLoaded)
                                        {
                                            onError(0, null);
                                        }
                                    }
                                    else
                                    {
                                        message = hull.getMessage();
                                        // Type 259 (the data came whole) delivers the result.
                                        // Type 263 and unknown types report only without a
                                        // cache. Type 265 always calls onSpecialResponse.
                                        if (hull.getDataType() == 259)
                                        {
                                            onResult(hull.getStatusCode(), hull.getData());
                                        }
                                        else if (hull.getDataType() == 263)
                                        { // warning
                                            if (!cacheLoaded)
                                            {
                                                onWarning(hull.getStatusCode(), message);
                                            }
                                        }
                                        else if (hull.getDataType() == 265)
                                        {
                                            onSpecialResponse();
                                        }
                                        else
                                        {
                                            if (!cacheLoaded)
                                            {
                                                onError(hull.getStatusCode(), message);
                                            }
                                        }
                                    }
                                    // cancel() runs after every dispatched outcome, including
                                    // onResult and onSpecialResponse.
                                    cancel();
                                }
                                catch (Exception e)
                                {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                }
            }
        }
        catch (Exception e)
        {
            // Any exception from the cache load, network check or request is reported as
            // onError(0, null), regardless of cacheLoaded.
            e.printStackTrace();
            runOnMainThread(new Runnable()
            {
                @Override
                public void run()
                {
                    try
                    {
                        onError(0, null);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            });
        }
        // Always true, so the pool never re-queues this task, even when retries are enabled.
        return true;
    }

    public boolean isCancellable()
    {
        return true;
    }

    /*
     * Ensure that the method can be run on the main thread
     */
    private void runOnMainThread(Runnable runnable)
    {
        // Runs the callback inline on the main thread and posts it from any other thread; inline
        // calls finish before this method returns, while posted ones run later.
        if (Thread.currentThread() != Looper.getMainLooper().getThread())
        {
            handler.post(runnable);
        }
        else
        {
            runnable.run();
        }
    }

    public final void cancel2()
    {
        // With the default isCancellable returning true, finished becomes false, onCancelled is
        // not posted and the task is queued again; only a subclass returning false gets
        // onCancelled, and that task is still re-queued.
        finished = !isCancellable();
        if (finished)
        {
            runOnMainThread(new Runnable()
            {

                @Override
                public void run()
                {
                    onCancelled();
                }
            });
        }
        threadPool.addTask(this);
    }

    /*
     * Called on the main thread when the task is cancelled
     */
    public void onCancelled()
    {
    }

    public void onNoNetwork()
    {
    }

    public void onError(int code, String msg)
    {
    }

    public void onWarning(int code, String msg)
    {
    }

    public void onSpecialResponse()
    {
    }

    /*
     * override this method to support load from local
     */
    public T loadFromCache()
    {
        return null;
    }

    /*
     * override this method to handle cached data; returning true suppresses later error callbacks
     */
    public boolean onCacheReceived(T cache)
    {
        // The default false means a loaded cache never suppresses the no-network, warning or error
        // callbacks.
        return false;
    }

    public boolean getCacheLoaded()
    {
        return cacheLoaded;
    }

}
