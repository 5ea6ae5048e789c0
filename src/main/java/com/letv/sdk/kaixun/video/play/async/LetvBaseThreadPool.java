/*
 * Runs queued tasks on a fixed set of worker threads started in the constructor. addTask appends
 * to a shared queue and wakes waiting workers, while each ThreadUnit loops: it waits on the queue
 * lock, takes the newest task and calls its start(). The queue's monitor both guards the queue and
 * serves as the wait/notify object. runningTasks holds tasks whose start() is in progress. When
 * the options allow retries, a task whose start() returns false goes back to the head of the
 * queue.
 */
package com.letv.sdk.kaixun.video.play.async;

import java.util.HashSet;
import java.util.LinkedList;

public class LetvBaseThreadPool
{

    /**
     * New tasks are appended at the tail and workers also take from the tail, so the newest task
     * runs first; retried tasks are put at the head and run after everything else queued.
     */
    @SuppressWarnings("rawtypes")
    private LinkedList<LetvBaseTask> taskQueue = null;

    @SuppressWarnings("rawtypes")
    private HashSet<LetvBaseTask> runningTasks = null;

    private ThreadUnit[] threadUnits;
    private ThreadPoolOptions options;
    private boolean paused;

    LetvBaseThreadPool(ThreadPoolOptions options)
    {
        if (options == null) throw new NullPointerException("ThreadPoolOptions is null");

        this.options = options;
        this.taskQueue = new LinkedList<LetvBaseTask>();
        this.runningTasks = new HashSet<LetvBaseTask>();

        // A thread count of zero creates no workers, so queued tasks never run; a negative count
        // throws NegativeArraySizeException.
        this.threadUnits = new ThreadUnit[options.getThreadCount()];

        for (int i = 0; i < options.getThreadCount(); ++i)
        {
            this.threadUnits[i] = new ThreadUnit();
            Thread thread = new Thread();
            thread = new Thread(this.threadUnits[i]);// 启动线程
            // Thread.setPriority throws IllegalArgumentException outside 1 to 10, so the options
            // must carry a priority in that range; the ThreadPoolOptions default of 0 fails here.
            thread.setPriority(options.getThreadPriority());
            thread.start();
        }
    }

    @SuppressWarnings("unchecked")
    public boolean addTask(@SuppressWarnings("rawtypes") LetvBaseTask task)
    {
        synchronized (taskQueue)
        {
            boolean result = taskQueue.offer(task);

            // Waiters are notified only when some worker is idle; busy workers find the task on
            // their next loop, and waiting ones also wake when their timed wait expires.
            if (result && !paused)
            {
                // 是否有空闲的线程需要
                for (ThreadUnit threadUnit : threadUnits)
                {
                    if (threadUnit.idle)
                    {
                        taskQueue.notifyAll();
                        break;
                    }
                }
            }

            return result;
        }
    }

    /**
     * 将任务在任务队列中移除
     */
    @SuppressWarnings("unchecked")
    public boolean removeTask(@SuppressWarnings("rawtypes") LetvBaseTask task)
    {
        synchronized (taskQueue)
        {
            return taskQueue.remove(task);
        }
    }

    class ThreadUnit implements Runnable
    {

        public boolean running = false;
        public boolean idle = true;
        private LetvBaseTask currentTask = null;

        @Override
        public void run()
        {
            running = true;

            while (running)
            {
                idle = true;

                synchronized (taskQueue)
                {
                    // The timed wait makes each worker recheck the queue every waitTimeout
                    // milliseconds even without a notify; a timeout of 0 waits until notified.
                    while (taskQueue.isEmpty() || paused)
                    {
                        try
                        {
                            taskQueue.wait(options.getWaitTimeout());
                        }
                        catch (InterruptedException e)
                        {
                            e.printStackTrace();
                        }
                    }
                    idle = false;
                    currentTask = taskQueue.removeLast();
                }

                if (currentTask == null || currentTask.isFinished()) continue;

                boolean result = false;

                synchronized (runningTasks)
                {
                    runningTasks.add(currentTask);
                }

                try
                {
                    // A false return is the only path to a retry; an exception is printed and the
                    // loop moves on without the runningTasks removal or a retry.
                    result = currentTask.start();
                    synchronized (runningTasks)
                    {
                        runningTasks.remove(currentTask);
                    }
                    if (!result && options.isRetryOnFailure())
                    {
                        synchronized (taskQueue)
                        {
                            taskQueue.addFirst(currentTask);
                        }
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

}
