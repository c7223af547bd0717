/*
 * Callbacks for a download call: the final response, incremental progress, and failure with its
 * Throwable.
 */
package com.library.retrofitProgress;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

public interface UpdateManagerListener {
    void onResponse(Call<ResponseBody> call, Response<ResponseBody> response);
    void onProgress(long bytesRead, long contentLength, boolean done);
    void onFailure(Call<ResponseBody> call, Throwable throwable);
}
