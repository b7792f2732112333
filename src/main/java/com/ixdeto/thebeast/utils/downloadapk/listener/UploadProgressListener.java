package com.ixdeto.thebeast.utils.downloadapk.listener;

/**
 * Upload progress in percent (0–100) of the request body written so far.
 */
public interface UploadProgressListener {
    void onProgress(int currentBytesCount);
}
