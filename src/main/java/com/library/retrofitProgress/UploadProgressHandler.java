/*
 * Same main-thread relay as the download variant, tagged with code 0. sendMessage posts the
 * ProgressBean, and handleMessage turns it into an onProgress call.
 */
package com.library.retrofitProgress;

import android.os.Looper;
import android.os.Message;

public abstract class UploadProgressHandler extends ProgressHandler {
    private static final int UPLOAD_PROGRESS = 0;
    /**
     * Created per instance on the main looper, so progress from a background transfer reaches
     * onProgress on the UI thread.
     */
    protected ProgressHandler.ResponseHandler mHandler = new ResponseHandler(this, Looper.getMainLooper());
    @Override
    protected void sendMessage(ProgressBean progressBean) {
        mHandler.obtainMessage(UPLOAD_PROGRESS, progressBean).sendToTarget();
    }

    @Override
    protected void handleMessage(Message msg) {
        switch (msg.what) {
            case UPLOAD_PROGRESS:
                ProgressBean progressBean = (ProgressBean) msg.obj;
                onProgress(progressBean.getBytesRead(), progressBean.getContentLength(), progressBean.isDone());
                break;
            default:
                break;
        }
    }
}
