/*
 * Moves download progress onto the main thread. sendMessage wraps a ProgressBean in a message for
 * a handler bound to the main looper, and handleMessage unpacks it and calls onProgress there.
 */
package com.library.retrofitProgress;

import android.os.Looper;
import android.os.Message;

public abstract class DownloadProgressHandler extends ProgressHandler {
    private static final int DOWNLOAD_PROGRESS = 1;
    protected ProgressHandler.ResponseHandler mHandler = new ResponseHandler(this, Looper.getMainLooper());
    @Override
    protected void sendMessage(ProgressBean progressBean) {
        mHandler.obtainMessage(DOWNLOAD_PROGRESS, progressBean).sendToTarget();
    }

    @Override
    protected void handleMessage(Message msg) {
        // Only code 1 carries progress, and any other code is ignored.
        switch (msg.what) {
            case DOWNLOAD_PROGRESS:
                ProgressBean progressBean = (ProgressBean) msg.obj;
                onProgress(progressBean.getBytesRead(), progressBean.getContentLength(), progressBean.isDone());
                break;
            default:
                break;
        }


    }

}
