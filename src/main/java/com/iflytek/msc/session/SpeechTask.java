/*
 * Base loop for request tasks. start2 sets the state to init and runs a loop, on a new thread or
 * on the caller's, that calls the subclass's process, checks how long the current state has lasted
 * and sleeps 100 ms, until the state is exiting. A thrown error is kept in error, then reset
 * returns the state to idle. finish ends a run from inside, and stop does the same from outside
 * while setting stopRequested.
 */
package com.iflytek.msc.session;

import android.content.Context;
import android.os.SystemClock;

import com.iflytek.msc.a.h;
import com.iflytek.speech.SpeechError;

/**
 * 基础任务类，各业务流程的基类
 * 
 */
public class SpeechTask
{
    protected int defaultTimeout = 30 * 1000; // 默认单次超时时间
    protected boolean plrEnabled = true; // 录音回放标识
    protected Context context = null; // Android上下文
    private com.iflytek.b.b params = new com.iflytek.b.b(); // 业务参数
    /**
     * Volatile because stop may set it from a thread other than the one running the loop.
     */
    protected volatile boolean stopRequested = false; // 标识当前任务是否已被请求停止

    // 任务状态
    public enum TaskState
    {
        idle, // 未运行
        init, // 初始化，参数读取等
        start, // 启动前准备
        recording, // 录音中
        stoprecord, // 用户停止录音
        waitresult, // 等待结果
        exiting, // 结束过程中
    }

    // 当前任务状态
    protected volatile TaskState state = TaskState.idle;
    protected long stateTime = 0; // 进入当前状态时间
    protected int timeout = 20 * 1000;// default, changed by user paramaters
    protected SpeechError error = null;

    /**
     * 构造函数
     * 
     * @param context
     *            Android上下文
     */
    public SpeechTask(Context context)
    {
        this.context = context;
        stopRequested = false;
    }

    /**
     * Throws error 2 once more than timeout ms have passed on the elapsedRealtime clock. Entered
     * at 5,000 and checked at 25,001 with a timeout of 20,000 gives 20,001, which throws; exactly
     * 20,000 does not.
     */
    public static void checkTimeout(long waitMillis, int timeout)
            throws SpeechError
    {
        if (SystemClock.elapsedRealtime() - waitMillis > timeout)
        {
            throw new SpeechError(2, 30000);
        }
    }

    protected void process() throws Exception
    {

    }

    /**
     * 设置操作参数
     * 
     * 
     * @param params
     *            参数对象，保存其副本
     */
    protected void setParams(com.iflytek.b.b params)
    {
        this.params = params.b();
    }

    /**
     * 设置任务操作状态, 并记下进入该状态时的时间
     * 
     * @param newState
     *            新状态
     */
    protected synchronized void setState(TaskState newState)
    {
        // Once the state is exiting, only exiting or idle are accepted, so a late state change
        // from process cannot revive an ended task. Each accepted change also restarts the timeout
        // clock.
        if (state != TaskState.exiting
                || (newState == TaskState.exiting || newState == TaskState.idle))
        {
            state = newState;
            stateTime = SystemClock.elapsedRealtime();
        }
    }

    protected void log(String text)
    {
        params.a(text, com.iflytek.b.c.a);
    }

    /**
     * 重置状态数据，回到未启动状态
     */
    protected void reset()
    {
        setState(TaskState.idle);
    }

    /**
     * 停止当前流程
     */
    public void stop()
    {
        stopRequested = true;
        finish();
    }

    /**
     * 请求结束当前流程
     */
    protected synchronized void finish()
    {
        h.a(getTag()+" exit called");
        setState(TaskState.exiting);
    }

    public com.iflytek.b.b getParams()
    {
        return params;
    }

    /**
     * 启动第2阶段, 按参数在独立线程或当前线程执行业务流程
     */
    protected void start2()
    {
        stopRequested = false;
        setState(TaskState.init);
        // If this is false, the loop and reset run on the caller's thread, and start2 returns only
        // when the run has ended.
        if (params.a("crt", true))
        {
            new Thread(runnable).start();
        }
        else
        {
            runnable.run();
        }
    }

    /**
     * 线程运行实现体
     */
    private Runnable runnable = new Runnable()
    {

        public void run()
        {
            error = null;
            try
            {
                while (state != TaskState.exiting)
                {
                    process();
                    // Also runs on the pass that called finish; finish has just reset stateTime,
                    // so the check does not fire there.
                    checkTimeout(stateTime, timeout);
                    Thread.sleep(100);
                }
            }
            catch (SpeechError e)
            {
                error = e;
            }
            catch (Exception e)
            {
                // Any other exception, including an InterruptedException from sleep, is reported
                // as error 5.
                error = new SpeechError(5, 30000);
            }

            reset();
        }
    };

    /**
     * 载入配置参数
     */
    protected void loadParams()
    {
        // 从params中得到参数值
        timeout = params.a("timeout", timeout);
        plrEnabled = params.a("plr", false);
    }
    
    /**
     * 获取Log TAG
     */
    protected String getTag()
    {
    	return this.getClass().toString();
    }
}
