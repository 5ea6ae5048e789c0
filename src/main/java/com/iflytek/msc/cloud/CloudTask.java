/*
 * Runs one cloud request (a login, upload, download or search) on top of the SpeechTask loop. Each
 * public request method stores its inputs and the request type in fields, then calls start2, and
 * the loop calls process until the task is finishing. The first pass only moves init to start. The
 * second pass makes the request, passes any returned bytes to the listener's onData and calls
 * finish. After that, reset reports the outcome through onEnd.
 */
package com.iflytek.msc.cloud;

import android.content.Context;
import android.text.TextUtils;

import com.iflytek.msc.cloud.b;
import com.iflytek.msc.session.SpeechTask;
import com.iflytek.speech.SpeechError;
import com.iflytek.speech.SpeechListener;

/**
 * 在线任务类
 * 
 */
public class CloudTask extends SpeechTask
{
    private String query = ""; // 在线数据搜索的词
    private RequestType requestType = RequestType.upload; // 请求类型
    private byte[] audioData = null; // 上传的二进制数据
    private String uploadName = ""; // 上传的数据名称
    private String username = ""; // 登录帐号
    private String password = ""; // 密码
    private b client = new b(); // 云端客户端类
    private SpeechListener listener = null; // 结果监听器

    public CloudTask(Context context)
    {
        super(context);
    }

    @Override
    protected void process() throws Exception
    {
        switch (state)
        {
        case init:
            // 业务开始
            setState(TaskState.start);
            break;
        case start:
            byte[] data = null;
            // Login calls the static b.a and keeps no result, so data stays null and the null
            // check below is skipped for it.
            if (requestType == RequestType.login)
            {
                // 用户登录
                b.a(context, username, password, getParams());
            }
            else
            {
                // 其它业务请求

                if (requestType == RequestType.upload)
                {
                    // 检验上传数据
                    if (audioData == null || audioData.length <= 0)
                    {
                        // A missing or empty body fails before any request is made; the loop
                        // stores the error and reset passes it to onEnd.
                        throw new SpeechError(13, 30000);
                    }
                    // 上传数据
                    data = client.a(context, uploadName, audioData, getParams());
                }
                else if (requestType == RequestType.download)
                {
                    // 下载
                    data = client.a(context, getParams());
                }
                else if (requestType == RequestType.search)
                {
                    // 检验搜索词
                    if (TextUtils.isEmpty(query))
                    {
                        throw new SpeechError(13, 30000);
                    }
                    // 云端搜索
                    data = client.a(context, getParams(), query);
                }
            }

            // For every type other than login, a null result ends the task with error 5 instead of
            // reaching onData.
            if (requestType != RequestType.login)
            {
                // 非登录请求，检验云端结果是否有效
                if (null == data)
                {
                    throw new SpeechError(5, 30000);
                }

                // 通知客户端在线数据结果
                if (null != listener)
                {
                    listener.onData(data);
                }
            }

            // 结束当前任务
            finish();
            break;
        }

        super.process();
    }

    /**
     * The uri is only logged; client.a receives just the context and the current params.
     */
    public void download(SpeechListener listener, String uri)
    {
        this.listener = listener;
        log(uri);

        // 设置下载请求
        requestType = RequestType.download;

        // 启动两阶段处理
        start2();
    }

    public void search(SpeechListener listener, String uri, String query)
    {
        this.listener = listener;
        log(uri);

        // 设置搜索请求
        requestType = RequestType.search;
        this.query = query;

        // 启动两阶段处理
        start2();
    }

    /**
     * Unlike the other requests, login replaces the params through setParams and logs no URI.
     */
    public void login(SpeechListener listener, String username,
            String password, com.iflytek.b.b params)
    {
        // 设置登录请求类型
        this.username = username;
        this.password = password;
        this.listener = listener;
        requestType = RequestType.login;

        setParams(params);

        // 启动两阶段处理
        start2();
    }

    public void upload(SpeechListener listener, String uri, String name,
            byte[] data)
    {
        this.listener = listener;
        log(uri);

        // 上传数据属于在线业务流程
        uploadName = name;
        audioData = data;

        // 设置为上传请求类型
        requestType = RequestType.upload;

        // 启动两阶段处理
        start2();
    }

    /**
     * Reached after the loop ends. onEnd gets null on success or the stored SpeechError, and it is
     * skipped when the run ended through stop().
     */
    @Override
    protected void reset()
    {
        // 处理结果
        if (null != listener && !stopRequested)
        {
            listener.onEnd(error);
        }

        super.reset();
    }

    enum RequestType
    {
        login, // 登录
                upload, // 上传
                download, // 下载
                search, // 搜索
    }
}
