/*
 * Callback receiving bytes transferred so far, total length and a completion flag.
 */
package com.library.retrofitProgress;

public interface ProgressListener {
    void onProgress(long bytesRead, long contentLength, boolean done);
}
