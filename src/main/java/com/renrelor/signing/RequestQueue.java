/*
 * Runs Requests on a caller-supplied ThreadPoolExecutor through one shared Apache
 * DefaultHttpClient, whose pooled manager allows three connections in total. enqueue wraps a
 * Request in a QueuedRequest and records it in tasks by id. It then hands it to the executor after
 * a 50 ms delay on the main looper, or straight to the rejection handler when ten or more tasks
 * are already waiting. QueuedRequest.run builds the HTTP request, checks connectivity, sets
 * timeouts by network type, executes the request and passes the body to the request's entity
 * reader, reporting failures through Request.onError with numeric codes. cancel and shutdown
 * change state that running tasks read: the cancelled flag, the stored HTTP request and the
 * httpClient field.
 */
package com.renrelor.signing;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.util.Log;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.URISyntaxException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLHandshakeException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NoHttpResponseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.scheme.SocketFactory;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.BasicPooledConnAdapter;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.ExecutionContext;
import org.apache.http.protocol.HttpContext;

import com.renrelor.api.PriorityTask;
import com.renrelor.error.NetworkException;
import com.renrelor.error.PackagingException;
import com.renrelor.error.PlainException;
import com.renrelor.error.ServerException;
import com.renrelor.response.AbstractResponseHandler;
import com.renrelor.response.TextEntityReader;

public final class RequestQueue implements TaskDispatcher {
    ThreadPoolExecutor executor;
    /**
     * Maps a request id to its wrapper while the task is queued or running. Entries are removed
     * when run finishes, or when cancel drops a task that has not started; cancel finds tasks
     * here.
     */
    ConcurrentHashMap<Integer, QueuedRequest<?>> tasks = new ConcurrentHashMap<Integer, QueuedRequest<?>>();
    Context context;
    /**
     * Bound to the main looper in the constructor. It is used to delay handing tasks to the
     * executor.
     */
    Handler handler;
    /**
     * Used to set various HTTP parameters.
     */
    HttpParams params;

    /**
     * Used to create new connections.
     */
    ClientConnectionManager connectionManager;

    /**
     * HTTP client.
     */
    DefaultHttpClient httpClient;

    /**
     * Create a new RequestQueue.
     *
     * @param context
     * @param executor thread executor, the higher priority to start
     */
    public RequestQueue(Context context, ThreadPoolExecutor executor) {
        this.executor = executor;
        this.context = context;

        SchemeRegistry schemeRegistry = new SchemeRegistry();
        SocketFactory httpFactory = PlainSocketFactory.getSocketFactory();
        // These are the default ports for each scheme when a URI names none.
        schemeRegistry.register(new Scheme("http", httpFactory, 80));
        // 注册https协议
        SocketFactory httpsFactory = SSLSocketFactory.getSocketFactory();
        schemeRegistry.register(new Scheme("https", httpsFactory, 443));

        // Redirecting is set to false here and later to true on the same params. The last call,
        // true, is the value the client uses.
        this.params = new BasicHttpParams();
        // 禁止自动跳转
        HttpClientParams.setRedirecting(this.params, false);
        // 设置不使用过时检查
        HttpConnectionParams.setStaleCheckingEnabled(this.params, false);
        //设置最大连接数
        ConnManagerParams.setMaxTotalConnections(this.params, 3);

        //设置socket缓存
        HttpConnectionParams.setSocketBufferSize(this.params, 8192);
        //禁用Nagle算法
        HttpConnectionParams.setTcpNoDelay(this.params, true);
        //允许自动跳转
        HttpClientParams.setRedirecting(this.params, true);
        // The thread-safe pooled manager lets the executor's threads share one client. The params
        // cap the pool at three connections, so further concurrent requests wait for one to be
        // released.
        connectionManager =new ThreadSafeClientConnManager(this.params,
                schemeRegistry);
        httpClient = new DefaultHttpClient(connectionManager, this.params);

        // Checks run in this order: stop once retrycount exceeds 3; always retry when the server
        // sent no response, even for requests with a body; never retry a failed SSL handshake;
        // otherwise retry only requests without an entity, such as GET.
        HttpRequestRetryHandler retryHandler = new HttpRequestRetryHandler() {
            public final boolean retryRequest(IOException e, int retrycount, HttpContext context)
            {
                Log.w("DefaultHttpHandler", "retryRequest times=" + retrycount + "  exception=" + e);
                // 在一定的重试次数之后，就不再重试
                if (retrycount > 3)
                    return false;
                // 如果服务器没有响应，那么就重试
                if (e instanceof NoHttpResponseException)
                    return true;
                // 如果ssl握手异常不再重试
                if (e instanceof SSLHandshakeException)
                    return false;
                HttpRequest request = (HttpRequest)context.getAttribute(
                        ExecutionContext.HTTP_REQUEST);
                // Requests that carry an entity, such as POST or PUT, count as non-idempotent,
                // because repeating them would send the body again.
                boolean idempotent = !(request instanceof HttpEntityEnclosingRequest);
                // 如果请求被认为是幂等的，那么就重试
                if (!idempotent)
                    return false;

                return true;
            }
        };
        httpClient.setHttpRequestRetryHandler(retryHandler);
        // Because the handler uses the main looper, the delayed hand-off in enqueue is posted on
        // the UI thread.
        handler = new Handler(context.getMainLooper());
    }

    /**
     * Add a task to the queue and schedule it on the executor.
     *
     * @param request
     * @return request id
     */
    @Override
    public <T> int enqueue(Request<T> request) {
        final QueuedRequest<T> queuedRequest = new QueuedRequest<T>(request);
        synchronized (tasks) {
            // The task is registered before scheduling, so cancel can find it during the 50 ms
            // delay.
            tasks.put(request.getId(), queuedRequest);
        }
        // When ten or more tasks are already waiting, the task goes straight to the executor's
        // rejection handler, and what happens then depends on how the executor was built. The id
        // is still returned either way.
        if (executor.getQueue().size() >= 10) {
            executor.getRejectedExecutionHandler().rejectedExecution(queuedRequest, executor);
        } else {
            // After enqueue returns, the task is not yet in the executor queue until the 50 ms
            // delay ends. A cancel in that window sets its flag, and run then returns at once.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    executor.execute(queuedRequest);
                }
            }, 50);
        }

        return request.getId();
    }

    @Override
    public <T> int enqueueWithParams(Request<T> request, RequestParams params) {
        // Scheduling works the same as in enqueue, but the wrapper builds its HTTP request from
        // params.
        final QueuedRequest<T> queuedRequest = new QueuedRequest<T>(request, params);
        synchronized (tasks) {
            tasks.put(request.getId(), queuedRequest);
        }
        if (executor.getQueue().size() >= 10) {
            executor.getRejectedExecutionHandler().rejectedExecution(queuedRequest, executor);
        } else {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    executor.execute(queuedRequest);
                }
            }, 50);
        }
        return request.getId();
    }

    @Override
    public void shutdown()
    {
        if (this.httpClient != null)
        {
            // Once httpClient is null, a task that reaches run afterwards reports NetworkException
            // 2002 instead of executing.
            this.httpClient.getConnectionManager().shutdown();
            this.httpClient = null;
        }
    }

    @Override
    public int download(String url, String dir, String name, DownloadContext context) {
        try {
            // start() passes no StreamHandler. The returned id is the id that DownloadRequest
            // copied from its Request.
            return enqueue(new DownloadRequest(url, dir, name, context).start());
        } catch (URISyntaxException e) {
            context.onError(0, new PackagingException(e));
            return 0;
        }
    }

    /**
     * Cancel a task.
     *
     * @param id request id
     */
    @Override
    public void cancel(int id) {
        // Only tasks still in the map can be cancelled. Finished tasks were removed in run's
        // finally block, so cancelling them does nothing.
        QueuedRequest<?> task = tasks.get(id);
        if (task != null) {
            HttpUriRequest httpRequest = task.getHttpRequest();
            // A non-null HTTP request means run has already built it. Setting cancelled before
            // abort makes the resulting IOException report 2003 instead of 2002, and run's finally
            // block removes the entry.
            if (httpRequest != null) {
                task.cancel();
                httpRequest.abort();
                if (httpRequest instanceof HttpPost) {
                    HttpEntity entity = ((HttpPost)httpRequest).getEntity();
                    if (entity instanceof CancellableEntity) {
                        ((CancellableEntity)entity).cancel();
                    }
                }
            } else {
                // If the task has not started, it is dropped from tasks and from the executor
                // queue, and the caller gets ServerException 3002 at once. A task still inside the
                // 50 ms delay is executed later but returns on the cancelled flag.
                task.cancel();
                tasks.remove(id);
                executor.getQueue().remove(task);
                task.getRequest().onError(new ServerException(3002, null));
            }
        }
    }

    /**
     * Wrap Request with PriorityTask.
     *
     * @param <T>
     */
    public final class QueuedRequest<T> extends PriorityTask {
        private Request<T> request;
        private RequestParams params;
        /**
         * Stays null until run builds it; cancel uses this to tell started tasks from waiting
         * ones.
         */
        private HttpUriRequest httpRequest;
        /**
         * Marked volatile because cancel runs on a different thread from the one that runs run.
         */
        private volatile boolean cancelled;

        public QueuedRequest(Request<T> request) {
            super(request.getPriority());
            this.request = request;
        }

        public QueuedRequest(Request<T> request, RequestParams params) {
            super(request.getPriority());
            this.request = request;
            this.params = params;
        }

        public void cancel() {
            cancelled = true;
        }

        public Request<T> getRequest() {
            return request;
        }

        public HttpUriRequest getHttpRequest() {
            return httpRequest;
        }

        @Override
        public void run() {
            // A task cancelled before it started does no work here, because cancel has already
            // reported its error.
            if (cancelled) {
                return;
            }
            try {
                if (params != null) {
                    httpRequest = request.createHttpRequestWithParams(params);
                } else {
                    httpRequest = request.createHttpRequest();
                }
            } catch (ServerException e) {
                request.onError(e);
                return;
            } catch (PackagingException e) {
                request.onError(e);
                return;
            }
            ConnectivityManager conManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetInfo = conManager.getActiveNetworkInfo();
            // The request is built before this check, so cancel can already abort it. Without a
            // connected network the failure is code 2001 and nothing is sent.
            if (activeNetInfo == null || activeNetInfo.getState() != NetworkInfo.State.CONNECTED) {
                // no active connection, report the failure
                request.onError(new NetworkException(2001, null));
                return;
            }

            int networkType = activeNetInfo.getType();

            BasicHttpParams params = new BasicHttpParams();
            // custom settings
            switch (networkType) {
                case ConnectivityManager.TYPE_MOBILE:
                    HttpConnectionParams.setConnectionTimeout(params, 25 * 1000);
                    HttpConnectionParams.setSoTimeout(params, 45 * 1000);
                    break;
                case ConnectivityManager.TYPE_WIFI:
                    HttpConnectionParams.setConnectionTimeout(params, 30 * 1000);
                    HttpConnectionParams.setSoTimeout(params, 40 * 1000);
                    break;
                default:
                    HttpConnectionParams.setConnectionTimeout(params, 25 * 1000);
                    HttpConnectionParams.setSoTimeout(params, 45 * 1000);
                    break;
            }

            // These per-request params hold the timeouts. The client combines them with its own
            // defaults when it executes the request.
            httpRequest.setParams(params);

            // On mobile, a request that has an extra gets a 40 s read timeout instead of 45 s.
            if (request.getExtra() != null) {

                // 移动网络下调整读取超时
                if (networkType == ConnectivityManager.TYPE_MOBILE)
                    httpRequest.getParams().setIntParameter("http.socket.timeout", 40000);

            }
            // Asks the server for gzip. The Content-Encoding header of the response later picks
            // readGzip or read.
            httpRequest.addHeader("Accept-Encoding", "gzip");
            BasicHttpContext context = new BasicHttpContext();
            BasicPooledConnAdapter connection = null;
            long length = -1;
            try {
                // httpClient is read once into a local, so a shutdown that sets the field to null
                // during the request cannot break this call.
                final DefaultHttpClient client = httpClient;
                if (client == null) {
                    request.onError(new NetworkException(2002, null));
                    return;
                }
                // The client's auth scheme, cookie spec, cookie store and credentials objects are
                // placed in the context under the standard HttpClient attribute names.
                context.setAttribute("http.authscheme-registry",
                        client.getAuthSchemes());
                context.setAttribute("http.cookiespec-registry",
                        client.getCookieSpecs());
                context.setAttribute("http.cookie-store",
                        client.getCookieStore());
                context.setAttribute("http.auth.credentials-provider",
                        client.getCredentialsProvider());
                HttpResponse response = client.execute(httpRequest, context);
                final int statusCode = response.getStatusLine().getStatusCode();
                // Only 200 and 206 count as success. Any other status consumes the entity so the
                // pooled connection is freed, then reports ServerException 3001.
                if (statusCode != HttpStatus.SC_OK
                        && statusCode != HttpStatus.SC_PARTIAL_CONTENT) {
                    try {
                        if (response.getEntity() != null) {
                            response.getEntity().consumeContent();
                        }
                    } catch (IOException e) {
                        // ignore
                    }
                    request.onError(new ServerException(
                            3001, null));
                    return;
                }
                // The pooled connection is fetched so its read timeout can be raised for large
                // bodies and the connection released after reading.
                connection = (BasicPooledConnAdapter) context.getAttribute(
                        ExecutionContext.HTTP_CONNECTION);
                Header header = response.getFirstHeader("Content-Length");
                if (header != null) {
                    length = Long.parseLong(header.getValue());
                    // Bodies over 20000 bytes get a read timeout that grows with size. On Wi-Fi it
                    // is length/10 ms with a floor of 40000, so 1000000 bytes gives 100000 ms;
                    // elsewhere it is length/2 ms with a floor of 45000, so 60000 bytes gives
                    // 45000 ms.
                    if (length > 20000L && connection instanceof BasicPooledConnAdapter) {
                        int socketTimeout;
                        if (networkType == ConnectivityManager.TYPE_WIFI) {
                            socketTimeout = (int)(length / 10);
                            if (socketTimeout <= 40000)
                                socketTimeout = 40000;
                        } else {
                            socketTimeout = (int)(length / 2);
                            if (socketTimeout <= 45000)
                                socketTimeout = 45000;
                        }
                        connection.setSocketTimeout(socketTimeout);
                    }
                }
                header = response.getFirstHeader("Content-Encoding");
                // The reader is chosen by its type. Each branch uses readGzip when
                // Content-Encoding is gzip and passes the request's listener through.
                if (request.getEntityReader() instanceof TextEntityReader) {
                    if (header != null && header.getValue().equalsIgnoreCase("gzip")) {
                        request.onSuccess(request.getEntityReader()
                                .readGzip(response.getEntity(), request.getListener()));
                    } else {
                        request.onSuccess(request.getEntityReader()
                                .read(response.getEntity(), request.getListener()));
                    }
                } else if (request.getEntityReader() instanceof AbstractResponseHandler<?>) {
                    AbstractResponseHandler<?> handler = ((AbstractResponseHandler<?>)request
                            .getEntityReader());
                    // A 206 status means the server returned a range of the file, so the handler
                    // is told the body is resumable. length is -1 when the response has no
                    // Content-Length.
                    handler.setResumable(statusCode == HttpStatus.SC_PARTIAL_CONTENT);
                    handler.setContentLength(length);
                    if (header != null && header.getValue().equalsIgnoreCase("gzip")) {
                        request.onSuccess((T) handler.readGzip(response.getEntity(), request.getListener()));
                    } else {
                        request.onSuccess((T) handler.read(response.getEntity(), request.getListener()));
                    }
                } else {
                    if (header != null && header.getValue().equalsIgnoreCase("gzip")) {
                        request.onSuccess(request.getEntityReader().readGzip(response.getEntity(), request.getListener()));
                    } else {
                        request.onSuccess(request.getEntityReader().read(response.getEntity(), request.getListener()));
                    }
                }
                if (connection != null) {
                    connection.releaseConnection();
                }
            } catch (ClientProtocolException e) {
                request.onError(new NetworkException(2002, e));
                Log.e("PrinofenVideo", "http exception:" + e.toString());
                e.printStackTrace();
            } catch (ConnectTimeoutException e) {
                request.onError(new NetworkException(2002, e));
                Log.e("PrinofenVideo", "http exception:" + e.toString());
            } catch (SocketTimeoutException e) {
                request.onError(new NetworkException(2002, e));
                Log.e("PrinofenVideo", "http exception:" + e.toString());
            } catch (IOException e) {
                // An abort caused by cancel ends up here, and the cancelled flag turns it into
                // code 2003.
                request.onError(new NetworkException(cancelled ? 2003
                        : 2002, e));
                Log.e("PrinofenVideo", "http exception:" + e.toString());
            } catch (PlainException e) {
                request.onError(e);
            } catch (ServerException e) {
                // A server error that arrives after the network has dropped is reported as lost
                // connectivity, code 2001.
                NetworkInfo currentNetInfo = conManager.getActiveNetworkInfo();
                if (currentNetInfo != null && currentNetInfo.getState() == NetworkInfo.State.CONNECTED) {
                    request.onError(e);
                } else {
                    request.onError(new NetworkException(2001, null));
                }
            } finally {
                // The finished task is removed from tasks on every path through the try block, so
                // a later cancel with this id does nothing.
                synchronized (tasks) {
                    //结束任务
                    tasks.remove(request.getId());
                }
                if (connection != null) {
                    connection.releaseConnection();
                }
                if (httpClient != null){
                    // A zero idle time closes all currently idle pooled connections after each
                    // task, along with the expired ones.
                    httpClient.getConnectionManager().closeExpiredConnections();
                    httpClient.getConnectionManager().closeIdleConnections(0, TimeUnit.SECONDS);
                }
            }
        }
    }

}
