/*
 * A plain settings holder read by LetvBaseThreadPool. Thread count and priority are read once, in
 * the pool constructor, while the wait timeout and the retry flag are read on each use, so
 * changing those two later affects a pool that is already running.
 */
package com.letv.sdk.kaixun.video.play.async;

public class ThreadPoolOptions
{
    //线程数
    private int threadCount;
    //线程优先级
    private int threadPriority;
    //超时时间
    private int waitTimeout;
    
    /**
     * When true, a task whose start() returns false is put back at the head of the queue.
     */
    private boolean retryOnFailure;
    
    /**
     * 线程数目
     */
    public int getThreadCount()
    {
        return threadCount;
    }
    
    /**
     * 设置线程数
     */
    public void setThreadCount(int threadCount)
    {
        this.threadCount = threadCount;
    }
    
    /**
     * 获取线程优先级
     */
    public int getThreadPriority()
    {
        return threadPriority;
    }

    /**
     * 设置线程优先级
     */
    public void setThreadPriority(int threadPriority)
    {
        this.threadPriority = threadPriority;
    }

    /**
     * 获取等待时间
     */
    public int getWaitTimeout()
    {
        return waitTimeout;
    }

    /**
     * 设置等待时间
     */
    public void setWaitTimeout(int waitTimeout)
    {
        // Milliseconds passed to Object.wait; 0 waits until notified, and a negative value makes
        // wait throw.
        this.waitTimeout = waitTimeout;
    }

    /**
     * 失败重试
     */
    public boolean isRetryOnFailure()
    {
        return retryOnFailure;
    }

    /**
     * 设置失败重试
     */
    public void setRetryOnFailure(boolean retryOnFailure)
    {
        this.retryOnFailure = retryOnFailure;
    }
}
