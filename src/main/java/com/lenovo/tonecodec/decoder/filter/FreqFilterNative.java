/*
 * Process-wide wrapper around a native frequency filter: getInstance loads the library once,
 * initialize fixes the frame geometry, and filter turns 16-bit samples into per-frame float
 * arrays. If the library failed to load, every native call is skipped and filter still returns
 * frames, all zeros. The sample rate, frame length and hop length set by initialize are shared by
 * computeBinIndex and the frame count.
 */
package com.lenovo.tonecodec.decoder.filter;

import com.lenovo.anyshare.sdk.internal.SdkLog;

public final class FreqFilterNative {
    private static FreqFilterNative instance = null;
    private boolean libraryLoaded = false;
    private boolean initialized = false;
    private int sampleRate = 0;
    private int frameLength = 0;
    private int hopLength = 0;

    /**
     * Both link errors and other exceptions are logged and reported as false instead of
     * propagating.
     */
    private boolean loadNativeLibrary() {
        boolean loaded = false;
        try {
            System.loadLibrary("FreqFilter");
            SdkLog.d("FreqFilter", "FreqFilter: load native library success!");
            loaded = true;
        } catch (UnsatisfiedLinkError e) {
            SdkLog.e("FreqFilter", "Couldn't load native library: " + e.getMessage());
        } catch (Exception e) {
            SdkLog.e("FreqFilter", "Couldn't load native library: " + e.getMessage());
        }
        return loaded;
    }

    public static synchronized FreqFilterNative getInstance() {
        if (instance == null) {
            instance = new FreqFilterNative();
            instance.libraryLoaded = instance.loadNativeLibrary();
        }
        return instance;
    }

    /**
     * Only the first call takes effect, and later calls with other values are ignored. It must run
     * before computeBinIndex or filter, since sampleRate and hopLength start at zero and the
     * divisions would throw ArithmeticException.
     */
    public void initialize(int sampleRate, int frameLength, int hopLength, int minFreq, int maxFreq) {
        if (!initialized) {
            this.sampleRate = sampleRate;
            this.frameLength= frameLength;
            this.hopLength = hopLength;
            if(libraryLoaded) {
                native_FreqFilterInit(sampleRate, frameLength, hopLength, minFreq, maxFreq);
            }
            initialized = true;
        }
    }

    public boolean isLibraryLoaded() {
        return libraryLoaded;
    }

    public int computeBinIndex(int freq) {
        // Integer math, multiplied before dividing. For example, 1000 * 1024 / 44100 = 23, with
        // the fraction dropped.
        return freq * frameLength / sampleRate;
    }

    public float[][] filter(short[] buffer) {
        //转换为单精度
        float[] buf = new float[buffer.length];
        for (int i = 0; i < buf.length; i++) {
            // Dividing by 32768 maps -32768..32767 to -1.0 up to just under 1.0.
            buf[i] = buffer[i] / 32768.0F;
        }
        return filterFrames(buf);
    }

    private int countFrames(float[] buffer) {
        // Frames start every hopLength samples. For example, 4096 samples with frame 1024 and hop
        // 512 give 3072 / 512 + 1 = 7 frames.
        return (buffer.length - frameLength) / hopLength + 1;
    }

    private float[][] filterFrames(float[] buffer) {
        int numFrames = countFrames(buffer);
        // buffers shorter than one frame yield no frames
        if (numFrames <= 0) {
            return null;
        }
        float[][] filtered = new float[numFrames][];
        for(int i = 0; i < numFrames; ++i) {
            filtered[i] = new float[frameLength];
        }
        // One flat, zero-filled buffer receives all frames from the native call and is then split
        // into the per-frame arrays below.
        float[] filteredAll = new float[numFrames * frameLength];
        if (libraryLoaded) {
            native_FreqFilterRecognizeFrequency(buffer, buffer.length, filteredAll, filteredAll.length);
        }
        for(int i = 0; i < numFrames; ++i) {
            System.arraycopy(filteredAll, i * frameLength, filtered[i], 0, frameLength);
        }
        return filtered;
    }

    private native static int native_FreqFilterInit(int sampleRate, int frameLength, int hopLength, int minFreq, int maxFreq);
    private native static int native_FreqFilterRecognizeFrequency(float[] buffer, int bufferSize, float[] filtered, int filteredSize);
}
