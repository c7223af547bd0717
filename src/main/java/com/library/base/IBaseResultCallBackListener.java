/*
 * Callback contract for an async result: one success method taking the typed result, several error
 * methods split by failure kind, and onFinally.
 */
package com.library.base;

public interface IBaseResultCallBackListener<T> {

    //IO操作异常
    void onError(Throwable throwable);

    //服务器连接异常
    void onConnectException(Throwable throwable);

    //JSON解析异常
    void onJsonSyntaxException(Throwable throwable);

    //网络连接异常
    void onNetworkException(Throwable throwable);

    //网络连接超时
    void onTimeoutException(Throwable throwable);

    //网络传输失败
    void onHttpException(Throwable throwable);

    void onFinally();

    void onSuccess(T result);


}
