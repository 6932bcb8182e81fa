package com.renrelor.signing;

import com.renrelor.error.ApiException;
import com.renrelor.model.DownloadItem;
import com.renrelor.response.EntityReader;

import java.io.InputStream;
import java.net.URI;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * Describes an API call (method, URI, parameters and an optional upload) and turns it into a
 * Request whose result comes back to onComplete and onError. The id is fixed at construction and
 * is the id of the Request.
 */
public class BaseRequest {
    private final int id = Request.nextId();
    private final int method;
    private final URI uri;
    private final List<NameValuePair> params;
    private InputStream stream;
    private String fieldName;
    private String fileName;
    private DownloadItem[] items;

    public BaseRequest(int method, URI uri, List<NameValuePair> params) {
        this.method = method;
        this.uri = uri;
        this.params = params;
    }

    /**
     * Multipart upload of one stream under fieldName, named fileName.
     */
    public BaseRequest(URI uri, List<NameValuePair> params, InputStream stream, String fieldName, String fileName) {
        this(Request.POST, uri, params);
        this.stream = stream;
        this.fieldName = fieldName;
        this.fileName = fileName;
    }

    /**
     * Multipart upload of the items' files.
     */
    public BaseRequest(URI uri, List<NameValuePair> params, DownloadItem[] items) {
        this(Request.POST, uri, params);
        this.items = items;
    }

    public final int getId() {
        return id;
    }

    /**
     * Builds the Request, read by reader and signed by signer (which may be null).
     */
    public <T> Request<T> toRequest(EntityReader<T> reader, RequestSigner signer) {
        Request<T> request = new Request<T>(id, uri) {
            @Override
            public void onSuccess(T response) {
                onComplete(getId(), response);
            }

            @Override
            public void onError(ApiException ex) {
                BaseRequest.this.onError(getId(), ex);
            }
        };
        request.method = method;
        request.params = params;
        request.stream = stream;
        request.fieldName = fieldName;
        request.fileName = fileName;
        request.items = items;
        request.signer = signer;
        request.setEntityReader(reader);
        return request;
    }

    public void onComplete(int taskId, Object result) {
    }

    public void onError(int taskId, ApiException e) {
    }
}
