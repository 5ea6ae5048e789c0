package com.lenovo.tonesdk;

/**
 * ToneReceiver calls this only with non-null messages whose status passed its bit check.
 */
public interface ToneReceiverListener {
    /**
     * 当接收到新的信号时返回监听器，信号原文
     *
     * @param message 收到的信息
     */
    void onToneReceived(String message);
}
