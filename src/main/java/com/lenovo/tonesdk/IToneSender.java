package com.lenovo.tonesdk;

/**
 * 发送声波信号的接口
 */
public interface IToneSender {
    /**
     * 发送信号
     *
     * @param content 将要发送的信息
     */
    void start(String content);

    /**
     * 停止发送
     */
    void stop();

    /**
     * check is running
     */
    boolean isRunning();
}
