/*
 * Runs queued transmit tasks through a TaskScheduler that is also its own Transmitter, handing
 * each DownloadTask to a TransmitExecutor chosen by the item's class. Executor progress reaches
 * the scheduler's notifyProgress through the listener held in the shared config.
 */
package com.lenovo.anyshare.sdk.internal;

import com.lenovo.channel.exception.TransmitException;

import org.apache.http.client.HttpClient;

public class HttpTransmitter extends TaskScheduler implements Transmitter {
    private HttpClient httpClient;

    private TransmitExecutor.ExecutorConfig.ProgressListener progressListener = new TransmitExecutor.ExecutorConfig.ProgressListener() {
        @Override
        public void onProgress(TransmitTask task, long currentSize, long totalSize) {
            HttpTransmitter.this.notifyProgress(task, currentSize, totalSize);
        }
    };

    private TransmitExecutor.ExecutorConfig config = new TransmitExecutor.ExecutorConfig(15000,
            15000, progressListener);

    private TaskQueue strategy;
    
    public HttpTransmitter() {
        // Registers this object as the scheduler's transmitter and keeps the DefaultTaskQueue in
        // strategy so close can clear it.
        setTransmitter(this);
        strategy = new DefaultTaskQueue();
        setTaskQueue(strategy);
    }

    public void close() {
        super.stop();
        closeClient();
        strategy.clear();
    }

    protected synchronized void closeClient() {
        if (httpClient != null) {
            httpClient.getConnectionManager().shutdown();
            httpClient = null;
        }
    }

    @Override
    public void transmit(TransmitTask task) throws TransmitException {
        // Only DownloadTask is accepted, and the executor is released in finally even when
        // execute2 throws.
        Assertions.isTrue(task instanceof DownloadTask);
        DownloadTask downloadTask = (DownloadTask) task;
        TransmitExecutor executor = TransmitExecutor.create(downloadTask.getItem().getClass(),
                config);
        try {
            executor.execute2(downloadTask);
        } finally {
            executor.release();
        }
    }

}
