/*
 * Streams a file into an OkHttp request in reads of at most 2048 bytes and tells the
 * UploadProgressListener each time the whole-number percentage changes. writeTo divides by the
 * same length that contentLength reports. The file should therefore keep its size while the upload
 * runs.
 */
package com.ixdeto.thebeast.utils.downloadapk.model;

import com.ixdeto.thebeast.utils.downloadapk.listener.UploadProgressListener;

import java.io.File;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;

/**
 * A file request body that reports, while it is written, the percentage sent so far.
 */
public class ProgressRequestBody extends RequestBody {

    private static final int SEGMENT_SIZE = 2048;

    private final File file;
    private final String mediaType;
    private final UploadProgressListener listener;

    public ProgressRequestBody(File file, String mediaType, UploadProgressListener listener) {
        this.file = file;
        this.mediaType = mediaType;
        this.listener = listener;
    }

    @Override
    public MediaType contentType() {
        // A null media type gives a body with no declared type.
        return mediaType == null ? null : MediaType.parse(mediaType);
    }

    @Override
    public long contentLength() {
        return file.length();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        long total = contentLength();
        Source source = null;
        try {
            source = Okio.source(file);
            long uploaded = 0;
            int lastPercent = -1;
            long read;
            // The percentage is an integer. For a 5000-byte file, reads of 2048, 2048 and 904 give
            // 40, 81 and 100. lastPercent starts at -1, so the first read always reports, and a
            // percentage equal to the last one is skipped.
            while ((read = source.read(sink.buffer(), SEGMENT_SIZE)) != -1) {
                uploaded += read;
                // Flushing after each segment makes the progress follow bytes passed on from the
                // buffer, not bytes still waiting in it.
                sink.flush();
                // uploaded is a long, so uploaded * 100 does not overflow for large files. A
                // zero-length total counts as 100 instead of dividing by zero.
                int percent = total > 0 ? (int) (uploaded * 100 / total) : 100;
                if (listener != null && percent != lastPercent) {
                    lastPercent = percent;
                    listener.onProgress(percent);
                }
            }
        } finally {
            if (source != null) {
                source.close();
            }
        }
    }
}
