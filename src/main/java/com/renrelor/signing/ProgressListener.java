package com.renrelor.signing;

/**
 * Upload progress, reported while a request body is written.
 */
public interface ProgressListener {

    /**
     * current bytes of total written so far.
     */
    public void onProgress(long current, long total);
}
