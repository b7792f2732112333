/*
 * Wraps a response body so that every read from source() passes through a ForwardingSource. That
 * ForwardingSource adds up the bytes and calls the ProgressListener with the running total, the
 * length and a done flag. source() builds this chain once and caches it, so all reads share one
 * counter.
 */
package com.ixdeto.thebeast.utils.downloadapk.model;

import com.ixdeto.thebeast.utils.downloadapk.listener.ProgressListener;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

/**
 * A response body that tells its ProgressListener how much of the body has been read.
 */
public class ProgressResponseBody extends ResponseBody {

    private final ResponseBody responseBody;
    private final ProgressListener progressListener;
    private BufferedSource bufferedSource;

    public ProgressResponseBody(ResponseBody responseBody, ProgressListener progressListener) {
        this.responseBody = responseBody;
        this.progressListener = progressListener;
    }

    @Override
    public MediaType contentType() {
        return responseBody == null ? null : responseBody.contentType();
    }

    @Override
    public long contentLength() {
        return responseBody == null ? 0 : responseBody.contentLength();
    }

    @Override
    public BufferedSource source() {
        // The wrapper is built once on first use. A new wrapper on each call would restart the
        // count at zero and read the underlying source through a second buffer.
        if (bufferedSource == null) {
            // A null wrapped body gets an empty Buffer, whose first read returns -1. The listener
            // then hears (0, 0, true) at once.
            bufferedSource = Okio.buffer(source(responseBody == null ? new Buffer() : responseBody.source()));
        }
        return bufferedSource;
    }

    private Source source(Source source) {
        return new ForwardingSource(source) {
            long totalBytesRead = 0L;

            @Override
            public long read(Buffer sink, long byteCount) throws IOException {
                long bytesRead = super.read(sink, byteCount);
                // A -1 marks the end of the stream and is not added. Example: a 3000-byte body
                // read as 2048, then 952, then -1 reports (2048, 3000, false), (3000, 3000, false)
                // and (3000, 3000, true).
                totalBytesRead += bytesRead != -1 ? bytesRead : 0;
                if (progressListener != null) {
                    // contentLength() here is the outer body's. It is -1 when the server sent no
                    // length.
                    progressListener.onProgress(totalBytesRead, contentLength(), bytesRead == -1);
                }
                return bytesRead;
            }
        };
    }
}
