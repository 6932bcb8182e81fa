package com.renrelor.signing;

import com.renrelor.error.ApiException;

import java.io.File;

/**
 * Callbacks of a file download, each with the request id.
 */
public interface DownloadContext extends RequestContext<File> {

    /**
     * Progress; status is a DownloadStatus.
     */
    public void onProgress(int id, Object status);

    /**
     * The download finished into file.
     */
    public void onComplete(int id, File file);

    /**
     * The download failed.
     */
    public void onError(int id, ApiException e);
}
