package com.lenovo.tonesdk;

/**
 * Listens for tone-encoded messages and passes them to a listener.
 */
public interface IToneReceiver {
    /**
     * start receiver
     *
     * @param listener The receive listener, can not be null
     */
    void start(ToneReceiverListener listener);

    /**
     * stop receiver
     */
    void stop();

    /**
     * check is running
     */
    boolean isRunning();
}
