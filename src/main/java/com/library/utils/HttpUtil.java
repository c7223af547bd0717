/*
 * Builds Retrofit service proxies on an OkHttp client whose timeouts, token header, response cache
 * and debug logging are all switched on or off by BaseConstant values. The single shared instance
 * keeps the client most recently built by createRequest in a field, and createSocket reuses that
 * client, so it opens nothing until createRequest has run at least once. Three static nested
 * interceptors add the auth header, fill in Cache-Control headers and log responses.
 */
package com.library.utils;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.library.base.BaseApplication;
import com.library.base.BaseConstant;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.WebSocketListener;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * 网络请求
 */
public class HttpUtil {

    /**
     * 构造
     */
    private HttpUtil() {
    }

    /**
     * 自身
     */
    private static final HttpUtil self = new HttpUtil();

    /**
     * 获取实例
     */
    public static synchronized HttpUtil getInstance() {
        return self;
    }

    /**
     * OkHttpClient
     */
    private OkHttpClient okHttpClient = null;

    /**
     * 创建Socket
     */
    public void createSocket(String url, WebSocketListener socketListener) {
        // Returns silently while no client exists yet, so the listener is never called in that
        // case.
        if (null == okHttpClient) return;
        Request request = new Request.Builder().url(url).build();
        okHttpClient.newWebSocket(request, socketListener);
    }

    /**
     * 获取网络请求
     */
    public <T> T createRequest(Class<? extends T> requestClass) {
        // Lenient parsing accepts loosely formed JSON, and dates are read and written as text in
        // the given pattern.
        Gson gson = new GsonBuilder()
                .setDateFormat("yyyy-MM-dd HH:mm:ss")
                .setLenient()
                .create();
        // Each call builds a fresh client and replaces the field, so a later socket uses the
        // client from the latest request proxy.
        okHttpClient = genericClient();
        // Scalars is registered before Gson, so Retrofit offers each body type to it first: String
        // and primitive bodies stay raw text and other types fall through to Gson.
        return new Retrofit.Builder()
                .baseUrl(BaseConstant.BASE_REQUEST_URL)
                .client(okHttpClient)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(requestClass);
    }

    /**
     * 获取自定义的OkHttpClient
     */
    private OkHttpClient genericClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // 设置超时时间
        builder.connectTimeout(60, TimeUnit.SECONDS);
        // These 60-second defaults stand unless the matching constant below is positive, e.g.
        // HTTP_READ_TIME_OUT of 0 keeps 60 s, while 15 gives 15 s.
        builder.readTimeout(60, TimeUnit.SECONDS);
        builder.writeTimeout(60, TimeUnit.SECONDS);
        // 设置连接失败时重试
        builder.retryOnConnectionFailure(true);
        // 判断自定义超时时间,大于0才能进行设置(优先复合自定义)
        if (BaseConstant.HTTP_READ_TIME_OUT > 0) {
            builder.readTimeout(BaseConstant.HTTP_READ_TIME_OUT, TimeUnit.SECONDS);
        }
        if (BaseConstant.HTTP_WRITE_TIME_OUT > 0) {
            builder.writeTimeout(BaseConstant.HTTP_WRITE_TIME_OUT, TimeUnit.SECONDS);
        }
        if (BaseConstant.HTTP_CONNECTION_TIME_OUT > 0) {
            builder.connectTimeout(BaseConstant.HTTP_CONNECTION_TIME_OUT, TimeUnit.SECONDS);
        }
        // 判断是否添加TOKEN（授权码）
        if (BaseConstant.AUTH_TOKEN_VALUE != null) {
            // Added before the logging interceptor, so the request that HttpIntercept sees already
            // carries the token header.
            builder.addInterceptor(new HttpTokenInterceptor());
        }
        // 判断是否开启缓存
        if (BaseConstant.ENABLE_HTTP_CACHE) {
            // getProvideCache yields null if creating the cache threw, and OkHttp then runs with
            // no cache.
            builder.cache(new ProvideCache().getProvideCache());
            // As a network interceptor it rewrites the raw server response before OkHttp decides
            // whether to store it.
            builder.addNetworkInterceptor(new ProvideCacheInterceptor());
        }
        // Debug模式,添加打印
        if (BaseConstant.DEBUG) {
            builder.addInterceptor(new HttpIntercept());
        }
        return builder.build();
    }

    /**
     * 创建上传的Body
     */
    public MultipartBody.Part createMultipartBody(String partName, String fileName, File file) {
        // The octet-stream type is sent for every file, whatever its real content.
        RequestBody requestBody = RequestBody.create(MediaType.parse(BaseConstant.APPLICATION_OCTET_STREAM), file);
        return MultipartBody.Part.createFormData(partName, fileName, requestBody);
    }

    /**
     * 提供缓存
     */
    private static class ProvideCache {
        /**
         * 获取提供的缓存
         */
        Cache getProvideCache() {
            Cache cache = null;
            try {
                // Up to 10 * 1024 * 1024 = 10,485,760 bytes (10 MiB), kept in a subfolder of the
                // app cache directory.
                cache = new Cache(new File(BaseApplication.getAppContext().getCacheDir(), BaseConstant.BASE_CACHE_DIR), 10 * 1024 * 1024);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return cache;
        }
    }

    /**
     * 提供缓存拦截
     */
    private static class ProvideCacheInterceptor implements Interceptor {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            Response response = chain.proceed(request);
            // Headers are changed only when the server sent no Cache-Control; a response that has
            // one is returned untouched.
            String cacheControl = response.header("Cache-Control");
            if (StringUtil.isEmpty(cacheControl)) {
                // Falls back to the request's directives; CacheControl renders as an empty string
                // when it holds none.
                cacheControl = request.cacheControl().toString();
                if (StringUtil.isEmpty(cacheControl)) {
                    return response.newBuilder()
                            .removeHeader("Pragma")
                            .removeHeader("Cache-Control")
                            .header("Cache-Control", "public, max-age=" + BaseConstant.HTTP_CACHE_TIMEOUT).build();
                } else {
                    return response.newBuilder()
                            .addHeader("Cache-Control", cacheControl)
                            .removeHeader("Pragma")
                            .build();
                }
            }
            return response;
        }
    }

    /**
     * 请求拦截
     */
    private static class HttpIntercept implements Interceptor {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            Response response = chain.proceed(request);
            // peekBody copies up to 1 MiB, so the real body stays readable for the caller and
            // longer bodies are cut off in the log.
            String logData = response.peekBody(1024 * 1024).string();
            Log.d("HTTP", "REQUEST = " + request.url().url().toString() + "\n" + "RESPONSE = " + logData + "\n");
            return response;
        }
    }

    /**
     * 请求信息Header头部添加授权加密码
     */
    private static class HttpTokenInterceptor implements Interceptor {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            // addHeader appends, so a header of the same name already on the request is kept
            // alongside it.
            Request tokenRequest = request.newBuilder()
                    .addHeader(BaseConstant.AUTH_TOKEN_KEY, BaseConstant.AUTH_TOKEN_VALUE)
                    .build();
            return chain.proceed(tokenRequest);
        }
    }
}
