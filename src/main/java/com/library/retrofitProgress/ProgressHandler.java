/*
 * Declares the three hooks of a progress relay and the platform Handler that ties them to a
 * looper. The ProgressHandler reference held by ResponseHandler is the only link back from the
 * platform Handler into the abstract class. The layout of the Message is left to subclasses, which
 * must keep sendMessage and handleMessage in agreement.
 */
package com.library.retrofitProgress;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Network code calls sendMessage; the subclass posts to its ResponseHandler, which hands the
 * message back to handleMessage on that handler's looper, where onProgress is called.
 */
public abstract class ProgressHandler {

    protected abstract void sendMessage(ProgressBean progressBean);

    protected abstract void handleMessage(Message msg);

    protected abstract void onProgress(long bytesRead, long contentLength, boolean done);

    /**
     * A static nested class, so it holds only the explicit handler reference and no hidden outer
     * instance.
     */
    protected static class ResponseHandler extends Handler {
        private final ProgressHandler handler;

        public ResponseHandler(ProgressHandler handler, Looper looper) {
            // The looper passed in decides which thread handleMessage, and through it onProgress,
            // runs on.
            super(looper);
            this.handler = handler;
        }

        @Override
        public void handleMessage(Message msg) {
            handler.handleMessage(msg);
        }
    }
}
