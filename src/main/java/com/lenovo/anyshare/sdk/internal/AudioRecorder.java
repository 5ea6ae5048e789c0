/*
 * Captures microphone audio into fixed-size short buffers and hands each full buffer to an
 * AudioDataListener with a timestamp. start() creates and starts the AudioRecord with a buffer
 * sized from the polling interval, then launches a VoicePollThread that reads from it. stop()
 * interrupts and joins that thread before stopping and releasing the recorder. The thread reads
 * recorder, bufferSize, minBufferSize and sampleCount from the outer instance, so start() sets
 * them before launching it.
 */
package com.lenovo.anyshare.sdk.internal;

import android.media.AudioRecord;
import android.os.SystemClock;

public class AudioRecorder {

    protected int sampleRate;
    protected AudioRecord recorder;
    protected long startTime;
    protected int bufferSize;
    protected int minBufferSize;
    protected int intervalMs;
    /**
     * Samples delivered since the last fresh start. It sets each buffer's timestamp offset and
     * grows by one buffer after each callback.
     */
    protected long sampleCount;
    protected AudioDataListener listener;
    protected VoicePollThread pollThread;

    public AudioRecorder(AudioDataListener listener, int intervalMs) {
        this.sampleRate = 16000;
        this.listener = listener;
        this.intervalMs = intervalMs;
    }

    public int getSampleRate() {
        return this.sampleRate;
    }

    public void start() throws Exception {
        // Both steps are guarded by null checks, so calling start() again while running creates
        // nothing new.
        if (this.recorder == null) {
            this.minBufferSize = AudioRecord.getMinBufferSize(this.sampleRate, 2, 2);
            // Bytes for one interval at two bytes per sample, rounded up to a multiple of
            // minBufferSize, and always one multiple more. For example, 16000 Hz and 100 ms give
            // 3200 bytes; with a minimum of 1280 that becomes (2 + 1) * 1280 = 3840.
            this.bufferSize = (this.sampleRate * 2 * this.intervalMs / 1000);
            this.bufferSize = (this.bufferSize / this.minBufferSize + 1)
                    * this.minBufferSize;
            this.sampleCount = 0L;
            this.recorder = new AudioRecord(1, this.sampleRate, 2, 2,
                    this.bufferSize);
            try {
                this.recorder.startRecording();
            } catch (Exception e) {
                this.recorder.release();
                this.recorder = null;
                throw e;
            }

            this.startTime = SystemClock.elapsedRealtime();

            Logger.debug("AudioRecorder",
                    "Recording started: BufferSize = " + this.bufferSize / 1024
                            + " KB , Interval = " + this.intervalMs
                            + " ms, mFrequence = " + this.sampleRate + " khz");
        }
        if (this.pollThread == null) {
            this.pollThread = new VoicePollThread();
            this.pollThread.start();
            Logger.debug("AudioRecorder", "Poll Voice Data Thread Started");
        }
    }

    public void stop() {

        // The poll thread is stopped first so it is no longer reading when the recorder is
        // released. join() can block until the current chunk is filled, since the interrupt is
        // only checked between chunks.
        if (this.pollThread != null) {
            try {
                this.pollThread.interrupt();
                this.pollThread.join();
            } catch (Exception ignored) {
            } finally {
                this.pollThread = null;
            }
            Logger.debug("AudioRecorder", "Poll Voice Data Thread Stopped");
        }

        if (this.recorder != null) {
            try {
                if (this.recorder.getRecordingState() == 3) {
                    this.recorder.stop();
                }
                this.recorder.release();
            } catch (Exception ignored) {
            } finally {
                this.recorder = null;
            }
            Logger.debug("AudioRecorder", "Audio Recorder Stopped");
        }
    }

    class VoicePollThread extends Thread {
        public VoicePollThread() {
            super("AudioRecorder.WorkerThread");
        }

        @Override
        public void run() {
            // Chunk size in shorts: half the minimum byte size, at two bytes per sample.
            int maxReadSize = minBufferSize / 2;

            // whole multiple of the read chunk that fits in the recorder buffer
            int totalSize = maxReadSize * (bufferSize / (maxReadSize * 2));

            // With minBufferSize 1280 and bufferSize 3840, chunks are 640 shorts and the array
            // holds 640 * 3 = 1920 shorts.
            short[] samples = new short[totalSize];
            AudioRecord recorder = AudioRecorder.this.recorder;

            try {
                int offset = 0;
                int readCount = 0;

                while (true) {
                    // fill the buffer chunk by chunk, then hand it to the listener
                    while (offset < samples.length) {
                        if (recorder == null) {
                            Logger.error("AudioRecorder",
                                    "Run(): The recorder is null.");
                            return;
                        }
                        readCount = 0;
                        // read() may return fewer shorts than asked, so it repeats until the chunk
                        // is full; a negative result ends the thread.
                        while (readCount < maxReadSize) {
                            int result = recorder.read(samples, offset
                                    + readCount, maxReadSize - readCount);
                            if (result < 0) {
                                Logger.error("AudioRecorder",
                                        "Run(): read failed with code " + result);
                                return;
                            }
                            readCount += result;
                        }
                        if (interrupted()) {
                            return;
                        }
                        offset += readCount;
                    }
                    // Timestamp of the buffer's first sample. After two earlier buffers of 1920
                    // samples at 16000 Hz it is 3840 / 16000 * 1000 = 240 ms after startTime.
                    long curPosInMs = (long) ((double) sampleCount / (double) sampleRate * 1000.0D);
                    if (AudioRecorder.this.listener != null) {
                        // The same array is refilled after the callback returns, so its contents
                        // hold only during the call.
                        AudioRecorder.this.listener.onAudioData(samples,
                                totalSize,
                                startTime + curPosInMs);
                    }
                    offset = 0;

                    AudioRecorder.this.sampleCount += totalSize;
                }
            } catch (Exception e) {
                Logger.debug("AudioRecorder", e);
            }
        }
    }
}
