package com.renrelor.signing;

public interface TaskDispatcher {
    /**
     * Returns the request id, which is the key later passed to cancel.
     */
    public <T> int enqueue(Request<T> request);

    public <T> int enqueueWithParams(Request<T> request, RequestParams params);

    public void cancel(int id);

    public void shutdown();

    /**
     * Downloads url into the file name in dir; returns the request id.
     */
    public int download(String url, String dir, String name, DownloadContext context);
}
