package com.library.retrofitProgress;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Network code calls sendMessage; the subclass posts to its ResponseHandler, which hands the
 * message back to handleMessage on that handler's looper, where onProgress is called.
 */
public abstract class ProgressHandler {

    protected abstract void sendMessage(ProgressBean progressBean);

    protected abstract void handleMessage(Message msg);

    protected abstract void onProgress(long bytesRead, long contentLength, boolean done);

    protected static class ResponseHandler<T extends ProgressHandler> extends Handler {
        private final WeakReference<T> handler;

        public ResponseHandler(T handler, Looper looper) {
            super(looper);
            this.handler = new WeakReference<>(handler);
        }

        @Override
        public void handleMessage(Message msg) {
            T progressHandler = handler.get();
            if (progressHandler != null) {
                progressHandler.handleMessage(msg);
            }
        }
    }
}
