/*
 * Retrofit GET to a URL supplied per call, yielding the raw body.
 */
package com.library.retrofitProgress;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Url;

public interface DownLoadService {
    @GET
    Call<ResponseBody> download(@Url String url);
}
