/*
 * Wraps a request body so each chunk written to the connection is counted and reported to the
 * optional listener. The wrapped entity's content length is the total, or -1 when unknown. cancel
 * only sets a flag, and the next write then throws an IOException that stops the upload partway
 * through the body.
 */
package com.renrelor.signing;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.entity.HttpEntityWrapper;

/**
 * Request body that reports how much of it is written and stops writing once cancelled.
 */
public final class CancellableEntity extends HttpEntityWrapper {
    private final ProgressListener listener;
    /**
     * Volatile so a cancel from another thread is seen by the thread writing the body.
     */
    private volatile boolean cancelled;

    public CancellableEntity(HttpEntity entity, ProgressListener listener) {
        super(entity);
        this.listener = listener;
    }

    public void cancel() {
        cancelled = true;
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        final long total = getContentLength();
        super.writeTo(new FilterOutputStream(out) {
            private long sent;

            @Override
            public void write(int b) throws IOException {
                // Single bytes go through the array path so they are checked and counted too.
                write(new byte[] { (byte) b }, 0, 1);
            }

            @Override
            public void write(byte[] b, int off, int len) throws IOException {
                if (cancelled) {
                    throw new IOException("cancelled");
                }
                out.write(b, off, len);
                sent += len;
                if (listener != null) {
                    listener.onProgress(sent, total);
                }
            }
        });
    }
}
