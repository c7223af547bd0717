/*
 * Builds a one-off OkHttp client and Retrofit instance for every download. An interceptor swaps
 * each response body for one that counts bytes as they are read, and the counting source feeds a
 * DownloadProgressHandler subclass that forwards to the listener. The listener must be set before
 * downLoading is called, because every callback dereferences it.
 */
package com.library.utils;

import android.os.Handler;
import android.os.Looper;

import com.library.retrofitProgress.DownLoadService;
import com.library.retrofitProgress.DownloadProgressHandler;
import com.library.retrofitProgress.ProgressBean;
import com.library.retrofitProgress.UpdateManagerListener;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;

/**
 * Downloads a file through DownLoadService and reports progress, response and failure to the
 * UpdateManagerListener, all on the main thread.
 */
public class UpdateUtil {
    /**
     * Shared by the Retrofit callbacks and the progress handler; if it is replaced during a
     * download, only later callbacks reach the new listener.
     */
    private UpdateManagerListener updateManagerListener;

    public void setUpdateManagerListener(UpdateManagerListener listener) {
        this.updateManagerListener = listener;
    }

    /**
     * The url is resolved against baseUrl (an absolute url replaces it). The body is read whole
     * before onResponse, with progress reported while it is read.
     */
    public void downLoading(String baseUrl, String url) {
        // One handler per call, captured by the interceptor below, so the progress of two
        // downloads never mixes.
        ListenerProgressHandler progressHandler = new ListenerProgressHandler();
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(chain -> {
                    Response response = chain.proceed(chain.request());
                    // Only the body is replaced, while the status and headers pass through
                    // unchanged; every response from this client is wrapped, including error
                    // responses.
                    return response.newBuilder().body(progressHandler.wrap(response.body())).build();
                })
                .build();
        // Retrofit runs its callbacks through this handler, so they happen on the main looper.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .callbackExecutor(mainHandler::post)
                .build()
                .create(DownLoadService.class)
                .download(url)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                        updateManagerListener.onResponse(call, response);
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        updateManagerListener.onFailure(call, t);
                    }
                });
    }

    /**
     * A non-static inner class, so onProgress can reach the outer listener field.
     */
    private class ListenerProgressHandler extends DownloadProgressHandler {

        @Override
        protected void onProgress(long bytesRead, long contentLength, boolean done) {
            updateManagerListener.onProgress(bytesRead, contentLength, done);
        }

        /**
         * A body that sends the running byte count through sendMessage as it is read.
         */
        ResponseBody wrap(ResponseBody body) {
            // ForwardingSource passes every read to the original source; the override below only
            // counts the bytes.
            BufferedSource source = Okio.buffer(new ForwardingSource(body.source()) {
                private long totalBytesRead;

                @Override
                public long read(Buffer sink, long byteCount) throws IOException {
                    long bytesRead = super.read(sink, byteCount);
                    // A read returns -1 at end of stream, and that value must not be added. For
                    // example, reads of 8192, 8192, 3000 and then -1 give totals of 8192, 16384,
                    // 19384 and 19384, and only the last is sent with done set to true.
                    totalBytesRead += bytesRead == -1 ? 0 : bytesRead;
                    // One message goes out per read, and contentLength is asked of the original
                    // body each time.
                    sendMessage(new ProgressBean(totalBytesRead, body.contentLength(), bytesRead == -1));
                    return bytesRead;
                }
            });
            // The new body keeps the original content type and length but reads through the
            // counting source, so bytes are counted as the consumer pulls them.
            return ResponseBody.create(body.contentType(), body.contentLength(), source);
        }
    }
}
