/*
 * Builds a file-download Request for a URL, optionally with URL-encoded query pairs, and adds
 * resume support kept in SharedPreferences under the final URL string. startDownload reads any
 * stored offset, creates the Request whose onStart adds a Range header, and attaches a
 * FileResponseWriter built with the target file and the request id. On error the writer's length
 * is saved as the new offset; on success the key is removed. Both outcomes go to the listener with
 * the request id. setPreferences must be called before startDownload, or no offsets are read or
 * saved.
 */
package com.renrelor.signing;

import android.content.SharedPreferences;
import android.text.TextUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.HttpRequest;
import org.apache.http.NameValuePair;

import com.renrelor.error.ApiException;
import com.renrelor.response.FileResponseWriter;
import com.renrelor.response.StreamHandler;

public final class DownloadRequest {
    private FileResponseWriter worker;
    private SharedPreferences preferences;
    private URI uri;
    private DownloadContext listener;
    private File file;
    /**
     * Set from the created Request's id in startDownload; it stays 0 until then.
     */
    private int requestId;

    public DownloadRequest(String downloadUrl, String path, String name, DownloadContext listener)
            throws URISyntaxException
    {
        File dir = new File(path);
        // Creates any missing parent directories before the target file is placed in them.
        if (!dir.exists())
            dir.mkdirs();
        this.file = new File(dir, name);
        this.uri = URI.create(downloadUrl);
        this.listener = listener;
    }

    public DownloadRequest(String url, List<NameValuePair> properties,
                           String path, String name, DownloadContext listener) throws URISyntaxException {
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        int watcher = 0;
        int count = 0;
        StringBuilder encodedUrl = new StringBuilder(url.toString());
        if (properties != null) {
            count = properties.size();
            if (!url.endsWith("?")) {
                encodedUrl.append("?");
            }
        }

        if (properties != null) {
            for (NameValuePair property : properties) {
                // Pairs that are null or have an empty name or value are left out of the query.
                if (property != null && !TextUtils.isEmpty(property.getName())
                        && !TextUtils.isEmpty(property.getValue())) {
                    try {
                        encodedUrl.append(String.format("%1$s=%2$s",
                                property.getName(), URLEncoder.encode(property.getValue(), "UTF-8")));
                    } catch (UnsupportedEncodingException e) {
                        // Falls back to the single-argument encode, which uses the platform
                        // default charset.
                        encodedUrl.append(String.format("%1$s=%2$s",
                                property.getName(), URLEncoder.encode(property.getValue())));
                    }
                    // watcher counts pairs appended so far. An "&" follows a pair while that count
                    // is below the list size.
                    if (++watcher  < count)
                        encodedUrl.append("&");
                }

            }
        }
        this.file = new File(dir, name);
        this.uri = URI.create(encodedUrl.toString());
        this.listener = listener;
    }

    private void saveOffset(String url, long offset) {
        // Offsets of zero or less are never stored, so a stored value above 0 always means an
        // attempt began.
        if (preferences == null || url == null || offset <= 0)
            return;

        preferences.edit().putLong(url, offset).commit();
    }

    public int getRequestId() {
        return requestId;
    }

    public Request<File> startDownload(StreamHandler streamHandler) {
        long offset = 0;
        String url = uri.toString();
        if (preferences != null && url != null) {
            offset = preferences.getLong(url, 0);
            // A positive stored value only marks an earlier attempt. The resume point is the
            // number of bytes already in the file, not the stored number.
            if (offset > 0) {
                offset = file.length();
            }
        }
        // Storing 1 marks this URL as started, so a later call resumes even if this attempt ends
        // before onError saves a real offset.
        saveOffset(uri.toString(), 1);

        final long resumeOffset = offset;
        Request<File> request = new Request<File>(uri) {

            @Override
            public void onError(ApiException ex) {
                if (worker != null) {
                    // Stores the writer's length as the offset, so the next startDownload sees a
                    // positive value and resumes.
                    saveOffset(uri.toString(), worker.getLength());
                }
                if (listener != null) {
                    listener.onError(requestId, ex);
                }
            }

            @Override
            public void onSuccess(File downloadFile) {
                if (worker != null) {
                    String key = uri.toString();
                    if (preferences != null && key != null) {
                        preferences.edit().remove(key).commit();
                    }
                }
                if (listener != null) {
                    listener.onComplete(requestId, downloadFile);
                }
            }

            @Override
            public void onStart(HttpRequest req) {
                if (resumeOffset > 0) {
                    // For example, resumeOffset 5000 gives "Range: bytes=5000-", which asks for
                    // the rest of the file.
                    req.addHeader("Range", "bytes=" + resumeOffset + "-");
                }
            }
        };
        requestId = request.getId();
        if (listener != null) {
            request.setListener(listener);
        }
        // A new writer is made on each call and gets the same id the listener receives.
        worker = new FileResponseWriter(file, listener, streamHandler,
                requestId);
        worker.setResumeOffset(offset);
        request.setEntityReader(worker);
        return request;
    }

    public void setPreferences(SharedPreferences prefs) {
        this.preferences = prefs;
    }

    public Request<File> start() {
        return startDownload(null);
    }

}
