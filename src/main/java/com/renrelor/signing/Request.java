/*
 * One HTTP exchange. Package-private fields, filled by BaseRequest and JsonRequest, say how the
 * request is built; the EntityReader reads the response; subclasses get the result through the
 * ResponseCallback methods. createHttpRequestWithParams turns these fields into an HttpGet or
 * HttpPost, calls onStart so a subclass can add headers, and only then calls the signer. A POST
 * body is, in order of precedence, the RequestBody, a multipart body for a stream or items, or a
 * URL-encoded form of params.
 */
package com.renrelor.signing;

import com.renrelor.body.RequestBody;
import com.renrelor.error.PackagingException;
import com.renrelor.error.ServerException;
import com.renrelor.model.DownloadItem;
import com.renrelor.response.EntityReader;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.security.GeneralSecurityException;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.AbstractHttpEntity;
import org.json.JSONException;

/**
 * One HTTP exchange run by a TaskDispatcher: how to build the request (method, parameters, body,
 * signer), how to read the response (EntityReader) and where the result goes (the callbacks).
 * Method 1 sends the parameters as a query string (GET), method 2 as a form, a multipart body or
 * a RequestBody (POST).
 */
public abstract class Request<T> implements ResponseCallback<T> {
    public static final int GET = 1;
    public static final int POST = 2;

    /**
     * One counter for every request id in the process, starting at 1. getAndIncrement keeps ids
     * distinct across threads.
     */
    private static final AtomicInteger ids = new AtomicInteger(1);

    private final int id;
    private final URI uri;
    int method = GET;
    List<NameValuePair> params;
    RequestBody<?> body;
    InputStream stream;
    String fieldName;
    String fileName;
    DownloadItem[] items;
    RequestSigner signer;
    private int priority;
    private EntityReader<T> entityReader;
    private RequestContext<?> listener;

    static int nextId() {
        return ids.getAndIncrement();
    }

    public Request(URI uri) {
        this(nextId(), uri);
    }

    /**
     * Package-private so BaseRequest and JsonRequest can reserve an id with nextId ahead of time
     * and give the built Request that same id.
     */
    Request(int id, URI uri) {
        this.id = id;
        this.uri = uri;
    }

    public final int getId() {
        return id;
    }

    public int getPriority() {
        return priority;
    }

    /**
     * The upload payload of a multipart request, null for other requests.
     */
    public Object getExtra() {
        // Returns items when set, otherwise the stream; both are null for a form POST or a GET.
        return items != null ? items : stream;
    }

    public EntityReader<T> getEntityReader() {
        return entityReader;
    }

    @SuppressWarnings("unchecked")
    public void setEntityReader(EntityReader reader) {
        this.entityReader = reader;
    }

    public RequestContext<?> getListener() {
        return listener;
    }

    public void setListener(RequestContext<?> listener) {
        this.listener = listener;
    }

    /**
     * Fails the request without sending it.
     */
    public void fail(ServerException e) {
        // The error goes through the same onError a failed exchange uses, so callers handle both
        // on one path.
        onError(e);
    }

    @Override
    public void onStart(org.apache.http.HttpRequest req) {
    }

    public HttpUriRequest createHttpRequest() throws ServerException, PackagingException {
        return createHttpRequestWithParams(null);
    }

    public HttpUriRequest createHttpRequestWithParams(RequestParams requestParams)
            throws ServerException, PackagingException {
        try {
            HttpUriRequest request;
            // Only a URL-encoded form hands its params to the signer. GET, multipart and
            // RequestBody requests are signed with null.
            List<NameValuePair> signed = null;
            if (method == POST) {
                HttpPost post = new HttpPost(uri);
                HttpEntity entity;
                if (body != null) {
                    entity = body.toEntity();
                } else if (stream != null || items != null) {
                    entity = new MultipartEntity(params, fieldName, fileName, stream, items);
                } else {
                    entity = new UrlEncodedFormEntity(params, "UTF-8");
                    signed = params;
                }
                // Every POST body is wrapped so upload progress reaches the RequestParams
                // listener, if there is one, and the write can be cancelled.
                post.setEntity(new CancellableEntity(entity,
                        requestParams != null ? requestParams.getListener() : null));
                request = post;
            } else if (params != null && !params.isEmpty()) {
                String query = URLEncodedUtils.format(params, "UTF-8");
                request = new HttpGet(uri + (uri.getRawQuery() == null ? "?" : "&") + query);
            } else {
                request = new HttpGet(uri);
            }
            // onStart runs before signing, so headers a subclass adds, such as a Range header, are
            // present when the signer sees the request.
            onStart(request);
            if (signer != null) {
                signer.sign(request, signed);
            }
            return request;
        } catch (IOException e) {
            throw new PackagingException(e);
        } catch (JSONException e) {
            throw new PackagingException(e);
        } catch (GeneralSecurityException e) {
            throw new PackagingException(e);
        }
    }

    /**
     * multipart/form-data body: the parameters as fields, then the stream or the items as files.
     */
    private static final class MultipartEntity extends AbstractHttpEntity {
        /**
         * A random UUID as the boundary makes a clash with field or file content unlikely.
         */
        private final String boundary = UUID.randomUUID().toString();
        private final List<NameValuePair> params;
        private final String fieldName;
        private final String fileName;
        private final InputStream stream;
        private final DownloadItem[] items;

        MultipartEntity(List<NameValuePair> params, String fieldName, String fileName,
                InputStream stream, DownloadItem[] items) {
            this.params = params;
            this.fieldName = fieldName;
            this.fileName = fileName;
            this.stream = stream;
            this.items = items;
            setContentType("multipart/form-data; boundary=" + boundary);
        }

        private byte[] fieldHead(String name) {
            return ("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + name
                    + "\"\r\n\r\n").getBytes();
        }

        private byte[] fileHead(String name, String file) {
            return ("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + name
                    + "\"; filename=\"" + file
                    + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes();
        }

        private byte[] utf8(String s) {
            try {
                return s == null ? new byte[0] : s.getBytes("UTF-8");
            } catch (java.io.UnsupportedEncodingException e) {
                return s.getBytes();
            }
        }

        @Override
        public long getContentLength() {
            // A stream's size is unknown until it is read, so the length is reported as -1.
            if (stream != null) {
                return -1;
            }
            long length = 0;
            if (params != null) {
                for (NameValuePair pair : params) {
                    // Each part counts its header, its value bytes and the trailing CRLF, the same
                    // bytes writeTo writes for it.
                    length += fieldHead(pair.getName()).length + utf8(pair.getValue()).length + 2;
                }
            }
            for (DownloadItem item : items) {
                // In-memory data counts by its array length, otherwise by the file's size on disk,
                // matching what writeTo copies.
                length += fileHead(item.getName(), item.getUrl()).length + 2
                        + (item.getData() != null ? item.getData().length : item.getFile().length());
            }
            // The closing line is two dashes, the boundary, two dashes and CRLF, so boundary
            // length plus 6. With a 36-character UUID that adds 42 bytes.
            return length + boundary.length() + 6;
        }

        @Override
        public void writeTo(OutputStream out) throws IOException {
            if (params != null) {
                for (NameValuePair pair : params) {
                    out.write(fieldHead(pair.getName()));
                    out.write(utf8(pair.getValue()));
                    out.write("\r\n".getBytes());
                }
            }
            if (stream != null) {
                out.write(fileHead(fieldName, fileName));
                copy(stream, out);
                out.write("\r\n".getBytes());
            } else {
                for (DownloadItem item : items) {
                    out.write(fileHead(item.getName(), item.getUrl()));
                    InputStream in = item.getData() != null ? new ByteArrayInputStream(item.getData())
                            : new FileInputStream(item.getFile());
                    try {
                        copy(in, out);
                    } finally {
                        // Inputs opened here for items are closed here, even when copying fails.
                        in.close();
                    }
                    out.write("\r\n".getBytes());
                }
            }
            out.write(("--" + boundary + "--\r\n").getBytes());
            out.flush();
        }

        private static void copy(InputStream in, OutputStream out) throws IOException {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        }

        @Override
        public InputStream getContent() throws IOException {
            // This body can only be written out through writeTo; there is no stream to read it
            // back from.
            throw new UnsupportedOperationException("multipart body is only written");
        }

        @Override
        public boolean isRepeatable() {
            // A stream can be read only once, so a body built on one cannot be sent again. A body
            // of items can be written again from their data or files.
            return stream == null;
        }

        @Override
        public boolean isStreaming() {
            return false;
        }
    }
}
