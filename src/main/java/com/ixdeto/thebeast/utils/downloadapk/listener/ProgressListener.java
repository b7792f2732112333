package com.ixdeto.thebeast.utils.downloadapk.listener;

/**
 * Download progress: bytes read so far, the total length, and whether the body is done.
 */
public interface ProgressListener {
    void onProgress(long progress, long total, boolean done);
}
