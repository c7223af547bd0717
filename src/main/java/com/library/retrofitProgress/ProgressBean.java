/*
 * Immutable snapshot of a transfer: the bytes read so far, the expected total and whether the
 * stream has ended; UpdateUtil builds one for every read and passes it to sendMessage.
 */
package com.library.retrofitProgress;

/**
 * Progress of a transfer, carried from the network thread to the main thread.
 */
public class ProgressBean {
    private final long bytesRead;
    /**
     * OkHttp reports -1 when the body length is unknown, so anything that divides by this value
     * must guard against it.
     */
    private final long contentLength;
    private final boolean done;

    public ProgressBean(long bytesRead, long contentLength, boolean done) {
        this.bytesRead = bytesRead;
        this.contentLength = contentLength;
        this.done = done;
    }

    public long getBytesRead() {
        return bytesRead;
    }

    public long getContentLength() {
        return contentLength;
    }

    public boolean isDone() {
        return done;
    }
}
