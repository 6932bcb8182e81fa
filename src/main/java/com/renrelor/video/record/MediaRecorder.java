/*
 * Java handle to a native recorder held as an int in mNativeObject, plus an
 * AudioRecorderController that feeds it microphone audio. The call order is: construct, init to
 * get the handle, setFormat, then start(dest) to begin native recording and audio capture. Frames
 * then arrive through pushYuvFrame and audio through pushAudio, and stop or close ends the
 * session. Only close, stop and closeAll skip work while the handle is 0; the other methods pass
 * the handle on as it is.
 */
package com.renrelor.video.record;

public class MediaRecorder {

    /**
     * 0 means no native recorder yet; the constructor sets it, and init replaces it.
     */
    private int mNativeObject;

    public MediaRecorder() {
        mNativeObject = 0;
    }

    public void init() {
        mNativeObject = getNativeMediaRecorder();
    }

    public void setFormat(int width, int height, int fps, int bps, int audioChannel, int audioBitRate) {
        initMediaRecorder(mNativeObject, width, height, fps, bps, audioChannel, audioBitRate);
    }

    public int start(String dest) {
        int res = startRecord(mNativeObject, dest);
        // A new capture thread starts after startRecord, whatever res it returned.
        mAudioRecorder = new AudioRecorderController(this);
        mAudioRecorder.start();
        return res;
    }

    public void pushYuvFrame(byte[] data, int width, int height) {
        pushYuvFrame(mNativeObject, data, width, height);
    }

    public void pushAudio(short[] data, int size) {
        pushShortAudio(mNativeObject, data, size);
    }

    /**
     * Called by AudioRecorderController with size as a count of 16-bit samples, half the bytes
     * read.
     */
    public void pushAudio(byte[] data, int size) {
        pushByteAudio(mNativeObject, data, size);
    }

    public void close() {
        if (0 != mNativeObject) {
            // stop() blocks until the capture loop exits, so no audio is pushed after the native
            // file is closed below.
            if (mAudioRecorder != null) {
                mAudioRecorder.stop();
                mAudioRecorder = null;
            }
            closeFile(mNativeObject);
        }
    }

    public void stop() {
        if (0 != mNativeObject) {

            if (mAudioRecorder != null) {
                mAudioRecorder.stop();
                mAudioRecorder = null;
            }
            stopRecord(mNativeObject);
        }
    }

    public void closeAll() {
        if (0 != mNativeObject) {
            closeAllFiles(mNativeObject);
        }
    }

    @Override
    protected void finalize() {
        try {
            finalizeMediaRecorder(mNativeObject);
            mNativeObject = 0;
        } finally {
            try {
                super.finalize();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    static {
        /* Load jni library */
        System.loadLibrary("convert");
    }

    private native int getNativeMediaRecorder();

    private native void initMediaRecorder(int nativeObject, int videoWidth, int videoHeight, int videoFrameRate,
            int videoBitRate, int audioChannel, int audioBitRate);

    private native int startRecord(int nativeObject, String destPath);

    private native void pushYuvFrame(int nativeObject, byte[] data, int width, int height);

    private native void pushShortAudio(int nativeObject, short[] data, int size);
    
    private native void pushByteAudio(int nativeObject, byte[] data, int size);

    private native void closeFile(int nativeObject);

    private native void closeAllFiles(int nativeObject);

    private native void stopRecord(int nativeObject);

    private native void finalizeMediaRecorder(int nativeObject);

    private AudioRecorderController mAudioRecorder;
}
